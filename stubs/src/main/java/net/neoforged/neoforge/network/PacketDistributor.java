// Stand-in for NeoForge's PacketDistributor: sends from this client to the host's server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.Host;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Host.current().receiveFromClient(payload);
    }
}
