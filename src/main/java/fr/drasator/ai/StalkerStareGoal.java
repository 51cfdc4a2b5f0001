/*
 * Goal for a stalker that ignores its entity and whose only check returns false.
 */
package fr.drasator.ai;

import fr.drasator.entity.StalkerEntity;

import net.minecraft.world.entity.ai.goal.Goal;

public class StalkerStareGoal extends Goal {
    public StalkerStareGoal(StalkerEntity entity) {
    }

    @Override
    public boolean m_8036_() {
        return false;
    }
}
