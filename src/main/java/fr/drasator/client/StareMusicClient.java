/*
 * Plays a music loop and draws a full-screen warning overlay while any StareEntity in range of the
 * local player reports isChasing. On each client tick, onClientTick keeps one StareMusicSound in
 * musicInstance: it starts one, keeps it, or tells it to fade and drops the reference once it
 * reports m_7801_. onRenderGui checks the same condition through hasChasingStare, so the overlay
 * and the music begin and end together.
 */
package fr.drasator.client;

import fr.drasator.entity.StareEntity;
import fr.drasator.init.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel", value = Dist.CLIENT)
public class StareMusicClient {

    /**
     * The one music instance shared across ticks. It is null when nothing is playing, and may
     * still be non-null while its fade-out runs.
     */
    private static StareMusicSound musicInstance = null;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both the START and END phases, so this filter makes the logic
        // run once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        boolean shouldPlay = hasChasingStare(mc, player);

        if (!shouldPlay) {
            // fadeOut is called again on every tick that has no chase, but it only starts the
            // timer the first time. The reference is cleared only after the sound reports m_7801_,
            // so a chase that resumes mid-fade can still reuse it.
            if (musicInstance != null) {
                musicInstance.fadeOut();
                if (musicInstance.m_7801_()) {
                    musicInstance = null;
                }
            }
            return;
        }

        // A sound that has already finished fading reports m_7801_, so it is replaced by a new
        // instance rather than revived.
        if (musicInstance == null || musicInstance.m_7801_()) {
            musicInstance = new StareMusicSound();
            mc.m_91106_().m_120367_(musicInstance);
        } else {
            // Cancels any fade in progress, so m_7788_ goes back to raising f_119573_ from
            // wherever it had fallen.
            musicInstance.keepPlaying();
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // The overlay is skipped while mc.f_91080_ is set, as well as when no chasing StareEntity
        // is found.
        if (!hasChasingStare(mc, player) || mc.f_91080_ != null) return;

        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();
        // f_19797_ plus m_91296_ gives a time value that also changes between ticks, so the jitter
        // below moves smoothly from frame to frame.
        float time = player.f_19797_ + mc.m_91296_();
        event.getGuiGraphics().m_280509_(0, 0, width, height, 0x66000000);

        String text = "RUN TO THE LIGHT !";
        int textWidth = mc.f_91062_.m_92895_(text);
        // The horizontal offset swings between -4 and 4 pixels and the vertical one between -2 and
        // 2, at different rates so the text wobbles rather than moving in a line.
        int jitterX = Math.round((float) Math.sin(time * 2.8F) * 4.0F);
        int jitterY = Math.round((float) Math.cos(time * 4.1F) * 2.0F);
        // Centres the text horizontally, then adds the jitter, and sets its baseline 72 pixels
        // above the bottom edge.
        int x = (width - textWidth) / 2 + jitterX;
        int y = height - 72 + jitterY;
        // The darker copy is drawn one pixel down and right first, so it shows as a shadow behind
        // the main text.
        event.getGuiGraphics().m_280056_(mc.f_91062_, text, x + 1, y + 1, 0xFF124466, false);
        event.getGuiGraphics().m_280056_(mc.f_91062_, text, x, y, 0xFF3BA7FF, false);
    }

    /**
     * Returns false when there is no player or no world. Otherwise it returns true when at least
     * one StareEntity in the area m_82400_(160.0) builds from the player's m_20191_ passes
     * isChasing.
     */
    private static boolean hasChasingStare(Minecraft mc, LocalPlayer player) {
        return player != null
                && mc.f_91073_ != null
                && !mc.f_91073_.m_6443_(
                        StareEntity.class,
                        player.m_20191_().m_82400_(160.0),
                        StareEntity::isChasing
                ).isEmpty();
    }

    private StareMusicClient() {
    }

    /**
     * A looping sound whose level ramps up while the chase lasts and ramps down over
     * FADE_OUT_TICKS once fadeOut is called.
     */
    private static class StareMusicSound extends AbstractTickableSoundInstance {
        private static final int FADE_OUT_TICKS = 40;
        /**
         * fadeTimer counts m_7788_ calls since the fade began and has no use while fadingOut is
         * false.
         */
        private boolean fadingOut = false;
        private int fadeTimer = 0;

        private StareMusicSound() {
            super(ModSounds.STARE_MUSIC.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            // Starts at 0.05. Each non-fading m_7788_ call adds 0.05, so it reaches 1.0 after 19
            // calls.
            this.f_119573_ = 0.05F;
            this.f_119574_ = 1.0F;
            this.f_119582_ = true;
        }

        @Override
        public void m_7788_() {
            if (fadingOut) {
                fadeTimer++;
                // Caps the level at 1 - fadeTimer/40 without ever raising it. For example, a sound
                // at 1.0 drops to 0.75 at fadeTimer 10. A sound already down at 0.3 stays at 0.3
                // until fadeTimer 28, where the cap falls below it.
                this.f_119573_ = Math.max(0.0F, Math.min(this.f_119573_, 1.0F - (float) fadeTimer / FADE_OUT_TICKS));
                // After 40 fading calls the cap is 0, and m_119609_ is called.
                if (fadeTimer >= FADE_OUT_TICKS) {
                    this.m_119609_();
                }
            } else {
                this.f_119573_ = Math.min(1.0F, this.f_119573_ + 0.05F);
            }
        }

        /**
         * Resets both fade fields so the volume can climb again and a later fadeOut restarts its
         * count at zero.
         */
        private void keepPlaying() {
            fadingOut = false;
            fadeTimer = 0;
        }

        /**
         * The guard keeps repeated calls on later ticks from resetting fadeTimer, which would stop
         * the fade from ever finishing.
         */
        private void fadeOut() {
            if (!fadingOut) {
                fadingOut = true;
                fadeTimer = 0;
            }
        }
    }
}
