/*
 * Checks that CustomPaths.resolveTexture trims its input and resolves it inside the textures
 * folder, folding '..' steps that stay inside. It returns null for a climb out, an absolute path
 * elsewhere in the config folder, and blank or null input, and resolveSound refuses a climb into
 * textures.
 */
package fr.drasator.custom;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CustomPathsTest {

    @Test
    void resolveTextureStaysInsideTheTexturesFolder() throws Exception {
        Path game = GameDir.fresh();
        Path textures = game.resolve("config/duskhollow/textures");
        assertEquals(textures.resolve("moth/idle.png"), CustomPaths.resolveTexture(" moth/idle.png "));
        assertEquals(textures.resolve("idle.png"), CustomPaths.resolveTexture("moth/../idle.png"));
        assertNull(CustomPaths.resolveTexture("../server.json"));
        assertNull(CustomPaths.resolveTexture("moth/../../codes.json"));
        assertNull(CustomPaths.resolveTexture(game.resolve("config/duskhollow/auth.json").toString()));
        assertNull(CustomPaths.resolveTexture("   "));
        assertNull(CustomPaths.resolveTexture(null));
        assertNull(CustomPaths.resolveSound("../textures/x.ogg"));
    }
}
