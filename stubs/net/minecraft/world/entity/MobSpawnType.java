// Stand-in of Minecraft's MobSpawnType for this mod: why a mob came into the world.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, TRIGGERED, SPAWN_EGG, COMMAND
}
