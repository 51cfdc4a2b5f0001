// Stand-in of Minecraft's TickableSoundInstance for this mod: a sound the sound manager ticks.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    /** isStopped */
    boolean m_7801_();

    /** tick */
    void m_7788_();
}
