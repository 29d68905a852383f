// Stand-in for Minecraft's Pose: the body poses the mod and the host use.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    SWIMMING
}
