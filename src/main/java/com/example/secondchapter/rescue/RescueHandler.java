/*
 * Runs server-side rescue actions for downed players: a standing player with an adrenaline
 * injector revives a nearby downed player, or a downed player uses their own injector. Requests
 * arrive as a client payload or as a right-click on a downed player, and both start a timed action
 * kept in the PLAYER_ACTION attachment, with the rescue target's entity id in RESCUE_DATA. Each
 * server-side player tick rechecks that the action still holds, records progress, and on
 * completion consumes one injector and revives. While an action runs, horizontal movement is
 * pinned to a position kept in the static ANCHORS map by player UUID. Login, logout, dimension
 * change, cloning and death clear this state, so no rescuer keeps pointing at a player who is
 * gone.
 */
package com.example.secondchapter.rescue;

import com.example.secondchapter.SecondChapterMod;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "secondchapter")
public final class RescueHandler {
    /**
     * Durations are in game ticks, so at the standard 20 ticks per second a normal rescue takes
     * ten seconds and a corpse rescue three times as long.
     */
    public static final int RESCUE_TOTAL_TICKS = 200;
    public static final int CORPSE_RESCUE_TOTAL_TICKS = 600;
    public static final int SELF_RESCUE_TOTAL_TICKS = 200;
    public static final int SELF_RESCUE_CANCEL_TOTAL_TICKS = 28;
    public static final int GET_UP_TOTAL_TICKS = 100;
    public static final int FALL_DOWN_TOTAL_TICKS = 32;

    /**
     * Compared against squared distances so no square root is needed; 9.0 means a reach of 3
     * blocks.
     */
    private static final double MAX_DISTANCE_SQR = 9.0D;
    /**
     * Shared by every player and static, so it outlives single worlds; it is only emptied when the
     * server stops.
     */
    private static final Map<UUID, ActionAnchor> ANCHORS = new HashMap<>();

    /**
     * startedAt ties an anchor to one action: lockMovement replaces an anchor whose start time
     * differs from the current action's.
     */
    private record ActionAnchor(ResourceKey<Level> dimension, long startedAt, double x, double z) {
    }

    private RescueHandler() {
    }

