/*
 * Drives the rescue player model's pose on each frame. It picks the player's skin, layers
 * self-rescue cancellation and crawl head-look onto the animated bones, then eases between poses
 * for two ticks whenever the frame name changes. Each player has a Blend record, held weakly, that
 * stores the last displayed pose of every bone; that record seeds the next transition. After
 * blending, the head is moved using RescueHeadGrounding. Early in a cancellation, the whole model
 * is raised so no cube corner sits below zero height, using corner lists cached per bone object.
 */
package com.example.secondchapter.rescue.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

final class RescuePlayerModel extends DefaultedEntityGeoModel<RescuePlayerAnimatable> {
    /**
     * Weak keys let a player's blend state go once the player object is no longer referenced
     * elsewhere.
     */
    private final Map<Player, Blend> blends = new WeakHashMap<>();
    /**
     * Head bone whose corners are in headCorners; it is compared by identity, so a different head
     * bone object gets a fresh corner list.
     */
    private GeoBone cachedHead;
    private List<Vector3d> headCorners = List.of();
    /**
     * Root bone that cancellationCorners was built for; a different root object rebuilds the
     * corner lists of every registered bone.
     */
    private GeoBone cancellationRoot;
    private final Map<GeoBone, List<Vector3d>> cancellationCorners = new HashMap<>();

    RescuePlayerModel() { super(ResourceLocation.fromNamespaceAndPath("secondchapter", "rescue_player"), (String) null); }

    @Override
    public ResourceLocation getTextureResource(RescuePlayerAnimatable animatable) {
        // Client-side players use their own skin texture; any other player falls back to the
        // default texture location.
        return animatable.player instanceof AbstractClientPlayer player
                ? player.getSkin().texture()
                : super.getTextureResource(animatable);
    }

    @Override
    public void setCustomAnimations(RescuePlayerAnimatable animatable, long instanceId, AnimationState<RescuePlayerAnimatable> animationState) {
        TimedActionAnimatable.Frame frame = animatable.frame;
        if (frame == null || animatable.player == null) return;
        // The cancel animation is applied first, so the head look and the blend below work on the
        // cancelled pose.
        if (frame.cancellingSelfRescue()) {
            SelfRescueCancellation.apply(
                    getAnimationProcessor().getRegisteredBones(),
                    getAnimation(animatable, "animation.patient.self_rescue"),
                    getAnimation(animatable, "animation.patient.self_rescue_cancel"),
                    frame);
        }
        applyCrawlHeadLook(animatable.player, frame, animationState, animatable.headLookWeight);
        Blend blend = blends.computeIfAbsent(animatable.player, ignoredPlayer -> new Blend());
        // A new frame name starts a transition. Blend starts with an empty name, so a player's
        // first frame always counts as a change, but its empty last pose gives nothing to ease
        // from.
        if (!frame.name().equals(blend.name)) {
            // The change is continuous only if this player was shown less than 3 ticks ago;
            // lastSeen starts at negative infinity, so a first change is never continuous.
            boolean continuous = frame.worldTick() - blend.lastSeen < 3.0D;
            // Cancelling skips easing entirely; otherwise RescuePoseTransition picks which bones
            // to ease from the old and new locomotion flags.
            blend.scope = frame.cancellingSelfRescue()
                    ? RescuePoseTransition.NONE
                    : RescuePoseTransition.between(blend.locomotion, frame.locomotion(), continuous);
            // The previous frame's displayed poses become the starting point; with NONE there is
            // nothing to ease from.
            blend.from = blend.scope == RescuePoseTransition.NONE ? Map.of() : blend.last;
            blend.changedAt = frame.worldTick();
            blend.name = frame.name();
        }
        // Easing lasts 2 ticks: 1 tick after the change, progress is 0.5; from 2 ticks on, it is 1
        // and target poses are used as they stand.
        float progress = Mth.clamp((float) ((frame.worldTick() - blend.changedAt) / 2.0D), 0.0F, 1.0F);
        Map<String, Pose> displayed = new HashMap<>();
        for (GeoBone bone : getAnimationProcessor().getRegisteredBones()) {
            Pose target = Pose.read(bone);
            Pose previous = blend.from.get(bone.getName());
            // During a full-body transition, the head keeps its own animation whenever headFrame
            // is set.
            boolean keepAnimatedHead = animatable.headFrame != null
                    && "head".equals(bone.getName())
                    && blend.scope == RescuePoseTransition.FULL_BODY;
            // Only bones with a stored starting pose that fall inside the transition's scope are
            // eased and written back.
            if (previous != null && progress < 1.0F && blend.scope.includes(bone.getName()) && !keepAnimatedHead) {
                target = previous.lerp(target, progress);
                target.apply(bone);
            }
            // The shown pose is recorded before resetStateChanges, so the next transition starts
            // from what was actually displayed.
            displayed.put(bone.getName(), target);
            bone.resetStateChanges();
        }
        // The head is grounded while crawling, while cancelling, and while a head-only transition
        // is still easing; its pose is read again so the recorded pose includes the lift.
        if (frame.locomotion() || frame.cancellingSelfRescue()
                || progress < 1.0F && blend.scope == RescuePoseTransition.HEAD_ONLY) {
            GeoBone head = getAnimationProcessor().getBone("head");
            if (head != null) {
                keepHeadAboveFloor(head);
                displayed.put(head.getName(), Pose.read(head));
                head.resetStateChanges();
            }
        }
        // For the first 10 sample ticks of a cancellation, the whole model is raised through the
        // root, and the root's lifted pose replaces the one recorded in the loop.
        if (frame.cancellingSelfRescue() && frame.sampleTick() < 10.0D) {
            keepCancellationAboveFloor();
            GeoBone root = getAnimationProcessor().getBone("rescue_root");
            if (root != null) {
                displayed.put(root.getName(), Pose.read(root));
                root.resetStateChanges();
            }
        }
        blend.last = displayed;
        blend.lastSeen = frame.worldTick();
        blend.locomotion = frame.locomotion();
        // Once easing is done the start poses are dropped, so later ticks with the same name never
        // lerp.
        if (progress >= 1.0F) blend.from = Map.of();
    }

