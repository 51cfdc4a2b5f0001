// Stand-in of Minecraft's SpawnGroupData for this mod.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
