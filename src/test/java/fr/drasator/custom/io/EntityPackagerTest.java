/*
 * Checks that importing a .dcentity bundle refuses file names that climb out of their folder. The
 * zip holds a definition whose texture points two folders up and a texture entry whose name climbs
 * four folders out of textures/. After the import, no escaped file exists, the refusal is reported
 * as a missing texture, and the definition's texture resolves to nothing.
 */
package fr.drasator.custom.io;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.def.DefinitionStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class EntityPackagerTest {

    @Test
    void aBundleEntryThatEscapesItsFolderIsRefused() throws Exception {
        Path game = GameDir.fresh();
        DefinitionStore.reload();
        Path bundle = game.resolve("evil.dcentity");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(bundle))) {
            zip.putNextEntry(new ZipEntry("definition.json"));
            zip.write("{\"id\":\"evil\",\"appearance\":{\"texture\":\"../../server.json\"}}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("textures/../../../../escaped.png"));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }

        EntityPackager.Result in = EntityPackager.importBundle(bundle, false);
        // The whole game folder is walked and the folder above it is checked, so the file was
        // written in neither.
        try (var walk = Files.walk(game)) {
            assertTrue(walk.noneMatch(p -> p.getFileName().toString().equals("escaped.png")));
        }
        assertFalse(Files.exists(game.getParent().resolve("escaped.png")));
        // The refused entry shows up in the result as one missing texture.
        assertTrue(in.message.contains("1 texture(s) missing"), in.message);
        // The definition is still imported, but its texture path, which points outside the folder,
        // resolves to null.
        assertNull(CustomPaths.resolveTexture(DefinitionStore.get("evil").texture()));
    }
}
