// Stand-in of Minecraft's Registry for this mod (the stores are net.minecraftforge.registries.ForgeRegistry).
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** get: the value under this name, or null */
    T m_7745_(ResourceLocation key);
}
