// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11678_ = new SoundEvent(new ResourceLocation("item.armor.equip_leather"));
    public static final SoundEvent f_12018_ = new SoundEvent(new ResourceLocation("entity.item.break"));
    public static final SoundEvent f_12073_ = new SoundEvent(new ResourceLocation("entity.mooshroom.milk"));
}
