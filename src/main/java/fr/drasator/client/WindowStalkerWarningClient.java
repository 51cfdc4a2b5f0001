/*
 * Drives client-side sound, a HUD warning and camera sway for the nearest live WindowStalkerEntity
 * within range of the local player. onClientTick reads that stalker's state each tick. It plays a
 * one-off spotted sound for each new stalker id, runs looping chase music while the stalker is
 * ambushing, and plays phase-based effect sounds, keeping its progress in static fields that reset
 * when the ambush ends. onRenderGui shows a countdown from getWarningTicks while the stalker is at
 * the window and has been seen, and onCameraAngles adds small oscillations to the view while it
 * chases. All three handlers find the stalker through findWindowStalker.
 */
package fr.drasator.client;

import fr.drasator.entity.WindowStalkerEntity;
import fr.drasator.init.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel", value = Dist.CLIENT)
public final class WindowStalkerWarningClient {
    private static final String MESSAGE = "DONT GO OUTSIDE";

    /**
     * Static state shared across ticks. Sound references are cleared once they report m_7801_, and
     * the entity ids use -1 to mean none.
     */
    private static WindowChaseMusic chaseMusic = null;
    private static FadingWindowEffectSound spottedSound = null;
    /**
     * Every effect sound started by playEffect is kept here so that all of them can be faded
     * together when the ambush ends. Stopped ones are pruned at the end of each tick.
     */
    private static final List<FadingWindowEffectSound> effectSounds = new ArrayList<>();

    private static int trackedEntityId = -1;
    /**
     * The id of the stalker that SPOTTED_3 has already played for. It is cleared only when no
     * stalker is found at all.
     */
    private static int spottedEntityId = -1;
    private static int previousPhase = 0;
    private static int runSoundTimer = 0;
    private static boolean seenSoundPlayed = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // The world is checked before searching, because findWindowStalker uses the player's
        // level.
        WindowStalkerEntity stalker = player == null || mc.f_91073_ == null ? null : findWindowStalker(player);
        boolean ambushing = stalker != null && stalker.isAmbushing();

        // Comparing the stored id means SPOTTED_3 plays once per stalker, not once per tick. A
        // different stalker that is at the window and has been seen first fades the previous
        // spotted sound, then starts its own.
        if (stalker != null && stalker.isAtWindow() && stalker.hasBeenSeenAtWindow() && spottedEntityId != stalker.m_19879_()) {
            if (spottedSound != null && !spottedSound.m_7801_()) {
                spottedSound.fadeOut();
            }
            spottedEntityId = stalker.m_19879_();
            spottedSound = new FadingWindowEffectSound(ModSounds.SPOTTED_3.get(), 0.80F);
            mc.m_91106_().m_120367_(spottedSound);
        }

        // While ambushing, the spotted sound gives way to the chase music. If the old music has
        // already stopped, a new instance starts; otherwise it just resumes fading in.
        if (ambushing) {
            if (spottedSound != null) {
                spottedSound.fadeOut();
            }

            if (chaseMusic == null || chaseMusic.m_7801_()) {
                chaseMusic = new WindowChaseMusic();
                mc.m_91106_().m_120367_(chaseMusic);
            } else {
                chaseMusic.fadeIn();
            }

            // When the tracked id changes, the phase bookkeeping resets, so a new stalker gets its
            // own WINDOW_SEEN cue and run timer.
            if (trackedEntityId != stalker.m_19879_()) {
                trackedEntityId = stalker.m_19879_();
                previousPhase = stalker.getPhase();
                runSoundTimer = 0;
                seenSoundPlayed = false;
            }

            // WINDOW_SEEN plays once per tracked stalker, on the first tick its phase reaches
            // PHASE_STARTLE or higher. It also restarts the run timer, so the first WINDOW_RUN
            // follows about 100 ticks later.
            if (!seenSoundPlayed && stalker.getPhase() >= WindowStalkerEntity.PHASE_STARTLE) {
                playEffect(mc, ModSounds.WINDOW_SEEN.get(), 1.0F);
                runSoundTimer = 0;
                seenSoundPlayed = true;
            }

            // During STARTLE or CHASING, WINDOW_RUN repeats every 100 ticks. The counter is reset
            // each time it fires, so it never grows past 100.
            if (stalker.getPhase() == WindowStalkerEntity.PHASE_STARTLE || stalker.getPhase() == WindowStalkerEntity.PHASE_CHASING) {
                runSoundTimer++;
                if (runSoundTimer >= 100) {
                    runSoundTimer = 0;
                    playEffect(mc, ModSounds.WINDOW_RUN.get(), 1.0F);
                }
            }

            previousPhase = stalker.getPhase();
        } else if (chaseMusic != null) {
            chaseMusic.fadeOut();
            if (chaseMusic.m_7801_()) {
                chaseMusic = null;
            }
        }

