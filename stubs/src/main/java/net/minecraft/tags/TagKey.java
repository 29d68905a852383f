// Stand-in for Minecraft's TagKey: here a tag carries its members' ids.
package net.minecraft.tags;

import java.util.Set;

public record TagKey<T>(String name, Set<String> members) {
}
