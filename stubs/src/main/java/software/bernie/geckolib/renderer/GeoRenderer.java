// Stand-in for GeckoLib's GeoRenderer: animates the model, then pushes a pose per bone and emits
// each cube's transformed vertices.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.RenderUtil;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    long getInstanceId(T animatable);

    AnimationState<T> createAnimationState(T animatable, float partialTick);

    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
                           VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight,
                           int packedOverlay, int colour) {
    }

    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
                               VertexConsumer buffer, float partialTick, int packedLight) {
        poseStack.pushPose();
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable, this));
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, 0, -1);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick, packedLight, 0, -1);
        poseStack.popPose();
    }

    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                                MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!isReRender) {
            // The new state goes straight to handleAnimations; addAdditionalStateData is never
            // called here, though GeckoLib's renderer calls it first.
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable),
                    createAnimationState(animatable, partialTick), partialTick);
        }
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
    }

    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                   MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                   float partialTick, int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        RenderUtil.prepMatrixForBone(poseStack, bone);
        if (!bone.isHidden()) {
            for (GeoCube cube : bone.getCubes()) {
                // The cube turns about its own pivot before the bone's pose applies.
                Matrix4f pose = new Matrix4f(poseStack.last().pose())
                        .translate((float) cube.pivot().x / 16, (float) cube.pivot().y / 16, (float) cube.pivot().z / 16)
                        .rotateZYX((float) cube.rotation().z, (float) cube.rotation().y, (float) cube.rotation().x)
                        .translate((float) -cube.pivot().x / 16, (float) -cube.pivot().y / 16, (float) -cube.pivot().z / 16);
                for (GeoQuad quad : cube.quads()) {
                    for (GeoVertex vertex : quad.vertices()) {
                        // Only the position is written; GeckoLib also gives each vertex colour,
                        // texture coordinates, overlay, light and a normal, so packedLight,
                        // packedOverlay and colour go unused here.
                        buffer.addVertex(pose, vertex.position().x, vertex.position().y, vertex.position().z);
                    }
                }
            }
        }
        // Children are drawn even under a hidden bone; GeckoLib stops here when the bone hides its
        // children.
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }
}
