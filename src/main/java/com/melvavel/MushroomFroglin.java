/*
 * Makes a Froglin whose texture switches between a wild and a tamed one based on a befriended flag
 * kept in persistent data. On every server tick, the boolean stored under "MelvaVelBefriended" is
 * copied into a synced Boolean entry, and getVariantTextures reads that entry to return one
 * texture. Offspring come from the MUSHROOM_FROGLIN registry entry.
 */
package com.melvavel;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.rbk.froglins.Entidades.Entity.Froglin;

public final class MushroomFroglin extends Froglin {
    /**
     * Boolean synced entry tied to this class; it carries the tamed look from the server to
     * clients.
     */
    private static final EntityDataAccessor<Boolean> TAMED_APPEARANCE = SynchedEntityData.m_135353_(
            MushroomFroglin.class,
            EntityDataSerializers.f_135035_
    );
    private static final ResourceLocation WILD_TEXTURE = new ResourceLocation(
            "melvavel",
            "textures/entity/mushroom_froglin_burgundy_v3.png"
    );
    private static final ResourceLocation TAMED_TEXTURE = new ResourceLocation(
            "melvavel",
            "textures/entity/mushroom_froglin_red_v7.png"
    );

    public MushroomFroglin(EntityType<? extends MushroomFroglin> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Froglin.createAttributes();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registered as false, so an entity shows the wild texture until a server tick finds the
        // flag set.
        this.f_19804_.m_135372_(TAMED_APPEARANCE, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Server side: mirror the persistent befriended flag into synced data so clients pick the right texture
        if (!this.m_9236_().m_5776_()) {
            boolean tamed = this.getPersistentData().m_128471_("MelvaVelBefriended");
            // Comparing first means the entry is set only when the flag has flipped, for example
            // from false to true after befriending.
            if (this.f_19804_.m_135370_(TAMED_APPEARANCE) != tamed) {
                this.f_19804_.m_135381_(TAMED_APPEARANCE, tamed);
            }
        }
    }

    public boolean hasTamedAppearance() {
        return this.f_19804_.m_135370_(TAMED_APPEARANCE);
    }

    public List<ResourceLocation> getVariantTextures() {
        // The list always holds exactly one texture: the tamed one when the synced flag is true,
        // otherwise the wild one.
        return List.of(this.hasTamedAppearance() ? TAMED_TEXTURE : WILD_TEXTURE);
    }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        // The partner is never consulted; the child is always a new entity of the registered
        // MUSHROOM_FROGLIN type in the given level.
        return MelvaVel.MUSHROOM_FROGLIN.get().m_20615_(level);
    }
}
