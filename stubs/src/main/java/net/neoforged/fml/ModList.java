// Stand-in for NeoForge's ModList: the mod ids the host loaded.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList current = new ModList(Set.of());
    private final Set<String> ids;

    private ModList(Set<String> ids) {
        this.ids = ids;
    }

    public static ModList get() {
        return current;
    }

    public static void load(Set<String> ids) {
        current = new ModList(Set.copyOf(ids));
    }

    public boolean isLoaded(String id) {
        return ids.contains(id);
    }

    public Set<String> ids() {
        return ids;
    }
}
