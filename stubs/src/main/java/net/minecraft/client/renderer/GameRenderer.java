// Stand-in for Minecraft's GameRenderer: the main camera and the crosshair pick.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Vanilla's pick: from the player's eye along the look, blocks within block reach, entities in front. */
    public void pick(float partialTick) {
        Player player = minecraft.player;
        Vec3 eye = player.getPosition(partialTick).add(0, player.getEyeHeight(), 0);
        // Aims along the main camera's look vector; Minecraft's pick uses the camera entity's own
        // interpolated view vector.
        Vec3 end = eye.add(new Vec3(mainCamera.getLookVector()).scale(player.blockInteractionRange()));
        HitResult hit = player.level().clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        Vec3 entityEnd = eye.add(new Vec3(mainCamera.getLookVector()).scale(player.entityInteractionRange()));
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(player, eye, entityEnd, new AABB(eye, entityEnd).inflate(1),
                entity -> !entity.isSpectator() && entity.isPickable(), eye.distanceToSqr(hit.getLocation()));
        minecraft.hitResult = entityHit != null ? entityHit : hit;
        minecraft.crosshairPickEntity = entityHit != null ? entityHit.getEntity() : null;
    }
}
