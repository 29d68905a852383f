// Stand-in for Minecraft's LocalPlayer: the player at this client's keyboard.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(Level level, UUID uuid, String name, int id) {
        super(level, uuid, name, id);
    }
}
