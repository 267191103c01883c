// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private final Entity owner;

    /**
     * Unlike Minecraft, which sets the owner separately, this constructor fixes the owner and
     * moves to its x, the given y, and its z.
     */
    protected Projectile(EntityType<? extends Projectile> type, Level level, Entity owner, double y) {
        super(type, level);
        this.owner = owner;
        m_6034_(owner.m_20185_(), y, owner.m_20189_());
    }

    public Entity m_19749_() {
        return owner;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275D * inaccuracy;
        Vec3 motion = new Vec3(x, y, z).m_82541_().m_82520_(triangle(spread), triangle(spread), triangle(spread)).m_82490_(velocity);
        m_20256_(motion);
        m_146922_((float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(motion.f_82480_, Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_))));
    }

    private double triangle(double spread) {
        return spread * (m_217043_().m_188500_() - m_217043_().m_188500_());
    }
}
