// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.item.enchantment;

public class Enchantments {
    public static final Enchantment f_44980_ = new Enchantment("minecraft:knockback");
}
