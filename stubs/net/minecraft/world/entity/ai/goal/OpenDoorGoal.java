// Stand-in of Minecraft's OpenDoorGoal for this mod: opens a shut wooden door in the mob's way.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;
    private BlockPos doorPos;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_21573_().m_26571_()) return false;
        BlockPos feet = mob.m_20183_();
        for (BlockPos p : new BlockPos[] {feet, feet.m_121945_(net.minecraft.core.Direction.m_122364_(mob.m_146908_()))}) {
            BlockState s = mob.m_9236_().m_8055_(p);
            // Any closed door block counts here, with no check that it is wooden as Minecraft
            // makes, and the door is looked for at the feet and the block ahead instead of along
            // the path.
            if (s.m_60734_() instanceof DoorBlock && !s.m_61143_(DoorBlock.f_52727_)) {
                doorPos = s.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? p.m_7495_() : p;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_8045_() { return closeDoor && forgetTime > 0; }

    @Override
    public void m_8056_() {
        forgetTime = 20;
        setOpen(true);
    }

    @Override
    public void m_8041_() { if (closeDoor) setOpen(false); }

    @Override
    public void m_8037_() { forgetTime--; }

    private void setOpen(boolean open) {
        for (BlockPos p : new BlockPos[] {doorPos, doorPos.m_7494_()}) {
            BlockState s = mob.m_9236_().m_8055_(p);
            if (s.m_60734_() instanceof DoorBlock) mob.m_9236_().m_7731_(p, s.m_61124_(DoorBlock.f_52727_, open), 10);
        }
    }
}
