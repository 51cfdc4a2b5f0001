// Stand-in of Minecraft's Packet for this mod.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
