// Stand-in of Minecraft's TorchBlock for this mod: gives light, no collision.
package net.minecraft.world.level.block;

public class TorchBlock extends Block {
    public TorchBlock(Properties properties) {
        super(properties);
    }
}
