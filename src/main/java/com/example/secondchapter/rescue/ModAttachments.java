package com.example.secondchapter.rescue;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "secondchapter");

    /** Synced, so clients draw and restrict downed players as the server sees them. */
    public static final Supplier<AttachmentType<DownedData>> DOWNED_DATA = ATTACHMENT_TYPES.register("downed_data",
            () -> AttachmentType.builder(() -> DownedData.DEFAULT).sync(DownedData.STREAM_CODEC).build());
    /** Synced, so clients animate the action that the server runs. */
    public static final Supplier<AttachmentType<PlayerActionData>> PLAYER_ACTION = ATTACHMENT_TYPES.register("player_action",
            () -> AttachmentType.builder(() -> PlayerActionData.DEFAULT).sync(PlayerActionData.STREAM_CODEC).build());
    /** Only the server reads rescue targets and progress. */
    public static final Supplier<AttachmentType<RescueData>> RESCUE_DATA = ATTACHMENT_TYPES.register("rescue_data",
            () -> AttachmentType.builder(() -> RescueData.DEFAULT).build());

    private ModAttachments() {
    }
}
