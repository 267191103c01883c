package com.melvavel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("melvavel")
public final class MelvaVel {
    private static final Set<ResourceLocation> FRIENDLY_TYPES = Set.of(MelvaVel.REGULAR_FROGLIN,
            MelvaVel.TROPICAL_FROGLIN, MelvaVel.WOOLLY_FROGLIN, MelvaVel.MUSHROOM_FROGLIN_ID);
    private static final ResourceLocation GRAY_SHAMAN = new ResourceLocation("froglins", "gray_shaman_froglin");
    private static final ResourceLocation SKELETON_FROGLIN = new ResourceLocation("froglins", "skeleton_froglin");
    private static final ResourceLocation SCORCHED_FROGLIN = new ResourceLocation("froglins", "scorched_froglin");
    private static final ResourceLocation GRAY_RIDER = new ResourceLocation("froglins", "gray_rider_froglin");
    private static final ResourceLocation GRAY_FROGLING = new ResourceLocation("froglins", "gray_froglin");
    private static final ResourceLocation FROGRONK = new ResourceLocation("froglins", "frogronk");

    @Mod.EventBusSubscriber(modid = "melvavel", bus = Mod.EventBusSubscriber.Bus.FORGE)
    private static final class ForgeEvents {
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

        private static int compareTargets(Mob current, Mob left, Mob right) {
            int priority = Integer.compare(targetPriority(left), targetPriority(right));
            if (priority != 0) {
                return priority;
            }
            return Double.compare(current.m_20280_(left), current.m_20280_(right));
        }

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

        private static void manageTamedShaman(ServerLevel level, Mob shaman) {
            disableOriginalSummoning(shaman);
            manageTamedFollower(level, shaman);
        }

        private static void manageTamedScorched(ServerLevel level, Mob scorched, List<Mob> mobs, boolean hostageShortCut) {
            boolean tightPassage = isTightScorchedPassage(level, scorched);
            scorched.m_20242_(!tightPassage);
            scorched.f_19789_ = 0.0F;
            if (!tightPassage) {
                scorched.m_21573_().m_26573_();
                ensureScorchedIsAirborne(scorched);
                applyScorchedSeparation(scorched, mobs);
                lightlyDodgeProjectiles(level, scorched);
            }

            LivingEntity scorchedTarget = scorched.m_5448_();
            if (scorchedTarget != null
                    && (!scorchedTarget.m_6084_()
                    || scorched.m_20280_(scorchedTarget) > 256.0D
                    || !(scorchedTarget instanceof Mob hostile)
                    || !isHostileTarget(hostile)
                    || isFriendlyCombatant(hostile))) {
                scorched.m_6710_(null);
                scorchedTarget = null;
            }
            if (scorchedTarget == null && hostageShortCut) {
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
            Player player = level.m_46003_(scorched.getPersistentData().m_128342_("MelvaVelPlayerOwner"));
            if (player == null) {
                hoverInPlace(level, scorched);
                return;
            }
            scorched.m_21563_().m_24960_(player, 55.0F, 45.0F);
            double dx = player.m_20185_() - scorched.m_20185_();
            scorched.m_5616_((float) (Math.atan2(player.m_20189_() - scorched.m_20189_(), dx) * 180.0D / Math.PI) - 90.0F);
            double ownerDistance = scorched.m_20270_(player);
            double verticalSeparation = Math.abs(scorched.m_20186_() - player.m_20186_());
            // Too far from the owner to catch up by flying: teleport next to them.
            if (ownerDistance > 18.0D || ownerDistance > 8.0D && verticalSeparation > 5.0D) {
                teleportCompanionNearOwner(scorched, player, true);
                return;
            }
            Vec3 playerHorizontalVelocity = new Vec3(player.m_20184_().f_82479_, 0.0D, player.m_20184_().f_82481_);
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

        private static boolean isTightScorchedPassage(ServerLevel level, Mob scorched) {
            AABB box = scorched.m_20191_();
            boolean ceilingClose = !level.m_45756_(scorched, box.m_82386_(0.0D, Math.max(0.8D, scorched.m_20206_()), 0.0D));
            boolean wallBlocksEither = !level.m_45756_(scorched, box.m_82377_(0.55D, 0.0D, 0.04D))
                    || !level.m_45756_(scorched, box.m_82377_(0.04D, 0.0D, 0.55D));
            return ceilingClose && wallBlocksEither;
        }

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
                retreatTropical(tropical, target, now == retreatUntil - 100L);
                return;
            }
            tropical.getPersistentData().m_128473_("MelvaVelTropicalRetreatTarget");
            tropical.getPersistentData().m_128473_("MelvaVelTropicalRetreatUntilTick");
            if (tropical.m_5448_() != target) {
                tropical.m_6710_(target);
            }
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

        private static void pounceTropical(Mob tropical, LivingEntity target) {
            Vec3 flat = new Vec3(target.m_20185_() - tropical.m_20185_(), 0.0D, target.m_20189_() - tropical.m_20189_());
            if (flat.m_82556_() < 0.001D) {
                return;
            }
            Vec3 leap = flat.m_82541_();
            double vertical = tropical.m_20096_() ? 0.42D : 0.12D;
            tropical.m_20334_(leap.f_82479_ * 0.52D, vertical, leap.f_82481_ * 0.52D);
        }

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
            float yaw = (float) (Math.atan2(dz, dx) * (180.0F / Math.PI)) - 90.0F;
            tropical.m_146922_(yaw);
            tropical.m_5616_(yaw);
            tropical.m_5618_(yaw);
            tropical.m_21563_().m_24960_(target, 180.0F, 180.0F);
        }

        private static void flyToward(Mob scorched, Vec3 target, double speed) {
            Vec3 direction = target.m_82546_(scorched.m_20182_());
            if (direction.m_82556_() < 0.01D) {
                return;
            }
            Vec3 thrust = direction.m_82541_().m_82490_(speed);
            scorched.m_20256_(scorched.m_20184_().m_82490_(0.55D).m_82549_(thrust.m_82490_(0.45D)));
        }

        private static void ensureScorchedIsAirborne(Mob scorched) {
            if (scorched.m_20096_()) {
                Vec3 velocity = scorched.m_20184_();
                scorched.m_20334_(velocity.f_82479_, Math.max(velocity.f_82480_, 0.22D), velocity.f_82481_);
            }
        }

        private static boolean isWithinTargetSearchRange(Mob scorched, Mob candidate) {
            return Math.abs(scorched.m_20185_() - candidate.m_20185_()) <= 16.0D
                    && Math.abs(scorched.m_20186_() - candidate.m_20186_()) <= 16.0D
                    && Math.abs(scorched.m_20189_() - candidate.m_20189_()) <= 16.0D;
        }

        private static void hoverInPlace(ServerLevel level, Mob scorched) {
            double bob = Math.sin((level.m_46467_() + scorched.m_19879_() * 11L) * 0.14D) * 0.025D;
            scorched.m_20256_(scorched.m_20184_().m_82542_(0.72D, 0.55D, 0.72D).m_82520_(0.0D, bob, 0.0D));
        }

    }
}
