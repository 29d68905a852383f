// Stand-in for GeckoLib's DefaultedGeoModel: resources at GeckoLib's default paths for a subtype.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animations;

    /**
     * The subtype comes in as an argument here; GeckoLib's class asks each subclass for it through
     * an abstract subtype method instead.
     */
    protected DefaultedGeoModel(ResourceLocation assetSubpath, String subtype) {
        String namespace = assetSubpath.namespace();
        String name = subtype + "/" + assetSubpath.path();
        model = ResourceLocation.fromNamespaceAndPath(namespace, "geo/" + name + ".geo.json");
        texture = ResourceLocation.fromNamespaceAndPath(namespace, "textures/" + name + ".png");
        animations = ResourceLocation.fromNamespaceAndPath(namespace, "animations/" + name + ".animation.json");
    }

    @Override
    public ResourceLocation getModelResource(T animatable, GeoRenderer<T> renderer) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animations;
    }
}
