// Stand-in for Minecraft's Component: literal or translatable chat text.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }

    static Component translatable(String key, Object... args) {
        // Arguments become strings first, so a %d pattern throws here; Minecraft handles only %s
        // placeholders.
        return () -> String.format(Locale.ROOT, Language.get(key), Arrays.stream(args)
                .map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg))
                .toArray());
    }
}
