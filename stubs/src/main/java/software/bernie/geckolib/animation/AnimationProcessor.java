// Stand-in for GeckoLib's AnimationProcessor: the bones of the model in use, by name.
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        model.topLevelBones().forEach(this::register);
    }

    /**
     * GeckoLib also saves each bone's initial snapshot here; this stub does not.
     */
    private void register(GeoBone bone) {
        bones.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::register);
    }

    public Collection<GeoBone> getRegisteredBones() {
        return bones.values();
    }

    public GeoBone getBone(String name) {
        return bones.get(name);
    }

    public record QueuedAnimation(Animation animation, boolean loop) {
    }
}
