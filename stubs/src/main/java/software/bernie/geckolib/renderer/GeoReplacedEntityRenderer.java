// Stand-in for GeckoLib's GeoReplacedEntityRenderer: draws an entity with a separate animatable.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

import standin.FrameBuffers;

public class GeoReplacedEntityRenderer<E extends Entity, T extends GeoAnimatable> implements GeoRenderer<T> {
    private final GeoModel<T> model;
    protected final T animatable;
    protected E currentEntity;

    public GeoReplacedEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model, T animatable) {
        this.model = model;
        this.animatable = animatable;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public long getInstanceId(T animatable) {
        return currentEntity.getId();
    }

    public float getMotionAnimThreshold(T animatable) {
        return 0.015f;
    }

    @Override
    public AnimationState<T> createAnimationState(T animatable, float partialTick) {
        // The cast throws ClassCastException for an entity that is not living; GeckoLib's class
        // checks the type and falls back to defaults instead.
        LivingEntity living = (LivingEntity) currentEntity;
        float bodyYaw = Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, living.yHeadRotO, living.yHeadRot);
        float speed = Math.min(1, living.walkAnimation.speed(partialTick));
        AnimationState<T> state = new AnimationState<>(animatable, living.walkAnimation.position(partialTick), speed,
                partialTick, speed > getMotionAnimThreshold(animatable));
        state.setData(DataTickets.TICK, animatable.getTick(currentEntity));
        state.setData(DataTickets.ENTITY, currentEntity);
        // Stored as body minus head yaw and negated pitch.
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(false, living.isBaby(), bodyYaw - headYaw,
                -Mth.lerp(partialTick, living.xRotO, living.getXRot())));
        return state;
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick, float nativeScale) {
        // Only the body yaw turn is applied and the other arguments are ignored; GeckoLib also
        // tilts dying entities and turns sleeping or spinning ones.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - rotationYaw));
    }

    public void render(E entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight) {
        currentEntity = entity;
        LivingEntity living = (LivingEntity) entity;
        poseStack.pushPose();
        applyRotations(animatable, poseStack, entity.level().getGameTime() + partialTick,
                Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot), partialTick, living.getScale());
        RenderType type = RenderType.entityCutoutNoCull(model.getTextureResource(animatable));
        defaultRender(poseStack, animatable, bufferSource, type, bufferSource.getBuffer(type), partialTick, packedLight);
        poseStack.popPose();
        // The host's frame lists the animations that this model's controllers played.
        if (bufferSource instanceof FrameBuffers frame) {
            for (AnimationController<T> controller : animatable.getAnimatableInstanceCache()
                    .<T>getManagerForId(getInstanceId(animatable)).getAnimationControllers()) {
                if (controller.getCurrentAnimation() != null) {
                    frame.played().add(controller.getCurrentAnimation().animation().name());
                }
            }
        }
    }
}
