// Stand-in for GeckoLib's Animation: one baked animation, length in ticks.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animation.keyframe.BoneAnimation;

public record Animation(String name, double length, BoneAnimation[] boneAnimations) {
}
