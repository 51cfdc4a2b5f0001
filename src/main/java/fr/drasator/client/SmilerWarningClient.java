/*
 * Drives client-side feedback for the nearest living smiler near the player. At the end of each
 * client tick it decides whether the player is looking at a calm smiler or is being chased, and
 * for each state it starts, keeps or fades a looping sound held in a static field. The render and
 * viewport handlers repeat the same choice every frame. They draw a shaking red message, with a
 * dark pulsing overlay during a chase, and while the player is looking they jitter the camera and
 * narrow the field of view. A sound field is replaced only once its instance reports it has
 * stopped, so each state keeps at most one referenced instance.
 */
package fr.drasator.client;

import fr.drasator.entity.SmilerEntity;
import fr.drasator.init.ModSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the static handlers on the Forge event bus on the physical client only.
 */
@Mod.EventBusSubscriber(modid = "lctwixxel", value = Dist.CLIENT)
public class SmilerWarningClient {
    private static final String LOOK_MESSAGE = "DONT LOOK AT HIM";
    private static final String CHASE_MESSAGE = "Good luck...";
    /**
     * Sound for the looking state, kept between ticks so later ticks fade the same instance
     * instead of starting new ones; reset to null once it has stopped.
     */
    private static SmilerLookSound lookSound;
    /**
     * Chase music, handled the same way as lookSound.
     */
    private static SmilerMusicSound musicSound;

    private SmilerWarningClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the work runs once per client tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // With no player or no level, smiler is null, which makes both flags false and sends any
        // playing sound into fade-out.
        SmilerEntity smiler = player == null || minecraft.f_91073_ == null ? null : findRelevantSmiler(minecraft, player);
        // A chasing smiler never counts as looked at, so looking and chasing exclude each other
        // and at most one of the two sounds ramps up.
        boolean looking = smiler != null && !smiler.isChasing() && SmilerEntity.playerLooks(player, smiler);
        boolean chasing = smiler != null && smiler.isChasing();

        if (looking) {
            // A new instance is needed when none exists or the old one stopped after fading to
            // zero; otherwise fadeIn reverses a fade-out that is still in progress.
            if (lookSound == null || lookSound.m_7801_()) {
                lookSound = new SmilerLookSound();
                minecraft.m_91106_().m_120367_(lookSound);
            } else {
                lookSound.fadeIn();
            }
        } else if (lookSound != null) {
            // fadeOut only sets a flag, and the volume falls over later ticks inside the sound's
            // own tick, so the field is cleared only after the sound reports it has stopped.
            lookSound.fadeOut();
            if (lookSound.m_7801_()) {
                lookSound = null;
            }
        }

        if (chasing) {
            if (musicSound == null || musicSound.m_7801_()) {
                musicSound = new SmilerMusicSound();
                minecraft.m_91106_().m_120367_(musicSound);
            } else {
                musicSound.fadeIn();
            }
        } else if (musicSound != null) {
            musicSound.fadeOut();
            if (musicSound.m_7801_()) {
                musicSound = null;
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Nothing is drawn while a screen is open, so the warning only covers the in-game view.
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }

        SmilerEntity smiler = findRelevantSmiler(minecraft, player);
        if (smiler == null) {
            return;
        }

        boolean looking = !smiler.isChasing() && SmilerEntity.playerLooks(player, smiler);
        // Returns unless the player is looking at a calm smiler or the smiler is chasing.
        if (!looking && !smiler.isChasing()) {
            return;
        }

        String message = smiler.isChasing() ? CHASE_MESSAGE : LOOK_MESSAGE;
        // Tick count plus the partial frame time gives a time value that keeps rising smoothly
        // between ticks, so the shake moves every frame.
        float time = player.f_19797_ + minecraft.m_91296_();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        int textWidth = minecraft.f_91062_.m_92895_(message);
        // When looking, the shake is 5 pixels horizontally and max(2, 3) = 3 vertically; when
        // chasing it is 3 and max(2, 1) = 2.
        int strength = smiler.isChasing() ? 3 : 5;
        int shakeX = Math.round((float) Math.sin(time * 3.7F) * strength);
        int shakeY = Math.round((float) Math.cos(time * 5.1F) * Math.max(2, strength - 2));
        int x = (width - textWidth) / 2 + shakeX;
        // The text is centred horizontally, 68 scaled pixels above the bottom edge.
        int y = height - 68 + shakeY;
        if (smiler.isChasing()) {
            // Pulsing dark overlay while being chased
            int pulse = 105 + Math.round((float) Math.sin(time * 0.45F) * 24.0F);
            // Alpha swings between 105 - 24 = 81 and 105 + 24 = 129; shifting it into the top byte
            // with zero RGB gives a translucent black fill over the whole screen.
            event.getGuiGraphics().m_280509_(0, 0, width, height, pulse << 24);
        }

        // The darker copy is drawn first, one pixel down and right, so the bright text on top
        // appears to have a shadow.
        event.getGuiGraphics().m_280056_(minecraft.f_91062_, message, x + 1, y + 1, 0x770000, false);
        event.getGuiGraphics().m_280056_(minecraft.f_91062_, message, x, y, 0xff2020, false);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        SmilerEntity smiler = findRelevantSmiler(minecraft, player);
        // The camera jitter applies only while the player is looking at a calm smiler, not during
        // a chase.
        if (smiler == null || smiler.isChasing() || !SmilerEntity.playerLooks(player, smiler)) {
            return;
        }

        double time = player.f_19797_ + event.getPartialTick();
        // Small sine and cosine waves with different frequencies are added to the angles the event
        // already holds, so they stack on top of other camera changes.
        event.setYaw((float) (event.getYaw() + Math.sin(time * 2.9D) * 0.28D));
        event.setPitch((float) (event.getPitch() + Math.cos(time * 4.1D) * 0.20D));
        event.setRoll((float) (event.getRoll() + Math.sin(time * 5.3D) * 0.12D));
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        SmilerEntity smiler = findRelevantSmiler(minecraft, player);
        if (smiler == null || smiler.isChasing() || !SmilerEntity.playerLooks(player, smiler)) {
            return;
        }

        // Scales the field of view to 42 percent with a floor of 22: 70 becomes 29.4, while 50
        // would give 21 and is raised to 22.
        event.setFOV(Math.max(22.0D, event.getFOV() * 0.42D));
    }

