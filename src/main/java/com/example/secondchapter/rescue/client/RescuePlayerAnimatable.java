/*
 * Picks the rescue animation, and the sample tick within it, for one player per render call.
 * prepare reads the player's action and downed attachments. An active known action plays its held
 * animation, with time scaled from the action's real duration to the asset length. Otherwise a
 * downed player gets idle or one of eight crawl loops, plus an optional head raise or lower on a
 * second controller, and a player who is not downed gets no frame. Crawl head motion is kept per
 * player and dropped whenever an action plays or the player is not downed.
 */
package com.example.secondchapter.rescue.client;

import com.example.secondchapter.rescue.DownedData;
import com.example.secondchapter.rescue.ModAttachments;
import com.example.secondchapter.rescue.PlayerActionData;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Builds one explicit rescue-animation frame for the requested player renderer.
 */
final class RescuePlayerAnimatable extends TimedActionAnimatable {
    private static final String FALL_NAME = "animation.patient.fall_down";
    private static final String SELF_NAME = "animation.patient.self_rescue";
    private static final String CANCEL_NAME = "animation.patient.self_rescue_cancel";
    private static final String UP_NAME = "animation.patient.get_up";
    private static final String REVIVE_NAME = "animation.rescue.revive";
    private static final String IDLE_NAME = "animation.patient.downed_idle";
    private static final String RAISE_NAME = "animation.patient.raise_head";
    private static final String LOWER_NAME = "animation.patient.lower_head";
    private static final RawAnimation FALL = RawAnimation.begin().thenPlayAndHold(FALL_NAME);
    private static final RawAnimation SELF = RawAnimation.begin().thenPlayAndHold(SELF_NAME);
    private static final RawAnimation CANCEL = RawAnimation.begin().thenPlayAndHold(CANCEL_NAME);
    private static final RawAnimation UP = RawAnimation.begin().thenPlayAndHold(UP_NAME);
    private static final RawAnimation REVIVE = RawAnimation.begin().thenPlayAndHold(REVIVE_NAME);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(IDLE_NAME);
    private static final RawAnimation RAISE = RawAnimation.begin().thenPlayAndHold(RAISE_NAME);
    private static final RawAnimation LOWER = RawAnimation.begin().thenPlayAndHold(LOWER_NAME);
    /**
     * Held samples are capped this far below the asset length, so a finished 32-tick action
     * samples at 31.9999.
     */
    private static final double END_EPSILON = 1.0E-4D;
    /**
     * Horizontal movement under 0.002 blocks per tick, squared here, counts as standing still.
     */
    private static final double MOVE_DEAD_ZONE_SQUARED = 4.0E-6D;

    /**
     * Weak keys let head-motion state go away with players no longer referenced elsewhere.
     */
    private final Map<Player, CrawlHeadMotion> headMotions = new WeakHashMap<>();

    Player player;
    /**
     * Frame for the head_transition controller; null when no head overlay plays.
     */
    Frame headFrame;
    /**
     * Zero for action frames and players who are not downed; otherwise taken from the crawl head
     * motion.
     */
    double headLookWeight;

