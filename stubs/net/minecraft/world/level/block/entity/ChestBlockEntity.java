// Stand-in of Minecraft's ChestBlockEntity for this mod: 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
    private int openCount;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }
    /**
     * setChanged does nothing here, while Minecraft's marks the chunk for saving.
     */
    @Override public void m_6596_() { }
    /**
     * This only counts openers, with no lid sound or block event as in Minecraft.
     */
    @Override public void m_5856_(Player player) { openCount++; }
    @Override public void m_5785_(Player player) { openCount = Math.max(0, openCount - 1); }

    /** how many players have it open */
    public int openCount() { return openCount; }
}
