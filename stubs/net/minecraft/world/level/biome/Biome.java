// Stand-in of Minecraft's Biome for this mod: a name and its tags.
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;

/**
 * This stub keeps the tags on the biome itself; in Minecraft, the biome's holder carries them.
 */
public class Biome {
    public static final Biome PLAINS = new Biome("plains", Set.of());
    public static final Biome FOREST = new Biome("forest", Set.of(BiomeTags.f_207611_));

    private final String name;
    private final Set<TagKey<Biome>> tags;

    public Biome(String name, Set<TagKey<Biome>> tags) {
        this.name = name;
        this.tags = tags;
    }

    public Set<TagKey<Biome>> tags() { return tags; }

    @Override
    public String toString() { return name; }
}
