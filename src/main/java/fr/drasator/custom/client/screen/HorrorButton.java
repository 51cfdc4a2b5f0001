/*
 * Draws a button with a fill chosen by its style, a 1px border, corner brackets while hovered and
 * a centred label, and runs a callback when pressed. setEnabledState stores an enabled flag and
 * copies it to the inherited f_93623_; while it is false the callback is skipped, hover effects
 * are suppressed and the label turns faint. Each style carries four ARGB colours, and a fill of
 * zero means no background is drawn.
 */
package fr.drasator.custom.client.screen;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Button in the horror theme: a flat fill, a 1px border and corner brackets that appear
 * on hover.
 */
@OnlyIn(Dist.CLIENT)
public class HorrorButton extends AbstractButton {

    /** Visual weight. */
    public enum Style {
        /**
         * Each constant gives fill, border, hover border and label colour, in that order.
         */
        NORMAL(HorrorTheme.PANEL_LIGHT, HorrorTheme.BORDER, HorrorTheme.BORDER_BRIGHT, HorrorTheme.TEXT),
        PRIMARY(0xFF1C1230, HorrorTheme.PURPLE_DIM, HorrorTheme.PURPLE, 0xFFE4DBFF),
        DANGER(0xFF2A0E0E, 0xFF5C1B1B, HorrorTheme.BLOOD_BRIGHT, 0xFFFFC9C9),
        /**
         * The zero fill makes the renderer skip the background entirely.
         */
        GHOST(0x00000000, HorrorTheme.BORDER, HorrorTheme.BORDER_BRIGHT, HorrorTheme.TEXT_DIM);

        final int fill;
        final int border;
        final int borderHover;
        final int text;

        Style(int fill, int border, int borderHover, int text) {
            this.fill = fill;
            this.border = border;
            this.borderHover = borderHover;
            this.text = text;
        }
    }

    private final Consumer<HorrorButton> onPress;
    private final Style style;
    /**
     * Stored here as well as in f_93623_, and checked both when pressed and when drawn.
     */
    private boolean enabledState = true;

    public HorrorButton(int x, int y, int width, int height, Component label, Style style,
                        Consumer<HorrorButton> onPress) {
        super(x, y, width, height, label);
        this.style = style;
        this.onPress = onPress;
    }

    /** Enables or disables the button and returns it, so it can be chained at the call site. */
    public HorrorButton setEnabledState(boolean enabled) {
        this.enabledState = enabled;
        this.f_93623_ = enabled;
        return this;
    }

    @Override
    public void m_5691_() {
        // Does nothing while disabled or when built with a null callback.
        if (enabledState && onPress != null) {
            onPress.accept(this);
        }
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Disabled buttons never show hover: the border stays at its normal colour and no brackets
        // appear.
        boolean hovered = this.m_198029_() && enabledState;
        int border = hovered ? style.borderHover : style.border;
        int text = enabledState ? style.text : HorrorTheme.TEXT_FAINT;

        // Fill (skipped entirely for the ghost style so it blends with the backdrop).
        if (style.fill != 0) {
            // Disabled buttons with a fill use the plain panel colour instead of the style's fill.
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                    enabledState ? style.fill : HorrorTheme.PANEL);
        }
        // Four 1px strips along the top, bottom, left and right edges make up the border.
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, border);
        g.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_, border);
        g.m_280509_(m_252754_(), m_252907_(), m_252754_() + 1, m_252907_() + f_93619_, border);
        g.m_280509_(m_252754_() + f_93618_ - 1, m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, border);

        if (hovered) {
            HorrorTheme.corners(g, m_252754_(), m_252907_(), f_93618_, f_93619_, 4, style.borderHover);
        }

        Font font = Minecraft.m_91087_().f_91062_;
        String label = m_6035_().getString();
        // Centred label nudged 1px right while hovered; textY assumes 8px glyphs, so a height of
        // 20 gives an offset of 6.
        int textX = m_252754_() + (f_93618_ - font.m_92895_(label)) / 2 + (hovered ? 1 : 0);
        int textY = m_252907_() + (f_93619_ - 8) / 2;
        g.m_280056_(font, label, textX, textY, text, false);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
