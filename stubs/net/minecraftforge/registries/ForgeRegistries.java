// Stand-in for Forge 47 (net.minecraftforge), written from this mod's callers.
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = () -> BuiltInRegistries.f_256780_;
    public static final IForgeRegistry<Item> ITEMS = () -> BuiltInRegistries.f_257033_;

    private ForgeRegistries() {
    }
}
