// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class BuiltInRegistries {
    /**
     * Unknown ids give null here, unlike Minecraft, whose entity type registry falls back to the
     * pig.
     */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(Registries.ENTITY_TYPE, null);
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.ITEM, Items.f_41852_);
    public static final Registry<CreativeModeTab> f_279662_ = new Registry<>(Registries.CREATIVE_MODE_TAB, null);

    static {
        f_256780_.register(new ResourceLocation("player"), EntityType.PLAYER);
        f_256780_.register(new ResourceLocation("item"), EntityType.ITEM);
        f_256780_.register(new ResourceLocation("small_fireball"), EntityType.SMALL_FIREBALL);
        f_256780_.register(new ResourceLocation("potion"), EntityType.POTION);
        item("air", Items.f_41852_);
        item("mushroom_stew", Items.f_42400_);
        item("leather_helmet", Items.f_42407_);
        item("gold_ingot", Items.f_42417_);
        item("raw_gold", Items.f_151053_);
        item("diamond_helmet", Items.f_42472_);
        item("bone", Items.f_42500_);
        item("cocoa_beans", Items.f_42533_);
        item("shears", Items.f_42574_);
        item("nether_wart", Items.f_42588_);
        item("splash_potion", Items.f_42736_);
        item("sweet_berries", Items.f_42780_);
        item("brown_mushroom", Items.f_41952_);
        item("red_mushroom", Items.f_41953_);
        f_279662_.register(CreativeModeTabs.f_256731_.m_135782_(), new CreativeModeTab());
    }

    private static void item(String name, Item item) {
        f_257033_.register(new ResourceLocation(name), item);
    }
}