    @Override
    protected void registerAdditionalControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new ClockController(this, "head_transition"));
    }

    @Override
    protected Frame frameForController(String controllerName) {
        // Every controller other than head_transition reads the main frame.
        return controllerName.equals("head_transition") ? headFrame : frame;
    }

    void prepare(Player player, float partialTick, long instanceId) {
        this.player = player;
        // Reset first so head values from an earlier call never carry into this one.
        headFrame = null;
        headLookWeight = 0.0D;
        double now = player.level().getGameTime() + partialTick;
        PlayerActionData action = player.getData(ModAttachments.PLAYER_ACTION);
        DownedData downed = player.getData(ModAttachments.DOWNED_DATA);
        // Activity is tested at the whole game tick, while sampling uses the partial-tick time in
        // now.
        if (action.active(player.level().getGameTime())) {
            // Any active action discards crawl head state, so it starts fresh when crawling
            // resumes.
            headMotions.remove(player);
            // Unknown action ids fall through to the downed/idle handling below.
            switch (action.action()) {
                case PlayerActionData.FALL_DOWN -> {
                    // Each number is that asset's length in ticks; a 16-tick fall action advances
                    // the 32-tick asset 2 ticks per game tick.
                    frame = actionFrame(instanceId, FALL_NAME, FALL, 32, now, action);
                    return;
                }
                case PlayerActionData.SELF_RESCUE -> {
                    frame = actionFrame(instanceId, SELF_NAME, SELF, 200, now, action);
                    return;
                }
                case PlayerActionData.GET_UP -> {
                    frame = actionFrame(instanceId, UP_NAME, UP, 100, now, action);
                    return;
                }
                case PlayerActionData.REVIVE -> {
                    frame = actionFrame(instanceId, REVIVE_NAME, REVIVE, 200, now, action);
                    return;
                }
                case PlayerActionData.SELF_RESCUE_CANCEL -> {
                    Frame cancel = actionFrame(instanceId, CANCEL_NAME, CANCEL, 28, now, action);
                    // Rebuilt with the self-rescue ticks already elapsed as a seventh argument,
                    // which the injector renderer copies into its own frame.
                    frame = new Frame(instanceId, cancel.name(), cancel.animation(), cancel.sampleTick(),
                            now, false, action.selfRescueElapsedTicks());
                    return;
                }
                default -> {
                }
            }
        }
        if (downed.downed()) {
            // Corpses never get a crawl direction, so they always use the idle loop.
            Direction direction = downed.corpse() ? null : direction(player, partialTick);
            // Idle and crawl loops sample at now modulo 36, wrapping every 36 ticks of game time.
            frame = direction == null
                    ? new Frame(instanceId, IDLE_NAME, IDLE, now % 36.0D, now, true)
                    : new Frame(instanceId, direction.name, direction.animation, now % 36.0D, now, true);
            // The head motion is told whether the player is crawling this frame; its sample
            // supplies the look weight and whether an overlay plays.
            CrawlHeadMotion.Sample motion = headMotions.computeIfAbsent(player, ignored -> new CrawlHeadMotion())
                    .update(now, direction != null);
            headLookWeight = motion.lookWeight();
            if (motion.overlay()) {
                headFrame = new Frame(instanceId,
                        motion.raising() ? RAISE_NAME : LOWER_NAME,
                        motion.raising() ? RAISE : LOWER,
                        motion.sampleTick(), now, true);
            }
        } else {
            frame = null;
            headMotions.remove(player);
        }
    }

    /**
     * Sample = elapsed × assetTicks / duration, clamped at 0 below and assetTicks − END_EPSILON
     * above; durations under 1 count as 1. Example: a 200-tick asset over a 100-tick action, 25
     * ticks in, samples 50.
     */
    private static Frame actionFrame(long instanceId, String name, RawAnimation raw,
                                     int assetTicks, double now, PlayerActionData action) {
        double sample = Math.max(0.0D, now - action.startedAt()) * assetTicks
                / Math.max(1, action.durationTicks());
        return new Frame(instanceId, name, raw,
                Math.min(assetTicks - END_EPSILON, sample), now, false);
    }

    private enum Direction {
        FORWARD("forward"),
        BACKWARD("backward"),
        LEFT("left"),
        RIGHT("right"),
        FORWARD_LEFT("forward_left"),
        FORWARD_RIGHT("forward_right"),
        BACKWARD_LEFT("backward_left"),
        BACKWARD_RIGHT("backward_right");

        final String name;
        final RawAnimation animation;

        Direction(String suffix) {
            name = "animation.patient.crawl_" + suffix;
            animation = RawAnimation.begin().thenLoop(name);
        }
    }

    /**
     * Uses the position change since the last tick, falls back to the current velocity when that
     * is inside the dead zone, and returns null when both are.
     */
    private static Direction direction(Player player, float partialTick) {
        double dx = player.getX() - player.xo;
        double dz = player.getZ() - player.zo;
        if (dx * dx + dz * dz < MOVE_DEAD_ZONE_SQUARED) {
            Vec3 velocity = player.getDeltaMovement();
            dx = velocity.x;
            dz = velocity.z;
        }
        if (dx * dx + dz * dz < MOVE_DEAD_ZONE_SQUARED) {
            return null;
        }
        // Projects the horizontal motion onto the interpolated body yaw to get forward and right
        // components.
        double yaw = Math.toRadians(Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot));
        double forward = -dx * Math.sin(yaw) + dz * Math.cos(yaw);
        double right = -dx * Math.cos(yaw) - dz * Math.sin(yaw);
        double f = Math.abs(forward);
        double r = Math.abs(right);
        // Sector boundaries lie 22.5° from each axis, giving eight crawl directions.
        if (f >= r * 2.414213562D) {
            return forward > 0.0D ? Direction.FORWARD : Direction.BACKWARD;
        }
        if (r >= f * 2.414213562D) {
            return right > 0.0D ? Direction.RIGHT : Direction.LEFT;
        }
        return forward > 0.0D
                ? right > 0.0D ? Direction.FORWARD_RIGHT : Direction.FORWARD_LEFT
                : right > 0.0D ? Direction.BACKWARD_RIGHT : Direction.BACKWARD_LEFT;
    }
}
