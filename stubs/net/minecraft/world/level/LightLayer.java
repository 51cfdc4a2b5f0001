// Stand-in of Minecraft's LightLayer for this mod.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
