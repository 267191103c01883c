/*
 * Checks how mobs react when a player right-clicks them. Each test builds a level with the
 * statically imported spawn, player, tick and interact helpers, puts an item in the player's main
 * hand and posts an EntityInteract event at a mob. It then checks the event's cancel state, the
 * mob's persistent-data tags, health and attributes, the player's held count and the last chat
 * message. The private helpers follow one pattern: use arms the hand and posts, and done asserts
 * handled versus passed. tamed, ronk and squad chain these two to reach a tamed starting state.
 */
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
    /**
     * Persistent-data keys the assertions read. OWNER is read with m_128342_ like the other UUID
     * keys; the rest are read with m_128471_ like the other flag keys.
     */
    private static final String BEFRIENDED = "MelvaVelBefriended", FROGRONK_TAMED = "MelvaVelFrogronkTamed", WAITING = "MelvaVelWaiting", OWNER = "MelvaVelPlayerOwner";

    private static Item meat() {
        // Looked up by registry name in the froglins namespace on every call rather than cached in
        // a field.
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("froglins", "raw_frog_meat"));
    }

    private static CompoundTag tag(Entity entity) {
        return entity.getPersistentData();
    }

    private static EntityInteract use(Player player, Entity target, ItemLike item, int count) {
        // Replaces the main-hand stack on every call rather than adding to it, so held counts
        // after a use reflect only this one offering. A null item installs f_41583_, which the
        // stay/follow tests use for a bare-hand click.
        player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.f_41583_ : new ItemStack(item, count));
        EntityInteract event = new EntityInteract(player, InteractionHand.MAIN_HAND, target);
        // Event bus posting runs the listeners synchronously, so the cancel flag and result are
        // final when the event is returned.
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    private static EntityInteract done(EntityInteract event, boolean handled) {
        // A handled interaction must cancel the event and report SUCCESS. An ignored one must stay
        // uncancelled with PASS, so a listener that acts but does not cancel fails here.
        assertEquals(handled, event.isCanceled());
        assertEquals(handled ? InteractionResult.SUCCESS : InteractionResult.PASS, event.getCancellationResult());
        return event;
    }

    private static int held(Player player) {
        return player.m_21205_().getCount();
    }

    private static String last(Player player) {
        List<String> messages = player.getMessages();
        // Returns null instead of throwing when nothing has been said, so comparing against an
        // expected message fails as an assertion.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private static double attr(LivingEntity entity, Attribute attribute) {
        return entity.m_21051_(attribute).m_22135_();
    }

    private static void stats(LivingEntity entity, double health, double damage) {
        // Health is compared to both m_21233_ and m_21223_, so a taming that raises one value
        // without the other fails.
        assertEquals(health, entity.m_21233_());
        assertEquals(health, entity.m_21223_());
        assertEquals(damage, attr(entity, Attributes.f_22281_));
    }

    private static void owned(Entity entity, Player player, String key) {
        // The key is passed as the failure message so a failure names the missing flag.
        assertTrue(tag(entity).m_128471_(key), key);
        assertEquals(player.m_20148_(), tag(entity).m_128342_(OWNER));
        // A newly owned mob is expected to start in follow mode, not waiting.
        assertFalse(tag(entity).m_128471_(WAITING));
    }

    private static long drops(Level level, Item item) {
        // Counts ItemEntity instances, not item totals: one dropped stack of any size counts as 1.
        return level.getEntities().stream().filter(entity -> entity instanceof ItemEntity itemEntity && itemEntity.getItem().m_150930_(item)).count();
    }

    private static List<Mob> babies(Level level) {
        // Collects every Mob whose m_6162_ is true; breeding tests compare its size before and
        // after a feed to detect a newborn.
        return level.getEntities().stream().filter(entity -> entity instanceof Mob mob && mob.m_6162_()).map(Mob.class::cast).toList();
    }

    private static Mob tamed(ServerLevel level, Player player, String id, ItemLike offer, double x, double z) {
        Mob mob = spawn(level, id, x, z);
        // Sneaking is required: tamingNeedsTheOfferingSneakingAndAServer shows that offerings to
        // wild mobs pass without it.
        player.setShiftKeyDown(true);
        // One count-1 offering is enough for every type this helper is used with; the mushroom
        // froglin and the gray rider need several steps and are tamed elsewhere.
        done(use(player, mob, offer, 1), true);
        return mob;
    }

    private static Mob ronk(ServerLevel level, Player player, double x, double z) {
        Mob frogronk = spawn(level, "frogronk", x, z);
        // Starts the frogronk at m_21233_ so the meat counts toward taming; healingRules shows
        // that meat given to a hurt frogronk heals it and leaves the feed counter at zero.
        frogronk.m_21153_(frogronk.m_21233_());
        player.setShiftKeyDown(true);
        // Three feeds match the "Frogronk fed (i/3)" counter checked in
        // threeFrogMeatTameAFrogronk.
        for (int i = 0; i < 3; i++) {
            done(use(player, frogronk, meat(), 1), true);
        }
        return frogronk;
    }

    /** rider on its frogronk, two gray froglings near it; paid three times. */
    private static Mob[] squad(ServerLevel level, Player player) {
        Mob mount = spawn(level, "frogronk", 3, 0), rider = spawn(level, "gray_rider_froglin", 3, 0);
        // Seats the rider on the frogronk before payment, as in
        // grayRiderPaidThriceTamesSquadAndMount.
        rider.m_7998_(mount, true);
        // Callers index this array: 0 is the rider, 1 the mount, and 2 and 3 the gray froglings a
        // few blocks away.
        Mob[] squad = {rider, mount, spawn(level, "gray_froglin", 5, 2), spawn(level, "gray_froglin", 1, -2)};
        player.setShiftKeyDown(true);
        for (int i = 0; i < 3; i++) {
            // The second payment uses f_151053_ instead of f_42417_, the same mix the gray rider
            // test accepts.
            done(use(player, rider, i == 1 ? Items.f_151053_ : Items.f_42417_, 1), true);
        }
        return squad;
    }

    @Test
    void offeringsTameEachTypeWithItsStats() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        // Each row holds the type id, offering, expected health and expected damage. The shaman
        // row's 32 and 3 differ from the 40 and 6 of the others. Rows are spawned 40 blocks apart
        // in x at z 40 so the mobs stay apart.
        Object[][] cases = {{"froglin", Items.f_42780_, 40.0, 6.0}, {"tropical_froglin", Items.f_42533_, 40.0, 6.0},
                {"scorched_froglin", Items.f_42588_, 40.0, 6.0}, {"gray_shaman_froglin", Items.f_42500_, 32.0, 3.0}};
        for (int i = 0; i < cases.length; i++) {
            Mob mob = tamed(level, player, (String) cases[i][0], (Item) cases[i][1], 40 * i, 40);
            owned(mob, player, BEFRIENDED);
            stats(mob, (double) cases[i][2], (double) cases[i][3]);
            // The offering is used up: the count-1 stack set by use is gone.
            assertEquals(0, held(player));
        }
        // The woolly froglin takes f_42574_, which is not consumed (count stays 1) but takes one
        // point of damage, unlike the offerings above.
        Mob woolly = tamed(level, player, "woolly_froglin", Items.f_42574_, 0, 80);
        owned(woolly, player, BEFRIENDED);
        stats(woolly, 60.0, 3.0);
        // Read directly because stats covers only health and the f_22281_ attribute.
        assertEquals(20.01, attr(woolly, Attributes.f_22277_));
        assertEquals(1, held(player));
        assertEquals(1, player.m_21205_().getDamageValue());

        // Skeletons 4 and 20 blocks from where the shaman is tamed; only the near one receives the
        // shaman's UUID under MelvaVelShamanOwner.
        Mob near = spawn(level, "skeleton_froglin", 200, 4), far = spawn(level, "skeleton_froglin", 200, 20);
        Mob shaman = tamed(level, player, "gray_shaman_froglin", Items.f_42500_, 200, 0);
        assertEquals(shaman.m_20148_(), tag(near).m_128342_("MelvaVelShamanOwner"));
        assertFalse(tag(far).m_128403_("MelvaVelShamanOwner"));

        Mob mush = spawn(level, "melvavel:mushroom_froglin", 0, 120);
        // Three mushrooms are set once and never refilled, and interact is used instead of use.
        // Each feed therefore takes from the same stack: 3, 2, 1, 0.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41953_, 3));
        for (int i = 1; i <= 3; i++) {
            assertFalse(tag(mush).m_128471_(BEFRIENDED));
            done(interact(player, mush), true);
            assertEquals(3 - i, held(player));
            // The third feed tames, so the counter message is only checked after feeds 1 and 2.
            if (i < 3) {
                assertEquals("Mushroom Froglin fed (" + i + "/3)", last(player));
            }
        }
        owned(mush, player, BEFRIENDED);
        stats(mush, 40.0, 6.0);
    }

    @Test
    void tamingNeedsTheOfferingSneakingAndAServer() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        Mob froglin = spawn(level, "froglin", 3, 0);
        // f_42533_ is the tropical row's offering, so the froglin passes.
        done(use(player, froglin, Items.f_42533_, 1), false);
        player.setShiftKeyDown(false);
        // The right offering without sneaking also passes.
        done(use(player, froglin, Items.f_42780_, 1), false);
        // A player on a Level built with true passes even while sneaking with the right offering,
        // and keeps its count-1 stack; the test name ties this to needing a server.
        Player client = new Player(new Level(true), "Alex");
        client.setShiftKeyDown(true);
        done(use(client, froglin, Items.f_42780_, 1), false);
        assertFalse(tag(froglin).m_128471_(BEFRIENDED));
        assertEquals(1, held(client));

        // a creative player keeps the offering; an offering to a befriended one is taken but not used
        player.m_150110_().f_35937_ = true;
        tamed(level, player, "froglin", Items.f_42780_, 20, 0);
        assertEquals(1, held(player));
        player.m_150110_().f_35937_ = false;
        // With the flag cleared, this first use tames the still-wild froglin at 3, 0 and consumes
        // the offering; the next use reaches an already befriended froglin.
        done(use(player, froglin, Items.f_42780_, 1), true);
        done(use(player, froglin, Items.f_42780_, 1), true);
        // The stack set by that second use stays at 1.
        assertEquals(1, held(player));

        // being fed stops a wild froglin attacking the player
        Mob scorched = spawn(level, "scorched_froglin", 40, 0);
        player.setShiftKeyDown(false);
        // m_6710_ sets the target that m_5448_ reads back, giving the taming offering below a
        // target to clear.
        scorched.m_6710_(player);
        assertSame(player, scorched.m_5448_());
        player.setShiftKeyDown(true);
        done(use(player, scorched, Items.f_42588_, 1), true);
        // The taming offering also clears the scorched froglin's current target.
        assertNull(scorched.m_5448_());
    }

    @Test
    void grayRiderPaidThriceTamesSquadAndMount() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        Mob mount = spawn(level, "frogronk", 3, 0), rider = spawn(level, "gray_rider_froglin", 3, 0);
        rider.m_7998_(mount, true);
        Mob squadmateA = spawn(level, "gray_froglin", 5, 2), squadmateB = spawn(level, "gray_froglin", 1, -2), away = spawn(level, "gray_froglin", 40, 0);
        // Holding f_42417_ for one tick pulls the wild rider off its mount before any payment;
        // taming seats it again later.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42417_));
        tick(level, 1);
        assertNull(rider.m_20202_());
        // Payments 1 and 2 are each handled and consumed but leave the rider unbefriended; i picks
        // f_42417_ first, then f_151053_.
        for (int i = 1; i <= 2; i++) {
            done(use(player, rider, i == 1 ? Items.f_42417_ : Items.f_151053_, 1), true);
            assertEquals("Gray Rider paid (" + i + "/3)", last(player));
            assertEquals(0, held(player));
            assertFalse(tag(rider).m_128471_(BEFRIENDED));
        }
        // The third payment tames the rider, both nearby gray froglings and the frogronk at once.
        done(use(player, rider, Items.f_42417_, 1), true);
        assertEquals("Gray Rider, Frogronk, and squad tamed!", last(player));
        assertEquals(0, held(player));
        owned(rider, player, BEFRIENDED);
        stats(rider, 40.0, 8.0);
        for (Mob squadmate : List.of(squadmateA, squadmateB)) {
            owned(squadmate, player, BEFRIENDED);
            assertEquals(rider.m_20148_(), tag(squadmate).m_128342_("MelvaVelRiderRecruiter"));
            stats(squadmate, 20.0, 6.0);
        }
        // The gray frogling at x 40 is not recruited.
        assertFalse(tag(away).m_128471_(BEFRIENDED));
        owned(mount, player, FROGRONK_TAMED);
        stats(mount, 120.0, 12.0);
        // Taming seats the rider on its mount again at once; the next tick adds the squadmates as
        // further passengers, with the rider first.
        assertSame(mount, rider.m_20202_());
        tick(level, 1);
        assertSame(rider, mount.m_20197_().get(0));
        assertSame(mount, squadmateA.m_20202_());
        assertSame(mount, squadmateB.m_20202_());
    }

    @Test
    void threeFrogMeatTameAFrogronk() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        Mob frogronk = spawn(level, "frogronk", 3, 0);
        // Full health first; otherwise the meat would heal instead of counting as a feed.
        frogronk.m_21153_(frogronk.m_21233_());
        for (int i = 1; i <= 2; i++) {
            done(use(player, frogronk, meat(), 1), true);
            assertEquals("Frogronk fed (" + i + "/3)", last(player));
            assertEquals(0, held(player));
            assertFalse(tag(frogronk).m_128471_(FROGRONK_TAMED));
        }
        done(use(player, frogronk, meat(), 1), true);
        assertEquals("Frogronk tamed!", last(player));
        owned(frogronk, player, FROGRONK_TAMED);
        stats(frogronk, 120.0, 12.0);
    }

    @Test
    void frogronkTamingNeedsVariantZeroAndSneaking() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        Mob variantFrogronk = spawn(level, "frogronk", 3, 0), plain = spawn(level, "frogronk", 30, 0);
        ((HostileFroglin) variantFrogronk).setVariant(1);
        // Variant 1 with sneaking, and variant 0 without sneaking, must both pass.
        variantFrogronk.m_21153_(80);
        plain.m_21153_(80);
        done(use(player, variantFrogronk, meat(), 1), false);
        player.setShiftKeyDown(false);
        done(use(player, plain, meat(), 1), false);
        assertEquals(1, held(player));
        // The two frogronks' feed counters summed; 0 means neither was fed.
        assertEquals(0, tag(variantFrogronk).m_128451_("MelvaVelFrogronkFeeds") + tag(plain).m_128451_("MelvaVelFrogronkFeeds"));
    }

    @Test
    void ownerTogglesStayAndFollow() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true), stranger = player(level, null, false);
        Mob froglin = tamed(level, player, "froglin", Items.f_42780_, 20, 37);
        // Starts navigation to the player so the stay toggle can be seen to stop it.
        froglin.m_21573_().m_5624_(player, 1.0);
        // An empty-hand click by the owner switches to waiting and records the home chunk of the
        // spot 20, 37: floor(20/16) = 1 and floor(37/16) = 2.
        done(use(player, froglin, null, 0), true);
        assertTrue(tag(froglin).m_128471_(WAITING));
        assertEquals(1, tag(froglin).m_128451_("MelvaVelHomeChunkX"));
        assertEquals(2, tag(froglin).m_128451_("MelvaVelHomeChunkZ"));
        assertFalse(froglin.m_21573_().isInProgress());
        assertEquals("Froglin will guard and roam this chunk.", last(player));
        // A stranger's click passes and leaves the waiting flag set.
        done(use(stranger, froglin, null, 0), false);
        assertTrue(tag(froglin).m_128471_(WAITING));
        done(use(player, froglin, null, 0), true);
        assertFalse(tag(froglin).m_128471_(WAITING));
        assertEquals("Froglin will follow you.", last(player));
    }

    @Test
    void riderSquadAndFrogronkStayOrFollowAsAGroup() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true), stranger = player(level, null, false);
        Mob[] squad = squad(level, player);
        Mob rider = squad[0], mount = squad[1];
        // Clicking the rider makes all four group members wait, and the gray frogling at index 2
        // remains a passenger of the mount.
        done(use(player, rider, null, 0), true);
        assertEquals("Gray Rider will guard and roam this chunk.", last(player));
        for (Mob member : squad) {
            assertTrue(tag(member).m_128471_(WAITING), member.toString());
        }
        assertSame(mount, squad[2].m_20202_());

        // A second click on the rider sets MelvaVelRiderFootFollow instead of plain follow: the
        // rider and squad follow while the mount alone keeps waiting.
        done(use(player, rider, null, 0), true);
        assertEquals("Gray Rider squad will follow you on foot.", last(player));
        assertTrue(tag(rider).m_128471_("MelvaVelRiderFootFollow"));
        assertFalse(tag(rider).m_128471_(WAITING) || tag(squad[2]).m_128471_(WAITING) || tag(squad[3]).m_128471_(WAITING));
        assertTrue(tag(mount).m_128471_(WAITING));

        done(use(stranger, mount, null, 0), false);
        assertTrue(tag(mount).m_128471_(WAITING));
        // The owner's click on the mount makes it follow and also clears the rider's waiting and
        // foot-follow flags.
        done(use(player, mount, null, 0), true);
        assertEquals("Frogronk will follow you.", last(player));
        assertFalse(tag(mount).m_128471_(WAITING) || tag(rider).m_128471_(WAITING) || tag(rider).m_128471_("MelvaVelRiderFootFollow"));
        // Moved to 40, 20 so the new home chunk differs: floor(40/16) = 2 and floor(20/16) = 1.
        mount.m_6034_(40, 0, 20);
        done(use(player, mount, null, 0), true);
        assertEquals("Frogronk will guard and roam this chunk.", last(player));
        assertTrue(tag(mount).m_128471_(WAITING));
        assertEquals(2, tag(mount).m_128451_("MelvaVelHomeChunkX"));
        assertEquals(1, tag(mount).m_128451_("MelvaVelHomeChunkZ"));
    }

    @Test
    void helmetArmoursAndShearsUnarmour() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        Mob froglin = tamed(level, player, "froglin", Items.f_42780_, 3, 0);
        // f_42407_ on a befriended froglin is consumed and sets the armour flag, a stored
        // durability of 363, 3.0 in f_22284_ and a sound.
        done(use(player, froglin, Items.f_42407_, 1), true);
        assertTrue(tag(froglin).m_128471_(MelvaVel.FROG_ARMOR_TAG));
        assertEquals(363, tag(froglin).m_128451_("MelvaVelLeatherArmorDurability"));
        assertEquals(3.0, attr(froglin, Attributes.f_22284_));
        assertEquals(0, held(player));
        assertEquals("Froglin armor equipped.", last(player));
        assertTrue(level.getPlayedSounds().contains(SoundEvents.f_11678_));
        // f_42574_ removes the armour. The attribute returns to 0, one f_42407_ item entity is
        // dropped, and the tool stays in hand with one point of damage.
        done(use(player, froglin, Items.f_42574_, 1), true);
        assertFalse(tag(froglin).m_128471_(MelvaVel.FROG_ARMOR_TAG));
        assertEquals(0.0, attr(froglin, Attributes.f_22284_));
        assertEquals(1, drops(level, Items.f_42407_));
        assertEquals(1, held(player));
        assertEquals(1, player.m_21205_().getDamageValue());
        assertEquals("Froglin armor removed.", last(player));
    }

    @Test
    void armourOnlyForBefriendedNonShamans() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        Mob wild = spawn(level, "froglin", 3, 0);
        Mob shaman = tamed(level, player, "gray_shaman_froglin", Items.f_42500_, 30, 0);
        Mob bare = tamed(level, player, "froglin", Items.f_42780_, 60, 0);
        for (Mob mob : List.of(wild, shaman)) {
            // Both the wild froglin and the befriended shaman pass, so armour needs a befriended
            // mob that is not a shaman.
            done(use(player, mob, Items.f_42407_, 1), false);
            assertFalse(tag(mob).m_128471_(MelvaVel.FROG_ARMOR_TAG));
            assertEquals(0.0, attr(mob, Attributes.f_22284_));
        }
        // f_42574_ on an unarmoured befriended froglin passes, with no tool wear and no drop.
        done(use(player, bare, Items.f_42574_, 1), false);
        assertEquals(0, player.m_21205_().getDamageValue());
        assertEquals(0, drops(level, Items.f_42407_));
    }

    @Test
    void frogMeatHealsSixHearts() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        Mob frogronk = spawn(level, "frogronk", 3, 0);
        float before = frogronk.m_21223_();
        done(use(player, frogronk, meat(), 1), true);
        // The meat adds 12 to m_21223_, which the message reports as 6 hearts.
        assertEquals(before + 12.0f, frogronk.m_21223_());
        assertEquals(0, held(player));
        assertEquals("Froglin healed by 6 hearts.", last(player));
    }

    @Test
    void healingRules() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        Mob friend = tamed(level, player, "froglin", Items.f_42780_, 3, 0);
        // From 10, the froglin's own offering given without sneaking adds 12, reaching 22.
        friend.m_21153_(10);
        player.setShiftKeyDown(false);
        done(use(player, friend, Items.f_42780_, 1), true);
        assertEquals(22.0f, friend.m_21223_());
        Mob wild = spawn(level, "froglin", 30, 0);
        wild.m_21153_(4);
        // The same offering to a wild froglin without sneaking passes and heals nothing.
        done(use(player, wild, Items.f_42780_, 1), false);
        assertEquals(4.0f, wild.m_21223_());
        // a hurt frogronk offered meat while sneaking is healed, not fed
        player.setShiftKeyDown(true);
        Mob ronk = spawn(level, "frogronk", 60, 0);
        ronk.m_21153_(30);
        // 30 to 42 is the same 12-point heal, and no feed is counted.
        done(use(player, ronk, meat(), 1), true);
        assertEquals(42.0f, ronk.m_21223_());
        assertEquals(0, tag(ronk).m_128451_("MelvaVelFrogronkFeeds"));
        player.m_150110_().f_35937_ = true;
        // With f_35937_ set, the meat is not taken and the count stays 1.
        done(use(player, ronk, meat(), 1), true);
        assertEquals(1, held(player));
    }

    @Test
    void twoFedFroglinsGetABabyBetweenThem() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, false);
        Mob parentA = spawn(level, "froglin", 0, 0), parentB = spawn(level, "froglin", 4, 2);
        // One fed parent alone makes no baby; the second, 4 and 2 blocks away, completes the pair.
        done(use(player, parentA, meat(), 1), true);
        assertEquals(0, held(player));
        assertTrue(babies(level).isEmpty());
        done(use(player, parentB, meat(), 1), true);
        List<Mob> born = babies(level);
        assertEquals(1, born.size());
        Mob baby = born.get(0);
        assertSame(parentA.m_6095_(), baby.m_6095_());
        // The baby appears at the midpoint of parents at 0, 0 and 4, 2, which is (2, 1).
        assertEquals(2.0, baby.m_20185_());
        assertEquals(1.0, baby.m_20189_());
        assertFalse(tag(baby).m_128471_(BEFRIENDED));
        // Both parents store 6000 under MelvaVelBreedReadyTick. Until then a further meat is
        // refused with a message and kept, and tick(level, 6000) ends the refusal.
        assertEquals(6000L, tag(parentA).m_128454_("MelvaVelBreedReadyTick"));
        assertEquals(6000L, tag(parentB).m_128454_("MelvaVelBreedReadyTick"));
        done(use(player, parentA, meat(), 1), true);
        assertEquals("This frog is not ready to breed again yet.", last(player));
        assertEquals(1, held(player));
        tick(level, 6000);
        int said = player.getMessages().size();
        // After the wait, the meat is taken with no message and only marks the parent
        // MelvaVelBreedFed, since no partner is waiting.
        done(use(player, parentA, meat(), 1), true);
        assertEquals(said, player.getMessages().size());
        assertEquals(0, held(player));
        assertTrue(tag(parentA).m_128471_("MelvaVelBreedFed"));
    }

    @Test
    void breedingRules() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        Mob parentA = tamed(level, player, "froglin", Items.f_42780_, 0, 0), parentB = tamed(level, player, "froglin", Items.f_42780_, 4, 0);
        done(use(player, parentA, meat(), 1), true);
        done(use(player, parentB, meat(), 1), true);
        Mob baby = babies(level).get(0);
        // A baby of two befriended parents is itself befriended and owned by the same player.
        owned(baby, player, BEFRIENDED);

        Mob frogronkA = ronk(level, player, 0, 30), frogronkB = ronk(level, player, 4, 30);
        // Frogronks breed on MelvaVel.RAW_FROGRONK_MEAT rather than the frog meat that tamed them.
        // Their calf gets the frogronk-tamed flag and the owner.
        done(use(player, frogronkA, MelvaVel.RAW_FROGRONK_MEAT.get(), 1), true);
        done(use(player, frogronkB, MelvaVel.RAW_FROGRONK_MEAT.get(), 1), true);
        assertEquals(2, babies(level).size());
        // Picks whichever baby is not the froglin one.
        Mob calf = babies(level).stream().filter(mob -> mob != baby).findFirst().orElseThrow();
        assertSame(frogronkA.m_6095_(), calf.m_6095_());
        owned(calf, player, FROGRONK_TAMED);

        // a mate must be the same type and within 8 blocks
        Mob lone = spawn(level, "froglin", 0, 60), tropical = spawn(level, "tropical_froglin", 2, 60), far = spawn(level, "froglin", 0, 72);
        // All three are fed and flagged, yet none pairs: the tropical is 2 blocks from lone but a
        // different type, and far is 12 blocks from lone.
        for (Mob mob : List.of(lone, tropical, far)) {
            done(use(player, mob, meat(), 1), true);
            assertTrue(tag(mob).m_128471_("MelvaVelBreedFed"));
        }
        assertEquals(2, babies(level).size());
    }

    @Test
    void befriendedMushroomFroglinFedAMushroomDropsStew() {
        ServerLevel level = level();
        ServerPlayer player = player(level, null, true);
        Mob wild = spawn(level, "melvavel:mushroom_froglin", 30, 0);
        Mob tamedMushroom = spawn(level, "melvavel:mushroom_froglin", 3, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41953_, 3));
        for (int i = 0; i < 3; i++) {
            // Three mushroom feeds through interact tame this one.
            interact(player, tamedMushroom);
        }
        // From a stack of two f_41952_ one is taken, and the mob drops one f_42400_ item entity
        // and plays a sound.
        done(use(player, tamedMushroom, Items.f_41952_, 2), true);
        assertEquals(1, held(player));
        assertEquals(1, drops(level, Items.f_42400_));
        assertTrue(level.getPlayedSounds().contains(SoundEvents.f_12073_));
        player.setShiftKeyDown(false);
        // The wild mushroom froglin passes the same click, so the drop count stays 1.
        done(use(player, wild, Items.f_41952_, 2), false);
        assertEquals(1, drops(level, Items.f_42400_));
    }
}
