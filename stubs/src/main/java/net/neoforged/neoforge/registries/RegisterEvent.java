// Stand-in for NeoForge's RegisterEvent: the point on the mod bus where deferred entries are made.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
