// Stand-in of Minecraft's Window for this mod: a fixed 1920x1080 window at GUI scale 3 (640x360).
package com.mojang.blaze3d.platform;

public class Window {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    /** getGuiScaledWidth */
    public int m_85445_() { return GUI_WIDTH; }
    /** getGuiScaledHeight */
    public int m_85446_() { return GUI_HEIGHT; }
}
