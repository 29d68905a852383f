// Stand-in for GeckoLib's BakedGeoModel: the loaded bone tree.
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
