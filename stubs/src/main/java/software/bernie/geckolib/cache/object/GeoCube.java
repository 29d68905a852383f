// Stand-in for GeckoLib's GeoCube: six quads, and a rotation about a pivot (model units, radians).
package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

public record GeoCube(GeoQuad[] quads, Vec3 pivot, Vec3 rotation) {
}
