// Stand-in for NeoForge's FMLClientSetupEvent, posted once on the mod bus at client start.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
