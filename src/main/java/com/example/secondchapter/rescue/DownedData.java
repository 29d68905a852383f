package com.example.secondchapter.rescue;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Downed state: downed, turned into a corpse, and the ticks left before the next stage.
 */
public record DownedData(boolean downed, boolean corpse, int bleedoutTicks) {
    public static final DownedData DEFAULT = new DownedData(false, false, 0);
    /**
     * Field order must match the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DownedData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, DownedData::downed,
            ByteBufCodecs.BOOL, DownedData::corpse,
            ByteBufCodecs.VAR_INT, DownedData::bleedoutTicks,
            DownedData::new);
}
