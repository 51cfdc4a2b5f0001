/*
 * Shows a panel where the player types a code and reacts to the AccessRole that
 * AuthorizationManager.submitCode returns. Submit runs from the primary button or from Enter, and
 * it sets feedback text and colour plus either the hold timer or the shake timer. Each update call
 * counts those timers down. When the hold ends, the update replaces this screen with the entity
 * panel or the granted screen. Rendering reads the same timers to shake the panel, tint its
 * corners and fade in a green flash.
 */
package fr.drasator.custom.client.screen;

import fr.drasator.custom.auth.AccessRole;
import fr.drasator.custom.auth.AuthorizationManager;
import fr.drasator.custom.auth.CustomPermissions;
import fr.drasator.custom.config.ServerConfig;
import fr.drasator.init.ModSounds;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/** Lets the player type the special code on this installation. */
@OnlyIn(Dist.CLIENT)
public class AccessCodeScreen extends Screen {

    /**
     * Number of update calls between an accepted code and leaving this screen; it is also the
     * divisor for the flash fade.
     */
    private static final int GRANTED_HOLD_TICKS = 40;
    private final Screen parent;
    private EditBox codeField;
    private float ticks = 0;
    private String feedback = "";
    private int feedbackColor = 0xFF7A7391;
    /**
     * -1 means no hold is running, 40 down to 1 means a hold is in progress, and 0 switches
     * screens on the next update. Any value of 0 or more blocks submits.
     */
    private int grantedTimer = -1;
    private int shakeTimer = 0;

