// Stand-in for GeckoLib's DefaultedEntityGeoModel: assets under "entity".
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    /** GeckoLib's own head turning is not stood in for: the mod names no head bone for it. */
    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, String headBone) {
        super(assetSubpath, "entity");
    }
}
