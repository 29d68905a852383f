/*
 * Client-side hooks for the rescue feature. Each client tick, onClientTick compares the rescue key
 * with its last seen state and sends a RescueInputPayload to the server only when the key is
 * pressed or released. onRenderPlayer swaps the vanilla player render for RescuePlayerRenderer
 * when that renderer exists and RescuePlayerRenderer.shouldRender accepts the player. The nested
 * ModEvents class listens on the mod bus: it registers the key, builds the renderer when render
 * layers are added and initializes FirstPersonCompat at client setup. Until addLayers has run,
 * players draw as vanilla and sampleCameraEye returns null.
 */
package com.example.secondchapter;

import com.example.secondchapter.rescue.ModAttachments;
import com.example.secondchapter.rescue.RescueInputPayload;
import com.example.secondchapter.rescue.client.FirstPersonCompat;
import com.example.secondchapter.rescue.client.RescuePlayerRenderer;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "secondchapter", value = Dist.CLIENT)
public final class SecondChapterClient {
    /**
     * Defaults to R; registered only by ModEvents.registerKeys, and onClientTick polls it each
     * tick.
     */
    static final KeyMapping RESCUE_KEY = new KeyMapping("key.secondchapter.rescue", InputConstants.KEY_R,
            "key.categories.secondchapter");
    private static RescuePlayerRenderer renderer;
    /**
     * The key state from the last tick that had a local player, so a held key sends one payload
     * per press and one per release instead of one per tick.
     */
    private static boolean rescueKeyWasDown;

    private SecondChapterClient() {
    }

    /** Null until the renderer exists, which the camera reads as "leave the camera alone". */
    public static Vec3 sampleCameraEye(Player player, float partialTick) {
        return renderer == null ? null : renderer.sampleCameraEye(player, partialTick);
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        // Without a renderer, or for a player the rescue model does not cover, the event is left
        // alone and vanilla draws.
        if (renderer == null || !RescuePlayerRenderer.shouldRender(player)) {
            return;
        }
        renderer.render(player, player.getYRot(), event.getPartialTick(), event.getPoseStack(),
                event.getMultiBufferSource(), event.getPackedLight());
        // Cancelling the Pre event keeps the vanilla model from also drawing over the rescue
        // model.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        boolean down = RESCUE_KEY.isDown();
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player the stored state is left untouched, so a key still held when a
        // player appears is sent on that first tick.
        if (down == rescueKeyWasDown || player == null) {
            return;
        }
        rescueKeyWasDown = down;
        // A press asks for a self rescue when downed and for the nearest rescue otherwise; a
        // release cancels either.
        int action = !down ? 2 : player.getData(ModAttachments.DOWNED_DATA).downed() ? 1 : 0;
        PacketDistributor.sendToServer(new RescueInputPayload(action));
    }

    @EventBusSubscriber(modid = "secondchapter", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {
        private ModEvents() {
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(RESCUE_KEY);
        }

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            // Each AddLayers event replaces the renderer with one built from that event's context.
            renderer = new RescuePlayerRenderer(event.getContext());
        }

        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            FirstPersonCompat.initialize();
        }
    }
}
