package com.example.secondchapter.rescue.client;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Turns a crawling player's head toward where they look, in model space.
 */
final class CrawlHeadLook {
    private CrawlHeadLook() {
    }

    /** Angles in radians in ZYX order, as boneTransform; yawOffset and pitch in degrees. */
    static Vector3d apply(Quaterniond parentRotation, float rotX, float rotY, float rotZ,
                          float yawOffset, float pitch, double weight) {
        if (weight <= 0.0D) {
            return new Vector3d(rotX, rotY, rotZ);
        }
        Quaterniond current = new Quaterniond().rotationZYX(rotZ, rotY, rotX);
        // GeckoLib's own head turning gives a standing model X = -pitch and Y = -yawOffset; the
        // parents' rotation is undone so the lying head ends up facing the same way.
        Quaterniond look = new Quaterniond().rotationZYX(0.0D, Math.toRadians(-yawOffset), Math.toRadians(-pitch));
        Quaterniond target = new Quaterniond(parentRotation).invert().mul(look);
        return current.slerp(target, Math.min(1.0D, weight)).getEulerAnglesZYX(new Vector3d());
    }
}
