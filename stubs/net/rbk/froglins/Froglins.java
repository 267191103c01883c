// Stand-in for the Froglins mod (net.rbk.froglins), written from this mod's callers.
package net.rbk.froglins;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.rbk.froglins.Entidades.Entity.Froglin;
import net.rbk.froglins.Entidades.Entity.HostileFroglin;

@Mod(Froglins.MOD_ID)
public final class Froglins {
    public static final String MOD_ID = "froglins";
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    static final List<RegistryObject<? extends EntityType<? extends Mob>>> TYPES = new ArrayList<>();

    static {
        type("froglin", Froglin::new, MobCategory.CREATURE, 0.7F, 0.8F);
        type("tropical_froglin", Froglin::new, MobCategory.CREATURE, 0.7F, 0.8F);
        type("woolly_froglin", Froglin::new, MobCategory.CREATURE, 0.9F, 1.0F);
        type("gray_shaman_froglin", HostileFroglin::new, MobCategory.MONSTER, 0.7F, 1.2F);
        type("skeleton_froglin", HostileFroglin::new, MobCategory.MONSTER, 0.6F, 0.8F);
        type("scorched_froglin", HostileFroglin::new, MobCategory.MONSTER, 0.7F, 0.8F);
        type("gray_rider_froglin", HostileFroglin::new, MobCategory.MONSTER, 0.6F, 0.9F);
        type("gray_froglin", HostileFroglin::new, MobCategory.MONSTER, 0.6F, 0.8F);
        type("frogronk", HostileFroglin::new, MobCategory.MONSTER, 1.8F, 1.6F);
        ITEMS.register("raw_frog_meat", () -> new Item(new Item.Properties()));
        TABS.register("main_tab", CreativeModeTab::new);
    }

    public Froglins() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITIES.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
    }

    private static <T extends Mob> void type(String id, EntityType.EntityFactory<T> factory, MobCategory category, float width, float height) {
        TYPES.add(ENTITIES.register(id, () -> EntityType.Builder.m_20704_(factory, category)
                .m_20699_(width, height).m_20702_(10).m_20712_(MOD_ID + ":" + id)));
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
    private static final class ModEvents {
        @SubscribeEvent
        public static void attributes(EntityAttributeCreationEvent event) {
            TYPES.forEach(type -> event.put(type.get(), Froglin.createAttributes().m_22265_()));
        }
    }
}
