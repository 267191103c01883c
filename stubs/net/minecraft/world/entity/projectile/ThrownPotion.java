// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownPotion extends Projectile {
    private ItemStack item;

    public ThrownPotion(Level level, LivingEntity owner) {
        super(EntityType.POTION, level, owner, owner.m_20188_() - 0.1D);
    }

    public void m_37446_(ItemStack stack) {
        // Keeps the given stack; Minecraft stores a one-item copy.
        item = stack;
    }

    public ItemStack getItem() {
        return item;
    }
}
