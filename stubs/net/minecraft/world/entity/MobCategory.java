// Stand-in of Minecraft's MobCategory for this mod.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, MISC }
