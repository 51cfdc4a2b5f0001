// Stand-in of Minecraft's MutableComponent for this mod: text with styles and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * Formats go into a separate set, not into the Style that the UnaryOperator overload edits, unlike
 * Minecraft, which applies each format to that Style.
 */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> styles = EnumSet.noneOf(ChatFormatting.class);
    private Style style = Style.f_131099_;

    public MutableComponent(String text) {
        this.text = text;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting style) { styles.add(style); return this; }
    /** withStyle */
    public MutableComponent m_130944_(ChatFormatting... style) { for (ChatFormatting s : style) styles.add(s); return this; }
    /** withStyle(UnaryOperator) */
    public MutableComponent m_130938_(java.util.function.UnaryOperator<Style> op) { style = op.apply(style); return this; }

    /** append */
    public MutableComponent m_7220_(Component other) { siblings.add(other); return this; }

    public Set<ChatFormatting> styles() { return styles; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public String toString() { return getString(); }
}
