// Stand-in of Minecraft's FormattedCharSequence for this mod: one line of text, as Font splits it.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain text of the line. */
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
