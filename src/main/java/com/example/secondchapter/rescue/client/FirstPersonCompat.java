/*
 * Talks to the FirstPerson mod only when it is loaded, and only through the nested Hook class, so
 * the mod's API is reached only after the loaded check passes. initialize registers one player
 * handler. While the rescue renderer draws the player, that handler restores the body yaw, and
 * while the head camera is active it removes the mod's body offset.
 */
package com.example.secondchapter.rescue.client;

import com.example.secondchapter.rescue.DownedEventHandler;

import dev.tr7zw.firstperson.api.FirstPersonAPI;

import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class FirstPersonCompat {
    private static final boolean LOADED = ModList.get().isLoaded("firstperson");

    private FirstPersonCompat() {
    }

    public static void initialize() {
        if (LOADED) {
            Hook.registerBodyYawHandler();
        }
    }

    /**
     * True only while the FirstPerson mod is loaded and reports that it is
     * rendering the player.
     */
    public static boolean isRenderingFirstPersonBody() {
        return LOADED && Hook.isRenderingPlayer();
    }

    private static final class Hook {
        private static boolean registered;

        static void registerBodyYawHandler() {
            // Keeps a second initialize call from registering the handler again.
            if (registered) {
                return;
            }
            FirstPersonAPI.registerPlayerHandler((player, partialTick, baseOffset, currentOffset) -> {
                if (RescuePlayerRenderer.shouldRender(player)) {
                    DownedEventHandler.restoreBodyYaw(player);
                }
                // Vec3.ZERO drops the offset while the head camera is active; otherwise the mod's
                // current offset passes through unchanged.
                return RescueFirstPersonCamera.isHeadCameraActive(player)
                        ? Vec3.ZERO : currentOffset;
            });
            registered = true;
        }

        static boolean isRenderingPlayer() {
            return FirstPersonAPI.isRenderingPlayer();
        }
    }
}
