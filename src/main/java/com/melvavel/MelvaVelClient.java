/*
 * Sets up client-side rendering for the mod. It registers a renderer for the mushroom froglin and
 * attaches extra render layers to existing froglins renderers: tamed markings, a leather helmet,
 * wings, a tongue and a mushroom cap. On the mod bus, the layer meshes are built from boxes in
 * code and registered. In AddLayers, each target entity type is then looked up by registry id and
 * the layers are added to its renderer. On every frame each layer checks entity state (max health
 * thresholds, invisibility, an armor modifier or a saved variant number) before it draws. A
 * separate Forge-bus subscriber shrinks baby froglins before they render. The head-mounted layers
 * find parts by child name, so the parent models must expose parts such as "Cabeza" and the
 * mandible parts.
 */
package com.melvavel;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.rbk.froglins.Entidades.Modelos.FroglinModel;

/**
 * Client-side visual layer.
 */
@Mod.EventBusSubscriber(
        modid = "melvavel",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD
)

public final class MelvaVelClient {

    /**
     * Only static members are used; the private constructor keeps instances from being created.
     */
    private MelvaVelClient() {
    }

    /**
     * Registry id of the entity type whose renderer receives TamedMarkingsLayer; addEntityLayers
     * resolves it through the entity type registry.
     */
    private static final ResourceLocation GRAY_SHAMAN =
            new ResourceLocation("froglins", "gray_shaman_froglin");

    /**
     * Overlay drawn over the gray shaman once its max health reaches 15.5, tinted pure white so
     * the texture keeps its own colors.
     */
    private static final ResourceLocation TAMED_MARKINGS =
            new ResourceLocation(
                    "melvavel",
                    "textures/entity/tamed_shaman_markings_v3.png"
            );

    /**
     * Frogronk id, used for two things: finding its renderer, and, in FrogHelmetLayer, choosing
     * the capitalized "MandibulaSup" part name and the frogronk helmet offset and scale.
     */
    private static final ResourceLocation FROGRONK =
            new ResourceLocation("froglins", "frogronk");

    /**
     * Id of the rider type that receives the v3 overlay and the armored mask.
     */
    private static final ResourceLocation GRAY_RIDER =
            new ResourceLocation("froglins", "gray_rider_froglin");

    /**
     * Gray froglin id; BabyScaleEvents also uses it to give babies of this type the 5/9 scale.
     */
    private static final ResourceLocation GRAY_FROGLING =
            new ResourceLocation("froglins", "gray_froglin");

    /**
     * Regular froglin id; it picks the renderer for TamedRegularLayer and puts babies of this type
     * in the 5/9 scale group.
     */
    private static final ResourceLocation REGULAR_FROGLIN =
            new ResourceLocation("froglins", "froglin");

    /**
     * Tropical froglin id; it receives the tropical overlay and the helmet, and its babies are
     * scaled by 5/9.
     */
    private static final ResourceLocation TROPICAL_FROGLIN =
            new ResourceLocation("froglins", "tropical_froglin");

    /**
     * Woolly froglin id, compared in FrogHelmetLayer for its deeper -17/16 offset and wider scale,
     * and in BabyScaleEvents for the 5/9 group.
     */
    private static final ResourceLocation WOOLLY_FROGLIN =
            new ResourceLocation("froglins", "woolly_froglin");

    /**
     * Scorched froglin id; it receives the wing layer, and its babies get their own 10/21 scale.
     */
    private static final ResourceLocation SCORCHED_FROGLIN =
            new ResourceLocation("froglins", "scorched_froglin");

    /**
     * Frogronk overlay, drawn only when max health is at least 99.5.
     */
    private static final ResourceLocation TAMED_FROGRONK =
            new ResourceLocation(
                    "melvavel",
                    "textures/entity/tamed_frogronk_v6.png"
            );

    /**
     * Default texture in TamedRegularLayer for variant 0 and for any saved value other than 1 or
     * 2.
     */
    private static final ResourceLocation REGULAR_YELLOW =
            texture("tamed_regular_yellow_spots_v2.png");

    /**
     * Texture chosen when the saved variant is 1.
     */
    private static final ResourceLocation WARM_BROWN =
            texture("tamed_warm_brown_spots_v3.png");

    /**
     * Texture chosen when the saved variant is 2.
     */
    private static final ResourceLocation WINTER_WHITE =
            texture("tamed_winter_white_blue_eyes.png");

    /**
     * Overlay for tamed tropical froglins, passed to SimpleTamedOverlayLayer.
     */
    private static final ResourceLocation TROPICAL_YELLOW =
            texture("tamed_tropical_yellow_belly_red_eyes.png");

    /**
     * Plain white vanilla texture. Parts drawn with it get all their color from the RGBA passed to
     * each part render, so cap, horn and wing colors come wholly from those numbers.
     */
    private static final ResourceLocation WHITE_TEXTURE =
            new ResourceLocation("minecraft", "textures/misc/white.png");

    /**
     * Texture drawn on the tongue mesh. Its layout must match the 64x32 size and the 24 and 51
     * texture offsets set in the tongue layer definition.
     */
    private static final ResourceLocation WOOLLY_TONGUE =
            texture("tamed_woolly_tongue.png");

    private static final ResourceLocation TAMED_GRAY_RIDER =
            texture("tamed_gray_rider_v2.png");
    /**
     * Overlay given to the gray rider renderer with the woolly flag off, so max health decides
     * when it shows.
     */
    private static final ResourceLocation TAMED_GRAY_RIDER_V3 =
            texture("tamed_gray_rider_v3.png");

    private static final ResourceLocation TAMED_RIDER_LEAF_RAGS =
            texture("tamed_rider_leaf_rags.png");

    /**
     * Mask drawn over the rider only while the frog armor visual modifier is present on its armor
     * attribute.
     */
    private static final ResourceLocation ARMORED_RIDER_MASK =
            texture("armored_rider_dark_oak_mask.png");


    /**
     * Texture for the helmet shell, bands and stitches. It is read at offsets (0,0), (0,16) and
     * (0,24) of the 32x32 layout declared for the helmet layer.
     */
    private static final ResourceLocation RAWHIDE_HELMET =
            texture("frog_rawhide_helmet.png");

    /**
     * Four tamed gray froglin textures, indexed by the saved variant number after it is clamped to
     * 0 through 3.
     */
    private static final ResourceLocation[] TAMED_GRAY_FROGLINGS = {
            texture("tamed_gray_frogling_1.png"),
            texture("tamed_gray_frogling_2.png"),
            texture("tamed_gray_frogling_3.png"),
            texture("tamed_gray_frogling_4.png")
    };

    /**
     * Saddle overlay for the frogronk, shown at max health 99.5 or more, the same threshold as the
     * frogronk overlay.
     */
    private static final ResourceLocation TAMED_RIDER_DARK_SADDLE =
            texture("tamed_rider_dark_saddle.png");

    /**
     * Model layer keys. Each key registered in registerLayerDefinitions is baked in
     * addEntityLayers, so any key added here must appear in both places.
     */
    private static final ModelLayerLocation WOOLLY_TONGUE_LAYER =
            new ModelLayerLocation(
                    new ResourceLocation("melvavel", "woolly_tongue"),
                    "main"
            );

    /**
     * Key for the two-wing mesh drawn by TamedScorchedWingLayer.
     */
    private static final ModelLayerLocation SCORCHED_WING_LAYER =
            new ModelLayerLocation(
                    new ResourceLocation("melvavel", "scorched_dragon_wings"),
                    "main"
            );