    /**
     * Turns the head toward the player's look while crawling, weighted by lookWeight;
     * CrawlHeadLook gets the head's current rotation, the combined rotation of its ancestors, and
     * a yaw offset and pitch in degrees.
     */
    private void applyCrawlHeadLook(
            Player player,
            TimedActionAnimatable.Frame frame,
            AnimationState<RescuePlayerAnimatable> animationState,
            double lookWeight) {
        if (!frame.locomotion() || lookWeight <= 0.0D) return;
        GeoBone head = getAnimationProcessor().getBone("head");
        if (head == null) return;
        Quaterniond parentRotation = new Quaterniond();
        // premul puts each higher ancestor on the left, so the product runs from the root down to
        // the direct parent.
        for (GeoBone parent = head.getParent(); parent != null; parent = parent.getParent()) {
            parentRotation.premul(new Quaterniond().rotationZYX(parent.getRotZ(), parent.getRotY(), parent.getRotX()));
        }
        EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        float yawOffset;
        float pitch;
        // Model data, when present, supplies net head yaw and head pitch, both negated; otherwise
        // the same angles are rebuilt from the player's interpolated rotations, as head yaw minus
        // body yaw and pitch.
        if (modelData != null) {
            yawOffset = -modelData.netHeadYaw();
            pitch = -modelData.headPitch();
        } else {
            float partialTick = animationState.getPartialTick();
            float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
            float headYaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
            yawOffset = headYaw - bodyYaw;
            pitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        }
        Vector3d rotation = CrawlHeadLook.apply(
                parentRotation,
                head.getRotX(),
                head.getRotY(),
                head.getRotZ(),
                yawOffset,
                pitch,
                lookWeight);
        head.updateRotation((float) rotation.x, (float) rotation.y, (float) rotation.z);
    }

    /**
     * Finds the lowest head corner through every ancestor's transform and lets RescueHeadGrounding
     * turn it into a lift in the parent's space; X is subtracted because boneTransform negates
     * bone X position.
     */
    private void keepHeadAboveFloor(GeoBone head) {
        if (head != cachedHead) {
            cachedHead = head;
            headCorners = cubeCorners(head);
        }
        Matrix4d parent = new Matrix4d();
        // mulLocal puts each ancestor on the left, giving the same root-to-parent order as the
        // head look's quaternion.
        for (GeoBone ancestor = head.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            parent.mulLocal(boneTransform(ancestor));
        }
        double minimum = RescueHeadGrounding.minimumY(new Matrix4d(parent).mul(boneTransform(head)), headCorners);
        Vector3d lift = RescueHeadGrounding.localLift(parent, minimum);
        if (lift.lengthSquared() > 0.0D) {
            head.updatePosition(
                    head.getPosX() - (float) lift.x,
                    head.getPosY() + (float) lift.y,
                    head.getPosZ() + (float) lift.z);
        }
    }

