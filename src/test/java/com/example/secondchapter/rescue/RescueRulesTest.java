/*
 * Unit checks of the rescue value types, with no game running. Every codec must round-trip a value
 * and consume exactly the bytes it wrote. PlayerActionData timing must treat the end tick as
 * exclusive and clamp self-rescue progress. A cancelled self rescue must become a
 * SELF_RESCUE_CANCEL that keeps the progress made.
 */
package com.example.secondchapter.rescue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class RescueRulesTest {
    private static <T> T roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, value);
        T decoded = codec.decode(buffer);
        // Zero leftover bytes catches a codec that reads fewer fields than it writes.
        assertEquals(0, buffer.readableBytes());
        return decoded;
    }

    @Test
    void codecsRoundTripEveryField() {
        // A start tick of 1L << 40 needs more than 32 bits, so it only survives if that field is
        // written at full long width.
        PlayerActionData action = new PlayerActionData(PlayerActionData.SELF_RESCUE_CANCEL, 1L << 40, 28, 117);
        assertEquals(action, roundTrip(PlayerActionData.STREAM_CODEC, action));
        DownedData downed = new DownedData(true, true, 987654);
        assertEquals(downed, roundTrip(DownedData.STREAM_CODEC, downed));
        assertEquals(new RescueInputPayload(2), roundTrip(RescueInputPayload.STREAM_CODEC, new RescueInputPayload(2)));
    }

    @Test
    void actionTimingEndsExactlyAtItsDuration() {
        // Started at 100 for 28 ticks, the action is active on ticks 100 through 127 and ends at
        // 128; at tick 50, before the start, elapsed clamps to 0 and remaining stays 28.
        PlayerActionData cancel = new PlayerActionData(PlayerActionData.SELF_RESCUE_CANCEL, 100, 28);
        assertTrue(cancel.active(127));
        assertFalse(cancel.active(128));
        assertEquals(0, cancel.elapsedTicks(50));
        assertEquals(28, cancel.remainingTicks(50));
        // DEFAULT is not active, even at tick 0.
        assertFalse(PlayerActionData.DEFAULT.active(0));
    }

    @Test
    void selfRescueProgressIsClampedAndCarriedIntoTheCancel() {
        // Stored progress clamps into 0..duration: 999 reads as 200 and -5 reads as 0.
        assertEquals(200, new PlayerActionData(PlayerActionData.SELF_RESCUE, 0, 200, 999).selfRescueElapsedTicks());
        assertEquals(0, new PlayerActionData(PlayerActionData.SELF_RESCUE, 0, 200, -5).selfRescueElapsedTicks());
        PlayerActionData self = new PlayerActionData(PlayerActionData.SELF_RESCUE, 10, 200);
        // Started at 10 with a duration of 200, the self rescue completes at tick 210, not 209.
        assertFalse(self.selfRescueCompleted(209));
        assertTrue(self.selfRescueCompleted(210));
        // Cancelling at tick 60 starts a 28-tick cancel at 60 that carries 60 - 10 = 50 ticks of
        // progress and still counts as self rescuing.
        assertEquals(new PlayerActionData(PlayerActionData.SELF_RESCUE_CANCEL, 60, 28, 50), self.cancelledSelfRescue(60));
        assertTrue(self.cancelledSelfRescue(60).selfRescuing());
        // Only a SELF_RESCUE can be cancelled this way; a REVIVE throws.
        assertThrows(IllegalStateException.class,
                () -> new PlayerActionData(PlayerActionData.REVIVE, 0, 200).cancelledSelfRescue(5));
    }
}
