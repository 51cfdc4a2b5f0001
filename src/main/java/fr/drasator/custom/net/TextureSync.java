package fr.drasator.custom.net;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.def.AnimationDef;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server-authoritative texture synchronisation.
 *
 * <h2>How it works</h2>
 * The server sends textures as raw file bytes. The client writes them into its
 * own {@code textures/} folder, after which
 * {@link fr.drasator.custom.client.ClientTextureHook} is notified of each
 * installed file.
 *
 * <h2>Transfer protocol</h2>
 * <ol>
 *   <li>server → client: the <b>manifest</b> — a list of {@code (path, sha256,
 *       size)} for every texture referenced by every enabled definition</li>
 *   <li>client → server: "I am missing X" for each file it lacks or whose hash
 *       differs from its own copy (the client is the one that checks)</li>
 *   <li>server → client: the file, in chunks, via {@link CustomNetworking}</li>
 * </ol>
 * Files are compared by size and sha256, so an unchanged texture is not
 * re-downloaded, and a stale file of the same name gets replaced.
 */
public final class TextureSync {

    private TextureSync() {}

    private static final Logger LOGGER = LogManager.getLogger("LcTwixxel/TextureSync");

    /** Bytes carried per packet. */
    public static final int CHUNK_BYTES = 24 * 1024;

    /** Largest texture the server will offer or the client will accept. */
    public static final long MAX_FILE_BYTES = 16L * 1024L * 1024L;

    /** Cap on the total size of all files in one manifest. */
    public static final long MAX_SESSION_BYTES = 192L * 1024L * 1024L;

    /** One texture advertised by the server. */
    public static final class Entry {
        public final String path;
        public final String sha256;
        public final int size;

        public Entry(String path, String sha256, int size) {
            this.path = path;
            this.sha256 = sha256;
            this.size = size;
        }
    }

    // ------------------------------------------------------------------
    //  Server side: build the manifest from the live definitions
    // ------------------------------------------------------------------

    /**
     * Gather every texture referenced by every enabled definition. Running this
     * from the live store (not the folder) means a texture is advertised only
     * if something actually uses it.
     */
    public static List<Entry> buildManifest() {
        // The LinkedHashSet drops paths shared between definitions and keeps first-seen order.
        // missingFrom preserves that order, so it also becomes the download order.
        Set<String> referenced = new LinkedHashSet<>();
        for (CustomEntityDefinition def : DefinitionStore.enabled()) {
            // Only the main texture is trimmed and checked for blankness. Slot and frame paths are
            // added exactly as stored.
            if (def.texture() != null && !def.texture().trim().isEmpty()) {
                referenced.add(def.texture().trim());
            }
            referenced.addAll(def.textureSlots().values());
            for (AnimationDef anim : def.animations().values()) {
                referenced.addAll(anim.frames());
            }
        }

        List<Entry> out = new ArrayList<>(referenced.size());
        long total = 0;
        for (String rel : referenced) {
            Path file = CustomPaths.resolveTexture(rel);
            // Paths that do not resolve, or are not regular files, are left out of the manifest
            // without a warning.
            if (file == null || !Files.isRegularFile(file)) continue;
            try {
                long size = Files.size(file);
                // MAX_FILE_BYTES is 16 * 1024 * 1024 = 16777216 bytes. Empty files are never
                // offered.
                if (size <= 0 || size > MAX_FILE_BYTES) {
                    LOGGER.warn("Not offering {}: {} bytes is outside the allowed range", rel, size);
                    continue;
                }
                // The cap is checked before adding. Once one file would push the total past 192
                // MiB, it and every later texture are dropped, smaller ones included.
                if (total + size > MAX_SESSION_BYTES) {
                    LOGGER.warn("Manifest hit the {} MB cap; remaining textures omitted",
                            MAX_SESSION_BYTES / (1024 * 1024));
                    break;
                }
                byte[] data = Files.readAllBytes(file);
                total += size;
                // The int cast cannot overflow, because size is at most MAX_FILE_BYTES here.
                out.add(new Entry(rel, sha256(data), (int) size));
            } catch (IOException e) {
                LOGGER.warn("Could not hash {}: {}", rel, e.getMessage());
            }
        }
        LOGGER.info("Texture manifest built: {} file(s), {} KB", out.size(), total / 1024);
        return out;
    }

    /** Read a texture's bytes for transmission, or {@code null} if unavailable. */
    public static byte[] readForSend(String relative) {
        Path file = CustomPaths.resolveTexture(relative);
        if (file == null || !Files.isRegularFile(file)) return null;
        try {
            // The size is checked before reading, so an oversized file is never loaded into
            // memory.
            if (Files.size(file) > MAX_FILE_BYTES) return null;
            return Files.readAllBytes(file);
        } catch (IOException e) {
            LOGGER.warn("Could not read {} for sending: {}", relative, e.getMessage());
            return null;
        }
    }

    // ------------------------------------------------------------------
    //  Client side: decide what is missing and assemble incoming chunks
    // ------------------------------------------------------------------

