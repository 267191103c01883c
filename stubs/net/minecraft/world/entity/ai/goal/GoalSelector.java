// Stand-in for Minecraft 1.20.1 (net.minecraft), written from this mod's callers.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    /**
     * The priority is dropped, while Minecraft's wrapped goal keeps it for ordering.
     */
    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(goal));
    }

    public void m_25363_(Goal goal) {
        availableGoals.removeIf(wrapped -> wrapped.m_26015_() == goal);
    }

    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }
}
