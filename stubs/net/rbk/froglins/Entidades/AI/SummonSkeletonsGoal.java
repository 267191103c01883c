// Stand-in for the Froglins mod (net.rbk.froglins), written from this mod's callers.
package net.rbk.froglins.Entidades.AI;

import net.minecraft.world.entity.ai.goal.Goal;

/** The gray shaman's summoning goal; does nothing here. */
public class SummonSkeletonsGoal extends Goal {
}
