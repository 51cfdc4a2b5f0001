/*
 * Moves a custom entity definition, and the texture and sound files it references, between the
 * local store and a single ZIP bundle. Export maps each referenced asset path to a flattened
 * bundle name and rewrites a copy of the definition through those maps. It then streams a
 * manifest, the definition and the asset bytes into the archive. Import reads the archive once
 * into memory, keeping definition.json and the entries under textures/ and sounds/. It then picks
 * an install id, writes the assets under that id's folders, points the definition at them and
 * saves it through DefinitionStore.
 */
package fr.drasator.custom.io;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.config.ServerConfig;
import fr.drasator.custom.def.AnimationDef;
import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Exports and imports self-contained {@code .dcentity} ZIP bundles.
 *
 * <pre>
 *   my_entity.dcentity (zip)
 *   ├─ manifest.json       format version, name, export date…
 *   ├─ definition.json     the full entity definition
 *   ├─ textures/
 *   │    ├─ idle.png
 *   │    ├─ scream.png
 *   │    └─ attack.png
 *   └─ sounds/
 *        ├─ scream.ogg
 *        └─ ambient.ogg
 * </pre>
 *
 * Assets are flattened on export ({@code idle/frame0.png} → {@code idle__frame0.png})
 * so two animations sharing a basename can't collide inside the bundle; the
 * definition's paths are rewritten to match on both ends. All zip input is
 * path-sanitised and size-bounded — a bundle is still user-supplied data.
 */
public final class EntityPackager {

    private static final Logger LOGGER = LogManager.getLogger("LcTwixxel/Package");

    /**
     * Names exported files after the definition id; importBundle doesn't check it and reads any
     * regular file as a zip.
     */
    public static final String EXTENSION = ".dcentity";

    /** Bundle format version. */
    private static final int FORMAT = 1;

    /**
     * 64 MiB per entry (67,108,864 bytes), enforced by readLimited while it streams.
     */
    private static final long MAX_ENTRY_BYTES = 64L * 1024 * 1024;
    /**
     * Summed only over entries that are actually read; directory and rejected entries add nothing.
     */
    private static final long MAX_TOTAL_BYTES = 256L * 1024 * 1024;
    /**
     * Counted before the directory and name checks, so directory and rejected entries use up the
     * 512 too.
     */
    private static final int MAX_ENTRIES = 512;

    private EntityPackager() {}

    /** Outcome shared by export and import. */
    public static final class Result {
        public final boolean ok;
        public final String message;   // human-readable; suitable for chat
        public final Path file;        // the bundle written or read; null on failure
        public final String entityId;  // resulting id on import/export; null on failure

        Result(boolean ok, String message, Path file, String entityId) {
            this.ok = ok;
            this.message = message;
            this.file = file;
            this.entityId = entityId;
        }

        /**
         * A failure carries no file and no id, so callers check ok before using either.
         */
        static Result fail(String message) {
            return new Result(false, message, null, null);
        }
    }

    // ── export ─────────────────────────────────────────────────────────────

