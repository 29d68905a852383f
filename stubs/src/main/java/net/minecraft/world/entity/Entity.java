// Stand-in for Minecraft's Entity: position, rotation, pose and NeoForge data attachments.
package net.minecraft.world.entity;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity {
    private static int nextId = 1;
    private final int id;
    private final UUID uuid;
    private final Component name;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private Level level;
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    public float yRot;
    public float xRot;
    public float xRotO;
    private Pose pose = Pose.STANDING;
    private boolean sprinting;
    private boolean removed;
    /** The host's client copy of a server entity, which synced attachments are written into. */
    public Entity clientCopy;

    protected Entity(Level level, UUID uuid, String name, int id) {
        this.level = level;
        this.uuid = uuid;
        this.name = Component.literal(name);
        this.id = id;
    }

    public static int newId() {
        return nextId++;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return name;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    /**
     * Eye height and box are fixed player sizes here (eye at 1.62, or 0.4 when swimming; 0.6 wide;
     * 1.8 or 0.6 tall), unlike Minecraft, which takes them from the entity type's dimensions for
     * the pose.
     */
    public float getEyeHeight() {
        return pose == Pose.SWIMMING ? 0.4F : 1.62F;
    }

    public AABB getBoundingBox() {
        double height = pose == Pose.SWIMMING ? 0.6 : 1.8;
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + height, z + 0.3);
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** The stand-in world has no vehicles, so there is nothing to leave. */
    public void stopRiding() {
    }

    public boolean isPassenger() {
        return false;
    }

    public Entity getVehicle() {
        return null;
    }

    /** The stand-in world has no fire, so there is nothing to put out. */
    public void clearFire() {
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), key -> key.createDefault());
    }

    /** On a server entity, a synced type goes through its codec into the client copy. */
    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        AttachmentType<T> attachment = type.get();
        if (!level.isClientSide() && clientCopy != null && attachment.syncCodec() != null) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            attachment.syncCodec().encode(buffer, data);
            clientCopy.attachments.put(attachment, attachment.syncCodec().decode(buffer));
        }
        return (T) attachments.put(attachment, data);
    }
}
