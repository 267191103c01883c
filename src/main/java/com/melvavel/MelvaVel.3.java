package com.melvavel;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("melvavel")
public final class MelvaVel {

    private static final ResourceLocation REGULAR_FROGLIN = new ResourceLocation("froglins", "froglin");
    private static final ResourceLocation TROPICAL_FROGLIN = new ResourceLocation("froglins", "tropical_froglin");
    private static final ResourceLocation WOOLLY_FROGLIN = new ResourceLocation("froglins", "woolly_froglin");
    public static final ResourceLocation MUSHROOM_FROGLIN_ID = new ResourceLocation("melvavel", "mushroom_froglin");
    private static final Set<ResourceLocation> FRIENDLY_TYPES = Set.of(REGULAR_FROGLIN, TROPICAL_FROGLIN, WOOLLY_FROGLIN,
            MUSHROOM_FROGLIN_ID);
    private static final ResourceLocation GRAY_SHAMAN = new ResourceLocation("froglins", "gray_shaman_froglin");
    private static final ResourceLocation SKELETON_FROGLIN = new ResourceLocation("froglins", "skeleton_froglin");
    private static final ResourceLocation SCORCHED_FROGLIN = new ResourceLocation("froglins", "scorched_froglin");
    private static final ResourceLocation GRAY_RIDER = new ResourceLocation("froglins", "gray_rider_froglin");
    private static final ResourceLocation FROGRONK = new ResourceLocation("froglins", "frogronk");
    private static final ResourceLocation RAW_FROG_MEAT = new ResourceLocation("froglins", "raw_frog_meat");

    @Mod.EventBusSubscriber(modid = "melvavel", bus = Mod.EventBusSubscriber.Bus.FORGE)
    private static final class ForgeEvents {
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
                if (!player.m_150110_().f_35937_) {
                    event.getItemStack().m_41774_(1);
                }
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

            if (!(target instanceof Mob mob) || !isBreedableFrog(entityTypeId)
                    || !(RAW_FROG_MEAT.equals(BuiltInRegistries.f_257033_.m_7981_(event.getItemStack().m_41720_()))
                    || isPlayerFriendlyFrog(mob) && event.getItemStack().m_150930_(Items.f_42780_))
                    || mob.m_21223_() >= mob.m_21233_()) {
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
                boolean isGrayShaman = GRAY_SHAMAN.equals(entityTypeId);
                boolean isScorchedFroglin = SCORCHED_FROGLIN.equals(entityTypeId);
                boolean isBasicFriendlyFroglin = FRIENDLY_TYPES.contains(entityTypeId);
                boolean isGrayRider = GRAY_RIDER.equals(entityTypeId);
                if (!isGrayShaman && !isScorchedFroglin && !isBasicFriendlyFroglin && !isGrayRider) {
                    return;
                }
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
                boolean correctItem = isGrayShaman ? event.getItemStack().m_150930_(Items.f_42500_)
                        : isGrayRider ? isRiderGold(event.getItemStack())
                        : isScorchedFroglin ? event.getItemStack().m_150930_(Items.f_42588_)
                        : MUSHROOM_FROGLIN_ID.equals(entityTypeId) ? isMushroomItem(event.getItemStack())
                        : REGULAR_FROGLIN.equals(entityTypeId) ? event.getItemStack().m_150930_(Items.f_42780_)
                        : TROPICAL_FROGLIN.equals(entityTypeId) ? event.getItemStack().m_150930_(Items.f_42533_)
                        : event.getItemStack().m_150930_(Items.f_42574_);
                if (player.m_6144_() && correctItem) {
                    if (!target.getPersistentData().m_128471_("MelvaVelBefriended")) {
                        if (MUSHROOM_FROGLIN_ID.equals(entityTypeId)) {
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
                        target.getPersistentData().m_128379_("MelvaVelBefriended", true);
                        target.getPersistentData().m_128362_("MelvaVelPlayerOwner", player.m_20148_());
                        target.getPersistentData().m_128379_("MelvaVelWaiting", false);
                        if (target instanceof LivingEntity living) {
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
                        if (isGrayShaman) {
                            target.m_9236_().m_6443_(LivingEntity.class, target.m_20191_().m_82400_(12.0),
                                    entity -> SKELETON_FROGLIN.equals(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()))
                                            && findNearestShaman(entity, 12.0)
                                            .map(shaman -> shaman.m_20148_().equals(target.m_20148_()))
                                            .orElse(false))
                                    .forEach(skeleton -> skeleton.getPersistentData()
                                            .m_128362_("MelvaVelShamanOwner", target.m_20148_()));
                        }
                        if (isGrayRider && target instanceof Mob rider && target.m_9236_() instanceof ServerLevel level) {
                            recruitNearbyGrayFroglings(level, rider, target);
                            tameAndRemountOriginalFrogronk(level, rider, player);
                            player.m_5661_(Component.m_237113_("Gray Rider, Frogronk, and squad tamed!"), true);
                        }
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
                mob.m_5634_(12.0f);
                if (!player.m_150110_().f_35937_) {
                    event.getItemStack().m_41774_(1);
                }
                player.m_5661_(Component.m_237113_("Froglin healed by 6 hearts."), true);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }
}
