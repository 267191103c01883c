package com.melvavel;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(MelvaVel.MOD_ID)
public final class MelvaVel {
    public static final String MOD_ID = "melvavel";

    private static final DeferredRegister<EntityType<?>> MOD_ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    private static final DeferredRegister<Item> MOD_ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    public static final RegistryObject<EntityType<MushroomFroglin>> MUSHROOM_FROGLIN = MOD_ENTITIES.register(
            "mushroom_froglin",
            () -> EntityType.Builder.m_20704_(MushroomFroglin::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(10)
                    .m_20712_("melvavel:mushroom_froglin")
    );

    public static final RegistryObject<Item> MUSHROOM_FROGLIN_SPAWN_EGG = MOD_ITEMS.register(
            "mushroom_froglin_spawn_egg",
            () -> new ForgeSpawnEggItem(MUSHROOM_FROGLIN, 0x7D3036, 0xF0DFC1, new Item.Properties())
    );

    public static final RegistryObject<Item> RAW_FROGRONK_MEAT = MOD_ITEMS.register(
            "raw_frogronk_meat",
            () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(4)
                    .m_38758_(0.35F)
                    .m_38757_()
                    .m_38767_()))
    );

    public MelvaVel() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        MOD_ENTITIES.register(bus);
        MOD_ITEMS.register(bus);
    }

    private static final ResourceLocation REGULAR_FROGLIN = new ResourceLocation("froglins", "froglin");
    private static final ResourceLocation TROPICAL_FROGLIN = new ResourceLocation("froglins", "tropical_froglin");
    private static final ResourceLocation WOOLLY_FROGLIN = new ResourceLocation("froglins", "woolly_froglin");
    public static final ResourceLocation MUSHROOM_FROGLIN_ID = new ResourceLocation(MOD_ID, "mushroom_froglin");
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
    public static final UUID FROG_ARMOR_VISUAL_MODIFIER_ID = UUID.fromString("bd82a4eb-0b3d-4f1d-99b8-c0a55a981fc2");
    private static final String FROG_ARMOR_DURABILITY_TAG = "MelvaVelLeatherArmorDurability";
    private static final String BREED_READY_TICK_TAG = "MelvaVelBreedReadyTick";
    private static final String BREED_FED_TAG = "MelvaVelBreedFed";
    private static final String MUSHROOM_FEEDS_TAG = "MelvaVelMushroomFeeds";

    public static boolean isFroglinsEntity(net.minecraft.world.entity.Entity entity) {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return "froglins".equals(key.m_135827_()) || MUSHROOM_FROGLIN_ID.equals(key);
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {
        }

        @SubscribeEvent
        public static void createAttributes(EntityAttributeCreationEvent event) {
            event.put(MUSHROOM_FROGLIN.get(), MushroomFroglin.createAttributes().m_22265_());
        }

        @SubscribeEvent
        public static void commonSetup(FMLCommonSetupEvent event) {
            event.enqueueWork(() -> SpawnPlacements.m_21754_(
                    MUSHROOM_FROGLIN.get(),
                    SpawnPlacements.Type.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Animal::m_218104_
            ));
        }

        @SubscribeEvent
        public static void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
            if (event.getTabKey() == CreativeModeTabs.f_256731_
                    || event.getTabKey().m_135782_().equals(new ResourceLocation("froglins", "main_tab"))) {
                event.m_246326_(MUSHROOM_FROGLIN_SPAWN_EGG.get());
            }
        }
    }

    @Mod.EventBusSubscriber(modid = MOD_ID)
    private static final class ForgeEvents {
        private static ServerLevel cachedRecruitLevel;
        private static long cachedRecruitTick = Long.MIN_VALUE;
        private static Map<UUID, List<Mob>> cachedRiderRecruits = Map.of();
        @SubscribeEvent
        public static void onLivingFall(LivingFallEvent event) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_());
            if ("froglins".equals(type.m_135827_()) || MUSHROOM_FROGLIN_ID.equals(type)) {
                event.setDistance(0);
                event.setDamageMultiplier(0);
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onEntitySize(EntityEvent.Size event) {
            if (!(event.getEntity() instanceof AgeableMob frog) || !frog.m_6162_() || !isFroglinsEntity(frog)) {
                return;
            }
            event.setNewSize(frog.m_6095_().m_20680_().m_20388_(1.0F / 3.0F), true);
        }

        @SubscribeEvent
        public static void onLivingHurt(LivingHurtEvent event) {
            Entity directAttacker = event.getSource().m_7640_();
            Entity attacker = event.getSource().m_7639_();
            if (attacker instanceof Mob attackMob
                    && isFriendlyCombatant(attackMob)
                    && isPeacefulPartyAlly(event.getEntity())
                    || event.getEntity() instanceof Mob damagedMob
                    && isFriendlyCombatant(damagedMob)
                    && isPeacefulPartyAlly(attacker)) {
                event.setCanceled(true);
                return;
            }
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
            if (attacker instanceof Mob scorched
                    && directAttacker == attacker
                    && SCORCHED_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(attacker.m_6095_()))
                    && attacker.getPersistentData().m_128471_(BEFRIENDED_TAG)) {
                event.setCanceled(true);
                return;
            }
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
            if (attacker != null && WOOLLY_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(attacker.m_6095_()))
                    && attacker.getPersistentData().m_128471_(BEFRIENDED_TAG)) {
                event.setAmount(14.0F);
            }
        }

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

        @SubscribeEvent
        public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_());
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
            if ((GRAY_RIDER.equals(type) || GRAY_FROGLING.equals(type) || FROGRONK.equals(type))
                    && event.getNewTarget() instanceof Player player
                    && isOfferingGold(player)
                    && hasNearbyUntamedGrayRider(event.getEntity(), 24.0D)) {
                event.setNewTarget(null);
                return;
            }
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
            boolean protectedFriendlyTarget = FRIENDLY_TYPES.contains(type)
                    || ((GRAY_SHAMAN.equals(type) || SCORCHED_FROGLIN.equals(type) || GRAY_RIDER.equals(type) || GRAY_FROGLING.equals(type))
                    && event.getEntity().getPersistentData().m_128471_(BEFRIENDED_TAG))
                    || isBefriendedSkeleton(event.getEntity())
                    || (FROGRONK.equals(type) && event.getEntity().getPersistentData().m_128471_(FROGRONK_TAMED_TAG));
            if (protectedFriendlyTarget && event.getNewTarget() instanceof Player) {
                event.setNewTarget(null);
            }
        }

    }
}
