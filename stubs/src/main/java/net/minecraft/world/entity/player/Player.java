// Stand-in for Minecraft's Player: inventory, game mode, forced pose, reach and chat.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private Pose forcedPose;
    private boolean spectator;

    protected Player(Level level, UUID uuid, String name, int id) {
        super(level, uuid, name, id);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        // The off hand always gives EMPTY here, unlike Minecraft, which keeps an off-hand slot.
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : ItemStack.EMPTY;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public Pose getForcedPose() {
        return forcedPose;
    }

    public void setForcedPose(Pose pose) {
        forcedPose = pose;
    }

    public void sendSystemMessage(Component message) {
        MinecraftServer server = getServer();
        if (server != null) {
            server.print("[" + getName().getString() + "] " + message.getString());
        }
    }

    /**
     * Both reaches are fixed here (4.5 and 3.0), whereas Minecraft reads them from player
     * attributes.
     */
    public double blockInteractionRange() {
        return 4.5;
    }

    public double entityInteractionRange() {
        return 3.0;
    }

    public boolean canInteractWithEntity(Entity entity, double buffer) {
        return withinReach(entity.getBoundingBox(), entityInteractionRange() + buffer);
    }

    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        return withinReach(new AABB(pos.x(), pos.y(), pos.z(), pos.x() + 1, pos.y() + 1, pos.z() + 1),
                blockInteractionRange() + buffer);
    }

    private boolean withinReach(AABB box, double range) {
        Vec3 eye = position().add(0, getEyeHeight(), 0);
        return box.distanceToSqr(eye) < range * range;
    }
}
