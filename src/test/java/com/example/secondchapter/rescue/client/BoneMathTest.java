/*
 * Tests of the client bone math. The first builds tiny one-bone GeckoLib animations with linear
 * keyframes. It checks that SelfRescueCancellation fades a bone from the interrupted self-rescue
 * pose to the cancel pose, except for the syringe bones. The second checks that
 * RescueCameraEye.worldEye walks the bone chain, turns the result by body yaw and applies the
 * model scale.
 */
package com.example.secondchapter.rescue.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.EasingType;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeStack;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.math.MathValue;
import software.bernie.geckolib.loading.math.value.Constant;

class BoneMathTest {
    /** One track whose x runs from `from` to `to` over 20 ticks; y and z stay at `rest`. */
    private static KeyframeStack<Keyframe<MathValue>> track(double from, double to, double rest) {
        List<Keyframe<MathValue>> still = List.of(new Keyframe<>(20, new Constant(rest), new Constant(rest), EasingType.LINEAR));
        // The linear keyframe runs x from the first value to the second over 20 ticks; the y and z
        // tracks stay at rest.
        return new KeyframeStack<>(List.of(new Keyframe<>(20, new Constant(from), new Constant(to), EasingType.LINEAR)), still, still);
    }

    private static Animation animation(String bone, double position, double rotation, double scale) {
        // BoneAnimation takes rotation, then position, then scale, so position and rotation ramp
        // from 0 while the scale stays fixed.
        return new Animation("a", 20, new BoneAnimation[] {
            new BoneAnimation(bone, track(0, rotation, 0), track(0, position, 0), track(scale, scale, scale))});
    }

    private static GeoBone cancel(String bone, double sampleTick, double selfScale) {
        GeoBone geoBone = new GeoBone(null, bone, new float[3], new float[3]);
        // The self rescue moves the bone to position 4 and rotation 0.5; the cancel animation
        // holds everything at 0.
        SelfRescueCancellation.apply(List.of(geoBone), animation(bone, 4, 0.5, selfScale), animation(bone, 0, 0, 1),
                new TimedActionAnimatable.Frame(1, "cancel", null, sampleTick, 0, false, 10));
        return geoBone;
    }

    @Test
    void cancellationStartsFromTheInterruptedPoseAndFadesOverTenTicks() {
        // At source tick 10 the self rescue is halfway: position 2, rotation 0.25 (a constant, so as is).
        GeoBone start = cancel("arm", 0, 1);
        assertEquals(2, start.getPosX(), 1e-6);
        assertEquals(0.25, start.getRotX(), 1e-6);
        // The position fades linearly: 2 at sample tick 0, 1 at tick 5, 0 at tick 10.
        assertEquals(1, cancel("arm", 5, 1).getPosX(), 1e-6);
        assertEquals(0, cancel("arm", 10, 1).getPosX(), 1e-6);
        // At tick 12 the plunger still holds the interrupted position of 2 instead of fading to 0.
        assertEquals(2, cancel("syringe_plunger", 12, 1).getPosX(), 1e-6);
        // The socket keeps the self rescue's own scale, whether 0 or 1.
        assertEquals(0, cancel("syringe_socket", 12, 0).getScaleX());
        assertEquals(1, cancel("syringe_socket", 12, 1).getScaleX());
        GeoBone untouched = new GeoBone(null, "arm", new float[3], new float[3]);
        // For a frame that is not a cancel, apply leaves the bone at its rest position.
        SelfRescueCancellation.apply(List.of(untouched), animation("arm", 4, 0.5, 1), animation("arm", 0, 0, 1),
                new TimedActionAnimatable.Frame(1, "idle", null, 0, 0, false));
        assertEquals(0, untouched.getPosX());
    }

    @Test
    void cameraEyeGoesThroughTheBoneChainAndTurnsWithTheBody() {
        GeoBone body = new GeoBone(null, "body", new float[3], new float[3]);
        GeoBone head = new GeoBone(body, "head", new float[] {0, 24, 0}, new float[3]);
        Vec3 eye = RescueCameraEye.worldEye(head, new Vec3(10, 0, 0), 180, 1);
        // Turned by a body yaw of 180 at scale 1, the eye sits 4 pixels above the head pivot at 24
        // and 3.5 pixels along -Z, at 16 pixels per block and offset by x 10.
        assertEquals(10, eye.x, 1e-6);
        assertEquals(28 / 16.0, eye.y, 1e-6);
        assertEquals(-3.5 / 16, eye.z, 1e-6);
        body.updatePosition(0, 16, 0);
        head.updateRotation((float) Math.toRadians(90), 0, 0);
        eye = RescueCameraEye.worldEye(head, Vec3.ZERO, 0, 2);
        // The head's X turn swings the eye's 4 up to +Z about the pivot, the body lifts it one
        // block, the scale doubles it and the body yaw of 0 turns it half round.
        assertEquals((24 + 16 + 3.5) / 8, eye.y, 1e-6);
        assertEquals(-4 / 8.0, eye.z, 1e-6);
    }
}
