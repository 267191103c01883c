// Stand-in for the Froglins mod (net.rbk.froglins), written from this mod's callers.
package net.rbk.froglins.Entidades.AI;

import net.minecraft.world.entity.ai.goal.Goal;

/** The gray rider's mounting goal; does nothing here. */
public class RideWhenIdleGoal extends Goal {
}
