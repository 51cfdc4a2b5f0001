// Stand-in of Minecraft's ServerChunkCache for this mod: hands out chunk views of the level.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** getChunkNow: a loaded chunk, or null */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return level.m_46805_(new BlockPos(chunkX << 4, 0, chunkZ << 4)) ? new LevelChunk(level, chunkX, chunkZ) : null;
    }
}
