// Stand-in of Minecraft's SoundInstance for this mod.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    /** getAttenuation */
    Attenuation m_7438_();

    /** The sound event it plays. */
    SoundEvent event();

    float volume();

    float pitch();

    boolean looping();
}
