// Stand-in for GeckoLib's RawAnimation: named animation stages, each looped or held.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Only hold and loop stages exist; GeckoLib also offers thenPlay and thenWait.
 */
public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlayAndHold(String name) {
        stages.add(new Stage(name, false));
        return this;
    }

    public RawAnimation thenLoop(String name) {
        stages.add(new Stage(name, true));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation raw && raw.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    public record Stage(String animationName, boolean loop) {
    }
}
