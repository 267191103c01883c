package com.melvavel;

import static com.melvavel.StandInWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.*;
import net.minecraft.world.item.*;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.rbk.froglins.Entidades.Entity.HostileFroglin;
import org.junit.jupiter.api.Test;

class LevelTickTest {
    static final Comparator<Entity> BY_UUID = Comparator.comparing(e -> e.m_20148_().toString());

    static Item meat() {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("froglins", "raw_frog_meat"));
    }

    static Mob add(ServerLevel l, String id, double x, double z, Object... tags) {
        Mob m = (Mob) BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(id.contains(":") ? id : "froglins:" + id)).m_20615_(l);
        CompoundTag t = m.getPersistentData();
        for (int i = 0; i < tags.length; i += 2) {
            if (tags[i + 1] instanceof UUID u) t.m_128362_("MelvaVel" + tags[i], u);
            else t.m_128379_("MelvaVel" + tags[i], (Boolean) tags[i + 1]);
        }
        m.m_6034_(x, 0, z);
        l.m_7967_(m);
        return m;
    }

    static Mob pet(ServerLevel l, String id, double x, double z, Player p) {
        return add(l, id, x, z, id.equals("frogronk") ? "FrogronkTamed" : "Befriended", true, "PlayerOwner", p.m_20148_());
    }

    static List<Mob> recruits(ServerLevel l, Mob rider, Player p, int n) {
        List<Mob> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(add(l, "gray_froglin", 2, i - 2, "Befriended", true, "PlayerOwner", p.m_20148_(), "RiderRecruiter", rider.m_20148_()));
        }
        out.sort(BY_UUID);
        return out;
    }

    static List<Mob> mobs(ServerLevel l, String path) {
        return l.getEntities().stream().filter(e -> e instanceof Mob && BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).m_135815_().equals(path))
                .map(Mob.class::cast).toList();
    }

    static <T> List<T> all(ServerLevel l, Class<T> type) {
        return l.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static List<Mob> minions(ServerLevel l, Mob shaman) {
        return mobs(l, "skeleton_froglin").stream().filter(k -> shaman.m_20148_().equals(k.getPersistentData().m_128342_("MelvaVelShamanOwner"))).toList();
    }

    static Vec3 nav(Mob m) {
        return m.m_21573_().getTargetPos();
    }

    static Vec3 dir(double x, double y, double z, double length) {
        return new Vec3(x, y, z).m_82541_().m_82490_(length);
    }

    static void vec(double x, double y, double z, Vec3 actual) {
        assertNotNull(actual);
        assertEquals(x, actual.f_82479_, 1e-9, "x of " + actual);
        assertEquals(y, actual.f_82480_, 1e-9, "y of " + actual);
        assertEquals(z, actual.f_82481_, 1e-9, "z of " + actual);
    }

    static void vec(Vec3 expected, Vec3 actual) {
        vec(expected.f_82479_, expected.f_82480_, expected.f_82481_, actual);
    }

    static boolean aims(Projectile shot, Entity at) {
        Vec3 to = at.m_20182_().m_82520_(0, 0.25, 0).m_82546_(shot.m_20182_()).m_82541_();
        return shot.m_20184_().m_82541_().m_82526_(to) > 0.98;
    }

    @Test
    void offeringDrawsAWildFroglinToThePlayer() {
        ServerLevel l = level();
        ServerPlayer p = player(l, Items.f_42780_, true);
        Mob f = spawn(l, "froglin", 5, 0), foe = spawn(l, "skeleton_froglin", 60, 0);
        f.m_6710_(foe);
        tick(l, 1);
        assertNull(f.m_5448_());
        assertSame(p, f.m_21573_().getTargetEntity());
        assertEquals(0.65, f.m_21573_().getSpeed());
        assertSame(p, f.m_21563_().getLookAtEntity());
    }

    @Test
    void eachWildTypeAnswersOnlyItsOwnOffering() {
        String[] ids = {"froglin", "tropical_froglin", "woolly_froglin", "melvavel:mushroom_froglin", "scorched_froglin", "gray_shaman_froglin", "frogronk"};
        Item[] offers = {Items.f_42780_, Items.f_42533_, Items.f_42574_, Items.f_41953_, Items.f_42588_, Items.f_42500_, meat()};
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < ids.length; j++) {
                ServerLevel l = level();
                ServerPlayer p = player(l, offers[j], true);
                Mob m = spawn(l, ids[i], 4, 0);
                tick(l, 1);
                assertEquals(i == j ? p : null, m.m_21573_().getTargetEntity(), ids[i] + " offered item " + j);
                assertEquals(i == j ? p : null, m.m_21563_().getLookAtEntity(), ids[i] + " offered item " + j);
                if (i == j) {
                    assertEquals(i == 6 ? 0.75 : 0.65, m.m_21573_().getSpeed(), ids[i]);
                }
            }
        }
    }

    @Test
    void offeringReachesTheNearestSneakingPlayerWithin16BlocksAndOnlyVariant0Frogronks() {
        ServerLevel l = level();
        Mob f = spawn(l, "froglin", 0, 0);
        ServerPlayer edge = player(l, Items.f_42780_, true), standing = player(l, Items.f_42780_, false);
        edge.m_6034_(16, 0, 0);
        standing.m_6034_(2, 0, 0);
        tick(l, 1);
        assertSame(edge, f.m_21573_().getTargetEntity());
        ServerPlayer offHand = player(l, null, true);
        offHand.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.f_42780_));
        offHand.m_6034_(0, 0, -10);
        tick(l, 1);
        assertSame(offHand, f.m_21573_().getTargetEntity());

        ServerLevel far = level();
        Mob g = spawn(far, "froglin", 0, 0);
        player(far, Items.f_42780_, true).m_6034_(16.1, 0, 0);
        HostileFroglin ronk = (HostileFroglin) spawn(far, "frogronk", 100, 0);
        ronk.setVariant(1);
        player(far, meat(), true).m_6034_(100, 0, 4);
        tick(far, 1);
        assertNull(g.m_21573_().getTargetEntity());
        assertNull(ronk.m_21573_().getTargetEntity());
        assertNull(ronk.m_21563_().getLookAtEntity());
    }

    @Test
    void wildGrayRiderOfferedGoldDismountsAndCalmsItsGroup() {
        ServerLevel l = level();
        ServerPlayer p = player(l, Items.f_42417_, true);
        Mob mount = spawn(l, "frogronk", 0, 6), rider = spawn(l, "gray_rider_froglin", 0, 6), frog = spawn(l, "gray_froglin", 0, 6);
        Mob prey = spawn(l, "froglin", 0, 60);
        rider.m_7998_(mount, true);
        frog.m_7998_(mount, true);
        List<Mob> group = List.of(mount, rider, frog);
        group.forEach(m -> m.m_6710_(prey));
        mount.m_21573_().m_26519_(9, 0, 9, 1);
        tick(l, 1);
        assertFalse(rider.m_20159_());
        assertEquals(List.of(frog), mount.m_20197_());
        assertEquals(mount.m_20148_(), rider.getPersistentData().m_128342_("MelvaVelRiderOriginalMount"));
        assertSame(p, rider.m_21573_().getTargetEntity());
        assertEquals(0.55, rider.m_21573_().getSpeed());
        assertFalse(mount.m_21573_().isInProgress());
        for (Mob m : group) {
            assertNull(m.m_5448_());
            assertSame(p, m.m_21563_().getLookAtEntity());
        }
    }

    @Test
    void wildShamanOfferedABoneCallsOffOnlyItsOwnSkeletons() {
        ServerLevel l = level();
        player(l, Items.f_42500_, true);
        spawn(l, "gray_shaman_froglin", 4, 0);
        Mob own = spawn(l, "skeleton_froglin", 6, 0), stray = spawn(l, "skeleton_froglin", 40, 0), prey = spawn(l, "froglin", 0, 60);
        stray.m_6034_(6, 0, 3);
        own.m_6710_(prey);
        stray.m_6710_(prey);
        tick(l, 1);
        assertNull(own.m_5448_());
        assertSame(prey, stray.m_5448_());
    }

    @Test
    void tamedFollowerWalksToItsStandingOwnerWhenTooFar() {
        ServerLevel l = level();
        ServerPlayer p = player(l, Items.f_42780_, true);
        Mob f = spawn(l, "froglin", 3, 0);
        interact(p, f);
        f.m_6034_(9.6, 0, 0);
        tick(l, 1);
        assertSame(p, f.m_21573_().getTargetEntity());
        assertEquals(1.1, f.m_21573_().getSpeed());
        f.m_6034_(9.4, 0, 0);
        tick(l, 1);
        assertFalse(f.m_21573_().isInProgress());
    }

    @Test
    void followersOfAMovingOwnerTakeSlotsBehindItInRowsOfThree() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        p.m_20334_(0.3, 0, 0);
        String[] ids = {"froglin", "woolly_froglin", "gray_shaman_froglin", "woolly_froglin", "melvavel:mushroom_froglin"};
        List<Mob> party = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            party.add(pet(l, ids[i], 4 + i, 6, p));
        }
        party.sort(BY_UUID);
        Mob settled = party.get(4);
        settled.m_6034_(-9.25, 0, -2);
        settled.m_21573_().m_26519_(50, 0, 50, 1);
        tick(l, 1);
        for (int slot = 0; slot < 4; slot++) {
            Mob m = party.get(slot);
            vec(-6.5 - slot / 3 * 2.75, 0, new int[] {0, -3, 3}[slot % 3], nav(m));
            boolean woolly = BuiltInRegistries.f_256780_.m_7981_(m.m_6095_()).m_135815_().equals("woolly_froglin");
            assertEquals(woolly ? 0.935 : 1.1, m.m_21573_().getSpeed(), 1e-9);
        }
        assertFalse(settled.m_21573_().isInProgress());
    }

    @Test
    void companionsTooFarFromTheirOwnerAreTeleportedBesideIt() {
        for (double[] at : new double[][] {{18.5, 0, 0}, {0, 6, -8.5}}) {
            ServerLevel l = level();
            ServerPlayer p = player(l, null, false);
            Mob f = pet(l, "froglin", 0, 0, p);
            f.m_6034_(at[0], at[1], at[2]);
            f.m_21573_().m_26519_(50, 0, 50, 1);
            tick(l, 1);
            assertEquals(0, f.m_20186_());
            assertEquals(3, Math.hypot(f.m_20185_(), f.m_20189_()), 1e-9);
            assertFalse(f.m_21573_().isInProgress());
        }
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        Mob foe = spawn(l, "gray_froglin", 0, 300), fighting = pet(l, "frogronk", 0, 19.5, p), stray = pet(l, "frogronk", 0, -21, p);
        fighting.m_6710_(foe);
        stray.m_6710_(foe);
        tick(l, 1);
        assertEquals(19.5, fighting.m_20189_());
        assertSame(foe, fighting.m_5448_());
        assertEquals(5.5, Math.hypot(stray.m_20185_(), stray.m_20189_()), 1e-9);
        assertNull(stray.m_5448_());
    }

    @Test
    void waitingFollowerWalksBackToItsHomeChunkCentre() {
        ServerLevel l = level();
        ServerPlayer p = player(l, Items.f_42780_, true);
        Mob f = spawn(l, "froglin", -3, -3);
        interact(p, f);
        interact(p, f);
        assertTrue(f.getPersistentData().m_128471_("MelvaVelWaiting"));
        f.m_6034_(20, 0, 40);
        tick(l, 1);
        vec(-7.5, 0, -7.5, nav(f));
        assertEquals(1.1, f.m_21573_().getSpeed());
        assertEquals(20, f.m_20185_());
        f.m_21573_().m_26573_();
        f.m_6034_(-15.5, 0, -0.5);
        tick(l, 1);
        assertFalse(f.m_21573_().isInProgress());
    }

    @Test
    void tamedFrogronkFollowsInFormationAndGuardsItsChunkWhenWaiting() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        Mob r = pet(l, "frogronk", 4, 4, p);
        p.m_20334_(0.3, 0, 0);
        tick(l, 1);
        vec(-9, 0, 0, nav(r));
        assertEquals(0.9, r.m_21573_().getSpeed());
        interact(p, r);
        r.m_6034_(-20, 0, 5);
        tick(l, 1);
        vec(8.5, 0, 8.5, nav(r));
        assertEquals(0.9, r.m_21573_().getSpeed());
    }

    @Test
    void tamedScorchedFliesWithoutGravityToItsOwnerOrHovers() {
        ServerLevel l = level();
        ServerPlayer p = player(l, Items.f_42588_, true);
        Mob s = spawn(l, "scorched_froglin", 3, 0);
        interact(p, s);
        s.m_6034_(12, 0, 0);
        tick(l, 1);
        assertTrue(s.isNoGravity());
        assertSame(p, s.m_21563_().getLookAtEntity());
        vec(dir(-8, 2, 0, 0.31 * 0.45), s.m_20184_());
        s.m_6034_(5, 0, 0);
        s.m_20334_(1, 1, 1);
        tick(l, 1);
        double bob = Math.sin((l.m_46467_() + s.m_19879_() * 11L) * 0.14) * 0.025;
        vec(0.72, 0.55 + bob, 0.72, s.m_20184_());
    }

    @Test
    void tamedScorchedTrailsAMovingOwnerAndTeleportsAboveIt() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        p.m_20334_(0.3, 0, 0);
        Mob s = pet(l, "scorched_froglin", 3, 3, p);
        tick(l, 1);
        vec(dir(-8, 2, -3, 0.34 * 0.45), s.m_20184_());
        s.m_6034_(18.5, 0, 0);
        tick(l, 1);
        assertEquals(1, s.m_20186_());
        assertEquals(3, Math.hypot(s.m_20185_(), s.m_20189_()), 1e-9);
    }

    @Test
    void tamedScorchedFacesItsHostileTargetAndFiresAtMostEvery50Ticks() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        Mob s = pet(l, "scorched_froglin", 2, 2, p), foe = spawn(l, "gray_froglin", 8, 2);
        Mob outOfRange = add(l, "scorched_froglin", 100, 0, "Befriended", true), farFoe = spawn(l, "gray_froglin", 112, 0);
        s.m_6710_(foe);
        outOfRange.m_6710_(farFoe);
        tick(l, 1);
        assertSame(foe, s.m_21563_().getLookAtEntity());
        assertSame(farFoe, outOfRange.m_21563_().getLookAtEntity());
        List<SmallFireball> shots = all(l, SmallFireball.class);
        assertEquals(1, shots.size());
        assertSame(s, shots.get(0).m_19749_());
        assertEquals(1, shots.get(0).m_20184_().f_82479_, 1e-3);
        assertEquals(0, shots.get(0).m_20184_().f_82481_, 1e-9);
        tick(l, 49);
        assertEquals(1, all(l, SmallFireball.class).size());
        tick(l, 1);
        assertEquals(2, all(l, SmallFireball.class).size());
    }

    @Test
    void tamedScorchedSidestepsOnlyAProjectileFlyingAtIt() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        p.m_6034_(0, 0, 5);
        Mob s = pet(l, "scorched_froglin", 0, 0, p);
        SmallFireball shot = new SmallFireball(l, spawn(l, "skeleton_froglin", 60, 60), 0, 0, 0);
        shot.m_6034_(-3, 0, 0);
        shot.m_20334_(-0.5, 0, 0);
        l.m_7967_(shot);
        tick(l, 1);
        assertEquals(0, s.m_20184_().f_82481_);
        shot.m_20334_(0.5, 0, 0);
        tick(l, 1);
        assertEquals((s.m_19879_() & 1) == 0 ? -0.054 : 0.054, s.m_20184_().f_82481_, 1e-9);
        assertEquals(0, s.m_20184_().f_82479_, 1e-9);
    }

    @Test
    void tamedTropicalPouncesAtItsTargetAtMostEvery50Ticks() {
        ServerLevel l = level();
        ServerPlayer p = player(l, Items.f_42533_, true);
        Mob t = spawn(l, "tropical_froglin", 2, 0), foe = spawn(l, "gray_froglin", 2, 6);
        interact(p, t);
        t.m_6710_(foe);
        t.setOnGround(true);
        tick(l, 1);
        vec(0, 0.42, 0.52, t.m_20184_());
        assertSame(foe, t.m_21563_().getLookAtEntity());
        t.m_20334_(0, 0, 0);
        tick(l, 49);
        vec(0, 0, 0, t.m_20184_());
        tick(l, 1);
        vec(0, 0.42, 0.52, t.m_20184_());
    }

    @Test
    void tamedTropicalRetreatsAfterBitingAndFromPoisonedTargetsUnlessTheyAreNearlyDead() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        p.m_6034_(0, 0, -5);
        Mob t = pet(l, "tropical_froglin", 0, 0, p), foe = spawn(l, "gray_froglin", 3, 0);
        t.m_6710_(foe);
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(foe, new DamageSource(t, t), 2));
        tick(l, 99);
        assertNull(t.m_5448_());
        vec(-6.5, 0, 0, nav(t));
        assertEquals(1.05, t.m_21573_().getSpeed());
        tick(l, 1);
        assertSame(foe, t.m_5448_());
        vec(0.52, 0.12, 0, t.m_20184_());
        assertFalse(t.getPersistentData().m_128403_("MelvaVelTropicalRetreatTarget"));
        foe.addEffect(new MobEffectInstance(MobEffects.f_19614_, 200, 0));
        tick(l, 1);
        assertNull(t.m_5448_());
        vec(-6.5, 0, 0, nav(t));
        foe.m_6034_(2, 0, 0);
        foe.m_21153_(4);
        t.m_6710_(foe);
        tick(l, 1);
        assertSame(foe, t.m_5448_());
        assertSame(foe, t.m_21573_().getTargetEntity());
        assertEquals(1.0, t.m_21573_().getSpeed());
    }

    @Test
    void tamedShamanDropsItsSummonGoalAndKeepsUpToFourSkeletonsWithACooldown() {
        ServerLevel l = level();
        ServerPlayer p = player(l, Items.f_42500_, true);
        Mob s = spawn(l, "gray_shaman_froglin", 3, 0);
        interact(p, s);
        Mob own = spawn(l, "skeleton_froglin", 3, 3), foe = spawn(l, "gray_froglin", 3, 12);
        Mob crowded = add(l, "gray_shaman_froglin", 300, 0, "Befriended", true), last = null;
        for (int i = 0; i < 5; i++) {
            last = add(l, "skeleton_froglin", 300 + i, 2, "ShamanOwner", crowded.m_20148_(), "CustomSummon", true);
        }
        s.m_6710_(foe);
        tick(l, 1);
        assertTrue(s.f_21345_.m_148105_().stream().noneMatch(g -> g.m_26015_().getClass().getSimpleName().contains("Summon")));
        List<Mob> skeletons = minions(l, s);
        assertEquals(4, skeletons.size());
        for (Mob k : skeletons) {
            if (k != own) {
                assertTrue(k.getPersistentData().m_128471_("MelvaVelCustomSummon"));
                assertSame(foe, k.m_5448_());
            }
        }
        assertEquals(120, s.getPersistentData().m_128451_("MelvaVelCustomSummonCooldown"));
        assertEquals(4, minions(l, crowded).size());
        assertTrue(last.isRemoved());
        skeletons.get(1).m_146870_();
        skeletons.get(2).m_146870_();
        tick(l, 120);
        assertEquals(2, minions(l, s).size());
        tick(l, 1);
        assertEquals(4, minions(l, s).size());
    }

    @Test
    void tamedShamanThrowsAHealingPotionAtTheMostWoundedPartyMemberEvery400Ticks() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        p.m_6034_(-6, 0, 0);
        Mob s = pet(l, "gray_shaman_froglin", 0, 0, p), f = pet(l, "froglin", 6, 0, p);
        Mob wild = spawn(l, "froglin", 0, 6), bones = spawn(l, "skeleton_froglin", 0, -4);
        f.m_21153_(10);
        p.m_21153_(15);
        wild.m_21153_(1);
        bones.m_21153_(1);
        tick(l, 10);
        List<ThrownPotion> potions = all(l, ThrownPotion.class);
        assertEquals(1, potions.size());
        ThrownPotion potion = potions.get(0);
        assertSame(s, potion.m_19749_());
        assertSame(Items.f_42736_, potion.getItem().m_41720_());
        assertSame(MobEffects.f_19601_, potion.getItem().getCustomEffects().get(0).getEffect());
        assertTrue(aims(potion, f));
        p.m_21153_(2);
        tick(l, 399);
        assertEquals(1, all(l, ThrownPotion.class).size());
        tick(l, 1);
        potions = all(l, ThrownPotion.class);
        assertEquals(2, potions.size());
        assertTrue(aims(potions.get(1), p));
    }

    @Test
    void befriendedGrayRiderSeatsFourRecruitsOnItsFrogronkAndWalksTheRestBeside() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        Mob r = pet(l, "gray_rider_froglin", 3, 0, p), mount = pet(l, "frogronk", 4, 0, p);
        List<Mob> squad = recruits(l, r, p, 5);
        tick(l, 1);
        assertTrue(r.f_21345_.m_148105_().stream().noneMatch(g -> g.m_26015_().getClass().getSimpleName().equals("RideWhenIdleGoal")));
        assertEquals(r, mount.m_20197_().get(0));
        assertEquals(squad.subList(0, 4), mount.m_20197_().subList(1, 5));
        Mob walker = squad.get(4);
        assertFalse(walker.m_20159_());
        vec(8.75, 0, -1.5, nav(walker));
        assertEquals(0.95, walker.m_21573_().getSpeed());
    }

    @Test
    void riderSquadDismountsAndEngagesAHostileNearby() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        Mob r = pet(l, "gray_rider_froglin", 3, 0, p), mount = pet(l, "frogronk", 4, 0, p);
        List<Mob> squad = recruits(l, r, p, 4);
        tick(l, 1);
        assertEquals(5, mount.m_20197_().size());
        Mob foe = spawn(l, "skeleton_froglin", 4, 12);
        tick(l, 9);
        assertTrue(mount.m_20197_().isEmpty());
        assertSame(foe, mount.m_5448_());
        assertSame(foe, r.m_5448_());
        for (Mob m : squad) {
            assertSame(foe, m.m_5448_());
        }
    }

    @Test
    void overflowingSquadPromotesARecruitIntoANewRiderOnAFreeFrogronkOfTheSameOwner() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, false);
        Mob r = pet(l, "gray_rider_froglin", 3, 0, p);
        pet(l, "frogronk", 4, 0, p);
        Mob spare = pet(l, "frogronk", -8, 0, p), foreign = add(l, "frogronk", 3, 5, "FrogronkTamed", true, "PlayerOwner", UUID.randomUUID());
        List<Mob> squad = new ArrayList<>(recruits(l, r, p, 6));
        Mob chosen = squad.get(4);
        chosen.m_21153_(17);
        squad.get(5).m_21153_(12);
        tick(l, 9);
        assertEquals(1, mobs(l, "gray_rider_froglin").size());
        tick(l, 1);
        List<Mob> riders = new ArrayList<>(mobs(l, "gray_rider_froglin"));
        assertEquals(2, riders.size());
        Mob promoted = riders.get(riders.get(0) == r ? 1 : 0);
        assertTrue(chosen.isRemoved());
        vec(chosen.m_20182_(), promoted.m_20182_());
        assertEquals(17, promoted.m_21223_());
        assertTrue(promoted.getPersistentData().m_128471_("MelvaVelBefriended"));
        assertEquals(p.m_20148_(), promoted.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
        assertEquals(promoted.m_20148_(), spare.getPersistentData().m_128342_("MelvaVelRiderGroupMount"));
        assertFalse(foreign.getPersistentData().m_128403_("MelvaVelRiderGroupMount"));
        assertSame(spare, promoted.m_21573_().getTargetEntity());
        assertEquals(1.0, promoted.m_21573_().getSpeed());
        squad.remove(chosen);
        riders.sort(BY_UUID);
        for (int i = 0; i < 2; i++) {
            UUID leader = riders.get(i).m_20148_();
            assertEquals(3 - i, squad.stream().filter(m -> leader.equals(m.getPersistentData().m_128342_("MelvaVelRiderRecruiter"))).count());
        }
    }

    @Test
    void onEveryTenthTickFriendliesTakeTheShamanFirstAndHostilesTakeFriendlies() {
        ServerLevel l = level();
        Mob f = spawn(l, "froglin", 0, 0), gray = spawn(l, "gray_froglin", 2, 0), bones = spawn(l, "skeleton_froglin", 0, 3);
        Mob shaman = spawn(l, "gray_shaman_froglin", 12, 0);
        tick(l, 9);
        assertNull(f.m_5448_());
        assertNull(gray.m_5448_());
        tick(l, 1);
        assertSame(shaman, f.m_5448_());
        for (Mob hostile : List.of(gray, bones, shaman)) {
            assertSame(f, hostile.m_5448_());
        }
    }

    @Test
    void targetChoiceFollowsEachRolesPrioritiesWithinA16BlockBox() {
        ServerLevel l = level();
        Mob rider = add(l, "gray_rider_froglin", 0, 0, "Befriended", true), wildRider = spawn(l, "gray_rider_froglin", 10, 0);
        spawn(l, "gray_froglin", 2, 0);
        Mob ronk = add(l, "frogronk", 100, 0, "FrogronkTamed", true), wildRonk = spawn(l, "frogronk", 110, 0);
        spawn(l, "gray_shaman_froglin", 102, 0);
        Mob ronk2 = add(l, "frogronk", 200, 0, "FrogronkTamed", true), bones = spawn(l, "skeleton_froglin", 208, 0);
        spawn(l, "gray_froglin", 202, 0);
        Mob frogling = add(l, "gray_froglin", 300, 0, "Befriended", true), wildFrogling = spawn(l, "gray_froglin", 310, 0);
        spawn(l, "froglin", 311, 0);
        spawn(l, "gray_shaman_froglin", 302, 0);
        Mob f = spawn(l, "froglin", 400, 0), gray = spawn(l, "gray_froglin", 405, 0);
        spawn(l, "skeleton_froglin", 401, 0);
        Mob corner = spawn(l, "froglin", 500, 0), inBox = spawn(l, "gray_froglin", 516, 16);
        Mob edge = spawn(l, "froglin", 600, 0);
        spawn(l, "gray_froglin", 616.5, 0);
        tick(l, 10);
        assertSame(wildRider, rider.m_5448_());
        assertSame(wildRonk, ronk.m_5448_());
        assertSame(bones, ronk2.m_5448_());
        assertSame(wildFrogling, frogling.m_5448_());
        assertSame(frogling, wildFrogling.m_5448_());
        assertSame(gray, f.m_5448_());
        assertSame(inBox, corner.m_5448_());
        assertNull(edge.m_5448_());
        assertEquals(4.0, bones.m_21172_(Attributes.f_22281_));
    }

    @Test
    void aFriendlyDropsATargetThatHasTurnedFriendlyOnTheTenthTick() {
        ServerLevel l = level();
        ServerPlayer p = player(l, Items.f_42588_, true);
        Mob f = spawn(l, "froglin", 0, 5), s = spawn(l, "scorched_froglin", 3, 0);
        f.m_6710_(s);
        interact(p, s);
        assertTrue(s.getPersistentData().m_128471_("MelvaVelBefriended"));
        tick(l, 9);
        assertSame(s, f.m_5448_());
        tick(l, 1);
        assertNull(f.m_5448_());
    }

    @Test
    void mushroomFroglinTakesItsTamedLookOnTheTickAfterTamingAndBreedsItsKind() {
        ServerLevel l = level();
        ServerPlayer p = player(l, null, true);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41953_, 3));
        MushroomFroglin m = (MushroomFroglin) spawn(l, "melvavel:mushroom_froglin", 3, 0);
        interact(p, m);
        interact(p, m);
        tick(l, 1);
        assertFalse(m.hasTamedAppearance());
        interact(p, m);
        assertFalse(m.hasTamedAppearance());
        tick(l, 1);
        assertTrue(m.hasTamedAppearance());
        AgeableMob child = m.m_142606_(l, m);
        assertInstanceOf(MushroomFroglin.class, child);
        assertSame(MelvaVel.MUSHROOM_FROGLIN.get(), child.m_6095_());
    }
}