    /**
     * Packages {@code def} into {@code <id>.dcentity} in the exports folder.
     * Only assets the definition actually references are bundled.
     */
    public static Result export(CustomEntityDefinition def) {
        if (def == null) return Result.fail("No entity selected.");
        try {
            Files.createDirectories(CustomPaths.exports());
            // Files.newOutputStream truncates an existing bundle of the same id, so re-exporting
            // replaces the earlier file.
            Path out = CustomPaths.exports().resolve(def.id() + EXTENSION);

            // Collect referenced assets so we write exactly what we need.
            Map<String, String> textureMap = new LinkedHashMap<>(); // source path → bundle entry path
            // Keys keep referencedTextures' order: base texture, then animation frames, then
            // slots; a path listed twice maps once.
            for (String rel : referencedTextures(def)) {
                textureMap.put(rel, flatten(rel));
            }
            Map<String, String> soundMap = new LinkedHashMap<>();
            // Blank sound paths are skipped, and sound keys sharing one path share one bundle file
            // because the map is keyed by path.
            for (String rel : def.sounds().values()) {
                if (rel == null || rel.trim().isEmpty()) continue;
                soundMap.put(rel, flatten(rel));
            }

            // Rewrite a COPY of the definition so the bundle is self-consistent
            // regardless of what the embedded paths said before.
            CustomEntityDefinition portable = def.copyAs(def.id(), def.displayName());
            rewriteAssetPaths(portable, textureMap, soundMap);

            // Counts only assets actually copied, so a missing file lowers the number in the
            // message.
            int written = 0;
            try (OutputStream os = Files.newOutputStream(out);
                 ZipOutputStream zip = new ZipOutputStream(os, StandardCharsets.UTF_8)) {

                JsonObject manifest = new JsonObject();
                // importBundle never reads manifest.json; the version it acts on is the one
                // fromJson reads from definition.json.
                manifest.addProperty("format", FORMAT);
                manifest.addProperty("entity_id", def.id());
                manifest.addProperty("display_name", def.displayName());
                manifest.addProperty("behavior", def.behavior().id());
                manifest.addProperty("exported_at", System.currentTimeMillis());
                manifest.addProperty("exported_by", ServerConfig.creatorName());
                putEntry(zip, "manifest.json",
                        new GsonBuilder().setPrettyPrinting().create().toJson(manifest)
                                .getBytes(StandardCharsets.UTF_8));

                putEntry(zip, "definition.json",
                        new GsonBuilder().setPrettyPrinting().create().toJson(portable.toJson())
                                .getBytes(StandardCharsets.UTF_8));

                for (Map.Entry<String, String> e : textureMap.entrySet()) {
                    Path src = CustomPaths.resolveTexture(e.getKey());
                    // A missing texture is skipped, but the rewritten definition still names its
                    // flattened file, so a later import counts it as missing and adds the
                    // placeholder note.
                    if (src == null || !Files.isRegularFile(src)) {
                        LOGGER.warn("Export: texture '{}' is missing, skipped", e.getKey());
                        continue;
                    }
                    // Entry names are the textures/ or sounds/ prefix plus the flattened name, the
                    // layout importBundle sorts on.
                    putEntry(zip, "textures/" + e.getValue(), Files.readAllBytes(src));
                    written++;
                }
                for (Map.Entry<String, String> e : soundMap.entrySet()) {
                    Path src = CustomPaths.resolveSound(e.getKey());
                    if (src == null || !Files.isRegularFile(src)) {
                        LOGGER.warn("Export: sound '{}' is missing, skipped", e.getKey());
                        continue;
                    }
                    putEntry(zip, "sounds/" + e.getValue(), Files.readAllBytes(src));
                    written++;
                }
            }
            LOGGER.info("Exported '{}' with {} asset(s) to {}", def.id(), written, out.getFileName());
            return new Result(true, "Exported " + def.displayName() + " (" + written + " assets)", out, def.id());
        } catch (IOException e) {
            return Result.fail("Export failed: " + e.getMessage());
        }
    }

    // ── import ─────────────────────────────────────────────────────────────

