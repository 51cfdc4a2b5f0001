/*
 * Checks the texture manifest and the client's diff against it. Two definitions are saved, one
 * enabled and one disabled. buildManifest() must list only the enabled one's textures, with path,
 * size and SHA-256. missingFrom() must return the paths whose local file is absent or hashes
 * differently, leaving out a path that climbs out of the textures folder.
 */
package fr.drasator.custom.net;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.def.BehaviorType;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class TextureSyncTest {

    @Test
    void manifestListsEnabledTexturesAndTheClientFetchesOnlyWhatDiffers() throws Exception {
        GameDir.fresh();
        // Only the bytes matter here; their length and hash are compared below.
        byte[] idle = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6, 7};
        Files.createDirectories(CustomPaths.textureDir("moth"));
        Files.write(CustomPaths.textureDir("moth").resolve("idle.png"), idle);
        Files.write(CustomPaths.textureDir("moth").resolve("chase.png"), new byte[] {1, 2});
        CustomEntityDefinition def = new CustomEntityDefinition("moth", "Moth", BehaviorType.STALKER);
        def.setTexture("moth/idle.png");
        def.setTextureSlot("chase", "moth/chase.png");
        DefinitionStore.save(def);
        CustomEntityDefinition off = new CustomEntityDefinition("off", "Off", BehaviorType.STALKER);
        off.setTexture("moth/idle.png");
        off.setTextureSlot("idle", "moth/other.png");
        off.setEnabled(false);
        DefinitionStore.save(off);

        List<TextureSync.Entry> manifest = TextureSync.buildManifest();
        // Two entries, moth's idle and chase textures; the disabled off adds none, not even its
        // own idle slot.
        assertEquals(2, manifest.size());
        TextureSync.Entry entry = manifest.get(0);
        assertEquals("moth/idle.png", entry.path);
        assertEquals(idle.length, entry.size);
        assertEquals(TextureSync.sha256(idle), entry.sha256);
        // A SHA-256 hash written in hex takes 64 characters.
        assertEquals(64, entry.sha256.length());

        // An entry that matches the local file leaves nothing to fetch.
        assertEquals(List.of(), TextureSync.missingFrom(List.of(entry)));
        TextureSync.Entry changed = new TextureSync.Entry("moth/idle.png", TextureSync.sha256(new byte[] {1}), idle.length);
        TextureSync.Entry absent = new TextureSync.Entry("moth/gone.png", entry.sha256, idle.length);
        TextureSync.Entry escaping = new TextureSync.Entry("../codes.json", entry.sha256, idle.length);
        // The changed hash and the absent file are wanted, in the order given; the path climbing
        // out of the folder is dropped.
        assertEquals(List.of("moth/idle.png", "moth/gone.png"), TextureSync.missingFrom(List.of(changed, absent, escaping)));
    }
}
