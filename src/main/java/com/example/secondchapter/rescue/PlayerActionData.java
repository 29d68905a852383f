/*
 * Holds an immutable snapshot of a player's timed action: its code, the game tick it started, its
 * length and any self-rescue progress, and STREAM_CODEC writes and reads it. Timing is derived
 * from a supplied game time rather than from a stored counter, so the data needs no per-tick
 * update. An action counts as active while its code is not NONE and ticks remain. A SELF_RESCUE
 * that has run out counts as completed.
 */
package com.example.secondchapter.rescue;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * 玩家当前动作的快照：动作类型、开始时间和持续时长；自救已进行的时长单独保存。
 */
public record PlayerActionData(int action, long startedAt, int durationTicks, int selfRescueElapsedTicks) {
    /**
     * Action codes, where NONE (used by DEFAULT) is the idle value that active() rejects.
     */
    public static final int NONE = 0;
    public static final int FALL_DOWN = 1;
    public static final int SELF_RESCUE = 2;
    public static final int GET_UP = 3;
    public static final int REVIVE = 4;
    public static final int SELF_RESCUE_CANCEL = 5;

    public static final PlayerActionData DEFAULT = new PlayerActionData(NONE, 0L, 0);
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerActionData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PlayerActionData::action,
            ByteBufCodecs.VAR_LONG, PlayerActionData::startedAt,
            ByteBufCodecs.VAR_INT, PlayerActionData::durationTicks,
            ByteBufCodecs.VAR_INT, PlayerActionData::selfRescueElapsedTicks,
            PlayerActionData::new);

    public PlayerActionData {
        // Keeps progress within 0..SELF_RESCUE_TOTAL_TICKS, and this also applies to decoded
        // values.
        selfRescueElapsedTicks = Math.clamp(selfRescueElapsedTicks, 0, RescueHandler.SELF_RESCUE_TOTAL_TICKS);
    }

    public PlayerActionData(int action, long startedAt, int durationTicks) {
        this(action, startedAt, durationTicks, 0);
    }

    /**
     * Switches to the cancel action starting now and carries over the elapsed time. Example:
     * started at 100 and cancelled at 160 carries over 60, which the constructor then clamps.
     */
    public PlayerActionData cancelledSelfRescue(long gameTime) {
        if (action != SELF_RESCUE) {
            throw new IllegalStateException("Only a self-rescue can enter its cancellation action");
        }
        return new PlayerActionData(SELF_RESCUE_CANCEL, gameTime, RescueHandler.SELF_RESCUE_CANCEL_TOTAL_TICKS,
                elapsedTicks(gameTime));
    }

    public boolean selfRescuing() {
        return action == SELF_RESCUE || action == SELF_RESCUE_CANCEL;
    }

    public int elapsedTicks(long gameTime) {
        // The result is 0 if gameTime is before startedAt, and huge gaps are capped at
        // Integer.MAX_VALUE so the cast does not overflow.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, gameTime - startedAt));
    }

    public int remainingTicks(long gameTime) {
        return Math.max(0, durationTicks - elapsedTicks(gameTime));
    }

    public boolean active(long gameTime) {
        // Example: startedAt 100 with duration 40 is active through tick 139 and inactive from
        // tick 140.
        return action != NONE && remainingTicks(gameTime) > 0;
    }

    public boolean selfRescueCompleted(long gameTime) {
        // This stays true from expiry until the action is replaced.
        return action == SELF_RESCUE && !active(gameTime);
    }
}
