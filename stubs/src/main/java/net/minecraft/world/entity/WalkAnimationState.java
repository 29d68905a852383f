// Stand-in for Minecraft's WalkAnimationState: the limb swing driven by distance walked.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /**
     * Takes the raw distance and scales it here, whereas Minecraft's two-argument update leaves
     * that to LivingEntity.
     */
    public void update(float movedDistance) {
        speedOld = speed;
        speed += (Math.min(1.0F, movedDistance * 4.0F) - speed) * 0.4F;
        position += speed;
    }

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, speedOld, speed);
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
