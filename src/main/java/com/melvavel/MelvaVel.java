/*
 * Adds one mob type with its spawn egg and a meat item, and layers server-side behaviour onto the
 * mobs of the "froglins" namespace through Forge event handlers. That behaviour covers taming by
 * sneaking with an item, following the owner in formation, guarding a home chunk, leather armor,
 * breeding, gray rider squads with shared mounts and leader succession, flying scorched froglins
 * that shoot fireballs, and shamans that summon skeletons and heal. Each mob keeps its state in
 * its own persistent data under "MelvaVel…" keys. The interaction handlers write those keys, and
 * onLevelTick reads them on every server tick and runs the manager for each type in a fixed order.
 * A static per-tick cache of gray rider recruits is rebuilt at the start of each tick. Any code
 * that changes squad membership marks it stale by resetting its tick.
 */
package com.melvavel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Forge builds this class once when it loads the mod. The constructor attaches both deferred
 * registers to the mod event bus. The nested ModEvents and ForgeEvents classes subscribe
 * themselves through their annotations, so nothing else is wired by hand.
 */
@Mod(MelvaVel.MOD_ID)
public final class MelvaVel {
    /**
     * This namespace is used by both deferred registers and by MUSHROOM_FROGLIN_ID, so the
     * registered entity's id and the id tested in the handlers stay equal as long as this value
     * and the "mushroom_froglin" name match.
     */
    public static final String MOD_ID = "melvavel";

