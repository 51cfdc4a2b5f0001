/*
 * Shows the administrator panel: a left column of buttons that issue access codes, import or
 * export entity bundles, toggle debug, log out, revoke access and reset configuration, and two
 * right-hand panels that list stored codes and load diagnostics. Button callbacks report through
 * setStatus, whose text, colour and countdown are shared with the tick method that clears them and
 * the render method that draws them. A generated code is held in revealedCode and drawn as an
 * overlay above the widgets. It is cleared by its own countdown or by the next mouse click, which
 * that click is spent on. The two danger buttons share pendingReset, so each needs a second click.
 */
package fr.drasator.custom.client.screen;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.auth.AccessCodeManager;
import fr.drasator.custom.auth.AccessRole;
import fr.drasator.custom.auth.AuthorizationManager;
import fr.drasator.custom.auth.CustomPermissions;
import fr.drasator.custom.client.AssetImporter;
import fr.drasator.custom.client.CustomTextureManager;
import fr.drasator.custom.config.ServerConfig;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;
import fr.drasator.custom.io.EntityPackager;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Administrator panel.
 *
 * Generating codes is the headline feature: pick a role and an optional
 * expiration, and a fresh access code is revealed exactly once. From here the
 * administrator can also run the import/export bundle tools and reset the
 * configuration.
 */
@OnlyIn(Dist.CLIENT)
public class AdminPanelScreen extends Screen {

    private final Screen parent;
    private float ticks = 0f;
    private String status = "";
    private int statusColor = -8752239;
    /**
     * Counts down once per tick; setStatus sets it to 240, and the status text is cleared when it
     * reaches zero.
     */
    private int statusTimer = 0;
    /**
     * Plaintext of the code just generated; while non-null the overlay is drawn and mouse clicks
     * only dismiss it.
     */
    private String revealedCode = null;
    /**
     * Countdown for the overlay, set to 600 ticks when a code is generated.
     */
    private int revealTimer = 0;
    /** A reset that is waiting for a second confirming click. */
    private String pendingReset = null;

