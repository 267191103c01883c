/*
 * Checks what froglin mobs do on server ticks rather than on clicks. Each test places mobs and
 * players, advances the level with tick, then reads back targets, navigation goals and speeds,
 * look targets, velocities, positions, passengers and spawned projectiles. Mobs come from spawn or
 * from add, which writes MelvaVel-prefixed flags and UUIDs straight into persistent data. This
 * lets a test start with a tamed, owned or recruited mob without an interaction. Several
 * behaviours run on a schedule, so tick counts land just before and just on a firing tick: every
 * tenth tick, or a 50-, 120- or 400-tick cooldown.
 */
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
    /**
     * Orders entities by the string form of their UUID, so index-based expectations, such as which
     * recruits sit on the mount or which follower gets which slot, refer to a fixed order.
     */
    static final Comparator<Entity> BY_UUID = Comparator.comparing(entity -> entity.m_20148_().toString());

    static Item meat() {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("froglins", "raw_frog_meat"));
    }

    static Mob add(ServerLevel level, String id, double x, double z, Object... tags) {
        // An id without a colon gets the froglins namespace. The created entity is cast to Mob, so
        // an id naming a non-Mob type throws ClassCastException.
        Mob mob = (Mob) BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(id.contains(":") ? id : "froglins:" + id)).m_20615_(level);
        CompoundTag tag = mob.getPersistentData();
        // tags is read as name/value pairs, and every name gets the MelvaVel prefix. A UUID value
        // is written with m_128362_; any other value is cast to Boolean and written with
        // m_128379_. An odd number of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < tags.length; i += 2) {
            if (tags[i + 1] instanceof UUID uuid) tag.m_128362_("MelvaVel" + tags[i], uuid);
            else tag.m_128379_("MelvaVel" + tags[i], (Boolean) tags[i + 1]);
        }
        // Position, always at y 0, is set before the entity is added to the level.
        mob.m_6034_(x, 0, z);
        level.m_7967_(mob);
        return mob;
    }

    static Mob pet(ServerLevel level, String id, double x, double z, Player player) {
        // A frogronk gets FrogronkTamed and any other id gets Befriended, both with the player's
        // UUID as owner, matching the flags that InteractTest's owned checks.
        return add(level, id, x, z, id.equals("frogronk") ? "FrogronkTamed" : "Befriended", true, "PlayerOwner", player.m_20148_());
    }

    static List<Mob> recruits(ServerLevel level, Mob rider, Player player, int count) {
        List<Mob> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Recruits line up at x 2 with z from -2 upward, each tagged with both the owner and
            // the rider's UUID under RiderRecruiter.
            out.add(add(level, "gray_froglin", 2, i - 2, "Befriended", true, "PlayerOwner", player.m_20148_(), "RiderRecruiter", rider.m_20148_()));
        }
        // Sorted by UUID so indexes 0 to 3 match the order the seating test expects on the mount.
        out.sort(BY_UUID);
        return out;
    }

    static List<Mob> mobs(ServerLevel level, String path) {
        // Matches only the registry path, ignoring the namespace; entities that are not Mobs never
        // pass.
        return level.getEntities().stream().filter(entity -> entity instanceof Mob && BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135815_().equals(path))
                .map(Mob.class::cast).toList();
    }

    static <T> List<T> all(ServerLevel level, Class<T> type) {
        return level.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static List<Mob> minions(ServerLevel level, Mob shaman) {
        // A skeleton belongs to a shaman when its MelvaVelShamanOwner UUID equals the shaman's.
        return mobs(level, "skeleton_froglin").stream().filter(skeleton -> shaman.m_20148_().equals(skeleton.getPersistentData().m_128342_("MelvaVelShamanOwner"))).toList();
    }

    static Vec3 nav(Mob mob) {
        return mob.m_21573_().getTargetPos();
    }

    static Vec3 dir(double x, double y, double z, double length) {
        // Normalises then rescales, so dir(-8, 2, 0, 0.1395) is a 0.1395-long vector pointing
        // along (-8, 2, 0).
        return new Vec3(x, y, z).m_82541_().m_82490_(length);
    }

    static void vec(double x, double y, double z, Vec3 actual) {
        assertNotNull(actual);
        // Each axis uses a 1e-9 tolerance and names the whole vector in the failure message.
        assertEquals(x, actual.f_82479_, 1e-9, "x of " + actual);
        assertEquals(y, actual.f_82480_, 1e-9, "y of " + actual);
        assertEquals(z, actual.f_82481_, 1e-9, "z of " + actual);
    }

    static void vec(Vec3 expected, Vec3 actual) {
        vec(expected.f_82479_, expected.f_82480_, expected.f_82481_, actual);
    }

    static boolean aims(Projectile shot, Entity at) {
        // Aims at a point 0.25 above the target and takes the dot product of the shot's unit
        // velocity with the unit direction to that point; above 0.98 means within about 11.5
        // degrees.
        Vec3 to = at.m_20182_().m_82520_(0, 0.25, 0).m_82546_(shot.m_20182_()).m_82541_();
        return shot.m_20184_().m_82541_().m_82526_(to) > 0.98;
    }

    @Test
    void offeringDrawsAWildFroglinToThePlayer() {
        ServerLevel level = level();
        ServerPlayer player = player(level, Items.f_42780_, true);
        Mob froglin = spawn(level, "froglin", 5, 0), foe = spawn(level, "skeleton_froglin", 60, 0);
        // A hostile target the froglin already has is dropped on the tick a sneaking player holds
        // its offering.
        froglin.m_6710_(foe);
        tick(level, 1);
        assertNull(froglin.m_5448_());
        assertSame(player, froglin.m_21573_().getTargetEntity());
        // 0.65 is a wild froglin's approach speed; eachWildTypeAnswersOnlyItsOwnOffering expects
        // 0.75 for a frogronk.
        assertEquals(0.65, froglin.m_21573_().getSpeed());
        assertSame(player, froglin.m_21563_().getLookAtEntity());
    }

    @Test
    void eachWildTypeAnswersOnlyItsOwnOffering() {
        String[] ids = {"froglin", "tropical_froglin", "woolly_froglin", "melvavel:mushroom_froglin", "scorched_froglin", "gray_shaman_froglin", "frogronk"};
        Item[] offers = {Items.f_42780_, Items.f_42533_, Items.f_42574_, Items.f_41953_, Items.f_42588_, Items.f_42500_, meat()};
        // Every type is tried against every offering, each in a fresh level so pairs cannot affect
        // one another. Only the diagonal i == j draws the mob, and failure messages name the pair.
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < ids.length; j++) {
                ServerLevel level = level();
                ServerPlayer player = player(level, offers[j], true);
                Mob mob = spawn(level, ids[i], 4, 0);
                tick(level, 1);
                assertEquals(i == j ? player : null, mob.m_21573_().getTargetEntity(), ids[i] + " offered item " + j);
                assertEquals(i == j ? player : null, mob.m_21563_().getLookAtEntity(), ids[i] + " offered item " + j);
                if (i == j) {
                    assertEquals(i == 6 ? 0.75 : 0.65, mob.m_21573_().getSpeed(), ids[i]);
                }
            }
        }
    }

    @Test
    void offeringReachesTheNearestSneakingPlayerWithin16BlocksAndOnlyVariant0Frogronks() {
        ServerLevel level = level();
        Mob froglin = spawn(level, "froglin", 0, 0);
        // edge sneaks at exactly 16 blocks while standing is 2 blocks off but not sneaking. The
        // sneaking one wins, so a player at 16 blocks is still reached.
        ServerPlayer edge = player(level, Items.f_42780_, true), standing = player(level, Items.f_42780_, false);
        edge.m_6034_(16, 0, 0);
        standing.m_6034_(2, 0, 0);
        tick(level, 1);
        assertSame(edge, froglin.m_21573_().getTargetEntity());
        ServerPlayer offHand = player(level, null, true);
        // An offering in the off hand counts too, and this player at 10 blocks is nearer than
        // edge, so it takes over.
        offHand.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.f_42780_));
        offHand.m_6034_(0, 0, -10);
        tick(level, 1);
        assertSame(offHand, froglin.m_21573_().getTargetEntity());

        ServerLevel unansweredLevel = level();
        Mob beyondReach = spawn(unansweredLevel, "froglin", 0, 0);
        // At 16.1 blocks the offering goes unanswered.
        player(unansweredLevel, Items.f_42780_, true).m_6034_(16.1, 0, 0);
        HostileFroglin ronk = (HostileFroglin) spawn(unansweredLevel, "frogronk", 100, 0);
        // A variant-1 frogronk ignores a sneaking player 4 blocks away holding meat.
        ronk.setVariant(1);
        player(unansweredLevel, meat(), true).m_6034_(100, 0, 4);
        tick(unansweredLevel, 1);
        assertNull(beyondReach.m_21573_().getTargetEntity());
        assertNull(ronk.m_21573_().getTargetEntity());
        assertNull(ronk.m_21563_().getLookAtEntity());
    }

    @Test
    void wildGrayRiderOfferedGoldDismountsAndCalmsItsGroup() {
        ServerLevel level = level();
        ServerPlayer player = player(level, Items.f_42417_, true);
        Mob mount = spawn(level, "frogronk", 0, 6), rider = spawn(level, "gray_rider_froglin", 0, 6), frog = spawn(level, "gray_froglin", 0, 6);
        Mob prey = spawn(level, "froglin", 0, 60);
        rider.m_7998_(mount, true);
        // Rider and frog both ride the mount, the whole group targets prey, and the mount is given
        // a path toward (9, 0, 9).
        frog.m_7998_(mount, true);
        List<Mob> group = List.of(mount, rider, frog);
        group.forEach(mob -> mob.m_6710_(prey));
        mount.m_21573_().m_26519_(9, 0, 9, 1);
        tick(level, 1);
        // After one tick with the payment held, only the rider dismounts, storing the mount's
        // UUID, and walks to the player at 0.55. The mount's path stops, and all three drop their
        // target and look at the player.
        assertFalse(rider.m_20159_());
        assertEquals(List.of(frog), mount.m_20197_());
        assertEquals(mount.m_20148_(), rider.getPersistentData().m_128342_("MelvaVelRiderOriginalMount"));
        assertSame(player, rider.m_21573_().getTargetEntity());
        assertEquals(0.55, rider.m_21573_().getSpeed());
        assertFalse(mount.m_21573_().isInProgress());
        for (Mob mob : group) {
            assertNull(mob.m_5448_());
            assertSame(player, mob.m_21563_().getLookAtEntity());
        }
    }

    @Test
    void wildShamanOfferedABoneCallsOffOnlyItsOwnSkeletons() {
        ServerLevel level = level();
        player(level, Items.f_42500_, true);
        spawn(level, "gray_shaman_froglin", 4, 0);
        Mob own = spawn(level, "skeleton_froglin", 6, 0), stray = spawn(level, "skeleton_froglin", 40, 0), prey = spawn(level, "froglin", 0, 60);
        // stray is spawned 40 blocks out and only then moved beside the shaman, while own is
        // spawned 2 blocks from it; the bone offering makes only own drop its target.
        stray.m_6034_(6, 0, 3);
        own.m_6710_(prey);
        stray.m_6710_(prey);
        tick(level, 1);
        assertNull(own.m_5448_());
        assertSame(prey, stray.m_5448_());
    }

    @Test
    void tamedFollowerWalksToItsStandingOwnerWhenTooFar() {
        ServerLevel level = level();
        ServerPlayer player = player(level, Items.f_42780_, true);
        Mob froglin = spawn(level, "froglin", 3, 0);
        // One interact with the offering held tames the froglin, giving it an owner to follow.
        interact(player, froglin);
        // At x 9.6 it walks toward the owner at 1.1; at x 9.4 its path stops, so the follow
        // threshold lies between the two.
        froglin.m_6034_(9.6, 0, 0);
        tick(level, 1);
        assertSame(player, froglin.m_21573_().getTargetEntity());
        assertEquals(1.1, froglin.m_21573_().getSpeed());
        froglin.m_6034_(9.4, 0, 0);
        tick(level, 1);
        assertFalse(froglin.m_21573_().isInProgress());
    }

    @Test
    void followersOfAMovingOwnerTakeSlotsBehindItInRowsOfThree() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        // The owner's velocity of 0.3 along x marks it as moving, and the slots are laid out on
        // the negative x side.
        player.m_20334_(0.3, 0, 0);
        String[] ids = {"froglin", "woolly_froglin", "gray_shaman_froglin", "woolly_froglin", "melvavel:mushroom_froglin"};
        List<Mob> party = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            // Five pets, sorted by UUID below; the first four are checked against their slots.
            party.add(pet(level, ids[i], 4 + i, 6, player));
        }
        party.sort(BY_UUID);
        Mob settled = party.get(4);
        settled.m_6034_(-9.25, 0, -2);
        // Placed at (-9.25, 0, -2) with a far path. The slot formula gives (-9.25, 0, -3) for slot
        // 4, one block away, and the test expects the path stopped.
        settled.m_21573_().m_26519_(50, 0, 50, 1);
        tick(level, 1);
        for (int slot = 0; slot < 4; slot++) {
            Mob mob = party.get(slot);
            // Slot s is 6.5 blocks back plus 2.75 per full row of three, with z cycling 0, -3, 3.
            // Slot 0 is (-6.5, 0, 0), slot 2 is (-6.5, 0, 3) and slot 3 is (-9.25, 0, 0).
            vec(-6.5 - slot / 3 * 2.75, 0, new int[] {0, -3, 3}[slot % 3], nav(mob));
            boolean woolly = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).m_135815_().equals("woolly_froglin");
            // Woolly followers move at 0.935, which is 0.85 times the others' 1.1.
            assertEquals(woolly ? 0.935 : 1.1, mob.m_21573_().getSpeed(), 1e-9);
        }
        assertFalse(settled.m_21573_().isInProgress());
    }

    @Test
    void companionsTooFarFromTheirOwnerAreTeleportedBesideIt() {
        // Two far positions: 18.5 blocks along x, and 8.5 along z but 6 blocks up. Both end
        // exactly 3 blocks from the origin at y 0 with the old path cancelled.
        for (double[] at : new double[][] {{18.5, 0, 0}, {0, 6, -8.5}}) {
            ServerLevel level = level();
            ServerPlayer player = player(level, null, false);
            Mob froglin = pet(level, "froglin", 0, 0, player);
            froglin.m_6034_(at[0], at[1], at[2]);
            froglin.m_21573_().m_26519_(50, 0, 50, 1);
            tick(level, 1);
            assertEquals(0, froglin.m_20186_());
            assertEquals(3, Math.hypot(froglin.m_20185_(), froglin.m_20189_()), 1e-9);
            assertFalse(froglin.m_21573_().isInProgress());
        }
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        // A frogronk fighting at 19.5 blocks stays put and keeps its target. One at 21 blocks is
        // moved to 5.5 blocks and loses its target.
        Mob foe = spawn(level, "gray_froglin", 0, 300), fighting = pet(level, "frogronk", 0, 19.5, player), stray = pet(level, "frogronk", 0, -21, player);
        fighting.m_6710_(foe);
        stray.m_6710_(foe);
        tick(level, 1);
        assertEquals(19.5, fighting.m_20189_());
        assertSame(foe, fighting.m_5448_());
        assertEquals(5.5, Math.hypot(stray.m_20185_(), stray.m_20189_()), 1e-9);
        assertNull(stray.m_5448_());
    }

    @Test
    void waitingFollowerWalksBackToItsHomeChunkCentre() {
        ServerLevel level = level();
        ServerPlayer player = player(level, Items.f_42780_, true);
        Mob froglin = spawn(level, "froglin", -3, -3);
        interact(player, froglin);
        // The first interact tames and the second switches to waiting, recording the chunk of (-3,
        // -3), which is chunk -1 on both axes.
        interact(player, froglin);
        assertTrue(froglin.getPersistentData().m_128471_("MelvaVelWaiting"));
        froglin.m_6034_(20, 0, 40);
        tick(level, 1);
        // The goal is the centre of that chunk's middle block, -1 * 16 + 8 + 0.5 = -7.5; the mob
        // is walked there, not moved.
        vec(-7.5, 0, -7.5, nav(froglin));
        assertEquals(1.1, froglin.m_21573_().getSpeed());
        assertEquals(20, froglin.m_20185_());
        froglin.m_21573_().m_26573_();
        // (-15.5, -0.5) is still inside chunk -1, and there the mob stops navigating.
        froglin.m_6034_(-15.5, 0, -0.5);
        tick(level, 1);
        assertFalse(froglin.m_21573_().isInProgress());
    }

    @Test
    void tamedFrogronkFollowsInFormationAndGuardsItsChunkWhenWaiting() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        Mob frogronk = pet(level, "frogronk", 4, 4, player);
        player.m_20334_(0.3, 0, 0);
        tick(level, 1);
        // With the owner moving, a frogronk takes a spot 9 blocks behind at 0.9, instead of the
        // 6.5 used for the first row of smaller followers.
        vec(-9, 0, 0, nav(frogronk));
        assertEquals(0.9, frogronk.m_21573_().getSpeed());
        interact(player, frogronk);
        frogronk.m_6034_(-20, 0, 5);
        tick(level, 1);
        // The frogronk was placed at (4, 4), chunk 0, so its home goal is 0 * 16 + 8 + 0.5 = 8.5
        // on both axes.
        vec(8.5, 0, 8.5, nav(frogronk));
        assertEquals(0.9, frogronk.m_21573_().getSpeed());
    }

    @Test
    void tamedScorchedFliesWithoutGravityToItsOwnerOrHovers() {
        ServerLevel level = level();
        ServerPlayer player = player(level, Items.f_42588_, true);
        Mob scorched = spawn(level, "scorched_froglin", 3, 0);
        interact(player, scorched);
        scorched.m_6034_(12, 0, 0);
        tick(level, 1);
        // A tamed scorched froglin 12 blocks out flies with gravity off, looks at the owner and
        // moves at 0.31 * 0.45 = 0.1395 along (-8, 2, 0).
        assertTrue(scorched.isNoGravity());
        assertSame(player, scorched.m_21563_().getLookAtEntity());
        vec(dir(-8, 2, 0, 0.31 * 0.45), scorched.m_20184_());
        scorched.m_6034_(5, 0, 0);
        // Near the owner it hovers. A velocity of (1, 1, 1) becomes 0.72 in x and z, and y becomes
        // 0.55 plus sin((gameTime + id * 11) * 0.14) * 0.025, so different entities bob out of
        // phase.
        scorched.m_20334_(1, 1, 1);
        tick(level, 1);
        double bob = Math.sin((level.m_46467_() + scorched.m_19879_() * 11L) * 0.14) * 0.025;
        vec(0.72, 0.55 + bob, 0.72, scorched.m_20184_());
    }

    @Test
    void tamedScorchedTrailsAMovingOwnerAndTeleportsAboveIt() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        player.m_20334_(0.3, 0, 0);
        Mob scorched = pet(level, "scorched_froglin", 3, 3, player);
        tick(level, 1);
        // Trailing a moving owner uses 0.34 * 0.45 = 0.153 along (-8, 2, -3).
        vec(dir(-8, 2, -3, 0.34 * 0.45), scorched.m_20184_());
        scorched.m_6034_(18.5, 0, 0);
        // At 18.5 blocks it is teleported to 3 blocks away at y 1, one above where ground pets
        // land.
        tick(level, 1);
        assertEquals(1, scorched.m_20186_());
        assertEquals(3, Math.hypot(scorched.m_20185_(), scorched.m_20189_()), 1e-9);
    }

    @Test
    void tamedScorchedFacesItsHostileTargetAndFiresAtMostEvery50Ticks() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        // scorched has an owner and a foe 6 blocks off; outOfRange is befriended without an owner
        // and its foe is 12 blocks off. Both face their foe, but only scorched fires.
        Mob scorched = pet(level, "scorched_froglin", 2, 2, player), foe = spawn(level, "gray_froglin", 8, 2);
        Mob outOfRange = add(level, "scorched_froglin", 100, 0, "Befriended", true), farFoe = spawn(level, "gray_froglin", 112, 0);
        scorched.m_6710_(foe);
        outOfRange.m_6710_(farFoe);
        tick(level, 1);
        assertSame(foe, scorched.m_21563_().getLookAtEntity());
        assertSame(farFoe, outOfRange.m_21563_().getLookAtEntity());
        List<SmallFireball> shots = all(level, SmallFireball.class);
        assertEquals(1, shots.size());
        assertSame(scorched, shots.get(0).m_19749_());
        // The shot travels along +x toward the foe, within 1e-3 in x and exactly 0 in z.
        assertEquals(1, shots.get(0).m_20184_().f_82479_, 1e-3);
        assertEquals(0, shots.get(0).m_20184_().f_82481_, 1e-9);
        // 49 more ticks bring no new shot and the 50th does, so shots are at least 50 ticks apart.
        tick(level, 49);
        assertEquals(1, all(level, SmallFireball.class).size());
        tick(level, 1);
        assertEquals(2, all(level, SmallFireball.class).size());
    }

    @Test
    void tamedScorchedSidestepsOnlyAProjectileFlyingAtIt() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        player.m_6034_(0, 0, 5);
        Mob scorched = pet(level, "scorched_froglin", 0, 0, player);
        SmallFireball shot = new SmallFireball(level, spawn(level, "skeleton_froglin", 60, 60), 0, 0, 0);
        shot.m_6034_(-3, 0, 0);
        shot.m_20334_(-0.5, 0, 0);
        level.m_7967_(shot);
        tick(level, 1);
        // A fireball moving away (toward -x from x -3) causes no sidestep.
        assertEquals(0, scorched.m_20184_().f_82481_);
        shot.m_20334_(0.5, 0, 0);
        tick(level, 1);
        // Once the fireball flies toward it, the mob steps 0.054 sideways along z, negative for
        // even entity ids and positive for odd ones, with no x motion.
        assertEquals((scorched.m_19879_() & 1) == 0 ? -0.054 : 0.054, scorched.m_20184_().f_82481_, 1e-9);
        assertEquals(0, scorched.m_20184_().f_82479_, 1e-9);
    }

    @Test
    void tamedTropicalPouncesAtItsTargetAtMostEvery50Ticks() {
        ServerLevel level = level();
        ServerPlayer player = player(level, Items.f_42533_, true);
        Mob tropical = spawn(level, "tropical_froglin", 2, 0), foe = spawn(level, "gray_froglin", 2, 6);
        interact(player, tropical);
        tropical.m_6710_(foe);
        // The test puts it on the ground before the tick. The pounce is 0.42 up and 0.52 toward
        // the foe 6 blocks along +z.
        tropical.setOnGround(true);
        tick(level, 1);
        vec(0, 0.42, 0.52, tropical.m_20184_());
        assertSame(foe, tropical.m_21563_().getLookAtEntity());
        tropical.m_20334_(0, 0, 0);
        // With velocity zeroed, 49 ticks pass without a new pounce and the 50th pounces again.
        tick(level, 49);
        vec(0, 0, 0, tropical.m_20184_());
        tick(level, 1);
        vec(0, 0.42, 0.52, tropical.m_20184_());
    }

    @Test
    void tamedTropicalRetreatsAfterBitingAndFromPoisonedTargetsUnlessTheyAreNearlyDead() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        player.m_6034_(0, 0, -5);
        Mob tropical = pet(level, "tropical_froglin", 0, 0, player), foe = spawn(level, "gray_froglin", 3, 0);
        tropical.m_6710_(foe);
        // A hurt event with the tropical as the damage source counts as a bite and starts a
        // retreat.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(foe, new DamageSource(tropical, tropical), 2));
        // For 99 ticks it has no target and heads to (-6.5, 0, 0) at 1.05.
        tick(level, 99);
        assertNull(tropical.m_5448_());
        vec(-6.5, 0, 0, nav(tropical));
        assertEquals(1.05, tropical.m_21573_().getSpeed());
        tick(level, 1);
        // On the 100th tick it retargets the foe, leaps 0.52 along +x with 0.12 up, and clears
        // MelvaVelTropicalRetreatTarget.
        assertSame(foe, tropical.m_5448_());
        vec(0.52, 0.12, 0, tropical.m_20184_());
        assertFalse(tropical.getPersistentData().m_128403_("MelvaVelTropicalRetreatTarget"));
        // Adding this effect to the foe starts another retreat on the next tick.
        foe.addEffect(new MobEffectInstance(MobEffects.f_19614_, 200, 0));
        tick(level, 1);
        assertNull(tropical.m_5448_());
        vec(-6.5, 0, 0, nav(tropical));
        foe.m_6034_(2, 0, 0);
        // With the foe at 4 health the retreat is skipped and the tropical chases at 1.0 instead.
        foe.m_21153_(4);
        tropical.m_6710_(foe);
        tick(level, 1);
        assertSame(foe, tropical.m_5448_());
        assertSame(foe, tropical.m_21573_().getTargetEntity());
        assertEquals(1.0, tropical.m_21573_().getSpeed());
    }

    @Test
    void tamedShamanDropsItsSummonGoalAndKeepsUpToFourSkeletonsWithACooldown() {
        ServerLevel level = level();
        ServerPlayer player = player(level, Items.f_42500_, true);
        Mob shaman = spawn(level, "gray_shaman_froglin", 3, 0);
        interact(player, shaman);
        Mob own = spawn(level, "skeleton_froglin", 3, 3), foe = spawn(level, "gray_froglin", 3, 12);
        // crowded gets five skeletons already tagged as its own custom summons, one more than the
        // four a shaman keeps.
        Mob crowded = add(level, "gray_shaman_froglin", 300, 0, "Befriended", true), last = null;
        for (int i = 0; i < 5; i++) {
            last = add(level, "skeleton_froglin", 300 + i, 2, "ShamanOwner", crowded.m_20148_(), "CustomSummon", true);
        }
        shaman.m_6710_(foe);
        tick(level, 1);
        // The tamed shaman's goal set no longer holds any goal whose class name contains Summon.
        assertTrue(shaman.f_21345_.m_148105_().stream().noneMatch(goal -> goal.m_26015_().getClass().getSimpleName().contains("Summon")));
        List<Mob> skeletons = minions(level, shaman);
        // Four skeletons: own plus three new ones, each tagged MelvaVelCustomSummon and attacking
        // the shaman's target.
        assertEquals(4, skeletons.size());
        for (Mob skeleton : skeletons) {
            if (skeleton != own) {
                assertTrue(skeleton.getPersistentData().m_128471_("MelvaVelCustomSummon"));
                assertSame(foe, skeleton.m_5448_());
            }
        }
        // The cooldown is stored as 120 ticks, and crowded's fifth skeleton is removed down to
        // four.
        assertEquals(120, shaman.getPersistentData().m_128451_("MelvaVelCustomSummonCooldown"));
        assertEquals(4, minions(level, crowded).size());
        assertTrue(last.isRemoved());
        skeletons.get(1).m_146870_();
        skeletons.get(2).m_146870_();
        // With two removed, 120 ticks are not enough to refill; the next tick brings the count
        // back to four.
        tick(level, 120);
        assertEquals(2, minions(level, shaman).size());
        tick(level, 1);
        assertEquals(4, minions(level, shaman).size());
    }

    @Test
    void tamedShamanThrowsAHealingPotionAtTheMostWoundedPartyMemberEvery400Ticks() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        player.m_6034_(-6, 0, 0);
        Mob shaman = pet(level, "gray_shaman_froglin", 0, 0, player), froglin = pet(level, "froglin", 6, 0, player);
        Mob wild = spawn(level, "froglin", 0, 6), bones = spawn(level, "skeleton_froglin", 0, -4);
        // Only party members count: the froglin at 10 health is chosen over the owner at 15, while
        // the wild froglin and the skeleton at 1 health are ignored.
        froglin.m_21153_(10);
        player.m_21153_(15);
        wild.m_21153_(1);
        bones.m_21153_(1);
        tick(level, 10);
        List<ThrownPotion> potions = all(level, ThrownPotion.class);
        assertEquals(1, potions.size());
        ThrownPotion potion = potions.get(0);
        assertSame(shaman, potion.m_19749_());
        // The potion is an f_42736_ item whose first custom effect is f_19601_, and its owner is
        // the shaman.
        assertSame(Items.f_42736_, potion.getItem().m_41720_());
        assertSame(MobEffects.f_19601_, potion.getItem().getCustomEffects().get(0).getEffect());
        assertTrue(aims(potion, froglin));
        // Dropping the owner to 2 makes it the next target, but the second throw comes only 400
        // ticks after the first.
        player.m_21153_(2);
        tick(level, 399);
        assertEquals(1, all(level, ThrownPotion.class).size());
        tick(level, 1);
        potions = all(level, ThrownPotion.class);
        assertEquals(2, potions.size());
        assertTrue(aims(potions.get(1), player));
    }

    @Test
    void befriendedGrayRiderSeatsFourRecruitsOnItsFrogronkAndWalksTheRestBeside() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        Mob rider = pet(level, "gray_rider_froglin", 3, 0, player), mount = pet(level, "frogronk", 4, 0, player);
        List<Mob> squad = recruits(level, rider, player, 5);
        tick(level, 1);
        // The rider loses its RideWhenIdleGoal and sits first on the mount, followed by the first
        // four recruits in UUID order.
        assertTrue(rider.f_21345_.m_148105_().stream().noneMatch(goal -> goal.m_26015_().getClass().getSimpleName().equals("RideWhenIdleGoal")));
        assertEquals(rider, mount.m_20197_().get(0));
        assertEquals(squad.subList(0, 4), mount.m_20197_().subList(1, 5));
        Mob walker = squad.get(4);
        assertFalse(walker.m_20159_());
        // The fifth recruit walks beside instead, to (8.75, 0, -1.5) at 0.95.
        vec(8.75, 0, -1.5, nav(walker));
        assertEquals(0.95, walker.m_21573_().getSpeed());
    }

    @Test
    void riderSquadDismountsAndEngagesAHostileNearby() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        Mob rider = pet(level, "gray_rider_froglin", 3, 0, player), mount = pet(level, "frogronk", 4, 0, player);
        List<Mob> squad = recruits(level, rider, player, 4);
        tick(level, 1);
        assertEquals(5, mount.m_20197_().size());
        Mob foe = spawn(level, "skeleton_froglin", 4, 12);
        // Nine more ticks reach tick 10. A skeleton froglin 12 blocks from the mount empties it,
        // and the mount, rider and all four recruits target it.
        tick(level, 9);
        assertTrue(mount.m_20197_().isEmpty());
        assertSame(foe, mount.m_5448_());
        assertSame(foe, rider.m_5448_());
        for (Mob mob : squad) {
            assertSame(foe, mob.m_5448_());
        }
    }

    @Test
    void overflowingSquadPromotesARecruitIntoANewRiderOnAFreeFrogronkOfTheSameOwner() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        Mob rider = pet(level, "gray_rider_froglin", 3, 0, player);
        pet(level, "frogronk", 4, 0, player);
        // spare is the owner's free frogronk; foreign carries another random owner UUID and is
        // never claimed.
        Mob spare = pet(level, "frogronk", -8, 0, player), foreign = add(level, "frogronk", 3, 5, "FrogronkTamed", true, "PlayerOwner", UUID.randomUUID());
        List<Mob> squad = recruits(level, rider, player, 6);
        Mob chosen = squad.get(4);
        // Six recruits overflow a four-seat mount; the test expects squad.get(4) at 17 health to
        // be promoted, not squad.get(5) at 12.
        chosen.m_21153_(17);
        squad.get(5).m_21153_(12);
        // Promotion waits for tick 10: after 9 ticks there is still only one rider.
        tick(level, 9);
        assertEquals(1, mobs(level, "gray_rider_froglin").size());
        tick(level, 1);
        List<Mob> riders = new ArrayList<>(mobs(level, "gray_rider_froglin"));
        assertEquals(2, riders.size());
        Mob promoted = riders.get(riders.get(0) == rider ? 1 : 0);
        assertTrue(chosen.isRemoved());
        // The new rider replaces the recruit at its position and keeps its 17 health, the
        // befriended flag and the owner.
        vec(chosen.m_20182_(), promoted.m_20182_());
        assertEquals(17, promoted.m_21223_());
        assertTrue(promoted.getPersistentData().m_128471_("MelvaVelBefriended"));
        assertEquals(player.m_20148_(), promoted.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
        // The spare is claimed by writing the new rider's UUID under MelvaVelRiderGroupMount, and
        // the new rider walks to it at 1.0.
        assertEquals(promoted.m_20148_(), spare.getPersistentData().m_128342_("MelvaVelRiderGroupMount"));
        assertFalse(foreign.getPersistentData().m_128403_("MelvaVelRiderGroupMount"));
        assertSame(spare, promoted.m_21573_().getTargetEntity());
        assertEquals(1.0, promoted.m_21573_().getSpeed());
        squad.remove(chosen);
        riders.sort(BY_UUID);
        // The five remaining recruits split 3 to the rider with the smaller UUID string and 2 to
        // the other.
        for (int i = 0; i < 2; i++) {
            UUID leader = riders.get(i).m_20148_();
            assertEquals(3 - i, squad.stream().filter(mob -> leader.equals(mob.getPersistentData().m_128342_("MelvaVelRiderRecruiter"))).count());
        }
    }

    @Test
    void onEveryTenthTickFriendliesTakeTheShamanFirstAndHostilesTakeFriendlies() {
        ServerLevel level = level();
        Mob froglin = spawn(level, "froglin", 0, 0), gray = spawn(level, "gray_froglin", 2, 0), bones = spawn(level, "skeleton_froglin", 0, 3);
        Mob shaman = spawn(level, "gray_shaman_froglin", 12, 0);
        // No target is chosen on ticks 1 to 9; the choice runs on tick 10.
        tick(level, 9);
        assertNull(froglin.m_5448_());
        assertNull(gray.m_5448_());
        tick(level, 1);
        // The froglin at 0 picks the shaman 12 blocks off over the gray froglin at 2 and the
        // skeleton at 3, and all three hostiles pick the froglin.
        assertSame(shaman, froglin.m_5448_());
        for (Mob hostile : List.of(gray, bones, shaman)) {
            assertSame(froglin, hostile.m_5448_());
        }
    }

    @Test
    void targetChoiceFollowsEachRolesPrioritiesWithinA16BlockBox() {
        ServerLevel level = level();
        // Each group sits 100 blocks from the next so the groups are judged separately.
        Mob rider = add(level, "gray_rider_froglin", 0, 0, "Befriended", true), wildRider = spawn(level, "gray_rider_froglin", 10, 0);
        spawn(level, "gray_froglin", 2, 0);
        Mob ronk = add(level, "frogronk", 100, 0, "FrogronkTamed", true), wildRonk = spawn(level, "frogronk", 110, 0);
        spawn(level, "gray_shaman_froglin", 102, 0);
        Mob skeletonHunter = add(level, "frogronk", 200, 0, "FrogronkTamed", true), bones = spawn(level, "skeleton_froglin", 208, 0);
        spawn(level, "gray_froglin", 202, 0);
        Mob frogling = add(level, "gray_froglin", 300, 0, "Befriended", true), wildFrogling = spawn(level, "gray_froglin", 310, 0);
        spawn(level, "froglin", 311, 0);
        spawn(level, "gray_shaman_froglin", 302, 0);
        Mob froglin = spawn(level, "froglin", 400, 0), gray = spawn(level, "gray_froglin", 405, 0);
        spawn(level, "skeleton_froglin", 401, 0);
        Mob corner = spawn(level, "froglin", 500, 0), inBox = spawn(level, "gray_froglin", 516, 16);
        Mob edge = spawn(level, "froglin", 600, 0);
        spawn(level, "gray_froglin", 616.5, 0);
        tick(level, 10);
        // A befriended rider prefers the wild rider over a nearer gray frogling. A tamed frogronk
        // prefers a wild frogronk over a shaman, and a skeleton over a gray frogling. A befriended
        // frogling takes the wild one over a shaman, and that wild one targets it back rather than
        // the froglin 1 block away.
        assertSame(wildRider, rider.m_5448_());
        assertSame(wildRonk, ronk.m_5448_());
        assertSame(bones, skeletonHunter.m_5448_());
        assertSame(wildFrogling, frogling.m_5448_());
        assertSame(frogling, wildFrogling.m_5448_());
        assertSame(gray, froglin.m_5448_());
        // The search area is a box measured per axis, not a radius. inBox is 16 blocks off in both
        // x and z, about 22.6 in a straight line, and is still taken; the foe 16.5 blocks off is
        // not.
        assertSame(inBox, corner.m_5448_());
        assertNull(edge.m_5448_());
        // bones also carries 4.0 in the attribute that InteractTest's stats compares with its
        // damage argument.
        assertEquals(4.0, bones.m_21172_(Attributes.f_22281_));
    }

    @Test
    void aFriendlyDropsATargetThatHasTurnedFriendlyOnTheTenthTick() {
        ServerLevel level = level();
        ServerPlayer player = player(level, Items.f_42588_, true);
        Mob froglin = spawn(level, "froglin", 0, 5), scorched = spawn(level, "scorched_froglin", 3, 0);
        froglin.m_6710_(scorched);
        // scorched is tamed after the froglin has already targeted it.
        interact(player, scorched);
        assertTrue(scorched.getPersistentData().m_128471_("MelvaVelBefriended"));
        tick(level, 9);
        // The froglin keeps the target until tick 10, when a target that is now befriended is
        // dropped.
        assertSame(scorched, froglin.m_5448_());
        tick(level, 1);
        assertNull(froglin.m_5448_());
    }

    @Test
    void mushroomFroglinTakesItsTamedLookOnTheTickAfterTamingAndBreedsItsKind() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41953_, 3));
        MushroomFroglin mushroom = (MushroomFroglin) spawn(level, "melvavel:mushroom_froglin", 3, 0);
        interact(player, mushroom);
        interact(player, mushroom);
        tick(level, 1);
        // Taming takes three mushrooms. After two plus a tick the look is unchanged, and after the
        // third it changes only on the following tick.
        assertFalse(mushroom.hasTamedAppearance());
        interact(player, mushroom);
        assertFalse(mushroom.hasTamedAppearance());
        tick(level, 1);
        assertTrue(mushroom.hasTamedAppearance());
        // The child made by m_142606_ with the mob as its own partner is a MushroomFroglin of the
        // registered MUSHROOM_FROGLIN type.
        AgeableMob child = mushroom.m_142606_(level, mushroom);
        assertInstanceOf(MushroomFroglin.class, child);
        assertSame(MelvaVel.MUSHROOM_FROGLIN.get(), child.m_6095_());
    }
}
