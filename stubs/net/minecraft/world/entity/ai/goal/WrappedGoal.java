// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final Goal goal;

    WrappedGoal(Goal goal) {
        this.goal = goal;
    }

    public Goal m_26015_() {
        return goal;
    }
}