    private static SmilerEntity findRelevantSmiler(Minecraft minecraft, LocalPlayer player) {
        // Searches a box that reaches 160 blocks beyond the player's bounding box on every side,
        // keeping only living smilers.
        List<SmilerEntity> smilers = minecraft.f_91073_.m_6443_(SmilerEntity.class, player.m_20191_().m_82400_(160.0D), LivingEntity::m_6084_);
        SmilerEntity closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (SmilerEntity smiler : smilers) {
            // Squared distance is enough for comparing; the strict less-than keeps the first of
            // equally distant smilers, and an empty list leaves the result null.
            double distance = smiler.m_20280_(player);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = smiler;
            }
        }

        return closest;
    }

    /**
     * Looping sound with no start delay, positioned relative to the listener, so its level does
     * not depend on where the smiler stands.
     */
    private static class SmilerLookSound extends AbstractTickableSoundInstance {
        private static final int FADE_TICKS = 20;
        private boolean fadingOut;

        private SmilerLookSound() {
            super(ModSounds.SMILER_LOOK.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            // It starts at full volume, so the fade-in only has an effect after a partial fade-out
            // has been reversed.
            this.f_119573_ = 1.0F;
            this.f_119574_ = 1.0F;
        }

        @Override
        public void m_7788_() {
            if (fadingOut) {
                // Each tick removes 1/20 of full volume, so a fade from 1.0 reaches zero after 20
                // ticks; the sound then stops itself and the client tick drops its reference.
                this.f_119573_ = Math.max(0.0F, this.f_119573_ - (1.0F / FADE_TICKS));
                if (this.f_119573_ <= 0.0F) {
                    this.m_119609_();
                }
            } else {
                // Rising by 1/20 per tick brings the volume back to 1.0 from any level within 20
                // ticks.
                this.f_119573_ = Math.min(1.0F, this.f_119573_ + (1.0F / FADE_TICKS));
            }
        }

        private void fadeIn() {
            this.fadingOut = false;
        }

        private void fadeOut() {
            this.fadingOut = true;
        }
    }

    private static class SmilerMusicSound extends AbstractTickableSoundInstance {
        private static final int FADE_IN_TICKS = 20;
        private static final int FADE_OUT_TICKS = 40;
        private boolean fadingOut;

        private SmilerMusicSound() {
            super(ModSounds.SMILER_MUSIC.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            // The music starts almost silent at 0.05 and climbs by 1/20 per tick to 1.0 in 19
            // ticks, while fading out at 1/40 per tick takes 40 ticks from full volume.
            this.f_119573_ = 0.05F;
            this.f_119574_ = 1.0F;
        }

        @Override
        public void m_7788_() {
            if (fadingOut) {
                this.f_119573_ = Math.max(0.0F, this.f_119573_ - (1.0F / FADE_OUT_TICKS));
                if (this.f_119573_ <= 0.0F) {
                    this.m_119609_();
                }
            } else {
                this.f_119573_ = Math.min(1.0F, this.f_119573_ + (1.0F / FADE_IN_TICKS));
            }
        }

        private void fadeIn() {
            this.fadingOut = false;
        }

        private void fadeOut() {
            this.fadingOut = true;
        }
    }
}
