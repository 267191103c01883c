package com.melvavel;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod("melvavel")
public final class MelvaVel {
    public static final RegistryObject<Item> RAW_FROGRONK_MEAT = MOD_ITEMS.register("raw_frogronk_meat",
            () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(4)
                    .m_38758_(0.35f)
                    .m_38757_()
                    .m_38767_())));
    public static final UUID FROG_ARMOR_VISUAL_MODIFIER_ID = UUID.fromString("bd82a4eb-0b3d-4f1d-99b8-c0a55a981fc2");

    private static final ResourceLocation REGULAR_FROGLIN = new ResourceLocation("froglins", "froglin");
    private static final ResourceLocation TROPICAL_FROGLIN = new ResourceLocation("froglins", "tropical_froglin");
    private static final ResourceLocation WOOLLY_FROGLIN = new ResourceLocation("froglins", "woolly_froglin");
    public static final ResourceLocation MUSHROOM_FROGLIN_ID =
            new ResourceLocation("melvavel", "mushroom_froglin");
    private static final Set<ResourceLocation> FRIENDLY_TYPES = Set.of(
            REGULAR_FROGLIN,
            TROPICAL_FROGLIN,
            WOOLLY_FROGLIN,
            MUSHROOM_FROGLIN_ID
    );
    private static final ResourceLocation GRAY_SHAMAN = new ResourceLocation("froglins", "gray_shaman_froglin");
    private static final ResourceLocation SCORCHED_FROGLIN = new ResourceLocation("froglins", "scorched_froglin");
    private static final ResourceLocation GRAY_RIDER = new ResourceLocation("froglins", "gray_rider_froglin");
    private static final ResourceLocation GRAY_FROGLING = new ResourceLocation("froglins", "gray_froglin");
    private static final ResourceLocation FROGRONK = new ResourceLocation("froglins", "frogronk");
    private static final ResourceLocation RAW_FROG_MEAT = new ResourceLocation("froglins", "raw_frog_meat");
    private static final ResourceLocation NATIVE_RAW_FROGRONK_MEAT = new ResourceLocation("froglins", "raw_frogronk_meat");

    @Mod.EventBusSubscriber(modid = "melvavel", bus = Mod.EventBusSubscriber.Bus.FORGE)
    private static final class ForgeEvents {
        private static boolean tryBreedFroglin(PlayerInteractEvent.EntityInteract event, Entity target, ResourceLocation entityType, Player player) {
            if (!(target instanceof Mob parent) || !isBreedableFrog(entityType)) {
                return false;
            }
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
                Entity baby = parent.m_6095_().m_20615_(level);
                if (baby instanceof Mob babyMob) {
                    babyMob.m_7678_((parent.m_20185_() + mate.m_20185_()) * 0.5, Math.min(parent.m_20186_(), mate.m_20186_()), (parent.m_20189_() + mate.m_20189_()) * 0.5, parent.m_146908_(), 0.0f);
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
                level.m_8767_(ParticleTypes.f_123750_, parent.m_20185_(), parent.m_20186_() + parent.m_20206_(), parent.m_20189_(), 3, 0.3, 0.2, 0.3, 0.02);
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return true;
        }

        private static boolean isBreedableFrog(ResourceLocation entityType) {
            return FRIENDLY_TYPES.contains(entityType)
                    || GRAY_SHAMAN.equals(entityType)
                    || SCORCHED_FROGLIN.equals(entityType)
                    || GRAY_RIDER.equals(entityType)
                    || GRAY_FROGLING.equals(entityType)
                    || FROGRONK.equals(entityType);
        }

        private static boolean isPlayerFriendlyFrog(Mob mob) {
            ResourceLocation entityType = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            return FROGRONK.equals(entityType)
                    ? mob.getPersistentData().m_128471_("MelvaVelFrogronkTamed")
                    : mob.getPersistentData().m_128471_("MelvaVelBefriended");
        }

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

        private static Optional<LivingEntity> findNearestShaman(Entity source, double radius) {
            return source.m_9236_().m_6443_(LivingEntity.class, source.m_20191_().m_82400_(radius),
                            entity -> GRAY_SHAMAN.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_())))
                    .stream()
                    .min((a, b) -> Double.compare(source.m_20280_(a), source.m_20280_(b)));
        }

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

        private static void linkMountToRider(Mob mount, Mob rider) {
            mount.getPersistentData().m_128362_("MelvaVelRiderGroupMount", rider.m_20148_());
            rider.getPersistentData().m_128362_("MelvaVelRiderPreferredMount", mount.m_20148_());
            // 20.02 marks a linked mount; unlinkRiderMounts restores it to 20.0
            AttributeInstance followRange = mount.m_21051_(Attributes.f_22277_);
            if (followRange != null && followRange.m_22115_() < 20.02) {
                followRange.m_22100_(20.02);
            }
        }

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

    }

}
