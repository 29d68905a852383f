// Stand-in for Minecraft's Minecraft: this client's player, level, options, camera and crosshair.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public Level level;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public HitResult hitResult;
    public Entity crosshairPickEntity;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** The stand-in's camera always follows the local player. */
    public Entity getCameraEntity() {
        return player;
    }
}
