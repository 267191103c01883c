package com.melvavel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("melvavel")
public final class MelvaVel {
    private static final ResourceLocation WOOLLY_FROGLIN =
            new ResourceLocation("froglins", "woolly_froglin");

    private static final Set<ResourceLocation> FRIENDLY_TYPES = Set.of(
            MelvaVel.REGULAR_FROGLIN,
            MelvaVel.TROPICAL_FROGLIN,
            MelvaVel.WOOLLY_FROGLIN,
            MelvaVel.MUSHROOM_FROGLIN_ID);

    private static final ResourceLocation GRAY_SHAMAN =
            new ResourceLocation("froglins", "gray_shaman_froglin");

    private static final ResourceLocation SKELETON_FROGLIN =
            new ResourceLocation("froglins", "skeleton_froglin");

    private static final ResourceLocation SCORCHED_FROGLIN =
            new ResourceLocation("froglins", "scorched_froglin");

    private static final ResourceLocation GRAY_RIDER =
            new ResourceLocation("froglins", "gray_rider_froglin");

    private static final ResourceLocation GRAY_FROGLING =
            new ResourceLocation("froglins", "gray_froglin");

    private static final ResourceLocation FROGRONK =
            new ResourceLocation("froglins", "frogronk");

    @Mod.EventBusSubscriber(modid = "melvavel", bus = Mod.EventBusSubscriber.Bus.FORGE)
    private static final class ForgeEvents {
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
            double dy = target.m_20186_() + target.m_20206_() * 0.55D - scorched.m_20188_();
            double dz = target.m_20189_() - scorched.m_20189_();
            double h = Math.sqrt(dx * dx + dz * dz);
            float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            float pitch = (float) -(Math.atan2(dy, h) * 180.0D / Math.PI);
            scorched.m_21563_().m_24960_(target, 180.0F, 180.0F);
            scorched.m_146922_(yaw);
            scorched.m_5616_(yaw);
            scorched.m_5618_(yaw);
            scorched.m_146926_(pitch);
        }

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
            double desiredDistance = followDistance + row * 2.75D;
            Vec3 movement = owner.m_20184_();
            Vec3 horizontalMovement = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);
            double ownerDistance = froglin.m_20270_(owner);
            double verticalGap = Math.abs(froglin.m_20186_() - owner.m_20186_());

            if (ownerDistance > 18.0D || (ownerDistance > 8.0D && verticalGap > 5.0D)) {
                teleportCompanionNearOwner(froglin, owner, false);
                return;
            }

            if (horizontalMovement.m_82556_() < 0.0025D) {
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

            if (froglin.m_20275_(destinationX, destinationY, destinationZ) > 5.0625D) {
                if (!froglin.m_21573_().m_26519_(destinationX, destinationY, destinationZ, laneSpeed)
                        && (ownerDistance > 7.0D || verticalGap > 3.0D)) {
                    teleportCompanionNearOwner(froglin, owner, false);
                }
            } else {
                froglin.m_21573_().m_26573_();
            }
        }

        private static void teleportCompanionNearOwner(Mob froglin, Player owner, boolean forceAir) {
            ResourceLocation froglinId = BuiltInRegistries.f_256780_.m_7981_(froglin.m_6095_());
            boolean frogronk = FROGRONK.equals(froglinId);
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
            boolean forceAir = SCORCHED_FROGLIN.equals(froglinId);
            teleportCompanionNearOwner(froglin, owner, forceAir);
        }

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

            long liveMinions = minions.size();
            if (liveMinions >= 4) {
                shaman.getPersistentData().m_128405_("MelvaVelCustomSummonCooldown", 120);
                return;
            }

            double[][] offsets = { { 2.0D, 0.0D }, { -1.0D, 1.75D }, { -1.0D, -1.75D }, { 0.0D, 2.5D } };
            int spawnCount = (int) Math.min(3 + shaman.m_217043_().m_188503_(2), 4 - liveMinions);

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

            ItemStack potionStack = new ItemStack(Items.f_42736_);
            PotionUtils.m_43549_(potionStack, Potions.f_43599_);
            PotionUtils.m_43552_(potionStack, List.of(new MobEffectInstance(MobEffects.f_19601_, 1, 2)));
            ThrownPotion potion = new ThrownPotion(level, shaman);
            potion.m_37446_(potionStack);
            potion.m_6686_(targetToHeal.m_20185_() - potion.m_20185_(), targetToHeal.m_20186_() + 0.25D - potion.m_20186_(),
                    targetToHeal.m_20189_() - potion.m_20189_(), 0.75F, 4.0F);
            level.m_7967_(potion);
            shaman.getPersistentData().m_128356_("MelvaVelNextHealTick", now + 400L);
        }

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
