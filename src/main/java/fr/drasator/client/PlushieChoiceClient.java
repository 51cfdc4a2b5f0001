/*
 * Shows a menu of six plushie names, sends the chosen index to the server and then closes. open()
 * sets the screen only when this menu isn't already showing, so repeated calls don't rebuild it.
 * The buttons are stacked in one centered column, and the last one is drawn but can't be pressed.
 */
package fr.drasator.client;

import fr.drasator.network.ModNetworking;
import fr.drasator.network.ServerboundChoosePlushiePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PlushieChoiceClient {
    public static void open() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!(minecraft.f_91080_ instanceof PlushieChoiceScreen)) {
            minecraft.m_91152_(new PlushieChoiceScreen());
        }
    }

    private static final class PlushieChoiceScreen extends Screen {
        private static final String[] OPTIONS = {
                "Little Octopus",
                "Little Steve",
                "Little Ori",
                "Little Application",
                "Little Verity",
                "Coming Soon"
        };

        private PlushieChoiceScreen() {
            super(Component.m_237113_("Choose your plushie"));
        }

        @Override
        protected void m_7856_() {
            int buttonWidth = 150;
            int buttonHeight = 20;
            int gap = 8;
            // Buttons step down by 28 pixels; on a 240-pixel-high screen they start at y 62 and
            // the last one sits at 202.
            int startX = this.f_96543_ / 2 - buttonWidth / 2;
            int startY = this.f_96544_ / 2 - 58;

            for (int i = 0; i < OPTIONS.length; i++) {
                // A per-iteration copy lets the lambda capture the index.
                int choice = i;
                Button button = Button.m_253074_(Component.m_237113_(OPTIONS[i]), ignored -> choose(choice))
                        .m_252987_(startX, startY + i * (buttonHeight + gap), buttonWidth, buttonHeight)
                        .m_253136_();
                // Only the first five options are selectable
                button.f_93623_ = i < 5;
                this.m_142416_(button);
            }
        }

        @Override
        public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            this.m_280273_(guiGraphics);
            // The title is centered 86 pixels above the middle, above the first button at 58.
            guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 86, 0xFFFFFF);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }

        @Override
        public boolean m_7043_() {
            return false;
        }

        private void choose(int choice) {
            // Only indices 0 to 4 can reach here, since the last button is inactive; passing null
            // then closes the menu.
            ModNetworking.CHANNEL.sendToServer(new ServerboundChoosePlushiePacket(choice));
            this.f_96541_.m_91152_(null);
        }
    }

    private PlushieChoiceClient() {
    }
}
