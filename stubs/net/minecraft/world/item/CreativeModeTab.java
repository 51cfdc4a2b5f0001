// Stand-in of Minecraft's CreativeModeTab for this mod.
package net.minecraft.world.item;

/**
 * Empty here; Minecraft's tab holds its title, icon and items.
 */
public class CreativeModeTab {
}
