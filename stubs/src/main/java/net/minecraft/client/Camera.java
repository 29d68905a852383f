// Stand-in for Minecraft's Camera: placed at the entity's eye, or 4 blocks behind it when detached.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    public float eyeHeight;
    public float eyeHeightOld;
    private Entity entity;
    private boolean detached;
    private float partialTickTime;
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0, 0, 1);

    /** Once a client tick: the eye height moves to the entity's and the old one is kept to blend from. */
    public void tick() {
        if (entity != null) {
            eyeHeightOld = eyeHeight;
            // Jumps straight to the entity's eye height; Minecraft's Camera moves it halfway
            // toward that height each tick.
            eyeHeight = entity.getEyeHeight();
        }
    }

    public void setup(Entity entity, boolean detached, float partialTick) {
        if (entity != this.entity) {
            eyeHeight = entity.getEyeHeight();
            eyeHeightOld = eyeHeight;
        }
        this.entity = entity;
        this.detached = detached;
        partialTickTime = partialTick;
        double yaw = Math.toRadians(entity.getYRot());
        double pitch = Math.toRadians(entity.getXRot());
        forwards.set(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 eye = entity.getPosition(partialTick).add(0, eyeHeightOld + (eyeHeight - eyeHeightOld) * partialTick, 0);
        // Backs off a fixed 4 blocks with no wall check; Minecraft's Camera shortens the distance
        // where blocks are in the way.
        Vec3 back = new Vec3(forwards).scale(detached ? -4.0 : 0.0);
        setPosition(eye.x + back.x, eye.y + back.y, eye.z + back.z);
    }

    public void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public float getPartialTickTime() {
        return partialTickTime;
    }

    public Vector3f getLookVector() {
        return forwards;
    }
}
