package fr.drasator.custom.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.drasator.custom.auth.AuthorizationManager;
import fr.drasator.custom.auth.CustomPermissions;
import fr.drasator.custom.client.screen.AuthorizationScreen;
import fr.drasator.custom.client.screen.CustomEntityPanelScreen;
import fr.drasator.custom.def.DefinitionStore;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side wiring: the manager key, the first-launch access prompt, and
 * texture cache invalidation on resource reload.
 */
public final class CustomClientEvents {
    private CustomClientEvents() {}

    /** Default "F9" opens the panel in-game. */
    public static final KeyMapping OPEN_PANEL = new KeyMapping(
            "key.drasator.custom_panel",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F9,
            "key.categories.drasator");

    // ------------------------------------------------------------------
    // MOD bus: key registration, reload listener
    // ------------------------------------------------------------------

    @Mod.EventBusSubscriber(modid = "lctwixxel",
            bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(OPEN_PANEL);
        }

        @SubscribeEvent
        public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
            // Resource reloads clear the custom texture cache.
            event.registerReloadListener((ResourceManagerReloadListener) manager ->
                    CustomTextureManager.invalidateAll());
        }
    }

    // ------------------------------------------------------------------
    // FORGE bus: access prompt on first title screen, panel key
    // ------------------------------------------------------------------

    @Mod.EventBusSubscriber(modid = "lctwixxel", value = Dist.CLIENT)
    public static final class ForgeBus {
        /**
         * Static, so it resets only when the game restarts; returning to the title screen later
         * does not prompt again.
         */
        private static boolean promptShownThisSession = false;

        @SubscribeEvent
        public static void onScreenOpen(ScreenEvent.Init.Post event) {
            // Ask for the access code once, on the first title screen, unless
            // the user was already prompted before (the key still opens the
            // prompt later).
            if (promptShownThisSession
                    || !(event.getScreen() instanceof TitleScreen)) {
                return;
            }
            // Prompted in an earlier session. Set the flag anyway so this lookup is skipped on
            // later title screens.
            if (fr.drasator.custom.auth.AuthorizationManager.hasBeenPrompted()) {
                promptShownThisSession = true;
                return;
            }
            promptShownThisSession = true;
            Minecraft mc = Minecraft.m_91087_();
            // Handed to the prompt. When the prompt is opened from the panel key, it receives null
            // instead.
            TitleScreen title = (TitleScreen) event.getScreen();

            // Open the prompt after the init event has finished.
            mc.execute(() -> mc.m_91152_(new AuthorizationScreen(title)));
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Back to the local definitions, and drop cached textures.
            fr.drasator.custom.def.DefinitionStore.restoreLocal();
            // Textures cached while connected are dropped, so none carry over to the next world.
            CustomTextureManager.invalidateAll();
        }

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft mc = Minecraft.m_91087_();
            // Ignore the key while any screen is open or no player exists, so typing in chat or a
            // menu never opens the panel.
            if (mc.f_91080_ != null || mc.f_91074_ == null) {
                return;
            }
            if (!OPEN_PANEL.m_90859_()) {
                return;
            }
            // Checked before denialReason, whose first case is the same condition; here the prompt
            // opens instead of a message.
            if (!AuthorizationManager.isAuthorized()) {
                // Not unlocked yet: show the access prompt directly.
                mc.m_91152_(new AuthorizationScreen(null));
                return;
            }
            String denial = CustomPermissions.denialReason();
            if (denial != null) {
                // Explain quietly via the action bar.
                mc.f_91074_.m_5661_(
                        Component.m_237113_("§5[Don'tCry] §7" + denial), true);
                return;
            }
            // Reached only with authorization, a player in a world, and operator rights.
            mc.m_91152_(new CustomEntityPanelScreen(null));
        }
    }
}
