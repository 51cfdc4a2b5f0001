/*
 * Writes a stalker definition whose main texture and two slot textures are small files with
 * distinct bytes. It edits the definition in the editor, resizes the window, and exports it. It
 * then opens the produced .dcentity zip and checks that the definition carries the edits. It also
 * checks that every texture path is rewritten to a flat folder__file name, and that the matching
 * entries under textures/ hold the original bytes.
 */
package fr.drasator.custom.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.def.BehaviorType;
import fr.drasator.custom.def.CustomEntityDefinition;

import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class EntityExportTest {

    @Test
    void theEditorExportBundlesTheDefinitionWithItsSlotTexturesRewritten() throws Exception {
        GameDir.fresh();
        // Each array has different contents, so each zip entry can be matched to exactly one
        // source file.
        byte[] idle = {1, 2, 3}, chase = {4, 5}, jumpscare = {6};
        Files.createDirectories(CustomPaths.textureDir("wisp"));
        Files.write(CustomPaths.textureDir("wisp").resolve("idle.png"), idle);
        Files.write(CustomPaths.textureDir("wisp").resolve("chase.png"), chase);
        Files.write(CustomPaths.textureDir("wisp").resolve("jump.png"), jumpscare);
        CustomEntityDefinition def = new CustomEntityDefinition("wisp", "Wisp", BehaviorType.STALKER);
        def.setTexture("wisp/idle.png");
        def.setTextureSlot("chase", "wisp/chase.png");
        def.setTextureSlot("jumpscare", "wisp/jump.png");
        Files.createDirectories(CustomPaths.entities());
        Files.writeString(CustomPaths.entities().resolve("wisp.json"), def.toJson().toString());

        Game game = Game.start().tick(41).click("Little Octopus").pressKey(GLFW.GLFW_KEY_F9).tick(1)
                .clickText("wisp", "EDIT").click("Speed").type("5");
        // The Jumpscare toggle sits further down and is reached by scrolling. Clicking ON switches
        // it off, as the export shows below.
        game.scroll(-6).clickText("Jumpscare", "ON");
        // The resize rebuilds the screen, so the export checks that edits made before it are not
        // lost.
        game.screen().m_6575_(game.mc, 640, 400);                  // the window is resized before the export
        game.click("EXPORT");
        // The three assets are the main texture and the chase and jumpscare slots.
        assertTrue(game.shown().contains("Exported Wisp (3 assets)"), game.shown().toString());

        try (ZipFile zip = new ZipFile(CustomPaths.exports().resolve("wisp.dcentity").toFile())) {
            JsonObject exported = JsonParser.parseString(new String(zip.getInputStream(zip.getEntry("definition.json")).readAllBytes()))
                    .getAsJsonObject();
            JsonObject look = exported.getAsJsonObject("appearance");
            // The default speed is 0.30 (see the fallback in the rules test), so the typed 5
            // extends the field to 0.35.
            assertEquals(0.35, exported.getAsJsonObject("stats").get("speed").getAsDouble());
            assertFalse(exported.getAsJsonObject("behavior_params").get("jumpscare_enabled").getAsBoolean());
            // wisp/idle.png becomes wisp__idle.png: the folder separator turns into a double
            // underscore, so every texture sits directly under textures/.
            assertEquals("wisp__idle.png", look.get("texture").getAsString());
            assertEquals("wisp__chase.png", look.getAsJsonObject("textures").get("chase").getAsString());
            assertEquals("wisp__jump.png", look.getAsJsonObject("textures").get("jumpscare").getAsString());
            assertArrayEquals(idle, zip.getInputStream(zip.getEntry("textures/wisp__idle.png")).readAllBytes());
            assertArrayEquals(chase, zip.getInputStream(zip.getEntry("textures/wisp__chase.png")).readAllBytes());
            assertArrayEquals(jumpscare, zip.getInputStream(zip.getEntry("textures/wisp__jump.png")).readAllBytes());
        }
    }
}