    /**
     * Key for the helmet mesh. It is baked once per renderer that receives a FrogHelmetLayer.
     */
    private static final ModelLayerLocation FROG_HELMET_LAYER =
            new ModelLayerLocation(
                    new ResourceLocation("melvavel", "frog_leather_helmet"),
                    "main"
            );
    /**
     * Key for the cap mesh, whose child parts MushroomCapLayer looks up by name.
     */
    private static final ModelLayerLocation MUSHROOM_CAP_LAYER =
            new ModelLayerLocation(
                    new ResourceLocation("melvavel", "mushroom_froglin_cap"),
                    "main"
            );

    /**
     * Builds an id under melvavel:textures/entity/. For example, "tamed_woolly_tongue.png" becomes
     * melvavel:textures/entity/tamed_woolly_tongue.png. The file name must include its extension.
     */
    private static ResourceLocation texture(String fileName) {
        return new ResourceLocation(
                "melvavel",
                "textures/entity/" + fileName
        );
    }

    /**
     * Adds a three-segment tapering horn under parent. The base box is 2.7x2.0x2.3, the middle
     * 1.64x1.75x1.56 and the tip 0.76x1.4x0.72. The base is placed at (x, y, z), tilted -0.18 rad
     * about X and zRotation about Z. Each later segment inherits that tilt through the part tree.
     * Every box uses texture offset (0,0) because the horns are drawn with the white texture and
     * tinted.
     */
    private static void addHelmetHorn(
            PartDefinition parent,
            String name,
            float x,
            float y,
            float z,
            float zRotation
    ) {
        // Base segment, centered on its pivot in x and z; it reaches 1.75 above the pivot and 0.25
        // below.
        PartDefinition root = parent.m_171599_(
                name,
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-1.35F, -1.75F, -1.15F, 2.7F, 2.0F, 2.3F),
                PartPose.m_171423_(
                        x,
                        y,
                        z,
                        -0.18F,
                        0.0F,
                        zRotation
                )
        );

