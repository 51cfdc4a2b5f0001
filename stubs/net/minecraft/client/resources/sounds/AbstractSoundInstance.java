// Stand-in of Minecraft's AbstractSoundInstance for this mod: a sound's settings in fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * This stub keeps the SoundEvent itself and has no resolve step, unlike Minecraft, which stores
 * the event's location and looks the sound up through the SoundManager.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent event;
    protected final SoundSource source;
    protected final RandomSource random;
    /** volume */
    protected float f_119573_ = 1.0F;
    /** pitch */
    protected float f_119574_ = 1.0F;
    /** x */
    protected double f_119575_;
    /** y */
    protected double f_119576_;
    /** z */
    protected double f_119577_;
    /** looping */
    protected boolean f_119578_;
    /** delay */
    protected int f_119579_;
    /** relative */
    protected boolean f_119582_;
    protected Attenuation attenuation = Attenuation.LINEAR;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.event = event;
        this.source = source;
        this.random = random;
    }

    @Override
    public Attenuation m_7438_() { return attenuation; }

    @Override
    public SoundEvent event() { return event; }

    public SoundSource source() { return source; }

    @Override
    public float volume() { return f_119573_; }

    @Override
    public float pitch() { return f_119574_; }

    @Override
    public boolean looping() { return f_119578_; }

    public boolean relative() { return f_119582_; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + event + ", volume=" + f_119573_ + ", pitch=" + f_119574_ + "]";
    }
}
