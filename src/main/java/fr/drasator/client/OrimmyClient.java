/*
 * Drives the client-side effects of the nearest living Orimmy entity within 96 blocks of the local
 * player. These effects are a looping spawn sound while it is not chasing, a looping chase sound
 * while it is, a dark tint and camera shake during spawn effects and scares, a wobbling warning
 * line, glitch flashes, and random camera jerks or forced inventory openings during a chase. Each
 * END client tick updates the static counters and sound handles that the render and camera
 * handlers read later, and each handler looks up the entity again on its own. showScare can be
 * called from elsewhere to start a 120-tick scare with its own sound.
 */
package fr.drasator.client;

import fr.drasator.entity.OrimmyEntity;
import fr.drasator.init.ModSounds;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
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
public final class OrimmyClient {
    /**
     * Drawn stretched over the whole screen during brief flashes in a chase.
     */
    private static final ResourceLocation GLITCH_TEXTURE = new ResourceLocation("lctwixxel", "textures/entity/entities/orimmy_glitch.png");
    private static final String WARNING_MESSAGE = "U stole my gem...";
    /**
     * Handles kept across ticks so the next tick can tell whether a sound is still playing and
     * steer or fade it instead of starting a duplicate.
     */
    private static OrimmySpawnSound spawnSound;
    private static OrimmyScareSound scareSound;
    private static OrimmyChaseSound chaseSound;
    /**
     * Id of the entity whose spawn sound was last started, or -1 before any has been seen.
     */
    private static int lastSoundEntityId = -1;
    /**
     * Remaining scare ticks, counted down once per client tick; while above zero it keeps the tint
     * and shake going even with no entity nearby.
     */
    private static int scareTicks;

