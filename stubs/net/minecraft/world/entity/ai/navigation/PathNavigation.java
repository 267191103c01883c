// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private Entity targetEntity;
    private Vec3 targetPos;
    private double speed;

    /**
     * Only records the target and returns true, while Minecraft builds a path, may return false,
     * and moves the mob.
     */
    public boolean m_5624_(Entity entity, double speed) {
        this.targetEntity = entity;
        this.targetPos = entity.m_20182_();
        this.speed = speed;
        return true;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        targetEntity = null;
        targetPos = null;
        speed = 0.0D;
    }

    public Entity getTargetEntity() {
        return targetEntity;
    }

    public Vec3 getTargetPos() {
        return targetPos;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean isInProgress() {
        return targetPos != null;
    }
}
