/*
 * Starts with a stored admin grant and a logo image, and confirms the panel shows the ADMIN role.
 * LOGOUT must clear the role but keep the prompted flag, and must show the authorization prompt
 * with the logo instead of the placeholder. After a YES, REVOKE ACCESS asks for confirmation
 * first. The second click clears the role and also clears both the prompted and declined flags.
 */
package fr.drasator.custom.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;

import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class LogoutAndRevokeTest {

    /**
     * Re-reads the auth file on each call, so every assertion sees what is on disk at that moment.
     */
    private static JsonObject auth() throws Exception {
        return JsonParser.parseString(Files.readString(CustomPaths.auth())).getAsJsonObject();
    }

    @Test
    void logoutLocksAndRevokeForgetsTheDecisionBothOpeningThePrompt() throws Exception {
        GameDir.fresh();
        Files.createDirectories(CustomPaths.root());
        // The seeded grant lets the game skip the prompt and open the panel directly with the
        // ADMIN role.
        Files.writeString(CustomPaths.auth(), "{\"prompted\": true, \"role\": \"admin\", \"granted_at\": 5}");
        // A blank 32×16 ARGB PNG is enough to make a logo file exist.
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB), "png", CustomPaths.logo().toFile());
        Game game = Game.start().tick(41).click("Little Octopus").pressKey(GLFW.GLFW_KEY_F9).tick(1);
        assertTrue(game.shown().contains("DON'TCRY CUSTOM  |  ADMIN  |  1 entities"), game.shown().toString());

        game.click("ADMIN PANEL").click("LOGOUT");
        assertInstanceOf(AuthorizationScreen.class, game.screen());
        assertEquals("none", auth().get("role").getAsString());
        assertTrue(auth().get("prompted").getAsBoolean(), "the decision is kept");
        // A rendered frame must use the logo texture, which is registered under the mod's
        // namespace.
        assertTrue(game.mc.renderFrame(0, 0).textures().contains(new ResourceLocation("lctwixxel", "custom/server_logo")));
        assertFalse(game.shown().contains("CUSTOM"), "the logo, not the placeholder");

        // YES only unlocks the panel again, so REVOKE ACCESS can then be tested.
        game.click("YES").click("ADMIN PANEL").click("REVOKE ACCESS");
        assertTrue(game.shown().contains("Click REVOKE ACCESS again to confirm."));
        // The first click only asks for confirmation, so nothing is written yet.
        assertTrue(auth().get("prompted").getAsBoolean());
        game.click("REVOKE ACCESS");
        assertInstanceOf(AuthorizationScreen.class, game.screen());
        // Unlike LOGOUT, a confirmed revoke forgets the earlier decision.
        assertFalse(auth().get("prompted").getAsBoolean());
        assertFalse(auth().get("declined").getAsBoolean());
        assertEquals("none", auth().get("role").getAsString());
    }
}
