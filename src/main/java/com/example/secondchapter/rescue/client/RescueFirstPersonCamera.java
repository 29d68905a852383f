/*
 * Puts the local player's first-person camera at the animated head eye while the rescue renderer
 * draws that player, and re-runs the crosshair pick from there. Each configured-FOV computation
 * first clears the remembered active player, then checks for plain first person on the local
 * player. It then either samples the eye, pulls it back from walls and stores the player again,
 * or, on the first frame after the head camera stops, restores the normal eye once.
 * isHeadCameraActive reports whether the last such frame moved this player's camera.
 */
package com.example.secondchapter.rescue.client;

import com.example.secondchapter.SecondChapterClient;
import com.example.secondchapter.rescue.DownedEventHandler;

import java.lang.ref.WeakReference;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "secondchapter", value = Dist.CLIENT)
public final class RescueFirstPersonCamera {
    // Player whose camera was moved to the head eye during the last frame.
    private static WeakReference<Player> activePlayer;

    private RescueFirstPersonCamera() {
    }

    /**
     * Moves the first-person camera to the animated head eye and re-picks the
     * crosshair target from there. When the head camera stops, the camera is
     * restored to the regular eye height once.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // Returning here happens before activePlayer is cleared, so frames that skip the
        // configured FOV leave the remembered player untouched.
        if (!event.usedConfiguredFov()) {
            return;
        }
        // The previous player is read before clearing so a stop can be detected below; every later
        // early return leaves the head camera inactive.
        Player previousActive = activePlayer == null ? null : activePlayer.get();
        activePlayer = null;
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        Camera camera = event.getCamera();
        if (player == null || minecraft.level == null || camera.getEntity() != player
                || minecraft.getCameraEntity() != player || camera.isDetached()
                || !minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        if (!RescuePlayerRenderer.shouldRender(player)) {
            // Restores only on the first frame after the head camera was active, and only for a
            // living, present, non-spectator player; on later frames previousActive is null.
            if (previousActive == player && player.isAlive() && !player.isRemoved()
                    && !player.isSpectator()) {
                DownedEventHandler.refreshPose(player);
                float height = player.getEyeHeight();
                // Setting both old and new eye height removes any blend between them for this
                // frame.
                camera.eyeHeight = height;
                camera.eyeHeightOld = height;
                Vec3 eye = player.getPosition(camera.getPartialTickTime())
                        .add(0.0D, height, 0.0D);
                setCameraAndPick(minecraft, camera, player, eye);
            }
            return;
        }
        Vec3 eye = SecondChapterClient.sampleCameraEye(player,
                camera.getPartialTickTime());
        // A missing or non-finite sample leaves the camera unmoved and activePlayer null for this
        // frame.
        if (eye == null || !Double.isFinite(eye.x) || !Double.isFinite(eye.y)
                || !Double.isFinite(eye.z)) {
            return;
        }
        // getPosition is still the regular camera position here and is the start point of the wall
        // check.
        eye = collisionSafeEye(player, camera.getPosition(), eye);
        setCameraAndPick(minecraft, camera, player, eye);
        // Stored only after a successful move; isHeadCameraActive and the next frame's restore
        // check read it.
        activePlayer = new WeakReference<>(player);
    }

    private static void setCameraAndPick(Minecraft minecraft, Camera camera,
                                         Player player, Vec3 eye) {
        camera.setPosition(eye.x, eye.y, eye.z);
        HitResult hit = pickFromEye(player, eye,
                new Vec3(camera.getLookVector()));
        minecraft.hitResult = hit;
        // Block hits and misses clear the picked entity.
        minecraft.crosshairPickEntity = hit instanceof EntityHitResult entityHit
                ? entityHit.getEntity() : null;
    }

    public static boolean isHeadCameraActive(Player player) {
        // False unless the last configured-FOV frame moved this player's camera; the same view
        // conditions are then re-checked live.
        if (player == null || activePlayer == null || activePlayer.get() != player) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        return minecraft.player == player && minecraft.level != null
                && minecraft.getCameraEntity() == player
                && camera.getEntity() == player && !camera.isDetached()
                && minecraft.options.getCameraType().isFirstPerson()
                && RescuePlayerRenderer.shouldRender(player);
    }

    /**
     * Casts eight rays, each from one corner of a 0.2-block cube around the regular eye to the
     * matching corner around the head eye, and keeps the smallest hit fraction. Example: offset
     * 0.5 with the nearest hit 0.3 along its ray gives fraction 0.6, distance 0.3 − 0.05 = 0.25,
     * so the eye moves half the offset.
     */
    static Vec3 collisionSafeEye(Player player, Vec3 originalEye, Vec3 headEye) {
        Vec3 offset = headEye.subtract(originalEye);
        double length = offset.length();
        // Near-zero offsets would divide by length below, so the head eye is returned as is.
        if (length < 1.0E-6D) {
            return headEye;
        }
        double fraction = 1.0D;
        boolean blocked = false;
        // Bits 0, 1 and 2 of corner choose the sign on X, Y and Z, covering all eight corners.
        for (int corner = 0; corner < 8; corner++) {
            Vec3 cornerOffset = new Vec3((corner & 1) == 0 ? -0.1D : 0.1D,
                    (corner & 2) == 0 ? -0.1D : 0.1D,
                    (corner & 4) == 0 ? -0.1D : 0.1D);
            Vec3 start = originalEye.add(cornerOffset);
            Vec3 end = headEye.add(cornerOffset);
            BlockHitResult wall = player.level().clip(new ClipContext(start, end,
                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
            if (wall.getType() != HitResult.Type.MISS) {
                blocked = true;
                fraction = Math.min(fraction, start.distanceTo(wall.getLocation()) / length);
            }
        }
        if (!blocked) {
            return headEye;
        }
        // Backs off 0.05 blocks from the nearest wall, but never behind the regular eye.
        double distance = Math.max(0.0D, fraction * length - 0.05D);
        return originalEye.add(offset.scale(distance / length));
    }

    /**
     * Ray length is the larger of the two reaches. A block hit shortens the entity search to the
     * block's distance, so entities behind it are not found.
     */
    static HitResult pickFromEye(Player player, Vec3 eye, Vec3 direction) {
        double blockRange = player.blockInteractionRange();
        double entityRange = player.entityInteractionRange();
        double rayLength = Math.max(blockRange, entityRange);
        Vec3 end = eye.add(direction.scale(rayLength));
        HitResult blockHit = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double blockDistanceSquared = blockHit.getLocation().distanceToSqr(eye);
        double entityDistanceLimit = rayLength * rayLength;
        if (blockHit.getType() != HitResult.Type.MISS) {
            entityDistanceLimit = blockDistanceSquared;
            end = eye.add(direction.scale(Math.sqrt(blockDistanceSquared)));
        }
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, eye, end,
                new AABB(eye, end).inflate(1.0D),
                entity -> !entity.isSpectator() && entity.isPickable(),
                entityDistanceLimit);
        // An entity wins only if strictly closer than the block hit. On a miss the block location
        // is the ray end, so any entity found qualifies.
        return entityHit != null
                && entityHit.getLocation().distanceToSqr(eye) < blockDistanceSquared
                ? withinReach(player, entityHit, eye, entityRange)
                : withinReach(player, blockHit, eye, blockRange);
    }

    /**
     * Keeps the hit only if it lies within reach of the moved eye and the player's own interaction
     * check, with 1.0 extra distance, passes. Otherwise it returns a block miss at the hit point,
     * facing the axis nearest to the eye-to-hit direction.
     */
    private static HitResult withinReach(Player player, HitResult hit,
                                         Vec3 eye, double reach) {
        Vec3 position = hit.getLocation();
        // Entity hits use the entity check; non-block hits and block misses skip the block check.
        boolean serverReach = hit instanceof EntityHitResult entityHit
                ? player.canInteractWithEntity(entityHit.getEntity(), 1.0D)
                : !(hit instanceof BlockHitResult blockHit)
                        || hit.getType() == HitResult.Type.MISS
                        || player.canInteractWithBlock(blockHit.getBlockPos(), 1.0D);
        if (position.closerThan(eye, reach) && serverReach) {
            return hit;
        }
        Direction direction = Direction.getNearest(position.x - eye.x,
                position.y - eye.y, position.z - eye.z);
        return BlockHitResult.miss(position, direction,
                BlockPos.containing(position));
    }
}
