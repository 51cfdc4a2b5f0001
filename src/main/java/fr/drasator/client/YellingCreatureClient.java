/*
 * Manages two client-side sounds for the nearest live YellingCreatureEntity near the local player.
 * During the creature's first appearance, before any chase, a PAST loop plays until the player
 * looks at it. After that one look, pastFadeTriggered stops it from being started again. While the
 * creature chases, a YellingRunSound loop plays. When its condition ends, each sound is told to
 * fade, and its reference is dropped at once, leaving the instance to fade out on its own.
 */
package fr.drasator.client;

import fr.drasator.entity.YellingCreatureEntity;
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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel", value = Dist.CLIENT)
public final class YellingCreatureClient {

    /**
     * Each field holds only the sound currently wanted. A sound that has been told to fade is no
     * longer referenced here.
     */
    private static YellingRunSound runSound = null;
    private static FadingLoopSound pastSound = null;
    /**
     * Set once the player has looked at the first appearance. Nothing in this class sets it back
     * to false.
     */
    private static boolean pastFadeTriggered = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        YellingCreatureEntity yellingCreature = player == null || mc.f_91073_ == null ? null : findYellingCreature(player);
        boolean chasing = yellingCreature != null && yellingCreature.isChasing();
        // Counts only a live first appearance that is not yet chasing, so the past loop and the
        // run loop never both start from the same creature state.
        boolean firstAppearanceVisible = yellingCreature != null
                && yellingCreature.isFirstAppearance()
                && !yellingCreature.isChasing()
                && yellingCreature.m_6084_();
        // playerLooks is evaluated only when the first appearance is visible, which also keeps a
        // null creature from reaching it.
        boolean playerLooksAtFirstAppearance = firstAppearanceVisible
                && YellingCreatureEntity.playerLooks(player, yellingCreature);

        if (firstAppearanceVisible && !pastFadeTriggered) {
            // A new loop is created if none exists or if the previous one has stopped.
            if (pastSound == null || pastSound.m_7801_()) {
                pastSound = new FadingLoopSound(ModSounds.PAST.get(), 1.0F, 1.0F);
                mc.m_91106_().m_120367_(pastSound);
            }

            // The first look fades the loop and sets the flag in the same tick, so the loop is not
            // started again on the next tick.
            if (playerLooksAtFirstAppearance) {
                pastSound.fadeOut();
                pastSound = null;
                pastFadeTriggered = true;
            }
        } else if (pastSound != null) {
            pastSound.fadeOut();
            pastSound = null;
        }

        if (chasing) {
            // Chasing keeps one run loop and replaces it only once it has stopped. If a chase
            // resumes during a fade, the reference is already null, so a fresh loop starts
            // alongside the fading one.
            if (runSound == null || runSound.m_7801_()) {
                runSound = new YellingRunSound();
                mc.m_91106_().m_120367_(runSound);
            }
        } else if (runSound != null) {
            runSound.fadeOut();
            runSound = null;
        }
    }

    /**
     * Returns the YellingCreatureEntity with the smallest m_20280_ among those in the area
     * m_82400_(128.0D) builds from m_20191_ that pass m_6084_, or null if there are none.
     */
    private static YellingCreatureEntity findYellingCreature(LocalPlayer player) {
        return player.m_9236_().m_6443_(
                        YellingCreatureEntity.class,
                        player.m_20191_().m_82400_(128.0D),
                        LivingEntity::m_6084_
                ).stream()
                .min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    private YellingCreatureClient() {
    }

    /**
     * A looping sound that rises from zero to targetVolume and, after fadeOut, falls until it
     * stops itself.
     */
    private static final class FadingLoopSound extends AbstractTickableSoundInstance {
        private final float targetVolume;
        private boolean fading = false;

        private FadingLoopSound(SoundEvent sound, float volume, float pitch) {
            super(sound, SoundSource.HOSTILE, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119573_ = 0.0F;
            this.targetVolume = volume;
            this.f_119574_ = pitch;
        }

        @Override
        public void m_7788_() {
            if (!fading) {
                // Adds 0.04 per call up to the target, so a target of 1.0 is reached in 25 calls.
                this.f_119573_ = Math.min(targetVolume, this.f_119573_ + 0.04F);
                return;
            }

            // There is no lower clamp here, because the sound calls m_119609_ as soon as the level
            // reaches 0.02 or below. From 1.0 that takes 25 calls.
            this.f_119573_ -= 0.04F;
            if (this.f_119573_ <= 0.02F) {
                this.m_119609_();
            }
        }

        /**
         * Setting f_119578_ to false along with the flag is the other half of stopping the loop
         * from continuing.
         */
        private void fadeOut() {
            fading = true;
            this.f_119578_ = false;
        }
    }

    /**
     * The chase loop starts at full level with f_119574_ set to 0.5. After fadeOut, it falls by
     * 0.05 per call.
     */
    private static final class YellingRunSound extends AbstractTickableSoundInstance {
        private boolean fading = false;

        private YellingRunSound() {
            super(ModSounds.PHASE1_RUN.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119573_ = 1.0F;
            this.f_119574_ = 0.5F;
        }

        @Override
        public void m_7788_() {
            if (!fading) {
                // Because the level starts at 1.0, this branch only holds it there.
                this.f_119573_ = Math.min(1.0F, this.f_119573_ + 0.05F);
                return;
            }

            // From 1.0, the level reaches 0.02 or below after 20 calls, and the sound then calls
            // m_119609_.
            this.f_119573_ -= 0.05F;
            if (this.f_119573_ <= 0.02F) {
                this.m_119609_();
            }
        }

        /**
         * The flag is set and f_119578_ is cleared together, the same way FadingLoopSound does it.
         */
        private void fadeOut() {
            fading = true;
            this.f_119578_ = false;
        }
    }
}
