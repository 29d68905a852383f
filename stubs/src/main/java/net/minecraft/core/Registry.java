// Stand-in for Minecraft's Registry: entries by id, filled when RegisterEvent is posted.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> entries = new HashMap<>();

    public T get(ResourceLocation id) {
        return entries.get(id);
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        entries.put(id, value);
        return value;
    }
}
