/*
 * Drives GeckoLib animation from an externally set Frame instead of GeckoLib's own clock. getTick
 * reports the frame's worldTick. The ClockController, registered before any others, plays the
 * frame's animation at sampleTick, so the pose follows the frame exactly. A null frame stops that
 * controller and reads tick 0.
 */
package com.example.secondchapter.rescue.client;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

abstract class TimedActionAnimatable implements GeoAnimatable {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Read by getTick and, through frameForController, by every ClockController unless a subclass
	 * overrides it.
	 */
	Frame frame;

	@Override
	public final void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new ClockController(this));
		registerAdditionalControllers(controllers);
	}

	protected void registerAdditionalControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	/**
	 * Subclasses can give each controller name its own frame; the base returns the shared one.
	 */
	protected Frame frameForController(String name) {
		return frame;
	}

	@Override
	public final AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	@Override
	public final double getTick(Object data) {
		return frame == null ? 0 : frame.worldTick();
	}

	@Override
	public double getBoneResetTime() {
		return 0;
	}

	static final class ClockController extends AnimationController<TimedActionAnimatable> {
		ClockController(TimedActionAnimatable animatable) {
			this(animatable, "player_action");
		}

		ClockController(TimedActionAnimatable animatable, String name) {
			super(animatable, name, 0, state -> {
				var current = state.getAnimatable().frameForController(name);
				return current == null
						? PlayState.STOP
						: state.setAndContinue(current.animation());
			});
		}

		@Override
		public void setAnimation(RawAnimation animation) {
			super.setAnimation(animation);
			// A queued animation starts running at once instead of passing through a transition.
			if (animationState == State.TRANSITIONING && !animationQueue.isEmpty()) {
				currentAnimation = animationQueue.poll();
				animationState = State.RUNNING;
				shouldResetTick = false;
				justStartedTransition = false;
				isJustStarting = false;
			}
		}

		@Override
		protected double adjustTick(double tick) {
			// GeckoLib's computed tick is discarded for the frame's sampleTick, and clearing
			// shouldResetTick keeps the controller from restarting its count.
			shouldResetTick = false;
			var current = animatable.frameForController(getName());
			return current == null ? 0 : current.sampleTick();
		}
	}

	record Frame(long instanceId, String name, RawAnimation animation, double sampleTick,
					double worldTick, boolean locomotion, double selfRescueSourceTick) {
		Frame(long instanceId, String name, RawAnimation animation, double sampleTick,
				double worldTick, boolean locomotion) {
			// A NaN source tick marks a frame that is not cancelling, because cancellingSelfRescue
			// is false for NaN and infinities.
			this(instanceId, name, animation, sampleTick, worldTick, locomotion, Double.NaN);
		}

		boolean cancellingSelfRescue() {
			return Double.isFinite(selfRescueSourceTick);
		}
	}
}
