// Stand-in of Minecraft's GuiGraphics for this mod: draws nothing, records the strings and textures drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Draws nothing, unlike Minecraft's GuiGraphics, which renders to the screen: strings, fill
 * colours and blitted textures are only recorded, and gradient fills and scissor calls do nothing,
 * so nothing is ever clipped.
 */
public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<String> strings = new ArrayList<>();
    private final List<ResourceLocation> textures = new ArrayList<>();
    private final List<int[]> places = new ArrayList<>();
    private final List<Integer> fills = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.width = guiWidth;
        this.height = guiHeight;
    }

    /** The strings drawn, in order (as given, § codes included). */
    public List<String> strings() { return Collections.unmodifiableList(strings); }

    /** Where each of strings() was drawn: {x, y, width}. */
    public List<int[]> places() { return Collections.unmodifiableList(places); }

    /** The textures blitted, in order. */
    public List<ResourceLocation> textures() { return Collections.unmodifiableList(textures); }

    /** The colours filled (ARGB), in order. */
    public List<Integer> fills() { return Collections.unmodifiableList(fills); }

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** guiHeight */
    public int m_280206_() { return height; }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { fills.add(color); }

    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) { }

    /** disableScissor */
    public void m_280618_() { }

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(text);
        places.add(new int[] { x, y, font.m_92895_(text) });
        return x + font.m_92895_(text);
    }

    /** drawString */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        m_280056_(font, s, x - font.m_92895_(s) / 2, y, color, true);
    }

    /** drawCenteredString */
    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        String s = text.text();
        m_280056_(font, s, x - font.m_92895_(s) / 2, y, color, true);
    }

    /** blit */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        // Only the texture is kept; the position, UV and size arguments are ignored.
        textures.add(texture);
    }

    /** blit */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int texWidth, int texHeight) {
        textures.add(texture);
    }
}
