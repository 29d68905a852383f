// Stand-in for Minecraft's AbstractClientPlayer: a player as this client sees it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Level level, UUID uuid, String name, int id) {
        super(level, uuid, name, id);
    }

    /** No skins are downloaded here, so every player wears the default skin. */
    public PlayerSkin getSkin() {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));
    }
}
