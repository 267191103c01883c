// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SmallFireball extends Projectile {
    public SmallFireball(Level level, LivingEntity owner, double xPower, double yPower, double zPower) {
        // Power arguments ignored, unlike Minecraft's acceleration.
        super(EntityType.SMALL_FIREBALL, level, owner, owner.m_20186_());
    }
}
