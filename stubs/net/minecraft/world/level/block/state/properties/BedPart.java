// Stand-in of Minecraft's BedPart for this mod.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    FOOT
}
