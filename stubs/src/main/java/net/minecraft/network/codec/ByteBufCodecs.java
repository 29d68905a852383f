// Stand-in for Minecraft's ByteBufCodecs: variable-length integers and booleans.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVar, ByteBufCodecs::readVar);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buffer, value) -> writeVar(buffer, value & 0xFFFFFFFFL), buffer -> (int) readVar(buffer));

    private ByteBufCodecs() {
    }

    // Seven bits a byte, low bits first; the high bit says another byte follows.
    private static void writeVar(ByteBuf buffer, long value) {
        while ((value & ~0x7FL) != 0) {
            buffer.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    private static long readVar(ByteBuf buffer) {
        long value = 0;
        // There is no byte limit here; Minecraft's readers throw past 5 bytes for a VarInt and
        // past 10 for a VarLong.
        for (int shift = 0; ; shift += 7) {
            byte next = buffer.readByte();
            value |= (long) (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }
}
