/*
 * Runs FirstRunSetup on a fresh game folder and checks the four subfolders, a README and a
 * disabled example entity definition. A second run after both files were edited must leave the
 * edits as they are, so setup does not rewrite existing files.
 */
package fr.drasator.custom;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class FirstRunSetupTest {

    @Test
    void laysOutTheFolderAndNeverRewritesAFile() throws Exception {
        Path game = GameDir.fresh();
        FirstRunSetup.run();

        Path root = game.resolve("config/duskhollow");
        for (String dir : new String[] {"entities", "textures", "sounds", "exports"}) {
            assertTrue(Files.isDirectory(root.resolve(dir)), dir);
        }
        assertTrue(Files.readString(root.resolve("README.txt")).contains("Custom Horror Entity Framework"));
        JsonObject example = JsonParser.parseString(
                Files.readString(root.resolve("entities/example_entity.json"))).getAsJsonObject();
        assertEquals("example_entity", example.get("id").getAsString());
        assertFalse(example.get("enabled").getAsBoolean());

        // Content setup would never write makes any rewrite on the second run detectable.
        Files.writeString(root.resolve("README.txt"), "mine");
        Files.writeString(root.resolve("entities/example_entity.json"), "{\"id\":\"example_entity\"}");
        FirstRunSetup.run();
        assertEquals("mine", Files.readString(root.resolve("README.txt")));
        assertEquals("{\"id\":\"example_entity\"}", Files.readString(root.resolve("entities/example_entity.json")));
    }
}