    /**
     * Compare the manifest against the local {@code textures/} folder and return
     * the paths that must be fetched. A file is skipped only when a local copy
     * exists <em>and</em> its size and hash match — anything else, including an
     * unreadable local copy, is downloaded. Paths that resolve outside the
     * textures folder are ignored.
     */
    public static List<String> missingFrom(List<Entry> manifest) {
        List<String> wanted = new ArrayList<>();
        for (Entry e : manifest) {
            Path local = CustomPaths.resolveTexture(e.path);
            if (local == null) {
                LOGGER.warn("Ignoring suspicious texture path from server: {}", e.path);
                continue;
            }
            if (!Files.isRegularFile(local)) { wanted.add(e.path); continue; }
            try {
                // Size is compared first, so a size mismatch skips hashing. Hashes are compared
                // ignoring case.
                if (Files.size(local) != e.size ||
                        !sha256(Files.readAllBytes(local)).equalsIgnoreCase(e.sha256)) {
                    wanted.add(e.path);
                }
            } catch (IOException ex) {
                wanted.add(e.path);
            }
        }
        return wanted;
    }

    /** One file being reassembled on the client. */
    private static final class Assembly {
        byte[] buffer;
        int received;
        final String expectedHash;

        Assembly(int size, String expectedHash) {
            this.buffer = new byte[size];
            this.expectedHash = expectedHash;
        }
    }

    /**
     * This map is not synchronized. CustomNetworking calls into it only from enqueueWork tasks.
     */
    private static final Map<String, Assembly> INCOMING = new HashMap<>();

    /**
     * Start (or restart) receiving a file. A size outside the allowed range is
     * refused and nothing is prepared for it.
     */
    public static void beginReceive(String path, int totalSize, String expectedHash) {
        // When a transfer is refused, no assembly exists for the path, so acceptChunk drops every
        // chunk for it.
        if (totalSize <= 0 || totalSize > MAX_FILE_BYTES) {
            LOGGER.warn("Refusing transfer of {}: size {} is out of range", path, totalSize);
            return;
        }
        // put replaces any partial assembly for the same path, so a restarted transfer begins
        // again from zero.
        INCOMING.put(path, new Assembly(totalSize, expectedHash));
    }

    /**
     * Add one chunk. When the file is complete, verify the hash and write it.
     *
     * @return {@code true} only once the file is complete <em>and</em> valid
     */
    public static boolean acceptChunk(String path, int offset, byte[] data) {
        Assembly assembly = INCOMING.get(path);
        if (assembly == null) return false;
        // One out-of-range chunk abandons the whole file. For example, with a 1000-byte buffer,
        // offset 990 plus 20 bytes gives 1010 and is discarded.
        if (offset < 0 || data == null || offset + data.length > assembly.buffer.length) {
            LOGGER.warn("Discarding malformed chunk for {}", path);
            INCOMING.remove(path);
            return false;
        }
        System.arraycopy(data, 0, assembly.buffer, offset, data.length);
        assembly.received += data.length;
        if (assembly.received < assembly.buffer.length) return false;

        // The assembly is removed before the hash check, so a failed file leaves nothing behind. A
        // retry needs a new offset-0 chunk.
        INCOMING.remove(path);
        String actual = sha256(assembly.buffer);
        if (!actual.equalsIgnoreCase(assembly.expectedHash)) {
            LOGGER.warn("Hash mismatch for {}; discarded", path);
            return false;
        }
        // The path is resolved again at write time, independently of the check in missingFrom.
        Path target = CustomPaths.resolveTexture(path);
        if (target == null) {
            LOGGER.warn("Refusing to write {}: outside the textures folder", path);
            return false;
        }
        try {
            Files.createDirectories(target.getParent());
            Files.write(target, assembly.buffer);
            LOGGER.info("Installed synced texture {} ({} KB)",
                    target.getFileName(), assembly.buffer.length / 1024);
            return true;
        } catch (IOException e) {
            LOGGER.warn("Could not write synced texture {}: {}", path, e.getMessage());
            return false;
        }
    }

    /** Number of files currently being received. */
    public static int pendingCount() { return INCOMING.size(); }

    /** Drop all partial transfers and the download queue. */
    public static void clearPending() {
        INCOMING.clear();
        WANTED.clear();
        totalWanted = 0;
    }

    // ------------------------------------------------------------------
    //  Download queue — strictly one file at a time
    // ------------------------------------------------------------------

    /** Files still to pull; only the head of the queue is requested at a time. */
    private static final ArrayDeque<String> WANTED = new ArrayDeque<>();
    private static int totalWanted = 0;

    /** Replace the queue. Returns the first file to request, if any. */
    public static String startDownload(List<String> paths) {
        WANTED.clear();
        WANTED.addAll(paths);
        totalWanted = WANTED.size();
        if (totalWanted > 0) {
            LOGGER.info("Need {} texture(s) from the server", totalWanted);
        }
        return WANTED.peek();
    }

    /**
     * Called once the file just received is installed. Drops it from the queue
     * and returns the next one to request, or {@code null} when done.
     */
    public static String advanceDownload() {
        // This removes the queue head, which is the file requested last.
        if (!WANTED.isEmpty()) WANTED.poll();
        String next = WANTED.peek();
        // The completion line is logged once per queue, because totalWanted is reset to 0 here.
        if (next == null && totalWanted > 0) {
            LOGGER.info("Texture sync complete ({} file(s))", totalWanted);
            totalWanted = 0;
        }
        return next;
    }

    /** Files not yet received. */
    public static int remainingWanted() { return WANTED.size(); }

    public static int totalWanted() { return totalWanted; }

    /** Download progress in 0..1. */
    public static float downloadProgress() {
        // For example, 4 wanted with 1 left gives 1 - 1/4 = 0.75. With no download queued,
        // progress is 1.
        if (totalWanted <= 0) return 1f;
        return 1f - (float) WANTED.size() / (float) totalWanted;
    }

    // ------------------------------------------------------------------

    public static String sha256(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, high nibble first, so a SHA-256
                // digest gives 64 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
