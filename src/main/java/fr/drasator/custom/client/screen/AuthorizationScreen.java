/*
 * Shows a consent prompt with a server logo, a wrapped message and YES/NO buttons, then routes the
 * player onward. YES records that the prompt was shown and picks the code-entry, entity-panel or
 * access-granted screen from the authorization and permission state at click time. NO records the
 * refusal and opens the denied screen, and each next screen receives the same parent. The logo is
 * loaded once, on the first frame that draws it, and reused; a text placeholder is drawn when
 * loading gave nothing.
 */
package fr.drasator.custom.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.drasator.custom.auth.AuthorizationManager;
import fr.drasator.custom.auth.CustomPermissions;
import fr.drasator.custom.client.CustomTextureManager;
import fr.drasator.custom.config.ServerConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Authorization prompt.
 *
 * Asks for consent; clicking YES routes to the code screen if this install is
 * not authorized yet, otherwise to the panel or the access-granted screen.
 */
@OnlyIn(Dist.CLIENT)
public class AuthorizationScreen extends Screen {

    private final Screen parent;
    private float ticks = 0f;
    private CustomTextureManager.Sprite logo;
    /**
     * Set by drawLogo on first use, so a load that returned null is not retried every frame.
     */
    private boolean logoChecked = false;

    public AuthorizationScreen(Screen parent) {
        super(Component.m_237113_("Authorization"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // Buttons sit 62 below the vertical centre, each 96 wide, with a 16-pixel gap centred on
        // cx.
        int buttonY = this.f_96544_ / 2 + 62;

        this.m_142416_(new HorrorButton(cx - 104, buttonY, 96, 24,
                Component.m_237113_("YES"), HorrorButton.Style.PRIMARY, b -> onYes()));
        this.m_142416_(new HorrorButton(cx + 8, buttonY, 96, 24,
                Component.m_237113_("NO"), HorrorButton.Style.DANGER, b -> onNo()));
    }

    private void onYes() {
        // Recorded before branching, so every path out of YES has marked the prompt.
        AuthorizationManager.markPrompted();
        if (!AuthorizationManager.isAuthorized()) {
            this.f_96541_.m_91152_(new AccessCodeScreen(parent));
        } else if (CustomPermissions.canOpenPanel()) {
            this.f_96541_.m_91152_(new CustomEntityPanelScreen(parent));
        } else {
            this.f_96541_.m_91152_(new AccessGrantedScreen(parent));
        }
    }

    private void onNo() {
        AuthorizationManager.decline();
        this.f_96541_.m_91152_(new AccessDeniedScreen(parent));
    }

    @Override
    public void m_86600_() {
        ticks++;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        HorrorTheme.background(g, this.f_96543_, this.f_96544_);
        HorrorTheme.scanlines(g, this.f_96543_, this.f_96544_, ticks * 0.5f);

        int cx = this.f_96543_ / 2;
        int panelW = 320;
        int panelH = 250;
        int panelX = cx - panelW / 2;
        // A 320 by 250 panel centred on screen. The logo area spans the 64 pixels from panelY+24,
        // so logoBottom is panelY+88.
        int panelY = this.f_96544_ / 2 - panelH / 2;

        HorrorTheme.panel(g, panelX, panelY, panelW, panelH);
        HorrorTheme.corners(g, panelX, panelY, panelW, panelH, 10, -7643914);

        int logoBottom = panelY + 24 + 64;
        drawLogo(g, cx, panelY + 24);

        HorrorTheme.centered(g, this.f_96547_, ServerConfig.serverName().toUpperCase(Locale.ROOT),
                cx, logoBottom + 10, -7643914);

        HorrorTheme.divider(g, panelX + 40, logoBottom + 24, panelW - 80);

        // The message is wrapped to 272 pixels, the panel less 24 on each side, and lines are
        // spaced 12 apart.
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(
                Component.m_237113_(ServerConfig.authorizationMessage()), panelW - 48);
        int y = logoBottom + 36;
        for (FormattedCharSequence line : lines) {
            g.m_280364_(this.f_96547_, line, cx, y, -2567448);
            y += 12;
        }

        // seed changes every 20 ticks. Flicker is on for the first three ticks of each block whose
        // seed is a multiple of 7, for example ticks 140 to 142.
        int seed = (int) (ticks / 20f);
        boolean flicker = (seed % 7 == 0) && ((int) ticks % 20 < 3);
        String hint = flicker ? HorrorTheme.corrupt("AUTHORIZATION REQUIRED", 0.25f, seed)
                : "AUTHORIZATION REQUIRED";
        HorrorTheme.centered(g, this.f_96547_, hint, cx, panelY + panelH - 46, -11909792);

        super.m_88315_(g, mouseX, mouseY, partialTick);

        HorrorTheme.centered(g, this.f_96547_, "Custom build by " + ServerConfig.creatorName(),
                cx, panelY + panelH + 12, -11909792);
    }

    private void drawLogo(GuiGraphics g, int cx, int top) {
        if (!logoChecked) {
            logoChecked = true;
            Path path = ServerConfig.logoPath();
            logo = CustomTextureManager.loadAbsolute(path, "server_logo");
        }

        if (logo != null) {
            int maxW = 160;
            int maxH = 64;
            // The logo fits inside 160 by 64 keeping its aspect ratio: a 320 by 64 image gets
            // scale 0.5, is drawn 160 by 32, and is offset 16 down to centre it vertically.
            float scale = Math.min((float) maxW / logo.width(), (float) maxH / logo.height());
            // Math.max keeps at least one pixel for very thin images whose scaled size would round
            // to zero.
            int w = Math.max(1, (int) (logo.width() * scale));
            int h = Math.max(1, (int) (logo.height() * scale));
            int x = cx - w / 2;
            int y = top + (maxH - h) / 2;
            // Blending is enabled only around this draw, so the logo's transparency shows without
            // affecting later drawing.
            RenderSystem.enableBlend();
            g.m_280411_(logo.location(), x, y, w, h, 0.0F, 0.0F, logo.width(), logo.height(),
                    logo.width(), logo.height());
            RenderSystem.disableBlend();
        } else {
            // Typographic placeholder when no logo could be loaded.
            int boxW = 160;
            // The placeholder box matches the 160 by 64 logo area, so the text below keeps its
            // position either way.
            int boxH = 64;
            HorrorTheme.panel(g, cx - boxW / 2, top, boxW, boxH, -16119790, -11781512);
            HorrorTheme.centeredGhosted(g, this.f_96547_, "DON'TCRY", cx, top + 20, -2567448, 1);
            HorrorTheme.centered(g, this.f_96547_, "CUSTOM", cx, top + 34, -7643914);
            HorrorTheme.centered(g, this.f_96547_, "(place logo.png in config/duskhollow)",
                    cx, top + 50, -11909792);
        }
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
