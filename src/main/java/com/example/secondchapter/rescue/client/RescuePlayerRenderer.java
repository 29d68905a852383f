/*
 * Replaces the vanilla player drawing with the GeckoLib rescue model while a rescue action is
 * active or the player is downed. One animatable object is shared by every player: each render or
 * camera sample first prepares it for one player, using a per-player instance id from a weak map,
 * and clears or restores it afterwards. sampleCameraEye runs the same animation pass without
 * drawing to find the animated head's eye position in the world. While drawing, head bones are
 * skipped in first-person body view, and an injector is attached at the syringe socket bone.
 */
package com.example.secondchapter.rescue.client;

import com.example.secondchapter.rescue.DownedData;
import com.example.secondchapter.rescue.ModAttachments;
import com.example.secondchapter.rescue.PlayerActionData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.loading.math.MolangQueries;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;
import software.bernie.geckolib.util.RenderUtil;

/** Renders a rescue-animated player model in place of the vanilla player model. */
public final class RescuePlayerRenderer extends GeoReplacedEntityRenderer<Player, RescuePlayerAnimatable> {
    private final InjectorAttachmentRenderer injector = new InjectorAttachmentRenderer();
    /**
     * Ids are given once per player object and kept while it is referenced; the counter starts at
     * 1 and only grows.
     */
    private final Map<Player, Long> instanceIds = new WeakHashMap<>();
    private long nextInstanceId = 1L;

    public RescuePlayerRenderer(EntityRendererProvider.Context context) {
        super(context, new RescuePlayerModel(), new RescuePlayerAnimatable());
    }

    /**
     * False for removed, dead or spectating players; otherwise true while any action is active, or
     * while downed and no self-rescue has completed at this game time.
     */
    public static boolean shouldRender(Player player) {
        if (player.isRemoved() || !player.isAlive() || player.isSpectator()) return false;
        PlayerActionData action = player.getData(ModAttachments.PLAYER_ACTION);
        long now = player.level().getGameTime();
        if (action.active(now)) return true;
        DownedData downed = player.getData(ModAttachments.DOWNED_DATA);
        return downed.downed() && !action.selfRescueCompleted(now);
    }

    @Override
    public long getInstanceId(RescuePlayerAnimatable animatable) {
        // Relies on prepare having set frame, which render does before handing over to the base
        // renderer.
        return animatable.frame.instanceId();
    }

    /**
     * Returns the head's eye position in world space, or null when the player isn't drawn this
     * way, has no frame, or the model has no head bone.
     */
    public Vec3 sampleCameraEye(Player player, float partialTick) {
        if (!shouldRender(player)) return null;
        // Whatever the shared animatable held before this call is saved here and put back in
        // finally, so a camera sample leaves it as it found it.
        Player previousPlayer = animatable.player;
        TimedActionAnimatable.Frame previousFrame = animatable.frame;
        TimedActionAnimatable.Frame previousHeadFrame = animatable.headFrame;
        double previousHeadLook = animatable.headLookWeight;
        long instanceId = instanceIds.computeIfAbsent(player, ignoredPlayer -> nextInstanceId++);
        try {
            animatable.prepare(player, partialTick, instanceId);
            if (animatable.frame == null) return null;
            GeoModel<RescuePlayerAnimatable> model = getGeoModel();
            // Called so the model is baked and its bones are known to the animation processor
            // before animating; the returned model is not used.
            model.getBakedModel(model.getModelResource(animatable, this));
            boolean passenger = player.isPassenger() && player.getVehicle() != null;
            float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
            float headYaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
            // A riding player's head is kept within 85° of the vehicle's body yaw, and beyond 50°
            // (2500 is 50 squared) the body turns another fifth of the gap. With the head 60° off,
            // the body ends up 48° from the head.
            if (passenger && player.getVehicle() instanceof LivingEntity vehicle) {
                float vehicleBodyYaw = Mth.rotLerp(partialTick, vehicle.yBodyRotO, vehicle.yBodyRot);
                float limit = 85.0F;
                float relativeYaw = Mth.clamp(Mth.wrapDegrees(headYaw - vehicleBodyYaw), -limit, limit);
                bodyYaw = headYaw - relativeYaw;
                if (relativeYaw * relativeYaw > 2500.0F) bodyYaw += relativeYaw * 0.2F;
            }
            // Walk speed and limb position are zero while riding; a baby's limb position runs
            // three times as fast.
            float speed = passenger ? 0.0F : Math.min(1.0F, player.walkAnimation.speed(partialTick));
            float position = passenger ? 0.0F : player.walkAnimation.position(partialTick) * (player.isBaby() ? 3 : 1);
            Vec3 motion = player.getDeltaMovement();
            // The player counts as moving when the mean absolute horizontal motion reaches the
            // threshold and walk speed is non-zero.
            boolean moving = (Math.abs(motion.x) + Math.abs(motion.z)) / 2.0
                    >= getMotionAnimThreshold(animatable)
                    && speed != 0.0F;
            AnimationState<RescuePlayerAnimatable> animationState =
                    new AnimationState<>(animatable, position, speed, partialTick, moving);
            animationState.setData(DataTickets.TICK, animatable.getTick(player));
            animationState.setData(DataTickets.ENTITY, player);
            // Net head yaw is body minus head yaw, and pitch is negated, so the model's negation
            // in its head-look step gets back head minus body yaw and the plain pitch.
            animationState.setData(
                    DataTickets.ENTITY_MODEL_DATA,
                    new EntityModelData(passenger, player.isBaby(), bodyYaw - headYaw, -Mth.lerp(
                            partialTick, player.xRotO, player.getXRot())));
            model.addAdditionalStateData(animatable, instanceId, animationState::setData);
            // This runs the model's custom animations, so the head bone read next already has the
            // blend, head look and grounding applied.
            model.handleAnimations(animatable, instanceId, animationState, partialTick);
            GeoBone head = model.getAnimationProcessor().getBone("head");
            return head == null ? null : RescueCameraEye.worldEye(
                    head,
                    player.getPosition(partialTick),
                    bodyYaw,
                    player.getScale());
        } finally {
            animatable.player = previousPlayer;
            animatable.frame = previousFrame;
            animatable.headFrame = previousHeadFrame;
            animatable.headLookWeight = previousHeadLook;
            // The Molang actor set while animating is cleared so it does not stay pointed at this
            // player.
            MolangQueries.clearActor();
        }
    }