    /**
     * The entries registered here are created only after the register is attached to the mod bus
     * in the constructor, and each supplier runs during Forge's registry phase. Calling get() on a
     * RegistryObject before that phase fails.
     */
    private static final DeferredRegister<EntityType<?>> MOD_ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    private static final DeferredRegister<Item> MOD_ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /**
     * The supplier builds the entity type with MushroomFroglin::new in the MONSTER category. The
     * builder's final string argument repeats the namespace and name this entry is registered
     * under.
     */
    public static final RegistryObject<EntityType<MushroomFroglin>> MUSHROOM_FROGLIN = MOD_ENTITIES.register(
            "mushroom_froglin",
            () -> EntityType.Builder.m_20704_(MushroomFroglin::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(10)
                    .m_20712_("melvavel:mushroom_froglin")
    );

    /**
     * The egg takes the RegistryObject itself rather than its value. ForgeSpawnEggItem resolves
     * the entity type later, so this item can be built even if the item registry fires before the
     * entity type is ready. The two hex numbers are the egg's colours.
     */
    public static final RegistryObject<Item> MUSHROOM_FROGLIN_SPAWN_EGG = MOD_ITEMS.register(
            "mushroom_froglin_spawn_egg",
            () -> new ForgeSpawnEggItem(MUSHROOM_FROGLIN, 0x7D3036, 0xF0DFC1, new Item.Properties())
    );

    /**
     * This food item serves as a fallback. onLivingDeath drops it only when the "froglins"
     * registry has no raw_frogronk_meat item, and tryBreedFroglin accepts it as well as the native
     * item when breeding a Frogronk.
     */
    public static final RegistryObject<Item> RAW_FROGRONK_MEAT = MOD_ITEMS.register(
            "raw_frogronk_meat",
            () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(4)
                    .m_38758_(0.35F)
                    .m_38757_()
                    .m_38767_()))
    );

    /**
     * The registers must be attached during mod construction. Attaching them later misses the
     * registry events, and MUSHROOM_FROGLIN and the items then never resolve.
     */
    public MelvaVel() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        MOD_ENTITIES.register(bus);
        MOD_ITEMS.register(bus);
    }

    /**
     * These ids name entity types in the "froglins" namespace. They are compared against registry
     * keys at runtime and never resolved to classes, so when those types are not registered every
     * comparison simply fails.
     */
    private static final ResourceLocation REGULAR_FROGLIN = new ResourceLocation("froglins", "froglin");
    private static final ResourceLocation TROPICAL_FROGLIN = new ResourceLocation("froglins", "tropical_froglin");
    private static final ResourceLocation WOOLLY_FROGLIN = new ResourceLocation("froglins", "woolly_froglin");
    public static final ResourceLocation MUSHROOM_FROGLIN_ID = new ResourceLocation(MOD_ID, "mushroom_froglin");
    /**
     * isFriendlyCombatant and the final veto in onLivingChangeTarget treat the four types in this
     * set as friendly without checking BEFRIENDED_TAG. The taming path and the breeding path also
     * accept each of them.
     */
    private static final Set<ResourceLocation> FRIENDLY_TYPES =
            Set.of(REGULAR_FROGLIN, TROPICAL_FROGLIN, WOOLLY_FROGLIN, MUSHROOM_FROGLIN_ID);
    private static final ResourceLocation GRAY_SHAMAN = new ResourceLocation("froglins", "gray_shaman_froglin");
    private static final ResourceLocation SKELETON_FROGLIN = new ResourceLocation("froglins", "skeleton_froglin");
    private static final ResourceLocation SCORCHED_FROGLIN = new ResourceLocation("froglins", "scorched_froglin");
    private static final ResourceLocation GRAY_RIDER = new ResourceLocation("froglins", "gray_rider_froglin");
    private static final ResourceLocation GRAY_FROGLING = new ResourceLocation("froglins", "gray_froglin");
    private static final ResourceLocation FROGRONK = new ResourceLocation("froglins", "frogronk");
    private static final ResourceLocation RAW_FROG_MEAT = new ResourceLocation("froglins", "raw_frog_meat");
    private static final ResourceLocation NATIVE_RAW_FROGRONK_MEAT = new ResourceLocation("froglins", "raw_frogronk_meat");
    /**
     * Most handlers below spell these keys as string literals instead of using the constants, so a
     * key value changed here must also be changed at every literal use, or old and new data will
     * split across two keys.
     */
    static final String BEFRIENDED_TAG = "MelvaVelBefriended";
    private static final String PLAYER_OWNER_TAG = "MelvaVelPlayerOwner";
    private static final String SHAMAN_OWNER_TAG = "MelvaVelShamanOwner";
    private static final String WAITING_TAG = "MelvaVelWaiting";
    private static final String HOME_CHUNK_X_TAG = "MelvaVelHomeChunkX";
    private static final String HOME_CHUNK_Z_TAG = "MelvaVelHomeChunkZ";
    private static final String CUSTOM_SUMMON_READY_TAG = "MelvaVelCustomSummonReady";
    private static final String CUSTOM_SUMMON_COOLDOWN_TAG = "MelvaVelCustomSummonCooldown";
    private static final String SHAMAN_NEXT_HEAL_TICK_TAG = "MelvaVelNextHealTick";
    private static final String FROGRONK_TAMED_TAG = "MelvaVelFrogronkTamed";
    private static final String FROGRONK_FEEDS_TAG = "MelvaVelFrogronkFeeds";
    private static final String RIDER_RECRUITER_TAG = "MelvaVelRiderRecruiter";
    private static final String CUSTOM_RIDE_READY_TAG = "MelvaVelCustomRideReady";
    private static final String RIDER_GOLD_FEEDS_TAG = "MelvaVelRiderGoldFeeds";
    private static final String RIDER_ORIGINAL_MOUNT_TAG = "MelvaVelRiderOriginalMount";
    private static final String RIDER_GROUP_MOUNT_TAG = "MelvaVelRiderGroupMount";
    private static final String RIDER_PREFERRED_MOUNT_TAG = "MelvaVelRiderPreferredMount";
    private static final String RIDER_FOOT_FOLLOW_TAG = "MelvaVelRiderFootFollow";
    private static final String SCORCHED_NEXT_FIREBALL_TAG = "MelvaVelScorchedNextFireball";
    private static final String TROPICAL_NEXT_POUNCE_TICK_TAG = "MelvaVelTropicalNextPounceTick";
    private static final String TROPICAL_RETREAT_UNTIL_TICK_TAG = "MelvaVelTropicalRetreatUntilTick";
    private static final String TROPICAL_RETREAT_TARGET_TAG = "MelvaVelTropicalRetreatTarget";
    private static final String CUSTOM_SUMMON_TAG = "MelvaVelCustomSummon";
    public static final String FROG_ARMOR_TAG = "MelvaVelLeatherArmor";
    /**
     * A fixed modifier UUID lets addFrogArmorVisual and removeFrogArmorVisual find the same
     * modifier again after a reload, and lets addFrogArmorVisual avoid stacking a second copy.
     */
    public static final UUID FROG_ARMOR_VISUAL_MODIFIER_ID = UUID.fromString("bd82a4eb-0b3d-4f1d-99b8-c0a55a981fc2");
    private static final String FROG_ARMOR_DURABILITY_TAG = "MelvaVelLeatherArmorDurability";
    private static final String BREED_READY_TICK_TAG = "MelvaVelBreedReadyTick";
    private static final String BREED_FED_TAG = "MelvaVelBreedFed";
    private static final String MUSHROOM_FEEDS_TAG = "MelvaVelMushroomFeeds";

    /**
     * The test is true for every entity whose registry key has the "froglins" namespace, and also
     * for this mod's mushroom froglin, whose key carries MOD_ID. onEntitySize uses it, and
     * onLivingFall repeats the same test inline.
     */
    public static boolean isFroglinsEntity(net.minecraft.world.entity.Entity entity) {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return "froglins".equals(key.m_135827_()) || MUSHROOM_FROGLIN_ID.equals(key);
    }

    /**
     * These subscribers run on the mod bus during loading. They provide attributes, spawn rules
     * and creative tab entries for the registered mob and its egg.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {
        }

        /**
         * Forge requires an attribute map for each custom living entity type. Without this entry
         * the mushroom froglin could not be created, because its attributes would be missing.
         */
        @SubscribeEvent
        public static void createAttributes(EntityAttributeCreationEvent event) {
            event.put(MUSHROOM_FROGLIN.get(), MushroomFroglin.createAttributes().m_22265_());
        }

        /**
         * enqueueWork defers the placement registration to the main thread after parallel setup.
         * The rule places the mob on the ground using the heightmap that ignores leaves, and it
         * reuses Animal::m_218104_ as the spawn check.
         */
        @SubscribeEvent
        public static void commonSetup(FMLCommonSetupEvent event) {
            event.enqueueWork(() -> SpawnPlacements.m_21754_(
                    MUSHROOM_FROGLIN.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Animal::m_218104_
            ));
        }

        /**
         * The egg is added to the vanilla tab matched by key and to the tab whose location is
         * froglins:main_tab. The second test compares locations with equals, so that tab needs no
         * reference to the other mod's classes.
         */
        @SubscribeEvent
        public static void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
            if (event.getTabKey() == CreativeModeTabs.f_256731_
                    || event.getTabKey().m_135782_().equals(new ResourceLocation("froglins", "main_tab"))) {
                event.m_246326_(MUSHROOM_FROGLIN_SPAWN_EGG.get());
            }
        }
    }

    /**
     * These subscribers run on the Forge event bus, on both sides. Each one that changes world
     * state returns early on the client or checks for a ServerLevel first.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID)
    private static final class ForgeEvents {
        /**
         * These three fields together form a one-tick snapshot. getRiderRecruits trusts
         * cachedRiderRecruits only while the level and game time still match. Setting
         * cachedRecruitTick to Long.MIN_VALUE, a time a level never reports, marks the snapshot
         * stale.
         */
        private static ServerLevel cachedRecruitLevel;
        private static long cachedRecruitTick = Long.MIN_VALUE;
        private static Map<UUID, List<Mob>> cachedRiderRecruits = Map.of();
        /**
         * Fall handling is cancelled outright for every "froglins" entity and the mushroom
         * froglin. The distance and damage multiplier are also zeroed, so any listener that still
         * reads the event sees no fall.
         */
        @SubscribeEvent
        public static void onLivingFall(LivingFallEvent event) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_());
            if ("froglins".equals(type.m_135827_()) || MUSHROOM_FROGLIN_ID.equals(type)) {
                event.setDistance(0);
                event.setDamageMultiplier(0);
                event.setCanceled(true);
            }
        }

        /**
         * A baby froglin (an AgeableMob for which m_6162_ holds) gets a third of its type's base
         * dimensions. For example, a 0.9 by 0.9 type becomes 0.3 by 0.3. The true argument asks
         * Forge to recompute the eye height from the new size.
         */
        @SubscribeEvent
        public static void onEntitySize(EntityEvent.Size event) {
            if (!(event.getEntity() instanceof AgeableMob frog) || !frog.m_6162_() || !isFroglinsEntity(frog)) {
                return;
            }
            event.setNewSize(frog.m_6095_().m_20680_().m_20388_(1.0F / 3.0F), true);
        }

        /**
         * The damage hook is an ordered chain of checks, and several of them return early, so
         * their order decides which rule wins. Friendly-fire protection comes first and then armor
         * wear. Tropical retreat, scorched rules and shaman-potion immunity follow, and a woolly
         * damage override comes last.
         */
        @SubscribeEvent
        public static void onLivingHurt(LivingHurtEvent event) {
            // directAttacker is the entity that delivered the hit, such as a fireball or thrown
            // potion, and attacker is the one credited with it. Later checks compare the two to
            // tell a melee hit (both the same) from a projectile hit.
            Entity directAttacker = event.getSource().m_7640_();
            Entity attacker = event.getSource().m_7639_();
            // Because && binds tighter than ||, this reads as two alternatives: a friendly
            // combatant hurting a peaceful ally, or a peaceful ally hurting a friendly combatant.
            // Either one cancels the hit, so golems, villagers and animals cannot hurt tamed
            // froglins and tamed froglins cannot hurt them.
            if (attacker instanceof Mob attackMob
                    && isFriendlyCombatant(attackMob)
                    && isPeacefulPartyAlly(event.getEntity())
                    || event.getEntity() instanceof Mob damagedMob
                    && isFriendlyCombatant(damagedMob)
                    && isPeacefulPartyAlly(attacker)) {
                event.setCanceled(true);
                return;
            }
            // The armor does not scale the damage here. Instead, each hit removes at least one
            // durability point. For example, a hit of 2.3 costs ceil(2.3) = 3 points, while a hit
            // of 0.2 still costs 1. Reaching zero or less removes both keys and the armor modifier
            // and plays the first sound; otherwise the remainder is stored and a softer sound
            // plays.
            if (event.getEntity() instanceof Mob frog
                    && frog.getPersistentData().m_128471_(FROG_ARMOR_TAG)
                    && isPlayerFriendlyFrog(frog)) {
                int durability = frog.getPersistentData().m_128451_(FROG_ARMOR_DURABILITY_TAG)
                        - Math.max(1, (int) Math.ceil(event.getAmount()));
                if (durability <= 0) {
                    frog.getPersistentData().m_128473_(FROG_ARMOR_TAG);
                    frog.getPersistentData().m_128473_(FROG_ARMOR_DURABILITY_TAG);
                    removeFrogArmorVisual(frog);
                    frog.m_9236_().m_5594_(null, frog.m_20183_(), SoundEvents.f_12018_, SoundSource.NEUTRAL, 0.9F, 0.85F);
                } else {
                    frog.getPersistentData().m_128405_(FROG_ARMOR_DURABILITY_TAG, durability);
                    frog.m_9236_().m_5594_(null, frog.m_20183_(), SoundEvents.f_11678_, SoundSource.NEUTRAL, 0.45F, 0.75F);
                }
            }
            // A befriended tropical's own melee hit starts a 100-tick retreat from the entity it
            // hit. For example, a hit at tick 1000 stores 1100. A second melee hit before 1100 is
            // cancelled and the target is dropped. manageTamedTropical spots the first retreat
            // tick by checking now == retreatUntil - 100.
            if (attacker instanceof Mob tropical
                    && directAttacker == attacker
                    && TROPICAL_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(tropical.m_6095_()))
                    && tropical.getPersistentData().m_128471_(BEFRIENDED_TAG)) {
                long retreatUntil = tropical.m_9236_().m_46467_() + 100L;
                if (tropical.m_9236_().m_46467_() < tropical.getPersistentData().m_128454_(TROPICAL_RETREAT_UNTIL_TICK_TAG)) {
                    event.setCanceled(true);
                    tropical.m_6710_(null);
                    return;
                }
                tropical.getPersistentData().m_128362_(TROPICAL_RETREAT_TARGET_TAG, event.getEntity().m_20148_());
                tropical.getPersistentData().m_128356_(TROPICAL_RETREAT_UNTIL_TICK_TAG, retreatUntil);
                tropical.m_6710_(null);
            }
            // A befriended scorched froglin's melee hits are cancelled entirely, so its damage
            // comes from the fireballs launched in tryScorchedFireball.
            if (attacker instanceof Mob scorched
                    && directAttacker == attacker
                    && SCORCHED_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(attacker.m_6095_()))
                    && attacker.getPersistentData().m_128471_(BEFRIENDED_TAG)) {
                event.setCanceled(true);
                return;
            }
            // Fireballs from a befriended scorched froglin never hurt players or friendly
            // combatants, and every other victim takes exactly 6. The return skips the woolly
            // override below, so the fixed amount stands.
            if (directAttacker instanceof SmallFireball fireball
                    && fireball.m_19749_() instanceof Mob scorchedOwner
                    && SCORCHED_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(scorchedOwner.m_6095_()))
                    && scorchedOwner.getPersistentData().m_128471_(BEFRIENDED_TAG)) {
                if (event.getEntity() instanceof Player
                        || event.getEntity() instanceof Mob targetMob && isFriendlyCombatant(targetMob)) {
                    event.setCanceled(true);
                } else {
                    event.setAmount(6.0F);
                }
                return;
            }
            // A skeleton takes no damage from potions thrown by the befriended shaman whose UUID
            // it stores as owner, such as the healing potions thrown in runTamedHealing. Potions
            // from other shamans still apply.
            if (SKELETON_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_()))
                    && directAttacker instanceof ThrownPotion potion
                    && potion.m_19749_() instanceof Mob shaman
                    && GRAY_SHAMAN.equals(BuiltInRegistries.f_256780_.m_7981_(shaman.m_6095_()))
                    && shaman.getPersistentData().m_128471_(BEFRIENDED_TAG)
                    && event.getEntity().getPersistentData().m_128403_(SHAMAN_OWNER_TAG)
                    && event.getEntity().getPersistentData().m_128342_(SHAMAN_OWNER_TAG).equals(shaman.m_20148_())) {
                event.setCanceled(true);
                return;
            }
            // Any hit credited to a befriended woolly froglin is set to 14, whatever the weapon or
            // base attack. This check runs last, so it overrides no earlier branch, because each
            // of those either returned or did not match.
            if (attacker != null && WOOLLY_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(attacker.m_6095_()))
                    && attacker.getPersistentData().m_128471_(BEFRIENDED_TAG)) {
                event.setAmount(14.0F);
            }
        }

        /**
         * Frogronk deaths on the server drop four meat. The native "froglins" item is used when
         * the registry has it. When the lookup returns Items.f_41852_, which the code treats as
         * not found, this mod's RAW_FROGRONK_MEAT drops instead. Gray rider deaths hand the squad
         * to a successor.
         */
        @SubscribeEvent
        public static void onLivingDeath(LivingDeathEvent event) {
            LivingEntity dying = event.getEntity();
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(dying.m_6095_());
            if (FROGRONK.equals(type) && dying.m_9236_() instanceof ServerLevel) {
                Item nativeMeat = BuiltInRegistries.f_257033_.m_7745_(NATIVE_RAW_FROGRONK_MEAT);
                dying.m_19983_(new ItemStack(
                        nativeMeat == Items.f_41852_ ? RAW_FROGRONK_MEAT.get() : nativeMeat,
                        4
                ));
            }
            if (GRAY_RIDER.equals(type) && dying.m_9236_() instanceof ServerLevel level) {
                handleGrayRiderSuccession(level, dying, event.getSource().m_7639_());
            }
        }

        /**
         * Frogronks ignore knockback unless their last attacker (m_21188_) holds a main-hand item
         * with enchantment Enchantments.f_44980_ at level 1 or higher. A null attacker, such as
         * after environmental damage, also cancels knockback.
         */
        @SubscribeEvent
        public static void onLivingKnockBack(LivingKnockBackEvent event) {
            LivingEntity entity = event.getEntity();
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
            if (!FROGRONK.equals(type)) {
                return;
            }
            LivingEntity attacker = entity.m_21188_();
            boolean weaponEnchanted = attacker != null
                    && EnchantmentHelper.m_44843_(Enchantments.f_44980_, attacker.m_21205_()) > 0;
            if (!weaponEnchanted) {
                event.setCanceled(true);
            }
        }

        /**
         * The targeting vetoes run in order, and most of them return as soon as they clear the new
         * target. Retreat and friendly-fire rules come first, then offering-based calming for each
         * type, then skeleton adoption by a shaman. The final check stops every protected friendly
         * type from targeting players.
         */
        @SubscribeEvent
        public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_());
            // While a befriended tropical's retreat window is open, it refuses any new target, so
            // vanilla AI cannot pull it back into the fight before the 100 ticks are up.
            if (TROPICAL_FROGLIN.equals(type)
                    && event.getEntity().getPersistentData().m_128471_(BEFRIENDED_TAG)
                    && event.getEntity().m_9236_().m_46467_() < event.getEntity().getPersistentData().m_128454_(TROPICAL_RETREAT_UNTIL_TICK_TAG)
                    && event.getNewTarget() != null) {
                event.setNewTarget(null);
                return;
            }
            if (event.getEntity() instanceof Mob attacker
                    && isFriendlyCombatant(attacker)
                    && isPeacefulPartyAlly(event.getNewTarget())) {
                event.setNewTarget(null);
                return;
            }
            if (isPeacefulPartyAlly(event.getEntity())
                    && event.getNewTarget() instanceof Mob target
                    && isFriendlyCombatant(target)) {
                event.setNewTarget(null);
                return;
            }
            // Wild mobs that a sneaking player is offering the right item to stop targeting that
            // player, so the player can walk up and feed them. A shaman needs a bone offered, a
            // scorched froglin nether wart, and a mushroom froglin a mushroom item. A wild
            // Frogronk needs raw frog meat.
            if (GRAY_SHAMAN.equals(type)
                    && !event.getEntity().getPersistentData().m_128471_(BEFRIENDED_TAG)
                    && event.getNewTarget() instanceof Player player
                    && isOfferingBone(player)) {
                event.setNewTarget(null);
                return;
            }
            if (SCORCHED_FROGLIN.equals(type)
                    && !event.getEntity().getPersistentData().m_128471_(BEFRIENDED_TAG)
                    && event.getNewTarget() instanceof Player player
                    && isOfferingNetherWart(player)) {
                event.setNewTarget(null);
                return;
            }
            if (MUSHROOM_FROGLIN_ID.equals(type)
                    && !event.getEntity().getPersistentData().m_128471_(BEFRIENDED_TAG)
                    && event.getNewTarget() instanceof Player player
                    && isOfferingMushroom(player)) {
                event.setNewTarget(null);
                return;
            }
            if (FROGRONK.equals(type)
                    && !event.getEntity().getPersistentData().m_128471_(FROGRONK_TAMED_TAG)
                    && event.getNewTarget() instanceof Player player
                    && isOfferingRawFrogMeat(player)) {
                event.setNewTarget(null);
                return;
            }
            // Gray riders, gray froglings and Frogronks are calmed by gold only while an untamed
            // gray rider is the mob itself or is within 24 blocks. Once every rider nearby is
            // tamed, gold no longer calms their wild squad mates.
            if ((GRAY_RIDER.equals(type) || GRAY_FROGLING.equals(type) || FROGRONK.equals(type))
                    && event.getNewTarget() instanceof Player player
                    && isOfferingGold(player)
                    && hasNearbyUntamedGrayRider(event.getEntity(), 24.0D)) {
                event.setNewTarget(null);
                return;
            }
            // A skeleton that picks a target adopts as owner the nearest gray shaman within 8
            // blocks already targeting the same entity. The target is not vetoed, so skeletons
            // join a shaman's fight and become its summons.
            if (SKELETON_FROGLIN.equals(type) && event.getNewTarget() != null) {
                event.getEntity().m_9236_()
                        .m_6443_(LivingEntity.class, event.getEntity().m_20191_().m_82400_(8.0D), entity ->
                                GRAY_SHAMAN.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))
                                        && entity instanceof Mob shaman
                                        && shaman.m_5448_() == event.getNewTarget())
                        .stream()
                        .min(java.util.Comparator.comparingDouble(entity -> event.getEntity().m_20280_(entity)))
                        .ifPresent(shaman -> event.getEntity().getPersistentData().m_128362_(SHAMAN_OWNER_TAG, shaman.m_20148_()));
            }
            // FRIENDLY_TYPES members are protected without any flag. The other froglin types need
            // BEFRIENDED_TAG, a skeleton needs a befriended owning shaman, and a Frogronk needs
            // FROGRONK_TAMED_TAG. Targets that are not players are left to the passes in
            // onLevelTick.
            boolean protectedFriendlyTarget = FRIENDLY_TYPES.contains(type)
                    || ((GRAY_SHAMAN.equals(type) || SCORCHED_FROGLIN.equals(type) || GRAY_RIDER.equals(type) || GRAY_FROGLING.equals(type))
                    && event.getEntity().getPersistentData().m_128471_(BEFRIENDED_TAG))
                    || isBefriendedSkeleton(event.getEntity())
                    || (FROGRONK.equals(type) && event.getEntity().getPersistentData().m_128471_(FROGRONK_TAMED_TAG));
            if (protectedFriendlyTarget && event.getNewTarget() instanceof Player) {
                event.setNewTarget(null);
            }
        }

		/**
		 * A skeleton counts as befriended only while its owning shaman can be found by UUID in the
		 * same server level and is itself befriended. If the shaman is unloaded, in another level
		 * or dead and removed, the skeleton is treated as wild.
		 */
		private static boolean isBefriendedSkeleton(LivingEntity skeleton) {
			if (!SKELETON_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(skeleton.m_6095_()))) {
				return false;
			}
			if (!skeleton.getPersistentData().m_128403_("MelvaVelShamanOwner") || !(skeleton.m_9236_() instanceof ServerLevel serverLevel)) {
				return false;
			}
			Entity owner = serverLevel.m_8791_(skeleton.getPersistentData().m_128342_("MelvaVelShamanOwner"));
			return owner != null
					&& GRAY_SHAMAN.equals(BuiltInRegistries.f_256780_.m_7981_(owner.m_6095_()))
					&& owner.getPersistentData().m_128471_("MelvaVelBefriended");
		}

		/**
		 * Stats and the armor modifier are reapplied from the persistent flags whenever a mob
		 * joins a server level, for example on a chunk load. The flags therefore decide the
		 * numbers, and a stat changed elsewhere without its flag is overwritten here.
		 */
		@SubscribeEvent
		public static void onEntityJoin(EntityJoinLevelEvent event) {
			Entity entity = event.getEntity();
			if (event.getLevel().m_5776_()) {
				return;
			}
			ResourceLocation typeId = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
			if (entity instanceof Mob mob && entity.getPersistentData().m_128471_("MelvaVelLeatherArmor")) {
				addFrogArmorVisual(mob);
			}
			// Frogronk max health becomes 120 when tamed and 80 otherwise, and attack becomes 13
			// or 10. Current health is only clamped down, so a Frogronk at 100 loaded as wild
			// drops to 80, while one at 50 keeps 50.
			if (FROGRONK.equals(typeId) && entity instanceof LivingEntity frogronk) {
				AttributeInstance maxHealth = frogronk.m_21051_(Attributes.f_22276_);
				if (maxHealth != null) {
					double health = entity.getPersistentData().m_128471_("MelvaVelFrogronkTamed") ? 120.0D : 80.0D;
					maxHealth.m_22100_(health);
					if (frogronk.m_21223_() > health) {
						frogronk.m_21153_((float) health);
					}
				}
				AttributeInstance attackDamage = frogronk.m_21051_(Attributes.f_22281_);
				if (attackDamage != null) {
					attackDamage.m_22100_(entity.getPersistentData().m_128471_("MelvaVelFrogronkTamed") ? 13.0D : 10.0D);
				}
			}
			// Clearing the summon-ready flag makes disableOriginalSummoning strip summon goals
			// again on the shaman's next managed tick. A shaman at full health is raised to the
			// new maximum. For example, a wild shaman at 10/10 that is befriended becomes 32/32,
			// while one at 5/10 stays at 5.
			if (GRAY_SHAMAN.equals(typeId) && entity instanceof LivingEntity shaman) {
				entity.getPersistentData().m_128473_("MelvaVelCustomSummonReady");
				AttributeInstance maxHealth = shaman.m_21051_(Attributes.f_22276_);
				if (maxHealth != null) {
					double health = entity.getPersistentData().m_128471_("MelvaVelBefriended") ? 32.0D : 10.0D;
					boolean wasFullHealth = shaman.m_21223_() >= shaman.m_21233_();
					maxHealth.m_22100_(health);
					if (wasFullHealth) {
						shaman.m_21153_((float) health);
					} else if (shaman.m_21223_() > health) {
						shaman.m_21153_((float) health);
					}
				}
			}
			if (SCORCHED_FROGLIN.equals(typeId) && entity instanceof LivingEntity scorched
					&& entity.getPersistentData().m_128471_("MelvaVelBefriended")) {
				// Befriended scorched froglins don't fall
				scorched.m_20242_(true);
				// The same full-health rule as the shaman's applies here, with a fixed maximum of
				// 40 and attack 6 for every befriended scorched froglin.
				scorched.f_19789_ = 0.0F;
				AttributeInstance maxHealth = scorched.m_21051_(Attributes.f_22276_);
				if (maxHealth != null) {
					boolean wasFullHealth = scorched.m_21223_() >= scorched.m_21233_();
					maxHealth.m_22100_(40.0D);
					if (wasFullHealth) {
						scorched.m_21153_(40.0F);
					} else if (scorched.m_21223_() > 40.0F) {
						scorched.m_21153_(40.0F);
					}
				}
				AttributeInstance attackDamage = scorched.m_21051_(Attributes.f_22281_);
				if (attackDamage != null) {
					attackDamage.m_22100_(6.0D);
				}
			}
			// Befriended woolly froglins get 60 health and a follow-range value of 20.01 in place
			// of an attack change. The other three friendly types get 40 health and 6 attack. The
			// numbers match those set at taming time in onEntityInteract, apart from the woolly
			// attack, which neither place changes.
			if (FRIENDLY_TYPES.contains(typeId) && entity instanceof LivingEntity friendly
					&& entity.getPersistentData().m_128471_("MelvaVelBefriended")) {
				double health = WOOLLY_FROGLIN.equals(typeId) ? 60.0D : 40.0D;
				AttributeInstance maxHealth = friendly.m_21051_(Attributes.f_22276_);
				if (maxHealth != null) {
					boolean wasFullHealth = friendly.m_21223_() >= friendly.m_21233_();
					maxHealth.m_22100_(health);
					if (wasFullHealth) {
						friendly.m_21153_((float) health);
					} else if (friendly.m_21223_() > health) {
						friendly.m_21153_((float) health);
					}
				}
				if (WOOLLY_FROGLIN.equals(typeId)) {
					AttributeInstance followRange = friendly.m_21051_(Attributes.f_22277_);
					if (followRange != null) {
						followRange.m_22100_(20.01D);
					}
				} else {
					AttributeInstance attackDamage = friendly.m_21051_(Attributes.f_22281_);
					if (attackDamage != null) {
						attackDamage.m_22100_(6.0D);
					}
				}
			}
			// Clearing the ride-ready flag makes disableOriginalRiderMounting run again after a
			// reload. A befriended rider gets the tamed numbers without refilling health, and a
			// wild rider gets the wild numbers. Gray froglings change only when befriended.
			if (GRAY_RIDER.equals(typeId)) {
				entity.getPersistentData().m_128473_("MelvaVelCustomRideReady");
				if (entity instanceof LivingEntity rider) {
					if (entity.getPersistentData().m_128471_("MelvaVelBefriended")) {
						applyTamedGrayStats(rider, false);
					} else {
						applyWildRiderStats(rider);
					}
				}
			} else if (GRAY_FROGLING.equals(typeId)) {
				entity.getPersistentData().m_128473_("MelvaVelCustomRideReady");
				if (entity instanceof LivingEntity frogling
						&& entity.getPersistentData().m_128471_("MelvaVelBefriended")) {
					applyTamedGrayStats(frogling, false);
				}
			}
			// Only skeletons go on to the ownership logic below, and every other type has finished
			// by this point.
			if (!SKELETON_FROGLIN.equals(typeId)) {
				return;
			}
			// A befriended shaman keeps at most four skeletons of its own; extra ones don't spawn
			findNearestShaman(entity, 8.0D).ifPresent(shaman -> {
				// Skeletons spawned by runTamedSummoning carry CUSTOM_SUMMON_TAG and skip the cap
				// here, because that method enforces its own limit of four. For any other
				// skeleton, four existing skeletons of the same shaman within 32 blocks cancel the
				// spawn. Otherwise the skeleton is recorded as belonging to the nearest shaman,
				// befriended or not.
				if (shaman.getPersistentData().m_128471_("MelvaVelBefriended")
						&& !entity.getPersistentData().m_128471_("MelvaVelCustomSummon")
						&& entity.m_9236_().m_6443_(Mob.class, shaman.m_20191_().m_82400_(32.0D),
								other -> other != entity
										&& SKELETON_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(other.m_6095_()))
										&& other.getPersistentData().m_128403_("MelvaVelShamanOwner")
										&& other.getPersistentData().m_128342_("MelvaVelShamanOwner").equals(shaman.m_20148_()))
								.size() >= 4) {
					event.setCanceled(true);
					return;
				}
				entity.getPersistentData().m_128362_("MelvaVelShamanOwner", shaman.m_20148_());
			});
		}

		/**
		 * This runs once per server level at the end of each tick. It snapshots the entities and
		 * rebuilds the recruit cache, then pulls far-off companions back to their owners. Every
		 * tenth tick it also rebalances rider squads. Next come the per-type managers, and every
		 * tenth tick the target passes. Shamans summon and heal last, so their actions use the
		 * targets set earlier in the same tick.
		 */
		@SubscribeEvent
		public static void onLevelTick(TickEvent.LevelTickEvent event) {
			if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel serverLevel)) {
				return;
			}

			// The entities are copied into a mutable list instead of iterated live. Mobs spawned
			// or discarded during this tick then cannot disturb the loops, and
			// expandFriendlyRiderGroups can swap a promoted rider into the list in place of the
			// frogling it replaced.
			List<Entity> entities = new ArrayList<>();
			serverLevel.m_8583_().forEach(entities::add);
			List<Mob> mobs = entities.stream()
					.filter(Mob.class::isInstance)
					.map(Mob.class::cast)
					.toList();
			List<ServerPlayer> players = serverLevel.m_6907_();
			// Building the cache before any manager runs makes every getRiderRecruits call in this
			// tick a cheap map lookup, until some step resets cachedRecruitTick.
			cacheRiderRecruits(serverLevel, entities);
			for (Mob mob : mobs) {
				keepOwnedCompanionNearPlayer(serverLevel, mob);
			}
			// The flag is true when the game time is a multiple of 10, for example at 1230 but not
			// at 1231. The squad rebalance and the target passes below run only on those ticks.
			boolean tenthTick = serverLevel.m_46467_() % 10L == 0L;
			// A rebalance moves recruits between leaders, so the cache is rebuilt from the same
			// snapshot right away. Without this, later lookups would scan the whole level because
			// the rebalance left the cache marked stale.
			if (tenthTick && expandFriendlyRiderGroups(serverLevel, entities)) {
				cacheRiderRecruits(serverLevel, entities);
			}

			for (Entity entity : entities) {
				if (entity instanceof Mob mob
						&& FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))) {
					if (entity.getPersistentData().m_128471_("MelvaVelFrogronkTamed")) {
						manageTamedFrogronk(serverLevel, mob);
						continue;
					}
					// Only a variant-0 wild Frogronk walks toward a sneaking player holding raw
					// frog meat, at speed 0.75, dropping its target and looking at them. Other
					// variants ignore the offer, matching the variant check in the feeding branch
					// of onEntityInteract.
					if (getFrogronkVariant(entity) == 0) {
						Player player = findNearestOfferingPlayer(entity, players, ForgeEvents::isOfferingRawFrogMeat);
						if (player != null) {
							mob.m_6710_(null);
							mob.m_21573_().m_5624_(player, 0.75D);
							mob.m_21563_().m_24960_(player, 30.0F, 30.0F);
						}
					}
				}
			}

			for (Entity entity : entities) {
				if (entity instanceof Mob mob
						&& FRIENDLY_TYPES.contains(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))) {
					if (entity.getPersistentData().m_128471_("MelvaVelBefriended")) {
						if (TROPICAL_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))) {
							manageTamedTropical(serverLevel, mob);
							continue;
						}
						manageTamedFollower(serverLevel, mob);
						continue;
					}
					// The item a wild friendly froglin is lured by depends on its type, as decided
					// by isOfferingForFriendlyType. An unknown type matches no player, so the mob
					// is left to its own AI.
					Player player = findNearestOfferingPlayer(entity, players,
							candidate -> isOfferingForFriendlyType(candidate,
									BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_())));
					if (player != null) {
						mob.m_6710_(null);
						mob.m_21573_().m_5624_(player, 0.65D);
						mob.m_21563_().m_24960_(player, 30.0F, 30.0F);
					}
				}
			}

			for (Entity entity : entities) {
				if (entity instanceof Mob mob
						&& SCORCHED_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))) {
					if (entity.getPersistentData().m_128471_("MelvaVelBefriended")) {
						manageTamedScorched(serverLevel, mob, mobs, tenthTick);
						continue;
					}
					Player player = findNearestOfferingPlayer(entity, players, ForgeEvents::isOfferingNetherWart);
					if (player != null) {
						mob.m_6710_(null);
						mob.m_21573_().m_5624_(player, 0.65D);
						mob.m_21563_().m_24960_(player, 30.0F, 30.0F);
					}
				}
			}

			for (Entity entity : entities) {
				if (entity instanceof Mob mob
						&& GRAY_SHAMAN.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))) {
					if (entity.getPersistentData().m_128471_("MelvaVelBefriended")) {
						manageTamedShaman(serverLevel, mob);
						continue;
					}
					Player player = findNearestOfferingPlayer(entity, players, ForgeEvents::isOfferingBone);
					if (player == null) {
						continue;
					}
					mob.m_6710_(null);
					mob.m_21573_().m_5624_(player, 0.65D);
					// The skeleton sweep below relies on the owner UUID stored on each skeleton.
					// Skeletons without an owner within 16 blocks keep their targets.
					mob.m_21563_().m_24960_(player, 30.0F, 30.0F);
					// The shaman's own skeletons stop attacking as well
					serverLevel.m_6443_(Mob.class, entity.m_20191_().m_82400_(16.0D),
							skeleton -> SKELETON_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(skeleton.m_6095_()))
									&& skeleton.getPersistentData().m_128403_("MelvaVelShamanOwner")
									&& skeleton.getPersistentData().m_128342_("MelvaVelShamanOwner")
											.equals(entity.m_20148_()))
							.forEach(skeleton -> skeleton.m_6710_(null));
				}
			}

			for (Entity entity : entities) {
				if (entity instanceof Mob mob
						&& GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))) {
					if (entity.getPersistentData().m_128471_("MelvaVelBefriended")) {
						manageTamedRider(serverLevel, mob);
						continue;
					}
					Player player = findNearestOfferingPlayer(entity, players, ForgeEvents::isOfferingGold);
					if (player != null) {
						calmGrayRiderGroup(mob, player);
					}
				}
			}

			// Gray froglings are managed once befriended or once recruited by any rider, wild or
			// tamed, so wild squads also follow and mount their leader.
			for (Entity entity : entities) {
				if (entity instanceof Mob mob
						&& GRAY_FROGLING.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))
						&& (entity.getPersistentData().m_128471_("MelvaVelBefriended")
								|| entity.getPersistentData().m_128403_("MelvaVelRiderRecruiter"))) {
					manageRecruitedFrogling(serverLevel, mob);
				}
			}

			if (tenthTick) {
				for (Mob mob : mobs) {
					ResourceLocation mobTypeId = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
					// Skeleton attack is recalculated every ten ticks, 5 when it has a befriended
					// owner and 4 otherwise, because that status changes whenever the owning
					// shaman is loaded, unloaded or tamed.
					if (SKELETON_FROGLIN.equals(mobTypeId)) {
						AttributeInstance attackDamage = mob.m_21051_(Attributes.f_22281_);
						if (attackDamage != null) {
							attackDamage.m_22100_(isBefriendedSkeleton(mob) ? 5.0D : 4.0D);
						}
					}
					if (!isFriendlyCombatant(mob)) {
						continue;
					}
					LivingEntity currentTarget = mob.m_5448_();
					// A friendly combatant drops any live target that is not a hostile mob. That
					// includes players, who are not Mob instances, and other friendly combatants.
					// A dead target is left in place so the search below replaces it.
					if (currentTarget != null && currentTarget.m_6084_()
							&& (!(currentTarget instanceof Mob currentMob) || !isHostileTarget(currentMob) || isFriendlyCombatant(currentMob))) {
						mob.m_6710_(null);
					}
					// Scorched froglins pick targets inside manageTamedScorched, and a tropical
					// still inside its retreat window is skipped. Every other friendly combatant
					// without a live target takes the best hostile mob within 16 blocks on each
					// axis, ranked by compareTargetsForFriendly.
					if (!SCORCHED_FROGLIN.equals(mobTypeId)
							&& (!TROPICAL_FROGLIN.equals(mobTypeId)
									|| serverLevel.m_46467_() >= mob.getPersistentData().m_128454_("MelvaVelTropicalRetreatUntilTick"))
							&& (mob.m_5448_() == null || !mob.m_5448_().m_6084_())) {
						Mob target = mobs.stream()
								.filter(candidate -> candidate.m_6084_()
										&& isWithinTargetSearchRange(mob, candidate)
										&& isHostileTarget(candidate)
										&& !isFriendlyCombatant(candidate))
								.min((a, b) -> compareTargetsForFriendly(mob, a, b))
								.orElse(null);
						if (target != null) {
							mob.m_6710_(target);
						}
					}
				}
				// Hostile mobs with no live target switch to the best friendly combatant in range.
				// A raider is pulled off a player even while that player is alive, so raids turn
				// on tamed froglins and golems first when one is near.
				for (Mob mob : mobs) {
					if (isHostileTarget(mob)
							&& (mob.m_5448_() == null || !mob.m_5448_().m_6084_() || mob instanceof Raider && mob.m_5448_() instanceof Player)) {
						Mob target = mobs.stream()
								.filter(candidate -> candidate.m_6084_()
										&& isWithinTargetSearchRange(mob, candidate)
										&& isFriendlyCombatant(candidate))
								.min((a, b) -> compareTargetsForHostile(mob, a, b))
								.orElse(null);
						if (target != null) {
							mob.m_6710_(target);
						}
					}
				}
			}

			// Summoning reads the target the shaman may have been given in the passes above, and
			// healing is throttled inside runTamedHealing, so both can be called on every tick.
			for (Entity entity : entities) {
				if (entity instanceof Mob mob
						&& GRAY_SHAMAN.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))
						&& mob.getPersistentData().m_128471_("MelvaVelBefriended")) {
					runTamedSummoning(serverLevel, mob);
					runTamedHealing(serverLevel, mob);
				}
			}
		}

		/**
		 * The starting limit of 256 is a squared distance, so only players within 16 blocks
		 * qualify. Because the test uses <=, a later player at exactly the same distance replaces
		 * an earlier one. Dead players and players failing the matcher are skipped, and null means
		 * nobody is offering.
		 */
		private static Player findNearestOfferingPlayer(Entity entity, List<? extends Player> players, Predicate<Player> matcher) {
			Player nearest = null;
			double nearestDistance = 256.0D;
			for (Player player : players) {
				double distance = entity.m_20280_(player);
				if (player.m_6084_() && distance <= nearestDistance && matcher.test(player)) {
					nearest = player;
					nearestDistance = distance;
				}
			}
			return nearest;
		}

		/**
		 * Each live gray frogling with a recruiter UUID is grouped under that UUID. Each list is
		 * sorted by UUID string, the same order getRiderRecruits uses when it scans, so a
		 * recruit's index, and with it its seat or formation slot, does not depend on which path
		 * produced the list.
		 */
		private static void cacheRiderRecruits(ServerLevel serverLevel, List<Entity> entities) {
			Map<UUID, List<Mob>> recruits = new HashMap<>();
			for (Entity entity : entities) {
				if (entity instanceof Mob mob
						&& entity.m_6084_()
						&& GRAY_FROGLING.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))
						&& entity.getPersistentData().m_128403_("MelvaVelRiderRecruiter")) {
					UUID leader = entity.getPersistentData().m_128342_("MelvaVelRiderRecruiter");
					recruits.computeIfAbsent(leader, ignored -> new ArrayList<>()).add(mob);
				}
			}
			recruits.values().forEach(list ->
					list.sort(Comparator.comparing(mob -> mob.m_20148_().toString()))
			);
			cachedRecruitLevel = serverLevel;
			cachedRecruitTick = serverLevel.m_46467_();
			cachedRiderRecruits = recruits;
		}

        /**
         * Right-click handling runs on the server only, and each successful branch cancels the
         * event with SUCCESS so vanilla interaction does not also run. Branches are tried in
         * order: the mushroom drop, armor, healing, breeding, the Frogronk stay toggle and
         * feeding, then the stay or follow toggle and taming for the other types.
         */
        @SubscribeEvent
        public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
            Player player = event.getEntity();
            Entity target = event.getTarget();
            if (player.m_9236_().m_5776_()) {
                return;
            }

            ResourceLocation entityTypeId = BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());

            // A befriended Mushroom Froglin fed a mushroom by hand drops an item in a random direction.
            if (MUSHROOM_FROGLIN_ID.equals(entityTypeId) && target.getPersistentData().m_128471_("MelvaVelBefriended")
                    && event.getHand() == InteractionHand.MAIN_HAND && isMushroomItem(event.getItemStack())) {
                // The held item is consumed only when the player's f_35937_ ability flag is off.
                // Every feeding branch below applies the same rule.
                if (!player.m_150110_().f_35937_) {
                    event.getItemStack().m_41774_(1);
                }
                // The drop spawns 0.35 above the froglin and is then thrown in a random horizontal
                // direction. For example, an angle of 0 gives a motion of (0.12, 0.2, 0). If
                // m_5552_ returns null, nothing is thrown, but the sound and cancellation still
                // happen.
                ItemEntity drop = target.m_5552_(new ItemStack(Items.f_42400_), 0.35f);
                if (drop != null) {
                    double angle = player.m_217043_().m_188500_() * Math.PI * 2.0;
                    drop.m_32060_();
                    drop.m_20334_(Math.cos(angle) * 0.12, 0.2, Math.sin(angle) * 0.12);
                }
                target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12073_, SoundSource.NEUTRAL, 0.8f, 1.15f);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }

            // Every player-friendly frog except shamans can wear armor. Using item f_42407_ on an
            // unarmored one sets durability to the maximum damage of item f_42472_. Using item
            // f_42574_ on an armored one removes the armor, gives back an f_42407_ item and costs
            // the tool one durability point.
            if (target instanceof Mob mob && isPlayerFriendlyFrog(mob) && !GRAY_SHAMAN.equals(entityTypeId)) {
                if (event.getHand() == InteractionHand.MAIN_HAND && event.getItemStack().m_150930_(Items.f_42407_)
                        && !target.getPersistentData().m_128471_("MelvaVelLeatherArmor")) {
                    target.getPersistentData().m_128379_("MelvaVelLeatherArmor", true);
                    target.getPersistentData().m_128405_("MelvaVelLeatherArmorDurability", Items.f_42472_.m_41462_());
                    addFrogArmorVisual(mob);
                    if (!player.m_150110_().f_35937_) {
                        event.getItemStack().m_41774_(1);
                    }
                    target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11678_, SoundSource.NEUTRAL, 1.0f, 0.9f);
                    player.m_5661_(Component.m_237113_("Froglin armor equipped."), true);
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                } else if (event.getHand() == InteractionHand.MAIN_HAND && event.getItemStack().m_150930_(Items.f_42574_)
                        && target.getPersistentData().m_128471_("MelvaVelLeatherArmor")) {
                    target.getPersistentData().m_128473_("MelvaVelLeatherArmor");
                    target.getPersistentData().m_128473_("MelvaVelLeatherArmorDurability");
                    removeFrogArmorVisual(mob);
                    target.m_19998_(Items.f_42407_);
                    if (!player.m_150110_().f_35937_) {
                        event.getItemStack().m_41622_(1, player, p -> p.m_21190_(event.getHand()));
                    }
                    player.m_5661_(Component.m_237113_("Froglin armor removed."), true);
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
            }

            // Read as a whole, this takes the healing branch at the bottom only when a breedable
            // mob that is not at full health is given raw frog meat, or a befriended one is given
            // item f_42780_. Everything else, including the same items on an unhurt mob, falls
            // into this branch. So a hurt frog fed meat is healed instead of bred.
            if (!(target instanceof Mob mob) || !isBreedableFrog(entityTypeId)
                    || !(RAW_FROG_MEAT.equals(BuiltInRegistries.f_257033_.m_7981_(event.getItemStack().m_41720_()))
                    || isPlayerFriendlyFrog(mob) && event.getItemStack().m_150930_(Items.f_42780_))
                    || mob.m_21223_() >= mob.m_21233_()) {
                // Breeding is tried before any taming logic. When it returns true it has already
                // handled or refused the offer and cancelled the event.
                if (tryBreedFroglin(event, target, entityTypeId, player)) {
                    return;
                }
                // The owner toggles a tamed Frogronk between guarding its chunk and following.
                if (FROGRONK.equals(entityTypeId)
                        && target.getPersistentData().m_128471_("MelvaVelFrogronkTamed")
                        && event.getHand() == InteractionHand.MAIN_HAND && event.getItemStack().m_41619_()
                        && target.getPersistentData().m_128403_("MelvaVelPlayerOwner")
                        && target.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(player.m_20148_())) {
                    boolean staying = !target.getPersistentData().m_128471_("MelvaVelWaiting");
                    target.getPersistentData().m_128379_("MelvaVelWaiting", staying);
                    if (staying) {
                        target.getPersistentData().m_128405_("MelvaVelHomeChunkX", target.m_20183_().m_123341_() >> 4);
                        target.getPersistentData().m_128405_("MelvaVelHomeChunkZ", target.m_20183_().m_123343_() >> 4);
                    } else if (target instanceof Mob mount && target.m_9236_() instanceof ServerLevel level) {
                        setMountedRiderGroupFollowing(level, mount);
                    }
                    player.m_5661_(Component.m_237113_(staying
                            ? "Frogronk will guard and roam this chunk."
                            : "Frogronk will follow you."), true);
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
                // A Frogronk needs three feeds of raw frog meat while the player sneaks, and only
                // variant 0 accepts them. On the third feed it is tamed for this player, set to
                // follow, stops targeting, gets 120 max health and 12 attack, and is healed to
                // 120.
                if (FROGRONK.equals(entityTypeId)
                        && !target.getPersistentData().m_128471_("MelvaVelFrogronkTamed")
                        && player.m_6144_()
                        && BuiltInRegistries.f_257033_.m_7981_(event.getItemStack().m_41720_()).equals(RAW_FROG_MEAT)
                        && getFrogronkVariant(target) == 0) {
                    int feedCount = target.getPersistentData().m_128451_("MelvaVelFrogronkFeeds") + 1;
                    target.getPersistentData().m_128405_("MelvaVelFrogronkFeeds", feedCount);
                    if (!player.m_150110_().f_35937_) {
                        event.getItemStack().m_41774_(1);
                    }
                    if (feedCount >= 3) {
                        target.getPersistentData().m_128379_("MelvaVelFrogronkTamed", true);
                        target.getPersistentData().m_128362_("MelvaVelPlayerOwner", player.m_20148_());
                        target.getPersistentData().m_128379_("MelvaVelWaiting", false);
                        if (target instanceof Mob mount) {
                            mount.m_6710_(null);
                        }
                        if (target instanceof LivingEntity mount) {
                            AttributeInstance mountHealth = mount.m_21051_(Attributes.f_22276_);
                            if (mountHealth != null) {
                                mountHealth.m_22100_(120.0);
                            }
                            AttributeInstance mountAttack = mount.m_21051_(Attributes.f_22281_);
                            if (mountAttack != null) {
                                mountAttack.m_22100_(12.0);
                            }
                            mount.m_21153_(120.0f);
                        }
                        player.m_5661_(Component.m_237113_("Frogronk tamed!"), true);
                    } else {
                        player.m_5661_(Component.m_237113_("Frogronk fed (" + feedCount + "/3)"), true);
                    }
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
                // Only shamans, scorched froglins, the friendly types and gray riders go on to the
                // toggle and taming branches. Gray froglings and Frogronks end here, so they are
                // tamed through a rider or through feeding.
                boolean isGrayShaman = GRAY_SHAMAN.equals(entityTypeId);
                boolean isScorchedFroglin = SCORCHED_FROGLIN.equals(entityTypeId);
                boolean isBasicFriendlyFroglin = FRIENDLY_TYPES.contains(entityTypeId);
                boolean isGrayRider = GRAY_RIDER.equals(entityTypeId);
                if (!isGrayShaman && !isScorchedFroglin && !isBasicFriendlyFroglin && !isGrayRider) {
                    return;
                }
                // The owner toggles between guarding and following with an empty main hand.
                // Guarding records the home chunk and stops the current path at once, so the mob
                // does not finish walking toward its old destination.
                if (target.getPersistentData().m_128471_("MelvaVelBefriended")
                        && event.getHand() == InteractionHand.MAIN_HAND && event.getItemStack().m_41619_()
                        && target.getPersistentData().m_128403_("MelvaVelPlayerOwner")
                        && target.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(player.m_20148_())) {
                    boolean staying = !target.getPersistentData().m_128471_("MelvaVelWaiting");
                    target.getPersistentData().m_128379_("MelvaVelWaiting", staying);
                    if (staying) {
                        target.getPersistentData().m_128405_("MelvaVelHomeChunkX", target.m_20183_().m_123341_() >> 4);
                        target.getPersistentData().m_128405_("MelvaVelHomeChunkZ", target.m_20183_().m_123343_() >> 4);
                        if (target instanceof Mob stayingMob) {
                            stayingMob.m_21573_().m_26573_();
                        }
                    }
                    // A gray rider that is sent to follow walks on foot, through the foot-follow
                    // flag, and its whole squad copies its waiting state and home chunk.
                    if (isGrayRider && target instanceof Mob footGroupMob && target.m_9236_() instanceof ServerLevel footGroupLevel) {
                        footGroupMob.getPersistentData().m_128379_("MelvaVelRiderFootFollow", !staying);
                        setRiderGroupWaiting(footGroupLevel, footGroupMob, staying);
                    }
                    String name = isGrayRider ? "Gray Rider"
                            : isGrayShaman ? "Shaman"
                            : isScorchedFroglin ? "Scorched Froglin"
                            : MUSHROOM_FROGLIN_ID.equals(entityTypeId) ? "Mushroom Froglin"
                            : TROPICAL_FROGLIN.equals(entityTypeId) ? "Tropical Froglin"
                            : WOOLLY_FROGLIN.equals(entityTypeId) ? "Woolly Froglin" : "Froglin";
                    player.m_5661_(Component.m_237113_(staying
                            ? name + " will guard and roam this chunk."
                            : isGrayRider ? "Gray Rider squad will follow you on foot." : name + " will follow you."), true);
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
                // The correct taming item depends on the type. The mushroom froglin is tested
                // before REGULAR_FROGLIN, and the final fallback, reached by the woolly froglin,
                // is item f_42574_.
                boolean correctItem = isGrayShaman ? event.getItemStack().m_150930_(Items.f_42500_)
                        : isGrayRider ? isRiderGold(event.getItemStack())
                        : isScorchedFroglin ? event.getItemStack().m_150930_(Items.f_42588_)
                        : MUSHROOM_FROGLIN_ID.equals(entityTypeId) ? isMushroomItem(event.getItemStack())
                        : REGULAR_FROGLIN.equals(entityTypeId) ? event.getItemStack().m_150930_(Items.f_42780_)
                        : TROPICAL_FROGLIN.equals(entityTypeId) ? event.getItemStack().m_150930_(Items.f_42533_)
                        : event.getItemStack().m_150930_(Items.f_42574_);
                // When the item is correct and the player sneaks but the mob is already
                // befriended, nothing is consumed. The mob only drops a player target and the
                // event is cancelled.
                if (player.m_6144_() && correctItem) {
                    if (!target.getPersistentData().m_128471_("MelvaVelBefriended")) {
                        if (MUSHROOM_FROGLIN_ID.equals(entityTypeId)) {
                            // Mushroom froglins and gray riders need three offerings, each
                            // consumed right away. The count is capped at 3, so repeated offerings
                            // after taming, for example after the flag is lost, do not grow
                            // without bound.
                            int feedCount = Math.min(3, target.getPersistentData().m_128451_("MelvaVelMushroomFeeds") + 1);
                            target.getPersistentData().m_128405_("MelvaVelMushroomFeeds", feedCount);
                            if (!player.m_150110_().f_35937_) {
                                event.getItemStack().m_41774_(1);
                            }
                            if (feedCount < 3) {
                                player.m_5661_(Component.m_237113_("Mushroom Froglin fed (" + feedCount + "/3)"), true);
                                event.setCanceled(true);
                                event.setCancellationResult(InteractionResult.SUCCESS);
                                return;
                            }
                        }
                        if (isGrayRider) {
                            int feedCount = Math.min(3, target.getPersistentData().m_128451_("MelvaVelRiderGoldFeeds") + 1);
                            target.getPersistentData().m_128405_("MelvaVelRiderGoldFeeds", feedCount);
                            if (!player.m_150110_().f_35937_) {
                                event.getItemStack().m_41774_(1);
                            }
                            if (feedCount < 3) {
                                player.m_5661_(Component.m_237113_("Gray Rider paid (" + feedCount + "/3)"), true);
                                event.setCanceled(true);
                                event.setCancellationResult(InteractionResult.SUCCESS);
                                return;
                            }
                        }
                        // Taming sets the befriended flag, makes the player the owner and starts
                        // the mob following. From here on, onLevelTick's managers take over.
                        target.getPersistentData().m_128379_("MelvaVelBefriended", true);
                        target.getPersistentData().m_128362_("MelvaVelPlayerOwner", player.m_20148_());
                        target.getPersistentData().m_128379_("MelvaVelWaiting", false);
                        if (target instanceof LivingEntity living) {
                            // Woolly froglins get 60 health. Regular, tropical, scorched and
                            // mushroom froglins get 40 and a shaman 32. The 16 left for a gray
                            // rider is replaced right after by applyTamedGrayStats, which sets 40.
                            // Health is filled to the new maximum.
                            double health = WOOLLY_FROGLIN.equals(entityTypeId) ? 60.0
                                    : REGULAR_FROGLIN.equals(entityTypeId) || TROPICAL_FROGLIN.equals(entityTypeId)
                                    || SCORCHED_FROGLIN.equals(entityTypeId) || MUSHROOM_FROGLIN_ID.equals(entityTypeId)
                                    ? 40.0
                                    : isGrayShaman ? 32.0 : 16.0;
                            AttributeInstance maxHealth = living.m_21051_(Attributes.f_22276_);
                            if (maxHealth != null) {
                                maxHealth.m_22100_(health);
                                living.m_21153_((float) health);
                            }
                            if (isScorchedFroglin) {
                                AttributeInstance attackDamage = living.m_21051_(Attributes.f_22281_);
                                if (attackDamage != null) {
                                    attackDamage.m_22100_(6.0);
                                }
                            }
                            if (isGrayRider) {
                                applyTamedGrayStats(living, true);
                            }
                            if (WOOLLY_FROGLIN.equals(entityTypeId)) {
                                AttributeInstance followRange = living.m_21051_(Attributes.f_22277_);
                                if (followRange != null) {
                                    followRange.m_22100_(20.01);
                                }
                            } else if (isBasicFriendlyFroglin) {
                                AttributeInstance attackDamage = living.m_21051_(Attributes.f_22281_);
                                if (attackDamage != null) {
                                    attackDamage.m_22100_(6.0);
                                }
                            }
                        }
                        // Skeletons within 12 blocks whose nearest shaman is this one are claimed
                        // for it, so they count as befriended at once through
                        // isBefriendedSkeleton.
                        if (isGrayShaman) {
                            target.m_9236_().m_6443_(LivingEntity.class, target.m_20191_().m_82400_(12.0),
                                    entity -> SKELETON_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))
                                            && findNearestShaman(entity, 12.0)
                                            .map(shaman -> shaman.m_20148_().equals(target.m_20148_()))
                                            .orElse(false))
                                    .forEach(skeleton -> skeleton.getPersistentData()
                                            .m_128362_("MelvaVelShamanOwner", target.m_20148_()));
                        }
                        // Recruiting comes before remounting. Recruiting can then find the
                        // froglings still on the mount that calmGrayRiderGroup recorded, and
                        // seatRiderGroup afterwards finds the new recruits in its list.
                        if (isGrayRider && target instanceof Mob rider && target.m_9236_() instanceof ServerLevel level) {
                            recruitNearbyGrayFroglings(level, rider, target);
                            tameAndRemountOriginalFrogronk(level, rider, player);
                            player.m_5661_(Component.m_237113_("Gray Rider, Frogronk, and squad tamed!"), true);
                        }
                        // Woolly taming damages the tool instead of using it up. Riders and
                        // mushroom froglins already paid per offering above, so only the remaining
                        // types consume one item here.
                        if (!player.m_150110_().f_35937_) {
                            if (WOOLLY_FROGLIN.equals(entityTypeId)) {
                                event.getItemStack().m_41622_(1, player, p -> p.m_21190_(event.getHand()));
                            } else if (!isGrayRider && !MUSHROOM_FROGLIN_ID.equals(entityTypeId)) {
                                event.getItemStack().m_41774_(1);
                            }
                        }
                    }
                    // Stop attacking a player after being fed.
                    if (target instanceof Mob mob && mob.m_5448_() instanceof Player) {
                        mob.m_6710_(null);
                    }
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                }
            } else {
                // 12 health points equal the six hearts named in the message.
                mob.m_5634_(12.0f);
                if (!player.m_150110_().f_35937_) {
                    event.getItemStack().m_41774_(1);
                }
                player.m_5661_(Component.m_237113_("Froglin healed by 6 hearts."), true);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
        /**
         * Breeding needs an offer of the right meat. A Frogronk takes either Frogronk meat item,
         * and every other breedable type takes raw frog meat. A fed mob waits with the fed flag
         * set until a fed mate of the same type is within 8 blocks and off cooldown. For example,
         * with A fed at tick 100 with no mate near and B fed at tick 200, B finds A, a baby
         * spawns, and both may breed again at tick 6200.
         */
        private static boolean tryBreedFroglin(PlayerInteractEvent.EntityInteract event, Entity target, ResourceLocation entityType, Player player) {
            if (!(target instanceof Mob parent) || !isBreedableFrog(entityType)) {
                return false;
            }
            // For types other than the Frogronk this is true without checking the item, but
            // validOffer reads it only for Frogronks, so the extra truth has no effect.
            boolean frogronkMeat = !FROGRONK.equals(entityType)
                    || event.getItemStack().m_150930_(RAW_FROGRONK_MEAT.get())
                    || NATIVE_RAW_FROGRONK_MEAT.equals(BuiltInRegistries.f_257033_.m_7981_(event.getItemStack().m_41720_()));
            boolean validOffer = FROGRONK.equals(entityType)
                    ? frogronkMeat
                    : RAW_FROG_MEAT.equals(BuiltInRegistries.f_257033_.m_7981_(event.getItemStack().m_41720_()));
            if (!validOffer) {
                return false;
            }

            if (!(parent.m_9236_() instanceof ServerLevel level)) {
                return false;
            }
            // The readiness check runs before the item is consumed, so an early offer costs
            // nothing and only shows the message.
            long now = level.m_46467_();
            long readyTick = parent.getPersistentData().m_128454_("MelvaVelBreedReadyTick");
            if (now < readyTick) {
                player.m_5661_(Component.m_237113_("This frog is not ready to breed again yet."), true);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return true;
            }

            if (!player.m_150110_().f_35937_) {
                event.getItemStack().m_41774_(1);
            }
            // The flag is set before the mate search, so the clicked parent becomes a candidate
            // for its partner's next feeding even when no mate is found now.
            parent.getPersistentData().m_128379_("MelvaVelBreedFed", true);

            List<Mob> candidates = level.m_6443_(Mob.class, parent.m_20191_().m_82400_(8.0), mate ->
                    mate != parent
                            && mate.m_6084_()
                            && entityType.equals(BuiltInRegistries.f_256780_.m_7981_(mate.m_6095_()))
                            && mate.getPersistentData().m_128471_("MelvaVelBreedFed")
                            && now >= mate.getPersistentData().m_128454_("MelvaVelBreedReadyTick"));
            Mob mate = candidates.stream()
                    .min(Comparator.comparingDouble(parent::m_20280_))
                    .orElse(null);

            if (mate != null) {
                // The baby is created from the parent's own entity type. If the result is not a
                // Mob, no baby appears, but both parents are still reset and put on cooldown
                // below.
                Entity baby = parent.m_6095_().m_20615_(level);
                if (baby instanceof Mob babyMob) {
                    // The baby spawns at the parents' horizontal midpoint, at the lower of their
                    // two heights, facing the clicked parent's yaw.
                    babyMob.m_7678_((parent.m_20185_() + mate.m_20185_()) * 0.5, Math.min(parent.m_20186_(), mate.m_20186_()), (parent.m_20189_() + mate.m_20189_()) * 0.5, parent.m_146908_(), 0.0f);
                    // A baby is befriended, and for Frogronks tamed, only when both parents are
                    // player-friendly. It takes the owner of the clicked parent, not the mate's,
                    // even if they differ.
                    boolean befriendedFamily = isPlayerFriendlyFrog(parent) && isPlayerFriendlyFrog(mate);
                    if (befriendedFamily) {
                        babyMob.getPersistentData().m_128379_("MelvaVelBefriended", true);
                    }
                    if (FROGRONK.equals(entityType) && befriendedFamily) {
                        babyMob.getPersistentData().m_128379_("MelvaVelFrogronkTamed", true);
                    }
                    if (befriendedFamily && parent.getPersistentData().m_128403_("MelvaVelPlayerOwner")) {
                        babyMob.getPersistentData().m_128362_("MelvaVelPlayerOwner", parent.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
                    }
                    // Babies start with waiting set to false, so an owned baby follows its owner
                    // instead of guarding a home chunk it has no record of.
                    babyMob.getPersistentData().m_128379_("MelvaVelWaiting", false);
                    if (babyMob instanceof AgeableMob ageable) {
                        ageable.m_146762_(-24000);
                    }
                    level.m_7967_(babyMob);
                }
                parent.getPersistentData().m_128473_("MelvaVelBreedFed");
                mate.getPersistentData().m_128473_("MelvaVelBreedFed");
                parent.getPersistentData().m_128356_("MelvaVelBreedReadyTick", now + 6000L);
                mate.getPersistentData().m_128356_("MelvaVelBreedReadyTick", now + 6000L);
                level.m_8767_(ParticleTypes.f_123750_, (parent.m_20185_() + mate.m_20185_()) * 0.5, Math.max(parent.m_20186_(), mate.m_20186_()) + 1.0, (parent.m_20189_() + mate.m_20189_()) * 0.5, 8, 0.7, 0.4, 0.7, 0.04);
            } else {
                // A small particle puff with no baby shows that the feed was accepted and the mob
                // is now waiting for a partner.
                level.m_8767_(ParticleTypes.f_123750_, parent.m_20185_(), parent.m_20186_() + parent.m_20206_(), parent.m_20189_(), 3, 0.3, 0.2, 0.3, 0.02);
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return true;
        }

        /**
         * Skeleton froglins are the one "froglins" type named in this file that is not in this
         * list, so they can be neither bred nor healed by feeding.
         */
        private static boolean isBreedableFrog(ResourceLocation entityType) {
            return FRIENDLY_TYPES.contains(entityType)
                    || GRAY_SHAMAN.equals(entityType)
                    || SCORCHED_FROGLIN.equals(entityType)
                    || GRAY_RIDER.equals(entityType)
                    || GRAY_FROGLING.equals(entityType)
                    || FROGRONK.equals(entityType);
        }

        /**
         * Frogronks use their own tamed flag, while every other type uses BEFRIENDED_TAG, so a
         * Frogronk with only the befriended flag still counts as unfriendly.
         */
        private static boolean isPlayerFriendlyFrog(Mob mob) {
            ResourceLocation entityType = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            return FROGRONK.equals(entityType)
                    ? mob.getPersistentData().m_128471_("MelvaVelFrogronkTamed")
                    : mob.getPersistentData().m_128471_("MelvaVelBefriended");
        }

        /**
         * The method is idempotent. A modifier already present with amount 3 is left alone, within
         * a tolerance of 0.0001 for the double comparison, and one with another amount is
         * replaced. Re-running it on each join therefore never stacks armor.
         */
        private static void addFrogArmorVisual(Mob mob) {
            AttributeInstance armor = mob.m_21051_(Attributes.f_22284_);
            if (armor == null) {
                return;
            }
            AttributeModifier existing = armor.m_22111_(FROG_ARMOR_VISUAL_MODIFIER_ID);
            if (existing != null && Math.abs(existing.m_22218_() - 3.0) < 0.0001) {
                return;
            }
            if (existing != null) {
                armor.m_22120_(FROG_ARMOR_VISUAL_MODIFIER_ID);
            }
            armor.m_22125_(new AttributeModifier(
                    FROG_ARMOR_VISUAL_MODIFIER_ID,
                    "friendly_froglins_helmet_armor",
                    3.0,
                    AttributeModifier.Operation.ADDITION
            ));
        }

        private static void removeFrogArmorVisual(Mob mob) {
            AttributeInstance armor = mob.m_21051_(Attributes.f_22284_);
            if (armor != null) {
                armor.m_22120_(FROG_ARMOR_VISUAL_MODIFIER_ID);
            }
        }

        /**
         * The nearest shaman of any state within the radius is returned, befriended or wild,
         * measured by squared distance from the source.
         */
        private static Optional<LivingEntity> findNearestShaman(Entity source, double radius) {
            return source.m_9236_().m_6443_(LivingEntity.class, source.m_20191_().m_82400_(radius),
                            entity -> GRAY_SHAMAN.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_())))
                    .stream()
                    .min((a, b) -> Double.compare(source.m_20280_(a), source.m_20280_(b)));
        }

        /**
         * Every offering check requires the player to sneak and accepts the item in either hand.
         */
        private static boolean isOfferingBone(Player player) {
            return player.m_6144_()
                    && (player.m_21205_().m_150930_(Items.f_42500_) || player.m_21206_().m_150930_(Items.f_42500_));
        }

        private static boolean isOfferingGold(Player player) {
            return player.m_6144_()
                    && (isRiderGold(player.m_21205_()) || isRiderGold(player.m_21206_()));
        }

        private static boolean isRiderGold(ItemStack stack) {
            return stack.m_150930_(Items.f_42417_) || stack.m_150930_(Items.f_151053_);
        }

        private static boolean isOfferingRawFrogMeat(Player player) {
            return player.m_6144_()
                    && (BuiltInRegistries.f_257033_.m_7981_(player.m_21205_().m_41720_()).equals(RAW_FROG_MEAT)
                    || BuiltInRegistries.f_257033_.m_7981_(player.m_21206_().m_41720_()).equals(RAW_FROG_MEAT));
        }

        private static boolean isOfferingNetherWart(Player player) {
            return player.m_6144_()
                    && (player.m_21205_().m_150930_(Items.f_42588_) || player.m_21206_().m_150930_(Items.f_42588_));
        }

        /**
         * The registry id is read before the empty check, but an empty stack returns false.
         * Besides the Forge mushrooms tag, any item whose id path contains "mushroom" or "shroom"
         * counts, so "brown_mushroom_block" qualifies.
         */
        private static boolean isMushroomItem(ItemStack stack) {
            ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
            if (stack.m_41619_() || itemId == null) {
                return false;
            }
            String path = itemId.m_135815_();
            return stack.m_204117_(Tags.Items.MUSHROOMS)
                    || path.contains("mushroom")
                    || path.contains("shroom");
        }

        private static boolean isOfferingMushroom(Player player) {
            return player.m_6144_()
                    && (isMushroomItem(player.m_21205_()) || isMushroomItem(player.m_21206_()));
        }

        /**
         * Each friendly type has its own lure item, read from either hand while sneaking. A type
         * missing from this list returns false, so its wild mobs are never lured.
         */
        private static boolean isOfferingForFriendlyType(Player player, ResourceLocation entityType) {
            if (!player.m_6144_()) {
                return false;
            }
            if (REGULAR_FROGLIN.equals(entityType)) {
                return player.m_21205_().m_150930_(Items.f_42780_) || player.m_21206_().m_150930_(Items.f_42780_);
            }
            if (TROPICAL_FROGLIN.equals(entityType)) {
                return player.m_21205_().m_150930_(Items.f_42533_) || player.m_21206_().m_150930_(Items.f_42533_);
            }
            if (WOOLLY_FROGLIN.equals(entityType)) {
                return player.m_21205_().m_150930_(Items.f_42574_) || player.m_21206_().m_150930_(Items.f_42574_);
            }
            if (MUSHROOM_FROGLIN_ID.equals(entityType)) {
                return isMushroomItem(player.m_21205_()) || isMushroomItem(player.m_21206_());
            }
            return false;
        }

        /**
         * The source itself counts when it is an untamed gray rider. Otherwise any untamed rider
         * inside the grown box qualifies, with no distance ordering.
         */
        private static boolean hasNearbyUntamedGrayRider(Entity source, double radius) {
            if (GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(source.m_6095_()))
                    && !source.getPersistentData().m_128471_("MelvaVelBefriended")) {
                return true;
            }
            return !source.m_9236_().m_6443_(Mob.class, source.m_20191_().m_82400_(radius),
                            rider -> GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(rider.m_6095_()))
                                    && !rider.getPersistentData().m_128471_("MelvaVelBefriended"))
                    .isEmpty();
        }

        /**
         * The rider's current mount is recorded before the rider dismounts. When the player
         * finishes paying gold, tameAndRemountOriginalFrogronk can then find that same Frogronk
         * and put the rider back on. The mount stops moving, and it and its other passengers drop
         * their targets and watch the player.
         */
        private static void calmGrayRiderGroup(Mob rider, Player player) {
            rider.m_6710_(null);
            rider.m_21563_().m_24960_(player, 30.0f, 30.0f);
            if (rider.m_20202_() instanceof Mob mount) {
                rider.getPersistentData().m_128362_("MelvaVelRiderOriginalMount", mount.m_20148_());
                rider.m_8127_();
                mount.m_6710_(null);
                mount.m_21573_().m_26573_();
                mount.m_21563_().m_24960_(player, 30.0f, 30.0f);
                for (Entity passenger : mount.m_20197_()) {
                    if (passenger instanceof Mob froglingRider) {
                        froglingRider.m_6710_(null);
                        froglingRider.m_21563_().m_24960_(player, 30.0f, 30.0f);
                    }
                }
            }
            rider.m_21573_().m_5624_(player, 0.55);
        }

        /**
         * A Frogronk the rider is riding right now wins and is recorded as the original. Otherwise
         * the stored UUID is resolved, and a missing, dead or non-Frogronk entity gives null.
         */
        private static Mob getOriginalRiderMount(ServerLevel level, Mob rider) {
            if (rider.m_20202_() instanceof Mob vehicle
                    && FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(vehicle.m_6095_()))) {
                rider.getPersistentData().m_128362_("MelvaVelRiderOriginalMount", vehicle.m_20148_());
                return vehicle;
            }
            if (!rider.getPersistentData().m_128403_("MelvaVelRiderOriginalMount")) {
                return null;
            }
            if (level.m_8791_(rider.getPersistentData().m_128342_("MelvaVelRiderOriginalMount")) instanceof Mob mount
                    && mount.m_6084_()
                    && FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(mount.m_6095_()))) {
                return mount;
            }
            return null;
        }

        /**
         * Without an original mount the rider just dismounts. Otherwise the Frogronk is tamed as
         * if fed three times, owned by the same player, set to follow, linked, given 120 health
         * and 12 attack at full health, and seated with the squad. The stored original is cleared
         * because the link now does that job.
         */
        private static void tameAndRemountOriginalFrogronk(ServerLevel level, Mob rider, Player player) {
            Mob mount = getOriginalRiderMount(level, rider);
            if (mount == null) {
                rider.m_8127_();
                return;
            }
            mount.getPersistentData().m_128379_("MelvaVelFrogronkTamed", true);
            mount.getPersistentData().m_128405_("MelvaVelFrogronkFeeds", 3);
            mount.getPersistentData().m_128362_("MelvaVelPlayerOwner", player.m_20148_());
            mount.getPersistentData().m_128379_("MelvaVelWaiting", false);
            linkMountToRider(mount, rider);
            mount.m_6710_(null);
            AttributeInstance mountHealth = mount.m_21051_(Attributes.f_22276_);
            if (mountHealth != null) {
                mountHealth.m_22100_(120.0);
            }
            AttributeInstance mountAttack = mount.m_21051_(Attributes.f_22281_);
            if (mountAttack != null) {
                mountAttack.m_22100_(12.0);
            }
            mount.m_21153_(120.0f);
            seatRiderGroup(level, rider, mount);
            rider.getPersistentData().m_128473_("MelvaVelRiderOriginalMount");
        }

        /**
         * The link runs both ways. The mount remembers its rider and the rider remembers its
         * preferred mount, so resolveRiderLeader and findGroupMount can work from either side.
         */
        private static void linkMountToRider(Mob mount, Mob rider) {
            mount.getPersistentData().m_128362_("MelvaVelRiderGroupMount", rider.m_20148_());
            rider.getPersistentData().m_128362_("MelvaVelRiderPreferredMount", mount.m_20148_());
            // 20.02 marks a linked mount; unlinkRiderMounts restores it to 20.0
            AttributeInstance followRange = mount.m_21051_(Attributes.f_22277_);
            // The marker value is only raised, never lowered, so a mount whose follow range is
            // already 20.02 or more keeps it.
            if (followRange != null && followRange.m_22115_() < 20.02) {
                followRange.m_22100_(20.02);
            }
        }

        /**
         * Every entity in the level is scanned, because linked mounts can be anywhere. The follow
         * range is restored only if it still equals the marker within 0.001, so a value changed by
         * something else is left alone.
         */
        private static void unlinkRiderMounts(ServerLevel level, UUID riderId) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof Mob mob)
                        || !FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))
                        || !mob.getPersistentData().m_128403_("MelvaVelRiderGroupMount")
                        || !mob.getPersistentData().m_128342_("MelvaVelRiderGroupMount").equals(riderId)) {
                    continue;
                }
                mob.getPersistentData().m_128473_("MelvaVelRiderGroupMount");
                AttributeInstance followRange = mob.m_21051_(Attributes.f_22277_);
                if (followRange != null && Math.abs(followRange.m_22115_() - 20.02) < 0.001) {
                    followRange.m_22100_(20.0);
                }
            }
        }

        /**
         * Riders get 40 health and 8 attack, froglings 20 and 6. With restoreToMax, or when the
         * mob was at full health, it is filled to the new maximum. Otherwise it is only clamped.
         * For example, a frogling at 8/10 keeps 8 without restoreToMax, and goes to 20 with it.
         */
        private static void applyTamedGrayStats(LivingEntity entity, boolean restoreToMax) {
            boolean rider = GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()));
            double maxHealth = rider ? 40.0 : 20.0;
            double damage = rider ? 8.0 : 6.0;
            AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
            if (health != null) {
                boolean wasFull = entity.m_21223_() >= entity.m_21233_();
                health.m_22100_(maxHealth);
                if (restoreToMax || wasFull) {
                    entity.m_21153_((float) maxHealth);
                } else if (entity.m_21223_() > maxHealth) {
                    entity.m_21153_((float) maxHealth);
                }
            }
            AttributeInstance attackDamage = entity.m_21051_(Attributes.f_22281_);
            if (attackDamage != null) {
                attackDamage.m_22100_(damage);
            }
        }

        /**
         * Wild riders get 14 health and 6 attack, using the same full-health and clamping rules as
         * applyTamedGrayStats.
         */
        private static void applyWildRiderStats(LivingEntity entity) {
            AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
            if (health != null) {
                boolean wasFull = entity.m_21223_() >= entity.m_21233_();
                health.m_22100_(14.0);
                if (wasFull) {
                    entity.m_21153_(14.0f);
                } else if (entity.m_21223_() > 14.0f) {
                    entity.m_21153_(14.0f);
                }
            }
            AttributeInstance attackDamage = entity.m_21051_(Attributes.f_22281_);
            if (attackDamage != null) {
                attackDamage.m_22100_(6.0);
            }
        }

        /**
         * Wild froglings get 10 health and 4.5 attack. Health is only clamped, never raised, so a
         * frogling demoted from 20/20 ends at 10/10, while one at 6/20 keeps 6.
         */
        private static void applyWildGrayFroglingStats(LivingEntity entity) {
            AttributeInstance health = entity.m_21051_(Attributes.f_22276_);
            if (health != null) {
                health.m_22100_(10.0);
                if (entity.m_21223_() > 10.0f) {
                    entity.m_21153_(10.0f);
                }
            }
            AttributeInstance attackDamage = entity.m_21051_(Attributes.f_22281_);
            if (attackDamage != null) {
                attackDamage.m_22100_(4.5);
            }
        }

        /**
         * The damage source is mapped to the rider who should inherit a squad. A rider leads
         * itself, a frogling resolves to its recruiter, and a Frogronk resolves to its linked
         * rider or a rider passenger. Otherwise the nearest live rider within 24 blocks of the
         * source is used. A source that is not a mob, such as a player or null, gives null.
         */
        private static Mob resolveRiderLeader(Entity source, ServerLevel level) {
            if (!(source instanceof Mob mob)) {
                return null;
            }
            ResourceLocation entityType = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            if (GRAY_RIDER.equals(entityType) && mob.m_6084_()) {
                return mob;
            }
            if (GRAY_FROGLING.equals(entityType)
                    && mob.getPersistentData().m_128403_("MelvaVelRiderRecruiter")) {
                if (level.m_8791_(mob.getPersistentData().m_128342_("MelvaVelRiderRecruiter")) instanceof Mob recruiter
                        && GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(recruiter.m_6095_()))
                        && recruiter.m_6084_()) {
                    return recruiter;
                }
            }
            if (FROGRONK.equals(entityType)) {
                if (mob.getPersistentData().m_128403_("MelvaVelRiderGroupMount")) {
                    Entity linked = level.m_8791_(mob.getPersistentData().m_128342_("MelvaVelRiderGroupMount"));
                    if (linked instanceof Mob rider
                            && rider.m_6084_()
                            && GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(rider.m_6095_()))) {
                        return rider;
                    }
                }
                for (Entity passenger : mob.m_20197_()) {
                    if (passenger instanceof Mob rider
                            && GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(rider.m_6095_()))
                            && rider.m_6084_()) {
                        return rider;
                    }
                }
            }
            return level.m_6443_(Mob.class, mob.m_20191_().m_82400_(24.0),
                            rider -> rider.m_6084_() && GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(rider.m_6095_())))
                    .stream()
                    .min(Comparator.comparingDouble(mob::m_20280_))
                    .orElse(null);
        }


        /**
         * A dead rider's squad goes first to the killer's leader, then to the nearest other live
         * rider within 24 blocks, and finally to the healthiest surviving frogling, which is
         * promoted to a rider. The dead rider's mount is handed over only to a promoted frogling,
         * and only when the two share a state. For example, a rider killed by a wild frogling
         * whose recruiter is alive sends the whole squad to that recruiter.
         */
        private static void handleGrayRiderSuccession(ServerLevel level, LivingEntity deadRider, Entity source) {
            Mob deadMount = deadRider.m_20202_() instanceof Mob mob && FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))
                    ? mob
                    : null;
            List<Mob> candidates = collectGrayFroglingsForSuccession(level, deadRider, deadMount);
            Mob killer = resolveRiderLeader(source, level);
            // Leadership cannot pass to the dead rider itself or to a killer that is no longer
            // alive, so both cases fall through to the search for the nearest rider.
            if (killer == deadRider || killer != null && !killer.m_6084_()) {
                killer = null;
            }
            if (killer == null) {
                killer = level.m_6443_(Mob.class, deadRider.m_20191_().m_82400_(24.0),
                        candidate -> candidate != deadRider
                                && candidate.m_6084_()
                                && GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(candidate.m_6095_())))
                        .stream()
                        .min(Comparator.comparingDouble(deadRider::m_20280_))
                        .orElse(null);
            }
            // Mounts are unlinked before a survivor is chosen. A mount linked to the dead rider
            // then reads as free again in isRiderlessTamedMount and isAvailableGroupMount.
            unlinkRiderMounts(level, deadRider.m_20148_());
            boolean promotedFromCandidate = false;
            Mob survivor = killer;
            if (survivor == null) {
                survivor = promoteHealthiestGrayFrogling(level, deadRider, candidates);
                promotedFromCandidate = survivor != null;
            }
            if (survivor == null) {
                // Even when nobody inherits, the cache is marked stale because the dead rider's
                // recruits no longer have a live leader.
                cachedRecruitTick = Long.MIN_VALUE;
                return;
            }
            rallyGrayFroglings(level, survivor, candidates);
            if (promotedFromCandidate && deadMount != null && deadMount.m_6084_()) {
                deadMount.m_6710_(null);
                deadMount.m_21573_().m_26573_();
                if (survivor.getPersistentData().m_128471_("MelvaVelBefriended")
                        && deadMount.getPersistentData().m_128471_("MelvaVelFrogronkTamed")) {
                    linkMountToRider(deadMount, survivor);
                    if (isAvailableGroupMount(deadMount, survivor)) {
                        seatRiderGroup(level, survivor, deadMount);
                    }
                } else if (!survivor.getPersistentData().m_128471_("MelvaVelBefriended")
                        && !deadMount.getPersistentData().m_128471_("MelvaVelFrogronkTamed")) {
                    // A wild successor takes the untamed mount directly. Its recruits climb on
                    // until the Frogronk carries five passengers, the rider plus four.
                    survivor.m_7998_(deadMount, true);
                    for (Mob recruit : getRiderRecruits(level, survivor)) {
                        if (deadMount.m_20197_().size() >= 5) {
                            break;
                        }
                        recruit.m_7998_(deadMount, true);
                    }
                }
            }
            cachedRecruitTick = Long.MIN_VALUE;
        }

        /**
         * Three sets are gathered without duplicates. They are froglings recruited by the dead
         * rider anywhere in the level, any gray frogling within 14 blocks (196 is 14 squared) even
         * if it belongs to another rider, and froglings riding the dead rider's mount.
         */
        private static List<Mob> collectGrayFroglingsForSuccession(ServerLevel level, LivingEntity deadRider, Mob deadMount) {
            List<Mob> found = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof Mob froglin
                        && froglin.m_6084_()
                        && GRAY_FROGLING.equals(BuiltInRegistries.f_256780_.m_7981_(froglin.m_6095_()))
                        && (froglin.getPersistentData().m_128403_("MelvaVelRiderRecruiter")
                        && froglin.getPersistentData().m_128342_("MelvaVelRiderRecruiter").equals(deadRider.m_20148_())
                        || froglin.m_20280_(deadRider) <= 196.0)) {
                    found.add(froglin);
                }
            }
            if (deadMount != null) {
                for (Entity passenger : deadMount.m_20197_()) {
                    if (passenger instanceof Mob froglin
                            && froglin.m_6084_()
                            && GRAY_FROGLING.equals(BuiltInRegistries.f_256780_.m_7981_(froglin.m_6095_()))
                            && !found.contains(froglin)) {
                        found.add(froglin);
                    }
                }
            }
            return found;
        }

        /**
         * The candidate with the most health is replaced by a new gray rider at its position and
         * rotation. The new rider is befriended if either the frogling or the dead rider was.
         * Ownership comes from the frogling when it has an owner and from the dead rider
         * otherwise. Waiting, foot-follow and home chunk always come from the dead rider.
         */
        private static Mob promoteHealthiestGrayFrogling(ServerLevel level, LivingEntity deadRider, List<Mob> candidates) {
            Mob survivor = candidates.stream().filter(Entity::m_6084_).max(Comparator.comparingDouble(Mob::m_21223_)).orElse(null);
            if (survivor == null) {
                return null;
            }
            if (!(BuiltInRegistries.f_256780_.m_7745_(GRAY_RIDER).m_20615_(level) instanceof Mob promoted)) {
                return null;
            }
            float oldHealth = survivor.m_21223_();
            promoted.m_7678_(survivor.m_20185_(), survivor.m_20186_(), survivor.m_20189_(), survivor.m_146908_(),
                    survivor.m_146909_());
            boolean befriended = survivor.getPersistentData().m_128471_("MelvaVelBefriended")
                    || deadRider.getPersistentData().m_128471_("MelvaVelBefriended");
            if (befriended) {
                promoted.getPersistentData().m_128379_("MelvaVelBefriended", true);
                Entity originalOwner = survivor.getPersistentData().m_128403_("MelvaVelPlayerOwner") ? survivor : deadRider;
                if (originalOwner.getPersistentData().m_128403_("MelvaVelPlayerOwner")) {
                    promoted.getPersistentData().m_128362_("MelvaVelPlayerOwner",
                            originalOwner.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
                }
                boolean waiting = deadRider.getPersistentData().m_128471_("MelvaVelWaiting");
                promoted.getPersistentData().m_128379_("MelvaVelWaiting", waiting);
                promoted.getPersistentData().m_128379_("MelvaVelRiderFootFollow",
                        deadRider.getPersistentData().m_128471_("MelvaVelRiderFootFollow"));
                if (waiting) {
                    promoted.getPersistentData().m_128405_("MelvaVelHomeChunkX",
                            deadRider.getPersistentData().m_128451_("MelvaVelHomeChunkX"));
                    promoted.getPersistentData().m_128405_("MelvaVelHomeChunkZ",
                            deadRider.getPersistentData().m_128451_("MelvaVelHomeChunkZ"));
                }
                applyTamedGrayStats(promoted, true);
            } else {
                applyWildRiderStats(promoted);
            }
            // Health carries over from the frogling, clamped between 1 and the new maximum. For
            // example, a frogling with 7 health becomes a wild rider at 7 of 14, and one with 0.5
            // becomes 1.
            promoted.m_21153_(Math.max(1.0F, Math.min(promoted.m_21233_(), oldHealth)));
            promoted.m_6710_(null);
            level.m_7967_(promoted);
            // The old frogling is discarded only after the rider has been added, so the squad
            // never loses a body during the swap.
            survivor.m_146870_();
            return promoted;
        }

        /**
         * Every candidate stops moving and drops its target. Then the survivor's existing recruits
         * and all live candidates dismount and are bound to the survivor. A befriended survivor
         * copies its owner and waiting state onto them. A wild survivor strips those flags, so
         * befriended froglings that join a wild leader become wild again.
         */
        private static void rallyGrayFroglings(ServerLevel level, Mob survivor, List<Mob> candidates) {
            List<Mob> recruits = getRiderRecruits(level, survivor);
            for (Mob candidate : candidates) {
                candidate.m_6710_(null);
                candidate.m_21573_().m_26573_();
                if (candidate.m_6084_() && !recruits.contains(candidate)) {
                    recruits.add(candidate);
                }
            }
            for (Mob recruit : recruits) {
                if (!recruit.m_6084_()) {
                    continue;
                }
                recruit.m_8127_();
                recruit.getPersistentData().m_128362_("MelvaVelRiderRecruiter", survivor.m_20148_());
                if (survivor.getPersistentData().m_128471_("MelvaVelBefriended")) {
                    recruit.getPersistentData().m_128379_("MelvaVelBefriended", true);
                    if (survivor.getPersistentData().m_128403_("MelvaVelPlayerOwner")) {
                        recruit.getPersistentData().m_128362_("MelvaVelPlayerOwner",
                                survivor.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
                    }
                    recruit.getPersistentData().m_128379_("MelvaVelWaiting",
                            survivor.getPersistentData().m_128471_("MelvaVelWaiting"));
                    applyTamedGrayStats(recruit, false);
                } else {
                    recruit.getPersistentData().m_128473_("MelvaVelBefriended");
                    recruit.getPersistentData().m_128473_("MelvaVelPlayerOwner");
                    recruit.getPersistentData().m_128473_("MelvaVelWaiting");
                    applyWildGrayFroglingStats(recruit);
                }
            }
            cachedRecruitTick = Long.MIN_VALUE;
        }

        /**
         * Each pass finds a befriended rider with more than four recruits that has a free tamed
         * mount owned by the same player within 64 blocks. It promotes one of that rider's surplus
         * froglings to a new rider on that mount, then deals the owner's nearby recruits
         * round-robin across all the owner's riders. Every pass uses up one free mount, so the
         * loop ends once no overloaded rider has one left.
         */
        private static boolean expandFriendlyRiderGroups(ServerLevel level, List<Entity> entities) {
            boolean changed = false;
            while (true) {
                // Riders with the most recruits are tried first. getRiderRecruits is called again
                // inside the comparator, and that is a full level scan whenever the cache is
                // stale, as it is after each pass.
                List<Mob> riders = entities.stream()
                        .filter(Mob.class::isInstance)
                        .map(Mob.class::cast)
                        .filter(rider -> rider.m_6084_()
                                && GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(rider.m_6095_()))
                                && rider.getPersistentData().m_128471_("MelvaVelBefriended")
                                && rider.getPersistentData().m_128403_("MelvaVelPlayerOwner")
                                && getRiderRecruits(level, rider).size() > 4)
                        .sorted(Comparator.comparingInt((Mob rider) -> getRiderRecruits(level, rider).size()).reversed())
                        .toList();
                Mob saturated = null;
                Mob freeMount = null;
                for (Mob rider : riders) {
                    Mob mount = findAvailableOverflowMount(level, entities, rider);
                    if (mount != null) {
                        saturated = rider;
                        freeMount = mount;
                        break;
                    }
                }
                if (saturated == null || freeMount == null) {
                    return changed;
                }
                UUID ownerId = saturated.getPersistentData().m_128342_("MelvaVelPlayerOwner");
                // The recruits after the first four, the ones that would not get a seat, are
                // considered. The one with the highest health is chosen, and ties go to the higher
                // UUID string.
                Mob overflowRider = getRiderRecruits(level, saturated).stream()
                        .skip(4)
                        .max(Comparator.comparingDouble(Mob::m_21223_).thenComparing(candidate -> candidate.m_20148_().toString()))
                        .orElse(null);
                if (overflowRider == null) {
                    return changed;
                }
                Mob promoted = promoteOverflowGrayLeader(level, overflowRider, saturated, freeMount);
                if (promoted == null) {
                    return changed;
                }
                // The snapshot list is patched so later passes and later loops in this tick see
                // the promoted rider and not the discarded frogling.
                entities.remove(overflowRider);
                entities.add(promoted);
                Mob nearbySaturated = saturated;
                // The saturated rider passes this filter itself (alive, same owner, distance 0),
                // so ownerPeers is never empty and the modulo below never divides by zero.
                List<Mob> ownerPeers = entities.stream()
                        .filter(Mob.class::isInstance)
                        .map(Mob.class::cast)
                        .filter(rider -> rider.m_6084_()
                                && GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(rider.m_6095_()))
                                && rider.getPersistentData().m_128471_("MelvaVelBefriended")
                                && rider.getPersistentData().m_128403_("MelvaVelPlayerOwner")
                                && rider.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(ownerId)
                                && rider.m_20280_(nearbySaturated) <= 4096.0)
                        .sorted(Comparator.comparing(rider -> rider.m_20148_().toString()))
                        .toList();
                // The promoted frogling is left out of the pool. For example, nine recruits shared
                // by two peers in UUID order give the first peer five and the second four.
                List<Mob> group = new ArrayList<>();
                for (Mob rider : ownerPeers) {
                    for (Mob recruit : getRiderRecruits(level, rider)) {
                        if (recruit.m_6084_() && recruit != overflowRider && !group.contains(recruit)) {
                            group.add(recruit);
                        }
                    }
                }
                group.sort(Comparator.comparing(recruit -> recruit.m_20148_().toString()));
                // Spread the owner's recruits round-robin across the nearby riders
                for (int i = 0; i < group.size(); i++) {
                    Mob rider = ownerPeers.get(i % ownerPeers.size());
                    Mob recruit = group.get(i);
                    recruit.m_8127_();
                    recruit.getPersistentData().m_128362_("MelvaVelRiderRecruiter", rider.m_20148_());
                    recruit.getPersistentData().m_128379_("MelvaVelWaiting",
                            rider.getPersistentData().m_128471_("MelvaVelWaiting"));
                    // A recruit joining a waiting rider also takes that rider's home chunk, so it
                    // guards the same spot rather than a stale one.
                    if (rider.getPersistentData().m_128471_("MelvaVelWaiting")) {
                        recruit.getPersistentData().m_128405_("MelvaVelHomeChunkX",
                                rider.getPersistentData().m_128451_("MelvaVelHomeChunkX"));
                        recruit.getPersistentData().m_128405_("MelvaVelHomeChunkZ",
                                rider.getPersistentData().m_128451_("MelvaVelHomeChunkZ"));
                    }
                }
                cachedRecruitTick = Long.MIN_VALUE;
                changed = true;
            }
        }

        /**
         * A candidate mount must be alive, tamed, owned by the same player, in the same waiting
         * state as the rider, within 64 blocks (4096 is 64 squared) and riderless. The one nearest
         * the rider wins.
         */
        private static Mob findAvailableOverflowMount(ServerLevel level, List<Entity> entities, Mob rider) {
            UUID ownerId = rider.getPersistentData().m_128342_("MelvaVelPlayerOwner");
            boolean waiting = rider.getPersistentData().m_128471_("MelvaVelWaiting");
            return entities.stream()
                    .filter(Mob.class::isInstance)
                    .map(Mob.class::cast)
                    .filter(mount -> mount.m_6084_()
                            && FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(mount.m_6095_()))
                            && mount.getPersistentData().m_128471_("MelvaVelFrogronkTamed")
                            && mount.getPersistentData().m_128403_("MelvaVelPlayerOwner")
                            && mount.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(ownerId)
                            && mount.getPersistentData().m_128471_("MelvaVelWaiting") == waiting
                            && mount.m_20280_(rider) <= 4096.0
                            && isRiderlessTamedMount(level, mount))
                    .min(Comparator.comparingDouble(rider::m_20280_))
                    .orElse(null);
        }

        /**
         * A mount with passengers is taken. A mount linked to a rider that still resolves and
         * lives is taken too. A link to a rider that is missing or dead is removed as a side
         * effect, and the mount is reported free.
         */
        private static boolean isRiderlessTamedMount(ServerLevel level, Mob mount) {
            if (!mount.m_20197_().isEmpty()) {
                return false;
            }
            if (!mount.getPersistentData().m_128403_("MelvaVelRiderGroupMount")) {
                return true;
            }
            if (level.m_8791_(mount.getPersistentData().m_128342_("MelvaVelRiderGroupMount")) instanceof Mob linkedRider
                    && linkedRider.m_6084_()
                    && GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(linkedRider.m_6095_()))) {
                return false;
            }
            mount.getPersistentData().m_128473_("MelvaVelRiderGroupMount");
            return true;
        }

        /**
         * This works like promoteHealthiestGrayFrogling, except that the new rider is befriended
         * without any check, belongs to the saturated rider's owner, does not walk on foot and
         * copies the saturated rider's waiting state. It is then linked to the given free mount,
         * which stops and drops its target.
         */
        private static Mob promoteOverflowGrayLeader(ServerLevel level, Mob overflowRider, Mob saturated, Mob mount) {
            if (!(BuiltInRegistries.f_256780_.m_7745_(GRAY_RIDER).m_20615_(level) instanceof Mob promoted)) {
                return null;
            }
            float oldHealth = overflowRider.m_21223_();
            promoted.m_7678_(overflowRider.m_20185_(), overflowRider.m_20186_(), overflowRider.m_20189_(), overflowRider.m_146908_(),
                    overflowRider.m_146909_());
            promoted.getPersistentData().m_128379_("MelvaVelBefriended", true);
            promoted.getPersistentData().m_128362_("MelvaVelPlayerOwner",
                    saturated.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
            boolean waiting = saturated.getPersistentData().m_128471_("MelvaVelWaiting");
            promoted.getPersistentData().m_128379_("MelvaVelWaiting", waiting);
            promoted.getPersistentData().m_128379_("MelvaVelRiderFootFollow", false);
            if (waiting) {
                promoted.getPersistentData().m_128405_("MelvaVelHomeChunkX",
                        saturated.getPersistentData().m_128451_("MelvaVelHomeChunkX"));
                promoted.getPersistentData().m_128405_("MelvaVelHomeChunkZ",
                        saturated.getPersistentData().m_128451_("MelvaVelHomeChunkZ"));
            }
            applyTamedGrayStats(promoted, true);
            promoted.m_21153_(Math.max(1.0F, Math.min(promoted.m_21233_(), oldHealth)));
            promoted.m_6710_(null);
            level.m_7967_(promoted);
            overflowRider.m_8127_();
            overflowRider.m_146870_();
            linkMountToRider(mount, promoted);
            mount.m_6710_(null);
            mount.m_21573_().m_26573_();
            return promoted;
        }

        /**
         * On a cache hit the list is copied, so callers may add or remove entries without
         * corrupting the cache. On a miss the whole level is scanned and sorted the same way. A
         * miss does not refill the cache, so each further call repeats the scan until
         * cacheRiderRecruits runs again.
         */
        private static List<Mob> getRiderRecruits(ServerLevel level, Mob rider) {
            if (cachedRecruitLevel == level && cachedRecruitTick == level.m_46467_()) {
                return new ArrayList<>(cachedRiderRecruits.getOrDefault(rider.m_20148_(), List.of()));
            }
            List<Mob> recruits = new ArrayList<>();
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof Mob froglin
                        && entity.m_6084_()
                        && GRAY_FROGLING.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))
                        && entity.getPersistentData().m_128403_("MelvaVelRiderRecruiter")
                        && entity.getPersistentData().m_128342_("MelvaVelRiderRecruiter").equals(rider.m_20148_())) {
                    recruits.add(froglin);
                }
            }
            recruits.sort(Comparator.comparing(recruit -> recruit.m_20148_().toString()));
            return recruits;
        }

        /**
         * Only an owned, befriended rider recruits. Unbefriended froglings riding the source's
         * mount come first. When the source is the rider and on foot, as after calmGrayRiderGroup,
         * the mount recorded as original is used instead. Then come other unbefriended froglings
         * within 14 blocks, nearest first. Each one is taken over with the rider's owner, waiting
         * state and home chunk, and healed to tamed stats.
         */
        private static void recruitNearbyGrayFroglings(ServerLevel level, Mob rider, Entity source) {
            if (!rider.getPersistentData().m_128471_("MelvaVelBefriended")
                    || !rider.getPersistentData().m_128403_("MelvaVelPlayerOwner")) {
                return;
            }
            List<Mob> alreadyRecruited = getRiderRecruits(level, rider);
            List<Mob> priority = new ArrayList<>();
            Entity mount = source.m_20202_();
            if (mount == null && source == rider) {
                mount = getOriginalRiderMount(level, rider);
            }
            if (mount != null) {
                for (Entity passenger : mount.m_20197_()) {
                    if (passenger instanceof Mob froglin
                            && GRAY_FROGLING.equals(BuiltInRegistries.f_256780_.m_7981_(froglin.m_6095_()))
                            && !froglin.getPersistentData().m_128471_("MelvaVelBefriended")) {
                        priority.add(froglin);
                    }
                }
            }
            List<Mob> nearby = level.m_6443_(Mob.class, source.m_20191_().m_82400_(14.0), candidate ->
                    GRAY_FROGLING.equals(BuiltInRegistries.f_256780_.m_7981_(candidate.m_6095_()))
                            && !candidate.getPersistentData().m_128471_("MelvaVelBefriended"));
            nearby.sort(Comparator.comparingDouble(source::m_20280_));
            for (Mob nearbyFroglin : nearby) {
                if (!priority.contains(nearbyFroglin)) {
                    priority.add(nearbyFroglin);
                }
            }
            for (Mob froglin : priority) {
                if (alreadyRecruited.contains(froglin)) {
                    continue;
                }
                froglin.m_8127_();
                froglin.getPersistentData().m_128379_("MelvaVelBefriended", true);
                froglin.getPersistentData().m_128362_("MelvaVelPlayerOwner",
                        rider.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
                froglin.getPersistentData().m_128362_("MelvaVelRiderRecruiter", rider.m_20148_());
                boolean waiting = rider.getPersistentData().m_128471_("MelvaVelWaiting");
                froglin.getPersistentData().m_128379_("MelvaVelWaiting", waiting);
                if (waiting) {
                    froglin.getPersistentData().m_128405_("MelvaVelHomeChunkX",
                            rider.getPersistentData().m_128451_("MelvaVelHomeChunkX"));
                    froglin.getPersistentData().m_128405_("MelvaVelHomeChunkZ",
                            rider.getPersistentData().m_128451_("MelvaVelHomeChunkZ"));
                }
                froglin.m_6710_(null);
                froglin.m_21573_().m_26573_();
                applyTamedGrayStats(froglin, true);
            }
        }

        /**
         * The leader's stored home chunk is copied to every recruit. Callers must record the chunk
         * on the leader before calling with waiting true. A recruit riding a mount that is itself
         * waiting stays seated, and the others dismount and stop. With waiting false only the flag
         * changes.
         */
        private static void setRiderGroupWaiting(ServerLevel level, Mob leader, boolean waiting) {
            int homeChunkX = leader.getPersistentData().m_128451_("MelvaVelHomeChunkX");
            int homeChunkZ = leader.getPersistentData().m_128451_("MelvaVelHomeChunkZ");
            if (waiting) {
                synchronizeRiderGuardMount(level, leader, homeChunkX, homeChunkZ);
            }
            for (Mob recruit : getRiderRecruits(level, leader)) {
                recruit.getPersistentData().m_128379_("MelvaVelWaiting", waiting);
                if (waiting) {
                    recruit.getPersistentData().m_128405_("MelvaVelHomeChunkX", homeChunkX);
                    recruit.getPersistentData().m_128405_("MelvaVelHomeChunkZ", homeChunkZ);
                    if (recruit.m_20202_() instanceof Mob mount && mount.getPersistentData().m_128471_("MelvaVelWaiting")) {
                        continue;
                    }
                    recruit.m_8127_();
                    recruit.m_21573_().m_26573_();
                }
            }
        }
        /**
         * The current Frogronk vehicle is preferred, and the linked preferred mount is used only
         * when the rider is on foot. The mount must be tamed and owned by the same player as the
         * rider. It then guards the given chunk and is re-linked.
         */
        private static void synchronizeRiderGuardMount(ServerLevel level, Mob rider, int homeChunkX, int homeChunkZ) {
            Mob mount = rider.m_20202_() instanceof Mob currentMount && FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(currentMount.m_6095_())) ? currentMount : null;
            if (mount == null && rider.getPersistentData().m_128403_("MelvaVelRiderPreferredMount") && level.m_8791_(rider.getPersistentData().m_128342_("MelvaVelRiderPreferredMount")) instanceof Mob preferredMount && preferredMount.m_6084_() && FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(preferredMount.m_6095_()))) mount = preferredMount;
            if (mount == null || !mount.getPersistentData().m_128471_("MelvaVelFrogronkTamed") || !mount.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !rider.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !mount.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(rider.getPersistentData().m_128342_("MelvaVelPlayerOwner"))) return;
            mount.getPersistentData().m_128379_("MelvaVelWaiting", true);
            mount.getPersistentData().m_128405_("MelvaVelHomeChunkX", homeChunkX);
            mount.getPersistentData().m_128405_("MelvaVelHomeChunkZ", homeChunkZ);
            linkMountToRider(mount, rider);
        }

        /**
         * The rider is found through the mount's link, or failing that as the first rider among
         * its passengers. It must be alive, befriended and owned by the mount's owner. Then rider
         * and squad follow, and the rider rides rather than walks, so manageTamedRider seats the
         * group on this mount again.
         */
        private static void setMountedRiderGroupFollowing(ServerLevel level, Mob mount) {
            Mob rider = null;
            if (mount.getPersistentData().m_128403_("MelvaVelRiderGroupMount") && level.m_8791_(mount.getPersistentData().m_128342_("MelvaVelRiderGroupMount")) instanceof Mob linkedRider) rider = linkedRider;
            if (rider == null) rider = mount.m_20197_().stream().filter(Mob.class::isInstance).map(Mob.class::cast).filter(candidate -> GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(candidate.m_6095_()))).findFirst().orElse(null);
            if (rider == null || !rider.m_6084_() || !rider.getPersistentData().m_128471_("MelvaVelBefriended") || !rider.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !mount.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !rider.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(mount.getPersistentData().m_128342_("MelvaVelPlayerOwner"))) return;
            rider.getPersistentData().m_128379_("MelvaVelWaiting", false);
            rider.getPersistentData().m_128379_("MelvaVelRiderFootFollow", false);
            setRiderGroupWaiting(level, rider, false);
            linkMountToRider(mount, rider);
        }

        // Removes the Froglins mod's own idle-riding goal once, so the custom group riding takes over.
        private static void disableOriginalRiderMounting(Mob rider) {
            // The flag makes the goal scan run once per load, because onEntityJoin clears it. The
            // goal class is matched by its full name as a string, so no compile-time link to that
            // class is needed.
            if (rider.getPersistentData().m_128471_("MelvaVelCustomRideReady")) return;
            rider.f_21345_.m_148105_().stream().map(wrapped -> wrapped.m_26015_()).filter(goal -> goal.getClass().getName().equals("net.rbk.froglins.Entidades.AI.RideWhenIdleGoal")).toList().forEach(rider.f_21345_::m_25363_);
            rider.getPersistentData().m_128379_("MelvaVelCustomRideReady", true);
        }

        /**
         * True for a gray frogling whose stored recruiter UUID equals this rider's. The lookup
         * only reads persistent data, so a recruit in an unloaded chunk still counts when its tag
         * is reachable.
         */
        private static boolean isRecruitOf(Entity entity, Mob rider) {
            return GRAY_FROGLING.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_())) && entity.getPersistentData().m_128403_("MelvaVelRiderRecruiter") && entity.getPersistentData().m_128342_("MelvaVelRiderRecruiter").equals(rider.m_20148_());
        }

        /**
         * A Frogronk busy with a live target is never offered. A befriended rider needs a tamed
         * mount with the same owner and the same waiting state, and a wild rider needs an untamed
         * mount. Passengers may only be the rider or its recruits, and an empty mount passes that
         * last test.
         */
        private static boolean isAvailableGroupMount(Mob candidate, Mob rider) {
            if (!FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(candidate.m_6095_())) || candidate.m_5448_() != null && candidate.m_5448_().m_6084_()) return false;
            if (rider.getPersistentData().m_128471_("MelvaVelBefriended")) {
                if (!candidate.getPersistentData().m_128471_("MelvaVelFrogronkTamed") || !candidate.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !rider.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !candidate.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(rider.getPersistentData().m_128342_("MelvaVelPlayerOwner")) || candidate.getPersistentData().m_128471_("MelvaVelWaiting") != rider.getPersistentData().m_128471_("MelvaVelWaiting")) return false;
            } else if (candidate.getPersistentData().m_128471_("MelvaVelFrogronkTamed")) return false;
            return candidate.m_20197_().stream().allMatch(passenger -> passenger == rider || isRecruitOf(passenger, rider));
        }

        /**
         * The preferred mount is tried first wherever it is. Otherwise the nearest suitable
         * Frogronk within 64 blocks of the rider is used.
         */
        private static Mob findGroupMount(ServerLevel level, Mob rider) {
            if (rider.getPersistentData().m_128403_("MelvaVelRiderPreferredMount") && level.m_8791_(rider.getPersistentData().m_128342_("MelvaVelRiderPreferredMount")) instanceof Mob preferredMount && isAvailableGroupMount(preferredMount, rider)) return preferredMount;
            return level.m_6443_(Mob.class, rider.m_20191_().m_82400_(64.0), candidate -> isAvailableGroupMount(candidate, rider)).stream().min(Comparator.comparingDouble(rider::m_20280_)).orElse(null);
        }

        /**
         * At most four recruits without a live target are seated, taken in list order. When the
         * rider already rides first, those four are already aboard and no overflow recruit is, the
         * seating is left as it is to avoid re-seating every tick. Otherwise all passengers are
         * ejected and the rider is seated first so that it holds the first seat.
         */
        private static void seatRiderGroup(ServerLevel level, Mob rider, Mob mount) {
            if (!isAvailableGroupMount(mount, rider)) return;
            linkMountToRider(mount, rider);
            List<Mob> recruits = getRiderRecruits(level, rider);
            List<Mob> seatedRecruits = recruits.stream().filter(recruit -> recruit.m_5448_() == null || !recruit.m_5448_().m_6084_()).limit(4L).toList();
            boolean preserveFormation = !mount.m_20197_().isEmpty() && mount.m_20197_().get(0) == rider && seatedRecruits.stream().allMatch(recruit -> recruit.m_20202_() == mount) && recruits.stream().skip(4L).noneMatch(recruit -> recruit.m_20202_() == mount);
            rider.m_21573_().m_26573_();
            seatedRecruits.forEach(recruit -> recruit.m_21573_().m_26573_());
            if (preserveFormation) return;
            new ArrayList<>(mount.m_20197_()).forEach(Entity::m_8127_);
            if (rider.m_20202_() != null && rider.m_20202_() != mount) rider.m_8127_();
            rider.m_7998_(mount, true);
            seatedRecruits.forEach(recruit -> recruit.m_7998_(mount, true));
        }

        /**
         * A threat is taken from the rider's own target, then the mount's target, then any
         * recruit's target. A fresh area search runs only every tenth tick, covering 16 blocks
         * around the mount when the rider is mounted or around the rider otherwise.
         */
        private static Mob findRiderGroupThreat(ServerLevel level, Mob rider) {
            if (rider.m_5448_() instanceof Mob target && target.m_6084_()) return target;
            if (rider.m_20202_() instanceof Mob mount && mount.m_5448_() instanceof Mob target && target.m_6084_()) return target;
            for (Mob recruit : getRiderRecruits(level, rider)) {
                LivingEntity target = recruit.m_5448_();
                if (target instanceof Mob mob && mob.m_6084_()) return mob;
            }
            if (level.m_46467_() % 10L != 0L) return null;
            Entity center = rider.m_20202_() != null ? rider.m_20202_() : rider;
            return level.m_6443_(Mob.class, center.m_20191_().m_82400_(16.0), target -> target.m_6084_() && isHostileTarget(target) && !isFriendlyCombatant(target)).stream().min((a, b) -> compareTargetsForFriendly(rider, a, b)).orElse(null);
        }

        /**
         * The whole squad dismounts to fight. Each member gets its own target through
         * findPreferredRoleTarget, with the shared threat as fallback. The former mount joins only
         * when tamed.
         */
        private static void engageRiderGroup(ServerLevel level, Mob rider, Mob target) {
            Mob previousMount = rider.m_20202_() instanceof Mob mount ? mount : null;
            if (rider.m_20159_()) rider.m_8127_();
            rider.m_21573_().m_26573_();
            rider.m_6710_(findPreferredRoleTarget(level, rider, target));
            for (Mob recruit : getRiderRecruits(level, rider)) {
                if (recruit.m_20159_()) recruit.m_8127_();
                recruit.m_21573_().m_26573_();
                recruit.m_6710_(findPreferredRoleTarget(level, recruit, target));
            }
            if (previousMount != null && previousMount.getPersistentData().m_128471_("MelvaVelFrogronkTamed")) previousMount.m_6710_(findPreferredRoleTarget(level, previousMount, target));
        }

        /**
         * A friendly mob looks for hostile, non-friendly mobs within 16 blocks and a hostile mob
         * looks for friendly combatants, each ranked by its side's comparator. The fallback is
         * returned only while it is alive, otherwise null.
         */
        private static LivingEntity findPreferredRoleTarget(ServerLevel level, Mob mob, LivingEntity fallback) {
            boolean friendly = isFriendlyCombatant(mob);
            Mob target = level.m_6443_(Mob.class, mob.m_20191_().m_82400_(16.0), candidate -> candidate.m_6084_() && (friendly ? isHostileTarget(candidate) && !isFriendlyCombatant(candidate) : isFriendlyCombatant(candidate))).stream().min((a, b) -> friendly ? compareTargetsForFriendly(mob, a, b) : compareTargetsForHostile(mob, a, b)).orElse(null);
            if (target != null) return target;
            return fallback != null && fallback.m_6084_() ? fallback : null;
        }

        /**
         * A tamed rider first strips its original riding goal, and it needs an owner to go on.
         * While waiting it rides and keeps its mount on guard. A threat sends the squad to fight.
         * Foot-follow makes it walk behind the owner. Otherwise it stays on a suitable mount,
         * seeks one, or follows on foot when none exists.
         */
        private static void manageTamedRider(ServerLevel level, Mob rider) {
            disableOriginalRiderMounting(rider);
            if (!rider.getPersistentData().m_128403_("MelvaVelPlayerOwner")) return;
            if (rider.getPersistentData().m_128471_("MelvaVelWaiting")) {
                rider.getPersistentData().m_128379_("MelvaVelRiderFootFollow", false);
                synchronizeRiderGuardMount(level, rider, rider.getPersistentData().m_128451_("MelvaVelHomeChunkX"), rider.getPersistentData().m_128451_("MelvaVelHomeChunkZ"));
            }
            Mob target = findRiderGroupThreat(level, rider);
            if (target != null) {
                engageRiderGroup(level, rider, target);
                return;
            }
            if (rider.getPersistentData().m_128471_("MelvaVelRiderFootFollow")) {
                if (rider.m_20159_()) rider.m_8127_();
                manageTamedFollower(level, rider);
                return;
            }
            if (rider.m_20202_() instanceof Mob riddenMount) {
                if (isAvailableGroupMount(riddenMount, rider)) {
                    seatRiderGroup(level, rider, riddenMount);
                    return;
                }
                rider.m_8127_();
            }
            Mob mount = findGroupMount(level, rider);
            if (mount == null) {
                manageTamedFollower(level, rider);
                return;
            }
            // 16 is a squared distance, so the rider paths toward the mount at full speed until
            // within 4 blocks and only then seats the group.
            if (rider.m_20280_(mount) > 16.0) rider.m_21573_().m_5624_(mount, 1.0);
            else seatRiderGroup(level, rider, mount);
        }

        /**
         * A frogling whose leader is gone loses the recruiter link and, if befriended, follows the
         * owner alone. Otherwise it copies the leader's waiting state, keeps its own fight or
         * joins the leader's, and then takes a seat, walks in the overflow formation, guards with
         * a waiting befriended leader or trails the leader on foot.
         */
        private static void manageRecruitedFrogling(ServerLevel level, Mob mob) {
            if (!mob.getPersistentData().m_128403_("MelvaVelRiderRecruiter")) {
                manageTamedFollower(level, mob);
                return;
            }
            disableOriginalRiderMounting(mob);
            if (!(level.m_8791_(mob.getPersistentData().m_128342_("MelvaVelRiderRecruiter")) instanceof Mob rider) || !rider.m_6084_() || !GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(rider.m_6095_()))) {
                mob.getPersistentData().m_128473_("MelvaVelRiderRecruiter");
                if (mob.getPersistentData().m_128471_("MelvaVelBefriended")) manageTamedFollower(level, mob);
                return;
            }
            boolean waiting = rider.getPersistentData().m_128471_("MelvaVelWaiting");
            mob.getPersistentData().m_128379_("MelvaVelWaiting", waiting);
            if (mob.m_5448_() != null && mob.m_5448_().m_6084_()) {
                if (mob.m_20159_()) mob.m_8127_();
                return;
            }
            if (rider.m_5448_() != null && rider.m_5448_().m_6084_()) {
                if (mob.m_20159_()) mob.m_8127_();
                mob.m_6710_(findPreferredRoleTarget(level, mob, rider.m_5448_()));
                return;
            }
            if (rider.m_20202_() instanceof Mob mount && isAvailableGroupMount(mount, rider)) {
                // A frogling missing from the list (index -1) is treated as slot 0. Slots 0 to 3
                // board when within 5 blocks (25 is 5 squared) and the mount has fewer than five
                // passengers, or else walk to it. From slot 4 on they walk beside the mount.
                int slot = Math.max(0, getRiderRecruits(level, rider).indexOf(mob));
                if (slot < 4) {
                    mob.m_21573_().m_26573_();
                    if (mob.m_20202_() != mount && mob.m_20280_(mount) <= 25.0 && mount.m_20197_().size() < 5) mob.m_7998_(mount, true);
                    else if (mob.m_20202_() != mount) mob.m_21573_().m_5624_(mount, 0.95);
                } else {
                    if (mob.m_20159_()) mob.m_8127_();
                    moveOverflowBesideMount(mob, mount, slot - 4);
                }
                return;
            }
            if (waiting && rider.getPersistentData().m_128471_("MelvaVelBefriended")) {
                if (mob.m_20159_()) mob.m_8127_();
                mob.getPersistentData().m_128405_("MelvaVelHomeChunkX", rider.getPersistentData().m_128451_("MelvaVelHomeChunkX"));
                mob.getPersistentData().m_128405_("MelvaVelHomeChunkZ", rider.getPersistentData().m_128451_("MelvaVelHomeChunkZ"));
                manageTamedFollower(level, mob);
                return;
            }
            if (mob.m_20159_()) mob.m_8127_();
            // Trailing distance grows with the slot. For example, slot 2 keeps 3 + 2 × 0.75 = 4.5
            // blocks from the leader and stops once inside it.
            double targetDistance = 3.0 + Math.max(0, getRiderRecruits(level, rider).indexOf(mob)) * 0.75;
            if (mob.m_20280_(rider) > targetDistance * targetDistance) mob.m_21573_().m_5624_(rider, 0.95);
            else mob.m_21573_().m_26573_();
        }

        // Recruits that don't fit on the mount walk in rows behind it, alternating left and right.
        private static void moveOverflowBesideMount(Mob mob, Mob mount, int overflowSlot) {
            Vec3 horizontalMotion = new Vec3(mount.m_20184_().f_82479_, 0.0, mount.m_20184_().f_82481_);
            // Forward follows the mount's horizontal motion while its squared speed exceeds
            // 0.0025, that is 0.05 blocks per tick. Otherwise it comes from the mount's yaw.
            Vec3 forward = horizontalMotion.m_82556_() > 0.0025 ? horizontalMotion.m_82541_() : new Vec3(-Math.sin(Math.toRadians(mount.m_146908_())), 0.0, Math.cos(Math.toRadians(mount.m_146908_())));
            Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            int row = overflowSlot / 2;
            // For example, overflow slot 0 stands 4.75 to one side and 1.5 behind. Slot 5 is in
            // row 2 on the other side, at 4.75 + 0.8 = 5.55 out and 1.5 + 4.8 = 6.3 behind. The
            // lateral spread stops growing after row 2.
            double lateral = (overflowSlot % 2 == 0 ? -1.0 : 1.0) * (4.75 + Math.min(row, 2) * 0.4);
            Vec3 formationSlot = mount.m_20182_().m_82546_(forward.m_82490_(1.5 + row * 2.4)).m_82549_(side.m_82490_(lateral));
            // Y is taken from the mount. The recruit paths only while more than 1.75 blocks from
            // its slot (3.0625 is 1.75 squared), so small drifts do not restart pathing.
            if (mob.m_20275_(formationSlot.f_82479_, mount.m_20186_(), formationSlot.f_82481_) > 3.0625) mob.m_21573_().m_26519_(formationSlot.f_82479_, mount.m_20186_(), formationSlot.f_82481_, 0.95);
            else mob.m_21573_().m_26573_();
        }

        /**
         * A mount still linked to a rider keeps the marker follow range. A waiting Frogronk only
         * paths back to its chunk centre once it has left. For example, chunk -2 gives x = -32 +
         * 8.5 = -23.5. Inside the chunk its own AI is left to roam. When following, it walks in
         * the owner's formation 9 blocks back unless it is fighting.
         */
        private static void manageTamedFrogronk(ServerLevel level, Mob frogronk) {
            if (frogronk.getPersistentData().m_128403_("MelvaVelRiderGroupMount")) {
                AttributeInstance followRange = frogronk.m_21051_(Attributes.f_22277_);
                if (followRange != null && followRange.m_22115_() < 20.02) followRange.m_22100_(20.02);
            }
            if (frogronk.getPersistentData().m_128471_("MelvaVelWaiting")) {
                int homeChunkX = frogronk.getPersistentData().m_128451_("MelvaVelHomeChunkX");
                int homeChunkZ = frogronk.getPersistentData().m_128451_("MelvaVelHomeChunkZ");
                if (frogronk.m_20183_().m_123341_() >> 4 != homeChunkX || frogronk.m_20183_().m_123343_() >> 4 != homeChunkZ) frogronk.m_21573_().m_26519_(homeChunkX * 16 + 8.5, frogronk.m_20186_(), homeChunkZ * 16 + 8.5, 0.9);
                return;
            }
            if (!frogronk.getPersistentData().m_128403_("MelvaVelPlayerOwner") || frogronk.m_5448_() != null && frogronk.m_5448_().m_6084_()) return;
            Player owner = level.m_46003_(frogronk.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
            if (owner != null) followOwnerInFormation(level, frogronk, owner, 9.0, 0.9);
        }

        /**
         * Golems, mobs whose class name starts with the "com.talhanation.recruits." prefix, and
         * FRIENDLY_TYPES count without any flag. Shamans, scorched froglins, riders and froglings
         * count once befriended. Skeletons count with a befriended owner and Frogronks once tamed.
         */
        private static boolean isFriendlyCombatant(Mob mob) {
            if (mob instanceof AbstractGolem) return true;
            if (mob.getClass().getName().startsWith("com.talhanation.recruits.")) return true;
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            return FRIENDLY_TYPES.contains(type) || ((GRAY_SHAMAN.equals(type) || SCORCHED_FROGLIN.equals(type) || GRAY_RIDER.equals(type) || GRAY_FROGLING.equals(type)) && mob.getPersistentData().m_128471_("MelvaVelBefriended")) || SKELETON_FROGLIN.equals(type) && isBefriendedSkeleton(mob) || FROGRONK.equals(type) && mob.getPersistentData().m_128471_("MelvaVelFrogronkTamed");
        }

        /**
         * Players are excluded first, so friendly-fire rules never protect them. Friendly
         * combatants, villagers, golems, mobs of the "recruits" and "cropcritters" namespaces,
         * flagged "legendarycreatures" hounds, tamed animals and every Animal count as allies. So
         * does any mob whose category passes m_21609_, unless it is an Enemy or a Raider.
         */
        private static boolean isPeacefulPartyAlly(Entity entity) {
            if (entity == null || entity instanceof Player) return false;
            if (entity instanceof Mob mob && isFriendlyCombatant(mob)) return true;
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
            String namespace = type.m_135827_();
            if (entity instanceof Villager || entity instanceof AbstractGolem || "recruits".equals(namespace) || "cropcritters".equals(namespace)) return true;
            if ("legendarycreatures".equals(namespace) && "hound".equals(type.m_135815_()) && entity.getPersistentData().m_128471_("LegendaryHoundTamerTamed")) return true;
            if (entity instanceof TamableAnimal tamable && tamable.m_21824_()) return true;
            if (entity instanceof Animal) return true;
            return entity instanceof Mob creature && creature.m_6095_().m_20674_().m_21609_() && !(creature instanceof Enemy) && !(creature instanceof Raider);
        }

        /**
         * The entity is serialised into a fresh tag and the "variante" int is read from it. A
         * missing key reads as 0, the same as variant 0. This is a full save on each call, and
         * onLevelTick makes one per wild Frogronk per tick.
         */
        private static int getFrogronkVariant(Entity entity) {
            CompoundTag tag = new CompoundTag();
            entity.m_20240_(tag);
            return tag.m_128451_("variante");
        }

        /**
         * Allies are ruled out first, so an Animal that implements Enemy is never hostile. Beyond
         * that, any Enemy or Raider is hostile, as is any "froglins" mob outside FRIENDLY_TYPES
         * that is not a friendly combatant, so wild shamans and riders count.
         */
        private static boolean isHostileTarget(Mob mob) {
            if (isPeacefulPartyAlly(mob)) {
                return false;
            }
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            return mob instanceof Enemy
                    || mob instanceof Raider
                    || "froglins".equals(type.m_135827_())
                    && !FRIENDLY_TYPES.contains(type)
                    && !isFriendlyCombatant(mob);
        }

        /**
         * Type priority decides first, then squared distance. For example, a shaman 15 blocks away
         * ranks above a skeleton 2 blocks away, since 0 beats 2.
         */
        private static int compareTargets(Mob current, Mob left, Mob right) {
            int priority = Integer.compare(targetPriority(left), targetPriority(right));
            if (priority != 0) {
                return priority;
            }
            return Double.compare(current.m_20280_(left), current.m_20280_(right));
        }

        /**
         * Befriended riders and froglings and tamed Frogronks use their own tables, which put
         * their wild counterparts first. Every other friendly mob uses targetPriority.
         */
        private static int compareTargetsForFriendly(Mob current, Mob left, Mob right) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(current.m_6095_());
            if (GRAY_RIDER.equals(type) && current.getPersistentData().m_128471_("MelvaVelBefriended")) {
                int priority = Integer.compare(riderTargetPriority(left), riderTargetPriority(right));
                if (priority != 0) {
                    return priority;
                }
                return Double.compare(current.m_20280_(left), current.m_20280_(right));
            }
            if (GRAY_FROGLING.equals(type) && current.getPersistentData().m_128471_("MelvaVelBefriended")) {
                int priority = Integer.compare(grayFroglingTargetPriority(left), grayFroglingTargetPriority(right));
                if (priority != 0) {
                    return priority;
                }
                return Double.compare(current.m_20280_(left), current.m_20280_(right));
            }
            if (FROGRONK.equals(type) && current.getPersistentData().m_128471_("MelvaVelFrogronkTamed")) {
                int priority = Integer.compare(frogronkTargetPriority(left), frogronkTargetPriority(right));
                if (priority != 0) {
                    return priority;
                }
                return Double.compare(current.m_20280_(left), current.m_20280_(right));
            }
            return compareTargets(current, left, right);
        }

        /**
         * Wild riders, froglings and Frogronks use the same tables, so each prefers tamed mobs of
         * its own kind. Every other hostile mob picks the nearest friendly combatant.
         */
        private static int compareTargetsForHostile(Mob current, Mob left, Mob right) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(current.m_6095_());
            int priority;
            int otherPriority;
            if (GRAY_RIDER.equals(type)) {
                priority = riderTargetPriority(left);
                otherPriority = riderTargetPriority(right);
            } else if (GRAY_FROGLING.equals(type)) {
                priority = grayFroglingTargetPriority(left);
                otherPriority = grayFroglingTargetPriority(right);
            } else if (FROGRONK.equals(type)) {
                priority = frogronkTargetPriority(left);
                otherPriority = frogronkTargetPriority(right);
            } else {
                return Double.compare(current.m_20280_(left), current.m_20280_(right));
            }
            int result = Integer.compare(priority, otherPriority);
            if (result != 0) {
                return result;
            }
            return Double.compare(current.m_20280_(left), current.m_20280_(right));
        }

        /**
         * Gray riders rank 0, any other "froglins" mob 1 and everything else 2, with lower winning
         * under the min used by callers.
         */
        private static int riderTargetPriority(Mob mob) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            if (GRAY_RIDER.equals(type)) {
                return 0;
            }
            if ("froglins".equals(type.m_135827_())) {
                return 1;
            }
            return 2;
        }

        private static int grayFroglingTargetPriority(Mob mob) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            if (GRAY_FROGLING.equals(type)) {
                return 0;
            }
            if ("froglins".equals(type.m_135827_())) {
                return 1;
            }
            return 2;
        }

        /**
         * Frogronks rank 0, then shamans and skeletons 1, other "froglins" mobs 2 and the rest 3.
         */
        private static int frogronkTargetPriority(Mob mob) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            if (FROGRONK.equals(type)) {
                return 0;
            }
            if (GRAY_SHAMAN.equals(type) || SKELETON_FROGLIN.equals(type)) {
                return 1;
            }
            if ("froglins".equals(type.m_135827_())) {
                return 2;
            }
            return 3;
        }

        /**
         * Shamans rank first and skeletons third, while other "froglins" mobs sit between them. So
         * a friendly mob removes the summoner before the summons.
         */
        private static int targetPriority(Mob mob) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            if (GRAY_SHAMAN.equals(type)) {
                return 0;
            }
            if ("froglins".equals(type.m_135827_()) && !SKELETON_FROGLIN.equals(type)) {
                return 1;
            }
            if (SKELETON_FROGLIN.equals(type)) {
                return 2;
            }
            return 3;
        }

        /**
         * The summon goals are removed before the follow logic, so the shaman's own summoning
         * never runs alongside runTamedSummoning.
         */
        private static void manageTamedShaman(ServerLevel level, Mob shaman) {
            disableOriginalSummoning(shaman);
            manageTamedFollower(level, shaman);
        }

        /**
         * A befriended scorched froglin flies by setting its velocity directly, except in a tight
         * passage, where it walks and paths. It then keeps or picks a target and holds range and
         * fires. Without a target it guards its chunk or flies in a flock formation behind its
         * owner.
         */
        private static void manageTamedScorched(ServerLevel level, Mob scorched, List<Mob> mobs, boolean tenthTick) {
            boolean tightPassage = isTightScorchedPassage(level, scorched);
            // Gravity is disabled except in tight passages, where the mob drops to walk through.
            // Fall distance is cleared on every call, so landing after a passage does no damage.
            scorched.m_20242_(!tightPassage);
            scorched.f_19789_ = 0.0F;
            if (!tightPassage) {
                scorched.m_21573_().m_26573_();
                ensureScorchedIsAirborne(scorched);
                applyScorchedSeparation(scorched, mobs);
                lightlyDodgeProjectiles(level, scorched);
            }

            LivingEntity scorchedTarget = scorched.m_5448_();
            // The target is dropped when it is dead, farther than 16 blocks (256 squared), not a
            // mob (players included), not hostile, or friendly.
            if (scorchedTarget != null
                    && (!scorchedTarget.m_6084_()
                    || scorched.m_20280_(scorchedTarget) > 256.0D
                    || !(scorchedTarget instanceof Mob hostile)
                    || !isHostileTarget(hostile)
                    || isFriendlyCombatant(hostile))) {
                scorched.m_6710_(null);
                scorchedTarget = null;
            }
            // A new target is searched for only every tenth tick, among the snapshot mobs within
            // 16 blocks on each axis.
            if (scorchedTarget == null && tenthTick) {
                Mob scorchedNearby = mobs.stream()
                        .filter(candidate -> candidate.m_6084_()
                                && isWithinTargetSearchRange(scorched, candidate)
                                && isHostileTarget(candidate)
                                && !isFriendlyCombatant(candidate))
                        .min((left, right) -> compareTargetsForFriendly(scorched, left, right))
                        .orElse(null);
                if (scorchedNearby != null) {
                    scorched.m_6710_(scorchedNearby);
                    scorchedTarget = scorchedNearby;
                }
            }
            if (scorchedTarget != null) {
                faceScorchedTarget(scorched, scorchedTarget);
                if (tightPassage) {
                    scorched.m_21573_().m_5624_(scorchedTarget, 0.9D);
                    tryScorchedFireball(level, scorched, scorchedTarget);
                    return;
                }
                double targetDistance = scorched.m_20270_(scorchedTarget);
                Vec3 aim = new Vec3(scorchedTarget.m_20185_(), scorchedTarget.m_20186_() + scorchedTarget.m_20206_() + 1.4D, scorchedTarget.m_20189_());
                // Beyond 7.5 blocks it flies to a point 1.4 blocks above the target's head. Inside
                // 4 blocks it backs off 3 blocks and rises 1. In between it circles sideways with
                // damped speed and a small bob, so it keeps a shooting distance.
                if (targetDistance > 7.5D) {
                    flyToward(scorched, aim, 0.34D);
                } else if (targetDistance < 4.0D) {
                    Vec3 retreat = scorched.m_20182_().m_82546_(scorchedTarget.m_20182_());
                    if (retreat.m_82556_() > 0.001D) {
                        flyToward(scorched, scorched.m_20182_().m_82549_(retreat.m_82541_().m_82490_(3.0D)).m_82520_(0.0D, 1.0D, 0.0D), 0.30D);
                    }
                } else {
                    Vec3 circle = scorchedTarget.m_20182_().m_82546_(scorched.m_20182_());
                    Vec3 side = new Vec3(-circle.f_82481_, 0.0D, circle.f_82479_);
                    if (side.m_82556_() > 0.001D) {
                        side = side.m_82541_();
                    }
                    // The bob phase is offset by entity id times 7, so a flock of scorched
                    // froglins does not rise and fall in step.
                    double bob = Math.sin((level.m_46467_() + scorched.m_19879_() * 7L) * 0.16D) * 0.035D;
                    scorched.m_20256_(scorched.m_20184_().m_82490_(0.72D).m_82549_(side.m_82490_(0.025D)).m_82520_(0.0D, bob, 0.0D));
                }
                tryScorchedFireball(level, scorched, scorchedTarget);
                return;
            }

            if (tightPassage) {
                manageTamedFollower(level, scorched);
                return;
            }

            // A guarding scorched froglin flies to its chunk centre one block above its current
            // height. For example, chunk 3 gives x = 48 + 8.5 = 56.5. Inside the chunk it hovers.
            if (scorched.getPersistentData().m_128471_("MelvaVelWaiting")) {
                int chunkX = scorched.getPersistentData().m_128451_("MelvaVelHomeChunkX");
                int chunkZ = scorched.getPersistentData().m_128451_("MelvaVelHomeChunkZ");
                int currentX = scorched.m_20183_().m_123341_() >> 4;
                int currentZ = scorched.m_20183_().m_123343_() >> 4;
                if (currentX != chunkX || currentZ != chunkZ) {
                    flyToward(scorched, new Vec3((chunkX << 4) + 8.5D, scorched.m_20186_() + 1.0D, (chunkZ << 4) + 8.5D), 0.25D);
                } else {
                    hoverInPlace(level, scorched);
                }
                return;
            }

            if (!scorched.getPersistentData().m_128403_("MelvaVelPlayerOwner")) {
                hoverInPlace(level, scorched);
                return;
            }
            // An owner who is offline or in another level is not found, and the scorched froglin
            // hovers where it is.
            Player player = level.m_46003_(scorched.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
            if (player == null) {
                hoverInPlace(level, scorched);
                return;
            }
            scorched.m_21563_().m_24960_(player, 55.0F, 45.0F);
            double dx = player.m_20185_() - scorched.m_20185_();
            // Yaw is atan2 of the offset in degrees minus 90, the same conversion
            // faceTropicalTarget uses.
            scorched.m_5616_((float) (Math.atan2(player.m_20189_() - scorched.m_20189_(), dx) * 180.0D / Math.PI) - 90.0F);
            double ownerDistance = scorched.m_20270_(player);
            double verticalSeparation = Math.abs(scorched.m_20186_() - player.m_20186_());
            // Too far from the owner to catch up by flying: teleport next to them.
            if (ownerDistance > 18.0D || ownerDistance > 8.0D && verticalSeparation > 5.0D) {
                teleportCompanionNearOwner(scorched, player, true);
                return;
            }
            Vec3 playerHorizontalVelocity = new Vec3(player.m_20184_().f_82479_, 0.0D, player.m_20184_().f_82481_);
            // The flock is every befriended scorched froglin of the same owner, plus this one,
            // sorted by UUID string. Each member's index, and with it its formation spot, is
            // therefore the same on every tick.
            List<Mob> flock = mobs.stream()
                    .filter(candidate -> candidate != scorched
                            && SCORCHED_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(candidate.m_6095_()))
                            && candidate.getPersistentData().m_128471_("MelvaVelBefriended")
                            && candidate.getPersistentData().m_128403_("MelvaVelPlayerOwner")
                            && candidate.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(player.m_20148_()))
                    .sorted(Comparator.comparing(candidate -> candidate.m_20148_().toString()))
                    .collect(Collectors.toCollection(ArrayList::new));
            flock.add(scorched);
            flock.sort(Comparator.comparing(candidate -> candidate.m_20148_().toString()));
            int flockIndex = Math.max(0, flock.indexOf(scorched));
            if (playerHorizontalVelocity.m_82556_() < 0.0025D) {
                // Owner standing still: hover, or regroup in a ring around the owner when drifted too far.
                if (ownerDistance > 9.0D || verticalSeparation > 5.5D) {
                    // For example, index 1 aims 2.40 radians around the owner at radius 4 + 1 ×
                    // 1.35 = 5.35 and 2.7 blocks up.
                    double patrolAngle = flockIndex * 2.399963229728653D;
                    double patrolRadius = 4.0D + (flockIndex % 3) * 1.35D;
                    flyToward(scorched, player.m_20182_().m_82520_(Math.cos(patrolAngle) * patrolRadius, 2.0D + (flockIndex % 2) * 0.7D, Math.sin(patrolAngle) * patrolRadius), 0.31D);
                } else {
                    hoverInPlace(level, scorched);
                }
            } else {
                // Owner moving: the flock trails behind the owner in rows of three.
                Vec3 travel = playerHorizontalVelocity.m_82541_();
                Vec3 side = new Vec3(-travel.f_82481_, 0.0D, travel.f_82479_);
                // For example, index 4 is rank 1, file 1, so it holds 7.8 blocks behind the owner,
                // 3.75 to the left and 2.0 up. It flies there until within 2 blocks (4.0 is 2
                // squared).
                int rank = flockIndex / 3;
                int file = flockIndex % 3;
                double sideways = file == 0 ? 0.0D : file == 1 ? -1.0D : 1.0D;
                Vec3 herdingPost = player.m_20182_()
                        .m_82546_(travel.m_82490_(5.0D + rank * 2.8D))
                        .m_82549_(side.m_82490_(sideways * (3.4D + rank * 0.35D)))
                        .m_82520_(0.0D, 2.0D + (flockIndex % 2) * 0.65D, 0.0D);
                if (scorched.m_20238_(herdingPost) > 4.0D) {
                    flyToward(scorched, herdingPost, 0.34D);
                } else {
                    hoverInPlace(level, scorched);
                }
            }
        }

        /**
         * The passage counts as tight only when the box shifted up by the larger of 0.8 and its
         * height fails m_45756_ and the box widened by 0.55 on at least one horizontal axis also
         * fails. A low ceiling alone, or a single wall, keeps flight on.
         */
        private static boolean isTightScorchedPassage(ServerLevel level, Mob scorched) {
            AABB box = scorched.m_20191_();
            boolean ceilingClose = !level.m_45756_(scorched, box.m_82386_(0.0D, Math.max(0.8D, scorched.m_20206_()), 0.0D));
            boolean wallBlocksEither = !level.m_45756_(scorched, box.m_82377_(0.55D, 0.0D, 0.04D))
                    || !level.m_45756_(scorched, box.m_82377_(0.04D, 0.0D, 0.55D));
            return ceilingClose && wallBlocksEither;
        }

        /**
         * Only befriended scorched neighbours within 3.75 blocks (14.0625 is 3.75 squared) count.
         * A neighbour in exactly the same spot gets a direction derived from the entity id, so two
         * stacked mobs still separate. The unit vectors away from the neighbours are summed and
         * normalised, and a fixed 0.055 nudge is added.
         */
        private static void applyScorchedSeparation(Mob scorched, List<Mob> mobs) {
            Vec3 separation = Vec3.f_82478_;
            int neighbors = 0;
            for (Mob other : mobs) {
                if (other == scorched
                        || !other.m_6084_()
                        || !SCORCHED_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(other.m_6095_()))
                        || !other.getPersistentData().m_128471_("MelvaVelBefriended")
                        || scorched.m_20280_(other) > 14.0625D) {
                    continue;
                }
                Vec3 away = scorched.m_20182_().m_82546_(other.m_20182_());
                if (away.m_82556_() < 0.01D) {
                    double angle = (scorched.m_19879_() * 1.618D) % (Math.PI * 2.0D);
                    away = new Vec3(Math.cos(angle), 0.25D, Math.sin(angle));
                }
                separation = separation.m_82549_(away.m_82541_());
                neighbors++;
            }
            if (neighbors <= 0 || separation.m_82556_() <= 0.001D) {
                return;
            }
            scorched.m_20256_(scorched.m_20184_().m_82549_(separation.m_82541_().m_82490_(0.055D)));
        }

        /**
         * A projectile within 5 blocks counts when it is not this mob's own, moves faster than 0.2
         * blocks per tick (0.04 squared) and heads almost straight at the mob (a cosine above
         * 0.86). The nearest such projectile triggers a sideways kick of 0.075 plus a small lift,
         * with the side chosen by the entity id's parity.
         */
        private static void lightlyDodgeProjectiles(ServerLevel level, Mob scorched) {
            Projectile approaching = level.m_6443_(Projectile.class, scorched.m_20191_().m_82400_(5.0D),
                            projectile -> projectile.m_6084_()
                                    && projectile.m_19749_() != scorched
                                    && projectile.m_20184_().m_82556_() > 0.04D)
                    .stream()
                    .filter(projectile -> {
                        Vec3 toScorched = scorched.m_20182_().m_82546_(projectile.m_20182_());
                        return projectile.m_20184_().m_82541_().m_82526_(toScorched.m_82541_()) > 0.86D;
                    })
                    .min((left, right) -> Double.compare(scorched.m_20280_(left), scorched.m_20280_(right)))
                    .orElse(null);
            if (approaching == null) {
                return;
            }
            Vec3 velocity = approaching.m_20184_();
            Vec3 sidestep = new Vec3(-velocity.f_82481_, 0.0D, velocity.f_82479_);
            if (sidestep.m_82556_() < 0.001D) {
                return;
            }
            Vec3 kick = sidestep.m_82541_();
            if ((scorched.m_19879_() & 1) == 0) {
                kick = kick.m_82490_(-1.0D);
            }
            scorched.m_20256_(scorched.m_20184_().m_82549_(kick.m_82490_(0.075D)).m_82520_(0.0D, 0.025D, 0.0D));
        }

        /**
         * A stored retreat target overrides the current target, and one that has vanished or died
         * is forgotten. While the retreat window lasts, or while the target is poisoned, the
         * tropical keeps away, unless the target has 4 health or less. After that it clears the
         * retreat keys, retakes the target and pounces from range.
         */
        private static void manageTamedTropical(ServerLevel level, Mob tropical) {
            LivingEntity customRetreatTarget = null;
            if (tropical.getPersistentData().m_128403_("MelvaVelTropicalRetreatTarget")) {
                if (level.m_8791_(tropical.getPersistentData().m_128342_("MelvaVelTropicalRetreatTarget")) instanceof LivingEntity retreatTarget
                        && retreatTarget.m_6084_()) {
                    customRetreatTarget = retreatTarget;
                } else {
                    tropical.getPersistentData().m_128473_("MelvaVelTropicalRetreatTarget");
                }
            }
            LivingEntity target = customRetreatTarget != null ? customRetreatTarget : tropical.m_5448_();
            if (target == null || !target.m_6084_()) {
                manageTamedFollower(level, tropical);
                return;
            }

            tropical.m_21573_().m_26573_();
            faceTropicalTarget(tropical, target);
            long now = level.m_46467_();
            long retreatUntil = tropical.getPersistentData().m_128454_("MelvaVelTropicalRetreatUntilTick");
            boolean desperateForSafety = target.m_21223_() <= 4.0F;
            boolean poisoned = target.m_21023_(MobEffects.f_19614_);
            if (!desperateForSafety && (now < retreatUntil || poisoned)) {
                tropical.m_6710_(null);
                // The first tick flag is true only on the tick the hit was recorded, since the
                // window is exactly 100 ticks. A retreat caused only by poison never gets that
                // hop.
                retreatTropical(tropical, target, now == retreatUntil - 100L);
                return;
            }
            tropical.getPersistentData().m_128473_("MelvaVelTropicalRetreatTarget");
            tropical.getPersistentData().m_128473_("MelvaVelTropicalRetreatUntilTick");
            if (tropical.m_5448_() != target) {
                tropical.m_6710_(target);
            }
            // Beyond 2.4 blocks a pounce fires at most once every 50 ticks. Within that range, a
            // target at 4 health or less is chased directly to finish it.
            if (tropical.m_20270_(target) > 2.4D) {
                long nextPounce = tropical.getPersistentData().m_128454_("MelvaVelTropicalNextPounceTick");
                if (now >= nextPounce) {
                    pounceTropical(tropical, target);
                    tropical.getPersistentData().m_128356_("MelvaVelTropicalNextPounceTick", now + 50L);
                }
            } else if (desperateForSafety) {
                tropical.m_21573_().m_5624_(target, 1.0D);
            }
        }

        /**
         * The leap covers only the horizontal direction, at 0.52 per tick. Vertical speed is 0.42
         * from the ground and 0.12 in the air, so chained pounces do not climb.
         */
        private static void pounceTropical(Mob tropical, LivingEntity target) {
            Vec3 flat = new Vec3(target.m_20185_() - tropical.m_20185_(), 0.0D, target.m_20189_() - tropical.m_20189_());
            if (flat.m_82556_() < 0.001D) {
                return;
            }
            Vec3 leap = flat.m_82541_();
            double vertical = tropical.m_20096_() ? 0.42D : 0.12D;
            tropical.m_20334_(leap.f_82479_ * 0.52D, vertical, leap.f_82481_ * 0.52D);
        }

        /**
         * The escape point is 6.5 blocks straight away from the target at speed 1.05. If the two
         * overlap, +X is used. The hop is applied only on the first tick and only when grounded.
         */
        private static void retreatTropical(Mob tropical, LivingEntity target, boolean firstTick) {
            Vec3 away = new Vec3(tropical.m_20185_() - target.m_20185_(), 0.0D, tropical.m_20189_() - target.m_20189_());
            if (away.m_82556_() < 0.001D) {
                away = new Vec3(1.0D, 0.0D, 0.0D);
            } else {
                away = away.m_82541_();
            }
            Vec3 escape = tropical.m_20182_().m_82549_(away.m_82490_(6.5D));
            tropical.m_21573_().m_26519_(escape.f_82479_, escape.f_82480_, escape.f_82481_, 1.05D);
            if (firstTick && tropical.m_20096_()) {
                tropical.m_20334_(away.f_82479_ * 0.42D, 0.38D, away.f_82481_ * 0.42D);
            }
        }

        private static void faceTropicalTarget(Mob tropical, LivingEntity target) {
            double dx = target.m_20185_() - tropical.m_20185_();
            double dz = target.m_20189_() - tropical.m_20189_();
            // For example, a target straight along +Z gives atan2(1, 0) = 90 degrees, so the yaw
            // is 0.
            float yaw = (float) (Math.atan2(dz, dx) * (180.0F / Math.PI)) - 90.0F;
            tropical.m_146922_(yaw);
            tropical.m_5616_(yaw);
            tropical.m_5618_(yaw);
            tropical.m_21563_().m_24960_(target, 180.0F, 180.0F);
        }

        /**
         * The new velocity is 55 percent of the old plus 45 percent of the thrust, which smooths
         * turns. Starting at rest with speed 0.34 gives 0.153 toward the goal. Goals closer than
         * 0.1 blocks leave the velocity unchanged.
         */
        private static void flyToward(Mob scorched, Vec3 target, double speed) {
            Vec3 direction = target.m_82546_(scorched.m_20182_());
            if (direction.m_82556_() < 0.01D) {
                return;
            }
            Vec3 thrust = direction.m_82541_().m_82490_(speed);
            scorched.m_20256_(scorched.m_20184_().m_82490_(0.55D).m_82549_(thrust.m_82490_(0.45D)));
        }

        /**
         * When grounded, the upward speed is raised to at least 0.22, so the mob lifts off before
         * the flight logic moves it.
         */
        private static void ensureScorchedIsAirborne(Mob scorched) {
            if (scorched.m_20096_()) {
                Vec3 velocity = scorched.m_20184_();
                scorched.m_20334_(velocity.f_82479_, Math.max(velocity.f_82480_, 0.22D), velocity.f_82481_);
            }
        }

        /**
         * The range is a cube of 16 blocks per axis, not a sphere, so a candidate at the corner
         * can be about 27.7 blocks away.
         */
        private static boolean isWithinTargetSearchRange(Mob mob, Mob candidate) {
            return Math.abs(mob.m_20185_() - candidate.m_20185_()) <= 16.0D
                    && Math.abs(mob.m_20186_() - candidate.m_20186_()) <= 16.0D
                    && Math.abs(mob.m_20189_() - candidate.m_20189_()) <= 16.0D;
        }

        /**
         * Horizontal speed decays by 0.72 and vertical by 0.55 each tick. With the small bob
         * added, the mob settles into a gentle float.
         */
        private static void hoverInPlace(ServerLevel level, Mob scorched) {
            double bob = Math.sin((level.m_46467_() + scorched.m_19879_() * 11L) * 0.14D) * 0.025D;
            scorched.m_20256_(scorched.m_20184_().m_82542_(0.72D, 0.55D, 0.72D).m_82520_(0.0D, bob, 0.0D));
        }

        /**
         * A fireball is fired only within 10 blocks (100 squared), when m_142582_ passes and at
         * least 50 ticks after the last. It launches from 0.25 below eye height, 0.9 blocks ahead,
         * aimed at 55 percent of the target's height.
         */
        private static void tryScorchedFireball(ServerLevel level, Mob scorched, LivingEntity target) {
            long now = level.m_46467_();

            if (scorched.m_20280_(target) > 100.0D || !scorched.m_142582_(target)) {
                return;
            }

            if (now < scorched.getPersistentData().m_128454_("MelvaVelScorchedNextFireball")) {
                return;
            }

            faceScorchedTarget(scorched, target);

            double y = scorched.m_20188_() - 0.25D;
            Vec3 direction = new Vec3(
                    target.m_20185_() - scorched.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.55D - y,
                    target.m_20189_() - scorched.m_20189_()).m_82541_();

            SmallFireball fireball = new SmallFireball(level, scorched, direction.f_82479_, direction.f_82480_,
                    direction.f_82481_);
            fireball.m_6034_(
                    scorched.m_20185_() + direction.f_82479_ * 0.90D,
                    y + direction.f_82480_ * 0.35D,
                    scorched.m_20189_() + direction.f_82481_ * 0.90D);
            fireball.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 1.0F, 0.0F);
            level.m_7967_(fireball);

            scorched.getPersistentData().m_128356_("MelvaVelScorchedNextFireball", now + 50L);
        }

        private static void faceScorchedTarget(Mob scorched, LivingEntity target) {
            double dx = target.m_20185_() - scorched.m_20185_();
            // The vertical aim uses the same 55 percent height point as the fireball, so the pitch
            // matches the shot.
            double dy = target.m_20186_() + target.m_20206_() * 0.55D - scorched.m_20188_();
            double dz = target.m_20189_() - scorched.m_20189_();
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            float pitch = (float) -(Math.atan2(dy, horizontalDistance) * 180.0D / Math.PI);
            scorched.m_21563_().m_24960_(target, 180.0F, 180.0F);
            scorched.m_146922_(yaw);
            scorched.m_5616_(yaw);
            scorched.m_5618_(yaw);
            scorched.m_146926_(pitch);
        }

        /**
         * A guarding follower walks to its chunk centre at speed 1.1 when outside the chunk, and
         * inside it does nothing, leaving its own AI to roam. An unowned or fighting follower, or
         * one whose owner is not in this level, is left alone.
         */
        private static void manageTamedFollower(ServerLevel level, Mob froglin) {
            if (froglin.getPersistentData().m_128471_("MelvaVelWaiting")) {
                int homeX = froglin.getPersistentData().m_128451_("MelvaVelHomeChunkX");
                int homeZ = froglin.getPersistentData().m_128451_("MelvaVelHomeChunkZ");
                int chunkX = froglin.m_20183_().m_123341_() >> 4;
                int chunkZ = froglin.m_20183_().m_123343_() >> 4;

                // Walk back to the centre of the home chunk once it has been left
                if (chunkX != homeX || chunkZ != homeZ) {
                    froglin.m_21573_().m_26519_(homeX * 16 + 8.5D, froglin.m_20186_(), homeZ * 16 + 8.5D, 1.1D);
                }

                return;
            }

            if (!froglin.getPersistentData().m_128403_("MelvaVelPlayerOwner")) {
                return;
            }

            if (froglin.m_5448_() != null && froglin.m_5448_().m_6084_()) {
                return;
            }

            Player owner = level.m_46003_(froglin.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
            if (owner == null) {
                return;
            }

            followOwnerInFormation(level, froglin, owner, 6.5D, 1.1D);
        }

        /**
         * The party is every owned companion of this player within 48 blocks that is not guarding,
         * sorted by UUID string. Each member takes a slot in rows of three behind the owner.
         * Woolly froglins move at 85 percent of the speed, but no slower than 0.85.
         */
        private static void followOwnerInFormation(ServerLevel level, Mob froglin, Player owner, double followDistance,
                double moveSpeed) {
            List<Mob> party = level.m_6443_(
                    Mob.class,
                    owner.m_20191_().m_82400_(48.0D),
                    mob -> isPlayerOwnedCompanion(mob, owner)
                            && !mob.getPersistentData().m_128471_("MelvaVelWaiting"));
            party.sort(Comparator.comparing(mob -> mob.m_20148_().toString()));

            int slot = party.indexOf(froglin);
            if (slot < 0) {
                slot = 0;
            }

            // Companions line up in rows of three behind the owner: centre, left, right
            int row = slot / 3;
            int column = slot % 3;
            int side = column == 0 ? 0 : column == 1 ? -1 : 1;
            ResourceLocation froglinId = BuiltInRegistries.f_256780_.m_7981_(froglin.m_6095_());
            double laneSpeed = WOOLLY_FROGLIN.equals(froglinId)
                    ? Math.max(0.85D, moveSpeed * 0.85D)
                    : moveSpeed;
            // Each row stands 2.75 blocks further back. For example, slot 4 with followDistance
            // 6.5 is row 1, column 1, so it keeps 9.25 blocks behind and 3 to the side.
            double desiredDistance = followDistance + row * 2.75D;
            Vec3 movement = owner.m_20184_();
            Vec3 horizontalMovement = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);
            double ownerDistance = froglin.m_20270_(owner);
            double verticalGap = Math.abs(froglin.m_20186_() - owner.m_20186_());

            // These are the same teleport limits used for scorched froglins: more than 18 blocks,
            // or more than 8 with a height gap above 5.
            if (ownerDistance > 18.0D || (ownerDistance > 8.0D && verticalGap > 5.0D)) {
                teleportCompanionNearOwner(froglin, owner, false);
                return;
            }

            if (horizontalMovement.m_82556_() < 0.0025D) {
                // While the owner stands still, the companion stays put within 3 blocks beyond its
                // desired distance. If a path cannot be started and it is more than 7 blocks away
                // or 3 blocks off in height, it teleports.
                if (froglin.m_20280_(owner) > (desiredDistance + 3.0D) * (desiredDistance + 3.0D)) {
                    if (!froglin.m_21573_().m_5624_(owner, laneSpeed)
                            && (ownerDistance > 7.0D || verticalGap > 3.0D)) {
                        teleportCompanionNearOwner(froglin, owner, false);
                    }
                } else {
                    froglin.m_21573_().m_26573_();
                }
                return;
            }

            Vec3 forward = horizontalMovement.m_82541_();
            Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
            double sideOffset = side * 3.0D;
            double destinationX = owner.m_20185_() - forward.f_82479_ * desiredDistance + right.f_82479_ * sideOffset;
            double destinationY = owner.m_20186_();
            double destinationZ = owner.m_20189_() - forward.f_82481_ * desiredDistance + right.f_82481_ * sideOffset;

            // It paths to its spot when more than 2.25 blocks off (5.0625 is 2.25 squared). If
            // pathing fails it falls back to a teleport, under the same limits as above.
            if (froglin.m_20275_(destinationX, destinationY, destinationZ) > 5.0625D) {
                if (!froglin.m_21573_().m_26519_(destinationX, destinationY, destinationZ, laneSpeed)
                        && (ownerDistance > 7.0D || verticalGap > 3.0D)) {
                    teleportCompanionNearOwner(froglin, owner, false);
                }
            } else {
                froglin.m_21573_().m_26573_();
            }
        }

        /**
         * Candidate spots are tried in a fixed order: two ring distances, eight directions and
         * five height offsets. The starting direction is rotated by the UUID hash modulo 3 so
         * companions spread out. A spot must keep clear of the owner's box, be free of blocks and
         * entities, and succeed in m_20984_. If none does, the companion stays where it is.
         */
        private static void teleportCompanionNearOwner(Mob froglin, Player owner, boolean forceAir) {
            ResourceLocation froglinId = BuiltInRegistries.f_256780_.m_7981_(froglin.m_6095_());
            boolean frogronk = FROGRONK.equals(froglinId);
            // For a common case of two 0.6-wide entities, 0.3 + 0.3 + 1.25 = 1.85, so the near
            // ring is the minimum of 3 and the side ring 4.75. Frogronks use 5.5 and wider gaps.
            double rowDistance = Math.max(frogronk ? 5.5D : 3.0D,
                    froglin.m_20205_() * 0.5D
                    + owner.m_20205_() * 0.5D
                    + (frogronk ? 2.25D : 1.25D));
            double sideDistance = rowDistance + (frogronk ? 2.5D : 1.75D);
            Vec3 rawLook = owner.m_20154_();
            Vec3 horizontalLook = new Vec3(rawLook.f_82479_, 0.0D, rawLook.f_82481_);
            Vec3 forward = horizontalLook.m_82556_() < 0.001D
                    ? new Vec3(0.0D, 0.0D, 1.0D)
                    : horizontalLook.m_82541_();
            // The first choice is the direction opposite the owner's horizontal look. The side and
            // diagonal directions follow, and the look direction itself comes last.
            Vec3 front = forward.m_82490_(-1.0D);
            Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
            Vec3[] preferredDirections = {
                    front,
                    front.m_82549_(right.m_82490_(0.75D)).m_82541_(),
                    front.m_82549_(right.m_82490_(-0.75D)).m_82541_(),
                    right,
                    right.m_82490_(-1.0D),
                    forward.m_82549_(right.m_82490_(0.9D)).m_82541_(),
                    forward.m_82549_(right.m_82490_(-0.9D)).m_82541_(),
                    forward };
            double[] preferredRowDistances = { rowDistance, sideDistance };
            double[] heightOffsets = { 0.0D, 1.0D, -1.0D, 2.0D, -2.0D };
            int startRotation = Math.floorMod(froglin.m_20148_().hashCode(), 3);

            // Try each candidate spot in order until one is free and the teleport succeeds
            for (double distance : preferredRowDistances) {
                for (int directionOffset = 0; directionOffset < preferredDirections.length; directionOffset++) {
                    Vec3 direction = preferredDirections[(startRotation + directionOffset)
                            % preferredDirections.length];
                    double desiredX = owner.m_20185_() + direction.f_82479_ * distance;
                    double desiredZ = owner.m_20189_() + direction.f_82481_ * distance;
                    for (double heightOffset : heightOffsets) {
                        double desiredY = owner.m_20186_() + heightOffset + (forceAir ? 1.0D : 0.0D);
                        AABB spawnBox = froglin.m_20191_().m_82386_(
                                desiredX - froglin.m_20185_(),
                                desiredY - froglin.m_20186_(),
                                desiredZ - froglin.m_20189_());
                        double ownerClearance = frogronk ? 1.25D : 0.35D;
                        boolean inSpace = !spawnBox.m_82381_(owner.m_20191_().m_82400_(ownerClearance))
                                && froglin.m_9236_().m_45756_(froglin, spawnBox)
                                && froglin.m_9236_().m_45933_(froglin, spawnBox.m_82400_(0.2D)).isEmpty();

                        // The first spot that passes ends the search. The companion stops, drops
                        // its target and, when forced into the air, gets its lift.
                        if (inSpace && froglin.m_20984_(desiredX, desiredY, desiredZ, false)) {
                            froglin.m_21573_().m_26573_();
                            froglin.m_6710_(null);
                            if (forceAir) {
                                ensureScorchedIsAirborne(froglin);
                            }
                            return;
                        }
                    }
                }
            }
        }

        /**
         * This runs for every mob on every tick, before any manager. Riding, guarding and unowned
         * mobs are skipped, as are mobs not counted as this owner's companions. A companion is
         * pulled back when beyond 20 blocks, or beyond 9 blocks with a height gap over 6.
         */
        private static void keepOwnedCompanionNearPlayer(ServerLevel level, Mob froglin) {
            if (froglin.m_20159_()
                    || froglin.getPersistentData().m_128471_("MelvaVelWaiting")
                    || !froglin.getPersistentData().m_128403_("MelvaVelPlayerOwner")) {
                return;
            }

            Player owner = level.m_46003_(froglin.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
            if (owner == null || !isPlayerOwnedCompanion(froglin, owner)) {
                return;
            }

            double distance = froglin.m_20270_(owner);
            double verticalGap = Math.abs(froglin.m_20186_() - owner.m_20186_());
            if (distance <= 20.0D && (distance <= 9.0D || verticalGap <= 6.0D)) {
                return;
            }

            froglin.m_6710_(null);
            ResourceLocation froglinId = BuiltInRegistries.f_256780_.m_7981_(froglin.m_6095_());
            // Only scorched froglins are placed one block higher and pushed upward, since they
            // fly.
            boolean forceAir = SCORCHED_FROGLIN.equals(froglinId);
            teleportCompanionNearOwner(froglin, owner, forceAir);
        }

        /**
         * The owner UUID must match. A Frogronk also needs its tamed flag, and the other froglin
         * types named here need BEFRIENDED_TAG, so an owner key left on a wild mob gives no
         * companion status.
         */
        private static boolean isPlayerOwnedCompanion(Mob mob, Player player) {
            if (!mob.getPersistentData().m_128403_("MelvaVelPlayerOwner")
                    || !mob.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(player.m_20148_())) {
                return false;
            }

            ResourceLocation mobId = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            if (FROGRONK.equals(mobId)) {
                return mob.getPersistentData().m_128471_("MelvaVelFrogronkTamed");
            }

            return (FRIENDLY_TYPES.contains(mobId)
                    || GRAY_SHAMAN.equals(mobId)
                    || SCORCHED_FROGLIN.equals(mobId)
                    || GRAY_RIDER.equals(mobId)
                    || GRAY_FROGLING.equals(mobId))
                    && mob.getPersistentData().m_128471_("MelvaVelBefriended");
        }

        /**
         * The first call strips every goal whose simple class name contains "summon", ignoring
         * case. After that, stripping repeats every 40 ticks of the shaman's own tick count,
         * removing such goals if they were added back.
         */
        private static void disableOriginalSummoning(Mob shaman) {
            if (shaman.getPersistentData().m_128471_("MelvaVelCustomSummonReady")
                    && shaman.f_19797_ % 40 != 0) {
                return;
            }

            // Remove any goal whose class name mentions summoning
            shaman.f_21345_.m_148105_()
                    .stream()
                    .map(WrappedGoal::m_26015_)
                    .filter(goal -> goal.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("summon"))
                    .toList()
                    .forEach(shaman.f_21345_::m_25363_);
            shaman.getPersistentData().m_128379_("MelvaVelCustomSummonReady", true);
        }

        /**
         * Owned skeletons beyond four are discarded, dropping those sorted last by m_19879_. The
         * shaman summons only while its target is alive and within 16 blocks, and drops a target
         * beyond that. The cooldown is a counter lowered once per tick while engaged, rather than
         * a game-time stamp.
         */
        private static void runTamedSummoning(ServerLevel level, Mob shaman) {
            List<Mob> minions = new ArrayList<>(level.m_6443_(
                    Mob.class,
                    shaman.m_20191_().m_82400_(32.0D),
                    mob -> SKELETON_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))
                            && mob.m_6084_()
                            && mob.getPersistentData().m_128403_("MelvaVelShamanOwner")
                            && mob.getPersistentData().m_128342_("MelvaVelShamanOwner").equals(shaman.m_20148_())));
            minions.sort(Comparator.comparingInt(Entity::m_19879_));
            while (minions.size() > 4) {
                minions.remove(minions.size() - 1).m_146870_();
            }

            LivingEntity target = shaman.m_5448_();
            if (target == null || !target.m_6084_() || shaman.m_20280_(target) > 256.0D) {
                if (target != null && shaman.m_20280_(target) > 256.0D) {
                    shaman.m_6710_(null);
                }
                return;
            }

            int cooldown = shaman.getPersistentData().m_128451_("MelvaVelCustomSummonCooldown");
            if (cooldown > 0) {
                shaman.getPersistentData().m_128405_("MelvaVelCustomSummonCooldown", cooldown - 1);
                return;
            }

            int liveMinions = minions.size();
            if (liveMinions >= 4) {
                shaman.getPersistentData().m_128405_("MelvaVelCustomSummonCooldown", 120);
                return;
            }

            double[][] offsets = { { 2.0D, 0.0D }, { -1.0D, 1.75D }, { -1.0D, -1.75D }, { 0.0D, 2.5D } };
            // Three or four skeletons are spawned, limited to the free slots. For example, with
            // one alive and a roll of 1, min(4, 3) = 3. Since spawnCount never exceeds 4, the four
            // offsets are enough.
            int spawnCount = Math.min(3 + shaman.m_217043_().m_188503_(2), 4 - liveMinions);

            for (int i = 0; i < spawnCount; i++) {
                double[] offset = offsets[i];
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(SKELETON_FROGLIN);
                if (type.m_20615_(level) instanceof Mob minion) {
                    minion.m_7678_(shaman.m_20185_() + offset[0], shaman.m_20186_(), shaman.m_20189_() + offset[1],
                            shaman.m_146908_(), 0.0F);
                    minion.getPersistentData().m_128362_("MelvaVelShamanOwner", shaman.m_20148_());
                    minion.getPersistentData().m_128379_("MelvaVelCustomSummon", true);
                    level.m_7967_(minion);
                    minion.m_6710_(target);
                }
            }

            shaman.getPersistentData().m_128405_("MelvaVelCustomSummonCooldown", 120);
        }

        /**
         * At most one potion is thrown every 400 ticks, checked only on game ticks that are
         * multiples of 10. The target is the owned party member within 16 blocks with the lowest
         * health share that is missing more than half a point. For example, an owner at 10/20
         * (0.5) is healed before a froglin at 30/40 (0.75).
         */
        private static void runTamedHealing(ServerLevel level, Mob shaman) {
            long now = level.m_46467_();
            if (now < shaman.getPersistentData().m_128454_("MelvaVelNextHealTick") || now % 10L != 0L) {
                return;
            }

            if (!shaman.getPersistentData().m_128403_("MelvaVelPlayerOwner")) {
                return;
            }

            UUID ownerId = shaman.getPersistentData().m_128342_("MelvaVelPlayerOwner");
            // Pick the party member with the lowest share of health left
            Optional<LivingEntity> wounded = level.m_6443_(
                    LivingEntity.class,
                    shaman.m_20191_().m_82400_(16.0D),
                    living -> living.m_6084_()
                            && living.m_21223_() < living.m_21233_() - 0.5F
                            && isHealingPartyMember(living, ownerId))
                    .stream()
                    .min(Comparator.comparingDouble(living -> living.m_21223_() / living.m_21233_()));
            LivingEntity targetToHeal = wounded.orElse(null);

            if (targetToHeal == null) {
                return;
            }

            // The potion carries the named base potion plus a custom effect list holding
            // MobEffects.f_19601_ with duration 1 and amplifier 2.
            ItemStack potionStack = new ItemStack(Items.f_42736_);
            PotionUtils.m_43549_(potionStack, Potions.f_43599_);
            PotionUtils.m_43552_(potionStack, List.of(new MobEffectInstance(MobEffects.f_19601_, 1, 2)));
            ThrownPotion potion = new ThrownPotion(level, shaman);
            potion.m_37446_(potionStack);
            // The throw aims 0.25 blocks above the target's feet, with 0.75 and 4.0 as the last
            // two arguments.
            potion.m_6686_(targetToHeal.m_20185_() - potion.m_20185_(), targetToHeal.m_20186_() + 0.25D - potion.m_20186_(),
                    targetToHeal.m_20189_() - potion.m_20189_(), 0.75F, 4.0F);
            level.m_7967_(potion);
            shaman.getPersistentData().m_128356_("MelvaVelNextHealTick", now + 400L);
        }

        /**
         * Skeletons are never healing targets, even when owned. Players qualify only if they are
         * the owner. Mobs qualify when their stored owner UUID matches, with no flag check.
         */
        private static boolean isHealingPartyMember(LivingEntity living, UUID ownerId) {
            ResourceLocation livingId = BuiltInRegistries.f_256780_.m_7981_(living.m_6095_());
            if (SKELETON_FROGLIN.equals(livingId)) {
                return false;
            }
            if (living instanceof Player player) {
                return player.m_20148_().equals(ownerId);
            }
            if (living instanceof Mob mob) {
                return mob.getPersistentData().m_128403_("MelvaVelPlayerOwner")
                        && mob.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(ownerId);
            }
            return false;
        }

    }
}
