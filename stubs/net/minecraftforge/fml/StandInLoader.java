// Stand-in for Forge 47 (net.minecraftforge), written from this mod's callers.
package net.minecraftforge.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class StandInLoader {
    private static final Map<ResourceKey<CreativeModeTab>, List<Item>> TAB_ENTRIES = new LinkedHashMap<>();
    private static boolean loaded;

    private StandInLoader() {
    }

    public static synchronized void load(Class<?>... modClasses) {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            List<IEventBus> buses = new ArrayList<>();
            for (Class<?> modClass : modClasses) {
                buses.add(loadMod(modClass));
            }
            // Register events go out only for entity types, items and creative tabs, in that
            // order, while Forge fires a RegisterEvent for every registry.
            postAll(buses, new RegisterEvent(BuiltInRegistries.f_256780_.key()));
            postAll(buses, new RegisterEvent(BuiltInRegistries.f_257033_.key()));
            postAll(buses, new RegisterEvent(BuiltInRegistries.f_279662_.key()));
            postAll(buses, new EntityAttributeCreationEvent());
            List<Runnable> work = new ArrayList<>();
            postAll(buses, new FMLCommonSetupEvent(work));
            work.forEach(Runnable::run);
            // Tab contents are gathered once here and kept, while Forge fires this event again
            // whenever tab contents are rebuilt.
            for (ResourceLocation id : List.copyOf(BuiltInRegistries.f_279662_.keySet())) {
                BuildCreativeModeTabContentsEvent event =
                        new BuildCreativeModeTabContentsEvent(ResourceKey.m_135785_(Registries.CREATIVE_MODE_TAB, id));
                postAll(buses, event);
                TAB_ENTRIES.put(event.getTabKey(), List.copyOf(event.getEntries()));
            }
            EntityRenderDispatcher.setup(buses);
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Stand-in loading failed", e);
        }
    }

    public static List<Item> tabEntries(ResourceKey<CreativeModeTab> tab) {
        return TAB_ENTRIES.getOrDefault(tab, List.of());
    }

    private static void postAll(List<IEventBus> buses, Event event) {
        buses.forEach(bus -> bus.post(event));
    }

    private static IEventBus loadMod(Class<?> modClass) throws ReflectiveOperationException, IOException, URISyntaxException {
        if (!modClass.isAnnotationPresent(Mod.class)) {
            throw new IllegalArgumentException(modClass + " is not annotated @Mod");
        }
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setActive(modBus);
        try {
            Constructor<?> constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
        } finally {
            FMLJavaModLoadingContext.setActive(null);
        }
        // Subscribers are found by walking every class file under the mod's package, not through
        // Forge's annotation scan, and the classes load without running static initializers.
        for (String name : classNames(modClass)) {
            Class<?> type = Class.forName(name, false, modClass.getClassLoader());
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // The subscriber's dist list and modid are ignored, so client-only classes register
            // too, while Forge skips classes whose dist does not match.
            if (subscriber != null) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        return modBus;
    }

    private static List<String> classNames(Class<?> modClass) throws IOException, URISyntaxException {
        String prefix = modClass.getPackageName().replace('.', '/') + "/";
        Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> entries;
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root.resolve(prefix))) {
                entries = files.map(file -> root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), "/")).toList();
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                entries = jar.stream().map(ZipEntry::getName).toList();
            }
        }
        return entries.stream()
                .filter(entry -> entry.startsWith(prefix) && entry.endsWith(".class") && !entry.endsWith("-info.class"))
                .map(entry -> entry.substring(0, entry.length() - ".class".length()).replace('/', '.'))
                .sorted()
                .toList();
    }
}
