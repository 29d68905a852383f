// Stand-in for NeoForge's NeoForge: the game event bus, built by the host each time it loads.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS;

    private NeoForge() {
    }
}
