/*
 * Shows a confirmation panel after an accepted code. It names the key bound to OPEN_PANEL and
 * explains any reason the panel is still closed. The CONTINUE button returns to the parent screen.
 */
package fr.drasator.custom.client.screen;

import fr.drasator.custom.auth.CustomPermissions;
import fr.drasator.custom.client.CustomClientEvents;
import fr.drasator.custom.config.ServerConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Shown after a valid code when the panel cannot be opened right away: the
 * player decides when to open it with the custom-panel key.
 */
@OnlyIn(Dist.CLIENT)
public class AccessGrantedScreen extends Screen {

    private final Screen parent;
    private float ticks = 0;

    public AccessGrantedScreen(Screen parent) {
        super(Component.m_237113_("Access Granted"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // The CONTINUE button is centred and sits 62 px below mid-height.
        this.m_142416_(new HorrorButton(cx - 70, this.f_96544_ / 2 + 62, 140, 22,
                Component.m_237113_("CONTINUE"), HorrorButton.Style.PRIMARY, b -> f_96541_.m_91152_(parent)));
    }

    @Override
    public void m_86600_() { ticks++; }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        HorrorTheme.background(g, this.f_96543_, this.f_96544_);
        HorrorTheme.scanlines(g, this.f_96543_, this.f_96544_, ticks * 0.4F);

        int cx = this.f_96543_ / 2;
        int panelW = 320, panelH = 190;
        int panelX = cx - panelW / 2;
        int panelY = this.f_96544_ / 2 - panelH / 2;
        HorrorTheme.panel(g, panelX, panelY, panelW, panelH);
        HorrorTheme.corners(g, panelX, panelY, panelW, panelH, 10, 0xFF3FBF6F);

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(1.6F, 1.6F, 1.0F);
        // Coordinates are divided by the 1.6 factor set above, so the message centres on cx; for
        // example, cx 240 becomes 150.
        HorrorTheme.centered(g, this.f_96547_, ServerConfig.accessGrantedMessage(),
                (int) (cx / 1.6F), (int) ((panelY + 22) / 1.6F), 0xFF3FBF6F);
        g.m_280168_().m_85849_();

        HorrorTheme.divider(g, panelX + 40, panelY + 50, panelW - 80);

        int y = panelY + 64;
        HorrorTheme.centered(g, this.f_96547_, "This installation is unlocked.", cx, y, 0xFFD8D2E8);
        y += 20;
        // A null reason means nothing blocks the panel and shows the ready text instead. A
        // non-null reason is wrapped to 272 px, with one line every 12 px.
        String reason = CustomPermissions.denialReason();
        for (FormattedCharSequence line : this.f_96547_.m_92923_(
                Component.m_237113_(reason == null ? "The panel is ready to open." : reason), panelW - 48)) {
            g.m_280364_(this.f_96547_, line, cx, y, 0xFF7A7391);
            y += 12;
        }
        y += 10;

        // Built from the OPEN_PANEL mapping's key each frame, so the hint follows whatever that
        // mapping currently holds.
        String key = CustomClientEvents.OPEN_PANEL.getKey().m_84875_().getString();
        HorrorTheme.centered(g, this.f_96547_, "In a world, press " + key + " to open the panel.", cx, y, 0xFF8B5CF6);
        y += 14;
        HorrorTheme.centered(g, this.f_96547_,
                "Operator level 2 is required to edit entities.", cx, y, 0xFF4A4560);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }
}
