// Stand-in of Minecraft's DoubleBlockHalf for this mod.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER,
    LOWER
}