    @EventBusSubscriber(modid = "secondchapter", bus = EventBusSubscriber.Bus.MOD)
    public static final class PayloadRegistration {
        private PayloadRegistration() {
        }

        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // The handler work is enqueued so it runs on the server thread, and only for server
            // players.
            event.registrar("2").playToServer(RescueInputPayload.TYPE, RescueInputPayload.STREAM_CODEC,
                    (payload, context) -> context.enqueueWork(() -> {
                        if (context.player() instanceof ServerPlayer player) {
                            RescueHandler.handleRescueInput(player, payload.action());
                        }
                    }));
        }
    }

    public static int totalTicksFor(DownedData downedData) {
        return downedData.corpse() ? CORPSE_RESCUE_TOTAL_TICKS : RESCUE_TOTAL_TICKS;
    }

    /**
     * Checks the whole inventory, not just the held item.
     */
    public static boolean hasInjector(Player player) {
        return player.getInventory().hasAnyOf(Set.of(SecondChapterMod.ADRENALINE_INJECTOR.get()));
    }

    public static void handleRescueInput(ServerPlayer player, int action) {
        // input 2 cancels, 0 and 1 start a rescue or self rescue
        if (action == 2) {
            cancelRescue(player);
            return;
        }
        // Any code other than 0, 1 or 2 is ignored, and 0 and 1 act the same; whether the player
        // is downed picks self rescue or rescuing someone.
        if (action != 0 && action != 1
                || !canStartAction(player)) {
            return;
        }

        DownedData downedData = player.getData(ModAttachments.DOWNED_DATA);
        if (downedData.downed()) {
            // A corpse can't self rescue, and neither can a player without an injector or one
            // someone is already reviving.
            if (downedData.corpse() || !hasInjector(player) || rescueOwner(player) != null) {
                return;
            }
            player.setData(ModAttachments.RESCUE_DATA, RescueData.DEFAULT);
            startAction(player, PlayerActionData.SELF_RESCUE, SELF_RESCUE_TOTAL_TICKS);
            return;
        }

        // A standing player rescues the nearest eligible downed player, if any.
        Player target = findNearestTarget(player);
        if (target != null) {
            beginRescue(player, target);
        }
    }

    /**
     * A target id of -1 means no target, so a player with any action or target can't start
     * another.
     */
    private static boolean canStartAction(Player player) {
        return player.isAlive()
                && !player.isRemoved()
                && !player.isSpectator()
                && player.getData(ModAttachments.PLAYER_ACTION).action() == PlayerActionData.NONE
                && player.getData(ModAttachments.RESCUE_DATA).targetId() == -1;
    }

    /**
     * Comparing level objects keeps rescues within one world; the target must be downed, not self
     * rescuing and not already owned by another rescuer.
     */
    private static boolean availableTarget(Player rescuer, Player target) {
        return target != rescuer
                && target.isAlive()
                && !target.isRemoved()
                && target.level() == rescuer.level()
                && target.getData(ModAttachments.DOWNED_DATA).downed()
                && !target.getData(ModAttachments.PLAYER_ACTION).selfRescuing()
                && rescueOwner(target) == null
                && rescuer.distanceToSqr(target) <= MAX_DISTANCE_SQR;
    }

    private static Player findNearestTarget(Player rescuer) {
        Player result = null;
        // Starting at the maximum distance bounds the search; because the test is <=, an equal
        // distance replaces the earlier pick, so candidates at squared distances 4 and 4 leave the
        // second.
        double distanceSqr = MAX_DISTANCE_SQR;
        for (Player candidate : rescuer.level().players()) {
            if (availableTarget(rescuer, candidate) && rescuer.distanceToSqr(candidate) <= distanceSqr) {
                result = candidate;
                distanceSqr = rescuer.distanceToSqr(candidate);
            }
        }
        return result;
    }

    // The rescuer with the lowest entity id that is actively rescuing (REVIVE) the target
    private static Player rescueOwner(Player target) {
        // The lowest-id rule gives one owner even if two rescuers point at one target: with ids 15
        // and 12 both reviving, 12 owns and tickRescue fails 15 on its next tick.
        Player owner = null;
        for (Player candidate : target.level().players()) {
            if (candidate.isAlive()
                    && !candidate.isRemoved()
                    && !candidate.getData(ModAttachments.DOWNED_DATA).downed()
                    && candidate.getData(ModAttachments.RESCUE_DATA).targetId() == target.getId()
                    && candidate.getData(ModAttachments.PLAYER_ACTION).action() == PlayerActionData.REVIVE
                    && (owner == null || candidate.getId() < owner.getId())) {
                owner = candidate;
            }
        }
        return owner;
    }

    /**
     * Rechecks every condition because the interaction handler calls this directly; on false no
     * state has changed.
     */
    private static boolean beginRescue(Player rescuer, Player target) {
        if (!canStartAction(rescuer)
                || rescuer.getData(ModAttachments.DOWNED_DATA).downed()
                || !hasInjector(rescuer)
                || !availableTarget(rescuer, target)) {
            return false;
        }
        // The target is stored before REVIVE starts, so rescueOwner sees both together.
        rescuer.setData(ModAttachments.RESCUE_DATA, new RescueData(target.getId(), 0));
        // The duration follows the target's corpse flag now; tickRescue adjusts it if that flag
        // changes.
        startAction(rescuer, PlayerActionData.REVIVE,
                totalTicksFor(target.getData(ModAttachments.DOWNED_DATA)));
        return true;
    }

    public static void startAction(Player player, int action, int totalTicks) {
        // The start time is the current game time, which the tick handlers measure elapsed ticks
        // against.
        startAction(player, new PlayerActionData(action, player.level().getGameTime(), totalTicks));
    }

    private static void startAction(Player player, PlayerActionData actionData) {
        player.setData(ModAttachments.PLAYER_ACTION, actionData);
        // Replaces any earlier anchor with the position where this action begins.
        ANCHORS.put(player.getUUID(),
                new ActionAnchor(player.level().dimension(), actionData.startedAt(),
                        player.getX(), player.getZ()));
        // Dismounting, stopping the sprint and refreshing the pose put the player into the locked
        // action state.
        player.stopRiding();
        player.setSprinting(false);
        DownedEventHandler.refreshPose(player);
    }

    public static void cancelRescue(Player player) {
        player.setData(ModAttachments.RESCUE_DATA, RescueData.DEFAULT);
        PlayerActionData actionData = player.getData(ModAttachments.PLAYER_ACTION);
        DownedData downedData = player.getData(ModAttachments.DOWNED_DATA);
        // A downed player who is self rescuing keeps an action instead of being cleared. A running
        // self rescue is swapped for its cancelled form starting now, and any other
        // self-rescue action is left to run out.
        if (actionData.selfRescuing() && player.isAlive() && !player.isRemoved()
                && !player.isSpectator() && downedData.downed() && !downedData.corpse()) {
            if (actionData.action() == PlayerActionData.SELF_RESCUE) {
                startAction(player, actionData.cancelledSelfRescue(player.level().getGameTime()));
            }
            return;
        }
        // Anything else goes to clearRescue, which only drops REVIVE or self-rescue actions.
        clearRescue(player);
    }

    private static void clearRescue(Player player) {
        player.setData(ModAttachments.RESCUE_DATA, RescueData.DEFAULT);
        PlayerActionData actionData = player.getData(ModAttachments.PLAYER_ACTION);
        // Actions other than REVIVE and self rescue are left to expire on their own.
        if (actionData.action() == PlayerActionData.REVIVE || actionData.selfRescuing()) {
            clearAction(player);
        }
    }

    /**
     * Resets to the default action and drops the anchor, so lockMovement no longer holds the
     * player unless the default is active or they are a corpse.
     */
    public static void clearAction(Player player) {
        int previousAction = player.getData(ModAttachments.PLAYER_ACTION).action();
        player.setData(ModAttachments.PLAYER_ACTION, PlayerActionData.DEFAULT);
        ANCHORS.remove(player.getUUID());
        // The pose is refreshed only after GET_UP or while downed.
        if (previousAction == PlayerActionData.GET_UP
                || player.getData(ModAttachments.DOWNED_DATA).downed()) {
            DownedEventHandler.refreshPose(player);
        }
    }

    public static void clearPlayer(Player player) {
        MinecraftServer server = player.getServer();
        if (server != null) {
            // Rescuers are matched by entity id across the whole server and released through
            // clearRescue, so they get no failure message.
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != player
                        && other.getData(ModAttachments.RESCUE_DATA).targetId() == player.getId()) {
                    clearRescue(other);
                }
            }
        }
        player.setData(ModAttachments.RESCUE_DATA, RescueData.DEFAULT);
        clearAction(player);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only main-hand, server-side clicks on a downed player are handled; everything else
        // passes through.
        if (event.getHand() != InteractionHand.MAIN_HAND
                || event.getLevel().isClientSide()
                || !(event.getTarget() instanceof Player target)
                || !target.getData(ModAttachments.DOWNED_DATA).downed()) {
            return;
        }
        Player player = event.getEntity();
        // Cancelled for every click on a downed player, so normal interaction never runs even when
        // the rescue fails.
        event.setCanceled(true);
        // Here the injector must be in the clicking hand, while beginRescue itself only needs one
        // anywhere in the inventory.
        if (player.getItemInHand(event.getHand()).getItem()
                != SecondChapterMod.ADRENALINE_INJECTOR.get()) {
            event.setCancellationResult(InteractionResult.FAIL);
            player.sendSystemMessage(Component.translatable("message.secondchapter.no_injector"));
            return;
        }
        event.setCancellationResult(beginRescue(player, target) ? InteractionResult.SUCCESS
                : InteractionResult.FAIL);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        PlayerActionData actionData = player.getData(ModAttachments.PLAYER_ACTION);
        if (!player.isAlive() || player.isRemoved() || player.isSpectator()) {
            // Clears only when something is set, so a dead or spectating player isn't cleared
            // again every tick.
            if (actionData.action() != PlayerActionData.NONE
                    || player.getData(ModAttachments.RESCUE_DATA).targetId() != -1) {
                clearPlayer(player);
            }
            return;
        }

        switch (actionData.action()) {
            case PlayerActionData.REVIVE -> tickRescue(player, actionData);
            case PlayerActionData.SELF_RESCUE -> tickSelfRescue(player, actionData);
            // Fall-down and get-up animations just wait to expire.
            case PlayerActionData.FALL_DOWN, PlayerActionData.GET_UP -> {
                if (!actionData.active(player.level().getGameTime())) {
                    clearAction(player);
                }
            }
            case PlayerActionData.SELF_RESCUE_CANCEL -> {
                // The cancel animation ends early if the player is no longer downed or has become
                // a corpse.
                if (!player.getData(ModAttachments.DOWNED_DATA).downed()
                        || player.getData(ModAttachments.DOWNED_DATA).corpse()
                        || !actionData.active(player.level().getGameTime())) {
                    clearAction(player);
                }
            }
            default -> {
                // With no handled action, a leftover target is dropped.
                if (player.getData(ModAttachments.RESCUE_DATA).targetId() != -1) {
                    player.setData(ModAttachments.RESCUE_DATA, RescueData.DEFAULT);
                }
            }
        }
        // Reread because the branches above may have replaced or cleared the action.
        actionData = player.getData(ModAttachments.PLAYER_ACTION);
        // A corpse stays locked even without an active action; its anchor then comes from the
        // current action's start time.
        if (actionData.active(player.level().getGameTime())
                || player.getData(ModAttachments.DOWNED_DATA).corpse()) {
            lockMovement(player);
        } else {
            // The anchor goes once nothing locks the player, so the next lock records a fresh
            // position.
            ANCHORS.remove(player.getUUID());
        }
    }

    private static void tickSelfRescue(Player player, PlayerActionData actionData) {
        DownedData downedData = player.getData(ModAttachments.DOWNED_DATA);
        // Checked every tick, so losing the injector or someone starting a revive cancels the self
        // rescue.
        if (!downedData.downed() || downedData.corpse() || !hasInjector(player)
                || rescueOwner(player) != null) {
            cancelRescue(player);
            return;
        }
        if (actionData.active(player.level().getGameTime())) {
            return;
        }
        // Only when the duration has run out is an injector taken; if none is left at that moment,
        // the self rescue is cancelled.
        if (consumeInjector(player)) {
            DownedEventHandler.reviveAfterSelfRescue(player);
            return;
        }
        cancelRescue(player);
    }

    private static void tickRescue(Player player, PlayerActionData actionData) {
        RescueData rescueData = player.getData(ModAttachments.RESCUE_DATA);
        // The lookup is in the rescuer's own level, so a target elsewhere resolves to nothing and
        // the rescue fails.
        Entity target = player.level().getEntity(rescueData.targetId());
        if (!(target instanceof Player targetPlayer)
                || !targetPlayer.isAlive()
                || targetPlayer.isRemoved()
                || !targetPlayer.getData(ModAttachments.DOWNED_DATA).downed()
                || targetPlayer.getData(ModAttachments.PLAYER_ACTION).selfRescuing()
                || player.getData(ModAttachments.DOWNED_DATA).downed()
                || !hasInjector(player)
                || player.distanceToSqr(targetPlayer) > MAX_DISTANCE_SQR
                || rescueOwner(targetPlayer) != player) {
            // Every failed check cancels the rescue and tells the rescuer it failed.
            cancelRescue(player);
            player.sendSystemMessage(Component.translatable("message.secondchapter.rescue_failed"));
            return;
        }

        // Recomputed each tick while startedAt stays fixed, so a target who becomes a corpse at
        // 150 elapsed ticks needs 450 more.
        int total = totalTicksFor(targetPlayer.getData(ModAttachments.DOWNED_DATA));
        if (actionData.durationTicks() != total) {
            actionData = new PlayerActionData(PlayerActionData.REVIVE, actionData.startedAt(), total);
            player.setData(ModAttachments.PLAYER_ACTION, actionData);
        }
        // Clamped to the total; RESCUE_DATA is only rewritten when the value changes, not every
        // tick.
        int progress = Math.min(total, actionData.elapsedTicks(player.level().getGameTime()));
        if (progress < total) {
            if (progress != rescueData.progress()) {
                player.setData(ModAttachments.RESCUE_DATA,
                        new RescueData(targetPlayer.getId(), progress));
            }
            return;
        }
        if (!consumeInjector(player)) {
            cancelRescue(player);
            return;
        }
        // Clearing the rescuer's target and action before reviving ends the rescue whatever revive
        // does next.
        cancelRescue(player);
        DownedEventHandler.revive(targetPlayer);
        broadcastRevived(targetPlayer);
    }

    static void broadcastRevived(Player target) {
        MinecraftServer server = target.getServer();
        if (server != null) {
            // Sent to every player on the server, naming the revived player.
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.secondchapter.revived", target.getName()), false);
        }
    }

    /**
     * Takes from the first slot holding an injector, shrinking that stack in place and marking the
     * inventory changed.
     */
    private static boolean consumeInjector(Player player) {
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && stack.getItem() == SecondChapterMod.ADRENALINE_INJECTOR.get()) {
                stack.shrink(1);
                inventory.setChanged();
                return true;
            }
        }
        return false;
    }

    private static void lockMovement(Player player) {
        PlayerActionData actionData = player.getData(ModAttachments.PLAYER_ACTION);
        ActionAnchor anchor = ANCHORS.get(player.getUUID());
        // A missing anchor, or one from an earlier action, is rebuilt at the current position.
        if (anchor == null || anchor.startedAt() != actionData.startedAt()) {
            anchor = new ActionAnchor(player.level().dimension(), actionData.startedAt(),
                    player.getX(), player.getZ());
            ANCHORS.put(player.getUUID(), anchor);
        }
        // Being in another dimension than the anchor ends all of the player's rescue state instead
        // of pinning them.
        if (anchor.dimension() != player.level().dimension()) {
            clearPlayer(player);
            return;
        }
        // Movement input, jumping and sprinting are zeroed each tick.
        player.xxa = 0.0F;
        player.zza = 0.0F;
        player.setJumping(false);
        player.setSprinting(false);
        Vec3 movement = player.getDeltaMovement();
        // Horizontal speed and any upward speed are removed, but falling is kept so gravity still
        // works.
        player.setDeltaMovement(0.0D, Math.min(0.0D, movement.y), 0.0D);
        double dx = player.getX() - anchor.x();
        double dz = player.getZ() - anchor.z();
        // The tolerance is 0.01 blocks (squared 0.0001); beyond it the player is moved back to the
        // anchor, keeping their height.
        if (dx * dx + dz * dz > 0.0001D) {
            player.teleportTo(anchor.x(), player.getY(), anchor.z());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!event.getEntity().level().isClientSide()) {
            // Also releases every rescuer aimed at the leaving player.
            clearPlayer(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!event.getEntity().level().isClientSide()) {
            // Anchors are per dimension, so an action can't carry across worlds.
            clearPlayer(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!event.getEntity().level().isClientSide()) {
            // Drops any action or target still held in the player's data when they join.
            clearPlayer(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!event.getEntity().level().isClientSide()) {
            // Both entities are cleared: rescuers aimed at the old entity's id are released, and
            // the new entity starts with no action.
            clearPlayer(event.getOriginal());
            clearPlayer(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The map is static, so it is emptied when the server stops and a later server in the same
        // process starts without stale anchors.
        ANCHORS.clear();
    }
}