    /**
     * Finds the lowest visible corner of any bone through its full ancestor chain. minimum starts
     * at 0, so corners at or above zero never move the model; a lowest corner at -1.5 raises the
     * root by 1.5.
     */
    private void keepCancellationAboveFloor() {
        GeoBone root = getAnimationProcessor().getBone("rescue_root");
        if (root == null) return;
        if (root != cancellationRoot) {
            cancellationRoot = root;
            cancellationCorners.clear();
            for (GeoBone bone : getAnimationProcessor().getRegisteredBones()) {
                cancellationCorners.put(bone, cubeCorners(bone));
            }
        }
        double minimum = 0.0D;
        for (Map.Entry<GeoBone, List<Vector3d>> entry : cancellationCorners.entrySet()) {
            GeoBone bone = entry.getKey();
            // Bones with no cubes and hidden bones don't count toward the floor test.
            if (entry.getValue().isEmpty() || bone.isHidden()) continue;
            Matrix4d transform = boneTransform(bone);
            for (GeoBone ancestor = bone.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
                transform.mulLocal(boneTransform(ancestor));
            }
            minimum = Math.min(minimum, RescueHeadGrounding.minimumY(transform, entry.getValue()));
        }
        if (minimum < 0.0D) {
            root.updatePosition(root.getPosX(), root.getPosY() - (float) minimum, root.getPosZ());
        }
    }

    /**
     * Position X is negated, the convention the head lift undoes; rotation and scale happen about
     * the pivot, in Z, Y, X order.
     */
    private static Matrix4d boneTransform(GeoBone bone) {
        return new Matrix4d()
                .translation(-bone.getPosX(), bone.getPosY(), bone.getPosZ())
                .translate(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ())
                .rotateZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX())
                .scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ())
                .translate(-bone.getPivotX(), -bone.getPivotY(), -bone.getPivotZ());
    }

    /**
     * Collects each cube's vertices in bone space after the cube's own pivot rotation, with
     * positions scaled by 16 first. Null quads are skipped, and Vector3d compares by value, so a
     * corner shared by several quads is stored once; a bone with no cubes gives an empty list.
     */
    private static List<Vector3d> cubeCorners(GeoBone bone) {
        List<Vector3d> corners = new ArrayList<>();
        for (GeoCube cube : bone.getCubes()) {
            Matrix4d cubeTransform = new Matrix4d()
                    .translation(cube.pivot().x, cube.pivot().y, cube.pivot().z)
                    .rotateZYX(cube.rotation().z, cube.rotation().y, cube.rotation().x)
                    .translate(-cube.pivot().x, -cube.pivot().y, -cube.pivot().z);
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) continue;
                for (GeoVertex vertex : quad.vertices()) {
                    Vector3d corner = cubeTransform.transformPosition(new Vector3d(vertex.position()).mul(16.0D));
                    if (!corners.contains(corner)) corners.add(corner);
                }
            }
        }
        return List.copyOf(corners);
    }

    private static final class Blend {
        String name = "";
        boolean locomotion;
        double changedAt;
        double lastSeen = Double.NEGATIVE_INFINITY;
        Map<String, Pose> from = Map.of();
        Map<String, Pose> last = Map.of();
        RescuePoseTransition scope = RescuePoseTransition.NONE;
    }

    private record Pose(
            float x,
            float y,
            float z,
            float rx,
            float ry,
            float rz,
            float sx,
            float sy,
            float sz) {
        static Pose read(GeoBone bone) {
            return new Pose(
                    bone.getPosX(),
                    bone.getPosY(),
                    bone.getPosZ(),
                    bone.getRotX(),
                    bone.getRotY(),
                    bone.getRotZ(),
                    bone.getScaleX(),
                    bone.getScaleY(),
                    bone.getScaleZ());
        }

        /**
         * Position and scale are lerped straight; rotations go through angle so they take the
         * short way round.
         */
        Pose lerp(Pose next, float progress) {
            return new Pose(
                    Mth.lerp(progress, x, next.x),
                    Mth.lerp(progress, y, next.y),
                    Mth.lerp(progress, z, next.z),
                    angle(rx, next.rx, progress),
                    angle(ry, next.ry, progress),
                    angle(rz, next.rz, progress),
                    Mth.lerp(progress, sx, next.sx),
                    Mth.lerp(progress, sy, next.sy),
                    Mth.lerp(progress, sz, next.sz));
        }

        /**
         * Rotations are radians; the gap is wrapped in degrees to within ±180° before scaling.
         * From 170° to -170° the raw gap of -340° wraps to 20°, so at progress 0.5 the angle is
         * 180° rather than 0°.
         */
        private static float angle(float first, float second, float progress) {
            return first + Mth.wrapDegrees((second - first) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD * progress;
        }

        void apply(GeoBone bone) {
            bone.updatePosition(x, y, z);
            bone.updateRotation(rx, ry, rz);
            bone.updateScale(sx, sy, sz);
        }
    }
}
