// Stand-in for Minecraft's DamageTypeTags.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /** generic_kill is what /kill deals; plain generic damage is not in the tag. */
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            new TagKey<>("bypasses_invulnerability", Set.of("generic_kill", "out_of_world"));

    private DamageTypeTags() {
    }
}
