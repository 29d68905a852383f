/*
 * Finds the world position of the camera eye for an animated head bone. It starts from a fixed
 * offset near the head pivot and applies the head's transform, then each ancestor's. The result is
 * scaled from model units to blocks, turned by the body yaw, and added to the player's
 * interpolated position.
 */
package com.example.secondchapter.rescue.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4d;
import org.joml.Vector3d;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Transforms an eye point offset from the head bone through the bone
 * hierarchy into world space around the player's position.
 */
final class RescueCameraEye {
    private RescueCameraEye() {
    }

    static Vec3 worldEye(GeoBone head, Vec3 interpolatedPlayerPosition,
                         float bodyYaw, float playerModelScale) {
        // Eye point is 4 model units above and 3.5 units toward negative Z from the head pivot.
        Vector3d eye = new Vector3d(head.getPivotX(), head.getPivotY() + 4.0F,
                head.getPivotZ() - 3.5D);
        Matrix4d transform = boneTransform(head);
        for (GeoBone parent = head.getParent(); parent != null; parent = parent.getParent()) {
            // mulLocal premultiplies, so the combined matrix applies the head first and then each
            // ancestor outward to the root.
            transform.mulLocal(boneTransform(parent));
        }
        transform.transformPosition(eye);
        // Sixteen model units make one block at scale 1, so 24 units become 1.5 blocks; at body
        // yaw 0 the point is turned 180 degrees about Y.
        eye.mul(playerModelScale / 16.0D)
                .rotateY(Math.toRadians(180.0D - bodyYaw));
        return interpolatedPlayerPosition.add(eye.x, eye.y, eye.z);
    }

    private static Matrix4d boneTransform(GeoBone bone) {
        // Read right to left for a point: move by minus the pivot, scale, rotate Z-Y-X, move back
        // by the pivot, then offset by the bone position with X negated.
        return new Matrix4d()
                .translation(-bone.getPosX(), bone.getPosY(), bone.getPosZ())
                .translate(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ())
                .rotateZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX())
                .scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ())
                .translate(-bone.getPivotX(), -bone.getPivotY(), -bone.getPivotZ());
    }
}