    /**
     * Installs a {@code .dcentity} bundle: copies its assets and writes the
     * definition.
     *
     * @param bundle    the .dcentity file
     * @param overwrite replace an existing definition with the same id
     *                  (otherwise the import is made unique and reported)
     */
    public static Result importBundle(Path bundle, boolean overwrite) {
        if (bundle == null || !Files.isRegularFile(bundle)) {
            return Result.fail("File not found.");
        }
        // Filled during the single pass over the archive and used only after the zip is closed.
        JsonObject definitionJson = null;
        Map<String, byte[]> textures = new LinkedHashMap<>();
        Map<String, byte[]> sounds = new LinkedHashMap<>();
        try (InputStream raw = new BufferedInputStream(Files.newInputStream(bundle));
             ZipInputStream zip = new ZipInputStream(raw, StandardCharsets.UTF_8)) {
            ZipEntry entry;
            int count = 0;
            long total = 0;
            while ((entry = zip.getNextEntry()) != null) {
                // A failure returned inside the loop leaves through try-with-resources, so both
                // streams are closed.
                if (++count > MAX_ENTRIES) return Result.fail("Bundle contains too many files.");
                if (entry.isDirectory()) continue;
                // Backslashes are normalised so the checks and prefix tests see one separator; an
                // entry containing '..' or ':' or starting with '/' is dropped, not treated as a
                // failure.
                String name = entry.getName().replace('\\', '/');
                if (name.contains("..") || name.startsWith("/") || name.contains(":")) {
                    LOGGER.warn("Import: rejected suspicious entry '{}'", name);
                    continue;
                }
                // A dropped entry is never read, so it adds nothing to total; a null here means
                // this entry passed 64 MiB.
                byte[] data = readLimited(zip);
                if (data == null) return Result.fail("Bundle contains a file larger than the 64 MB limit.");
                total += data.length;
                if (total > MAX_TOTAL_BYTES) return Result.fail("Bundle is larger than the 256 MB limit.");

                // Only a root-level definition.json counts. If it appears twice the last parsed
                // object wins, and a JSON value that isn't an object leaves the earlier result in
                // place.
                if (name.equals("definition.json")) {
                    JsonElement parsed = JsonParser.parseString(
                            new String(data, StandardCharsets.UTF_8));
                    if (parsed != null && parsed.isJsonObject()) {
                        definitionJson = parsed.getAsJsonObject();
                    }
                } else if (name.startsWith("textures/") && name.length() > "textures/".length()) {
                    // baseName drops subfolders and lowercases, so textures/a/Idle.png and
                    // textures/b/idle.png both become idle.png and the later one replaces the
                    // earlier; other names such as manifest.json fall through unused.
                    textures.put(baseName(name), data);
                } else if (name.startsWith("sounds/") && name.length() > "sounds/".length()) {
                    sounds.put(baseName(name), data);
                }
            }
        } catch (JsonParseException e) {
            // JsonParser reports bad syntax with a subclass of JsonParseException, caught here.
            return Result.fail("definition.json inside the bundle is malformed.");
        } catch (IOException e) {
            return Result.fail("Could not read the bundle: " + e.getMessage());
        }

        if (definitionJson == null) {
            return Result.fail("Bundle has no definition.json -- not a valid .dcentity file.");
        }

        CustomEntityDefinition def = CustomEntityDefinition.fromJson(definitionJson);
        // A newer format is only logged; the definition is still installed as fromJson built it.
        if (def.isFromNewerFormat()) {
            LOGGER.warn("Bundle '{}' was written in format v{}; this build reads v{}",
                    bundle.getFileName(), def.formatVersion(), CustomEntityDefinition.CURRENT_FORMAT);
        }

        // Resolve the install id: overwrite (with backup) or rename.
        String targetId = def.id();
        // With overwrite the stored definition is backed up and the id kept; otherwise freeIdFrom
        // picks another id and the name gains an " (imported)" suffix. Either way targetId names
        // the asset folders below.
        if (DefinitionStore.exists(targetId)) {
            if (overwrite) {
                DefinitionStore.backup(DefinitionStore.get(targetId), "overwritten");
            } else {
                targetId = DefinitionStore.freeIdFrom(targetId);
                def.setId(targetId);
                def.setDisplayName(def.displayName() + " (imported)");
            }
        }
        def.setId(targetId);

        // Install assets under the (possibly renamed) entity folder.
        Map<String, String> textureRewrite = new HashMap<>();
        Map<String, String> soundRewrite = new HashMap<>();
        try {
            // Folders are created only when there is something to write; Files.write replaces a
            // same-named file already there.
            if (!textures.isEmpty()) {
                Path dir = CustomPaths.textureDir(targetId);
                Files.createDirectories(dir);
                for (Map.Entry<String, byte[]> e : textures.entrySet()) {
                    Path target = dir.resolve(e.getKey());
                    Files.write(target, e.getValue());
                    // Maps the bundle basename to the installed path. For example,
                    // idle__frame0.png under id foo becomes foo/idle__frame0.png. This matches the
                    // definition because export wrote it with the same flattened names that
                    // baseName yields here.
                    textureRewrite.put(e.getKey(), targetId + "/" + e.getKey());
                }
            }
            if (!sounds.isEmpty()) {
                Path dir = CustomPaths.soundDir(targetId);
                Files.createDirectories(dir);
                for (Map.Entry<String, byte[]> e : sounds.entrySet()) {
                    Files.write(dir.resolve(e.getKey()), e.getValue());
                    soundRewrite.put(e.getKey(), targetId + "/" + e.getKey());
                }
            }
        } catch (IOException e) {
            return Result.fail("Could not write imported assets: " + e.getMessage());
        }

        // Definition paths with no installed file behind them are left as they were.
        rewriteAssetPaths(def, textureRewrite, soundRewrite);

        // Only textures are checked; missing ones don't block the save, they only add a note to
        // the message.
        List<String> missing = new ArrayList<>();
        for (String rel : referencedTextures(def)) {
            Path p = CustomPaths.resolveTexture(rel);
            if (p == null || !Files.isRegularFile(p)) missing.add(rel);
        }

        if (!DefinitionStore.save(def)) {
            return Result.fail("Could not save the imported definition.");
        }

        String note = missing.isEmpty() ? "" : " (" + missing.size() + " texture(s) missing, placeholder will be used)";
        LOGGER.info("Imported '{}' from {}{}", def.id(), bundle.getFileName(), note);
        return new Result(true, "Imported " + def.displayName() + note, bundle, def.id());
    }

