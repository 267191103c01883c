// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.ITEM, level);
        this.stack = stack;
        // No random spin or initial toss is given, unlike Minecraft's new item entities.
        m_6034_(x, y, z);
    }

    public void m_32060_() {
        pickupDelay = 10;
    }

    public ItemStack getItem() {
        return stack;
    }

    @Override
    public String toString() {
        return super.toString() + "{" + stack + ", pickupDelay=" + pickupDelay + "}";
    }
}
