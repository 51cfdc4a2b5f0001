// Stand-in of Minecraft's BlockEntity for this mod: the data a placed block carries.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockPos f_58858_;
    protected Level f_58857_;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.f_58858_ = pos.m_7949_();
    }

    /** setLevel */
    public void m_142339_(Level level) { this.f_58857_ = level; }
    /** setChanged */
    public void m_6596_() { }
}
