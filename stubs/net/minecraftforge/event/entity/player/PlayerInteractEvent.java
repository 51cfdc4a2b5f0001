// Stand-in of Forge's PlayerInteractEvent for this mod.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }

    /** The stack in the interacting hand. */
    public ItemStack getItemStack() { return getEntity().m_21120_(hand); }

    /** What the interaction returns when the event is canceled. */
    public void setCancellationResult(InteractionResult result) { cancellationResult = result; }

    public InteractionResult getCancellationResult() { return cancellationResult; }

    /** A player right-clicks the block at pos; canceled, the block and the item are not used. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player, hand, pos);
        }
    }
}
