/*
 * Feeds AssetImporter.importTexture files it must refuse and checks the exact message for each.
 * The cases are a missing path, a directory, a too-short file, plain text, a cut header, a zero or
 * negative side, a side over 4096 pixels and a file over 32 MB. Headers are built by hand so that
 * only the fields the importer reads are present. The moth texture folder must never be created.
 */
package fr.drasator.custom.client;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AssetImporterTest {

    /** The 8-byte signature, then the IHDR length, tag, width and height. */
    private static byte[] header(int width, int height) {
        // 24 bytes: 8 for the signature, then 4 each for length, tag, width and height, written
        // big-endian as ByteBuffer does by default.
        return ByteBuffer.allocate(24).put(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A })
                .putInt(13).put("IHDR".getBytes()).putInt(width).putInt(height).array();
    }

    /**
     * Writes the content under that name, fails unless the import is refused, and returns the
     * message.
     */
    private static String refusal(Path dir, String name, byte[] content) throws Exception {
        Path file = dir.resolve(name);
        Files.write(file, content);
        AssetImporter.Result r = AssetImporter.importTexture("moth", file);
        assertFalse(r.ok);
        return r.message;
    }

    @Test
    void filesThatAreNotUsablePngsAreRefusedBeforeAnythingIsCopied() throws Exception {
        Path dir = GameDir.fresh();
        assertEquals("File not found.", AssetImporter.importTexture("moth", dir.resolve("none.png")).message);
        assertEquals("File not found.", AssetImporter.importTexture("moth", dir).message);
        assertEquals("File is empty or truncated.", refusal(dir, "short.png", new byte[] { (byte) 0x89, 'P', 'N' }));
        assertEquals("Not a valid PNG file.", refusal(dir, "text.png", "just some words, not an image".getBytes()));
        // Cut to 20 bytes, the header ends right after the width, so the height is missing.
        assertEquals("Not a valid PNG file.", refusal(dir, "cut.png", java.util.Arrays.copyOf(header(4, 4), 20)));
        assertEquals("Not a valid PNG file.", refusal(dir, "flat.png", header(0, 4)));
        assertEquals("Not a valid PNG file.", refusal(dir, "negative.png", header(4, -1)));
        assertEquals("Image is 5000x10, over the 4096px limit.", refusal(dir, "wide.png", header(5000, 10)));
        assertEquals("Image is 10x4097, over the 4096px limit.", refusal(dir, "tall.png", header(10, 4097)));
        Path big = dir.resolve("big.png");
        Files.write(big, header(4, 4));
        // Growing the file to 33 MB keeps a valid 4x4 header in front, so only the size check can
        // refuse it.
        try (RandomAccessFile f = new RandomAccessFile(big.toFile(), "rw")) {
            f.setLength(33L * 1024 * 1024);
        }
        assertEquals("File is 33 MB, over the 32 MB limit.", AssetImporter.importTexture("moth", big).message);
        assertFalse(Files.exists(CustomPaths.textureDir("moth")));
    }
}
