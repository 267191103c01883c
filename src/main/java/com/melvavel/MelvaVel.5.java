package com.melvavel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.common.Mod;

@Mod("melvavel")
public final class MelvaVel {
    private static final ResourceLocation GRAY_RIDER = new ResourceLocation("froglins", "gray_rider_froglin");
    private static final ResourceLocation GRAY_FROGLING = new ResourceLocation("froglins", "gray_froglin");
    private static final ResourceLocation FROGRONK = new ResourceLocation("froglins", "frogronk");

    @Mod.EventBusSubscriber(modid = "melvavel", bus = Mod.EventBusSubscriber.Bus.FORGE)
    private static final class ForgeEvents {
        private static ServerLevel cachedRecruitLevel;
        private static long cachedRecruitTick = Long.MIN_VALUE;
        private static Map<UUID, List<Mob>> cachedRiderRecruits = Map.of();

        private static void handleGrayRiderSuccession(ServerLevel level, LivingEntity deadRider, Entity source) {
            Mob deadMount = deadRider.m_20202_() instanceof Mob mob && FROGRONK.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))
                    ? mob
                    : null;
            List<Mob> candidates = collectGrayFroglingsForSuccession(level, deadRider, deadMount);
            Mob killer = resolveRiderLeader(source, level);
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
            unlinkRiderMounts(level, deadRider.m_20148_());
            boolean promotedFromCandidate = false;
            Mob survivor = killer;
            if (survivor == null) {
                survivor = promoteHealthiestGrayFrogling(level, deadRider, candidates);
                promotedFromCandidate = survivor != null;
            }
            if (survivor == null) {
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
            promoted.m_21153_(Math.max(1.0F, Math.min(promoted.m_21233_(), oldHealth)));
            promoted.m_6710_(null);
            level.m_7967_(promoted);
            survivor.m_146870_();
            return promoted;
        }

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

        private static boolean expandFriendlyRiderGroups(ServerLevel level, List<Entity> mounts) {
            boolean changed = false;
            while (true) {
                List<Mob> riders = mounts.stream()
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
                    Mob mount = findAvailableOverflowMount(level, mounts, rider);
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
                mounts.remove(overflowRider);
                mounts.add(promoted);
                Mob nearbySaturated = saturated;
                List<Mob> ownerPeers = mounts.stream()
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

        private static Mob findAvailableOverflowMount(ServerLevel level, List<Entity> mounts, Mob rider) {
            UUID ownerId = rider.getPersistentData().m_128342_("MelvaVelPlayerOwner");
            boolean waiting = rider.getPersistentData().m_128471_("MelvaVelWaiting");
            return mounts.stream()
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
    }
}
