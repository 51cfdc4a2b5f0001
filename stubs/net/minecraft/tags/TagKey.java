// Stand-in of Minecraft's TagKey for this mod: the name of a tag.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(String registry, ResourceLocation f_203868_) {
    /** location */
    public ResourceLocation location() { return f_203868_; }
}
