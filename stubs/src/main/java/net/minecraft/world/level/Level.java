// Stand-in for Minecraft's Level: one dimension on the server or the client, with its players,
// game time, and solid blocks (a floor below y = 0 plus blocks set by command).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("overworld"));
    private final ResourceKey<Level> dimension;
    private final MinecraftServer server;
    private final Set<BlockPos> blocks;
    private final List<Player> players = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final LongSupplier clock;

    /** A null server makes a client level; both sides read one clock and one set of blocks. */
    public Level(ResourceKey<Level> dimension, MinecraftServer server, Set<BlockPos> blocks, LongSupplier clock) {
        this.dimension = dimension;
        this.server = server;
        this.blocks = blocks;
        this.clock = clock;
    }

    public boolean isClientSide() {
        return server == null;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return clock.getAsLong();
    }

    public List<Player> players() {
        return players;
    }

    /**
     * Finds only players here, whereas Minecraft's getEntity finds any entity by id.
     */
    public Player getEntity(int id) {
        for (Player player : players) {
            if (player.getId() == id) {
                return player;
            }
        }
        return null;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public boolean isSolid(BlockPos pos) {
        return pos.y() < 0 || blocks.contains(pos);
    }

    /** Walks the blocks along the ray (voxel traversal) and stops at the first solid one. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        Vec3 delta = to.subtract(from);
        BlockPos pos = BlockPos.containing(from);
        double[] start = {from.x, from.y, from.z};
        double[] step = {delta.x, delta.y, delta.z};
        int[] cell = {pos.x(), pos.y(), pos.z()};
        double[] next = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            double boundary = step[axis] > 0 ? cell[axis] + 1 : cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : (boundary - start[axis]) / step[axis];
        }
        // The reported face is the direction nearest the whole ray, not the face the ray entered
        // by as in Minecraft.
        Direction facing = Direction.getNearest(delta.x, delta.y, delta.z);
        for (double t = 0; t <= 1; ) {
            BlockPos current = new BlockPos(cell[0], cell[1], cell[2]);
            if (isSolid(current)) {
                return new BlockHitResult(from.add(delta.scale(t)), facing, current, false);
            }
            int axis = next[0] < next[1] ? next[0] < next[2] ? 0 : 2 : next[1] < next[2] ? 1 : 2;
            t = next[axis];
            cell[axis] += step[axis] > 0 ? 1 : -1;
            next[axis] += Math.abs(1 / step[axis]);
        }
        return BlockHitResult.miss(to, facing, BlockPos.containing(to));
    }
}
