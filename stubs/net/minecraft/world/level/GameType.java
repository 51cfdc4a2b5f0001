// Stand-in of Minecraft's GameType for this mod.
package net.minecraft.world.level;

/**
 * No ADVENTURE here, so SPECTATOR's ordinal is 2, not 3 as in Minecraft.
 */
public enum GameType { SURVIVAL, CREATIVE, SPECTATOR }
