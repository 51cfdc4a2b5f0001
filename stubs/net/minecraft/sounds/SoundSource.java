// Stand-in of Minecraft's SoundSource for this mod: the volume channels.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, HOSTILE, NEUTRAL, AMBIENT
}
