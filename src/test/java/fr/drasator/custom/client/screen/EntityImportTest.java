/*
 * Builds a definition that uses a main texture, a slot texture, an animation frame with a space in
 * its name, and a sound. It exports every entity from the admin panel, then feeds the exported
 * ghoul bundle to the import callback directly. Because the ghoul id is taken, the import must
 * create a separate ghoul_copy. The copy's assets must resolve inside its own folders and hold the
 * original bytes, and the original definition must be left unchanged.
 */
package fr.drasator.custom.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.def.AnimationDef;
import fr.drasator.custom.def.BehaviorType;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class EntityImportTest {

    @Test
    void anExportedBundleImportsUnderAFreeIdWithItsSlotTexturesAnimationFramesAndSounds() throws Exception {
        GameDir.fresh();
        byte[] body = {1, 2, 3}, hand = {4, 5}, frame = {8, 9}, scream = {'O', 'g', 'g', 'S', 7};
        Files.createDirectories(CustomPaths.textureDir("ghoul").resolve("walk"));
        Files.createDirectories(CustomPaths.soundDir("ghoul"));
        Files.write(CustomPaths.textureDir("ghoul").resolve("body.png"), body);
        Files.write(CustomPaths.textureDir("ghoul").resolve("hand.png"), hand);
        // The space in the frame's file name checks that such names survive export and import.
        Files.write(CustomPaths.textureDir("ghoul").resolve("walk/f 0.png"), frame);
        Files.write(CustomPaths.soundDir("ghoul").resolve("scream.ogg"), scream);
        CustomEntityDefinition def = new CustomEntityDefinition("ghoul", "Ghoul", BehaviorType.DRASATOR);
        def.setTexture("ghoul/body.png");
        def.setTextureSlot("hand_1", "ghoul/hand.png");
        def.animations().put("idle", new AnimationDef(List.of("ghoul/walk/f 0.png"), 8f, AnimationDef.Mode.LOOP));
        def.sounds().put("scream", "ghoul/scream.ogg");
        Files.createDirectories(CustomPaths.entities());
        Files.writeString(CustomPaths.entities().resolve("ghoul.json"), def.toJson().toString());

        Game game = Game.start().tick(41).click("Little Octopus").pressKey(GLFW.GLFW_KEY_F9).tick(1)
                .click("ADMIN PANEL").click("EXPORT ALL ENTITIES");
        // The message counts both definitions present, and the ghoul is one of them.
        assertTrue(game.shown().contains("Exported 2 of 2 to config/duskhollow/exports/"), game.shown().toString());

        // IMPORT ENTITY... opens LWJGL's file dialog; what it picks is handed to this callback.
        Method picked = Arrays.stream(AdminPanelScreen.class.getDeclaredMethods())
                .filter(m -> m.getName().startsWith("lambda$importEntity$")).findFirst().orElseThrow();
        picked.setAccessible(true);
        picked.invoke(game.screen(), List.of(CustomPaths.exports().resolve("ghoul.dcentity")));

        assertTrue(game.shown().contains("Imported Ghoul (imported)"), game.shown().toString());
        // The ghoul id is already in use, so the import stores the bundle under ghoul_copy, with
        // "(imported)" added to the display name.
        CustomEntityDefinition copy = DefinitionStore.get("ghoul_copy");
        assertEquals("Ghoul (imported)", copy.displayName());
        // The original still points at its own files.
        assertEquals("ghoul/body.png", DefinitionStore.get("ghoul").texture());
        Path slot = CustomPaths.resolveTexture(copy.textureSlot("hand_1"));
        // The slot texture is copied into the copy's own texture folder rather than reusing the
        // ghoul's folder.
        assertTrue(slot.startsWith(CustomPaths.textureDir("ghoul_copy")), slot.toString());
        assertArrayEquals(hand, Files.readAllBytes(slot));
        assertArrayEquals(body, Files.readAllBytes(CustomPaths.resolveTexture(copy.texture())));
        assertArrayEquals(frame, Files.readAllBytes(CustomPaths.resolveTexture(copy.animations().get("idle").frames().get(0))));
        assertArrayEquals(scream, Files.readAllBytes(CustomPaths.resolveSound(copy.sound("scream"))));
    }
}