    @Override
    public void render(Player player, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Each draw prepares the shared animatable; with no frame for this player, nothing is
        // drawn.
        long instanceId = instanceIds.computeIfAbsent(player, ignoredPlayer -> nextInstanceId++);
        animatable.prepare(player, partialTick, instanceId);
        if (animatable.frame == null) return;
        try {
            super.render(player, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        } finally {
            // Only player and frame are cleared afterwards; headFrame and headLookWeight stay
            // until the next prepare.
            animatable.player = null;
            animatable.frame = null;
        }
    }

    @Override
    protected void applyRotations(RescuePlayerAnimatable animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // Replaces the base rotation step with a single turn about Y of 180 degrees minus the yaw.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
    }

    @Override
    public void actuallyRender(PoseStack poseStack, RescuePlayerAnimatable animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Push and pop keep the lowering from reaching anything drawn after the model.
        poseStack.pushPose();
        try {
            // Lower the model slightly, scaled with the player.
            poseStack.translate(0.0F, -0.01F * currentEntity.getScale(), 0.0F);
            super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        } finally {
            poseStack.popPose();
        }
    }

    @Override
    public void renderRecursively(PoseStack poseStack, RescuePlayerAnimatable animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // While the body is drawn in first person, the head and its children are skipped
        // so they don't block the camera.
        if (FirstPersonCompat.isRenderingFirstPersonBody() && insideHead(bone)) return;
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
        // The injector is added once per draw, not on re-render passes, and only when the socket
        // and all its ancestors are shown at a non-zero scale.
        if (!isReRender && "syringe_socket".equals(bone.getName()) && visible(bone)) {
            PlayerActionData action = currentEntity.getData(ModAttachments.PLAYER_ACTION);
            // The injector is drawn only while self-rescuing or reviving.
            if (!action.selfRescuing() && action.action() != PlayerActionData.REVIVE) return;
            poseStack.pushPose();
            try {
                // The matrix is moved into the socket bone's space, so the injector follows the
                // socket's position, rotation and scale.
                RenderUtil.translateMatrixToBone(poseStack, bone);
                RenderUtil.translateToPivotPoint(poseStack, bone);
                RenderUtil.rotateMatrixAroundBone(poseStack, bone);
                RenderUtil.scaleMatrixForBone(poseStack, bone);
                injector.renderAttached(poseStack, animatable.frame, bufferSource, partialTick, packedLight);
            } finally {
                poseStack.popPose();
            }
        }
    }

    /**
     * True for the head bone itself and for any bone below it.
     */
    private static boolean insideHead(GeoBone bone) {
        for (GeoBone current = bone; current != null; current = current.getParent()) {
            if ("head".equals(current.getName())) return true;
        }
        return false;
    }

    /**
     * A hidden bone anywhere up to the root, or a scale under 0.0001 on any axis, makes the bone
     * count as not visible.
     */
    private static boolean visible(GeoBone bone) {
        for (GeoBone current = bone; current != null; current = current.getParent()) {
            if (current.isHidden()
                    || Math.abs(current.getScaleX()) < 0.0001F
                    || Math.abs(current.getScaleY()) < 0.0001F
                    || Math.abs(current.getScaleZ()) < 0.0001F) return false;
        }
        return true;
    }
}
