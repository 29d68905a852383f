/*
 * Intercepts a server player's lethal death and puts them in a downed state instead: the death is
 * cancelled, health is set to 1, and DOWNED_DATA gets a BLEEDOUT_TICKS countdown while a fall-down
 * action starts. While the player is downed, each server post-tick decrements that countdown. The
 * first expiry turns the player into a corpse with a fresh CORPSE_TICKS countdown, and the second
 * resets the data and kills the player. The pre-tick, jump and body-yaw handlers read the same
 * attachments to restrict movement, keep the low pose and pin the body yaw, with per-player state
 * held in weak-keyed collections. revive and reviveAfterSelfRescue end the state from outside.
 */
package com.example.secondchapter.rescue;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 死亡拦截与倒地倒计时的核心。玩家受到致命伤时进入倒地状态；
 * 倒计时归零后转为尸体，尸体计时再归零才真正死亡。利用 LivingDeathEvent 的取消机制
 * 在不死的同时完成状态切换。
 */
@EventBusSubscriber(modid = "secondchapter")
public final class DownedEventHandler {
    /** 濒死倒地窗口：1 分钟。 */
    public static final int BLEEDOUT_TICKS = 1200;
    /** 转为尸体后的等待时间：1 分钟。 */
    public static final int CORPSE_TICKS = 1200;
    /** 濒死状态每次受伤被扣除的倒地时间。 */
    public static final int HURT_PENALTY_TICKS = 100;
    /** 倒地匍匐移动速度系数，0.2 ≈ 站立速度的 20%。 */
    public static final float CRAWL_SPEED_FACTOR = 0.2f;
    /** 救醒恢复的生命值：HP10。 */
    public static final float REVIVE_HEALTH = 10f;

