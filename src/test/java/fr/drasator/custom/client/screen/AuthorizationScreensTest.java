/*
 * Writes a server config with a custom name and prompt, then reaches the authorization prompt
 * through LOGOUT and checks that the prompt shows those values. With no logo file, the text
 * placeholder is shown. Answering NO records a decline and opens the denied screen, where
 * RECONSIDER only appears after a fixed number of ticks and leads back to the prompt. Answering
 * YES there opens the entity panel.
 */
package fr.drasator.custom.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class AuthorizationScreensTest {

    @Test
    void thePromptShowsTheServerConfigNoIsDeniedThenReconsiderAndYesLeadToThePanel() throws Exception {
        GameDir.fresh();
        Files.createDirectories(CustomPaths.root());
        Files.writeString(CustomPaths.serverConfig(), "{\"server_name\": \"Hollow Night\", \"authorization_message\": \"Do you dare?\"}");
        // LOGOUT on the admin panel is how the test reaches the prompt.
        Game game = Game.start().tick(41).click("Little Octopus").pressKey(GLFW.GLFW_KEY_F9).tick(1).click("ADMIN PANEL").click("LOGOUT");

        List<String> shown = game.shown();
        assertTrue(shown.containsAll(List.of("HOLLOW NIGHT", "Do you dare?", "Custom build by Ravenmoor")), shown.toString());
        // No logo.png was written, so the placeholder text stands in for the logo.
        assertTrue(shown.containsAll(List.of("CUSTOM", "(place logo.png in config/duskhollow)")), "no logo.png: the placeholder");

        game.click("NO");
        assertInstanceOf(AccessDeniedScreen.class, game.screen());
        assertTrue(Files.readString(CustomPaths.auth()).contains("\"declined\":true"));
        // The boundary is exact: the button is absent after 60 ticks and present after 61.
        game.tick(60);
        assertFalse(game.shown().contains("RECONSIDER"), "not before the storm settles");
        game.tick(1);
        assertTrue(game.shown().containsAll(List.of("BACK", "RECONSIDER")));

        game.click("RECONSIDER");
        assertInstanceOf(AuthorizationScreen.class, game.screen());
        game.click("YES");
        assertInstanceOf(CustomEntityPanelScreen.class, game.screen());
    }
}