    public AccessCodeScreen(Screen parent) {
        super(Component.m_237113_("Access Code"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // Rendering recomputes this same height / 2 + 6 for the field frame, so both must change
        // together.
        int fieldY = this.f_96544_ / 2 + 6;

        codeField = new EditBox(this.f_96547_, cx - 110, fieldY, 220, 20,
                Component.m_237113_("Access code"));
        codeField.m_94199_(64);
        codeField.m_94182_(false);
        codeField.m_94202_(0xFFD8D2E8);
        codeField.m_94144_("");
        this.m_142416_(codeField);
        this.m_264313_(codeField);

        this.m_142416_(new HorrorButton(cx - 110, fieldY + 34, 220, 22,
                Component.m_237113_("ENTER ACCESS CODE"), HorrorButton.Style.PRIMARY, b -> submit()));
        this.m_142416_(new HorrorButton(cx - 110, fieldY + 62, 220, 18,
                Component.m_237113_("BACK"), HorrorButton.Style.GHOST,
                b -> f_96541_.m_91152_(new AuthorizationScreen(parent))));
    }

    private void submit() {
        // Ignores clicks and Enter during the hold, so a granted code cannot be submitted again.
        if (grantedTimer >= 0) return;
        String typed = codeField.m_94155_();
        AccessRole granted = AuthorizationManager.submitCode(typed);
        codeField.m_94144_("");
        // Any role at USER level or above is accepted; anything lower takes the rejection branch.
        if (granted.atLeast(AccessRole.USER)) {
            feedback = ServerConfig.accessGrantedMessage();
            feedbackColor = 0xFF3FBF6F;
            grantedTimer = GRANTED_HOLD_TICKS;
            play(ModSounds.SPAWN.get(), 1.2F, 0.6F);
        } else {
            feedback = ServerConfig.invalidCodeMessage();
            feedbackColor = 0xFFD42B2B;
            shakeTimer = 12;
            play(ModSounds.CRACK.get(), 0.8F, 0.5F);
        }
    }

    private void play(SoundEvent sound, float pitch, float volume) {
        if (sound != null) {
            f_96541_.m_91106_()
                    .m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            submit();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_86600_() {
        ticks++;
        if (shakeTimer > 0) shakeTimer--;
        // Worked case: submit sets 40, forty calls bring it to 0, and the next call resets it and
        // switches screens, so the hold spans 41 calls.
        if (grantedTimer > 0) {
            grantedTimer--;
        } else if (grantedTimer == 0) {
            grantedTimer = -1;
            // The destination depends on canOpenPanel: the entity panel directly, or
            // AccessGrantedScreen.
            if (CustomPermissions.canOpenPanel()) {
                f_96541_.m_91152_(new CustomEntityPanelScreen(parent));
            } else {
                f_96541_.m_91152_(new AccessGrantedScreen(parent));
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        HorrorTheme.background(g, this.f_96543_, this.f_96544_);
        HorrorTheme.scanlines(g, this.f_96543_, this.f_96544_, ticks * 0.5F);

        int cx = this.f_96543_ / 2;
        int panelW = 300, panelH = 230;
        // Zero unless shaking. Otherwise even timer values give +3 and odd values give -3, so as
        // shakeTimer falls 12, 11, 10 the panel flips sides each call.
        int shake = shakeTimer > 0 ? ((shakeTimer % 2 == 0) ? 3 : -3) : 0;
        int panelX = cx - panelW / 2 + shake;
        int panelY = this.f_96544_ / 2 - panelH / 2 - 20;
        HorrorTheme.panel(g, panelX, panelY, panelW, panelH);
        HorrorTheme.corners(g, panelX, panelY, panelW, panelH, 10,
                grantedTimer >= 0 ? 0xFF3FBF6F : 0xFF8B5CF6);

        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(1.5F, 1.5F, 1.0F);
        HorrorTheme.centered(g, this.f_96547_, "ACCESS REQUIRED",
                (int) (cx / 1.5F), (int) ((panelY + 18) / 1.5F), 0xFF8B5CF6);
        g.m_280168_().m_85849_();

        HorrorTheme.divider(g, panelX + 30, panelY + 40, panelW - 60);

        int y = panelY + 52;
        // Each wrapped line of the message, at a width of panelW - 44 = 256, is centred 12 px
        // below the previous one.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(
                Component.m_237113_(ServerConfig.accessRequiredMessage()), panelW - 44)) {
            g.m_280364_(this.f_96547_, line, cx, y, 0xFFD8D2E8);
            y += 12;
        }
        y += 6;
        for (FormattedCharSequence line : this.f_96547_.m_92923_(
                Component.m_237113_(ServerConfig.creatorContact()), panelW - 44)) {
            g.m_280364_(this.f_96547_, line, cx, y, 0xFF7A7391);
            y += 12;
        }

        // Field frame behind the EditBox.
        int fieldY = this.f_96544_ / 2 + 6;
        // The frame reaches 4 px past the 220-wide field on each side. codeField is null-checked
        // before m_93696_ picks its border colour.
        HorrorTheme.panel(g, cx - 114, fieldY - 5, 228, 22, 0xFF08060F,
                codeField != null && codeField.m_93696_() ? 0xFF8B5CF6 : 0xFF2A2140);

        super.m_88315_(g, mouseX, mouseY, partialTick);

        if (!feedback.isEmpty()) {
            boolean granted = grantedTimer >= 0;
            // Rejection text is corrupted at strength 0.2 when ticks mod 12 is 0, 1 or 2, and at 0
            // otherwise. Accepted text is always drawn plain.
            String shown = granted
                    ? feedback
                    : HorrorTheme.corrupt(feedback, (((int) ticks) % 12 < 3) ? 0.2F : 0, (int) ticks);
            g.m_280168_().m_85836_();
            g.m_280168_().m_85841_(1.25F, 1.25F, 1.0F);
            HorrorTheme.centered(g, this.f_96547_, shown, (int) (cx / 1.25F),
                    (int) ((panelY + panelH - 26) / 1.25F), feedbackColor);
            g.m_280168_().m_85849_();
        }

        if (grantedTimer >= 0) {
            // The fade grows as the hold runs down: grantedTimer 40 gives 0, 20 gives 0.5 and 0
            // gives 1.
            HorrorTheme.flash(g, this.f_96543_, this.f_96544_,
                    1.0F - (grantedTimer / (float) GRANTED_HOLD_TICKS), 0xFF7BE8A8);
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }
}
