// Stand-in of Minecraft's ServerLevelAccessor for this mod.
package net.minecraft.world.level;

/**
 * Empty here; Minecraft's declares getLevel, which returns the server level.
 */
public interface ServerLevelAccessor extends LevelAccessor {
}
