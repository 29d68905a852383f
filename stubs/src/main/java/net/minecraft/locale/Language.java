// Stand-in for Minecraft's Language: en_us.json of every loaded mod on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModList;

public final class Language {
    private Language() {
    }

    private static final Map<Set<String>, Map<String, String>> TABLES = new ConcurrentHashMap<>();

    public static String get(String key) {
        // Only each mod's en_us.json is read; Minecraft loads the selected language over an en_us
        // fallback, resource packs included.
        return TABLES.computeIfAbsent(ModList.get().ids(), Language::load).getOrDefault(key, key);
    }

    private static Map<String, String> load(Set<String> mods) {
        Map<String, String> table = new HashMap<>();
        for (String mod : mods) {
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + mod + "/lang/en_us.json")) {
                if (in != null) {
                    table.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() { }.getType()));
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return table;
    }
}
