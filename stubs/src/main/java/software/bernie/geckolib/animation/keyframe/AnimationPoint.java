// Stand-in for GeckoLib's AnimationPoint: where a tick falls within one keyframe.
package software.bernie.geckolib.animation.keyframe;

public record AnimationPoint(Keyframe<?> keyFrame, double currentTick, double transitionLength,
                             double animationStartValue, double animationEndValue) {
}
