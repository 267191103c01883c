package com.melvavel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("melvavel")
public final class MelvaVel {

    private static final Set<ResourceLocation> FRIENDLY_TYPES = Set.of(MelvaVel.REGULAR_FROGLIN, MelvaVel.TROPICAL_FROGLIN, MelvaVel.WOOLLY_FROGLIN, MelvaVel.MUSHROOM_FROGLIN_ID);

    private static final ResourceLocation GRAY_SHAMAN = new ResourceLocation("froglins", "gray_shaman_froglin");

    private static final ResourceLocation SKELETON_FROGLIN = new ResourceLocation("froglins", "skeleton_froglin");

    private static final ResourceLocation SCORCHED_FROGLIN = new ResourceLocation("froglins", "scorched_froglin");

    private static final ResourceLocation GRAY_RIDER = new ResourceLocation("froglins", "gray_rider_froglin");

    private static final ResourceLocation GRAY_FROGLING = new ResourceLocation("froglins", "gray_froglin");

    private static final ResourceLocation FROGRONK = new ResourceLocation("froglins", "frogronk");

    @Mod.EventBusSubscriber(modid = "melvavel", bus = Mod.EventBusSubscriber.Bus.FORGE)
    private static final class ForgeEvents {
        private static void synchronizeRiderGuardMount(ServerLevel level, Mob rider, int homeChunkX, int homeChunkZ) {
            Mob mount = rider.m_20202_() instanceof Mob currentMount && FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(currentMount.m_6095_())) ? currentMount : null;
            if (mount == null && rider.getPersistentData().m_128403_("MelvaVelRiderPreferredMount") && level.m_8791_(rider.getPersistentData().m_128342_("MelvaVelRiderPreferredMount")) instanceof Mob preferredMount && preferredMount.m_6084_() && FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(preferredMount.m_6095_()))) mount = preferredMount;
            if (mount == null || !mount.getPersistentData().m_128471_("MelvaVelFrogronkTamed") || !mount.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !rider.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !mount.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(rider.getPersistentData().m_128342_("MelvaVelPlayerOwner"))) return;
            mount.getPersistentData().m_128379_("MelvaVelWaiting", true);
            mount.getPersistentData().m_128405_("MelvaVelHomeChunkX", homeChunkX);
            mount.getPersistentData().m_128405_("MelvaVelHomeChunkZ", homeChunkZ);
            linkMountToRider(mount, rider);
        }

        private static void setMountedRiderGroupFollowing(ServerLevel level, Mob rider) {
            Mob mount = null;
            if (rider.getPersistentData().m_128403_("MelvaVelRiderGroupMount") && level.m_8791_(rider.getPersistentData().m_128342_("MelvaVelRiderGroupMount")) instanceof Mob preferredMount) mount = preferredMount;
            if (mount == null) mount = rider.m_20197_().stream().filter(Mob.class::isInstance).map(Mob.class::cast).filter(candidate -> GRAY_RIDER.equals(BuiltInRegistries.f_256780_.m_7981_(candidate.m_6095_()))).findFirst().orElse(null);
            if (mount == null || !mount.m_6084_() || !mount.getPersistentData().m_128471_("MelvaVelBefriended") || !mount.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !rider.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !mount.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(rider.getPersistentData().m_128342_("MelvaVelPlayerOwner"))) return;
            mount.getPersistentData().m_128379_("MelvaVelWaiting", false);
            mount.getPersistentData().m_128379_("MelvaVelRiderFootFollow", false);
            setRiderGroupWaiting(level, mount, false);
            linkMountToRider(rider, mount);
        }

        // Removes the Froglins mod's own idle-riding goal once, so the custom group riding takes over.
        private static void disableOriginalRiderMounting(Mob rider) {
            if (rider.getPersistentData().m_128471_("MelvaVelCustomRideReady")) return;
            rider.f_21345_.m_148105_().stream().map(wrapped -> wrapped.m_26015_()).filter(goal -> goal.getClass().getName().equals("net.rbk.froglins.Entidades.AI.RideWhenIdleGoal")).toList().forEach(rider.f_21345_::m_25363_);
            rider.getPersistentData().m_128379_("MelvaVelCustomRideReady", true);
        }

        private static boolean isRecruitOf(Entity entity, Mob rider) {
            return GRAY_FROGLING.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_())) && entity.getPersistentData().m_128403_("MelvaVelRiderRecruiter") && entity.getPersistentData().m_128342_("MelvaVelRiderRecruiter").equals(rider.m_20148_());
        }

        private static boolean isAvailableGroupMount(Mob candidate, Mob rider) {
            if (!FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(candidate.m_6095_())) || candidate.m_5448_() != null && candidate.m_5448_().m_6084_()) return false;
            if (rider.getPersistentData().m_128471_("MelvaVelBefriended")) {
                if (!candidate.getPersistentData().m_128471_("MelvaVelFrogronkTamed") || !candidate.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !rider.getPersistentData().m_128403_("MelvaVelPlayerOwner") || !candidate.getPersistentData().m_128342_("MelvaVelPlayerOwner").equals(rider.getPersistentData().m_128342_("MelvaVelPlayerOwner")) || candidate.getPersistentData().m_128471_("MelvaVelWaiting") != rider.getPersistentData().m_128471_("MelvaVelWaiting")) return false;
            } else if (candidate.getPersistentData().m_128471_("MelvaVelFrogronkTamed")) return false;
            return candidate.m_20197_().stream().allMatch(passenger -> passenger == rider || isRecruitOf(passenger, rider));
        }

        private static Mob findGroupMount(ServerLevel level, Mob rider) {
            if (rider.getPersistentData().m_128403_("MelvaVelRiderPreferredMount") && level.m_8791_(rider.getPersistentData().m_128342_("MelvaVelRiderPreferredMount")) instanceof Mob preferredMount && isAvailableGroupMount(preferredMount, rider)) return preferredMount;
            return level.m_6443_(Mob.class, rider.m_20191_().m_82400_(64.0), candidate -> isAvailableGroupMount(candidate, rider)).stream().min(Comparator.comparingDouble(rider::m_20280_)).orElse(null);
        }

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

        private static LivingEntity findPreferredRoleTarget(ServerLevel level, Mob mob, LivingEntity fallback) {
            boolean friendly = isFriendlyCombatant(mob);
            Mob target = level.m_6443_(Mob.class, mob.m_20191_().m_82400_(16.0), candidate -> candidate.m_6084_() && (friendly ? isHostileTarget(candidate) && !isFriendlyCombatant(candidate) : isFriendlyCombatant(candidate))).stream().min((a, b) -> friendly ? compareTargetsForFriendly(mob, a, b) : compareTargetsForHostile(mob, a, b)).orElse(null);
            if (target != null) return target;
            return fallback != null && fallback.m_6084_() ? fallback : null;
        }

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
            if (rider.m_20280_(mount) > 16.0) rider.m_21573_().m_5624_(mount, 1.0);
            else seatRiderGroup(level, rider, mount);
        }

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
            double targetDistance = 3.0 + Math.max(0, getRiderRecruits(level, rider).indexOf(mob)) * 0.75;
            if (mob.m_20280_(rider) > targetDistance * targetDistance) mob.m_21573_().m_5624_(rider, 0.95);
            else mob.m_21573_().m_26573_();
        }

        // Recruits that don't fit on the mount walk in rows behind it, alternating left and right.
        private static void moveOverflowBesideMount(Mob mob, Mob mount, int overflowSlot) {
            Vec3 horizontalMotion = new Vec3(mount.m_20184_().f_82479_, 0.0, mount.m_20184_().f_82481_);
            Vec3 forward = horizontalMotion.m_82556_() > 0.0025 ? horizontalMotion.m_82541_() : new Vec3(-Math.sin(Math.toRadians(mount.m_146908_())), 0.0, Math.cos(Math.toRadians(mount.m_146908_())));
            Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            int row = overflowSlot / 2;
            double lateral = (overflowSlot % 2 == 0 ? -1.0 : 1.0) * (4.75 + Math.min(row, 2) * 0.4);
            Vec3 formationSlot = mount.m_20182_().m_82546_(forward.m_82490_(1.5 + row * 2.4)).m_82549_(side.m_82490_(lateral));
            if (mob.m_20275_(formationSlot.f_82479_, mount.m_20186_(), formationSlot.f_82481_) > 3.0625) mob.m_21573_().m_26519_(formationSlot.f_82479_, mount.m_20186_(), formationSlot.f_82481_, 0.95);
            else mob.m_21573_().m_26573_();
        }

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

        private static boolean isFriendlyCombatant(Mob mob) {
            if (mob instanceof AbstractGolem) return true;
            if (mob.getClass().getName().startsWith("com.talhanation.recruits.")) return true;
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
            return FRIENDLY_TYPES.contains(type) || ((GRAY_SHAMAN.equals(type) || SCORCHED_FROGLIN.equals(type) || GRAY_RIDER.equals(type) || GRAY_FROGLING.equals(type)) && mob.getPersistentData().m_128471_("MelvaVelBefriended")) || SKELETON_FROGLIN.equals(type) && isBefriendedSkeleton(mob) || FROGRONK.equals(type) && mob.getPersistentData().m_128471_("MelvaVelFrogronkTamed");
        }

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

        private static int getFrogronkVariant(Entity entity) {
            CompoundTag tag = new CompoundTag();
            entity.m_20240_(tag);
            return tag.m_128451_("variante");
        }

    }
}
