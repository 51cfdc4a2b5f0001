/*
 * Drives client-side effects for the nearest living squatter within 80 blocks, based on its phase.
 * At the end of each client tick the phase selects up to three sounds: looping music in
 * PHASE_SCARE_1, a one-shot escape sound in the fleeing, escape and digging phases, and an item
 * sound repeated while stealing. Each sound is held in a static field so later ticks can refresh,
 * fade or replace it. The sounds track the squatter's position and fade out on their own once it
 * dies or, for the item sound, leaves the stealing phase. Separate handlers block movement input
 * in the frozen and first two scare phases, and shake the camera from PHASE_SCARE_2 upward.
 */
package fr.drasator.client;

import fr.drasator.entity.SquatterEntity;
import fr.drasator.init.ModSounds;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel", value = Dist.CLIENT)
public final class SquatterClient {
    private static SquatterMusicSound musicSound;
    private static SquatterMusicSound escapeSound;
    private static SquatterItemSound itemSound;
    /**
     * Entity id of the squatter the escape sound last started for; -1 stands for none.
     */
    private static int lastEscapeEntityId = -1;

    private SquatterClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Each handler repeats the nearest-squatter lookup; with no player or level the squatter
        // is null and all three sounds fade out.
        SquatterEntity squatter = player == null || minecraft.f_91073_ == null ? null : findRelevantSquatter(player);

        boolean shouldPlayMusic = squatter != null && squatter.getPhase() == SquatterEntity.PHASE_SCARE_1;
        boolean shouldPlayEscape = squatter != null && isEscapePhase(squatter.getPhase());
        boolean shouldPlayItem = squatter != null && squatter.getPhase() == SquatterEntity.PHASE_STEALING;

        if (shouldPlayMusic) {
            if (musicSound == null || musicSound.m_7801_()) {
                musicSound = new SquatterMusicSound(squatter, ModSounds.SQUATTER_MUSIC.get(), 1.35F, true);
                minecraft.m_91106_().m_120367_(musicSound);
            } else {
                // keepPlaying points the sound at the current squatter object, cancels any
                // fade-out in progress and resets the fade timer.
                musicSound.keepPlaying(squatter);
            }
        } else if (musicSound != null) {
            musicSound.fadeOut();
            if (musicSound.m_7801_()) {
                musicSound = null;
            }
        }

        if (shouldPlayEscape) {
            // The escape sound starts only once per squatter
            if (escapeSound != null && !escapeSound.m_7801_() || squatter.m_19879_() == lastEscapeEntityId) {
                // Only an instance that is still playing is refreshed; a finished one is left
                // alone.
                if (escapeSound != null && !escapeSound.m_7801_()) {
                    escapeSound.keepPlaying(squatter);
                }
            } else {
                lastEscapeEntityId = squatter.m_19879_();
                escapeSound = new SquatterMusicSound(squatter, ModSounds.SQUATTER_ESCAPE.get(), 1.45F, false);
                minecraft.m_91106_().m_120367_(escapeSound);
            }
        } else if (escapeSound != null) {
            escapeSound.fadeOut();
            if (escapeSound.m_7801_()) {
                escapeSound = null;
            }
        } else if (squatter == null) {
            lastEscapeEntityId = -1;
        }

        if (shouldPlayItem) {
            // The item sound does not loop, so besides a missing or stopped instance it is also
            // replaced when the sound manager no longer reports it as active.
            if (itemSound == null || itemSound.m_7801_() || !minecraft.m_91106_().m_120403_(itemSound)) {
                itemSound = new SquatterItemSound(squatter);
                minecraft.m_91106_().m_120367_(itemSound);
            } else {
                itemSound.keepPlaying(squatter);
            }
        } else if (itemSound != null) {
            itemSound.fadeOut();
            if (itemSound.m_7801_()) {
                itemSound = null;
            }
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || !shouldFreezePlayer(player)) {
            return;
        }

