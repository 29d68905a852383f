// Stand-in for NeoForge's RegisterKeyMappingsEvent: adds key mappings to the host's table.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Map<String, KeyMapping> keys;

    public RegisterKeyMappingsEvent(Map<String, KeyMapping> keys) {
        this.keys = keys;
    }

    public void register(KeyMapping key) {
        keys.put(key.getName(), key);
    }
}
