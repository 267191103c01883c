/*
 * Checks the client-side look of froglins by rendering each mob into a RecordingBufferSource and
 * comparing the recorded draws. mob creates a mob from a namespaced id, sets persistent-data tags
 * and an age, and adds it to the level. draw renders it and checks that each melvavel texture
 * exists under src/main/resources. key turns one draw into a short string, and keys and plus build
 * the lists the tests compare. Tags such as MelvaVelBefriended, MelvaVelFrogronkTamed and
 * MelvaVelLeatherArmor decide which layers appear. Tests that use the mushroom froglin tick the
 * level before drawing, because its tamed texture only shows after a tick.
 */
package com.melvavel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RecordingBufferSource.Draw;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.rbk.froglins.Entidades.Entity.Froglin;
import net.rbk.froglins.Entidades.Entity.HostileFroglin;
import org.junit.jupiter.api.Test;

class ClientLookTest {
    /**
     * Tag names written into persistent data, plus the id of the mod's own mushroom froglin; mob
     * uses any id that contains a colon unchanged.
     */
    private static final String BEFRIENDED = "MelvaVelBefriended", FROGRONK_TAMED = "MelvaVelFrogronkTamed", ARMOR = "MelvaVelLeatherArmor",
            MUSH = "melvavel:mushroom_froglin";
    /**
     * Expected keys for the four helmet draws, in order: three tinted frog_rawhide_helmet draws,
     * then a tinted white one, written the way key formats them.
     */
    private static final List<String> HELMET = List.of("frog_rawhide_helmet(0.5,0.39,0.25,1.0)",
            "frog_rawhide_helmet(0.34,0.25,0.15,1.0)", "frog_rawhide_helmet(0.2,0.15,0.09,1.0)", "white(0.82,0.74,0.58,1.0)");
    /**
     * A type with no renderer, used to show that the baby scaling leaves non-froglin mobs alone.
     */
    private static final ResourceLocation COW = new ResourceLocation("cow");
    /**
     * JUnit 5 makes a new instance for each test method, so this counter restarts in every test
     * and the first mob gets 100, the next 200, and so on.
     */
    private int x;

    static {
        // Registers the local Cow class under minecraft:cow only if nothing is registered there
        // yet, so a second class load does not register it again.
        if (BuiltInRegistries.f_256780_.m_7745_(COW) == null)
            BuiltInRegistries.f_256780_.register(COW, EntityType.Builder.<Cow>m_20704_(Cow::new, MobCategory.CREATURE).m_20712_("cow"));
    }

