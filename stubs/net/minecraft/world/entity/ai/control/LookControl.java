// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    private Entity lookAtEntity;

    public void m_24960_(Entity entity, float maxYRotSpeed, float maxXRotAngle) {
        lookAtEntity = entity;
    }

    public Entity getLookAtEntity() {
        return lookAtEntity;
    }
}
