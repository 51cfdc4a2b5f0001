/*
 * Draws two client HUD elements after the GUI renders. One is a texture download panel, shown
 * whenever TextureSync reports textures still wanted. The other is a text panel, shown only while
 * ServerConfig.debug() is true. The debug panel first collects its lines into a list: store
 * counts, up to two definition errors, then a block per custom entity within 64 blocks. Only then
 * does it measure the widest line, so the background box fits the text. Each entity block reads
 * the definition, the entity's state getters and the sprite resolved by
 * CustomDrasatorRenderer.previewSlot.
 */
package fr.drasator.custom.client;

import fr.drasator.custom.config.ServerConfig;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;
import fr.drasator.custom.def.TextureSlots;
import fr.drasator.custom.entity.CustomDrasatorEntity;
import fr.drasator.custom.entity.ICustomEntity;
import fr.drasator.custom.net.TextureSync;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Debug HUD, shown while the server config debug flag is on.
 * Shows definition/texture counts plus, per nearby custom entity, every value that
 * drives it: resolved definition, the state machine, the active animation clip and its
 * normalized time, and the size of the texture in its primary slot.
 * Also draws the texture download progress bar while a sync is running.
 */
@Mod.EventBusSubscriber(modid = "lctwixxel", value = Dist.CLIENT)
public final class CustomDebugOverlay {

    /**
     * Compared as a square (4096) against the squared distance, so filtering needs no square root.
     */
    private static final double RADIUS = 64;
    /**
     * Caps how many entities get a block; the first in-range entity past the cap adds an ellipsis
     * line and ends the scan.
     */
    private static final int MAX_LISTED = 8;

