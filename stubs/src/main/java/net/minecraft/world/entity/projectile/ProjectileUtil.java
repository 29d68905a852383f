// Stand-in for Minecraft's ProjectileUtil: the nearest entity that a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter, double maxDistanceSquared) {
        EntityHitResult nearest = null;
        double best = maxDistanceSquared;
        // Only the level's players are searched here, unlike Minecraft, which checks every entity
        // in the area.
        for (Entity entity : shooter.level().players()) {
            if (entity == shooter || !filter.test(entity) || !entity.getBoundingBox().intersects(area)) {
                continue;
            }
            Optional<Vec3> hit = entity.getBoundingBox().clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < best) {
                best = from.distanceToSqr(hit.get());
                nearest = new EntityHitResult(entity, hit.get());
            }
        }
        return nearest;
    }
}
