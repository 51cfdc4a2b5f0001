// Stand-in of Minecraft's ChatFormatting for this mod: the text styles the mod names.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE('5'),
    RED('c'),
    BOLD('l');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
