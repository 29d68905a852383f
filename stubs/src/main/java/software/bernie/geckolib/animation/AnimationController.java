// Stand-in for GeckoLib's AnimationController: asks its handler for an animation each pass and
// samples that animation's keyframes into the bones. Transitions are not blended here.
package software.bernie.geckolib.animation;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.AnimationPoint;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeStack;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.math.MathValue;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    protected State animationState = State.STOPPED;
    protected final Queue<AnimationProcessor.QueuedAnimation> animationQueue = new LinkedList<>();
    protected AnimationProcessor.QueuedAnimation currentAnimation;
    protected boolean shouldResetTick;
    protected boolean justStartedTransition;
    protected boolean isJustStarting;
    private RawAnimation currentRawAnimation;
    private GeoModel<T> model;
    private double tickOffset;

    /**
     * The transitionTicks argument is dropped.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationProcessor.QueuedAnimation getCurrentAnimation() {
        return currentAnimation;
    }

    /** A different animation (or any after a stop) is queued and its clock restarts. */
    public void setAnimation(RawAnimation animation) {
        // A null animation throws here and an empty one leaves nothing playing; GeckoLib stops the
        // controller in both cases.
        if (animation.equals(currentRawAnimation) && animationState != State.STOPPED) {
            return;
        }
        animationQueue.clear();
        for (RawAnimation.Stage stage : animation.getAnimationStages()) {
            Animation baked = model.getAnimation(animatable, stage.animationName());
            if (baked != null) {
                animationQueue.add(new AnimationProcessor.QueuedAnimation(baked, stage.loop()));
            }
        }
        currentRawAnimation = animation;
        shouldResetTick = true;
        justStartedTransition = true;
        isJustStarting = true;
        animationState = State.TRANSITIONING;
    }

    public void stop() {
        animationState = State.STOPPED;
        animationQueue.clear();
        currentAnimation = null;
        currentRawAnimation = null;
    }

    /**
     * No animation speed modifier scales the tick, unlike GeckoLib's controller.
     */
    protected double adjustTick(double tick) {
        if (shouldResetTick) {
            tickOffset = tick;
            shouldResetTick = false;
        }
        return Math.max(0, tick - tickOffset);
    }

    public void process(GeoModel<T> model, AnimationState<T> state, double tick) {
        this.model = model;
        if (stateHandler.handle(state.withController(this)) == PlayState.STOP) {
            stop();
            return;
        }
        if (animationState == State.TRANSITIONING) {
            // Only the first queued stage is ever taken; GeckoLib moves to the next stage when one
            // ends, so chained stages never play here.
            currentAnimation = animationQueue.poll();
            animationState = State.RUNNING;
            justStartedTransition = false;
        }
        if (currentAnimation == null) {
            return;
        }
        double at = adjustTick(tick);
        isJustStarting = false;
        double length = currentAnimation.animation().length();
        at = currentAnimation.loop() && length > 0 ? at % length : Math.min(at, length);
        for (BoneAnimation track : currentAnimation.animation().boneAnimations()) {
            GeoBone bone = model.getAnimationProcessor().getBone(track.boneName());
            if (bone == null) {
                continue;
            }
            // Rotations add to the rest pose; positions and scales replace it.
            float[] rotation = sample(track.rotationKeyFrames(), at);
            if (rotation != null) {
                bone.updateRotation(bone.getRotX() + rotation[0], bone.getRotY() + rotation[1], bone.getRotZ() + rotation[2]);
            }
            float[] position = sample(track.positionKeyFrames(), at);
            if (position != null) {
                bone.updatePosition(position[0], position[1], position[2]);
            }
            float[] scale = sample(track.scaleKeyFrames(), at);
            if (scale != null) {
                bone.updateScale(scale[0], scale[1], scale[2]);
            }
        }
    }

    private static float[] sample(KeyframeStack<Keyframe<MathValue>> stack, double tick) {
        return stack.xKeyframes().isEmpty() ? null : new float[] {sample(stack.xKeyframes(), tick),
            sample(stack.yKeyframes(), tick), sample(stack.zKeyframes(), tick)};
    }

    /** Keyframes follow one another; past the last one its end value holds. */
    private static float sample(List<Keyframe<MathValue>> keyframes, double tick) {
        double start = 0;
        for (Keyframe<MathValue> keyframe : keyframes) {
            if (tick < start + keyframe.length()) {
                return (float) EasingType.lerpWithOverride(new AnimationPoint(keyframe, tick - start, keyframe.length(),
                        keyframe.startValue().get(), keyframe.endValue().get()), keyframe.easingType());
            }
            start += keyframe.length();
        }
        return (float) keyframes.getLast().endValue().get();
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
