// Stand-in of Minecraft's GroundPathNavigation for this mod.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** setCanOpenDoors */
    public void m_26477_(boolean v) { this.canOpenDoors = v; }

    /** setCanPassDoors */
    public void m_148214_(boolean v) { this.canPassDoors = v; }
}
