// Stand-in of Minecraft's EntityDataSerializer for this mod: the type of a synched value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
