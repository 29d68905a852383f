/*
 * Draws the injector item model alongside a player's rescue animation, deriving the injector's
 * frame from the player's frame so both sample the same ticks. renderAttached maps the player's
 * phase to one of three held injector animations. It copies the player's instance id and timing
 * into a single reused Attachment and renders it with a no-cull cutout type. During the render,
 * the model hook applies the self-rescue cancel blend and then clears bone state changes.
 */
package com.example.secondchapter.rescue.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Renders the shared injector model attached to one exact player action phase.
 */
final class InjectorAttachmentRenderer
        extends GeoObjectRenderer<InjectorAttachmentRenderer.Attachment> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("secondchapter",
                    "textures/item/adrenaline_injector.png");
    private static final RawAnimation SELF = RawAnimation.begin()
            .thenPlayAndHold("animation.medical_injector.self_rescue");
    private static final RawAnimation REVIVE = RawAnimation.begin()
            .thenPlayAndHold("animation.medical_injector.revive");
    private static final RawAnimation CANCEL = RawAnimation.begin()
            .thenPlayAndHold("animation.medical_injector.self_rescue_cancel");

    /**
     * One Attachment serves every call; its frame is overwritten before each render, so nothing
     * carries over between players.
     */
    private final Attachment attachment = new Attachment();

    InjectorAttachmentRenderer() {
        super(new AttachmentModel());
    }

    void renderAttached(PoseStack poseStack, TimedActionAnimatable.Frame playerFrame,
                        MultiBufferSource buffers, float partialTick, int packedLight) {
        // Selection order is the cancel flag first, then the player's self-rescue name; any other
        // player phase maps to the revive animation.
        boolean self = "animation.patient.self_rescue".equals(playerFrame.name());
        boolean cancel = playerFrame.cancellingSelfRescue();
        // Instance id, sample tick, world tick and self-rescue source tick are copied from the
        // player frame. The boolean is false, as the player animatable uses for its held action
        // frames, not the true it passes for idle, crawl and head frames.
        attachment.frame = new TimedActionAnimatable.Frame(
                playerFrame.instanceId(),
                cancel ? "injector_cancel" : self ? "injector_self" : "injector_revive",
                cancel ? CANCEL : self ? SELF : REVIVE,
                playerFrame.sampleTick(),
                playerFrame.worldTick(),
                false,
                playerFrame.selfRescueSourceTick());
        // The no-cull variant draws both faces of each injector polygon.
        RenderType type = RenderType.entityCutoutNoCull(TEXTURE);
        render(poseStack, attachment, buffers, type, buffers.getBuffer(type), packedLight,
                partialTick);
    }

    /**
     * Using the player's instance id gives each player separate GeckoLib animation state, even
     * though the Attachment object is shared.
     */
    @Override
    public long getInstanceId(Attachment animatable) {
        return animatable.frame.instanceId();
    }

    /**
     * Empty body, so the parent's pre-render step does nothing and the model is drawn at the pose
     * stack as the caller passed it.
     */
    @Override
    public void preRender(PoseStack poseStack, Attachment animatable, BakedGeoModel model,
                          MultiBufferSource buffers, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
    }

    static final class Attachment extends TimedActionAnimatable {
    }

    private static final class AttachmentModel
            extends DefaultedItemGeoModel<Attachment> {
        AttachmentModel() {
            super(ResourceLocation.fromNamespaceAndPath("secondchapter",
                    "adrenaline_injector"));
        }

        @Override
        public void setCustomAnimations(Attachment animatable, long instanceId,
                                        AnimationState<Attachment> animationState) {
            // Only cancelling frames blend the self-rescue and cancel animations onto the
            // registered bones, using the frame's timing.
            if (animatable.frame.cancellingSelfRescue()) {
                SelfRescueCancellation.apply(getAnimationProcessor().getRegisteredBones(),
                        getAnimation(animatable, "animation.medical_injector.self_rescue"),
                        getAnimation(animatable, "animation.medical_injector.self_rescue_cancel"),
                        animatable.frame);
            }
            // Clears the state-change flags on every bone after each pass, whether or not the
            // cancel blend ran.
            for (GeoBone bone : getAnimationProcessor().getRegisteredBones()) {
                bone.resetStateChanges();
            }
        }
    }
}