    private Mob mob(ServerLevel level, String id, int age, String... tags) {
        // Ids without a colon are taken as froglins ids, so "froglin" becomes froglins:froglin
        // while MUSH stays melvavel:mushroom_froglin.
        Mob mob = (Mob) BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(id.contains(":") ? id : "froglins:" + id))
                .m_20615_(level);
        mob.m_6034_(x += 100, 0, 0);
        for (String tag : tags) mob.getPersistentData().m_128379_(tag, true);
        ((AgeableMob) mob).m_146762_(age);
        level.m_7967_(mob);
        return mob;
    }

    private static List<Draw> draw(Entity entity) {
        RecordingBufferSource buffers = new RecordingBufferSource();
        EntityRenderDispatcher.render(entity, new PoseStack(), buffers);
        for (Draw draw : buffers.draws()) {
            ResourceLocation texture = draw.type().texture();
            // Only melvavel textures are looked for on disk. The path is relative to the working
            // directory, so the tests must run from the project root.
            if (texture.m_135827_().equals("melvavel"))
                assertTrue(Files.isRegularFile(Path.of("src/main/resources/assets/melvavel", texture.m_135815_())), texture.toString());
        }
        return buffers.draws();
    }

    /**
     * Drops the folder and ".png", adds "~" for entity_translucent draws, and adds the RGBA tint
     * only when it is not pure white. For example, a translucent white.png tinted
     * (0.92,0.12,0.045,0.82) becomes white~(0.92,0.12,0.045,0.82), and an untinted froglin.png
     * becomes froglin.
     */
    private static String key(Draw draw) {
        String path = draw.type().texture().m_135815_();
        String key = path.substring(path.lastIndexOf('/') + 1).replace(".png", "")
                + (draw.type().kind().equals("entity_translucent") ? "~" : "");
        // The float == checks are exact, so a tint channel of 0.9999 still prints the tint.
        return draw.r() == 1F && draw.g() == 1F && draw.b() == 1F && draw.a() == 1F ? key
                : key + "(" + draw.r() + "," + draw.g() + "," + draw.b() + "," + draw.a() + ")";
    }

    private static List<String> keys(Entity entity) {
        return draw(entity).stream().map(ClientLookTest::key).toList();
    }

    /**
     * Returns a new mutable list and leaves both inputs unchanged.
     */
    private static List<String> plus(List<String> head, List<String> tail) {
        List<String> all = new ArrayList<>(head);
        all.addAll(tail);
        return all;
    }

    private static void assertScale(float sx, float sy, float sz, Draw draw) {
        // The 1e-6 tolerance allows for float rounding in scales such as 5/9 and 10/21.
        assertArrayEquals(new float[] {sx, sy, sz}, new float[] {draw.scaleX(), draw.scaleY(), draw.scaleZ()}, 1e-6F);
    }

    @Test
    void mushroomFroglinRendererPicksTextureByTamedAppearanceAndShrinksBabies() {
        ServerLevel level = StandInWorld.level();
        Mob mushroom = mob(level, MUSH, 0);
        assertNotNull(EntityRenderDispatcher.getRenderer(mushroom));
        assertEquals("mushroom_froglin_burgundy_v3", keys(mushroom).get(0));
        mushroom.getPersistentData().m_128379_(BEFRIENDED, true);
        // Setting the tag alone does not change the texture; it changes only after the tick below.
        assertEquals("mushroom_froglin_burgundy_v3", keys(mushroom).get(0));
        StandInWorld.tick(level, 1);
        assertEquals("mushroom_froglin_red_v7", keys(mushroom).get(0));
        assertScale(1F, 1F, 1F, draw(mushroom).get(0));
        // A mushroom froglin spawned with age -1 draws its first part at 0.2 on every axis,
        // against 1 for the adult above.
        assertScale(0.2F, 0.2F, 0.2F, draw(mob(level, MUSH, -1)).get(0));
    }

    @Test
    void modelLayersBakeWithThePartsTheLayersDraw() {
        ServerLevel level = StandInWorld.level();
        Mob mushroom = mob(level, MUSH, 0, BEFRIENDED);
        StandInWorld.tick(level, 1);
        // Cube counts per draw, in draw order, tie each layer's baked model to the parts it
        // renders; adding or removing a part in any layer changes these lists.
        assertEquals(List.of(4, 6, 13, 1, 6, 2), draw(mushroom).stream().map(Draw::cubes).toList());
        assertEquals(List.of(4, 5, 4, 5, 6), draw(mob(level, "froglin", 0, ARMOR)).stream().map(Draw::cubes).toList());
        assertEquals(List.of(4, 3, 3, 3, 3), draw(mob(level, "scorched_froglin", 0, BEFRIENDED)).stream().map(Draw::cubes).toList());
        assertEquals(List.of(4, 4), draw(mob(level, "woolly_froglin", 0, BEFRIENDED)).stream().map(Draw::cubes).toList());
    }

    @Test
    void tamedFroglinsGetTheirRenderLayers() {
        ServerLevel level = StandInWorld.level();
        // Each befriended species draws its base texture and then one tamed layer; the frogronk
        // gets its layers from FROGRONK_TAMED, not BEFRIENDED.
        assertEquals(List.of("gray_shaman_froglin", "tamed_shaman_markings_v3"), keys(mob(level, "gray_shaman_froglin", 0, BEFRIENDED)));
        assertEquals(List.of("froglin", "tamed_regular_yellow_spots_v2"), keys(mob(level, "froglin", 0, BEFRIENDED)));
        assertEquals(List.of("tropical_froglin", "tamed_tropical_yellow_belly_red_eyes"), keys(mob(level, "tropical_froglin", 0, BEFRIENDED)));
        assertEquals(List.of("gray_rider_froglin", "tamed_gray_rider_v3"), keys(mob(level, "gray_rider_froglin", 0, BEFRIENDED)));
        // On a rider, ARMOR adds a mask draw after the tamed layer instead of the four helmet
        // draws.
        assertEquals(List.of("gray_rider_froglin", "tamed_gray_rider_v3", "armored_rider_dark_oak_mask"),
                keys(mob(level, "gray_rider_froglin", 0, BEFRIENDED, ARMOR)));
        assertEquals(List.of("gray_froglin", "tamed_gray_frogling_1"), keys(mob(level, "gray_froglin", 0, BEFRIENDED)));
        assertEquals(List.of("frogronk", "tamed_frogronk_v6", "tamed_rider_dark_saddle"), keys(mob(level, "frogronk", 0, FROGRONK_TAMED)));
        assertEquals(plus(List.of("froglin", "tamed_regular_yellow_spots_v2"), HELMET), keys(mob(level, "froglin", 0, BEFRIENDED, ARMOR)));
        // The scorched froglin's tamed layers are untextured white draws, a translucent tinted one
        // alternating with an opaque tinted one.
        String membrane = "white~(0.92,0.12,0.045,0.82)", bones = "white(0.32,0.025,0.018,1.0)";
        assertEquals(List.of("scorched_froglin", membrane, bones, membrane, bones), keys(mob(level, "scorched_froglin", 0, BEFRIENDED)));
        assertEquals(List.of("woolly_froglin", "tamed_woolly_tongue"), keys(mob(level, "woolly_froglin", 0, BEFRIENDED)));
        // Both are spawned before one shared tick, which the tamed mushroom froglin needs before
        // its red texture shows.
        Mob wild = mob(level, MUSH, 0), tamed = mob(level, MUSH, 0, BEFRIENDED);
        StandInWorld.tick(level, 1);
        assertEquals(List.of("mushroom_froglin_burgundy_v3", "white(0.5,0.16,0.18,1.0)", "white(0.31,0.075,0.09,1.0)",
                "white(0.33,0.07,0.08,1.0)"), keys(wild));
        assertEquals(List.of("mushroom_froglin_red_v7", "white", "white(0.94,0.1,0.08,1.0)", "white(0.58,0.055,0.045,1.0)",
                "white", "white"), keys(tamed));
    }

    @Test
    void variantsPickTheirTexturesAndGrayFroglingVariantsAreClamped() {
        ServerLevel level = StandInWorld.level();
        Froglin regular = (Froglin) mob(level, "froglin", 0, BEFRIENDED);
        Map<Integer, String> spots = Map.of(1, "tamed_warm_brown_spots_v3", 2, "tamed_winter_white_blue_eyes",
                5, "tamed_regular_yellow_spots_v2");
        // Map.of gives no iteration order, so each variant's check must not depend on the variants
        // set before it.
        spots.forEach((variant, texture) -> {
            regular.setVariant(variant);
            assertEquals(texture, keys(regular).get(1));
        });
        HostileFroglin frogling = (HostileFroglin) mob(level, "gray_froglin", 0, BEFRIENDED);
        // Values above 3 give the same texture as 3, and values below 1 give the one ending in _1.
        // For example, 9 gives tamed_gray_frogling_4 and -2 gives tamed_gray_frogling_1.
        Map<Integer, String> froglings = Map.of(1, "tamed_gray_frogling_2", 2, "tamed_gray_frogling_3",
                3, "tamed_gray_frogling_4", 9, "tamed_gray_frogling_4", -2, "tamed_gray_frogling_1");
        froglings.forEach((variant, texture) -> {
            frogling.setVariant(variant);
            assertEquals(texture, keys(frogling).get(1));
        });
    }

    @Test
    void wildAndInvisibleFroglinsGetNoLayers() {
        ServerLevel level = StandInWorld.level();
        for (String id : List.of("gray_shaman_froglin", "froglin", "tropical_froglin", "gray_rider_froglin", "gray_froglin",
                "frogronk", "scorched_froglin", "woolly_froglin", MUSH)) {
            // MUSH is skipped in the wild check, because a wild mushroom froglin also draws three
            // tinted layers besides its base texture.
            if (!id.equals(MUSH)) assertEquals(List.of(id), keys(mob(level, id, 0)), id);
            Mob hidden = mob(level, id, 0, BEFRIENDED, FROGRONK_TAMED, ARMOR);
            hidden.setInvisible(true);
            // The tick runs before drawing, so whatever the tags set up on tick is in place and
            // invisibility must still hide it.
            StandInWorld.tick(level, 1);
            assertEquals(List.of(), draw(hidden), id);
        }
    }

    @Test
    void armourAloneDrawsTheHelmetOrMaskPlacedPerSpecies() {
        ServerLevel level = StandInWorld.level();
        for (String id : List.of("froglin", "tropical_froglin", "scorched_froglin", "gray_froglin")) {
            List<Draw> draws = draw(mob(level, id, 0, ARMOR));
            assertEquals(plus(List.of(id), HELMET), draws.stream().map(ClientLookTest::key).toList(), id);
            // Index 1 is the first helmet draw, and for these four species it is unscaled.
            assertScale(1F, 1F, 1F, draws.get(1));
        }
        assertEquals(List.of("gray_rider_froglin", "armored_rider_dark_oak_mask"), keys(mob(level, "gray_rider_froglin", 0, ARMOR)));
        List<Draw> frogronk = draw(mob(level, "frogronk", 0, ARMOR));
        assertEquals(plus(List.of("frogronk"), HELMET), frogronk.stream().map(ClientLookTest::key).toList());
        // subList(1, 5) covers exactly the four helmet draws after the base texture, and each is
        // scaled per axis for this species.
        frogronk.subList(1, 5).forEach(draw -> assertScale(1.43F, 0.75F, 1.14F, draw));
        List<Draw> woolly = draw(mob(level, "woolly_froglin", 0, ARMOR));
        assertEquals(plus(List.of("woolly_froglin"), HELMET), woolly.stream().map(ClientLookTest::key).toList());
        woolly.subList(1, 5).forEach(draw -> assertScale(1.48F, 1F, 1.28F, draw));
        List<Draw> cap = draw(mob(level, MUSH, 0, ARMOR));
        // The armoured mushroom froglin makes four draws whose keys are not checked; the three
        // after the base draw share one uniform scale.
        assertEquals(4, cap.size());
        cap.subList(1, 4).forEach(draw -> assertScale(1.12F, 1.12F, 1.12F, draw));
    }

    @Test
    void babyFroglinsAreScaledBySpecies() {
        ServerLevel level = StandInWorld.level();
        Map<String, Float> scales = new LinkedHashMap<>();
        // The LinkedHashMap keeps insertion order, so failures come in a fixed order. Scales are
        // 10/21 for scorched, 5/9 for the next four species and 1/3 for the last four, with every
        // adult at 1.
        scales.put("scorched_froglin", 10F / 21F);
        for (String id : List.of("froglin", "tropical_froglin", "woolly_froglin", "gray_froglin")) scales.put(id, 5F / 9F);
        for (String id : List.of("gray_shaman_froglin", "skeleton_froglin", "gray_rider_froglin", "frogronk")) scales.put(id, 1F / 3F);
        scales.forEach((id, scale) -> {
            assertScale(scale, scale, scale, draw(mob(level, id, -1)).get(0));
            assertScale(1F, 1F, 1F, draw(mob(level, id, 0)).get(0));
        });
        // The calf is never added to the level. It has no renderer, and posting a Pre render event
        // for it leaves a fresh PoseStack at scale 1, so babies of other types are not shrunk.
        AgeableMob calf = (AgeableMob) BuiltInRegistries.f_256780_.m_7745_(COW).m_20615_(level);
        calf.m_146762_(-1);
        assertNull(EntityRenderDispatcher.getRenderer(calf));
        PoseStack pose = new PoseStack();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(calf, null, 1F, pose, new RecordingBufferSource(), 0));
        assertArrayEquals(new float[] {1F, 1F, 1F}, new float[] {pose.scaleX(), pose.scaleY(), pose.scaleZ()});
    }

    /**
     * A minimal Animal for the registration above; no test here calls its override.
     */
    private static final class Cow extends Animal {
        Cow(EntityType<Cow> type, Level level) {
            super(type, level);
        }

        @Override
        public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
            return null;
        }
    }
}