    // ── helpers ────────────────────────────────────────────────────────────

    /** All texture paths a definition references: idle + every animation frame. */
    private static List<String> referencedTextures(CustomEntityDefinition def) {
        // The base texture is added when non-blank, then frames and slot paths that aren't already
        // listed, e.g. base idle.png with frames idle.png and a.png gives [idle.png, a.png].
        List<String> out = new ArrayList<>();
        if (def.texture() != null && !def.texture().trim().isEmpty()) out.add(def.texture());
        for (AnimationDef anim : def.animations().values()) {
            for (String f : anim.frames()) if (!out.contains(f)) out.add(f);
        }
        for (String s : def.textureSlots().values()) if (!out.contains(s)) out.add(s);
        return out;
    }

    /** Rewrites a definition's asset paths through the given maps (no-op for identity maps). */
    private static void rewriteAssetPaths(CustomEntityDefinition def,
                                          Map<String, String> textureMap,
                                          Map<String, String> soundMap) {
        String base = def.texture();
        // The base texture changes only when the map holds it; slots go through getOrDefault, so
        // unmapped paths stay.
        if (base != null && textureMap.containsKey(base)) def.setTexture(textureMap.get(base));
        def.textureSlots().replaceAll((slot, path) -> textureMap.getOrDefault(path, path));

        // Each animation is replaced by a new AnimationDef with mapped frames and the same fps and
        // mode; the live map is then cleared and refilled in the order the entries were read.
        Map<String, AnimationDef> rebuilt = new LinkedHashMap<>();
        for (Map.Entry<String, AnimationDef> e : def.animations().entrySet()) {
            AnimationDef anim = e.getValue();
            List<String> frames = new ArrayList<>(anim.frameCount());
            for (String f : anim.frames()) {
                frames.add(textureMap.getOrDefault(f, f));
            }
            rebuilt.put(e.getKey(), new AnimationDef(frames, anim.fps(), anim.mode()));
        }
        def.animations().clear();
        def.animations().putAll(rebuilt);

        Map<String, String> sounds = def.sounds();
        // Iterating a copy keeps the puts into the live map out of its own iteration; sounds
        // without a mapping keep their path.
        for (Map.Entry<String, String> e : new LinkedHashMap<>(sounds).entrySet()) {
            String mapped = soundMap.get(e.getValue());
            if (mapped != null) sounds.put(e.getKey(), mapped);
        }
    }

    /** {@code idle/frame0.png} → {@code idle__frame0.png}: collision-free bundle filename. */
    private static String flatten(String relative) {
        // Backslashes become slashes and leading slashes go before each slash turns into a double
        // underscore, leaving one segment for baseName, e.g. Idle\Frame 0.png gives
        // idle__frame_0.png.
        String cleaned = relative.replace('\\', '/').replaceAll("^/+", "");
        return baseName(cleaned.replace("/", "__"));
    }

    /** Strips directories and sanitises a zip entry path down to a safe basename. */
    private static String baseName(String zipPath) {
        int slash = zipPath.lastIndexOf('/');
        String name = slash >= 0 ? zipPath.substring(slash + 1) : zipPath;
        StringBuilder sb = new StringBuilder(name.length());
        // Lowercases with Locale.ROOT, then keeps only a-z, 0-9, underscore, dot and hyphen;
        // spaces, non-ASCII letters and all other characters become underscores.
        for (char c : name.toLowerCase(Locale.ROOT).toCharArray()) {
            if (c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-') {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        String out = sb.toString();
        // An empty result, as from a path ending in a slash, becomes "asset".
        return out.isEmpty() ? "asset" : out;
    }

    /**
     * Writes one complete entry; closeEntry has to run before the next putNextEntry.
     */
    private static void putEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }

    /** Reads one zip entry, enforcing the per-entry size ceiling against zip bombs. */
    private static byte[] readLimited(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(chunk)) > 0) {
            total += read;
            // The check runs before buffering, so the buffer never exceeds 64 MiB and at most one
            // 8192-byte chunk past the limit is read before null is returned.
            if (total > MAX_ENTRY_BYTES) return null;
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
