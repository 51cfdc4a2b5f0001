// Stand-in of Minecraft's Heightmap for this mod: which blocks count as the top of a column.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES(s -> (blocksMotion(s) || s.m_278721_()) && !s.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }

        /** isOpaque: whether the block counts as the top */
        public Predicate<BlockState> m_64299_() { return isOpaque; }

        private static boolean blocksMotion(BlockState s) {
            return !s.m_60795_() && s.m_60734_().properties().hasCollision;
        }
    }
}
