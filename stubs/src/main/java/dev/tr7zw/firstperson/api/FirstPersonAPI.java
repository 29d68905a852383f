// Stand-in for the FirstPerson mod's FirstPersonAPI: its offset handlers and whether it is
// drawing the local player's body right now.
package dev.tr7zw.firstperson.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;

public final class FirstPersonAPI {
    private static final List<PlayerOffsetHandler> HANDLERS = new ArrayList<>();
    private static boolean renderingPlayer;

    private FirstPersonAPI() {
    }

    public static void registerPlayerHandler(PlayerOffsetHandler handler) {
        HANDLERS.add(handler);
    }

    public static boolean isRenderingPlayer() {
        return renderingPlayer;
    }

    /** Draws the body: the base offset moves it a quarter block back from the eye, then each handler has its say. */
    public static void renderBody(AbstractClientPlayer player, float delta, java.util.function.Consumer<Vec3> draw) {
        renderingPlayer = true;
        try {
            double yaw = Math.toRadians(player.yBodyRot);
            Vec3 original = new Vec3(Math.sin(yaw) * 0.25, 0, -Math.cos(yaw) * 0.25);
            Vec3 offset = original;
            for (PlayerOffsetHandler handler : HANDLERS) {
                offset = handler.applyOffset(player, delta, original, offset);
            }
            draw.accept(offset);
        } finally {
            renderingPlayer = false;
        }
    }

    public static int handlerCount() {
        return HANDLERS.size();
    }
}
