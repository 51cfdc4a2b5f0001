// Stand-in of Minecraft's Tag for this mod.
package net.minecraft.nbt;

public interface Tag {
}
