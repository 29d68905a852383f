// Stand-in for Minecraft's ClipContext: a block ray from one point to another.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    /** The stand-in's blocks are full cubes, so every shape is the same. */
    public enum Block {
        VISUAL,
        OUTLINE
    }

    public enum Fluid {
        NONE
    }
}
