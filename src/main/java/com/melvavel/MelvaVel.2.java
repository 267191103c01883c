package com.melvavel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("melvavel")
public final class MelvaVel {
	private static final ResourceLocation TROPICAL_FROGLIN = new ResourceLocation("froglins", "tropical_froglin");
	private static final ResourceLocation WOOLLY_FROGLIN = new ResourceLocation("froglins", "woolly_froglin");
	private static final Set<ResourceLocation> FRIENDLY_TYPES = Set.of(
			REGULAR_FROGLIN, TROPICAL_FROGLIN, WOOLLY_FROGLIN, MUSHROOM_FROGLIN_ID
	);
	private static final ResourceLocation GRAY_SHAMAN = new ResourceLocation("froglins", "gray_shaman_froglin");
	private static final ResourceLocation SKELETON_FROGLIN = new ResourceLocation("froglins", "skeleton_froglin");
	private static final ResourceLocation SCORCHED_FROGLIN = new ResourceLocation("froglins", "scorched_froglin");
	private static final ResourceLocation GRAY_RIDER = new ResourceLocation("froglins", "gray_rider_froglin");
	private static final ResourceLocation GRAY_FROGLING = new ResourceLocation("froglins", "gray_froglin");
	private static final ResourceLocation FROGRONK = new ResourceLocation("froglins", "frogronk");

	@Mod.EventBusSubscriber(modid = "melvavel", bus = Mod.EventBusSubscriber.Bus.FORGE)
	private static final class ForgeEvents {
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
			if (!SKELETON_FROGLIN.equals(typeId)) {
				return;
			}
			// A befriended shaman keeps at most four skeletons of its own; extra ones don't spawn
			findNearestShaman(entity, 8.0D).ifPresent(shaman -> {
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

		@SubscribeEvent
		public static void onLevelTick(TickEvent.LevelTickEvent event) {
			if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel serverLevel)) {
				return;
			}

			List<Entity> entities = new ArrayList<>();
			serverLevel.m_8583_().forEach(entities::add);
			List<Mob> mobs = entities.stream()
					.filter(Mob.class::isInstance)
					.map(Mob.class::cast)
					.toList();
			List<ServerPlayer> players = serverLevel.m_6907_();
			cacheRiderRecruits(serverLevel, entities);
			for (Mob mob : mobs) {
				keepOwnedCompanionNearPlayer(serverLevel, mob);
			}
			boolean tenthTick = serverLevel.m_46467_() % 10L == 0L;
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
					if (getFrogronkVariant(entity) == 0) {
						Player player = findNearestOfferingPlayer(entity, players, MelvaVel::isOfferingRawFrogMeat);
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
					Player player = findNearestOfferingPlayer(entity, players, MelvaVel::isOfferingNetherWart);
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
					Player player = findNearestOfferingPlayer(entity, players, MelvaVel::isOfferingBone);
					if (player == null) {
						continue;
					}
					mob.m_6710_(null);
					mob.m_21573_().m_5624_(player, 0.65D);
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
					Player player = findNearestOfferingPlayer(entity, players, MelvaVel::isOfferingGold);
					if (player != null) {
						calmGrayRiderGroup(mob, player);
					}
				}
			}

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
					if (currentTarget != null && currentTarget.m_6084_()
							&& (!(currentTarget instanceof Mob currentMob) || !isHostileTarget(currentMob) || isFriendlyCombatant(currentMob))) {
						mob.m_6710_(null);
					}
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

			for (Entity entity : entities) {
				if (entity instanceof Mob mob
						&& GRAY_SHAMAN.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))
						&& mob.getPersistentData().m_128471_("MelvaVelBefriended")) {
					runTamedSummoning(serverLevel, mob);
					runTamedHealing(serverLevel, mob);
				}
			}
		}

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

		private static long cachedRecruitTick = Long.MIN_VALUE;
		private static ServerLevel cachedRecruitLevel;
		private static Map<UUID, List<Mob>> cachedRiderRecruits = Map.of();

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

	}
}
