/*
 * Tests the server-side rules tied to Forge events. Each test builds a level, creates froglins
 * with persistent-data tags, posts events on MinecraftForge.EVENT_BUS, and checks the event or the
 * mob afterwards. make creates and tags a mob without adding it. join also adds it and requires
 * m_7967_ to return true. armoured adds frog armour with durability 5. hurt, die and targets wrap
 * the event kinds most tests post. Tags must be written before the mob is added, because several
 * rules read them on join, as the stats, armour-visual and skeleton-cap tests show.
 */
package com.melvavel;

import static com.melvavel.StandInWorld.level;
import static com.melvavel.StandInWorld.player;
import static net.minecraft.world.entity.ai.attributes.Attributes.f_22276_;
import static net.minecraft.world.entity.ai.attributes.Attributes.f_22277_;
import static net.minecraft.world.entity.ai.attributes.Attributes.f_22281_;
import static net.minecraft.world.entity.ai.attributes.Attributes.f_22284_;
import static net.minecraft.world.entity.ai.attributes.Attributes.f_22279_;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.StandInLoader;
import org.junit.jupiter.api.Test;

class EventRulesTest {
    /**
     * BEFRIENDED is read from MelvaVel; the rest are literal key strings that must match the keys
     * written into persistent data.
     */
    private static final String BEFRIENDED = MelvaVel.BEFRIENDED_TAG, FROGRONK_TAMED = "MelvaVelFrogronkTamed",
            OWNER = "MelvaVelPlayerOwner", SHAMAN_OWNER = "MelvaVelShamanOwner", WAITING = "MelvaVelWaiting",
            RECRUITER = "MelvaVelRiderRecruiter", DURABILITY = "MelvaVelLeatherArmorDurability";

    private static ResourceLocation id(String id) {
        // Plain ids go to the froglins namespace; ids with a colon, such as
        // melvavel:mushroom_froglin, are used as they are.
        return id.contains(":") ? new ResourceLocation(id) : new ResourceLocation("froglins", id);
    }

    /**
     * Flags are set before m_6034_ and before the mob is added, so rules that run on join already
     * see them.
     */
    private static Mob make(ServerLevel level, String id, double x, String... flags) {
        Mob mob = (Mob) BuiltInRegistries.f_256780_.m_7745_(id(id)).m_20615_(level);
        for (String flag : flags) {
            mob.getPersistentData().m_128379_(flag, true);
        }
        mob.m_6034_(x, 0.0D, 0.0D);
        return mob;
    }

    private static Mob join(ServerLevel level, String id, double x, String... flags) {
        Mob mob = make(level, id, x, flags);
        // Fails the test if the level refuses the mob; the skeleton-cap test calls m_7967_
        // directly where refusal is expected.
        assertTrue(level.m_7967_(mob));
        return mob;
    }

    /**
     * Writes the armour tag and a durability of 5 before adding the mob; unlike join, it does not
     * check the result of m_7967_.
     */
    private static Mob armoured(ServerLevel level, String id, double x, String... flags) {
        Mob mob = make(level, id, x, flags);
        mob.getPersistentData().m_128379_(MelvaVel.FROG_ARMOR_TAG, true);
        mob.getPersistentData().m_128405_(DURABILITY, 5);
        level.m_7967_(mob);
        return mob;
    }

    /**
     * Returns the bus result; for cancellable events true means a listener cancelled it, which the
     * fall and knockback tests read.
     */
    private static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    /**
     * Returns the event after posting, so callers can read isCanceled and any amount a listener
     * changed.
     */
    private static LivingHurtEvent hurt(LivingEntity victim, Entity direct, Entity causing, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(victim, new DamageSource(direct, causing), amount);
        post(event);
        return event;
    }

    private static void die(LivingEntity dying) {
        dying.m_21153_(0.0F);
        // The source has null direct and causing entities, so the death rules under test cannot
        // depend on a killer.
        post(new LivingDeathEvent(dying, new DamageSource(null, null)));
    }