        // Offset -1.45 in y; negative y is up in model space, so the middle segment sits on top of
        // the base and follows its rotation.
        PartDefinition middle = root.m_171599_(
                "middle",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-0.82F, -1.65F, -0.78F, 1.64F, 1.75F, 1.56F),
                PartPose.m_171419_(0.0F, -1.45F, 0.0F)
        );

        // Same -1.45 step again, this time from the middle, so the tip ends up 2.9 units above the
        // base pivot before rotation.
        middle.m_171599_(
                "tip",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-0.38F, -1.35F, -0.36F, 0.76F, 1.4F, 0.72F),
                PartPose.m_171419_(0.0F, -1.45F, 0.0F)
        );
    }

    /**
     * Binds the mushroom froglin type to its renderer. The constructor reference is called with a
     * fresh context each time renderers are built.
     */
    @SubscribeEvent
    public static void registerRenderers(
            EntityRenderersEvent.RegisterRenderers event
    ) {
        event.registerEntityRenderer(
                MelvaVel.MUSHROOM_FROGLIN.get(),
                MushroomFroglinRenderer::new
        );
    }

    /**
     * Draws the mushroom froglin with the froglins FroglinModel. MushroomCapLayer gets its parts
     * by calling the root() method on this model.
     */
    private static final class MushroomFroglinRenderer
            extends MobRenderer<MushroomFroglin, FroglinModel<MushroomFroglin>> {

        private MushroomFroglinRenderer(
                EntityRendererProvider.Context context
        ) {
            // The model is baked from FroglinModel's own layer location, so it shares that mesh
            // definition; 0.5 is the shadow radius.
            super(
                    context,
                    new FroglinModel<>(
                            context.m_174023_(
                                    FroglinModel.LAYER_LOCATION
                            )
                    ),
                    0.5F
            );
        }

        /**
         * Returns the first entry of the entity's variant texture list. The list must hold at
         * least one entry, because index 0 is read without a check.
         */
        @Override
        public ResourceLocation m_5478_(
                MushroomFroglin entity
        ) {
            List<ResourceLocation> textures =
                    entity.getVariantTextures();

            return textures.get(0);
        }

        /**
         * Shrinks babies before the normal render, so the model and every layer drawn inside the
         * super call are shrunk together.
         */
        @Override
        public void m_7392_(
                MushroomFroglin entity,
                float entityYaw,
                float partialTicks,
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight
        ) {
            // A uniform 0.6 on all axes. If this entity also passes the BabyScaleEvents check,
            // that event scales the same pose again during the super call, and the two factors
            // multiply.
            if (entity.m_6162_()) {
                poseStack.m_85841_(0.6F, 0.6F, 0.6F);
            }

            super.m_7392_(
                    entity,
                    entityYaw,
                    partialTicks,
                    poseStack,
                    buffer,
                    packedLight
            );
        }
    }

    /**
     * Supplies mesh builders for the four custom layers. Each builder runs when the game builds
     * layer definitions, and the resulting parts are baked in addEntityLayers. Texture sizes are
     * 16x16 for the cap, 32x32 for the helmet, 16x16 for the wings and 64x32 for the tongue.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(
            EntityRenderersEvent.RegisterLayerDefinitions event
    ) {
        event.registerLayerDefinition(
                MUSHROOM_CAP_LAYER,
                () -> {
                    MeshDefinition mesh =
                            new MeshDefinition();

                    PartDefinition root =
                            mesh.m_171576_();

                    // Empty group at the origin, so MushroomCapLayer can find each piece by name
                    // under "cap"; its zero pose leaves the children's coordinates unchanged.
                    PartDefinition cap =
                            root.m_171599_(
                                    "cap",
                                    CubeListBuilder.m_171558_(),
                                    PartPose.f_171404_
                            );

                    // Stepped dome in four tiers. The main slabs are 19.6, 17.6, 14.8 and 11.6
                    // wide, with tops at y -1.25, -2.15, -3.15 and -4.05; a final 8.0-wide box on
                    // top reaches -4.75. Each tier also has two narrower strips just in front of
                    // and behind its main slab in z. For example, tier one spans z -14.4 to 0.4,
                    // and its 15.2-wide strips cover -16.0 to -14.4 and 0.4 to 2.0, which rounds
                    // the outline.
                    cap.m_171599_(
                            "shell",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -9.8F,
                                            -1.25F,
                                            -14.4F,
                                            19.6F,
                                            1.22F,
                                            14.8F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -7.6F,
                                            -1.25F,
                                            -16.0F,
                                            15.2F,
                                            1.22F,
                                            1.6F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -7.6F,
                                            -1.25F,
                                            0.4F,
                                            15.2F,
                                            1.22F,
                                            1.6F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -8.8F,
                                            -2.15F,
                                            -13.6F,
                                            17.6F,
                                            1.35F,
                                            13.2F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -7.1F,
                                            -2.15F,
                                            -14.8F,
                                            14.2F,
                                            1.35F,
                                            1.2F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -7.1F,
                                            -2.15F,
                                            -0.4F,
                                            14.2F,
                                            1.35F,
                                            1.2F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -7.4F,
                                            -3.15F,
                                            -12.6F,
                                            14.8F,
                                            1.45F,
                                            11.2F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -5.9F,
                                            -3.15F,
                                            -13.5F,
                                            11.8F,
                                            1.45F,
                                            0.9F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -5.9F,
                                            -3.15F,
                                            -1.4F,
                                            11.8F,
                                            1.45F,
                                            0.9F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -5.8F,
                                            -4.05F,
                                            -11.4F,
                                            11.6F,
                                            1.35F,
                                            8.8F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -4.4F,
                                            -4.05F,
                                            -12.2F,
                                            8.8F,
                                            1.35F,
                                            0.8F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -4.4F,
                                            -4.05F,
                                            -2.6F,
                                            8.8F,
                                            1.35F,
                                            0.8F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -4.0F,
                                            -4.75F,
                                            -9.9F,
                                            8.0F,
                                            1.15F,
                                            5.8F
                                    ),
                            PartPose.f_171404_
                    );

                    // Thin 0.25-tall slab from y -0.28 to -0.03, under the lowest tier. The layer
                    // draws it darker than the shell in both tamed states.
                    cap.m_171599_(
                            "underside",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -7.1F,
                                            -0.28F,
                                            -13.0F,
                                            14.2F,
                                            0.25F,
                                            12.0F
                                    ),
                            PartPose.f_171404_
                    );

                    // Six 0.13-thick spots, each starting 0.08 above a tier top so its faces are
                    // not coplanar with that tier. For example, y -4.83 to -4.70 sits over the
                    // crown top at -4.75, -4.13 over the -4.05 tier and -3.23 over the -3.15 tier.
                    cap.m_171599_(
                            "spots",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -2.9F,
                                            -4.83F,
                                            -8.9F,
                                            1.9F,
                                            0.13F,
                                            1.6F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            1.15F,
                                            -4.83F,
                                            -7.2F,
                                            1.7F,
                                            0.13F,
                                            1.5F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -0.65F,
                                            -4.13F,
                                            -4.9F,
                                            1.45F,
                                            0.13F,
                                            1.2F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            4.2F,
                                            -4.13F,
                                            -10.7F,
                                            1.25F,
                                            0.13F,
                                            1.2F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -6.7F,
                                            -3.23F,
                                            -3.6F,
                                            1.35F,
                                            0.13F,
                                            1.1F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            6.8F,
                                            -3.23F,
                                            -6.1F,
                                            1.2F,
                                            0.13F,
                                            1.1F
                                    ),
                            PartPose.f_171404_
                    );

                    // Six 0.12-thin plates. Two sit on each side wall (x -7.08 to -6.96 and 6.96
                    // to 7.08) and two lie flat against the rear at z -0.04. The layer draws them
                    // only for tamed entities, before the -0.75 cap shift, so they sit on the head
                    // rather than on the cap.
                    cap.m_171599_(
                            "body_spots",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -7.08F,
                                            -8.4F,
                                            -5.4F,
                                            0.12F,
                                            2.5F,
                                            2.7F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -7.08F,
                                            -4.6F,
                                            -9.0F,
                                            0.12F,
                                            1.8F,
                                            2.0F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            6.96F,
                                            -7.0F,
                                            -5.0F,
                                            0.12F,
                                            2.3F,
                                            2.5F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            6.96F,
                                            -10.0F,
                                            -9.2F,
                                            0.12F,
                                            1.6F,
                                            1.9F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -4.2F,
                                            -8.8F,
                                            -0.04F,
                                            2.7F,
                                            2.4F,
                                            0.12F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            1.7F,
                                            -5.2F,
                                            -0.04F,
                                            2.9F,
                                            2.1F,
                                            0.12F
                                    ),
                            PartPose.f_171404_
                    );

                    // Two plates facing z at -7.1. The layer draws them only for tamed entities
                    // and under the lower mandible pose, not under the upper one the cap uses.
                    cap.m_171599_(
                            "belly_spots",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -5.1F,
                                            -4.7F,
                                            -7.1F,
                                            2.8F,
                                            2.1F,
                                            0.12F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            1.25F,
                                            -3.5F,
                                            -7.1F,
                                            3.2F,
                                            2.0F,
                                            0.12F
                                    ),
                            PartPose.f_171404_
                    );

                    // 16x16 texture size. Every box uses offset (0,0) and is drawn with the white
                    // texture, so UVs do not affect the color.
                    return LayerDefinition.m_171565_(
                            mesh,
                            16,
                            16
                    );
                }
        );

        event.registerLayerDefinition(
                FROG_HELMET_LAYER,
                () -> {
                    MeshDefinition mesh =
                            new MeshDefinition();

                    // Root group of the helmet; the layer keeps it and resolves its four child
                    // groups once, in its constructor.
                    PartDefinition helmet =
                            mesh.m_171576_()
                                    .m_171599_(
                                            "helmet",
                                            CubeListBuilder.m_171558_(),
                                            PartPose.f_171404_
                                    );

                    // Three stacked domes 14.6, 12.7 and 9.7 wide with tops at y -0.08, -1.3 and
                    // -2.35. A 2.3-wide ridge runs along the top to -2.85, and a 12.3-wide,
                    // 5.05-tall plate covers the back at z -0.65.
                    helmet.m_171599_(
                            "shell",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -7.3F,
                                            -0.08F,
                                            -14.3F,
                                            14.6F,
                                            3.45F,
                                            14.55F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -6.35F,
                                            -1.3F,
                                            -13.35F,
                                            12.7F,
                                            2.15F,
                                            12.65F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -4.85F,
                                            -2.35F,
                                            -11.95F,
                                            9.7F,
                                            1.55F,
                                            10.45F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -1.15F,
                                            -2.85F,
                                            -11.45F,
                                            2.3F,
                                            0.8F,
                                            9.45F
                                    )

                                    .m_171514_(0, 0)
                                    .m_171481_(
                                            -6.15F,
                                            2.15F,
                                            -0.65F,
                                            12.3F,
                                            5.05F,
                                            1.0F
                                    ),
                            PartPose.f_171404_
                    );

                    // Texture row 16. The front band is 15.3 wide and starts at x -7.65, so it
                    // stands 0.35 out from each side of the 14.6 shell. There is also a back band
                    // and two 1.0-wide side flaps at x -7.65 and 6.65.
                    helmet.m_171599_(
                            "bands",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(0, 16)
                                    .m_171481_(
                                            -7.65F,
                                            1.65F,
                                            -14.72F,
                                            15.3F,
                                            1.55F,
                                            0.85F
                                    )

                                    .m_171514_(0, 16)
                                    .m_171481_(
                                            -6.7F,
                                            5.0F,
                                            -0.88F,
                                            13.4F,
                                            1.2F,
                                            0.85F
                                    )

                                    .m_171514_(0, 16)
                                    .m_171481_(
                                            -7.65F,
                                            2.65F,
                                            -5.0F,
                                            1.0F,
                                            4.2F,
                                            4.35F
                                    )

                                    .m_171514_(0, 16)
                                    .m_171481_(
                                            6.65F,
                                            2.65F,
                                            -5.0F,
                                            1.0F,
                                            4.2F,
                                            4.35F
                                    ),
                            PartPose.f_171404_
                    );

                    // Texture row 24. Five 0.7 cubes at x -5.7, -2.85, -0.35, 2.15 and 5.0; their
                    // z of -14.82 puts them 0.1 in front of the front band's -14.72 face.
                    helmet.m_171599_(
                            "stitches",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(0, 24)
                                    .m_171481_(
                                            -5.7F,
                                            1.48F,
                                            -14.82F,
                                            0.7F,
                                            0.7F,
                                            0.32F
                                    )

                                    .m_171514_(0, 24)
                                    .m_171481_(
                                            -2.85F,
                                            1.48F,
                                            -14.82F,
                                            0.7F,
                                            0.7F,
                                            0.32F
                                    )

                                    .m_171514_(0, 24)
                                    .m_171481_(
                                            -0.35F,
                                            1.48F,
                                            -14.82F,
                                            0.7F,
                                            0.7F,
                                            0.32F
                                    )

                                    .m_171514_(0, 24)
                                    .m_171481_(
                                            2.15F,
                                            1.48F,
                                            -14.82F,
                                            0.7F,
                                            0.7F,
                                            0.32F
                                    )

                                    .m_171514_(0, 24)
                                    .m_171481_(
                                            5.0F,
                                            1.48F,
                                            -14.82F,
                                            0.7F,
                                            0.7F,
                                            0.32F
                                    ),
                            PartPose.f_171404_
                    );

                    // Empty group that holds both horns, so the layer can draw them in one call
                    // with their own texture and tint.
                    PartDefinition hornCrown =
                            helmet.m_171599_(
                                    "horn_crown",
                                    CubeListBuilder.m_171558_(),
                                    PartPose.f_171404_
                            );

                    // The horns mirror each other: x -5.0 with Z tilt -0.24 here, and +5.0 with
                    // +0.24 on the right. Both sit at y -1.05 and z -10.8, near the front of the
                    // shell.
                    addHelmetHorn(
                            hornCrown,
                            "left_horn",
                            -5.0F,
                            -1.05F,
                            -10.8F,
                            -0.24F
                    );

                    addHelmetHorn(
                            hornCrown,
                            "right_horn",
                            5.0F,
                            -1.05F,
                            -10.8F,
                            0.24F
                    );

                    // 32x32 texture size, large enough for the row 16 and row 24 offsets used by
                    // the bands and stitches.
                    return LayerDefinition.m_171565_(
                            mesh,
                            32,
                            32
                    );
                }
        );

        event.registerLayerDefinition(
                SCORCHED_WING_LAYER,
                () -> {
                    MeshDefinition mesh =
                            new MeshDefinition();

                    // Left wing pivot at (4, -15, 5). The wing extends toward +x from the pivot,
                    // and the layer rotates it each frame about this point.
                    PartDefinition left =
                            mesh.m_171576_().m_171599_(
                                    "left_wing",
                                    CubeListBuilder.m_171558_(),
                                    PartPose.m_171419_(4.0F, -15.0F, 5.0F)
                            );
                    // Three panels side by side in x (0, 4 and 8), each 0.6 thick, with heights
                    // 6.0, 4.7 and 2.8, so the membrane narrows toward the tip.
                    left.m_171599_(
                            "membrane",
                            CubeListBuilder.m_171558_().m_171514_(0, 0)
                                    .m_171481_(0.0F, 0.0F, -0.3F, 4.0F, 6.0F, 0.6F)
                                    .m_171514_(0, 0)
                                    .m_171481_(4.0F, 0.0F, -0.3F, 4.0F, 4.7F, 0.6F)
                                    .m_171514_(0, 0)
                                    .m_171481_(8.0F, 0.0F, -0.3F, 3.0F, 2.8F, 0.6F),
                            PartPose.f_171404_
                    );
                    // An 11.5-long spar along the top edge, plus two struts at x 3.6 and 7.6 with
                    // heights 5.7 and 4.4. Each strut is slightly shorter than the panel it
                    // crosses.
                    left.m_171599_(
                            "bones",
                            CubeListBuilder.m_171558_().m_171514_(0, 0)
                                    .m_171481_(0.0F, -0.55F, -0.6F, 11.5F, 1.1F, 1.2F)
                                    .m_171514_(0, 0)
                                    .m_171481_(3.6F, 0.0F, -0.55F, 0.9F, 5.7F, 1.1F)
                                    .m_171514_(0, 0)
                                    .m_171481_(7.6F, 0.0F, -0.55F, 0.9F, 4.4F, 1.1F),
                            PartPose.f_171404_
                    );

                    // Mirror of the left wing across x: each box's start becomes -(start + width).
                    // For example, the panel at 4.0 with width 4.0 moves to -8.0, and the spar
                    // from 0.0 to 11.5 becomes -11.5 to 0.0.
                    PartDefinition right =
                            mesh.m_171576_().m_171599_(
                                    "right_wing",
                                    CubeListBuilder.m_171558_(),
                                    PartPose.m_171419_(-4.0F, -15.0F, 5.0F)
                            );
                    right.m_171599_(
                            "membrane",
                            CubeListBuilder.m_171558_().m_171514_(0, 0)
                                    .m_171481_(-4.0F, 0.0F, -0.3F, 4.0F, 6.0F, 0.6F)
                                    .m_171514_(0, 0)
                                    .m_171481_(-8.0F, 0.0F, -0.3F, 4.0F, 4.7F, 0.6F)
                                    .m_171514_(0, 0)
                                    .m_171481_(-11.0F, 0.0F, -0.3F, 3.0F, 2.8F, 0.6F),
                            PartPose.f_171404_
                    );
                    right.m_171599_(
                            "bones",
                            CubeListBuilder.m_171558_().m_171514_(0, 0)
                                    .m_171481_(-11.5F, -0.55F, -0.6F, 11.5F, 1.1F, 1.2F)
                                    .m_171514_(0, 0)
                                    .m_171481_(-4.5F, 0.0F, -0.55F, 0.9F, 5.7F, 1.1F)
                                    .m_171514_(0, 0)
                                    .m_171481_(-8.5F, 0.0F, -0.55F, 0.9F, 4.4F, 1.1F),
                            PartPose.f_171404_
                    );

                    // 16x16 texture size; the wings are drawn with the white texture and per-part
                    // tints.
                    return LayerDefinition.m_171565_(mesh, 16, 16);
                }
        );

        event.registerLayerDefinition(
                WOOLLY_TONGUE_LAYER,
                () -> {
                    MeshDefinition mesh = new MeshDefinition();

                    // Main tongue slab, 7.0 wide, 1.25 thick and 6.5 long, from z -13.5 to -7.0,
                    // at texture offset (0,0).
                    PartDefinition tongue =
                            mesh.m_171576_()
                                    .m_171599_(
                                            "tongue",
                                            CubeListBuilder.m_171558_()
                                                    .m_171514_(0, 0)
                                                    .m_171481_(
                                                            -3.5F,
                                                            -1.75F,
                                                            -13.5F,
                                                            7.0F,
                                                            1.25F,
                                                            6.50F
                                                    ),
                                            PartPose.f_171404_
                                    );

                    // Thin seam at texture (51,0). Its top at y -1.85 is 0.1 above the slab top at
                    // -1.75, so the seam is not coplanar with it.
                    tongue.m_171599_(
                            "base_seam",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(51, 0)
                                    .m_171481_(-0.25F, -1.85F, -13.1F, 0.5F, 0.08F, 5.7F),
                            PartPose.f_171404_
                    );

                    // Hinged second segment. Its pivot is at the front edge, z -13.5, and at the
                    // slab's mid-height: -1.75 + 1.25 / 2 = -1.125. A 1.4 rad rotation about X
                    // folds it to nearly a right angle with the main slab.
                    PartDefinition drop =
                            tongue.m_171599_(
                                    "drop",
                                    CubeListBuilder.m_171558_()
                                            .m_171514_(24, 0)
                                            .m_171481_(-3.25F, -0.625F, -6.0F, 6.5F, 1.25F, 6.0F),
                                    PartPose.m_171423_(
                                            0.0F,
                                            -1.125F,
                                            -13.5F,
                                            1.4F,
                                            0.0F,
                                            0.0F
                                    )
                            );

                    // Same raised-seam pattern on the drop: top at -0.725, which is 0.1 above the
                    // drop's -0.625 top.
                    drop.m_171599_(
                            "drop_seam",
                            CubeListBuilder.m_171558_()
                                    .m_171514_(51, 0)
                                    .m_171481_(-0.225F, -0.725F, -5.6F, 0.45F, 0.08F, 5.2F),
                            PartPose.f_171404_
                    );

                    // 64x32 texture size, so the 24 and 51 texture offsets and the box widths fit
                    // on one sheet.
                    return LayerDefinition.m_171565_(
                            mesh,
                            64,
                            32
                    );
                }
        );
    }

    /**
     * Attaches layers to the renderers of existing entity types. Each type is resolved by id
     * through the entity type registry, and its renderer is fetched from the event. The null
     * checks skip types for which the event returns no renderer. Layers draw in the order they are
     * added, so each helmet comes after its overlays. Each bake call builds a separate part tree,
     * so no ModelPart instance is shared between renderers.
     */
    @SubscribeEvent
    public static void addEntityLayers(
            EntityRenderersEvent.AddLayers event
    ) {
        // The raw casts let one local type hold renderers whose generic model types differ.
        LivingEntityRenderer shamanRenderer =
                event.getRenderer((EntityType) BuiltInRegistries.f_256780_.m_7745_(GRAY_SHAMAN));

        if (shamanRenderer != null) {
            shamanRenderer.m_115326_(
                    new TamedMarkingsLayer((RenderLayerParent) shamanRenderer)
            );
        }

        LivingEntityRenderer frogronkRenderer =
                event.getRenderer((EntityType) BuiltInRegistries.f_256780_.m_7745_(FROGRONK));

        // Order on the frogronk: body overlay, then saddle, then helmet. Both overlays need max
        // health of at least 99.5.
        if (frogronkRenderer != null) {
            frogronkRenderer.m_115326_(new TamedFrogronkLayer((RenderLayerParent) frogronkRenderer));
            frogronkRenderer.m_115326_(new TamedRiderSaddleLayer((RenderLayerParent) frogronkRenderer));
            frogronkRenderer.m_115326_(new FrogHelmetLayer((RenderLayerParent) frogronkRenderer, event.getEntityModels().m_171103_(FROG_HELMET_LAYER)));
        }

        LivingEntityRenderer grayRiderRenderer =
                event.getRenderer((EntityType) BuiltInRegistries.f_256780_.m_7745_(GRAY_RIDER));

        if (grayRiderRenderer != null) {
            // The rider gets the v3 overlay with the woolly flag off, so it shows from 15.5 max
            // health; the mask shows whenever frog armor is present.
            grayRiderRenderer.m_115326_(new SimpleTamedOverlayLayer((RenderLayerParent) grayRiderRenderer, TAMED_GRAY_RIDER_V3, false));
            grayRiderRenderer.m_115326_(new ArmoredRiderMaskLayer((RenderLayerParent) grayRiderRenderer));
        }

        LivingEntityRenderer grayFroglingRenderer =
                event.getRenderer((EntityType) BuiltInRegistries.f_256780_.m_7745_(GRAY_FROGLING));

        // Gray froglin: a variant-indexed tamed overlay first, then the helmet on top.
        if (grayFroglingRenderer != null) {
            grayFroglingRenderer.m_115326_(
                    new TamedGrayFroglingLayer((RenderLayerParent) grayFroglingRenderer)
            );
            grayFroglingRenderer.m_115326_(
                    new FrogHelmetLayer((RenderLayerParent) grayFroglingRenderer, event.getEntityModels().m_171103_(FROG_HELMET_LAYER))
            );
        }

        // The mushroom froglin type comes straight from the mod's own registry object instead of
        // an id lookup.
        LivingEntityRenderer mushroomFroglinRenderer =
                event.getRenderer(
                        (EntityType) MelvaVel.MUSHROOM_FROGLIN.get()
                );

        if (mushroomFroglinRenderer != null) {
            mushroomFroglinRenderer.m_115326_(
                    new MushroomCapLayer(
                            (RenderLayerParent) mushroomFroglinRenderer,
                            event.getEntityModels()
                                    .m_171103_(MUSHROOM_CAP_LAYER)
                    )
            );
        }

        // Regular froglin: variant-chosen spot overlay, then helmet.
        LivingEntityRenderer regularFroglinRenderer =
                event.getRenderer((EntityType) BuiltInRegistries.f_256780_.m_7745_(REGULAR_FROGLIN));
        if (regularFroglinRenderer != null) {
            regularFroglinRenderer.m_115326_(
                    new TamedRegularLayer((RenderLayerParent) regularFroglinRenderer)
            );
            regularFroglinRenderer.m_115326_(
                    new FrogHelmetLayer((RenderLayerParent) regularFroglinRenderer, event.getEntityModels().m_171103_(FROG_HELMET_LAYER))
            );
        }

        // Tropical froglin: a single overlay, gated by max health because the woolly flag is
        // false.
        LivingEntityRenderer tropicalFroglinRenderer =
                event.getRenderer((EntityType) BuiltInRegistries.f_256780_.m_7745_(TROPICAL_FROGLIN));
        if (tropicalFroglinRenderer != null) {
            tropicalFroglinRenderer.m_115326_(
                    new SimpleTamedOverlayLayer((RenderLayerParent) tropicalFroglinRenderer, TROPICAL_YELLOW, false)
            );
            tropicalFroglinRenderer.m_115326_(
                    new FrogHelmetLayer((RenderLayerParent) tropicalFroglinRenderer, event.getEntityModels().m_171103_(FROG_HELMET_LAYER))
            );
        }

        // Scorched froglin: wings from its baked wing mesh, then helmet.
        LivingEntityRenderer scorchedFroglinRenderer =
                event.getRenderer((EntityType) BuiltInRegistries.f_256780_.m_7745_(SCORCHED_FROGLIN));
        if (scorchedFroglinRenderer != null) {
            scorchedFroglinRenderer.m_115326_(
                    new TamedScorchedWingLayer(
                            (RenderLayerParent) scorchedFroglinRenderer,
                            event.getEntityModels().m_171103_(SCORCHED_WING_LAYER)
                    )
            );
            scorchedFroglinRenderer.m_115326_(
                    new FrogHelmetLayer((RenderLayerParent) scorchedFroglinRenderer, event.getEntityModels().m_171103_(FROG_HELMET_LAYER))
            );
        }

        // Woolly froglin: tongue drawn from the baked tongue mesh with its own texture, then
        // helmet.
        LivingEntityRenderer woollyFroglinRenderer =
                event.getRenderer((EntityType) BuiltInRegistries.f_256780_.m_7745_(WOOLLY_FROGLIN));
        if (woollyFroglinRenderer != null) {
            woollyFroglinRenderer.m_115326_(
                    new TamedWoollyTongueLayer((RenderLayerParent) woollyFroglinRenderer, event.getEntityModels().m_171103_(WOOLLY_TONGUE_LAYER))
            );
            woollyFroglinRenderer.m_115326_(
                    new FrogHelmetLayer((RenderLayerParent) woollyFroglinRenderer, event.getEntityModels().m_171103_(FROG_HELMET_LAYER))
            );
        }
    }

    /**
     * True once max health reaches 15.5, so a max of 16 passes and 15 fails.
     */
    private static boolean isEightHeartTamed(LivingEntity entity) {
        return entity.m_21233_() >= 15.5F;
    }

    /**
     * Draws the cap mesh on the mushroom froglin's head. The cap and its spots are white-textured
     * and tinted, and the colors change when the entity reports a tamed appearance.
     */
    private static final class MushroomCapLayer
            extends RenderLayer<MushroomFroglin, FroglinModel<MushroomFroglin>> {

        private final ModelPart shell;
        private final ModelPart underside;
        private final ModelPart spots;
        private final ModelPart bodySpots;
        private final ModelPart bellySpots;

        /**
         * Looks up the five child parts once, so each frame only walks the parent model's head
         * parts.
         */
        private MushroomCapLayer(
                RenderLayerParent<MushroomFroglin, FroglinModel<MushroomFroglin>> parent,
                ModelPart root
        ) {
            super(parent);

            ModelPart cap =
                    root.m_171324_("cap");

            this.shell =
                    cap.m_171324_("shell");

            this.underside =
                    cap.m_171324_("underside");

            this.spots =
                    cap.m_171324_("spots");

            this.bodySpots =
                    cap.m_171324_("body_spots");

            this.bellySpots =
                    cap.m_171324_("belly_spots");
        }

        /**
         * Walks the parent model's part tree (root, "Cabeza", then a mandible) so the cap follows
         * the head's animation. Each push is matched by a pop in a finally block, so the caller's
         * pose is restored even when the catch skips a frame.
         */
        @Override
        public void m_6494_(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                MushroomFroglin entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            // Invisible entities get no cap at all.
            if (entity.m_20145_()) {
                return;
            }

            poseStack.m_85836_();

            try {
                // The root transform has to be applied before the head's, because head pose values
                // are relative to the root.
                ModelPart root =
                        this.m_117386_()
                                .m_142109_();

                root.m_104299_(
                        poseStack
                );

                ModelPart head =
                        root.m_171324_(
                                "Cabeza"
                        );

                head.m_104299_(
                        poseStack
                );

                // One cutout consumer with the white texture serves every part, so each part's
                // color comes only from its RGBA arguments.
                VertexConsumer capConsumer =
                        buffer.m_6299_(
                                RenderType.m_110458_(
                                        WHITE_TEXTURE
                                )
                        );

                // Read once so the cap colors and the two spot groups agree within a frame.
                boolean tamed =
                        entity.hasTamedAppearance();

                // Keeps the upper mandible transform, the -0.75 shift and the armor scale local to
                // the cap, so the belly spots start again from the head pose.
                poseStack.m_85836_();

                try {
                    head.m_171324_(
                            "mandibulasup"
                    ).m_104299_(
                            poseStack
                    );

                    // Body spots are drawn before the shift below, so they stay at head level
                    // instead of moving up with the cap.
                    if (tamed) {
                        bodySpots.m_104306_(
                                poseStack,
                                capConsumer,
                                packedLight,
                                OverlayTexture.f_118083_,
                                1.0F,
                                1.0F,
                                1.0F,
                                1.0F
                        );
                    }

                    // Moves the cap 0.75 block up; pose translations after a part transform are in
                    // blocks, so this equals 12 model units.
                    poseStack.m_85837_(
                            0.0,
                            -0.75,
                            0.0
                    );

                    // When the frog armor modifier is present, the cap is enlarged by 12% on every
                    // axis.
                    if (hasFrogArmor(entity)) {
                        poseStack.m_85841_(
                                1.12F,
                                1.12F,
                                1.12F
                        );
                    }

                    // Tamed shell tint (0.94, 0.10, 0.08) is strongly red; the untamed tint (0.50,
                    // 0.16, 0.18) is a duller dark red.
                    shell.m_104306_(
                            poseStack,
                            capConsumer,
                            packedLight,
                            OverlayTexture.f_118083_,
                            tamed
                                    ? 0.94F
                                    : 0.50F,
                            tamed
                                    ? 0.10F
                                    : 0.16F,
                            tamed
                                    ? 0.08F
                                    : 0.18F,
                            1.0F
                    );

                    // Underside tints are lower than the shell's in each channel in both states.
                    // For example, tamed red is 0.58 against 0.94, so the underside reads as
                    // shadow.
                    underside.m_104306_(
                            poseStack,
                            capConsumer,
                            packedLight,
                            OverlayTexture.f_118083_,
                            tamed
                                    ? 0.58F
                                    : 0.31F,
                            tamed
                                    ? 0.055F
                                    : 0.075F,
                            tamed
                                    ? 0.045F
                                    : 0.09F,
                            1.0F
                    );

                    // Spots are pure white (1, 1, 1) when tamed and dark (0.33, 0.07, 0.08)
                    // otherwise, so they stand out only on tamed entities.
                    spots.m_104306_(
                            poseStack,
                            capConsumer,
                            packedLight,
                            OverlayTexture.f_118083_,
                            tamed
                                    ? 1.0F
                                    : 0.33F,
                            tamed
                                    ? 1.0F
                                    : 0.07F,
                            tamed
                                    ? 1.0F
                                    : 0.08F,
                            1.0F
                    );
                } finally {
                    poseStack.m_85849_();
                }

                // Belly spots get their own push and use the lower mandible, so they track the
                // lower jaw rather than the upper one the cap uses.
                if (tamed) {
                    poseStack.m_85836_();

                    try {
                        head.m_171324_(
                                "mandibulaInf"
                        ).m_104299_(
                                poseStack
                        );

                        bellySpots.m_104306_(
                                poseStack,
                                capConsumer,
                                packedLight,
                                OverlayTexture.f_118083_,
                                1.0F,
                                1.0F,
                                1.0F,
                                1.0F
                        );
                    } finally {
                        poseStack.m_85849_();
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // Skip the cap for this frame.
            } finally {
                poseStack.m_85849_();
            }
        }
    }

    /**
     * Adds the shaman markings texture over the parent model with a white tint, once max health
     * reaches 15.5.
     */
    private static final class TamedMarkingsLayer
            extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {

        private TamedMarkingsLayer(
                RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent
        ) {
            super(parent);
        }

        @Override
        public void m_6494_(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                LivingEntity entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            // The same 15.5 threshold as isEightHeartTamed, written inline.
            if (entity.m_21233_() < 15.5F || entity.m_20145_()) {
                return;
            }

            m_117376_(
                    this.m_117386_(),
                    TAMED_MARKINGS,
                    poseStack,
                    buffer,
                    packedLight,
                    entity,
                    1.0F,
                    1.0F,
                    1.0F
            );
        }
    }
    /**
     * True when the entity's armor attribute carries the mod's frog armor visual modifier.
     * Entities without an armor attribute return false instead of failing.
     */
    private static boolean hasFrogArmor(LivingEntity entity) {
        AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
        return armor != null && armor.m_22111_(MelvaVel.FROG_ARMOR_VISUAL_MODIFIER_ID) != null;
    }

    /**
     * Draws the helmet mesh on the head of any froglin renderer it is added to, positioned per
     * species. The shell, bands and stitches use the rawhide texture and the horns use white, each
     * with a fixed tint.
     */
    private static final class FrogHelmetLayer extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {
        private final ModelPart helmet;
        private final ModelPart shell;
        private final ModelPart bands;
        private final ModelPart stitches;
        private final ModelPart hornCrown;

        private FrogHelmetLayer(RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent, ModelPart root) {
            super(parent);
            this.helmet = root.m_171324_("helmet");
            this.shell = helmet.m_171324_("shell");
            this.bands = helmet.m_171324_("bands");
            this.stitches = helmet.m_171324_("stitches");
            this.hornCrown = helmet.m_171324_("horn_crown");
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LivingEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Draws nothing without frog armor, or while the entity is invisible.
            if (!hasFrogArmor(entity) || entity.m_20145_()) return;
            // Reaching the head parts needs root(), which is only available when the parent model
            // is hierarchical; other models get no helmet.
            if (!(this.m_117386_() instanceof HierarchicalModel<?> model)) return;

            poseStack.m_85836_();
            try {
                ModelPart root = model.m_142109_();
                root.m_104299_(poseStack);
                ModelPart head = root.m_171324_("Cabeza");
                head.m_104299_(poseStack);
                // The entity's registry id picks the per-species mandible name, offset and scale
                // below.
                ResourceLocation entityKey = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
                boolean isFrogronk = FROGRONK.equals(entityKey);
                // The frogronk model names this part "MandibulaSup", while the other froglin
                // models use "mandibulasup".
                ModelPart upperMandible = head.m_171324_(isFrogronk ? "MandibulaSup" : "mandibulasup");
                upperMandible.m_104299_(poseStack);
                // Per-species offset and scale so the helmet sits on each head shape.
                double helmetY = isFrogronk ? (-8.0F / 16.0F)
                        : WOOLLY_FROGLIN.equals(entityKey) ? (-17.0F / 16.0F)
                        : (-12.0F / 16.0F);
                // Frogronk moves -8/16 = -0.5 block, woolly -17/16 = -1.0625 and every other
                // species -12/16 = -0.75; the negative y moves the helmet up.
                poseStack.m_85837_(0.0, helmetY, 0.0);
                // The frogronk helmet is widened to 1.43, flattened to 0.75 and deepened to 1.14;
                // woolly gets 1.48, 1.0 and 1.28; other species keep the mesh size.
                if (isFrogronk) poseStack.m_85841_(1.43F, 0.75F, 1.14F);
                else if (WOOLLY_FROGLIN.equals(entityKey)) poseStack.m_85841_(1.48F, 1.0F, 1.28F);

                // Shell, bands and stitches share one consumer; their tints drop in brightness in
                // that order, so the trim reads darker than the shell.
                VertexConsumer helmetConsumer = buffer.m_6299_(RenderType.m_110458_(RAWHIDE_HELMET));
                shell.m_104306_(poseStack, helmetConsumer, packedLight, OverlayTexture.f_118083_, 0.50F, 0.39F, 0.25F, 1.0F);
                bands.m_104306_(poseStack, helmetConsumer, packedLight, OverlayTexture.f_118083_, 0.34F, 0.25F, 0.15F, 1.0F);
                stitches.m_104306_(poseStack, helmetConsumer, packedLight, OverlayTexture.f_118083_, 0.20F, 0.15F, 0.09F, 1.0F);

                // Horns use the plain white texture, tinted by the vertex color.
                VertexConsumer hornConsumer = buffer.m_6299_(RenderType.m_110458_(WHITE_TEXTURE));
                // Horn tint (0.82, 0.74, 0.58) is lighter than any rawhide part.
                hornCrown.m_104306_(poseStack, hornConsumer, packedLight, OverlayTexture.f_118083_, 0.82F, 0.74F, 0.58F, 1.0F);
            } catch (IllegalArgumentException ignored) {
                // Skip the helmet for this frame.
            } finally {
                // Runs on every path, including the catch, so the pose stack is left as it was
                // found.
                poseStack.m_85849_();
            }
        }
    }

    /**
     * Draws the dark oak mask texture over the rider's whole model while frog armor is present and
     * the entity is visible.
     */
    private static final class ArmoredRiderMaskLayer
            extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {

        private ArmoredRiderMaskLayer(
                RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent
        ) {
            super(parent);
        }

        @Override
        public void m_6494_(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                LivingEntity entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            if (!hasFrogArmor(entity) || entity.m_20145_()) {
                return;
            }

            m_117376_(
                    this.m_117386_(),
                    ARMORED_RIDER_MASK,
                    poseStack,
                    buffer,
                    packedLight,
                    entity,
                    1.0F,
                    1.0F,
                    1.0F
            );
        }
    }

    /**
     * Reads the "variante" integer from the entity's saved data, which gives 0 when the key is
     * absent. Each call writes the entity's full data into a new tag, and the variant layers call
     * it once per frame per entity.
     */
    private static int getVariant(LivingEntity entity) {
        CompoundTag tag = new CompoundTag();
        entity.m_20240_(tag);
        return tag.m_128451_("variante");
    }

    /**
     * General overlay: a fixed texture drawn with a white tint once a tamed test passes. The
     * woolly flag chooses which test is used.
     */
    private static final class SimpleTamedOverlayLayer extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {
        private final ResourceLocation texture;
        private final boolean woolly;

        private SimpleTamedOverlayLayer(RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent,
                                        ResourceLocation texture, boolean woolly) {
            super(parent);
            this.texture = texture;
            this.woolly = woolly;
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LivingEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // With woolly set, the base follow range must exceed 20.005, so 20.0 fails and 24.0
            // passes; otherwise max health must be at least 15.5.
            boolean tamed = woolly ? entity.m_21172_(Attributes.f_22277_) > 20.005D : isEightHeartTamed(entity);
            if (!tamed || entity.m_20145_()) {
                return;
            }

            m_117376_(
                    this.m_117386_(),
                    this.texture,
                    poseStack,
                    buffer,
                    packedLight,
                    entity,
                    1.0F,
                    1.0F,
                    1.0F
            );
        }
    }

    /**
     * Draws one of three spot textures on the regular froglin, chosen by its saved variant number,
     * once max health reaches 15.5.
     */
    private static final class TamedRegularLayer
            extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {

        private TamedRegularLayer(
                RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent
        ) {
            super(parent);
        }

        @Override
        public void m_6494_(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                LivingEntity entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            if (!isEightHeartTamed(entity) || entity.m_20145_()) {
                return;
            }

            // 1 selects warm brown and 2 selects winter white. 0, negative numbers and anything
            // above 2 fall back to regular yellow.
            ResourceLocation texture = switch (getVariant(entity)) {
                case 1 -> WARM_BROWN;
                case 2 -> WINTER_WHITE;
                default -> REGULAR_YELLOW;
            };

            m_117376_(
                    this.m_117386_(),
                    texture,
                    poseStack,
                    buffer,
                    packedLight,
                    entity,
                    1.0F,
                    1.0F,
                    1.0F
            );
        }
    }

    /**
     * Saddle texture over the frogronk model, shown from max health 99.5, so 100 passes and 99
     * fails.
     */
    private static final class TamedRiderSaddleLayer
            extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {

        private TamedRiderSaddleLayer(
                RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent
        ) {
            super(parent);
        }

        @Override
        public void m_6494_(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                LivingEntity entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            if (entity.m_21233_() < 99.5F || entity.m_20145_()) return;
            m_117376_(this.m_117386_(), TAMED_RIDER_DARK_SADDLE, poseStack, buffer, packedLight, entity, 1.0F, 1.0F, 1.0F);
        }
    }
    /**
     * Draws one of four tamed textures on the gray froglin, chosen by its saved variant number.
     */
    private static final class TamedGrayFroglingLayer extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {
        private TamedGrayFroglingLayer(RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LivingEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            if (!isEightHeartTamed(entity) || entity.m_20145_()) {
                return;
            }

            // Clamps the saved variant to 0 through 3 before indexing, so -1 draws texture 0 and 7
            // draws texture 3.
            int variant = Math.max(0, Math.min(TAMED_GRAY_FROGLINGS.length - 1, getVariant(entity)));
            m_117376_(
                    this.m_117386_(),
                    TAMED_GRAY_FROGLINGS[variant],
                    poseStack,
                    buffer,
                    packedLight,
                    entity,
                    1.0F,
                    1.0F,
                    1.0F
            );
        }

    }

    /**
     * Full frogronk overlay, drawn at max health 99.5 or more, the same threshold as the saddle.
     */
    private static final class TamedFrogronkLayer
            extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {

        private TamedFrogronkLayer(
                RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent
        ) {
            super(parent);
        }

        @Override
        public void m_6494_(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                LivingEntity entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            if (entity.m_21233_() < 99.5F || entity.m_20145_()) {
                return;
            }

            m_117376_(
                    this.m_117386_(),
                    TAMED_FROGRONK,
                    poseStack,
                    buffer,
                    packedLight,
                    entity,
                    1.0F,
                    1.0F,
                    1.0F
            );
        }
    }

    /**
     * Draws two animated wings on the scorched froglin's body. The wing parts are this layer's own
     * and are re-posed every frame before drawing.
     */
    private static final class TamedScorchedWingLayer extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {
        private final ModelPart leftWing;
        private final ModelPart rightWing;

        private TamedScorchedWingLayer(RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent, ModelPart root) {
            super(parent);
            this.leftWing = root.m_171324_("left_wing");
            this.rightWing = root.m_171324_("right_wing");
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LivingEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Needs max health of at least 15.5, a visible entity and a hierarchical parent model
            // for root().
            if (!isEightHeartTamed(entity) || entity.m_20145_() || !(this.m_117386_() instanceof HierarchicalModel<?> model)) return;

            // A sine of ageInTicks times 1.55 gives one flap about every 4.05 ticks (2 pi / 1.55).
            // The entity id times 0.31 shifts the phase, so neighboring entities flap out of step.
            float flap = (float) Math.sin(ageInTicks * 1.55F + entity.m_19879_() * 0.31F);
            // With flap between -1 and 1, the left wing's Z rotation stays within -0.70 to 0.26
            // rad. The right wing mirrors it, and the values are overwritten each frame, so
            // nothing builds up.
            leftWing.f_104205_ = -0.22F - flap * 0.48F;
            rightWing.f_104205_ = 0.22F + flap * 0.48F;
            // A fixed Y rotation of 0.22 rad swings each wing slightly, in opposite directions,
            // about its pivot.
            leftWing.f_104204_ = -0.22F;
            rightWing.f_104204_ = 0.22F;

            // Only the root transform is applied, not the head's, so the wings follow the body
            // pivot at (±4, -15, 5). This push has its pop directly below.
            poseStack.m_85836_();
            ModelPart root = model.m_142109_();
            root.m_104299_(poseStack);
            renderWing(poseStack, buffer, packedLight, leftWing);
            renderWing(poseStack, buffer, packedLight, rightWing);
            poseStack.m_85849_();
        }

        /**
         * Applies one wing's pivot and rotation inside its own push, so the second wing does not
         * inherit the first one's transform.
         */
        private static void renderWing(PoseStack poseStack, MultiBufferSource buffer, int packedLight, ModelPart wing) {
            poseStack.m_85836_();
            wing.m_104299_(poseStack);

            // Translucent membrane first.
            wing.m_171324_("membrane").m_104306_(poseStack,
                    buffer.m_6299_(RenderType.m_110473_(WHITE_TEXTURE)),
                    packedLight, OverlayTexture.f_118083_, 0.92F, 0.12F, 0.045F, 0.82F);
            // Opaque bones on top.
            wing.m_171324_("bones").m_104306_(poseStack,
                    buffer.m_6299_(RenderType.m_110458_(WHITE_TEXTURE)),
                    packedLight, OverlayTexture.f_118083_, 0.32F, 0.025F, 0.018F, 1.0F);
            poseStack.m_85849_();
        }
    }

    /**
     * Draws the textured tongue mesh under the woolly froglin's lower jaw.
     */
    private static final class TamedWoollyTongueLayer extends RenderLayer<LivingEntity, EntityModel<LivingEntity>> {
        private final ModelPart tongue;

        private TamedWoollyTongueLayer(RenderLayerParent<LivingEntity, EntityModel<LivingEntity>> parent, ModelPart root) {
            super(parent);
            this.tongue = root.m_171324_("tongue");
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LivingEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // Needs max health of at least 27.5, a higher bar than the 15.5 used by the other
            // froglin layers.
            if (entity.m_21233_() < 27.5F || entity.m_20145_() || !(this.m_117386_() instanceof HierarchicalModel<?> model))
                return;

            poseStack.m_85836_();
            try {
                // Head then lower mandible, so the tongue follows the jaw when it opens.
                ModelPart head = model.m_142109_().m_171324_("Cabeza");
                head.m_104299_(poseStack);
                head.m_171324_("mandibulaInf").m_104299_(poseStack);
                // This render call passes no color, so the tongue texture shows in its own colors.
                this.tongue.m_104301_(poseStack, buffer.m_6299_(RenderType.m_110458_(WOOLLY_TONGUE)), packedLight, OverlayTexture.f_118083_);
            } catch (IllegalArgumentException ignored) {
                // Skip the tongue for this frame.
            } finally {
                poseStack.m_85849_();
            }
        }
    }

    /**
     * Registered on the Forge bus because RenderLivingEvent is a game event, unlike the renderer
     * and layer events above, which come on the mod bus.
     */
    @Mod.EventBusSubscriber(
            modid = "melvavel",
            value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.FORGE
    )
    public static final class BabyScaleEvents {
        private BabyScaleEvents() {
        }

        @SubscribeEvent
        public static void beforeRender(
                RenderLivingEvent.Pre<?, ?> event
        ) {
            // Only ageable mobs can be babies, so any other living entity is left alone.
            if (
                    !(
                            event.getEntity()
                                    instanceof AgeableMob baby
                    )
            ) {
                return;
            }

            // Adults, and entities the mod does not count as froglins, keep their normal size.
            if (
                    !baby.m_6162_()
                            || !MelvaVel.isFroglinsEntity(
                            baby
                    )
            ) {
                return;
            }

            ResourceLocation id =
                    BuiltInRegistries
                            .f_256780_
                            .m_7981_(
                                    baby.m_6095_()
                            );

            // Scorched babies scale to 10/21, about 0.476. Regular, tropical, woolly and gray
            // babies scale to 5/9, about 0.556. Every other matching baby scales to 1/3.
            float scale =
                    SCORCHED_FROGLIN.equals(
                            id
                    )
                            ? 10.0F / 21.0F
                            : (
                            REGULAR_FROGLIN.equals(
                                    id
                            )
                                    || TROPICAL_FROGLIN.equals(
                                    id
                            )
                                    || WOOLLY_FROGLIN.equals(
                                    id
                            )
                                    || GRAY_FROGLING.equals(
                                    id
                            )
                    )
                            ? 5.0F / 9.0F
                            : 1.0F / 3.0F;

            // Scales the event's pose stack before the model draws, so the body and every layer on
            // it shrink together.
            event.getPoseStack()
                    .m_85841_(
                            scale,
                            scale,
                            scale
                    );
        }
    }

}
