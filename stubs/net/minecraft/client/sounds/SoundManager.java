// Stand-in of Minecraft's SoundManager for this mod: records the sounds played and stopped, ticks tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<TickableSoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> stopped = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof TickableSoundInstance tickable && !tickable.m_7801_()) {
            playing.add(tickable);
        }
    }

    /** isActive: the sound is still playing (the stand-in has no device, so no clip ends by itself) */
    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }

    /** One client tick: ticks each playing tickable sound; those that stop leave the playing list. */
    public void tick() {
        for (TickableSoundInstance sound : new ArrayList<>(playing)) {
            if (!sound.m_7801_()) sound.m_7788_();
            if (sound.m_7801_()) {
                playing.remove(sound);
                stopped.add(sound);
            }
        }
    }

    /** Every sound played, in order. */
    public List<SoundInstance> played() { return Collections.unmodifiableList(played); }

    /** The tickable sounds still playing. */
    public List<TickableSoundInstance> playing() { return Collections.unmodifiableList(playing); }

    /** The tickable sounds that stopped, in order. */
    public List<SoundInstance> stopped() { return Collections.unmodifiableList(stopped); }
}
