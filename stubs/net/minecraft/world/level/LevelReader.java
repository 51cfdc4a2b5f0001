// Stand-in of Minecraft's LevelReader for this mod: reads light, height, biome and loaded state.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    /** getBrightness */
    int m_45517_(LightLayer layer, BlockPos pos);
    /** canSeeSky */
    boolean m_45527_(BlockPos pos);
    /** getMaxLocalRawBrightness */
    int m_46803_(BlockPos pos);
    /** getHeight */
    int m_6924_(Heightmap.Types type, int x, int z);
    /** getHeightmapPos */
    BlockPos m_5452_(Heightmap.Types type, BlockPos pos);
    /** getBiome */
    Holder<Biome> m_204166_(BlockPos pos);
    /** hasChunkAt */
    boolean m_46749_(BlockPos pos);
    /** isLoaded */
    boolean m_46805_(BlockPos pos);
    /** getMinBuildHeight */
    int m_141937_();
    /** getMaxBuildHeight */
    int m_151558_();
    /** getSeaLevel */
    int m_5736_();
    /** noCollision */
    boolean m_45756_(Entity entity, AABB box);
}