    public static void showScare() {
        // 120 ticks is about six seconds at the normal 20 ticks per second; a new call restarts
        // the count rather than adding to it.
        scareTicks = 120;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91106_() != null) {
            scareSound = new OrimmyScareSound();
            minecraft.m_91106_().m_120367_(scareSound);
        }
    }
    /**
     * Ticks since the current chase began, reset to 0 whenever no chase is seen; it times the
     * glitch flashes.
     */
    private static int chaseClientTicks;
    /**
     * Ticks left until the next nuisance roll; it starts at 200 and is reset to 200 when a chase
     * ends.
     */
    private static int nuisanceTimer = 200;
    /**
     * Remaining ticks of a camera jerk; jerkYaw and jerkPitch are its full-strength offsets in
     * degrees.
     */
    private static int jerkTicks;
    private static float jerkYaw;
    private static float jerkPitch;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both phases, so counting only END keeps each counter to one step
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (scareTicks > 0) {
            scareTicks--;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // With no player or level, orimmy is null, which sends both sounds down their fading
        // branches.
        OrimmyEntity orimmy = player == null || minecraft.f_91073_ == null ? null : findRelevantOrimmy(player);
        boolean chasing = orimmy != null && orimmy.isChasing();

        if (orimmy != null && !chasing) {
            if (spawnSound == null || spawnSound.m_7801_()) {
                // The spawn sound plays once per entity; a finished sound is not restarted for the same one
                if (lastSoundEntityId != orimmy.m_19879_()) {
                    lastSoundEntityId = orimmy.m_19879_();
                    spawnSound = new OrimmySpawnSound(orimmy);
                    minecraft.m_91106_().m_120367_(spawnSound);
                } else if (spawnSound != null) {
                    spawnSound.keepFollowing(orimmy);
                }
            } else {
                spawnSound.keepFollowing(orimmy);
            }
        } else if (spawnSound != null) {
            spawnSound.fadeOut();
            if (spawnSound.m_7801_()) {
                spawnSound = null;
            }
        }

        if (chasing) {
            chaseClientTicks++;
            // A finished chase sound is replaced; a live one is refreshed, which also cancels a
            // fade in progress.
            if (chaseSound == null || chaseSound.m_7801_()) {
                chaseSound = new OrimmyChaseSound(orimmy);
                minecraft.m_91106_().m_120367_(chaseSound);
            } else {
                chaseSound.keepPlaying(orimmy);
            }
            tickNuisance(minecraft, player);
        } else {
            // Resetting here means the next chase starts its flash timing from zero and waits the
            // full 200 ticks before its first nuisance.
            chaseClientTicks = 0;
            nuisanceTimer = 200;
            if (chaseSound != null) {
                chaseSound.fadeOut();
                if (chaseSound.m_7801_()) {
                    chaseSound = null;
                }
            }
        }
        // Runs after tickNuisance, so a jerk set to 6 this tick is already 5 when the camera first
        // reads it, giving strengths 5/6, 4/6 and so on down to 0.
        if (jerkTicks > 0) jerkTicks--;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Nothing is drawn while any screen is open, including the inventory that tickNuisance can
        // open.
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }

        OrimmyEntity orimmy = findRelevantOrimmy(player);
        boolean warning = orimmy != null && orimmy.getWarningTicks() > 0;
        boolean chasing = orimmy != null && orimmy.isChasing();
        if ((orimmy == null || orimmy.getSpawnEffectTicks() <= 0) && scareTicks <= 0 && !warning && !chasing) {
            return;
        }

        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        // The larger of the scare count and the entity's spawn effect count drives the tint.
        int effectTicks = Math.max(scareTicks, orimmy == null ? 0 : orimmy.getSpawnEffectTicks());
        if (effectTicks > 0) {
            // With 120 ticks left the alpha is min(230, 230) = 230; at 50 it is 160; at 1 it is
            // 111; at 0 the tint disappears. The RGB part is zero, so the tint is black.
            int alpha = Math.min(230, 110 + effectTicks);
            event.getGuiGraphics().m_280509_(0, 0, width, height, alpha << 24);
        }

        if (warning) {
            // Tick count plus partial tick keeps the wobble smooth between ticks.
            float time = player.f_19797_ + minecraft.m_91296_();
            int textWidth = minecraft.f_91062_.m_92895_(WARNING_MESSAGE);
            // The text is centered and jitters up to 3 pixels sideways and 2 pixels vertically,
            // around 70 pixels above the bottom edge.
            int x = (width - textWidth) / 2 + Math.round((float) Math.sin(time * 7.5F) * 3.0F);
            int y = height - 70 + Math.round((float) Math.cos(time * 9.0F) * 2.0F);
            // A dark green copy one pixel down and right is drawn first, as a shadow under the
            // bright green text.
            event.getGuiGraphics().m_280056_(minecraft.f_91062_, WARNING_MESSAGE, x + 1, y + 1, 0x3900, false);
            event.getGuiGraphics().m_280056_(minecraft.f_91062_, WARNING_MESSAGE, x, y, 0x20FF48, false);
        }
        if (chasing) {
            // The overlay shows on ticks where the chase count mod 100 is 0 to 3, so it flashes
            // briefly about every five seconds.
            if (chaseClientTicks % 100 < 4) {
                // Passing the screen size as both the drawn size and the texture size stretches
                // the whole image over the screen.
                event.getGuiGraphics().m_280163_(GLITCH_TEXTURE, 0, 0, 0.0F, 0.0F, width, height, width, height);
            }
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        OrimmyEntity orimmy = findRelevantOrimmy(player);
        boolean chasing = orimmy != null && orimmy.isChasing();
        // A warning alone doesn't shake the camera; only a spawn effect, a scare or a chase does.
        if ((orimmy == null || orimmy.getSpawnEffectTicks() <= 0) && scareTicks <= 0 && !chasing) {
            return;
        }

        double time = player.f_19797_ + event.getPartialTick();
        // A chase shakes at 22% strength, so the yaw swing drops from 0.55 to about 0.12 degrees.
        double shakeScale = chasing ? 0.22D : 1.0D;
        // Each axis uses its own frequency (9, 11, 13) so the three motions don't move in step.
        event.setYaw((float) (event.getYaw() + Math.sin(time * 9.0D) * 0.55D * shakeScale));
        event.setPitch((float) (event.getPitch() + Math.cos(time * 11.0D) * 0.42D * shakeScale));
        event.setRoll((float) (event.getRoll() + Math.sin(time * 13.0D) * 0.24D * shakeScale));

        // The jerk is added on top of the shake and shrinks linearly as jerkTicks counts down.
        if (jerkTicks > 0) {
            float strength = jerkTicks / 6.0F;
            event.setYaw(event.getYaw() + jerkYaw * strength);
            event.setPitch(event.getPitch() + jerkPitch * strength);
        }
    }

    private static void tickNuisance(Minecraft minecraft, LocalPlayer player) {
        // The post-decrement lets the call through only when the timer was already 0, so after a
        // reset to 200 the next action comes on the 201st chase tick.
        if (nuisanceTimer-- > 0) return;
        nuisanceTimer = 200;
        // A coin flip picks a camera jerk or, when no screen is open, opening the player's
        // inventory.
        if (RandomSource.m_216327_().m_188499_()) {
            jerkTicks = 6;
            // Yaw offset lies in [-5.5, 5.5) degrees; pitch offset lies in (-8.5, -4.5], which
            // tilts the view upward.
            jerkYaw = (RandomSource.m_216327_().m_188501_() - 0.5F) * 11.0F;
            jerkPitch = -4.5F - RandomSource.m_216327_().m_188501_() * 4.0F;
        } else if (minecraft.f_91080_ == null) {
            minecraft.m_91152_(new InventoryScreen(player));
        }
    }

    private static OrimmyEntity findRelevantOrimmy(LocalPlayer player) {
        // Searches a box grown by 96 blocks around the player's bounding box for living entities
        // and takes the one with the smallest squared distance; returns null when none is found.
        return player.m_9236_()
                .m_6443_(OrimmyEntity.class, player.m_20191_().m_82400_(96.0D), LivingEntity::m_6084_)
                .stream()
                .min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    /**
     * Follows the entity while it is not chasing, ramps up by 0.02 per tick to MAX_VOLUME, and
     * once fading drops linearly to zero over FADE_OUT_TICKS before stopping itself.
     */
    private static final class OrimmySpawnSound extends AbstractTickableSoundInstance {
        private static final int FADE_OUT_TICKS = 50;
        private static final float MAX_VOLUME = 0.42F;

        private OrimmyEntity orimmy;
        private boolean fadingOut;
        private int fadeTimer;

        private OrimmySpawnSound(OrimmyEntity orimmy) {
            super(ModSounds.ORIMMY_SPAWN.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.orimmy = orimmy;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            // Starting at 0.05, the ramp reaches 0.42 after about 19 ticks.
            this.f_119573_ = 0.05F;
            this.f_119574_ = 0.82F;
            this.f_119582_ = false;
            updatePosition();
        }

        @Override
        public void m_7788_() {
            // Starts fading on its own when the entity dies, goes missing or starts chasing, even
            // if the client tick doesn't ask it to.
            if (orimmy == null || !orimmy.m_6084_() || orimmy.isChasing()) {
                fadeOut();
            } else {
                updatePosition();
            }

            if (fadingOut) {
                fadeTimer++;
                // Volume is computed from MAX_VOLUME and the timer, so at fadeTimer 25 it is 0.42
                // * 0.5 = 0.21 and at 50 it is 0.
                f_119573_ = Math.max(0.0F, MAX_VOLUME * (1.0F - fadeTimer / (float) FADE_OUT_TICKS));
                if (fadeTimer >= FADE_OUT_TICKS) {
                    // Once stopped, m_7801_ reports it as done, which is how the client tick knows
                    // to drop or replace the handle.
                    m_119609_();
                }
            } else {
                f_119573_ = Math.min(MAX_VOLUME, f_119573_ + 0.02F);
            }
        }

        @Override
        public SoundInstance.Attenuation m_7438_() {
            // Without distance attenuation the volume stays the same however far away the entity
            // is; the position only places the sound.
            return SoundInstance.Attenuation.NONE;
        }

        /**
         * Can switch to a different entity that has become the nearest, and cancels any fade in
         * progress.
         */
        private void keepFollowing(OrimmyEntity orimmy) {
            this.orimmy = orimmy;
            this.fadingOut = false;
            this.fadeTimer = 0;
            updatePosition();
        }

        private void fadeOut() {
            // Repeated calls leave a running fade alone instead of restarting its timer.
            if (!fadingOut) {
                fadingOut = true;
                fadeTimer = 0;
            }
        }

        private void updatePosition() {
            if (orimmy != null) {
                f_119575_ = orimmy.m_20185_();
                f_119576_ = orimmy.m_20186_();
                f_119577_ = orimmy.m_20189_();
            }
        }
    }

    /**
     * Mirrors the spawn sound with the opposite condition: it plays only while the entity chases,
     * ramps by 0.05 per tick to 1.55 (about 30 ticks from 0.05), and fades over 40 ticks.
     */
    private static final class OrimmyChaseSound extends AbstractTickableSoundInstance {
        private static final int FADE_OUT_TICKS = 40;

        private OrimmyEntity orimmy;
        private boolean fadingOut;
        private int fadeTimer;

        private OrimmyChaseSound(OrimmyEntity orimmy) {
            super(ModSounds.ORIMMY_CHASE.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.orimmy = orimmy;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 0.05F;
            this.f_119574_ = 1.0F;
            this.f_119582_ = false;
            updatePosition();
        }

        @Override
        public void m_7788_() {
            if (orimmy == null || !orimmy.m_6084_() || !orimmy.isChasing()) {
                fadeOut();
            } else {
                updatePosition();
            }

            if (fadingOut) {
                fadeTimer++;
                // At fadeTimer 20 the volume is 1.55 * 0.5 = 0.775.
                f_119573_ = Math.max(0.0F, 1.55F * (1.0F - fadeTimer / (float) FADE_OUT_TICKS));
                if (fadeTimer >= FADE_OUT_TICKS) {
                    m_119609_();
                }
            } else {
                f_119573_ = Math.min(1.55F, f_119573_ + 0.05F);
            }
        }

        @Override
        public SoundInstance.Attenuation m_7438_() {
            return SoundInstance.Attenuation.NONE;
        }

        private void keepPlaying(OrimmyEntity orimmy) {
            this.orimmy = orimmy;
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

        private void updatePosition() {
            if (orimmy != null) {
                f_119575_ = orimmy.m_20185_();
                f_119576_ = orimmy.m_20186_();
                f_119577_ = orimmy.m_20189_();
            }
        }
    }

    /**
     * Uses the spawn sound event at a fixed 0.9 volume; its empty tick means nothing moves, ramps
     * or fades it.
     */
    private static final class OrimmyScareSound extends AbstractTickableSoundInstance {
        private OrimmyScareSound() {
            super(ModSounds.ORIMMY_SPAWN.get(), SoundSource.HOSTILE, RandomSource.m_216327_());
            this.f_119578_ = false;
            this.f_119579_ = 0;
            this.f_119573_ = 0.9F;
            this.f_119574_ = 0.82F;
            this.f_119582_ = true;
        }

        @Override
        public void m_7788_() {
        }

        @Override
        public SoundInstance.Attenuation m_7438_() {
            return SoundInstance.Attenuation.NONE;
        }
    }

    /**
     * Holds only static handlers and state, so it is never instantiated.
     */
    private OrimmyClient() {
    }
}
