// Stand-in for the Froglins mod (net.rbk.froglins), written from this mod's callers.
package net.rbk.froglins;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.rbk.froglins.Entidades.Modelos.FroglinModel;

@Mod.EventBusSubscriber(modid = Froglins.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FroglinsClient {
    private FroglinsClient() {
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(FroglinModel.LAYER_LOCATION, FroglinModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        for (var type : Froglins.TYPES) {
            EntityType<? extends Mob> entityType = type.get();
            String path = BuiltInRegistries.f_256780_.m_7981_(entityType).m_135815_();
            event.registerEntityRenderer(entityType, context -> new FroglinRenderer(context, path));
        }
    }

    private static final class FroglinRenderer extends MobRenderer<Mob, FroglinModel<Mob>> {
        private final ResourceLocation texture;

        private FroglinRenderer(EntityRendererProvider.Context context, String path) {
            super(context, new FroglinModel<>(context.m_174023_(FroglinModel.LAYER_LOCATION)), 0.4F);
            this.texture = new ResourceLocation(Froglins.MOD_ID, "textures/entity/" + path + ".png");
        }

        @Override
        public ResourceLocation m_5478_(Mob entity) {
            return texture;
        }
    }
}
