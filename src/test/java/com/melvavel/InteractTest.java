package com.melvavel;

import static com.melvavel.StandInWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract;
import net.rbk.froglins.Entidades.Entity.HostileFroglin;
import org.junit.jupiter.api.Test;

class InteractTest {
    private static final String B = "MelvaVelBefriended", T = "MelvaVelFrogronkTamed", W = "MelvaVelWaiting", O = "MelvaVelPlayerOwner";

    private static Item meat() {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("froglins", "raw_frog_meat"));
    }

    private static CompoundTag tag(Entity e) {
        return e.getPersistentData();
    }

    private static EntityInteract use(Player p, Entity target, ItemLike item, int count) {
        p.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.f_41583_ : new ItemStack(item, count));
        EntityInteract event = new EntityInteract(p, InteractionHand.MAIN_HAND, target);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    private static EntityInteract done(EntityInteract e, boolean handled) {
        assertEquals(handled, e.isCanceled());
        assertEquals(handled ? InteractionResult.SUCCESS : InteractionResult.PASS, e.getCancellationResult());
        return e;
    }

    private static int held(Player p) {
        return p.m_21205_().getCount();
    }

    private static String last(Player p) {
        List<String> m = p.getMessages();
        return m.isEmpty() ? null : m.get(m.size() - 1);
    }

    private static double attr(LivingEntity e, Attribute a) {
        return e.m_21051_(a).m_22135_();
    }

    private static void stats(LivingEntity e, double health, double damage) {
        assertEquals(health, e.m_21233_());
        assertEquals(health, e.m_21223_());
        assertEquals(damage, attr(e, Attributes.f_22281_));
    }

    private static void owned(Entity e, Player p, String key) {
        assertTrue(tag(e).m_128471_(key), key);
        assertEquals(p.m_20148_(), tag(e).m_128342_(O));
        assertFalse(tag(e).m_128471_(W));
    }

    private static long drops(Level l, Item item) {
        return l.getEntities().stream().filter(e -> e instanceof ItemEntity i && i.getItem().m_150930_(item)).count();
    }

    private static List<Mob> babies(Level l) {
        return l.getEntities().stream().filter(e -> e instanceof Mob m && m.m_6162_()).map(Mob.class::cast).toList();
    }

    private static Mob tamed(ServerLevel l, Player p, String id, ItemLike offer, double x, double z) {
        Mob m = spawn(l, id, x, z);
        p.setShiftKeyDown(true);
        done(use(p, m, offer, 1), true);
        return m;
    }

    private static Mob ronk(ServerLevel l, Player p, double x, double z) {
        Mob m = spawn(l, "frogronk", x, z);
        m.m_21153_(m.m_21233_());
        p.setShiftKeyDown(true);
        for (int i = 0; i < 3; i++) {
            done(use(p, m, meat(), 1), true);
        }
        return m;
    }

    /** rider on its frogronk, two gray froglings near it; paid three times. */
    private static Mob[] squad(ServerLevel l, Player p) {
        Mob mount = spawn(l, "frogronk", 3, 0), rider = spawn(l, "gray_rider_froglin", 3, 0);
        rider.m_7998_(mount, true);
        Mob[] s = {rider, mount, spawn(l, "gray_froglin", 5, 2), spawn(l, "gray_froglin", 1, -2)};
        p.setShiftKeyDown(true);
        for (int i = 0; i < 3; i++) {
            done(use(p, rider, i == 1 ? Items.f_151053_ : Items.f_42417_, 1), true);
        }
        return s;
    }

    @Test
    void offeringsTameEachTypeWithItsStats() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Object[][] cases = {{"froglin", Items.f_42780_, 40.0, 6.0}, {"tropical_froglin", Items.f_42533_, 40.0, 6.0},
                {"scorched_froglin", Items.f_42588_, 40.0, 6.0}, {"gray_shaman_froglin", Items.f_42500_, 32.0, 3.0}};
        for (int i = 0; i < cases.length; i++) {
            Mob m = tamed(l, p, (String) cases[i][0], (Item) cases[i][1], 40 * i, 40);
            owned(m, p, B);
            stats(m, (double) cases[i][2], (double) cases[i][3]);
            assertEquals(0, held(p));
        }
        Mob woolly = tamed(l, p, "woolly_froglin", Items.f_42574_, 0, 80);
        owned(woolly, p, B);
        stats(woolly, 60.0, 3.0);
        assertEquals(20.01, attr(woolly, Attributes.f_22277_));
        assertEquals(1, held(p));
        assertEquals(1, p.m_21205_().getDamageValue());

        Mob near = spawn(l, "skeleton_froglin", 200, 4), far = spawn(l, "skeleton_froglin", 200, 20);
        Mob shaman = tamed(l, p, "gray_shaman_froglin", Items.f_42500_, 200, 0);
        assertEquals(shaman.m_20148_(), tag(near).m_128342_("MelvaVelShamanOwner"));
        assertFalse(tag(far).m_128403_("MelvaVelShamanOwner"));

        Mob mush = spawn(l, "melvavel:mushroom_froglin", 0, 120);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41953_, 3));
        for (int i = 1; i <= 3; i++) {
            assertFalse(tag(mush).m_128471_(B));
            done(interact(p, mush), true);
            assertEquals(3 - i, held(p));
            if (i < 3) {
                assertEquals("Mushroom Froglin fed (" + i + "/3)", last(p));
            }
        }
        owned(mush, p, B);
        stats(mush, 40.0, 6.0);
    }

    @Test
    void tamingNeedsTheOfferingSneakingAndAServer() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Mob f = spawn(l, "froglin", 3, 0);
        done(use(p, f, Items.f_42533_, 1), false);
        p.setShiftKeyDown(false);
        done(use(p, f, Items.f_42780_, 1), false);
        Player client = new Player(new Level(true), "Alex");
        client.setShiftKeyDown(true);
        done(use(client, f, Items.f_42780_, 1), false);
        assertFalse(tag(f).m_128471_(B));
        assertEquals(1, held(client));

        // a creative player keeps the offering; an offering to a befriended one is taken but not used
        p.m_150110_().f_35937_ = true;
        tamed(l, p, "froglin", Items.f_42780_, 20, 0);
        assertEquals(1, held(p));
        p.m_150110_().f_35937_ = false;
        done(use(p, f, Items.f_42780_, 1), true);
        done(use(p, f, Items.f_42780_, 1), true);
        assertEquals(1, held(p));

        // being fed stops a wild froglin attacking the player
        Mob scorched = spawn(l, "scorched_froglin", 40, 0);
        p.setShiftKeyDown(false);
        scorched.m_6710_(p);
        assertSame(p, scorched.m_5448_());
        p.setShiftKeyDown(true);
        done(use(p, scorched, Items.f_42588_, 1), true);
        assertNull(scorched.m_5448_());
    }

    @Test
    void grayRiderPaidThriceTamesSquadAndMount() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Mob mount = spawn(l, "frogronk", 3, 0), rider = spawn(l, "gray_rider_froglin", 3, 0);
        rider.m_7998_(mount, true);
        Mob a = spawn(l, "gray_froglin", 5, 2), b = spawn(l, "gray_froglin", 1, -2), away = spawn(l, "gray_froglin", 40, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42417_));
        tick(l, 1);
        assertNull(rider.m_20202_());
        for (int i = 1; i <= 2; i++) {
            done(use(p, rider, i == 1 ? Items.f_42417_ : Items.f_151053_, 1), true);
            assertEquals("Gray Rider paid (" + i + "/3)", last(p));
            assertEquals(0, held(p));
            assertFalse(tag(rider).m_128471_(B));
        }
        done(use(p, rider, Items.f_42417_, 1), true);
        assertEquals("Gray Rider, Frogronk, and squad tamed!", last(p));
        assertEquals(0, held(p));
        owned(rider, p, B);
        stats(rider, 40.0, 8.0);
        for (Mob g : List.of(a, b)) {
            owned(g, p, B);
            assertEquals(rider.m_20148_(), tag(g).m_128342_("MelvaVelRiderRecruiter"));
            stats(g, 20.0, 6.0);
        }
        assertFalse(tag(away).m_128471_(B));
        owned(mount, p, T);
        stats(mount, 120.0, 12.0);
        assertSame(mount, rider.m_20202_());
        tick(l, 1);
        assertSame(rider, mount.m_20197_().get(0));
        assertSame(mount, a.m_20202_());
        assertSame(mount, b.m_20202_());
    }

    @Test
    void threeFrogMeatTameAFrogronk() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Mob f = spawn(l, "frogronk", 3, 0);
        f.m_21153_(f.m_21233_());
        for (int i = 1; i <= 2; i++) {
            done(use(p, f, meat(), 1), true);
            assertEquals("Frogronk fed (" + i + "/3)", last(p));
            assertEquals(0, held(p));
            assertFalse(tag(f).m_128471_(T));
        }
        done(use(p, f, meat(), 1), true);
        assertEquals("Frogronk tamed!", last(p));
        owned(f, p, T);
        stats(f, 120.0, 12.0);
    }

    @Test
    void frogronkTamingNeedsVariantZeroAndSneaking() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Mob other = spawn(l, "frogronk", 3, 0), plain = spawn(l, "frogronk", 30, 0);
        ((HostileFroglin) other).setVariant(1);
        other.m_21153_(80);
        plain.m_21153_(80);
        done(use(p, other, meat(), 1), false);
        p.setShiftKeyDown(false);
        done(use(p, plain, meat(), 1), false);
        assertEquals(1, held(p));
        assertEquals(0, tag(other).m_128451_("MelvaVelFrogronkFeeds") + tag(plain).m_128451_("MelvaVelFrogronkFeeds"));
    }

    @Test
    void ownerTogglesStayAndFollow() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true), stranger = player(l, null, false);
        Mob f = tamed(l, p, "froglin", Items.f_42780_, 20, 37);
        f.m_21573_().m_5624_(p, 1.0);
        done(use(p, f, null, 0), true);
        assertTrue(tag(f).m_128471_(W));
        assertEquals(1, tag(f).m_128451_("MelvaVelHomeChunkX"));
        assertEquals(2, tag(f).m_128451_("MelvaVelHomeChunkZ"));
        assertFalse(f.m_21573_().isInProgress());
        assertEquals("Froglin will guard and roam this chunk.", last(p));
        done(use(stranger, f, null, 0), false);
        assertTrue(tag(f).m_128471_(W));
        done(use(p, f, null, 0), true);
        assertFalse(tag(f).m_128471_(W));
        assertEquals("Froglin will follow you.", last(p));
    }

    @Test
    void riderSquadAndFrogronkStayOrFollowAsAGroup() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true), stranger = player(l, null, false);
        Mob[] s = squad(l, p);
        Mob rider = s[0], mount = s[1];
        done(use(p, rider, null, 0), true);
        assertEquals("Gray Rider will guard and roam this chunk.", last(p));
        for (Mob m : s) {
            assertTrue(tag(m).m_128471_(W), m.toString());
        }
        assertSame(mount, s[2].m_20202_());

        done(use(p, rider, null, 0), true);
        assertEquals("Gray Rider squad will follow you on foot.", last(p));
        assertTrue(tag(rider).m_128471_("MelvaVelRiderFootFollow"));
        assertFalse(tag(rider).m_128471_(W) || tag(s[2]).m_128471_(W) || tag(s[3]).m_128471_(W));
        assertTrue(tag(mount).m_128471_(W));

        done(use(stranger, mount, null, 0), false);
        assertTrue(tag(mount).m_128471_(W));
        done(use(p, mount, null, 0), true);
        assertEquals("Frogronk will follow you.", last(p));
        assertFalse(tag(mount).m_128471_(W) || tag(rider).m_128471_(W) || tag(rider).m_128471_("MelvaVelRiderFootFollow"));
        mount.m_6034_(40, 0, 20);
        done(use(p, mount, null, 0), true);
        assertEquals("Frogronk will guard and roam this chunk.", last(p));
        assertTrue(tag(mount).m_128471_(W));
        assertEquals(2, tag(mount).m_128451_("MelvaVelHomeChunkX"));
        assertEquals(1, tag(mount).m_128451_("MelvaVelHomeChunkZ"));
    }

    @Test
    void helmetArmoursAndShearsUnarmour() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Mob f = tamed(l, p, "froglin", Items.f_42780_, 3, 0);
        done(use(p, f, Items.f_42407_, 1), true);
        assertTrue(tag(f).m_128471_(MelvaVel.FROG_ARMOR_TAG));
        assertEquals(363, tag(f).m_128451_("MelvaVelLeatherArmorDurability"));
        assertEquals(3.0, attr(f, Attributes.f_22284_));
        assertEquals(0, held(p));
        assertEquals("Froglin armor equipped.", last(p));
        assertTrue(l.getPlayedSounds().contains(SoundEvents.f_11678_));
        done(use(p, f, Items.f_42574_, 1), true);
        assertFalse(tag(f).m_128471_(MelvaVel.FROG_ARMOR_TAG));
        assertEquals(0.0, attr(f, Attributes.f_22284_));
        assertEquals(1, drops(l, Items.f_42407_));
        assertEquals(1, held(p));
        assertEquals(1, p.m_21205_().getDamageValue());
        assertEquals("Froglin armor removed.", last(p));
    }

    @Test
    void armourOnlyForBefriendedNonShamans() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Mob wild = spawn(l, "froglin", 3, 0);
        Mob shaman = tamed(l, p, "gray_shaman_froglin", Items.f_42500_, 30, 0);
        Mob bare = tamed(l, p, "froglin", Items.f_42780_, 60, 0);
        for (Mob m : List.of(wild, shaman)) {
            done(use(p, m, Items.f_42407_, 1), false);
            assertFalse(tag(m).m_128471_(MelvaVel.FROG_ARMOR_TAG));
            assertEquals(0.0, attr(m, Attributes.f_22284_));
        }
        done(use(p, bare, Items.f_42574_, 1), false);
        assertEquals(0, p.m_21205_().getDamageValue());
        assertEquals(0, drops(l, Items.f_42407_));
    }

    @Test
    void frogMeatHealsSixHearts() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        Mob f = spawn(l, "frogronk", 3, 0);
        float before = f.m_21223_();
        done(use(p, f, meat(), 1), true);
        assertEquals(before + 12.0f, f.m_21223_());
        assertEquals(0, held(p));
        assertEquals("Froglin healed by 6 hearts.", last(p));
    }

    @Test
    void healingRules() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Mob friend = tamed(l, p, "froglin", Items.f_42780_, 3, 0);
        friend.m_21153_(10);
        p.setShiftKeyDown(false);
        done(use(p, friend, Items.f_42780_, 1), true);
        assertEquals(22.0f, friend.m_21223_());
        Mob wild = spawn(l, "froglin", 30, 0);
        wild.m_21153_(4);
        done(use(p, wild, Items.f_42780_, 1), false);
        assertEquals(4.0f, wild.m_21223_());
        // a hurt frogronk offered meat while sneaking is healed, not fed
        p.setShiftKeyDown(true);
        Mob ronk = spawn(l, "frogronk", 60, 0);
        ronk.m_21153_(30);
        done(use(p, ronk, meat(), 1), true);
        assertEquals(42.0f, ronk.m_21223_());
        assertEquals(0, tag(ronk).m_128451_("MelvaVelFrogronkFeeds"));
        p.m_150110_().f_35937_ = true;
        done(use(p, ronk, meat(), 1), true);
        assertEquals(1, held(p));
    }

    @Test
    void twoFedFroglinsGetABabyBetweenThem() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        Mob a = spawn(l, "froglin", 0, 0), b = spawn(l, "froglin", 4, 2);
        done(use(p, a, meat(), 1), true);
        assertEquals(0, held(p));
        assertTrue(babies(l).isEmpty());
        done(use(p, b, meat(), 1), true);
        List<Mob> born = babies(l);
        assertEquals(1, born.size());
        Mob baby = born.get(0);
        assertSame(a.m_6095_(), baby.m_6095_());
        assertEquals(2.0, baby.m_20185_());
        assertEquals(1.0, baby.m_20189_());
        assertFalse(tag(baby).m_128471_(B));
        assertEquals(6000L, tag(a).m_128454_("MelvaVelBreedReadyTick"));
        assertEquals(6000L, tag(b).m_128454_("MelvaVelBreedReadyTick"));
        done(use(p, a, meat(), 1), true);
        assertEquals("This frog is not ready to breed again yet.", last(p));
        assertEquals(1, held(p));
        tick(l, 6000);
        int said = p.getMessages().size();
        done(use(p, a, meat(), 1), true);
        assertEquals(said, p.getMessages().size());
        assertEquals(0, held(p));
        assertTrue(tag(a).m_128471_("MelvaVelBreedFed"));
    }

    @Test
    void breedingRules() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Mob a = tamed(l, p, "froglin", Items.f_42780_, 0, 0), b = tamed(l, p, "froglin", Items.f_42780_, 4, 0);
        done(use(p, a, meat(), 1), true);
        done(use(p, b, meat(), 1), true);
        Mob baby = babies(l).get(0);
        owned(baby, p, B);

        Mob ra = ronk(l, p, 0, 30), rb = ronk(l, p, 4, 30);
        done(use(p, ra, MelvaVel.RAW_FROGRONK_MEAT.get(), 1), true);
        done(use(p, rb, MelvaVel.RAW_FROGRONK_MEAT.get(), 1), true);
        assertEquals(2, babies(l).size());
        Mob calf = babies(l).stream().filter(m -> m != baby).findFirst().orElseThrow();
        assertSame(ra.m_6095_(), calf.m_6095_());
        owned(calf, p, T);

        // a mate must be the same type and within 8 blocks
        Mob lone = spawn(l, "froglin", 0, 60), tropical = spawn(l, "tropical_froglin", 2, 60), far = spawn(l, "froglin", 0, 72);
        for (Mob m : List.of(lone, tropical, far)) {
            done(use(p, m, meat(), 1), true);
            assertTrue(tag(m).m_128471_("MelvaVelBreedFed"));
        }
        assertEquals(2, babies(l).size());
    }

    @Test
    void befriendedMushroomFroglinFedAMushroomDropsStew() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        Mob wild = spawn(l, "melvavel:mushroom_froglin", 30, 0);
        Mob m = spawn(l, "melvavel:mushroom_froglin", 3, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41953_, 3));
        for (int i = 0; i < 3; i++) {
            interact(p, m);
        }
        done(use(p, m, Items.f_41952_, 2), true);
        assertEquals(1, held(p));
        assertEquals(1, drops(l, Items.f_42400_));
        assertTrue(l.getPlayedSounds().contains(SoundEvents.f_12073_));
        p.setShiftKeyDown(false);
        done(use(p, wild, Items.f_41952_, 2), false);
        assertEquals(1, drops(l, Items.f_42400_));
    }
}
