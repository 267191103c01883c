// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public final class EntityRenderDispatcher {
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new LinkedHashMap<>();

    private EntityRenderDispatcher() {
    }

    /**
     * Runs the three Forge events once, in order, from a static call; Minecraft keeps renderers
     * per dispatcher instance and rebuilds them on resource reload.
     */
    public static void setup(List<IEventBus> modBuses) {
        Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions = new LinkedHashMap<>();
        post(modBuses, new EntityRenderersEvent.RegisterLayerDefinitions(definitions));
        Map<ModelLayerLocation, LayerDefinition> layers = new LinkedHashMap<>();
        definitions.forEach((location, definition) -> layers.put(location, definition.get()));
        EntityModelSet models = new EntityModelSet(layers);
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        post(modBuses, new EntityRenderersEvent.RegisterRenderers(providers));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models);
        RENDERERS.clear();
        providers.forEach((type, provider) -> RENDERERS.put(type, provider.create(context)));
        post(modBuses, new EntityRenderersEvent.AddLayers(RENDERERS, models));
    }

    private static void post(List<IEventBus> buses, Event event) {
        buses.forEach(bus -> bus.post(event));
    }

    public static EntityRenderer<?> getRenderer(Entity entity) {
        return RENDERERS.get(entity.m_6095_());
    }

    @SuppressWarnings("unchecked")
    public static void render(Entity entity, PoseStack pose, MultiBufferSource buffers) {
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) getRenderer(entity);
        if (renderer == null) {
            throw new IllegalStateException("No renderer for " + entity.m_6095_());
        }
        pose.m_85836_();
        // A fixed partial tick of 1 and full-bright light are passed, and no position offset,
        // shadow or fire is drawn, unlike Minecraft's render.
        renderer.m_7392_(entity, entity.m_146908_(), 1.0F, pose, buffers, 0xF000F0);
        pose.m_85849_();
    }
}
