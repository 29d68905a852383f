// Stand-in for NeoForge's RegisterPayloadHandlersEvent: hands out registrars that fill the host's table.
package net.neoforged.neoforge.network.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final Map<ResourceLocation, PayloadRegistrar.Registration<?>> table;

    public RegisterPayloadHandlersEvent(Map<ResourceLocation, PayloadRegistrar.Registration<?>> table) {
        this.table = table;
    }

    /**
     * The version is ignored; NeoForge checks it on connection.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(table);
    }
}
