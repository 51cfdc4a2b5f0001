// Stand-in of Minecraft's Pose for this mod.
package net.minecraft.world.entity;

public enum Pose { STANDING }
