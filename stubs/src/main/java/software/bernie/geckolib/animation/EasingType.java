// Stand-in for GeckoLib's EasingType: only linear easing, which the mod's assets use.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animation.keyframe.AnimationPoint;

public enum EasingType {
    LINEAR;

    public static double lerpWithOverride(AnimationPoint point, EasingType override) {
        if (point.transitionLength() <= 0) {
            return point.animationEndValue();
        }
        double progress = Math.min(1, point.currentTick() / point.transitionLength());
        return point.animationStartValue() + (point.animationEndValue() - point.animationStartValue()) * progress;
    }
}
