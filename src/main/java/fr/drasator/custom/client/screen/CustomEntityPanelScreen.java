/*
 * Lists the custom entity definitions from DefinitionStore as cards in a centred grid, filtered by
 * the search box, that scrolls between a fixed header and footer. refresh rebuilds the visible
 * list from the store and the current query, clamps scroll and clears any pending delete. The
 * layout helpers derive every card position from the screen size and scroll, and both drawing and
 * click handling go through cardPos, so drawn and clickable rectangles always agree. Card actions
 * open the editor, save a copy, delete after a second press or request a test spawn, and all but
 * TEST require CustomPermissions.canEdit(). A footer status message set by these actions is
 * cleared by a countdown advanced in m_86600_.
 */
package fr.drasator.custom.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.drasator.custom.auth.AuthorizationManager;
import fr.drasator.custom.auth.CustomPermissions;
import fr.drasator.custom.client.CustomDrasatorRenderer;
import fr.drasator.custom.client.CustomTextureManager;
import fr.drasator.custom.config.ServerConfig;
import fr.drasator.custom.def.BehaviorType;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;
import fr.drasator.custom.def.TextureSlots;
import fr.drasator.custom.net.CustomNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Browser of every custom entity definition, shown as cards in a responsive grid.
 *
 * <p>Each card shows the texture preview, the name, the behaviour and the id, with EDIT,
 * DUPLICATE, DELETE and TEST actions along its bottom edge.</p>
 *
 * <p>A header doubles as toolbar (search, create, from-template) and the panel is a single
 * scrolling view so it keeps working however many entries a server accumulates.</p>
 */
@OnlyIn(Dist.CLIENT)
public class CustomEntityPanelScreen extends Screen {

    /**
     * Card size and spacing in pixels; columns, gridLeft, maxScroll and cardPos derive from these,
     * and both renderCard and handleCardClick place the action rows 30px above the card bottom.
     */
    private static final int CARD_W = 152;
    private static final int CARD_H = 158;
    private static final int CARD_GAP = 10;
    /**
     * The scrolling card band runs from HEADER_H down to the height minus FOOTER_H; clipping,
     * culling, wheel scrolling and card clicks all use that same band.
     */
    private static final int HEADER_H = 62;
    private static final int FOOTER_H = 34;

    /**
     * Screen shown again by CLOSE and by m_7379_.
     */
    private final Screen parent;
    private EditBox search;

    /**
     * Advanced once per m_86600_ call; render passes it times 0.25 as the scanline phase, so the
     * dark rows shift by one every four ticks.
     */
    private float ticks = 0;
    /**
     * Pixel offset of the grid, kept within 0..maxScroll() by refresh and the wheel handler.
     */
    private int scroll = 0;
    /**
     * Footer message; statusTimer counts down the calls left before it is cleared.
     */
    private String status = "";
    private int statusTimer = 0;

    /**
     * Definitions passing the current search, in DefinitionStore.all() order; card indices in
     * rendering and click handling index into this list.
     */
    private final List<CustomEntityDefinition> visible = new ArrayList<>();
    /** Id of the card whose destructive action is waiting for a confirming second press. */
    private String pendingDelete = null;

    public CustomEntityPanelScreen(Screen parent) {
        super(Component.m_237113_("Custom Entity Panel"));
        this.parent = parent;
    }

    /**
     * Builds the search box and buttons from the current size, then fills the list. Every text
     * change resets scroll to the top and refilters. CREATE, FROM DON'TCRY and ADMIN PANEL read
     * edit permission only once, when they are built here.
     */
    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;

        // Placed 4px inside the search strip that renderHeader draws at cx - 154.
        search = new EditBox(this.f_96547_, cx - 150, 36, 220, 16, Component.m_237113_("Search"));
        search.m_94182_(false);
        search.m_94199_(48);
        search.m_94202_(HorrorTheme.TEXT);
        search.m_94151_(s -> {
            scroll = 0;
            refresh();
        });
        m_142416_(search);

        boolean admin = CustomPermissions.canEdit();
        m_142416_(new HorrorButton(cx + 78, 34, 72, 20, Component.m_237113_("+ CREATE"),
                HorrorButton.Style.PRIMARY, b -> f_96541_.m_91152_(new EntityEditorScreen(this, null)))
                .setEnabledState(admin));
        m_142416_(new HorrorButton(cx + 154, 34, 116, 20, Component.m_237113_("FROM DON'TCRY"),
                HorrorButton.Style.NORMAL, b -> f_96541_.m_91152_(
                        new EntityEditorScreen(this, null, BehaviorType.DRASATOR)))
                .setEnabledState(admin));

