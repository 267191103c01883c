// Stand-in for Forge 47 (net.minecraftforge), written from this mod's callers.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class Tags {
    private Tags() {
    }

    public static final class Items {
        public static final TagKey<Item> MUSHROOMS =
                TagKey.m_203882_(Registries.ITEM, new ResourceLocation("forge", "mushrooms"));

        static {
            // Fixed contents here; Forge fills tags from data packs.
            MUSHROOMS.bind(net.minecraft.world.item.Items.f_41952_, net.minecraft.world.item.Items.f_41953_);
        }

        private Items() {
        }
    }
}
