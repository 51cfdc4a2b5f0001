// Stand-in of Minecraft's MoverType for this mod.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER }
