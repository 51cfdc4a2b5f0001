/*
 * Plays a timed denial sequence. Each update call advances a tick counter, plays the opening
 * sounds once, decays and re-arms random lightning, and adds the two buttons once the storm
 * threshold passes. Rendering derives an intensity from the same counter, so the glitch bands,
 * title corruption and jitter all calm down together. Random drives both lightning timing and
 * per-frame title effects, so no two frames need match.
 */
package fr.drasator.custom.client.screen;

import fr.drasator.custom.config.ServerConfig;
import fr.drasator.init.ModSounds;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Full screen shown when clearance is refused. Lightning flashes, the text
 * corrupts, and once the storm has settled the player may leave. Sound is
 * played client-side through {@link SimpleSoundInstance}.
 */
@OnlyIn(Dist.CLIENT)
public class AccessDeniedScreen extends Screen {

    private final Screen parent;
    private final Random random = new Random();
    private static final int STORM_TICKS = 60; // ~3 seconds before leaving is allowed

    private float ticks = 0;
    /**
     * The first strike comes on the 8th update call.
     */
    private int nextLightning = 8;
    private float lightning = 1.0F;
    private boolean soundPlayed = false;
    private boolean buttonsAdded = false;

    public AccessDeniedScreen(Screen parent) {
        super(Component.m_237113_("Access Denied"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Only clears the flag. Each time this runs, the next update past the storm calls
        // addButtons again.
        buttonsAdded = false;
    }

    private void addButtons() {
        buttonsAdded = true;
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 + 54;
        this.m_142416_(new HorrorButton(cx - 104, y, 96, 22,
                Component.m_237113_("BACK"), HorrorButton.Style.GHOST, b -> f_96541_.m_91152_(parent)));
        this.m_142416_(new HorrorButton(cx + 8, y, 96, 22,
                Component.m_237113_("RECONSIDER"), HorrorButton.Style.NORMAL,
                b -> f_96541_.m_91152_(new AuthorizationScreen(parent))));
    }

    @Override
    public void m_86600_() {
        ticks++;
        // The scream and crack play once, on the first update call.
        if (!soundPlayed) {
            soundPlayed = true;
            playUi(ModSounds.DRASATOR_SCREAM.get(), 0.8F, 0.7F);
            playUi(ModSounds.CRACK.get(), 1.0F, 0.6F);
        }
        // Starting from 1.0, 13 decrements of 0.08 bring lightning to or below zero, which ends
        // the flash.
        if (lightning > 0.0F) lightning -= 0.08F;
        nextLightning--;
        if (nextLightning <= 0) {
            lightning = 1.0F;
            // Schedules the next strike 10 to 54 calls later.
            nextLightning = 10 + random.nextInt(45);
            // 35% of strikes also crack, at a pitch between 1.6 and 2.2.
            if (random.nextFloat() < 0.35F) {
                playUi(ModSounds.CRACK.get(), 1.6F + random.nextFloat() * 0.6F, 0.35F);
            }
        }
        // The condition ticks > 60 first holds on the 61st call.
        if (!buttonsAdded && ticks > STORM_TICKS) addButtons();
    }

    private void playUi(SoundEvent sound, float pitch, float volume) {
        if (sound != null) {
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dark canvas with a gradient over the lower two thirds.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF060008);
        g.m_280024_(0, this.f_96544_ / 3, this.f_96543_, this.f_96544_, 0x00000000, 0x66240A3A);

        // settle climbs from 0 to 1 over 60 ticks, so intensity falls from 0.95 to 0.30. For
        // example, at 30 ticks settle is 0.5 and intensity is 0.625.
        float settle = Math.min(1.0F, ticks / (float) STORM_TICKS);
        float intensity = 0.95F - settle * 0.65F;
        HorrorTheme.glitchBands(g, this.f_96543_, this.f_96544_, intensity, (int) ticks);
        HorrorTheme.scanlines(g, this.f_96543_, this.f_96544_, ticks * 2.0F);

        if (lightning > 0.0F) {
            HorrorTheme.flash(g, this.f_96543_, this.f_96544_, 1.0F - lightning, 0xFFB18CFF);
        }

        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        // Title — large, hard corruption, drifting jitter.
        boolean corrupting = random.nextFloat() < 0.18F + intensity * 0.3F;
        String title = corrupting ? HorrorTheme.corrupt("ACCESS DENIED", 0.35F, (int) ticks) : "ACCESS DENIED";
        // A ±2 px jitter applies while intensity is above 0.4, which holds for roughly the first
        // 50 ticks.
        int shake = intensity > 0.4F ? (random.nextInt(5) - 2) : 0;
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        // Coordinates are halved to match the factor of 2.0 set above.
        HorrorTheme.centeredGhosted(g, this.f_96547_, title, (cx + shake) / 2, (cy - 40) / 2, 0xFFE23B3B, 1);
        g.m_280168_().m_85849_();

        HorrorTheme.centered(g, this.f_96547_, ServerConfig.accessDeniedMessage(), cx, cy - 4, 0xFFB9A8D8);
        HorrorTheme.divider(g, cx - 110, cy + 12, 220);
        HorrorTheme.centered(g, this.f_96547_,
                "The custom entity system stays locked on this installation.", cx, cy + 22, 0xFF7A7391);
        HorrorTheme.centered(g, this.f_96547_,
                "Don'tCry itself is unaffected and still runs normally.", cx, cy + 34, 0xFF4A4560);

        super.m_88315_(g, mouseX, mouseY, partialTick);
        HorrorTheme.vignette(g, this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_6913_() { return ticks > STORM_TICKS; }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }
}
