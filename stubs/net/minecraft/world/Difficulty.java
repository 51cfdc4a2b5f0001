// Stand-in of Minecraft's Difficulty for this mod.
package net.minecraft.world;

public enum Difficulty { PEACEFUL, NORMAL }
