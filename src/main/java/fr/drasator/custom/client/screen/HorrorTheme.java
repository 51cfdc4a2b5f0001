package fr.drasator.custom.client.screen;

import java.util.Random;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Shared palette and drawing helpers for the addon's screens: black-violet fills, 1px borders
 * with bright cuts at the corners, faint horizontal scanlines, and corruption artefacts.
 *
 * <p>Everything is immediate-mode GuiGraphics calls -- no textures.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class HorrorTheme {

    // Palette. Full ARGB so callers can pass them straight to fill().
    public static final int BLACK = 0xFF05040A;
    public static final int PANEL = 0xFF0D0B14;
    public static final int PANEL_LIGHT = 0xFF16131F;
    public static final int BORDER = 0xFF2A2140;
    public static final int BORDER_BRIGHT = 0xFF6B4FA8;
    public static final int PURPLE = 0xFF8B5CF6;
    public static final int PURPLE_DIM = 0xFF4C3A78;
    public static final int BLOOD = 0xFF8B1A1A;
    public static final int BLOOD_BRIGHT = 0xFFD42B2B;
    public static final int TEXT = 0xFFD8D2E8;
    public static final int TEXT_DIM = 0xFF7A7391;
    public static final int TEXT_FAINT = 0xFF4A4560;
    public static final int GREEN_OK = 0xFF3FBF6F;

    private HorrorTheme() {}

    /** Full-screen backdrop: flat black, then the vignette and a static scanline pass. */
    public static void background(GuiGraphics g, int width, int height) {
        g.m_280509_(0, 0, width, height, BLACK);
        vignette(g, width, height);
        scanlines(g, width, height, 0);
    }

    /** A 1px-bordered panel. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
        g.m_280509_(x, y, x + w, y + h, fill);
        g.m_280509_(x, y, x + w, y + 1, border);
        g.m_280509_(x, y + h - 1, x + w, y + h, border);
        g.m_280509_(x, y, x + 1, y + h, border);
        g.m_280509_(x + w - 1, y, x + w, y + h, border);
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        panel(g, x, y, w, h, PANEL, BORDER);
    }

    /** The four bracket cuts drawn at a rect's corners. Pure decoration, never obstructive. */
    public static void corners(GuiGraphics g, int x, int y, int w, int h, int length, int color) {
        g.m_280509_(x, y, x + length, y + 1, color);
        g.m_280509_(x, y, x + 1, y + length, color);
        g.m_280509_(x + w - length, y, x + w, y + 1, color);
        g.m_280509_(x + w - 1, y, x + w, y + length, color);
        g.m_280509_(x, y + h - 1, x + length, y + h, color);
        g.m_280509_(x, y + h - length, x + 1, y + h, color);
        g.m_280509_(x + w - length, y + h - 1, x + w, y + h, color);
        g.m_280509_(x + w - 1, y + h - length, x + w, y + h, color);
    }

    /** Horizontal hairline with a fade from the centre out to the ends. */
    public static void divider(GuiGraphics g, int x, int y, int w) {
        int steps = 12;
        int step = Math.max(1, w / steps);
        for (int i = 0; i < steps; i++) {
            // t is 0 at both end segments and peaks near the middle, so alpha runs from 40 up to
            // about 167 at the centre segments.
            float t = 1.0F - Math.abs((i / (float) (steps - 1)) - 0.5F) * 2.0F;
            int alpha = (int) (40 + t * 140);
            // A segment's right edge is capped at w, so the line never draws past its width.
            g.m_280509_(x + i * step, y, x + Math.min(w, (i + 1) * step), y + 1,
                    (alpha << 24) | (PURPLE & 0x00FFFFFF));
        }
    }

    /** Darkening bands that fade in from all four edges of the screen. */
    public static void vignette(GuiGraphics g, int width, int height) {
        int bands = 24;
        for (int i = 0; i < bands; i++) {
            // Alpha falls from 110 at the outer band to 4 at band 23. Where edges meet in the
            // corners, the bands stack and darken further.
            int alpha = (int) (110 * (1.0F - i / (float) bands));
            int color = alpha << 24;
            g.m_280509_(0, i, width, i + 1, color);
            g.m_280509_(0, height - i - 1, width, height - i, color);
            g.m_280509_(i, 0, i + 1, height, color);
            g.m_280509_(width - i - 1, 0, width - i, height, color);
        }
    }

    /** 1-in-4 rows go dark. The phase shifts which rows, so advancing it makes the lines crawl. */
    public static void scanlines(GuiGraphics g, int width, int height, float phase) {
        // The phase is truncated and taken mod 4. A caller passing ticks * 0.25 shifts the dark
        // rows by one every 4 ticks.
        int offset = ((int) phase) % 4;
        for (int y = offset; y < height; y += 4) {
            g.m_280509_(0, y, width, y + 1, 0x18000000);
        }
    }

    /**
     * Horizontal tear bands in purple or red, placed from the given seed. Nothing is drawn
     * when the intensity is zero or below.
     */
    public static void glitchBands(GuiGraphics g, int width, int height, float intensity, int seed) {
        if (intensity <= 0) {
            return;
        }
        // The seed is divided by 3, so each 3 consecutive seeds draw the same bands (0, 1 and 2
        // all give 0). This holds the tear still for several frames.
        Random r = new Random(seed / 3L);
        // The number of bands grows with intensity. Example: 0.5 gives 7.
        int bands = (int) (2 + intensity * 10);
        for (int i = 0; i < bands; i++) {
            int y = r.nextInt(Math.max(1, height));
            int h = 1 + r.nextInt(Math.max(2, (int) (14 * intensity)));
            // The band shifts up to 20 sideways. The x range is then clipped to 0..width on
            // whichever side it moved toward.
            int shift = r.nextInt(41) - 20;
            int alpha = (int) (60 + r.nextInt(120) * intensity);
            int color = r.nextBoolean()
                    ? (alpha << 24) | (PURPLE & 0x00FFFFFF)
                    : (alpha << 24) | (BLOOD_BRIGHT & 0x00FFFFFF);
            g.m_280509_(Math.max(0, shift), y, Math.min(width, width + shift), Math.min(height, y + h), color);
        }
    }

    /** Full-screen flash in the given colour that decays (t = 0 peak, t = 1 gone). */
    public static void flash(GuiGraphics g, int width, int height, float t, int color) {
        // A t outside 0..1 draws nothing. A NaN t also draws nothing, because its alpha becomes 0.
        if (t < 0) {
            return;
        }
        if (t > 1) {
            return;
        }
        // Example: t = 0.5 gives alpha 110.
        int alpha = (int) (220 * (1.0F - t));
        if (alpha > 0) {
            g.m_280509_(0, 0, width, height, (alpha << 24) | (color & 0x00FFFFFF));
        }
    }

    /** Horizontally centred text. */
    public static void centered(GuiGraphics g, Font font, String text, int cx, int y, int color) {
        // The halved width uses integer division, so odd-width text sits half a pixel left of
        // centre.
        g.m_280056_(font, text, cx - font.m_92895_(text) / 2, y, color, false);
    }

    /**
     * Centred text with a chromatic fringe: red and blue ghosts offset sideways behind the
     * main glyphs.
     */
    public static void centeredGhosted(GuiGraphics g, Font font, String text, int cx, int y, int color, int offset) {
        int x = cx - font.m_92895_(text) / 2;
        // The fringe is drawn first so the main glyphs cover it.
        g.m_280056_(font, text, x - offset, y, 0xFF7A1D2E, false);
        g.m_280056_(font, text, x + offset, y, 0xFF1D4A7A, false);
        g.m_280056_(font, text, x, y, color, false);
    }

    /**
     * Replaces non-space characters at random for flickering effects.
     * Kept deterministic for a given {@code seed} so the same label renders stably between
     * ticks if reused.
     */
    public static String corrupt(String text, float amount, int seed) {
        // Null, empty or a non-positive amount come back unchanged.
        if (amount <= 0 || text == null || text.isEmpty()) {
            return text;
        }
        final char[] noise = {'#', '%', '&', '@', '/', '\\', '|', '_', '?', '!', '§', '=', '*'};
        Random r = new Random(seed);
        char[] out = text.toCharArray();
        for (int i = 0; i < out.length; i++) {
            // Spaces are always kept, so word breaks and length survive corruption. An amount of 1
            // or more replaces every other character.
            if (out[i] == ' ') {
                continue;
            }
            if (r.nextFloat() < amount) {
                out[i] = noise[r.nextInt(noise.length)];
            }
        }
        return new String(out);
    }
}
