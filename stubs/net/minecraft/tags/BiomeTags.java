// Stand-in of Minecraft's BiomeTags for this mod.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class BiomeTags {
    /** IS_FOREST */
    public static final TagKey<Biome> f_207611_ = new TagKey<>("worldgen/biome", new ResourceLocation("is_forest"));
}
