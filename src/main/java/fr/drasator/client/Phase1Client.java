/*
 * Plays two client-side looping sounds for the nearest living Phase1 entity within 128 blocks: a
 * chase loop while it is active after a look, and a run loop while it is running a chase. On each
 * END client tick a sound is started when its condition holds and none is playing. When the
 * condition ends, the sound is told to fade and its handle is dropped at once, leaving the
 * instance to fade and stop itself. The two sounds are tracked separately and can play together.
 */
package fr.drasator.client;

import fr.drasator.entity.Phase1Entity;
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
public final class Phase1Client {
    private static Phase1LoopSound chaseSound;
    private static Phase1LoopSound runSound;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        Phase1Entity phase1 = player == null || minecraft.f_91073_ == null ? null : findPhase1(player);
        boolean chaseSoundActive = phase1 != null && phase1.isActiveAfterLook();
        boolean running = phase1 != null && phase1.isRunningChase();

        if (chaseSoundActive) {
            if (chaseSound == null || chaseSound.m_7801_()) {
                chaseSound = new Phase1LoopSound(ModSounds.PHASE1_CHASE.get(), 1.0F);
                minecraft.m_91106_().m_120367_(chaseSound);
            }
        } else if (chaseSound != null) {
            chaseSound.fadeOut();
            chaseSound = null;
        }

        if (running) {
            if (runSound == null || runSound.m_7801_()) {
                runSound = new Phase1LoopSound(ModSounds.PHASE1_RUN.get(), 1.0F);
                minecraft.m_91106_().m_120367_(runSound);
            }
        } else if (runSound != null) {
            runSound.fadeOut();
            runSound = null;
        }
    }

    private static Phase1Entity findPhase1(LocalPlayer player) {
        // Same nearest-entity search as the Orimmy client but over a 128-block box; returns null
        // when none is alive in range.
        return player.m_9236_()
                .m_6443_(Phase1Entity.class, player.m_20191_().m_82400_(128.0D), LivingEntity::m_6084_)
                .stream()
                .min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    private static final class Phase1LoopSound extends AbstractTickableSoundInstance {
        private boolean fading;
        private float targetVolume;

        private Phase1LoopSound(SoundEvent sound, float volume) {
            super(sound, SoundSource.HOSTILE, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = true;
            this.f_119573_ = volume;
            this.targetVolume = volume;
            this.f_119574_ = 1.0F;
        }

        @Override
        public void m_7788_() {
            if (!fading) {
                // Volume starts at the target, so this only holds it there unless something
                // lowered it.
                f_119573_ = Math.min(targetVolume, f_119573_ + 0.05F);
                return;
            }
            // From 1.0 at 0.05 per tick, the volume falls to 0.02 or below after 20 ticks and the
            // sound stops.
            f_119573_ -= 0.05F;
            if (f_119573_ <= 0.02F) {
                m_119609_();
            }
        }

        private void fadeOut() {
            fading = true;
            // Looping is turned off so the sound doesn't start over during the fade.
            f_119578_ = false;
        }
    }

    private Phase1Client() {
    }
}
