// Stand-in of Forge's NetworkDirection for this mod.
package net.minecraftforge.network;

/**
 * Forge's login directions are absent.
 */
public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
