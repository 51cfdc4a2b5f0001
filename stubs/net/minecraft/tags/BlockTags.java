// Stand-in of Minecraft's BlockTags for this mod: the block tags the mod asks about.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = new TagKey<>("block", new ResourceLocation("leaves"));
    /** LOGS */
    public static final TagKey<Block> f_13106_ = new TagKey<>("block", new ResourceLocation("logs"));
    /** IMPERMEABLE */
    public static final TagKey<Block> f_13049_ = new TagKey<>("block", new ResourceLocation("impermeable"));
}
