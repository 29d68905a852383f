/*
 * Blends bones from a self-rescue pose that was cut short toward the start of the cancel
 * animation. For each bone animated by both clips, apply samples self-rescue at the frame's source
 * tick and cancel at tick 0. It then adds their difference, scaled by a fading weight, onto the
 * bone's current position and rotation. The sampling helpers rebuild each pose from raw GeckoLib
 * keyframes.
 */
package com.example.secondchapter.rescue.client;

import java.util.List;

import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.EasingType;
import software.bernie.geckolib.animation.keyframe.AnimationPoint;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeStack;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.math.MathValue;
import software.bernie.geckolib.loading.math.value.Constant;

final class SelfRescueCancellation {
	/**
	 * From sample tick 10 on, blend is 0 and the cancel animation plays unchanged.
	 */
	private static final double BLEND_TICKS = 10;
	/**
	 * The plunger keeps its full interrupted position until this tick, past the end of the fade.
	 */
	private static final double INJECTOR_HIDE_TICK = 14;

	private SelfRescueCancellation() {
	}

	static void apply(Iterable<GeoBone> bones, Animation selfRescue, Animation cancel, TimedActionAnimatable.Frame frame) {
		if (!frame.cancellingSelfRescue())
			return;

		// Smoothstep fade from the interrupted pose back to the cancel animation
		var blendAmount = Mth.clamp(frame.sampleTick() / BLEND_TICKS, 0, 1);
		// blend is 1 minus smoothstep: sampleTick 0 gives 1, 5 gives 0.5, 10 or later gives 0.
		var blend = (float) (1 - blendAmount * blendAmount * (3 - 2 * blendAmount));

		for (var bone : bones) {
			var selfRescueTrack = find(selfRescue, bone.getName());
			var cancelTrack = find(cancel, bone.getName());
			if (selfRescueTrack == null || cancelTrack == null)
				continue;

			var interrupted = sample(selfRescueTrack, frame.selfRescueSourceTick());
			// The cancel clip's first pose is the baseline, so at blend 1 the bone sits exactly at
			// the interrupted pose.
			var cancelStart = sample(cancelTrack, 0);
			// The socket is hidden when any interrupted scale axis is near zero; scale is never
			// blended.
			if ("syringe_socket".equals(bone.getName())
					&& (Math.abs(interrupted[6]) < 0.0001f
					|| Math.abs(interrupted[7]) < 0.0001f
					|| Math.abs(interrupted[8]) < 0.0001f)) {
				bone.updateScale(0, 0, 0);
			}
			var motionBlend = "syringe_plunger".equals(bone.getName()) && frame.sampleTick() < INJECTOR_HIDE_TICK
					? 1
					: blend;
			bone.updatePosition(
					bone.getPosX() + (interrupted[0] - cancelStart[0]) * motionBlend,
					bone.getPosY() + (interrupted[1] - cancelStart[1]) * motionBlend,
					bone.getPosZ() + (interrupted[2] - cancelStart[2]) * motionBlend);
			// Wrapped differences make each axis turn the short way round.
			bone.updateRotation(
					bone.getRotX() + angleDelta(cancelStart[3], interrupted[3]) * blend,
					bone.getRotY() + angleDelta(cancelStart[4], interrupted[4]) * blend,
					bone.getRotZ() + angleDelta(cancelStart[5], interrupted[5]) * blend);
		}
	}

	/**
	 * The difference is wrapped into -180..180 degrees: 170° to -170° gives -340°, wrapped to 20°.
	 */
	private static float angleDelta(float from, float to) {
		return Mth.wrapDegrees((to - from) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD;
	}

	/**
	 * Returns null when the clip has no track for the bone, which makes apply skip it.
	 */
	private static BoneAnimation find(Animation animation, String bone) {
		for (var candidate : animation.boneAnimations()) {
			if (candidate.boneName().equals(bone))
				return candidate;
		}
		return null;
	}

	/**
	 * Slots 0-2 hold position, 3-5 rotation, 6-8 scale; an axis without keyframes reads 0, or 1
	 * for scale.
	 */
	private static float[] sample(BoneAnimation bone, double tick) {
		var values = new float[9];
		sample(bone.positionKeyFrames(), tick, false, 0, values, 0);
		sample(bone.rotationKeyFrames(), tick, true, 0, values, 3);
		sample(bone.scaleKeyFrames(), tick, false, 1, values, 6);
		return values;
	}

	private static void sample(KeyframeStack<Keyframe<MathValue>> track, double tick, boolean radians,
							   float defaultValue, float[] values, int offset) {
		values[offset] = sample(track.xKeyframes(), tick, radians, true, defaultValue);
		values[offset + 1] = sample(track.yKeyframes(), tick, radians, true, defaultValue);
		values[offset + 2] = sample(track.zKeyframes(), tick, radians, false, defaultValue);
	}

	private static float sample(List<Keyframe<MathValue>> frames, double tick, boolean radians,
							    boolean negate, float defaultValue) {
		if (frames.isEmpty())
			return defaultValue;

		var started = 0D;
		var selected = frames.getLast();
		var local = tick;
		// Finds the keyframe whose span holds tick, with local measured from its start: lengths 5
		// and 10 at tick 7 pick the second, local 2. Past the end, the last keyframe keeps the raw
		// tick.
		for (var keyframe : frames) {
			started += keyframe.length();
			if (started > tick) {
				selected = keyframe;
				local = tick - (started - keyframe.length());
				break;
			}
		}

		var start = value(selected.startValue(), radians, negate);
		var end = value(selected.endValue(), radians, negate);
		return (float) EasingType.lerpWithOverride(
				new AnimationPoint(selected, local, selected.length(), start, end),
				null);
	}

	/**
	 * Only non-constant rotation values become radians, negated on x and y; the rest are returned
	 * as computed.
	 */
	private static double value(MathValue value, boolean radians, boolean negate) {
		var result = value.get();
		return radians && !(value instanceof Constant)
				? Math.toRadians(result) * (negate ? -1 : 1)
				: result;
	}
}
