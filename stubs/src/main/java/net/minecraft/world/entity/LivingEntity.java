// Stand-in for Minecraft's LivingEntity: health, damage and death, body and head rotation, input.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float zza;
    public float swimAmount;
    public float swimAmountO;
    protected boolean jumping;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(Level level, UUID uuid, String name, int id) {
        super(level, uuid, name, id);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    /**
     * Fixed at 20 here, whereas Minecraft reads the max health attribute.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public float getScale() {
        return 1.0F;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean isJumping() {
        return jumping;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public abstract ItemStack getItemInHand(InteractionHand hand);

    /**
     * Health falls by the full amount here, with no armor or invulnerability ticks, unlike
     * Minecraft.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || level().isClientSide()) {
            return false;
        }
        setHealth(health - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, amount));
        if (health <= 0.0F) {
            // A cancelled death leaves health to the listener; otherwise health 0 means dead.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        }
        return true;
    }
}
