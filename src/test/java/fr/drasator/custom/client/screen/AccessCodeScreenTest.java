/*
 * Takes a fresh game to the admin panel and has it generate a user code, then opens the
 * access-code screen directly. On that screen it enters a wrong code, then an empty one, then the
 * generated one. Each refusal must leave the role at NONE and must not create the auth file. The
 * right code must write a user role without writing the code itself, and after a wait it must land
 * on the entity panel.
 */
package fr.drasator.custom.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.auth.AccessRole;
import fr.drasator.custom.auth.AuthorizationManager;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class AccessCodeScreenTest {

    @Test
    void anEmptyOrWrongCodeIsRefusedAGeneratedOneUnlocksAndOpensThePanel() throws Exception {
        GameDir.fresh();
        Game game = Game.start().tick(41).click("Little Octopus").pressKey(GLFW.GLFW_KEY_F9).tick(1).click("ADMIN PANEL");
        List<String> shown = game.click("GENERATE USER CODE").shown();
        // The generated code is taken from the shown text as the entry that comes right after the
        // NEW ACCESS CODE heading.
        String code = shown.get(shown.indexOf("NEW ACCESS CODE") + 1);

        // Nothing in the mod opens this screen while isAuthorized() answers true: it is opened as onYes would.
        game.mc.m_91152_(new AccessCodeScreen(null));
        // The wrong code is the real one with a prefix, so it cannot match by accident.
        game.tick(3).type("not-" + code).key(GLFW.GLFW_KEY_ENTER);
        assertTrue(game.shown().contains("INVALID ACCESS CODE"));
        // Pressing Enter again submits with nothing typed, which is the empty case named in the
        // assertion message.
        game.key(GLFW.GLFW_KEY_ENTER);
        assertInstanceOf(AccessCodeScreen.class, game.screen(), "an empty code is refused too");
        assertEquals(AccessRole.NONE, AuthorizationManager.role());
        assertFalse(Files.exists(CustomPaths.auth()));

        game.type(code).key(GLFW.GLFW_KEY_ENTER);
        assertTrue(game.shown().contains("ACCESS GRANTED"));
        assertTrue(Files.readString(CustomPaths.auth()).contains("\"role\":\"user\""));
        assertFalse(Files.readString(CustomPaths.auth()).contains(code));
        // The entity panel only shows after these ticks, which is why the screen is checked
        // afterwards.
        game.tick(41);
        assertInstanceOf(CustomEntityPanelScreen.class, game.screen());
        assertTrue(game.shown().contains("DON'TCRY CUSTOM  |  USER  |  1 entities"));
    }
}