    private static boolean targets(Mob mob, LivingEntity target) {
        // Reports whether the requested target stuck, so false means a listener refused or cleared
        // it.
        mob.m_6710_(target);
        return mob.m_5448_() == target;
    }

    private static void stats(LivingEntity mob, double max, double health, double damage) {
        // Compares three values against the max, health and damage arguments with a 1e-6
        // tolerance, naming the mob on failure.
        assertEquals(max, mob.m_21233_(), 1e-6, mob.toString());
        assertEquals(health, mob.m_21223_(), 1e-6, mob.toString());
        assertEquals(damage, mob.m_21172_(f_22281_), 1e-6, mob.toString());
    }

    private static UUID uuidTag(Entity entity, String key) {
        // Returns null when the key is absent, so assertNull can check for an unset UUID tag.
        return entity.getPersistentData().m_128403_(key) ? entity.getPersistentData().m_128342_(key) : null;
    }

    @Test
    void loadingRegistersTheMushroomFroglinItsItemsPlacementAndTabs() {
        ServerLevel level = level();
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(MelvaVel.MUSHROOM_FROGLIN_ID);
        assertSame(MobCategory.MONSTER, type.m_20674_());
        assertEquals(0.9F, type.m_20680_().f_20377_);
        assertEquals(0.9F, type.m_20680_().f_20378_);
        Mob mushroom = (Mob) type.m_20615_(level);
        assertInstanceOf(MushroomFroglin.class, mushroom);
        Mob froglin = make(level, "froglin", 0);
        // The mushroom froglin must match a plain froglin on each of these five attributes.
        for (Attribute attribute : List.of(f_22276_, f_22281_, f_22277_, f_22284_, f_22279_)) {
            assertEquals(froglin.m_21172_(attribute), mushroom.m_21172_(attribute));
        }
        Item egg = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("melvavel", "mushroom_froglin_spawn_egg"));
        assertSame(type, ((ForgeSpawnEggItem) egg).getDefaultType());
        Item meat = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("melvavel", "raw_frogronk_meat"));
        assertSame(MelvaVel.RAW_FROGRONK_MEAT.get(), meat);
        assertEquals(4, meat.m_41473_().m_38744_());
        assertTrue(meat.m_41473_().m_38746_());
        SpawnPlacements.Data placement = SpawnPlacements.get(type);
        assertSame(SpawnPlacements.Type.ON_GROUND, placement.placement());
        assertSame(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, placement.heightmap());
        // Scans every creative tab and keeps those whose entries contain the egg; exactly
        // spawn_eggs and froglins:main_tab must match, so a third tab fails the test.
        Set<ResourceLocation> tabsWithEgg = BuiltInRegistries.f_279662_.keySet().stream()
                .filter(tab -> StandInLoader.tabEntries(ResourceKey.m_135785_(Registries.CREATIVE_MODE_TAB, tab)).contains(egg))
                .collect(Collectors.toSet());
        assertEquals(Set.of(new ResourceLocation("spawn_eggs"), new ResourceLocation("froglins", "main_tab")), tabsWithEgg);
    }

    @Test
    void froglinsTakeNoFallButPlayersDo() {
        ServerLevel level = level();
        for (Mob mob : List.of(join(level, "gray_froglin", 0), join(level, "melvavel:mushroom_froglin", 10))) {
            // A froglin's 12-block fall is cancelled, with distance and multiplier set to 0, while
            // the player's fall further down passes unchanged and post returns false.
            LivingFallEvent fall = new LivingFallEvent(mob, 12.0F, 1.0F);
            assertTrue(post(fall));
            assertEquals(0.0F, fall.getDistance());
            assertEquals(0.0F, fall.getDamageMultiplier());
        }
        LivingFallEvent fall = new LivingFallEvent(player(level, null, false), 12.0F, 1.0F);
        assertFalse(post(fall));
        assertEquals(12.0F, fall.getDistance());
    }

    @Test
    void babyFroglinsAreAThirdOfTheirTypesSize() {
        ServerLevel level = level();
        for (String id : List.of("froglin", "melvavel:mushroom_froglin")) {
            AgeableMob baby = (AgeableMob) join(level, id, 0);
            // After m_146762_(-24000), the Size event must report a third of the type's
            // dimensions; for the mushroom froglin, 0.9 becomes 0.3.
            baby.m_146762_(-24000);
            EntityDimensions full = baby.m_6095_().m_20680_();
            EntityEvent.Size size = new EntityEvent.Size(baby, full);
            post(size);
            assertEquals(full.f_20377_ / 3.0F, size.getNewSize().f_20377_, 1e-6);
            assertEquals(full.f_20378_ / 3.0F, size.getNewSize().f_20378_, 1e-6);
        }
        Mob adult = join(level, "froglin", 20);
        EntityEvent.Size size = new EntityEvent.Size(adult, adult.m_6095_().m_20680_());
        post(size);
        // For an adult, the new size must be the very same object as the old one, not an equal
        // copy.
        assertSame(size.getOldSize(), size.getNewSize());
    }

    @Test
    void hurtBetweenAFriendlyCombatantAndAPeacefulAllyIsCancelled() {
        ServerLevel level = level();
        Mob combatant = join(level, "gray_froglin", 0, BEFRIENDED), peacefulAlly = join(level, "froglin", 10), hostile = join(level, "gray_froglin", 20);
        ServerPlayer player = player(level, null, false);
        // Hurt between the befriended gray froglin and the wild froglin is cancelled both ways.
        // The combatant can still hurt a wild gray froglin, and both that wild one and the player
        // can hurt the ally.
        assertTrue(hurt(peacefulAlly, combatant, combatant, 3.0F).isCanceled());
        assertTrue(hurt(combatant, peacefulAlly, peacefulAlly, 3.0F).isCanceled());
        assertFalse(hurt(hostile, combatant, combatant, 3.0F).isCanceled());
        assertFalse(hurt(peacefulAlly, hostile, hostile, 3.0F).isCanceled());
        assertFalse(hurt(peacefulAlly, player, player, 3.0F).isCanceled());
    }

    @Test
    void befriendedFrogArmourWearsPerHitAndBreaksAtZero() {
        ServerLevel level = level();
        Mob froglin = armoured(level, "froglin", 0, BEFRIENDED);
        // Wear follows the damage: a 2.5 hit costs 3 (5 to 2), a 0 hit still costs 1 (2 to 1), and
        // the next hit reaches 0, which removes the tag, the visual modifier and the armour value.
        assertEquals(3.0D, froglin.m_21172_(f_22284_));
        hurt(froglin, null, null, 2.5F);
        assertEquals(2, froglin.getPersistentData().m_128451_(DURABILITY));
        assertEquals(List.of(SoundEvents.f_11678_), level.getPlayedSounds());
        hurt(froglin, null, null, 0.0F);
        assertEquals(1, froglin.getPersistentData().m_128451_(DURABILITY));
        hurt(froglin, null, null, 1.0F);
        assertFalse(froglin.getPersistentData().m_128471_(MelvaVel.FROG_ARMOR_TAG));
        assertEquals(0, froglin.getPersistentData().m_128451_(DURABILITY));
        assertNull(froglin.m_21051_(f_22284_).m_22111_(MelvaVel.FROG_ARMOR_VISUAL_MODIFIER_ID));
        assertEquals(0.0D, froglin.m_21172_(f_22284_));
        // Each wearing hit records a sound; the breaking hit's sound is checked as the third one
        // played.
        assertSame(SoundEvents.f_12018_, level.getPlayedSounds().get(2));
        // frogronks count as friendly through their own tamed tag
        Mob wild = armoured(level, "froglin", 10), ronk = armoured(level, "frogronk", 20, FROGRONK_TAMED),
                befriendedRonk = armoured(level, "frogronk", 40, BEFRIENDED);
        for (Mob mob : List.of(wild, ronk, befriendedRonk)) {
            hurt(mob, null, null, 2.0F);
        }
        // Only the FROGRONK_TAMED frogronk wears, losing 2 for a 2.0 hit; a frogronk with only
        // BEFRIENDED keeps all 5, like the wild froglin.
        assertEquals(5, wild.getPersistentData().m_128451_(DURABILITY));
        assertEquals(3, ronk.getPersistentData().m_128451_(DURABILITY));
        assertEquals(5, befriendedRonk.getPersistentData().m_128451_(DURABILITY));
    }

    @Test
    void befriendedTropicalRetreatsAfterAHitAndCannotStrikeDuringTheRetreat() {
        ServerLevel level = level();
        Mob tropical = join(level, "tropical_froglin", 0, BEFRIENDED), prey = join(level, "gray_froglin", 5);
        assertTrue(targets(tropical, prey));
        // The first hit lands, then clears the tropical's target and stores 100 and the prey's
        // UUID in the two retreat keys. While retreating, re-targeting the prey fails and a second
        // hit is cancelled.
        assertFalse(hurt(prey, tropical, tropical, 3.0F).isCanceled());
        assertNull(tropical.m_5448_());
        assertEquals(100L, tropical.getPersistentData().m_128454_("MelvaVelTropicalRetreatUntilTick"));
        assertEquals(prey.m_20148_(), uuidTag(tropical, "MelvaVelTropicalRetreatTarget"));
        assertFalse(targets(tropical, prey));
        assertTrue(hurt(prey, tropical, tropical, 3.0F).isCanceled());
        Mob wild = join(level, "tropical_froglin", 20);
        assertFalse(hurt(prey, wild, wild, 3.0F).isCanceled());
        // A wild tropical's hit stands and writes no retreat tick, so the key reads as 0.
        assertEquals(0L, wild.getPersistentData().m_128454_("MelvaVelTropicalRetreatUntilTick"));
    }

    @Test
    void befriendedScorchedFightsOnlyWithFireballsThatSpareFriends() {
        ServerLevel level = level();
        Mob scorched = join(level, "scorched_froglin", 0, BEFRIENDED), prey = join(level, "gray_froglin", 5),
                friend = join(level, "froglin", 10, BEFRIENDED), wild = join(level, "scorched_froglin", 20);
        ServerPlayer player = player(level, null, false);
        // The befriended scorched froglin's melee hit is cancelled. Its fireball is cancelled
        // against the player and a befriended froglin but goes through against the prey, raised
        // from 5 to 6. The wild one's melee hit and fireballs are left unchanged.
        assertTrue(hurt(prey, scorched, scorched, 3.0F).isCanceled());
        SmallFireball fireball = new SmallFireball(level, scorched, 0, 0, 0);
        assertTrue(hurt(player, fireball, scorched, 5.0F).isCanceled());
        assertTrue(hurt(friend, fireball, scorched, 5.0F).isCanceled());
        LivingHurtEvent hit = hurt(prey, fireball, scorched, 5.0F);
        assertFalse(hit.isCanceled());
        assertEquals(6.0F, hit.getAmount());
        SmallFireball wildFireball = new SmallFireball(level, wild, 0, 0, 0);
        assertFalse(hurt(prey, wild, wild, 3.0F).isCanceled());
        assertFalse(hurt(player, wildFireball, wild, 5.0F).isCanceled());
        assertEquals(5.0F, hurt(prey, wildFireball, wild, 5.0F).getAmount());
    }

    @Test
    void befriendedShamansPotionSparesItsOwnSkeletons() {
        ServerLevel level = level();
        Mob shaman = join(level, "gray_shaman_froglin", 0, BEFRIENDED), own = join(level, "skeleton_froglin", 2);
        Mob wildShaman = join(level, "gray_shaman_froglin", 100), other = join(level, "skeleton_froglin", 102);
        ThrownPotion potion = new ThrownPotion(level, shaman);
        // the shaman dies before its potion lands, so only the potion rule can spare the skeleton
        shaman.m_146870_();
        // own joined 2 from the befriended shaman and other joined 2 from the wild one, so the
        // potion spares only the first.
        assertTrue(hurt(own, potion, shaman, 4.0F).isCanceled());
        assertFalse(hurt(other, potion, shaman, 4.0F).isCanceled());
        assertFalse(hurt(other, new ThrownPotion(level, wildShaman), wildShaman, 4.0F).isCanceled());
    }

    @Test
    void befriendedWoollyHitsForFourteen() {
        ServerLevel level = level();
        Mob woolly = join(level, "woolly_froglin", 0, BEFRIENDED), wild = join(level, "woolly_froglin", 10), prey = join(level, "gray_froglin", 5);
        // A befriended woolly's 3-point hit becomes 14, while a wild woolly's stays 3.
        assertEquals(14.0F, hurt(prey, woolly, woolly, 3.0F).getAmount());
        assertEquals(3.0F, hurt(prey, wild, wild, 3.0F).getAmount());
    }

    @Test
    void frogronkDropsFourRawFrogronkMeat() {
        ServerLevel level = level();
        Mob frogronk = join(level, "frogronk", 0);
        // The gray froglin dies first, to show that only the frogronk's death leaves an item: one
        // stack of four raw frogronk meat.
        die(join(level, "gray_froglin", 10));
        die(frogronk);
        List<ItemEntity> drops = level.getEntities().stream()
                .filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
        assertEquals(1, drops.size());
        assertSame(MelvaVel.RAW_FROGRONK_MEAT.get(), drops.get(0).getItem().m_41720_());
        assertEquals(4, drops.get(0).getItem().getCount());
    }

    @Test
    void deadRidersFroglingsGoToALivingRiderNearby() {
        ServerLevel level = level();
        Mob dead = join(level, "gray_rider_froglin", 0), heir = join(level, "gray_rider_froglin", 20);
        Mob recruit = make(level, "gray_froglin", -40);
        // The recruit's RECRUITER UUID is set before it joins and points at the rider that will
        // die.
        recruit.getPersistentData().m_128362_(RECRUITER, dead.m_20148_());
        level.m_7967_(recruit);
        Mob befriended = join(level, "gray_froglin", 5, BEFRIENDED);
        die(dead);
        for (Mob frogling : List.of(recruit, befriended)) {
            // Both the recruit and the befriended frogling switch to the heir at 20, lose
            // BEFRIENDED, and end with 10 and 4.5.
            assertEquals(heir.m_20148_(), uuidTag(frogling, RECRUITER));
            assertFalse(frogling.getPersistentData().m_128471_(BEFRIENDED));
            assertEquals(10.0D, frogling.m_21233_());
            assertEquals(4.5D, frogling.m_21172_(f_22281_));
        }
        // The count of 2 is the dead rider, still in the entity list, and the heir, so no frogling
        // was promoted while another rider was near.
        assertEquals(2, level.getEntities().stream().filter(entity -> entity.m_6095_() == dead.m_6095_()).count());
    }

    @Test
    void withoutARiderTheHealthiestFroglingIsPromotedKeepingTheTamedState() {
        ServerLevel level = level();
        ServerPlayer owner = player(level, null, false);
        // The dead rider's tamed state (BEFRIENDED, WAITING, owner UUID and home chunk 3, -2) is
        // all set before it joins.
        Mob dead = make(level, "gray_rider_froglin", 0, BEFRIENDED, WAITING);
        dead.getPersistentData().m_128362_(OWNER, owner.m_20148_());
        dead.getPersistentData().m_128405_("MelvaVelHomeChunkX", 3);
        dead.getPersistentData().m_128405_("MelvaVelHomeChunkZ", -2);
        level.m_7967_(dead);
        Mob weak = join(level, "gray_froglin", 6), strong = join(level, "gray_froglin", 4);
        weak.m_21153_(5.0F);
        strong.m_21153_(9.0F);
        // With no other rider, the frogling with more health (strong, 9 against 5) is removed, and
        // a rider appears at its x of 4 with 40, 9 and 8. The new rider and weak both keep
        // BEFRIENDED, owner and WAITING, and the home chunk moves to the new rider. weak is
        // recruited to it at 20, 5 and 6.
        die(dead);
        List<Entity> riders = level.getEntities().stream().filter(entity -> entity.m_6095_() == dead.m_6095_() && entity != dead).toList();
        assertEquals(1, riders.size());
        Mob promoted = (Mob) riders.get(0);
        assertTrue(strong.isRemoved());
        assertEquals(4.0D, promoted.m_20185_());
        stats(promoted, 40, 9, 8);
        for (Mob tamed : List.of(promoted, weak)) {
            assertTrue(tamed.getPersistentData().m_128471_(BEFRIENDED));
            assertEquals(owner.m_20148_(), uuidTag(tamed, OWNER));
            assertTrue(tamed.getPersistentData().m_128471_(WAITING));
        }
        assertEquals(3, promoted.getPersistentData().m_128451_("MelvaVelHomeChunkX"));
        assertEquals(-2, promoted.getPersistentData().m_128451_("MelvaVelHomeChunkZ"));
        assertEquals(promoted.m_20148_(), uuidTag(weak, RECRUITER));
        stats(weak, 20, 5, 6);
    }

    @Test
    void frogronkIgnoresKnockBackUnlessHitWithAKnockbackWeapon() {
        ServerLevel level = level();
        Mob frogronk = join(level, "frogronk", 0), frogling = join(level, "gray_froglin", 10);
        ServerPlayer player = player(level, Items.f_42574_, false);
        // true means cancelled. The frogronk ignores knockback with no attacker, or from a player
        // whose item lacks f_44980_, but not once that enchantment is added. A gray froglin's
        // knockback is never cancelled.
        assertTrue(post(new LivingKnockBackEvent(frogronk, 0.4F, 1, 0)));
        frogronk.setLastHurtByMob(player);
        assertTrue(post(new LivingKnockBackEvent(frogronk, 0.4F, 1, 0)));
        player.m_21205_().enchant(Enchantments.f_44980_, 1);
        assertFalse(post(new LivingKnockBackEvent(frogronk, 0.4F, 1, 0)));
        assertFalse(post(new LivingKnockBackEvent(frogling, 0.4F, 1, 0)));
    }

    @Test
    void protectedTypesNeverTargetPlayers() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        Mob shaman = join(level, "gray_shaman_froglin", 100, BEFRIENDED);
        List<Mob> protectedMobs = List.of(join(level, "froglin", 0), join(level, "tropical_froglin", 10),
                join(level, "woolly_froglin", 20), join(level, "melvavel:mushroom_froglin", 30), shaman,
                join(level, "skeleton_froglin", 102), join(level, "scorched_froglin", 40, BEFRIENDED),
                join(level, "gray_rider_froglin", 50, BEFRIENDED), join(level, "gray_froglin", 60, BEFRIENDED),
                join(level, "frogronk", 70, FROGRONK_TAMED));
        // Each listed mob refuses the player: the wild peaceful species, the befriended shaman and
        // the skeleton joined 2 from it, and tamed combatants.
        for (Mob mob : protectedMobs) {
            assertFalse(targets(mob, player), mob.toString());
        }
        int x = 200;
        for (String id : List.of("gray_froglin", "frogronk", "skeleton_froglin", "gray_shaman_froglin",
                "scorched_froglin", "gray_rider_froglin")) {
            // x grows by 40 from 240, so none of these wild mobs joins near the befriended shaman
            // at 100, and each must target the player.
            Mob wild = join(level, id, x += 40);
            assertTrue(targets(wild, player), wild.toString());
        }
        // A frogronk with BEFRIENDED instead of FROGRONK_TAMED still targets the player.
        assertTrue(targets(join(level, "frogronk", 600, BEFRIENDED), player));
    }

    @Test
    void friendlyCombatantsAndPeacefulAlliesNeverTargetEachOther() {
        ServerLevel level = level();
        Mob combatant = join(level, "gray_froglin", 0, BEFRIENDED), peacefulAlly = join(level, "froglin", 10), hostile = join(level, "gray_froglin", 20);
        // The befriended gray froglin and the wild froglin refuse each other, yet the combatant
        // still targets a wild gray froglin, and that one still targets the ally.
        assertFalse(targets(combatant, peacefulAlly));
        assertFalse(targets(peacefulAlly, combatant));
        assertTrue(targets(combatant, hostile));
        assertTrue(targets(hostile, peacefulAlly));
    }

    @Test
    void wildFroglinsSpareAPlayerOfferingTheirItem() {
        ServerLevel level = level();
        Item frogMeat = BuiltInRegistries.f_257033_.m_7745_(id("raw_frog_meat"));
        ServerPlayer bone = player(level, Items.f_42500_, true), standing = player(level, Items.f_42500_, false),
                wart = player(level, Items.f_42588_, true), meat = player(level, frogMeat, true),
                gold = player(level, Items.f_42417_, true);
        Mob shaman = join(level, "gray_shaman_froglin", 0), scorched = join(level, "scorched_froglin", 40),
                frogronk = join(level, "frogronk", 80);
        // Each species spares only a holder of its own item with the boolean set: the shaman still
        // targets the standing bone holder, and the scorched froglin and frogronk still target the
        // bone holder.
        assertFalse(targets(shaman, bone));
        assertTrue(targets(shaman, standing));
        assertFalse(targets(scorched, wart));
        assertTrue(targets(scorched, bone));
        assertFalse(targets(frogronk, meat));
        assertTrue(targets(frogronk, bone));
        // gold calms gray froglins only near an untamed rider
        Mob rider = join(level, "gray_rider_froglin", 200), near = join(level, "gray_froglin", 210),
                far = join(level, "gray_froglin", 300), nearTamedRider = join(level, "gray_froglin", 410);
        join(level, "gray_rider_froglin", 400, BEFRIENDED);
        // A gray froglin 10 from the wild rider spares the gold holder. One 100 away does not, and
        // neither does one 10 from the befriended rider at 400, which is 210 from the wild rider.
        assertFalse(targets(rider, gold));
        assertFalse(targets(near, gold));
        assertTrue(targets(far, gold));
        assertTrue(targets(nearTamedRider, gold));
    }

    @Test
    void skeletonTargetingAShamansTargetRecordsTheNearestSuchShaman() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        Mob skeleton = join(level, "skeleton_froglin", 0);
        assertNull(uuidTag(skeleton, SHAMAN_OWNER));
        join(level, "gray_shaman_froglin", 1);
        Mob leader = join(level, "gray_shaman_froglin", 4), farther = join(level, "gray_shaman_froglin", 7);
        // Of the three shamans, only those at 4 and 7 target the player; the shaman at 1 has no
        // target.
        assertTrue(targets(leader, player) && targets(farther, player));
        assertTrue(targets(skeleton, player));
        // The skeleton records the shaman at 4, the nearest one sharing its target, not the shaman
        // at 1, which is nearer but has no target.
        assertEquals(leader.m_20148_(), uuidTag(skeleton, SHAMAN_OWNER));
    }

    @Test
    void joiningAppliesEachTypesTamedOrWildStats() {
        ServerLevel level = level();
        // Wild, the frogronk has 80 max, 10 health and 10 damage; with FROGRONK_TAMED it has 120,
        // 10 and 13, so health is not raised to the new max.
        stats(join(level, "frogronk", 0), 80, 10, 10);
        stats(join(level, "frogronk", 20, FROGRONK_TAMED), 120, 10, 13);
        stats(join(level, "gray_shaman_froglin", 40), 10, 10, 3);
        Mob shaman = join(level, "gray_shaman_froglin", 60, BEFRIENDED, "MelvaVelCustomSummonReady");
        stats(shaman, 32, 32, 3);
        // The ready tag is consumed on join: the befriended shaman ends at 32, 32 and 3, and
        // MelvaVelCustomSummonReady reads false.
        assertFalse(shaman.getPersistentData().m_128471_("MelvaVelCustomSummonReady"));
        Mob scorched = make(level, "scorched_froglin", 80, BEFRIENDED);
        scorched.f_19789_ = 5.0F;
        level.m_7967_(scorched);
        stats(scorched, 40, 40, 6);
        assertTrue(scorched.isNoGravity());
        // f_19789_ is set to 5 before joining and must read 0 afterwards, together with no
        // gravity, for the befriended scorched froglin only.
        assertEquals(0.0F, scorched.f_19789_);
        Mob wildScorched = join(level, "scorched_froglin", 100);
        stats(wildScorched, 10, 10, 3);
        assertFalse(wildScorched.isNoGravity());
        stats(join(level, "froglin", 120, BEFRIENDED), 40, 40, 6);
        Mob woolly = join(level, "woolly_froglin", 140, BEFRIENDED);
        stats(woolly, 60, 60, 3);
        // Besides 60, 60 and 3, the befriended woolly reads 20.01 for f_22277_.
        assertEquals(20.01D, woolly.m_21172_(f_22277_));
        Mob hurtFroglin = make(level, "froglin", 160, BEFRIENDED);
        hurtFroglin.m_21153_(7.0F);
        level.m_7967_(hurtFroglin);
        // Joined at 7 health, a befriended froglin keeps 7 while its max becomes 40, unlike a
        // fresh one at 40 and 40.
        stats(hurtFroglin, 40, 7, 6);
        stats(join(level, "froglin", 180), 10, 10, 3);
        stats(join(level, "gray_rider_froglin", 200, BEFRIENDED), 40, 40, 8);
        Mob rider = join(level, "gray_rider_froglin", 220, "MelvaVelCustomRideReady");
        stats(rider, 14, 14, 6);
        // MelvaVelCustomRideReady alone, without BEFRIENDED, gives 14, 14 and 6 and is then
        // cleared.
        assertFalse(rider.getPersistentData().m_128471_("MelvaVelCustomRideReady"));
        stats(join(level, "gray_froglin", 240, BEFRIENDED), 20, 20, 6);
        stats(join(level, "gray_froglin", 260), 10, 10, 3);
    }

    @Test
    void joiningRestoresTheArmourVisual() {
        ServerLevel level = level();
        Mob mob = armoured(level, "gray_froglin", 0);
        // The modifier under FROG_ARMOR_VISUAL_MODIFIER_ID is 3 for a wild armoured mob too, and
        // the attribute total is 3.
        assertEquals(3.0D, mob.m_21051_(f_22284_).m_22111_(MelvaVel.FROG_ARMOR_VISUAL_MODIFIER_ID).m_22218_());
        assertEquals(3.0D, mob.m_21172_(f_22284_));
    }

    @Test
    void befriendedShamanKeepsAtMostFourSkeletons() {
        ServerLevel level = level();
        Mob shaman = join(level, "gray_shaman_froglin", 0, BEFRIENDED);
        for (int i = 1; i <= 4; i++) {
            // Skeletons at 1 to 4 join and record the befriended shaman's UUID.
            assertEquals(shaman.m_20148_(), uuidTag(join(level, "skeleton_froglin", i), SHAMAN_OWNER));
        }
        Mob fifth = make(level, "skeleton_froglin", 5);
        // The fifth is refused: m_7967_ returns false and the skeleton is absent from the entity
        // list.
        assertFalse(level.m_7967_(fifth));
        assertFalse(level.getEntities().contains(fifth));
        // A skeleton carrying MelvaVelCustomSummon still joins as the fifth and is owned by the
        // befriended shaman, and the wild shaman takes five skeletons with no cap.
        assertEquals(shaman.m_20148_(), uuidTag(join(level, "skeleton_froglin", 5, "MelvaVelCustomSummon"), SHAMAN_OWNER));
        Mob wildShaman = join(level, "gray_shaman_froglin", 100);
        for (int i = 1; i <= 5; i++) {
            assertEquals(wildShaman.m_20148_(), uuidTag(join(level, "skeleton_froglin", 100 + i), SHAMAN_OWNER));
        }
    }
}
