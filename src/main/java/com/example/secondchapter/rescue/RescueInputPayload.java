/*
 * Custom packet that carries one rescue-key edge from client to server. TYPE names its channel,
 * and STREAM_CODEC writes the single action value as a var-int.
 */
package com.example.secondchapter.rescue;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The rescue key sent to the server: 0 or 1 on press, 2 on release (see handleRescueInput).
 */
public record RescueInputPayload(int action) implements CustomPacketPayload {
    public static final Type<RescueInputPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("secondchapter", "rescue_input"));
    /**
     * A var-int stores each of 0, 1 and 2 in one byte; any int the sender writes decodes
     * unchanged, and its meaning is decided by the server handler.
     */
    public static final StreamCodec<ByteBuf, RescueInputPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, RescueInputPayload::action, RescueInputPayload::new);

    @Override
    public Type<RescueInputPayload> type() {
        return TYPE;
    }
}
