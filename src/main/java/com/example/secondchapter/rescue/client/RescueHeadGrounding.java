package com.example.secondchapter.rescue.client;

import java.util.List;

import org.joml.Matrix4d;
import org.joml.Vector3d;

/**
 * Keeps bones above the floor at model Y 0.
 */
final class RescueHeadGrounding {
    private RescueHeadGrounding() {
    }

    /** The lowest Y of the corners after the transform; positive infinity with no corners. */
    static double minimumY(Matrix4d transform, List<Vector3d> corners) {
        double minimum = Double.POSITIVE_INFINITY;
        for (Vector3d corner : corners) {
            minimum = Math.min(minimum, transform.transformPosition(new Vector3d(corner)).y);
        }
        return minimum;
    }

    /** The model-space lift to the floor, mapped back into the parent's local space. */
    static Vector3d localLift(Matrix4d parent, double minimum) {
        if (minimum >= 0.0D) {
            return new Vector3d();
        }
        return new Matrix4d(parent).invert().transformDirection(new Vector3d(0.0D, -minimum, 0.0D));
    }
}
