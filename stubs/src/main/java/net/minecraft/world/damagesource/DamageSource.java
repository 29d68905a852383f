// Stand-in for Minecraft's DamageSource: damage of one type.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;

public record DamageSource(DamageType type) {
    public boolean is(TagKey<DamageType> tag) {
        return tag.members().contains(type.msgId());
    }
}
