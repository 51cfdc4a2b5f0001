/*
 * Covers the definition store's file lifecycle. A reload skips a malformed file and records an
 * error for it, and takes the id from the file name when the JSON has none. A saved definition
 * must read back with the same JSON. A delete removes both the file and the in-memory entry, and
 * can leave a backup. A file whose name differs from its id must still be the file that a save and
 * a delete act on.
 */
package fr.drasator.custom.def;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DefinitionStoreTest {

    @Test
    void reloadSkipsAMalformedFileSaveRoundTripsAndDeleteRemoves() throws Exception {
        GameDir.fresh();
        Files.createDirectories(CustomPaths.entities());
        Files.writeString(CustomPaths.entities().resolve("ghoul.json"),
                "{\"id\":\"ghoul\",\"display_name\":\"Ghoul\",\"behavior\":\"chaser\",\"stats\":{\"health\":55}}");
        Files.writeString(CustomPaths.entities().resolve("broken.json"), "{\"id\": \"broken\", ");
        // This file has no id field, so the id comes from its name.
        Files.writeString(CustomPaths.entities().resolve("wraith.json"), "{\"display_name\":\"Wraith\"}");

        DefinitionStore.reload();
        // Two definitions load: the ghoul and the wraith. The broken file goes to errors instead.
        assertEquals(2, DefinitionStore.count());
        assertEquals(BehaviorType.CHASER, DefinitionStore.get("ghoul").behavior());
        assertEquals(55.0, DefinitionStore.get("ghoul").health());
        assertNotNull(DefinitionStore.get("wraith"), "the file name gives the id");
        assertEquals(1, DefinitionStore.errors().size());
        assertTrue(DefinitionStore.errors().get(0).startsWith("broken.json"));

        CustomEntityDefinition def = new CustomEntityDefinition("moth", "The Moth", BehaviorType.WATCHER);
        def.setHealth(80);
        def.setSpeed(0.5);
        def.setTexture("moth/idle.png");
        def.setTextureSlot("detected", "moth/seen.png");
        def.spawn().setEnabled(true);
        def.warning().setText("LOOK AWAY");
        def.events().put("on_spawn", java.util.List.of(new EventAction(EventAction.Type.MESSAGE, "&4hello", 1, 8)));
        assertTrue(DefinitionStore.save(def));

        DefinitionStore.reload();
        CustomEntityDefinition back = DefinitionStore.get("moth");
        // Comparing the two JSON forms checks every field of the round trip at once.
        assertEquals(def.toJson(), back.toJson());
        assertEquals("moth/seen.png", back.textureSlot("detected"));

        // Passing true leaves a copy in the backups folder whose name starts with moth_deleted_.
        assertTrue(DefinitionStore.delete("moth", true));
        assertFalse(Files.exists(CustomPaths.entities().resolve("moth.json")));
        assertNull(DefinitionStore.get("moth"));
        assertTrue(Files.list(CustomPaths.backups()).anyMatch(p -> p.getFileName().toString().startsWith("moth_deleted_")));
        // Reloading after the delete shows that the file, and not just the cached entry, is gone.
        DefinitionStore.reload();
        assertNull(DefinitionStore.get("moth"));
    }

    @Test
    void aFileNamedOtherThanItsIdIsSavedOverAndDeleted() throws Exception {
        GameDir.fresh();
        Files.createDirectories(CustomPaths.entities());
        // The name has a space and a capital letter, so the sanitised id night_moth no longer
        // matches it.
        Files.writeString(CustomPaths.entities().resolve("Night Moth.json"), "{\"display_name\":\"Night Moth\"}");
        DefinitionStore.reload();
        CustomEntityDefinition moth = DefinitionStore.get("night_moth");
        moth.setHealth(12);
        // The save must write over "Night Moth.json" itself. The empty result after the later
        // delete and reload shows that no second file was left behind.
        assertTrue(DefinitionStore.save(moth));

        DefinitionStore.reload();
        assertEquals(12.0, DefinitionStore.get("night_moth").health());
        // Passing false skips the backup.
        assertTrue(DefinitionStore.delete("night_moth", false));
        DefinitionStore.reload();
        assertNull(DefinitionStore.get("night_moth"));
    }
}
