// Stand-in of Minecraft's Component for this mod: a piece of chat text.
package net.minecraft.network.chat;

public interface Component {
    /** the plain text */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }
}
