// Stand-in of Minecraft's LevelChunkSection for this mod: the block states in 16 blocks of a chunk's height.
package net.minecraft.world.level.chunk;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Checks the exact set of states, unlike Minecraft's maybeHas, which reads the palette and may
 * report states no longer present.
 */
public class LevelChunkSection {
    private final Set<BlockState> states;

    public LevelChunkSection(Set<BlockState> states) {
        this.states = states;
    }

    Set<BlockState> states() { return states; }

    /** hasOnlyAir */
    public boolean m_188008_() { return states.stream().allMatch(BlockState::m_60795_); }

    /** maybeHas */
    public boolean m_63002_(Predicate<BlockState> predicate) { return states.stream().anyMatch(predicate); }
}
