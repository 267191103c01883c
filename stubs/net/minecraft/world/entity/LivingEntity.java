// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final List<InteractionHand> brokenHands = new ArrayList<>();
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private LivingEntity lastHurtByMob;
    private float health;
    public float f_20883_;
    public float f_20885_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        attributes = supplier != null ? supplier.createInstances() : Map.of(Attributes.f_22276_, new AttributeInstance(Attributes.f_22276_));
        health = m_21233_();
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21172_(Attribute attribute) {
        AttributeInstance instance = m_21051_(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.m_22135_();
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return (float) m_21172_(Attributes.f_22276_);
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    /**
     * No Forge heal event is posted, so nothing can change or cancel the amount.
     */
    public void m_5634_(float amount) {
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    public boolean m_6162_() {
        return false;
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity attacker) {
        lastHurtByMob = attacker;
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public void m_21190_(InteractionHand hand) {
        // Only records the hand, while Minecraft broadcasts the item-break effect.
        brokenHands.add(hand);
    }

    public List<InteractionHand> getBrokenHands() {
        return brokenHands;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public void addEffect(MobEffectInstance effect) {
        // Replaces any current instance outright, while Minecraft merges, keeping the stronger or
        // longer effect, and can refuse it.
        effects.put(effect.getEffect(), effect);
    }

    public boolean m_20984_(double x, double y, double z, boolean broadcastTeleport) {
        // Always moves and succeeds, while Minecraft first looks for free ground and can fail.
        m_6034_(x, y, z);
        return true;
    }

    public boolean m_142582_(Entity other) {
        // Only compares levels, while Minecraft also ray-casts for blocks and fails beyond 128
        // blocks.
        return other.m_9236_() == m_9236_();
    }

    public void m_5616_(float yHeadRot) {
        f_20885_ = yHeadRot;
    }

    public void m_5618_(float yBodyRot) {
        f_20883_ = yBodyRot;
    }
}