        // Footer buttons sit 26px above the bottom edge, inside the FOOTER_H band.
        int footerY = this.f_96544_ - 26;
        m_142416_(new HorrorButton(16, footerY, 80, 20, Component.m_237113_("CLOSE"),
                HorrorButton.Style.GHOST, b -> f_96541_.m_91152_(parent)));
        // RELOAD rereads the store and invalidates cached textures before refresh, so the rebuilt
        // cards draw from the reloaded data; the status reports the new total.
        m_142416_(new HorrorButton(104, footerY, 80, 20, Component.m_237113_("RELOAD"),
                HorrorButton.Style.NORMAL, b -> {
                    DefinitionStore.reload();
                    CustomTextureManager.invalidateAll();
                    refresh();
                    setStatus("Reloaded " + DefinitionStore.count() + " definition(s)");
                }));
        m_142416_(new HorrorButton(this.f_96543_ - 116, footerY, 100, 20, Component.m_237113_("ADMIN PANEL"),
                HorrorButton.Style.NORMAL, b -> f_96541_.m_91152_(new AdminPanelScreen(this)))
                .setEnabledState(admin));

        // Runs after the search box exists, so the filter reads its text; with no box yet the
        // query counts as empty.
        refresh();
    }

    /**
     * The display name is lowercased before matching, while id and behaviour id are compared as
     * stored against the lowercased query. Example: the query ' Zom' trims to 'zom' and keeps a
     * definition named 'Zombie Walker'. An empty query keeps every definition.
     */
    private void refresh() {
        visible.clear();
        String query = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        for (CustomEntityDefinition def : DefinitionStore.all()) {
            if (!query.isEmpty()
                    && !def.id().contains(query)
                    && !def.displayName().toLowerCase(Locale.ROOT).contains(query)
                    && !def.behavior().id().contains(query)) {
                continue;
            }
            visible.add(def);
        }
        // Filtering can shrink the content, so scroll is clamped again; e.g. a scroll of 400 with
        // a new maximum of 120 becomes 120.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        // Any rebuild disarms a pending delete, so a confirmation armed on the old list can't
        // carry over to the new one.
        pendingDelete = null;
    }

    private void setStatus(String message) {
        this.status = message;
        // Counted down once per m_86600_ call; the message clears when the count reaches zero.
        this.statusTimer = 120;
    }

    // ------------------------------------------------------------- layout

    private int columns() {
        // Fits as many cards as the width minus a 16px margin on each side allows, with gaps only
        // between cards. Example: width 854 gives usable 822 and (822 + 10) / 162 = 5 columns;
        // never fewer than one.
        int usable = this.f_96543_ - 32;
        return Math.max(1, (usable + CARD_GAP) / (CARD_W + CARD_GAP));
    }

    private int gridLeft() {
        int cols = columns();
        // Centres the grid: 5 columns span 5 * 152 + 4 * 10 = 800, so on width 854 the left edge
        // is 27.
        int totalW = cols * CARD_W + (cols - 1) * CARD_GAP;
        return (this.f_96543_ - totalW) / 2;
    }

    private int maxScroll() {
        int cols = columns();
        // Rows are a ceiling division and each row counts its trailing gap. Example: 11 cards in 5
        // columns make 3 rows of 168 = 504, and with height 480 the band is 384, so the maximum is
        // 120; an empty list gives 0.
        int rows = (visible.size() + cols - 1) / cols;
        int contentH = rows * (CARD_H + CARD_GAP);
        int viewH = this.f_96544_ - HEADER_H - FOOTER_H;
        return Math.max(0, contentH - viewH);
    }

    /** Top-left corner of the card at the given flat index, honouring the current scroll. */
    private int[] cardPos(int index) {
        // Row-major placement: index 7 in 5 columns is column 2, row 1, so y = 62 + 168 - scroll.
        int cols = columns();
        int col = index % cols;
        int row = index / cols;
        int x = gridLeft() + col * (CARD_W + CARD_GAP);
        int y = HEADER_H + row * (CARD_H + CARD_GAP) - scroll;
        return new int[] { x, y };
    }

    // --------------------------------------------------- tick and render

    @Override
    public void m_86600_() {
        ticks++;
        // Decrements only while positive, so the countdown stops at zero and the status is cleared
        // once.
        if (statusTimer > 0 && --statusTimer == 0) {
            status = "";
        }
    }

    /**
     * Draws background, header, the clipped card band, scrollbar and footer in that order, then
     * calls super last so the added widgets sit on top of the panels.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        HorrorTheme.background(g, f_96543_, f_96544_);
        HorrorTheme.scanlines(g, f_96543_, f_96544_, ticks * 0.25F);

        renderHeader(g);

        int viewTop = HEADER_H;
        int viewBottom = this.f_96544_ - FOOTER_H;
        // The call here and m_280618_ after the loop bracket all card drawing, bounded to the band
        // between header and footer.
        g.m_280588_(0, viewTop, this.f_96543_, viewBottom);
        if (visible.isEmpty()) {
            renderEmptyState(g);
        } else {
            for (int i = 0; i < visible.size(); i++) {
                int[] pos = cardPos(i);
                // Skips only cards lying wholly above or below the band; a card straddling an edge
                // is still drawn.
                if (pos[1] + CARD_H < viewTop || pos[1] > viewBottom) {
                    continue; // culled
                }
                renderCard(g, visible.get(i), pos[0], pos[1], mouseX, mouseY);
            }
        }
        g.m_280618_();

        renderScrollbar(g, viewTop, viewBottom);
        renderFooter(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * The subtitle shows the total definition count from the store, not the filtered count.
     */
    private void renderHeader(GuiGraphics g) {
        g.m_280509_(0, 0, f_96543_, HEADER_H - 4, HorrorTheme.PANEL);
        g.m_280509_(0, HEADER_H - 4, f_96543_, HEADER_H - 3, HorrorTheme.BORDER_BRIGHT);
        g.m_280056_(f_96547_, "CUSTOM ENTITY PANEL", 16, 12, HorrorTheme.PURPLE, false);

        String sub = ServerConfig.serverName() + "  |  "
                + AuthorizationManager.role().id().toUpperCase(Locale.ROOT) + "  |  "
                + DefinitionStore.count() + " entities";
        g.m_280056_(f_96547_, sub, 16, 24, HorrorTheme.TEXT_FAINT, false);

        // Search strip, with a placeholder while it is empty and unfocused.
        int cx = this.f_96543_ / 2;
        // The strip border turns purple while m_93696_ is true on the search box; the placeholder
        // appears only while it is false and the text is empty.
        HorrorTheme.panel(g, cx - 154, 32, 228, 22, 0xFF08060F,
                search != null && search.m_93696_() ? HorrorTheme.PURPLE : HorrorTheme.BORDER);
        if (search != null && search.m_94155_().isEmpty() && !search.m_93696_()) {
            g.m_280056_(f_96547_, "Search...", cx - 146, 38, HorrorTheme.TEXT_FAINT, false);
        }
    }

    /**
     * A trimmed non-empty query marks a search that matched nothing; otherwise the store itself is
     * empty and a hint line follows, worded by edit permission.
     */
    private void renderEmptyState(GuiGraphics g) {
        int cx = this.f_96543_ / 2;
        // cy is the vertical middle of the card band.
        int cy = HEADER_H + (this.f_96544_ - HEADER_H - FOOTER_H) / 2;
        boolean filtered = search != null && !search.m_94155_().trim().isEmpty();
        HorrorTheme.centered(g, f_96547_,
                filtered ? "Nothing matches that search." : "No custom entities yet.", cx, cy - 10,
                HorrorTheme.TEXT_DIM);
        if (!filtered) {
            HorrorTheme.centered(g, f_96547_,
                    CustomPermissions.canEdit() ? "Press + CREATE to make your first one."
                            : "The server owner has not published any yet.",
                    cx, cy + 4, HorrorTheme.TEXT_FAINT);
        }
    }

    private void renderCard(GuiGraphics g, CustomEntityDefinition def, int x, int y, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H;
        boolean confirming = def.id().equals(pendingDelete);
        // Border priority: a pending delete shows red over the hover colour, which shows over the
        // normal border.
        int border = confirming ? HorrorTheme.BLOOD_BRIGHT
                : hovered ? HorrorTheme.BORDER_BRIGHT : HorrorTheme.BORDER;
        HorrorTheme.panel(g, x, y, CARD_W, CARD_H, hovered ? HorrorTheme.PANEL_LIGHT : HorrorTheme.PANEL, border);

        // Preview block: the full sprite, never a cropped face.
        int previewH = 72;
        g.m_280509_(x + 1, y + 1, x + CARD_W - 1, y + previewH, 0xFF06050B);
        CustomTextureManager.Sprite sprite = CustomDrasatorRenderer
                .previewSlot(def, TextureSlots.primaryFor(def.behavior()));
        // Uniform scale that fits the whole sprite into a 132 by 62 box. Example: a 64x32 sprite
        // gives min(2.06, 1.94) = 1.94 and is drawn 124 by 62, centred in the preview.
        float scale = Math.min((float) (CARD_W - 20) / sprite.width(), (float) (previewH - 10) / sprite.height());
        // Clamped to at least 1 pixel so a very small scaled sprite still has a size.
        int pw = Math.max(1, (int) (sprite.width() * scale));
        int ph = Math.max(1, (int) (sprite.height() * scale));
        RenderSystem.enableBlend();
        g.m_280411_(sprite.location(), x + (CARD_W - pw) / 2, y + 5 + (previewH - 10 - ph) / 2,
                pw, ph, 0.0F, 0.0F, sprite.width(), sprite.height(), sprite.width(), sprite.height());
        RenderSystem.disableBlend();

        // Disabled definitions get a translucent dark overlay and a label over the preview.
        if (!def.enabled()) {
            g.m_280509_(x + 1, y + 1, x + CARD_W - 1, y + previewH, 0x99000000);
            HorrorTheme.centered(g, f_96547_, "DISABLED", x + CARD_W / 2, y + previewH / 2 - 4, HorrorTheme.TEXT_DIM);
        }

        String name = def.displayName();
        // Names wider than CARD_W - 14 are cut to CARD_W - 24 before the ellipsis is appended,
        // leaving room for the three dots.
        if (f_96547_.m_92895_(name) > CARD_W - 14) {
            name = f_96547_.m_92834_(name, CARD_W - 24) + "...";
        }
        HorrorTheme.centered(g, f_96547_, name, x + CARD_W / 2, y + previewH + 8, HorrorTheme.TEXT);
        HorrorTheme.centered(g, f_96547_, def.behavior().displayName().toUpperCase(Locale.ROOT), x + CARD_W / 2, y + previewH + 20,
                HorrorTheme.PURPLE);
        HorrorTheme.centered(g, f_96547_, def.id(), x + CARD_W / 2, y + previewH + 31, HorrorTheme.TEXT_FAINT);

        // Action row, pinned to the bottom edge of the card.
        int rowY = y + CARD_H - 30;
        // These rectangles must match the hit tests in handleCardClick: two 66px columns at x + 6
        // and x + CARD_W - 72, two rows 14px apart. TEST is always enabled; the other three need
        // edit permission.
        boolean admin = CustomPermissions.canEdit();
        drawAction(g, x + 6, rowY, 66, "EDIT", admin, mouseX, mouseY);
        drawAction(g, x + CARD_W - 72, rowY, 66, "DUPLICATE", admin, mouseX, mouseY);
        drawAction(g, x + 6, rowY + 14, 66, confirming ? "CONFIRM?" : "DELETE", admin, mouseX, mouseY);
        drawAction(g, x + CARD_W - 72, rowY + 14, 66, "TEST", true, mouseX, mouseY);
    }

    private void drawAction(GuiGraphics g, int x, int y, int w, String label, boolean enabled,
                            int mouseX, int mouseY) {
        // Only enabled actions highlight, over the same 12px tall half-open rectangle that hit()
        // tests.
        boolean hovered = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 12;
        // DELETE and CONFIRM? use red tones when enabled; disabled actions are faint whatever the
        // label.
        int color = !enabled ? HorrorTheme.TEXT_FAINT
                : "CONFIRM?".equals(label) || "DELETE".equals(label)
                        ? (hovered ? HorrorTheme.BLOOD_BRIGHT : 0xFF9A5555)
                        : (hovered ? HorrorTheme.TEXT : HorrorTheme.TEXT_DIM);
        if (hovered) {
            g.m_280509_(x, y, x + w, y + 12, 0x22FFFFFF);
        }
        HorrorTheme.centered(g, f_96547_, label, x + w / 2, y + 2, color);
    }

    private void renderScrollbar(GuiGraphics g, int top, int bottom) {
        int max = maxScroll();
        // No scrollbar is drawn when the content fits the band.
        if (max <= 0) {
            return;
        }
        int trackH = bottom - top;
        // Thumb height is the visible share of the content with a 20px floor: band 384 and maximum
        // 120 give 384 * 384 / 504 = 292. Its top moves linearly from the track top to bottom
        // minus thumb as scroll goes from 0 to the maximum.
        int barH = Math.max(20, (int) (trackH * (trackH / (float) (trackH + max))));
        int barY = top + (int) ((trackH - barH) * (scroll / (float) max));
        g.m_280509_(this.f_96543_ - 6, top, this.f_96543_ - 4, bottom, 0xFF14111C);
        g.m_280509_(this.f_96543_ - 6, barY, this.f_96543_ - 4, barY + barH, HorrorTheme.PURPLE_DIM);
    }

    private void renderFooter(GuiGraphics g) {
        int y = this.f_96544_ - FOOTER_H;
        g.m_280509_(0, y, this.f_96543_, this.f_96544_, HorrorTheme.PANEL);
        g.m_280509_(0, y, this.f_96543_, y + 1, HorrorTheme.BORDER);
        // An empty status draws nothing in the footer.
        if (!status.isEmpty()) {
            HorrorTheme.centered(g, f_96547_, status, this.f_96543_ / 2, y + 12, HorrorTheme.GREEN_OK);
        }
    }

    // ------------------------------------------------------------- input

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Wheel input scrolls only over the card band and passes to super elsewhere. Each unit
        // moves 28px; a positive delta lowers scroll toward the top, clamped to 0..maxScroll().
        if (mouseY < HEADER_H || mouseY > this.f_96544_ - FOOTER_H) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (delta * 28)));
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks inside the card band reach the cards; other buttons and clicks on
        // header or footer go to super.
        if (button != 0 || mouseY < HEADER_H || mouseY > this.f_96544_ - FOOTER_H) {
            return super.m_6375_(mouseX, mouseY, button);
        }

        // The first card whose action rectangle contains the point handles the click; rows hidden
        // under header or footer can't match because those y ranges were rejected above.
        for (int i = 0; i < visible.size(); i++) {
            int[] pos = cardPos(i);
            if (handleCardClick(visible.get(i), pos[0], pos[1], mouseX, mouseY)) {
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Returns true only when an allowed action ran. A hit on an edit-only action without
     * permission falls through to false, so the click passes to super.
     */
    private boolean handleCardClick(CustomEntityDefinition def, int x, int y, double mouseX, double mouseY) {
        boolean admin = CustomPermissions.canEdit();
        int rowY = y + CARD_H - 30;

        if (hit(mouseX, mouseY, x + 6, rowY, 66) && admin) {
            f_96541_.m_91152_(new EntityEditorScreen(this, def));
            return true;
        }
        if (hit(mouseX, mouseY, x + CARD_W - 72, rowY, 66) && admin) {
            // DefinitionStore.freeIdFrom picks the copy's id from the source id; the name gets '
            // Copy' appended, e.g. 'Wraith' becomes 'Wraith Copy'.
            String newId = DefinitionStore.freeIdFrom(def.id());
            CustomEntityDefinition copy = def.copyAs(newId, def.displayName() + " Copy");
            // The list is rebuilt only after a successful save; the status reports the outcome in
            // both cases.
            if (DefinitionStore.save(copy)) {
                refresh();
                setStatus("Duplicated as " + copy.displayName());
            } else {
                setStatus("Could not duplicate " + def.displayName());
            }
            return true;
        }
        if (hit(mouseX, mouseY, x + 6, rowY + 14, 66) && admin) {
            // Two-step delete: the first press arms pendingDelete for this id and the card shows
            // CONFIRM?, and a second press on the same card deletes. Pressing DELETE on another
            // card re-arms it for that card, and any refresh disarms it.
            if (def.id().equals(pendingDelete)) {
                // Textures are invalidated and the list rebuilt after the delete; refresh also
                // clears pendingDelete.
                DefinitionStore.delete(def.id(), true);
                CustomTextureManager.invalidateAll();
                refresh();
                setStatus("Deleted " + def.displayName());
            } else {
                pendingDelete = def.id();
                setStatus("Click DELETE again on " + def.displayName() + " to confirm");
            }
            return true;
        }
        if (hit(mouseX, mouseY, x + CARD_W - 72, rowY + 14, 66)) {
            // Ask the server for a test spawn, then close the screen.
            CustomNetworking.requestTestSpawn(def.id());
            setStatus("Requested a test spawn of " + def.displayName());
            f_96541_.m_91152_(null);
            return true;
        }
        return false;
    }

    /**
     * The same 12px tall half-open rectangle drawAction uses for hover, so highlight and click
     * agree.
     */
    private static boolean hit(double mouseX, double mouseY, int x, int y, int w) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 12;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Goes back to parent, the same target as CLOSE.
     */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