    public AdminPanelScreen(Screen parent) {
        super(Component.m_237113_("Admin Panel"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Without edit permission the screen hands straight back to the parent and adds no
        // widgets.
        if (!CustomPermissions.canEdit()) {
            this.f_96541_.m_91152_(parent);
            return;
        }

        // The buttons are 190 wide from x 24, so they end at 214, left of the right-hand panels at
        // x 240; rows step 24, and groups are separated by 34.
        int left = 24;
        int y = 60;
        int w = 190;

        this.m_142416_(new HorrorButton(left, y, w, 20,
                Component.m_237113_("GENERATE USER CODE"), HorrorButton.Style.NORMAL,
                b -> generate(AccessRole.USER, "User code", 0L)));
        y += 24;
        this.m_142416_(new HorrorButton(left, y, w, 20,
                Component.m_237113_("GENERATE ADMIN CODE"), HorrorButton.Style.NORMAL,
                b -> generate(AccessRole.ADMIN, "Admin code", 0L)));
        y += 24;
        // 7 days of 24 hours at 3,600,000 ms each gives 604,800,000 ms; the other two generate
        // buttons pass 0.
        this.m_142416_(new HorrorButton(left, y, w, 20,
                Component.m_237113_("GENERATE 7-DAY CODE"), HorrorButton.Style.NORMAL,
                b -> generate(AccessRole.USER, "Temporary code", 7L * 24L * 3_600_000L)));
        y += 34;

        this.m_142416_(new HorrorButton(left, y, w, 20,
                Component.m_237113_("IMPORT ENTITY..."), HorrorButton.Style.PRIMARY, b -> importEntity()));
        y += 24;
        this.m_142416_(new HorrorButton(left, y, w, 20,
                Component.m_237113_("EXPORT ALL ENTITIES"), HorrorButton.Style.NORMAL, b -> exportAll()));
        y += 24;
        this.m_142416_(new HorrorButton(left, y, w, 20,
                Component.m_237113_(ServerConfig.debug() ? "DEBUG: ON" : "DEBUG: OFF"),
                HorrorButton.Style.NORMAL, b -> {
                    ServerConfig.setDebug(!ServerConfig.debug());
                    // The label is rebuilt after the toggle from the value read back from
                    // ServerConfig, so it shows the new state.
                    b.m_93666_(Component.m_237113_(ServerConfig.debug() ? "DEBUG: ON" : "DEBUG: OFF"));
                    setStatus("Debug overlay " + (ServerConfig.debug() ? "enabled" : "disabled"),
                            -8752239);
                }));

        y += 34;
        this.m_142416_(new HorrorButton(left, y, w, 20,
                Component.m_237113_("LOGOUT"), HorrorButton.Style.NORMAL, b -> {
                    AuthorizationManager.logout();
                    this.f_96541_.m_91152_(new AuthorizationScreen(null));
                }));
        y += 24;
        this.m_142416_(new HorrorButton(left, y, w, 20,
                Component.m_237113_("REVOKE ACCESS"), HorrorButton.Style.DANGER, b -> {
                    // pendingReset is shared with the reset button, so clicking the other danger
                    // button in between re-arms that one instead of confirming this one. The arm
                    // stays set until a danger button is clicked again.
                    if ("revoke".equals(pendingReset)) {
                        AuthorizationManager.revokeAccess();
                        this.f_96541_.m_91152_(new AuthorizationScreen(null));
                    } else {
                        pendingReset = "revoke";
                        setStatus("Click REVOKE ACCESS again to confirm.", -2872533);
                    }
                }));
        y += 24;
        this.m_142416_(new HorrorButton(left, y, w, 20,
                Component.m_237113_("RESET CONFIGURATION"), HorrorButton.Style.DANGER, b -> {
                    if ("config".equals(pendingReset)) {
                        ServerConfig.resetToDefaults();
                        AccessCodeManager.resetToDefaults();
                        setStatus("Configuration and codes reset to defaults.", -12599441);
                        // Cleared so that a further click arms the reset again rather than
                        // repeating it.
                        pendingReset = null;
                    } else {
                        pendingReset = "config";
                        setStatus("This wipes server.json and every issued code. Click again to confirm.",
                                -2872533);
                    }
                }));

        // BACK is anchored 28 pixels above the bottom edge, independent of the column above it.
        this.m_142416_(new HorrorButton(24, this.f_96544_ - 28, 120, 20,
                Component.m_237113_("BACK"), HorrorButton.Style.GHOST,
                b -> this.f_96541_.m_91152_(parent)));
    }

    /**
     * The returned plaintext is kept only in revealedCode. setStatus runs after it, so its message
     * appears together with the overlay.
     */
    private void generate(AccessRole role, String label, long ttl) {
        revealedCode = AccessCodeManager.generate(role, label, ttl);
        revealTimer = 600;
        setStatus("New code created. Copy it now -- it cannot be shown again.", -12599441);
    }

    private void importEntity() {
        AssetImporter.pickFiles("Import entity bundle", "Don'tCry entity",
                new String[]{"*.dcentity"}, false, files -> {
                    // An empty pick does nothing, and only the first chosen file is imported.
                    if (files.isEmpty()) return;
                    EntityPackager.Result r = EntityPackager.importBundle(files.get(0), false);
                    // Cached textures are dropped only on success, so the imported textures are
                    // loaded fresh.
                    if (r.ok) CustomTextureManager.invalidateAll();
                    setStatus(r.message, r.ok ? -12599441 : -2872533);
                });
    }

    private void exportAll() {
        List<CustomEntityDefinition> all = DefinitionStore.all();
        if (all.isEmpty()) {
            setStatus("There is nothing to export yet.", -8752239);
            return;
        }
        // Each definition is exported on its own, and a failure is counted without stopping the
        // loop. The status colour changes unless every export succeeded, for example 3 of 4.
        int ok = 0;
        for (CustomEntityDefinition def : all) {
            if (EntityPackager.export(def).ok) ok++;
        }
        setStatus("Exported " + ok + " of " + all.size() + " to config/duskhollow/exports/",
                ok == all.size() ? -12599441 : -2872533);
    }

    private void setStatus(String message, int color) {
        this.status = message;
        this.statusColor = color;
        this.statusTimer = 240;
    }

    @Override
    public void m_86600_() {
        ticks++;
        // Because of the pre-decrement, a timer set to 240 clears the text on the 240th call, and
        // a timer already at 0 is left alone.
        if (statusTimer > 0 && --statusTimer == 0) status = "";
        if (revealTimer > 0 && --revealTimer == 0) revealedCode = null;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        HorrorTheme.background(g, this.f_96543_, this.f_96544_);
        HorrorTheme.scanlines(g, this.f_96543_, this.f_96544_, ticks * 0.25f);
        g.m_280056_(this.f_96547_, "ADMIN PANEL", 24, 16, -7643914, false);
        g.m_280056_(this.f_96547_,
                ServerConfig.serverName() + " -- " + ServerConfig.creatorName(),
                24, 28, -11909792, false);
        g.m_280509_(0, 44, this.f_96543_, 45, -14016192);

        // The right-hand panels start at x 240 and stretch to 24 pixels from the right edge; for
        // example, a width of 480 gives 216.
        int rightX = 240;
        int rightW = this.f_96543_ - rightX - 24;
        renderCodes(g, rightX, 60, rightW);
        renderDiagnostics(g, rightX, this.f_96544_ - 132, rightW);

        // Widgets are drawn after the panels and before the overlay, so the revealed code covers
        // the buttons.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        if (revealedCode != null) renderRevealedCode(g);

        // The status strip is drawn last, above even the code overlay.
        if (!status.isEmpty()) {
            g.m_280509_(0, this.f_96544_ - 48, this.f_96543_, this.f_96544_ - 34, -871757806);
            HorrorTheme.centered(g, this.f_96547_, status, this.f_96543_ / 2, this.f_96544_ - 45, statusColor);
        }
    }

    private void renderCodes(GuiGraphics g, int x, int y, int w) {
        HorrorTheme.panel(g, x, y, w, 132);
        g.m_280056_(this.f_96547_, "ACCESS CODES", x + 8, y + 8, -7643914, false);
        g.m_280056_(this.f_96547_, "Codes are stored as hashes and cannot be recovered.",
                x + 8, y + 20, -11909792, false);

        // Rows start 36 below the top and step 11. The break at y+118 allows rows at offsets 36
        // through 113, so at most eight entries fit in the 132-high panel.
        int row = y + 36;
        for (AccessCodeManager.Entry e : AccessCodeManager.entries()) {
            if (row > y + 118) break;
            // Revoked takes precedence over expired, while the colour follows usable() on its own.
            String state = e.revoked() ? "REVOKED" : e.expired() ? "EXPIRED" : "ACTIVE";
            int color = e.usable() ? -12599441 : -11909792;
            g.m_280056_(this.f_96547_, e.shortHash(), x + 8, row, -8752239, false);
            g.m_280056_(this.f_96547_, e.role().id().toUpperCase(Locale.ROOT),
                    x + 66, row, e.role() == AccessRole.ADMIN ? -7643914 : -8752239, false);
            String label = e.label();
            // Labels wider than w-190 are trimmed to w-195 and given an ellipsis, which leaves
            // room for the right-aligned state text.
            if (this.f_96547_.m_92895_(label) > w - 190) {
                label = this.f_96547_.m_92834_(label, w - 195) + "...";
            }
            g.m_280056_(this.f_96547_, label, x + 120, row, -11909792, false);
            g.m_280056_(this.f_96547_, state, x + w - 8 - this.f_96547_.m_92895_(state), row, color, false);
            row += 11;
        }
    }

    private void renderDiagnostics(GuiGraphics g, int x, int y, int w) {
        HorrorTheme.panel(g, x, y, w, 96);
        g.m_280056_(this.f_96547_, "DIAGNOSTICS", x + 8, y + 8, -7643914, false);

        List<String> errors = DefinitionStore.errors();
        String[] lines = {
                "Definitions loaded: " + DefinitionStore.count(),
                "Load problems: " + errors.size(),
                "Textures cached: " + CustomTextureManager.cachedCount()
                        + "   failed: " + CustomTextureManager.failedCount(),
                "Config: " + CustomPaths.root()
        };
        // The four lines sit at offsets 24, 35, 46 and 57. The first load error, if any, goes 4
        // below the next row, at offset 72 of the 96-high panel.
        int row = y + 24;
        for (String line : lines) {
            // Trimmed to w-24 so that the appended "..." still fits inside the 8-pixel margins.
            if (this.f_96547_.m_92895_(line) > w - 16) {
                line = this.f_96547_.m_92834_(line, w - 24) + "...";
            }
            g.m_280056_(this.f_96547_, line, x + 8, row, -8752239, false);
            row += 11;
        }
        if (!errors.isEmpty()) {
            String first = errors.get(0);
            if (this.f_96547_.m_92895_(first) > w - 16) {
                first = this.f_96547_.m_92834_(first, w - 24) + "...";
            }
            g.m_280056_(this.f_96547_, first, x + 8, row + 4, -2872533, false);
        }
    }

    private void renderRevealedCode(GuiGraphics g) {
        int w = 320;
        int h = 96;
        // A 320 by 96 box centred on screen; for example, a 480-wide screen gives x 80.
        int x = (this.f_96543_ - w) / 2;
        int y = (this.f_96544_ - h) / 2;
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, -872415232);
        HorrorTheme.panel(g, x, y, w, h, -15922412, -12599441);
        HorrorTheme.centered(g, this.f_96547_, "NEW ACCESS CODE", x + w / 2, y + 12, -12599441);
        // The pose is pushed before scaling by 1.5 and popped after, so only the code text is
        // enlarged. Its centre coordinates are divided by 1.5 so that it lands at x+w/2 and y+34
        // in screen space.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(1.5f, 1.5f, 1f);
        HorrorTheme.centered(g, this.f_96547_, revealedCode, (int) ((x + w / 2) / 1.5f),
                (int) ((y + 34) / 1.5f), -2567448);
        g.m_280168_().m_85849_();
        HorrorTheme.centered(g, this.f_96547_, "Write this down now.", x + w / 2, y + 60, -8752239);
        HorrorTheme.centered(g, this.f_96547_, "Only its hash is stored -- it cannot be shown again.",
                x + w / 2, y + 72, -11909792);
        HorrorTheme.centered(g, this.f_96547_, "[ click anywhere to dismiss ]", x + w / 2, y + h - 12,
                -11909792);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // While the overlay is up, any click dismisses it and returns true, so the buttons beneath
        // it do not fire.
        if (revealedCode != null) {
            revealedCode = null;
            revealTimer = 0;
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Closing switches back to the parent screen.
        this.f_96541_.m_91152_(parent);
    }
}
