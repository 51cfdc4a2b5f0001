// Stand-in of Minecraft's TitleScreen for this mod: the screen shown outside a world.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237113_("Title Screen"));
    }

    @Override
    public boolean m_6913_() { return false; }
}
