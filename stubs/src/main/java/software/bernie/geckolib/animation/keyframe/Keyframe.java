// Stand-in for GeckoLib's Keyframe: a value change over a length in ticks.
package software.bernie.geckolib.animation.keyframe;

import software.bernie.geckolib.animation.EasingType;
import software.bernie.geckolib.loading.math.MathValue;

public record Keyframe<T extends MathValue>(double length, T startValue, T endValue, EasingType easingType) {
}