    private CustomDebugOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Skips everything, the progress bar included, until both the player and the level exist,
        // or while the options flag checked here is set.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) {
            return;
        }

        // Drawn before the debug check, so download progress shows even with debug off.
        renderSyncProgress(event.getGuiGraphics(), mc);

        if (!ServerConfig.debug()) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        List<String> lines = new ArrayList<>();
        lines.add("\u00a7dDON'TCRY CUSTOM -- DEBUG");
        lines.add("definitions: " + DefinitionStore.count()
                + "   textures cached: " + CustomTextureManager.cachedCount()
                + "   failed: " + CustomTextureManager.failedCount());

        List<String> errors = DefinitionStore.errors();
        if (!errors.isEmpty()) {
            lines.add("\u00a7casset/definition problems: " + errors.size());
            // Only the first two problems are listed; the count line above still reports the full
            // total.
            for (int i = 0; i < Math.min(2, errors.size()); i++) {
                lines.add("\u00a7c  " + errors.get(i));
            }
        }

        int listed = 0;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof ICustomEntity custom)) {
                continue;
            }
            double distanceSq = entity.m_20280_(mc.f_91074_);
            if (distanceSq > RADIUS * RADIUS) {
                continue;
            }
            // Because of the post-increment, the ninth in-range entity (listed at 8) triggers the
            // ellipsis. Listed then ends nonzero, so the empty message below is not added.
            if (listed++ >= MAX_LISTED) {
                lines.add("  ...");
                break;
            }

            CustomEntityDefinition def = custom.getDefinition();
            String id = custom.getDefinitionId();
            if (def == null) {
                lines.add(String.format(Locale.ROOT, "\u00a7c[%s] UNRESOLVED  (%.0fm)  type=%s",
                        id.isEmpty() ? "<none>" : id, Math.sqrt(distanceSq),
                        entity.m_6095_().m_20675_()));
                continue;
            }

            // Goes through the renderer's fallback logic for the behavior's primary slot, so the
            // reported texture size matches what would be drawn.
            CustomTextureManager.Sprite sprite = CustomDrasatorRenderer.previewSlot(def,
                    TextureSlots.primaryFor(def.behavior()));
            // Non-living entities report 0 for both health values.
            lines.add(String.format(Locale.ROOT, "\u00a7f%s \u00a77(%s) \u00a77%.0fm  hp=%.0f/%.0f",
                    def.id(), def.behavior().id(), Math.sqrt(distanceSq),
                    entity instanceof LivingEntity le ? le.m_21223_() : 0F,
                    entity instanceof LivingEntity le2 ? le2.m_21233_() : 0F));
            lines.add("\u00a78   base=" + def.baseEntity());

            // Only the scripted entity type exposes phase and timers; other custom entities show
            // just their clip.
            if (custom instanceof CustomDrasatorEntity scripted) {
                float progress = scripted.animationProgress();
                // With progress 0.5 this prints anim=50% followed by a bar with six of twelve
                // cells filled.
                lines.add(String.format(Locale.ROOT, "\u00a78   state=%s  clip=%s  anim=%.0f%%  %s",
                        scripted.stateName(), custom.currentClip(), progress * 100F,
                        progressBar(progress)));
                lines.add(String.format(Locale.ROOT,
                        "\u00a78   phase=%d  saw=%d  window=%d  knocks=%d",
                        scripted.getPhase(), scripted.getSawTimer(),
                        scripted.getWindowTimer(), scripted.getWindowKnockCount()));
            } else {
                lines.add("\u00a78   clip=" + custom.currentClip());
            }

            lines.add(String.format(Locale.ROOT, "\u00a78   detect=%.0f  speed=%.2f  dmg=%.0f  tex=%dx%d",
                    def.detectionRange(), def.speed(), def.damage(),
                    sprite.width(), sprite.height()));
        }

        if (listed == 0) {
            lines.add("\u00a78no custom entities within " + (int) RADIUS + " blocks");
        }

        // The box is as wide as the widest line plus 10 pixels. Each line gets 10 pixels of height
        // plus 8, so 5 lines put the bottom edge at 58.
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, mc.f_91062_.m_92895_(line));
        }
        g.m_280509_(2, 2, width + 10, lines.size() * 10 + 8, 0xB0000000);
        // A thin accent strip across the top edge of the same box.
        g.m_280509_(2, 2, width + 10, 3, 0xFF4C3A78);
        // Text starts 4 pixels inside the box top and moves down 10 per line.
        int y = 6;
        for (String line : lines) {
            g.m_280056_(mc.f_91062_, line, 6, y, 0xFFCFC6E0, false);
            y += 10;
        }
    }

    /**
     * Hidden when nothing remains. The label counts finished textures as total minus remaining, so
     * 10 wanted with 3 left shows 7 / 10.
     */
    private static void renderSyncProgress(GuiGraphics g, Minecraft mc) {
        int remaining = TextureSync.remainingWanted();
        if (remaining <= 0) {
            return;
        }
        int total = TextureSync.totalWanted();
        float progress = TextureSync.downloadProgress();
        String label = "Downloading entity textures  " + (total - remaining) + " / " + total;
        // At least 150 wide, or wider when the label plus 16 pixels of padding needs more room.
        int w = Math.max(150, mc.f_91062_.m_92895_(label) + 16);
        int x = 4;
        int y = g.m_280206_() - 30;

        g.m_280509_(x, y, x + w, y + 24, 0xB0000000);
        g.m_280509_(x, y, x + w, y + 1, 0xFF4C3A78);
        g.m_280056_(mc.f_91062_, label, x + 6, y + 5, 0xFFCFC6E0, false);

        int barX = x + 6;
        // The track spans w - 12 and the fill scales it by downloadProgress(), so w 150 at
        // progress 0.5 fills 69 of 138 pixels.
        int barW = w - 12;
        g.m_280509_(barX, y + 17, barX + barW, y + 20, 0xFF1A1626);
        g.m_280509_(barX, y + 17, barX + (int) (barW * progress), y + 20, 0xFF8B5CF6);
    }

    /**
     * Builds a 12-cell text bar. Progress is clamped to [0, 1] and the cell count rounds to
     * nearest, so 0.5 fills 6 cells and 0.04 fills none.
     */
    private static String progressBar(float progress) {
        int filled = Math.round(Math.max(0F, Math.min(1F, progress)) * 12);
        StringBuilder sb = new StringBuilder(14);
        sb.append('[');
        for (int i = 0; i < 12; i++) {
            sb.append(i < filled ? '|' : '.');
        }
        sb.append(']');
        return sb.toString();
    }
}
