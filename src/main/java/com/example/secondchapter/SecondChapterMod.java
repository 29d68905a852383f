/*
 * Mod entry point: the constructor attaches the item register, which holds the adrenaline injector
 * as a plain item, and the ModAttachments register to the mod event bus.
 */
package com.example.secondchapter;

import com.example.secondchapter.rescue.ModAttachments;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(SecondChapterMod.MOD_ID)
public final class SecondChapterMod {
    public static final String MOD_ID = "secondchapter";
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredItem<Item> ADRENALINE_INJECTOR = ITEMS.registerSimpleItem("adrenaline_injector");

    public SecondChapterMod(IEventBus modEventBus) {
        // Registers must be attached here, before the bus fires registry events, or their entries
        // are never created.
        ITEMS.register(modEventBus);
        ModAttachments.ATTACHMENT_TYPES.register(modEventBus);
    }
}
