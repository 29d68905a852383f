// Stand-in for GeckoLib's Constant: a plain number keyframe value.
package software.bernie.geckolib.loading.math.value;

import software.bernie.geckolib.loading.math.MathValue;

public record Constant(double value) implements MathValue {
    @Override
    public double get() {
        return value;
    }
}
