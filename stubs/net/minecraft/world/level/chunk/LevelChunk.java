// Stand-in of Minecraft's LevelChunk for this mod: a view of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    private boolean inside(BlockPos p) { return p.m_123341_() >> 4 == x && p.m_123343_() >> 4 == z; }

    /** getBlockEntities */
    public Map<BlockPos, BlockEntity> m_62954_() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        level.blockEntities().forEach((p, be) -> { if (inside(p)) out.put(p, be); });
        return out;
    }

    /** getSections: one per 16 blocks of height, each with the states it holds */
    public LevelChunkSection[] m_7103_() {
        int min = level.m_141937_(), count = (level.m_151558_() - min) >> 4;
        LevelChunkSection[] sections = new LevelChunkSection[count];
        for (int i = 0; i < count; i++) {
            Set<BlockState> states = new HashSet<>();
            int y0 = min + (i << 4);
            // Only the column at the chunk's corner is sampled, plus the level's placed blocks
            // inside the chunk, whereas Minecraft's sections hold the states of every block in
            // their 16x16x16 cube.
            for (int y = y0; y < y0 + 16; y++) states.add(level.m_8055_(new BlockPos(x << 4, y, z << 4)));
            sections[i] = new LevelChunkSection(states);
        }
        level.placedBlocks().forEach((p, s) -> {
            if (inside(p)) sections[(p.m_123342_() - min) >> 4].states().add(s);
        });
        return sections;
    }
}
