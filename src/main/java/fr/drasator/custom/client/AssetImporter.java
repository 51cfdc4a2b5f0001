package fr.drasator.custom.client;

import fr.drasator.custom.CustomPaths;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Opens the operating system file picker and copies the chosen files into
 * the entity asset directories.
 *
 * <ul>
 *   <li>Images are never decoded here. Only the 24-byte PNG signature and
 *       IHDR header are read by hand to get the dimensions; a malformed
 *       file is rejected.</li>
 *   <li>Size is limited to 32 MB (and PNG dimensions to 4096px) before
 *       anything is copied.</li>
 *   <li>The dialog runs on a worker thread and calls back on the render
 *       thread, so the game loop never blocks.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class AssetImporter {
    private static final Logger LOGGER = LogManager.getLogger("LcTwixxel/Import");

    /**
     * Compared byte for byte against the first eight bytes of the file. The cast keeps 0x89 in
     * range for a signed byte.
     */
    private static final byte[] PNG_MAGIC = {
            (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A
    };
    private static final int MAX_DIMENSION = 4096;
    /**
     * 32 * 1024 * 1024 = 33,554,432 bytes; this one limit applies to both textures and sounds.
     */
    private static final long MAX_BYTES = 32L * 1024 * 1024;

    private AssetImporter() {}

    /** Result of one import operation. */
    public static final class Result {
        public final boolean ok;
        public final String message;
        public final String relativePath; // entity/asset.png, forward slashes

        Result(boolean ok, String message, String relativePath) {
            this.ok = ok;
            this.message = message;
            this.relativePath = relativePath;
        }

        static Result fail(String message) {
            return new Result(false, message, null);
        }
    }

    // ---------------------------------------------------------------------
    // File picker (async)
    // ---------------------------------------------------------------------

    /**
     * Opens the file dialog without blocking the game, then delivers the
     * picked paths to {@code callback} on the render thread. An empty list
     * means the dialog was cancelled or is unavailable.
     */
    public static void pickFiles(String title, String filterDescription, String[] patterns,
                                 boolean multi, Consumer<List<Path>> callback) {
        Thread t = new Thread(() -> {
            List<Path> out = new ArrayList<>();
            // The UTF-8 filter strings live on this stack frame and must stay valid until the
            // dialog returns, so the dialog call sits inside the try block.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filters = stack.mallocPointer(patterns.length);
                for (String p : patterns) {
                    filters.put(stack.UTF8(p));
                }
                // flip sets the limit to the number of patterns written, which is the filter count
                // the binding passes on.
                filters.flip();
                String raw = TinyFileDialogs.tinyfd_openFileDialog(
                        title, "", filters, filterDescription, multi);
                if (raw != null && !raw.isEmpty()) {
                    // With multi-select, the picked paths come back as one string separated by
                    // '|'.
                    for (String part : raw.split("\\|")) {
                        String trimmed = part.trim();
                        if (!trimmed.isEmpty()) {
                            try {
                                out.add(Paths.get(trimmed));
                            } catch (RuntimeException e) {
                                // A bad pick result must never crash the
                                // game: Paths.get rejects malformed paths.
                                LOGGER.warn("Ignoring unusable path from file dialog");
                            }
                        }
                    }
                }
            } catch (Throwable dialogError) {
                // Covers UnsatisfiedLinkError (natives missing on an
                // unusual platform) and any binding failure. The game
                // must never crash because a dialog is unavailable.
                LOGGER.warn("Native file dialog unavailable: {}",
                        dialogError.getClass().getSimpleName());
            }
            // Always reached, even after a dialog failure, so the callback gets an empty list
            // instead of never firing.
            Minecraft.m_91087_().execute(() -> callback.accept(out));
        }, "DrasatorCustom-FilePicker");
        // Daemon, so a dialog still open at shutdown does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** Picks one or more PNGs (single frame or animation strip). */
    public static void pickImages(boolean multi, Consumer<List<Path>> callback) {
        pickFiles("Select entity PNG", "PNG images", new String[]{"*.png"}, multi, callback);
    }

    /** Picks an OGG sound. */
    public static void pickSounds(Consumer<List<Path>> callback) {
        pickFiles("Select sound", "OGG audio", new String[]{"*.ogg"}, false, callback);
    }

    // ---------------------------------------------------------------------
    // Copy into the asset directories
    // ---------------------------------------------------------------------

    /**
     * Copies a PNG into the entity's texture directory.
     * The file is validated by content (magic + IHDR dimensions) and by
     * size before any copy happens.
     */
    public static Result importTexture(String entityId, Path source) {
        // Directories and missing paths are rejected before anything is read.
        if (source == null || !Files.isRegularFile(source)) {
            return Result.fail("File not found.");
        }
        try {
            long size = Files.size(source);
            if (size > MAX_BYTES) {
                // Integer division truncates, so a 33.9 MB file is reported as 33 MB.
                return Result.fail("File is " + (size / 1024 / 1024) + " MB, over the 32 MB limit.");
            }
            // Fewer than 8 bytes cannot even hold the signature. readPngHeader needs 24 bytes and
            // rejects anything shorter.
            if (size < 8) {
                return Result.fail("File is empty or truncated.");
            }
            int[] dims = readPngHeader(source);
            if (dims == null) {
                return Result.fail("Not a valid PNG file.");
            }
            if (dims[0] > MAX_DIMENSION || dims[1] > MAX_DIMENSION) {
                return Result.fail("Image is " + dims[0] + "x" + dims[1] + ", over the 4096px limit.");
            }

            Path dir = CustomPaths.textureDir(entityId);
            Files.createDirectories(dir);
            // The name is cleaned first, then made unique, so an existing file is never chosen as
            // the target.
            String fileName = uniqueName(dir, safeFileName(source.getFileName().toString(), ".png"));
            Path target = dir.resolve(fileName);
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);

            String relative = entityId + "/" + fileName;
            // Uses the same entityId/fileName key that is returned to the caller, so any texture
            // cached under that key is dropped.
            CustomTextureManager.invalidate(relative);
            LOGGER.info("Imported texture {} ({}x{}) for '{}'",
                    fileName, dims[0], dims[1], entityId);
            return new Result(true, "Imported " + fileName
                    + " (" + dims[0] + "x" + dims[1] + ")", relative);
        } catch (IOException e) {
            return Result.fail("Could not copy the file: " + e.getMessage());
        } catch (RuntimeException e) {
            return Result.fail("Import failed: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Copies an OGG sound next to the entity's other custom sounds.
     * The bytes are never decoded here, so only the container magic and
     * size are checked.
     */
    public static Result importSound(String entityId, Path source) {
        if (source == null || !Files.isRegularFile(source)) {
            return Result.fail("File not found.");
        }
        try {
            long size = Files.size(source);
            if (size > MAX_BYTES) {
                return Result.fail("File is over the 32 MB limit.");
            }
            // Only the 4-byte page signature is checked; the rest of the stream is not validated.
            if (!hasMagic(source, new byte[]{'O', 'g', 'g', 'S'})) {
                return Result.fail("Not a valid OGG file.");
            }
            Path dir = CustomPaths.soundDir(entityId);
            Files.createDirectories(dir);
            String fileName = uniqueName(dir, safeFileName(source.getFileName().toString(), ".ogg"));
            Files.copy(source, dir.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("Imported sound {} for '{}'", fileName, entityId);
            return new Result(true, "Imported " + fileName, entityId + "/" + fileName);
        } catch (IOException e) {
            return Result.fail("Could not copy the file: " + e.getMessage());
        }
    }

    /**
     * Imports every PNG of a folder as animation frames, in filename order.
     * Every file goes through the same validation as a single import;
     * invalid frames are skipped, not fatal.
     */
    public static List<String> importFrameFolder(String entityId, Path folder) {
        List<String> out = new ArrayList<>();
        // A missing folder, or a read failure below, yields an empty list and never an exception.
        if (folder == null || !Files.isDirectory(folder)) {
            return out;
        }
        List<Path> pngs = new ArrayList<>();
        try (Stream<Path> stream = Files.list(folder)) {
            stream.filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT)
                            .endsWith(".png"))
                    // Case-insensitive lexicographic order of the file names.
                    .sorted(Comparator.comparing(
                            (Path p) -> p.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .forEach(pngs::add);
        } catch (IOException e) {
            LOGGER.warn("Could not read frame folder {}: {}", folder, e.getMessage());
            return out;
        }
        for (Path png : pngs) {
            // Each frame is copied as its own file. The returned list keeps the sorted order but
            // omits skipped frames, so positions can shift.
            Result result = importTexture(entityId, png);
            if (result.ok) {
                out.add(result.relativePath);
            } else {
                LOGGER.warn("Skipped frame {}: {}", png.getFileName(), result.message);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------
    // Content validation (no image decoding)
    // ---------------------------------------------------------------------

    /**
     * Reads the PNG signature and the IHDR chunk's width/height without
     * handing the file to any decoder. Returns {width, height} or null if
     * the header is not a valid PNG.
     */
    private static int[] readPngHeader(Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            byte[] head = new byte[24];
            // readNBytes keeps reading until it has 24 bytes or reaches end of stream, so a short
            // count means the file is too small.
            int read = in.readNBytes(head, 0, 24);
            if (read < 24) {
                return null;
            }
            // Only the 8-byte signature is compared. The IHDR length and tag in bytes 8-15 are not
            // checked.
            for (int i = 0; i < PNG_MAGIC.length; i++) {
                if (head[i] != PNG_MAGIC[i]) {
                    return null;
                }
            }
            // Bytes 16-19 width, 20-23 height (big-endian, after the
            // 8-byte signature and 4-byte IHDR length + "IHDR" tag).
            int w = ((head[16] & 0xFF) << 24) | ((head[17] & 0xFF) << 16)
                    | ((head[18] & 0xFF) << 8) | (head[19] & 0xFF);
            int h = ((head[20] & 0xFF) << 24) | ((head[21] & 0xFF) << 16)
                    | ((head[22] & 0xFF) << 8) | (head[23] & 0xFF);
            // A set top bit makes the value negative, so it is rejected together with zero.
            // Example: bytes 00 00 01 00 give a width of 256.
            if (w <= 0 || h <= 0) {
                return null;
            }
            return new int[]{w, h};
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean hasMagic(Path file, byte[] magic) {
        try (InputStream in = Files.newInputStream(file)) {
            byte[] head = new byte[magic.length];
            if (in.readNBytes(head, 0, magic.length) < magic.length) {
                return false;
            }
            for (int i = 0; i < magic.length; i++) {
                if (head[i] != magic[i]) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reduces a file name to lowercase [a-z0-9_-], at most 48 characters, plus the extension. */
    private static String safeFileName(String raw, String extension) {
        // Example: "My Frame (1).PNG" becomes "my_frame__1_", then "my_frame_1", returned as
        // "my_frame_1.png".
        String base = raw;
        int dot = base.lastIndexOf('.');
        // dot > 0 keeps a leading dot as part of the name, so ".png" cleans to "png.png".
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        StringBuilder sb = new StringBuilder();
        for (char c : base.toLowerCase(Locale.ROOT).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        String cleaned = sb.toString().replaceAll("_+", "_").replaceAll("^_|_$", "");
        if (cleaned.isEmpty()) {
            cleaned = "asset";
        }
        // The cut happens after the edge underscores are trimmed, so the 48 characters may end in
        // '_'.
        if (cleaned.length() > 48) {
            cleaned = cleaned.substring(0, 48);
        }
        return cleaned + extension;
    }

    /**
     * Example: if walk.png exists, returns walk_2.png; if that exists too, walk_3.png, and so on.
     */
    private static String uniqueName(Path dir, String preferred) {
        if (!Files.exists(dir.resolve(preferred))) {
            return preferred;
        }
        int dot = preferred.lastIndexOf('.');
        String base = dot > 0 ? preferred.substring(0, dot) : preferred;
        String ext = dot > 0 ? preferred.substring(dot) : "";
        int n = 2;
        while (Files.exists(dir.resolve(base + "_" + n + ext))) {
            n++;
        }
        return base + "_" + n + ext;
    }
}
