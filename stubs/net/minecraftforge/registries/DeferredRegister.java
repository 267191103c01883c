// Stand-in for Forge 47 (net.minecraftforge), written from this mod's callers.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(Registry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(registry.registry(), modid);
    }

    @SuppressWarnings("unchecked")
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) {
        // Only entity types, items and creative tabs are found and any other key throws, while
        // Forge's DeferredRegister accepts any registry key.
        for (Registry<?> registry : new Registry<?>[] {BuiltInRegistries.f_256780_, BuiltInRegistries.f_257033_, BuiltInRegistries.f_279662_}) {
            if (registry.key().equals(key)) {
                return new DeferredRegister<>((Registry<T>) registry, modid);
            }
        }
        throw new IllegalArgumentException("No stand-in registry for " + key);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries after the registry event: " + name);
        }
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        // A repeated name is added again instead of rejected, while Forge's DeferredRegister
        // throws on a duplicate registration.
        entries.put(object, sup);
        return object;
    }

    public void register(IEventBus bus) {
        bus.register(new EventDispatcher());
    }

    private final class EventDispatcher {
        @SubscribeEvent
        public void handleEvent(RegisterEvent event) {
            if (!event.getRegistryKey().equals(registry.key())) {
                return;
            }
            registered = true;
            entries.forEach(DeferredRegister.this::add);
        }
    }

    @SuppressWarnings("unchecked")
    private <I extends T> void add(RegistryObject<I> object, Supplier<? extends T> sup) {
        I value = (I) sup.get();
        registry.register(object.getId(), value);
        object.value = value;
    }
}