        // Ending an ambush clears the tracking state, so the same stalker ambushing again replays
        // WINDOW_SEEN, and every effect sound starts fading.
        if (!ambushing) {
            trackedEntityId = -1;
            previousPhase = 0;
            runSoundTimer = 0;
            seenSoundPlayed = false;
            for (FadingWindowEffectSound sound : effectSounds) {
                sound.fadeOut();
            }
        }

        // Only a complete loss of the stalker clears spottedEntityId. A stalker that leaves the
        // window and returns does not replay SPOTTED_3 unless it dropped out of the search in
        // between.
        if (stalker == null) {
            spottedEntityId = -1;
            if (spottedSound != null) {
                spottedSound.fadeOut();
            }
        }
        if (spottedSound != null && spottedSound.m_7801_()) {
            spottedSound = null;
        }

        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<FadingWindowEffectSound> iterator = effectSounds.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().m_7801_()) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || mc.f_91080_ != null) {
            return;
        }

        WindowStalkerEntity stalker = findWindowStalker(player);
        // The warning shows only while the nearest stalker is at the window, has been seen there,
        // and still has warning ticks left.
        if (stalker == null || !stalker.isAtWindow() || !stalker.hasBeenSeenAtWindow() || stalker.getWarningTicks() <= 0) {
            return;
        }

        // Rounds ticks up to whole seconds at 20 ticks each. For example, 21 ticks gives
        // (21+19)/20 = 2, and 20 ticks gives 1. The floor of 1 only matters if a tick count could
        // round down to 0.
        int seconds = Math.max(1, (stalker.getWarningTicks() + 19) / 20);
        String counter = seconds + "s";
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        // Both lines are centred on their own width. The counter sits 13 pixels under the message,
        // which is 70 pixels above the bottom.
        int messageX = (width - mc.f_91062_.m_92895_(MESSAGE)) / 2;
        int counterX = (width - mc.f_91062_.m_92895_(counter)) / 2;
        int y = height - 70;

        // The dark copy, offset by one pixel, is drawn first as a shadow behind the red message.
        event.getGuiGraphics().m_280056_(mc.f_91062_, MESSAGE, messageX + 1, y + 1, 0x660000, false);
        event.getGuiGraphics().m_280056_(mc.f_91062_, MESSAGE, messageX, y, 0xFF2020, false);
        event.getGuiGraphics().m_280056_(mc.f_91062_, counter, counterX, y + 13, 0xFFFFFF, false);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }

        WindowStalkerEntity stalker = findWindowStalker(player);
        // The sway applies only while the nearest stalker isChasing, not during the earlier
        // phases.
        if (stalker == null || !stalker.isChasing()) {
            return;
        }

        // Adding the partial tick keeps the offsets changing between ticks. Each axis uses its own
        // rate and small amplitude, so the motion does not repeat in step across the three axes.
        double time = player.f_19797_ + event.getPartialTick();
        event.setYaw((float) (event.getYaw() + Math.sin(time * 2.2D) * 0.18D));
        event.setPitch((float) (event.getPitch() + Math.cos(time * 2.8D) * 0.12D));
        event.setRoll((float) (event.getRoll() + Math.sin(time * 3.4D) * 0.08D));
    }

    private static WindowStalkerEntity findWindowStalker(LocalPlayer player) {
        // Keeps the WindowStalkerEntity instances in the area m_82400_(96.0D) builds from the
        // player's m_20191_ that pass m_6084_. It returns the one with the smallest m_20280_ to
        // the player, or null if none is found.
        return player.m_9236_().m_6443_(
                        WindowStalkerEntity.class,
                        player.m_20191_().m_82400_(96.0D),
                        LivingEntity::m_6084_
                ).stream()
                .min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    /**
     * The sound is added to effectSounds before it is played, so the end-of-ambush fade in
     * onClientTick can reach it.
     */
    private static void playEffect(Minecraft mc, SoundEvent event, float volume) {
        FadingWindowEffectSound sound = new FadingWindowEffectSound(event, volume);
        effectSounds.add(sound);
        mc.m_91106_().m_120367_(sound);
    }

    private WindowStalkerWarningClient() {
    }

    /**
     * A one-shot sound held at its given level until fadeOut, then lowered to zero over
     * FADE_OUT_TICKS calls.
     */
    private static final class FadingWindowEffectSound extends AbstractTickableSoundInstance {
        private static final int FADE_OUT_TICKS = 20;

        private final float maximumVolume;
        private boolean fadingOut = false;

        private FadingWindowEffectSound(SoundEvent event, float volume) {
            super(event, SoundSource.HOSTILE, RandomSource.m_216327_());
            this.f_119578_ = false;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.maximumVolume = volume;
            this.f_119573_ = volume;
            this.f_119574_ = 1.0F;
        }

        @Override
        public void m_7788_() {
            // Before a fade, f_119573_ is written back to maximumVolume on every call.
            if (!fadingOut) {
                this.f_119573_ = maximumVolume;
                return;
            }

            // The step is a twentieth of the starting level, so any volume reaches zero in 20
            // calls. At 0.80, for example, each call removes 0.04. The sound then calls m_119609_.
            this.f_119573_ = Math.max(0.0F, this.f_119573_ - maximumVolume / FADE_OUT_TICKS);
            if (this.f_119573_ <= 0.0F) {
                this.m_119609_();
            }
        }

        private void fadeOut() {
            fadingOut = true;
        }
    }

    /**
     * A looping chase track that ramps up over FADE_IN_TICKS calls and down over FADE_OUT_TICKS
     * calls. fadeIn and fadeOut only flip the direction.
     */
    private static final class WindowChaseMusic extends AbstractTickableSoundInstance {
        private static final int FADE_IN_TICKS = 10;
        private static final int FADE_OUT_TICKS = 30;

        private boolean fadingOut = false;

        private WindowChaseMusic() {
            super(ModSounds.WINDOW_CHASE.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119573_ = 0.05F;
            this.f_119574_ = 1.0F;
        }

        @Override
        public void m_7788_() {
            if (fadingOut) {
                this.f_119573_ = Math.max(0.0F, this.f_119573_ - 1.0F / FADE_OUT_TICKS);
                if (this.f_119573_ <= 0.0F) {
                    this.m_119609_();
                }
            } else {
                // From the starting 0.05, each call adds 0.1, so the volume reaches 1.0 on the
                // tenth call. Once fading, it drops 1/30 per call and takes about 30 calls from
                // full.
                this.f_119573_ = Math.min(1.0F, this.f_119573_ + 1.0F / FADE_IN_TICKS);
            }
        }

        /**
         * The volume carries on from its current value, so a fade-out cut short turns back upward
         * without a jump.
         */
        private void fadeIn() {
            fadingOut = false;
        }

        private void fadeOut() {
            fadingOut = true;
        }
    }
}
