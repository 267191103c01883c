// Stand-in for the Froglins mod (net.rbk.froglins), written from this mod's callers.
package net.rbk.froglins.Entidades.Entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.rbk.froglins.Entidades.AI.RideWhenIdleGoal;
import net.rbk.froglins.Entidades.AI.SummonSkeletonsGoal;

/** The gray froglins, the skeleton, the scorched froglin and the frogronk; ageable, so they have babies. */
public class HostileFroglin extends AgeableMob implements Enemy {
    private int variant;

    public HostileFroglin(EntityType<? extends HostileFroglin> type, Level level) {
        super(type, level);
        String id = String.valueOf(BuiltInRegistries.f_256780_.m_7981_(type));
        if (id.equals("froglins:gray_rider_froglin")) {
            f_21345_.m_25352_(1, new RideWhenIdleGoal());
        } else if (id.equals("froglins:gray_shaman_froglin")) {
            f_21345_.m_25352_(1, new SummonSkeletonsGoal());
        }
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public int getVariant() {
        return variant;
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        tag.m_128405_("variante", variant);
        return tag;
    }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return (AgeableMob) m_6095_().m_20615_(level);
    }
}