    /**
     * Players whose swimming pose this handler forced. Weak keys let discarded player objects drop
     * out. refreshPose only undoes the forced pose for members, so it never clears a pose set
     * elsewhere.
     */
    private static final Set<Player> LOW_POSE_PLAYERS = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());
    /**
     * Body yaw captured on a player's first anchored tick. It is kept until the player is neither
     * downed nor in an active action.
     */
    private static final Map<Player, Float> BODY_YAWS = new MapMaker().weakKeys().makeMap();

    private DownedEventHandler() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Invulnerability-bypassing damage ends everything and the death goes ahead. This is also
        // the path taken by the genericKill at the end of the corpse countdown, so that death is
        // not cancelled again.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            RescueHandler.clearPlayer(player);
            player.setData(ModAttachments.DOWNED_DATA, DownedData.DEFAULT);
            refreshPose(player);
            return;
        }

        DownedData downed = player.getData(ModAttachments.DOWNED_DATA);
        // Cancelling leaves health at zero, so it is set back to 1 to keep the player alive.
        event.setCanceled(true);
        player.setHealth(1f);
        player.clearFire();

        if (downed.downed()) {
            // 已倒地（濒死或尸体）时再受致命伤：只打断救援，不重置倒计时。
            RescueHandler.cancelRescue(player);
            return;
        }

        // Leftover rescue state is cleared first, so the new countdown starts from a clean slate.
        RescueHandler.clearPlayer(player);
        player.setData(ModAttachments.DOWNED_DATA, new DownedData(true, false, BLEEDOUT_TICKS));
        RescueHandler.startAction(player, PlayerActionData.FALL_DOWN, RescueHandler.FALL_DOWN_TOTAL_TICKS);
        broadcast(player, "message.secondchapter.downed");
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingDamageEvent.Post event) {
        // A hit reduced to zero damage neither interrupts a rescue nor drains the window.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getNewDamage() <= 0.0f) {
            return;
        }

        RescueHandler.cancelRescue(player);
        // 濒死状态继续受击会消耗倒地窗口；尸体状态不受影响。
        DownedData downed = player.getData(ModAttachments.DOWNED_DATA);
        if (downed.downed() && !downed.corpse()) {
            // Example: 300 ticks left becomes 200, and 50 left is clamped to 1. The next post-tick
            // then reaches 0 and makes the corpse, so damage never skips that transition.
            player.setData(ModAttachments.DOWNED_DATA,
                    new DownedData(true, false, Math.max(1, downed.bleedoutTicks() - HURT_PENALTY_TICKS)));
        }
    }

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Only downed players, or players in an active action, lose their jump.
        if (!player.getData(ModAttachments.DOWNED_DATA).downed()
                && !player.getData(ModAttachments.PLAYER_ACTION).active(player.level().getGameTime())) {
            return;
        }

        Vec3 movement = player.getDeltaMovement();
        // Horizontal velocity is kept, but any upward component is dropped, so a jump gives no
        // lift while falling still works.
        player.setDeltaMovement(movement.x, Math.min(0.0, movement.y), movement.z);
    }

    /** 尸体状态或动作进行中时清空移动输入；倒地时禁止跳跃和疾跑；最后刷新姿势。 */
    @SubscribeEvent
    public static void onPlayerTickPre(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();
        DownedData downed = player.getData(ModAttachments.DOWNED_DATA);
        PlayerActionData action = player.getData(ModAttachments.PLAYER_ACTION);
        // A corpse or an active action zeroes input. Otherwise a downed player crawls: full
        // forward input 1.0 becomes 0.2.
        boolean locked = downed.corpse() || action.active(player.level().getGameTime());
        if (locked) {
            player.xxa = 0.0f;
            player.zza = 0.0f;
            player.setJumping(false);
            player.setSprinting(false);
        } else if (downed.downed()) {
            player.setJumping(false);
            player.setSprinting(false);
            player.xxa *= CRAWL_SPEED_FACTOR;
            player.zza *= CRAWL_SPEED_FACTOR;
        }
        refreshPose(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        DownedData downed = player.getData(ModAttachments.DOWNED_DATA);
        if (!downed.downed()) {
            return;
        }

        // Both phases share the countdown. When bleedoutTicks is 1, remaining is 0 and the phase
        // changes on this tick.
        int remaining = downed.bleedoutTicks() - 1;
        if (remaining > 0) {
            player.setData(ModAttachments.DOWNED_DATA, new DownedData(true, downed.corpse(), remaining));
            return;
        }

        if (!downed.corpse()) {
            RescueHandler.clearPlayer(player);
            player.setData(ModAttachments.DOWNED_DATA, new DownedData(true, true, CORPSE_TICKS));
            broadcast(player, "message.secondchapter.became_corpse");
        } else {
            RescueHandler.clearPlayer(player);
            // The data reset and pose release happen before the kill, so the player dies from a
            // normal standing state.
            player.setData(ModAttachments.DOWNED_DATA, DownedData.DEFAULT);
            refreshPose(player);
            player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
            broadcast(player, "message.secondchapter.bled_out");
        }
    }

    @SubscribeEvent
    public static void onUpdateBodyYaw(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        DownedData downed = player.getData(ModAttachments.DOWNED_DATA);
        boolean actionActive = player.getData(ModAttachments.PLAYER_ACTION).active(player.level().getGameTime());
        boolean anchored = downed.downed() || actionActive;
        if (anchored) {
            // The yaw is captured once and then written to both the current and previous yaw each
            // tick. This keeps the body from turning or interpolating between frames.
            float bodyYaw = BODY_YAWS.computeIfAbsent(player, key -> key.yBodyRot);
            player.yBodyRotO = bodyYaw;
            player.yBodyRot = bodyYaw;
        } else {
            BODY_YAWS.remove(player);
        }
    }

    public static void restoreBodyYaw(Player player) {
        // Falls back to yBodyRotO when no yaw is stored, which means the player is not anchored.
        player.yBodyRot = BODY_YAWS.getOrDefault(player, player.yBodyRotO);
    }

    public static void refreshPose(Player player) {
        PlayerActionData action = player.getData(ModAttachments.PLAYER_ACTION);
        long now = player.level().getGameTime();
        // Low when downed and self-rescue has not finished, or while a GET_UP action runs (&&
        // binds before ||). A finished self-rescue releases the pose even if the downed flag is
        // still set.
        boolean low = player.getData(ModAttachments.DOWNED_DATA).downed() && !action.selfRescueCompleted(now)
                || action.action() == PlayerActionData.GET_UP && action.active(now);

        if (low) {
            LOW_POSE_PLAYERS.add(player);
            player.setForcedPose(Pose.SWIMMING);
            player.setPose(Pose.SWIMMING);
        } else if (LOW_POSE_PLAYERS.remove(player) && player.getForcedPose() == Pose.SWIMMING) {
            player.setForcedPose(null);
            player.setPose(Pose.STANDING);
            // Zeroing both swim amounts stops the swim blend from lingering after standing up.
            player.swimAmount = 0.0f;
            player.swimAmountO = 0.0f;
        }
    }

    /** 救醒玩家并播放起身动画。 */
    public static void revive(Player player) {
        RescueHandler.clearPlayer(player);
        // The GET_UP action starts before the downed flag clears, so refreshPose keeps the low
        // pose and the yaw stays anchored through the animation.
        RescueHandler.startAction(player, PlayerActionData.GET_UP, RescueHandler.GET_UP_TOTAL_TICKS);
        clearDowned(player);
    }

    /** 自救完成后调用：清除倒地状态、刷新姿势并广播救醒。 */
    public static void reviveAfterSelfRescue(Player player) {
        // No GET_UP action is started here, so refreshPose releases the low pose at once.
        clearDowned(player);
        RescueHandler.clearPlayer(player);
        refreshPose(player);
        RescueHandler.broadcastRevived(player);
    }

    private static void clearDowned(Player player) {
        player.setData(ModAttachments.DOWNED_DATA, DownedData.DEFAULT);
        // Example: with max health 6 the player is healed to 6; with max health 20 the player is
        // healed to 10.
        player.setHealth(Math.min(REVIVE_HEALTH, player.getMaxHealth()));
        player.clearFire();
    }

    private static void broadcast(Player player, String message) {
        MinecraftServer server = player.getServer();
        // getServer is null on the client, and then nothing is broadcast.
        if (server != null) {
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable(message, player.getName()), false);
        }
    }
}
