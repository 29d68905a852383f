// Stand-in for Minecraft's DamageSources: the sources the mod and the console use.
package net.minecraft.world.damagesource;

public final class DamageSources {
    public DamageSource generic() {
        return new DamageSource(new DamageType("generic"));
    }

    public DamageSource genericKill() {
        return new DamageSource(new DamageType("generic_kill"));
    }
}