        // Zeroes both movement impulses and clears jump and sneak on every input update, so the
        // player cannot walk, jump or sneak during these phases.
        event.getInput().f_108566_ = 0.0F;
        event.getInput().f_108567_ = 0.0F;
        event.getInput().f_108572_ = false;
        event.getInput().f_108573_ = false;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        SquatterEntity squatter = findRelevantSquatter(player);
        // The shake covers every phase whose value is at least PHASE_SCARE_2, which depends on the
        // numeric order of the phase constants.
        if (squatter == null || squatter.getPhase() < SquatterEntity.PHASE_SCARE_2) {
            return;
        }

        double time = player.f_19797_ + event.getPartialTick();
        event.setYaw((float) (event.getYaw() + Math.sin(time * 5.2D) * 0.16D));
        event.setPitch((float) (event.getPitch() + Math.cos(time * 6.1D) * 0.12D));
        event.setRoll((float) (event.getRoll() + Math.sin(time * 7.4D) * 0.08D));
    }

    private static SquatterEntity findRelevantSquatter(LocalPlayer player) {
        // Returns the living squatter within 80 blocks of the player's bounding box with the
        // smallest squared distance, or null when there is none.
        return player.m_9236_()
                .m_6443_(SquatterEntity.class, player.m_20191_().m_82400_(80.0D), LivingEntity::m_6084_)
                .stream()
                .min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    private static boolean isEscapePhase(int phase) {
        return phase == SquatterEntity.PHASE_FLEEING || phase == SquatterEntity.PHASE_ESCAPE || phase == SquatterEntity.PHASE_DIGGING;
    }

    private static boolean shouldFreezePlayer(LocalPlayer player) {
        SquatterEntity squatter = findRelevantSquatter(player);
        if (squatter == null) {
            return false;
        }

        int phase = squatter.getPhase();
        return phase == SquatterEntity.PHASE_FROZEN || phase == SquatterEntity.PHASE_SCARE_1 || phase == SquatterEntity.PHASE_SCARE_2;
    }

    /**
     * Non-looping sound placed at the squatter, plus an extra copy played every 40 ticks while
     * stealing goes on.
     */
    private static final class SquatterItemSound extends AbstractTickableSoundInstance {
        private static final int REPLAY_INTERVAL_TICKS = 40;
        private static final int FADE_OUT_TICKS = 12;

        private SquatterEntity squatter;
        private boolean fadingOut;
        private int fadeTimer;
        private int replayTimer;

        private SquatterItemSound(SquatterEntity squatter) {
            super(ModSounds.SQUATTER_ITEM.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.squatter = squatter;
            this.f_119578_ = false;
            this.f_119579_ = 0;
            // Volume starts at 1.8, the same level the fade-out scales down from and the replays
            // use.
            this.f_119573_ = 1.80F;
            this.f_119574_ = 1.0F;
            this.f_119582_ = false;
            updatePosition();
        }

        @Override
        public void m_7788_() {
            // The sound checks its squatter on every tick, so it can start fading before the
            // client tick sees the phase change.
            if (squatter == null || !squatter.m_6084_() || squatter.getPhase() != SquatterEntity.PHASE_STEALING) {
                fadeOut();
            } else {
                updatePosition();
            }

            if (fadingOut) {
                fadeTimer++;
                // Linear fade over 12 ticks from 1.8: after 6 ticks the volume is 1.8 × 0.5 = 0.9,
                // and at tick 12 it reaches zero and the sound stops.
                this.f_119573_ = Math.max(0.0F, 1.80F * (1.0F - (fadeTimer / (float) FADE_OUT_TICKS)));
                if (fadeTimer >= FADE_OUT_TICKS) {
                    this.m_119609_();
                }
            } else {
                // While not fading, every 40th tick plays a separate copy of the item sound at the
                // squatter through the level, with pitch drawn between 0.92 and 1.08.
                replayTimer++;
                if (replayTimer >= REPLAY_INTERVAL_TICKS) {
                    replayTimer = 0;
                    Minecraft minecraft = Minecraft.m_91087_();
                    if (minecraft.m_91106_() != null && squatter != null && squatter.m_6084_()) {
                        minecraft.f_91073_.m_7785_(
                                squatter.m_20185_(),
                                squatter.m_20186_(),
                                squatter.m_20189_(),
                                ModSounds.SQUATTER_ITEM.get(),
                                SoundSource.HOSTILE,
                                1.80F,
                                0.92F + RandomSource.m_216327_().m_188501_() * 0.16F,
                                false);
                    }
                }
            }
        }

        private void keepPlaying(SquatterEntity squatter) {
            this.squatter = squatter;
            this.fadingOut = false;
            this.fadeTimer = 0;
            updatePosition();
        }

        private void fadeOut() {
            // The guard keeps repeated fadeOut calls, from both the client tick and this sound's
            // tick, from restarting the fade timer.
            if (!fadingOut) {
                fadingOut = true;
                fadeTimer = 0;
            }
        }

        private void updatePosition() {
            if (squatter != null) {
                this.f_119575_ = squatter.m_20185_();
                this.f_119576_ = squatter.m_20186_();
                this.f_119577_ = squatter.m_20189_();
            }
        }
    }

    /**
     * Sound that follows a squatter; it is used both for the looping music and for the non-looping
     * escape sound, each with its own maximum volume.
     */
    private static final class SquatterMusicSound extends AbstractTickableSoundInstance {
        private static final int FADE_OUT_TICKS = 35;

        private SquatterEntity squatter;
        private boolean fadingOut;
        private int fadeTimer;
        private final float maxVolume;

        private SquatterMusicSound(SquatterEntity squatter, SoundEvent sound, float maxVolume, boolean looping) {
            super(sound, SoundSource.HOSTILE, RandomSource.m_216327_());
            this.squatter = squatter;
            this.f_119578_ = looping;
            this.f_119579_ = 0;
            // Starts at 0.05 and rises by 0.07 per tick up to maxVolume: for the music at 1.35
            // that takes 19 ticks, and for the escape sound at 1.45 about 20.
            this.f_119573_ = 0.05F;
            this.maxVolume = maxVolume;
            this.f_119574_ = 1.0F;
            this.f_119582_ = false;
            updatePosition();
        }

        @Override
        public void m_7788_() {
            if (squatter == null || !squatter.m_6084_()) {
                fadeOut();
            } else {
                updatePosition();
            }

            if (fadingOut) {
                fadeTimer++;
                // The fade is computed from maxVolume, not from the current level: at 1.35 the
                // volume after 7 ticks is 1.35 × 0.8 = 1.08, and after 35 ticks it is zero and the
                // sound stops.
                this.f_119573_ = Math.max(0.0F, maxVolume * (1.0F - fadeTimer / (float) FADE_OUT_TICKS));
                if (fadeTimer >= FADE_OUT_TICKS) {
                    this.m_119609_();
                }
            } else {
                this.f_119573_ = Math.min(maxVolume, this.f_119573_ + 0.07F);
            }
        }

        private void keepPlaying(SquatterEntity squatter) {
            this.squatter = squatter;
            this.fadingOut = false;
            this.fadeTimer = 0;
            updatePosition();
        }

        private void fadeOut() {
            if (!fadingOut) {
                fadingOut = true;
                fadeTimer = 0;
            }
        }

        /**
         * Copies the squatter's current coordinates into the sound position so the sound moves
         * with it; with no squatter the last position stays.
         */
        private void updatePosition() {
            if (squatter != null) {
                this.f_119575_ = squatter.m_20185_();
                this.f_119576_ = squatter.m_20186_();
                this.f_119577_ = squatter.m_20189_();
            }
        }
    }
}
