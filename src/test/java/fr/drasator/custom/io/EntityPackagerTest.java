package fr.drasator.custom.io;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.def.AnimationDef;
import fr.drasator.custom.def.BehaviorType;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class EntityPackagerTest {

    @Test
    void exportBundlesTheDefinitionAndTexturesAndImportRestoresThemElsewhere() throws Exception {
        GameDir.fresh();
        byte[] idle = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        byte[] frame = {(byte) 0x89, 'P', 'N', 'G', 9, 9};
        Files.createDirectories(CustomPaths.textureDir("ghoul").resolve("walk"));
        Files.write(CustomPaths.textureDir("ghoul").resolve("idle.png"), idle);
        Files.write(CustomPaths.textureDir("ghoul").resolve("walk/f0.png"), frame);
        CustomEntityDefinition def = new CustomEntityDefinition("ghoul", "Ghoul", BehaviorType.LURKER);
        def.setTexture("ghoul/idle.png");
        def.animations().put("idle", new AnimationDef(List.of("ghoul/walk/f0.png"), 8f, AnimationDef.Mode.LOOP));
        assertTrue(DefinitionStore.save(def));

        EntityPackager.Result out = EntityPackager.export(def);
        assertTrue(out.ok, out.message);
        assertEquals(CustomPaths.exports().resolve("ghoul.dcentity"), out.file);
        try (ZipFile zip = new ZipFile(out.file.toFile())) {
            assertNotNull(zip.getEntry("definition.json"));
            assertArrayEquals(idle, zip.getInputStream(zip.getEntry("textures/ghoul__idle.png")).readAllBytes());
        }

        GameDir.fresh();
        DefinitionStore.reload();
        EntityPackager.Result in = EntityPackager.importBundle(out.file, false);
        assertTrue(in.ok, in.message);
        CustomEntityDefinition back = DefinitionStore.get("ghoul");
        assertEquals(BehaviorType.LURKER, back.behavior());
        assertArrayEquals(idle, Files.readAllBytes(CustomPaths.resolveTexture(back.texture())));
        assertArrayEquals(frame, Files.readAllBytes(CustomPaths.resolveTexture(back.animations().get("idle").frames().get(0))));
        assertTrue(Files.isRegularFile(CustomPaths.entities().resolve("ghoul.json")));
    }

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
        try (var walk = Files.walk(game)) {
            assertTrue(walk.noneMatch(p -> p.getFileName().toString().equals("escaped.png")));
        }
        assertFalse(Files.exists(game.getParent().resolve("escaped.png")));
        assertTrue(in.message.contains("1 texture(s) missing"), in.message);
        assertNull(CustomPaths.resolveTexture(DefinitionStore.get("evil").texture()));
    }
}
