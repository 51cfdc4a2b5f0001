package fr.drasator.custom.def;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The single source of truth for the external creations.
 *
 * Behaviour:
 *  - loads every *.json from the entities folder on first access,
 *  - a broken file never stops the game: it is skipped, the problem is recorded and logged,
 *  - a JSON written by a newer version still loads,
 *  - lookups go through a sanitised id.
 *
 * All public access to the in-memory store is synchronized.
 */
public final class DefinitionStore {

    private static final Logger LOGGER = LogManager.getLogger("LcTwixxel/Definitions");

    /** Loaded definitions by id. Insertion order is kept. */
    private static final Map<String, CustomEntityDefinition> BY_ID = new LinkedHashMap<>();

    /** The file each definition was loaded from, by id, where its name is not {@code <id>.json}. */
    private static final Map<String, Path> FILES = new LinkedHashMap<>();

    /** Human readable problems found at the last load. */
    private static final List<String> ERRORS = new ArrayList<>();

    /**
     * Set by reload() before it reads anything, so a load that fails part-way is not retried on
     * every read; only an explicit reload() tries again.
     */
    private static boolean loaded = false;

    /**
     * True while the content is being fed over the network instead of the local files.
     * Cleared by {@link #reload()}, see {@link #restoreLocal()}.
     */
    private static boolean fromNetwork = false;

    private DefinitionStore() {
    }

    /** Ids of the original creatures, which can neither be saved over nor deleted. */
    private static final Set<String> PROTECTED_IDS =
            Set.of("lctwixxel", "stalker", "stare", "tree_stalker", "window_stalker",
                    "cave_stalker", "cave_watcher", "little_stalker", "stalking_night",
                    "smiler", "phase1", "squatter", "orimmy", "yelling_creature");

    /**
     * Compared after sanitizeId, the same form the lookups use, so any spelling that sanitizes to
     * a protected id is refused too. A null id is never protected.
     */
    public static boolean isProtectedId(String id) {
        return id != null && PROTECTED_IDS.contains(CustomEntityDefinition.sanitizeId(id));
    }

    // Read access

    public synchronized static List<CustomEntityDefinition> all() {
        ensureLoaded();
        // The copy is taken under the lock, so later saves or reloads never show through the
        // returned list.
        return Collections.unmodifiableList(new ArrayList<>(BY_ID.values()));
    }

    public synchronized static List<CustomEntityDefinition> enabled() {
        ensureLoaded();
        List<CustomEntityDefinition> out = new ArrayList<>();

        for (CustomEntityDefinition d : BY_ID.values()) {
            if (d.enabled()) out.add(d);
        }

        return out;
    }

    public synchronized static CustomEntityDefinition get(String id) {
        ensureLoaded();
        return id == null ? null : BY_ID.get(CustomEntityDefinition.sanitizeId(id));
    }

    public synchronized static boolean exists(String id) {
        // get() already loads and sanitizes; the lock is re-entrant, so the nested synchronized
        // call is fine.
        return get(id) != null;
    }

    public synchronized static int count() {
        ensureLoaded();
        return BY_ID.size();
    }

    public synchronized static List<String> errors() {
        ensureLoaded();
        return Collections.unmodifiableList(new ArrayList<>(ERRORS));
    }

    /** An id no definition uses yet, derived from {@code base}. */
    public synchronized static String freeIdFrom(String base) {
        ensureLoaded();
        String root = CustomEntityDefinition.sanitizeId(base);
        if (!BY_ID.containsKey(root)) return root;
        String candidate = root + "_copy";
        int n = 2;

        while (BY_ID.containsKey(candidate)) {
            candidate = root + "_copy_" + n;
            n++;
        }

        return candidate;
    }

    // Write access

    /**
     * Writes (or rewrites) one definition file and registers it. Returns false instead of throwing
     * when the disk refuses it.
     */
    public synchronized static boolean save(CustomEntityDefinition def) {
        // def.id() is used as the map key and the file name as it is; only the lookups run it
        // through sanitizeId.
        if (def == null || def.id().isEmpty()) {
            return false;
        }

        // Checked before ensureLoaded, so a refused save never triggers a disk load.
        if (isProtectedId(def.id())) {
            LOGGER.warn("Refused to save '{}': that id belongs to an original Don'tCry creature", def.id());
            return false;
        }

        ensureLoaded();

        try {
            Files.createDirectories(CustomPaths.entities());
            // A file whose name is not <id>.json is rewritten in place. A second <id>.json would
            // sanitize to the same id, and at the next load only the first in sorted order would
            // survive.
            Path file = FILES.getOrDefault(def.id(), CustomPaths.entities().resolve(def.id() + ".json"));
            String json = new GsonBuilder().setPrettyPrinting().create()
                    .toJson(def.toJson());

            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                w.write(json);
            }

            // Registered only after the write succeeds, so a failed save leaves memory unchanged.
            BY_ID.put(def.id(), def);
            return true;
        } catch (IOException e) {
            LOGGER.warn("Could not save definition '{}': {}", def.id(), e.getMessage());
            return false;
        }
    }

    /** Deletes the json and, optionally, the texture and sound folders. Returns false if not found. */
    public synchronized static boolean delete(String id, boolean withAssets) {
        ensureLoaded();
        if (isProtectedId(id)) {
            LOGGER.warn("Refused to delete '{}': original Don'tCry creatures are protected", id);
            return false;
        }
        String key = CustomEntityDefinition.sanitizeId(id);
        // Removed from memory before the file is touched. If the delete then fails, the definition
        // comes back at the next reload.
        CustomEntityDefinition removed = BY_ID.remove(key);
        if (removed == null) return false;
        // Keep an undo copy before removing the file.
        backup(removed, "deleted");

        try {
            Files.deleteIfExists(FILES.getOrDefault(key, CustomPaths.entities().resolve(key + ".json")));
            // Only reached when the delete did not throw, so a file that failed to delete keeps
            // its path mapping.
            FILES.remove(key);
        } catch (IOException e) {
            LOGGER.warn("Could not delete definition file for '{}': {}", key, e.getMessage());
        }

        if (withAssets) {
            deleteRecursively(CustomPaths.textureDir(key));
            deleteRecursively(CustomPaths.soundDir(key));
        }

        return true;
    }

    /**
     * Not synchronized and never throws; runtime failures are logged as well. A second backup of
     * the same id and reason within one second gets the same name and overwrites the first.
     */
    public static void backup(CustomEntityDefinition def, String reason) {
        if (def == null) return;
        try {
            Files.createDirectories(CustomPaths.backups());
            String stamp = LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
            Path file = CustomPaths.backups().resolve(def.id() + "_" + reason + "_" + stamp + ".json");
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                w.write(new GsonBuilder().setPrettyPrinting().create()
                        .toJson(def.toJson()));
            }
            LOGGER.info("Backed up '{}' to {}", def.id(), file.getFileName());
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not back up '{}': {}", def.id(), e.getMessage());
        }
    }

    private static void deleteRecursively(Path dir) {
        if (dir == null || !Files.exists(dir)) return;

        try (Stream<Path> walk = Files.walk(dir)) {
            // Deepest paths first, so each folder is already empty when its turn comes. A path
            // that fails to delete is skipped silently and its parents stay behind.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> {
                try {
                    Files.deleteIfExists(p);
                } catch (IOException ignored) {
                }
            });
        } catch (IOException e) {
            LOGGER.warn("Could not clean up {}: {}", dir, e.getMessage());
        }
    }

    // Transient content

    /** Adds or replaces one definition in memory only. */
    public synchronized static void putTransient(CustomEntityDefinition def) {
        if (def != null && !def.id().isEmpty()) {
            ensureLoaded();
            // Loads first; otherwise the first later read would run reload() and wipe this entry.
            BY_ID.put(def.id(), def);
        }
    }

    /** Empties the store and marks it as network fed, without touching anything on disk. */
    public synchronized static void clearTransient() {
        BY_ID.clear();
        ERRORS.clear();
        // Marks the store as loaded so the next read does not pull the local files back over the
        // network content.
        loaded = true;
        fromNetwork = true;
    }

    /**
     * Call when leaving a server so the store starts from the local files again instead
     * of the content a remote server pushed to this client.
     */
    public synchronized static void restoreLocal() {
        // Does nothing while the store holds local content, so calling it outside a server session
        // is harmless.
        if (fromNetwork) {
            LOGGER.info("Leaving server, restoring local custom entity definitions");
            reload();
        }
    }

    // Loading

    private static void ensureLoaded() {
        if (!loaded) reload();
    }

    /** Re-reads every definition from disk and replaces the in-memory store. */
    public synchronized static void reload() {
        // Set first so the early returns below still count as a load.
        loaded = true;
        fromNetwork = false;
        BY_ID.clear();
        ERRORS.clear();
        FILES.clear();

        Path dir = CustomPaths.entities();

        try {
            CustomPaths.ensureDirectories();
        } catch (IOException e) {
            ERRORS.add("Could not create " + dir + ": " + e.getMessage());
            return;
        }

        // No error is recorded when the path exists but is not a folder; the store just stays
        // empty.
        if (!Files.isDirectory(dir)) return;

        // Sorted by file name so loading order, and therefore any id clash, is deterministic
        // no matter what order the file system hands entries in.
        List<Path> files = new ArrayList<>();

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path p : stream) files.add(p);
        } catch (IOException e) {
            ERRORS.add("Could not list " + dir + ": " + e.getMessage());
            return;
        }

        files.sort(Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT)));

        for (Path file : files) {
            String name = file.getFileName().toString();

            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(r);

                // A top-level array, primitive or null is recorded and skipped.
                if (parsed == null || !parsed.isJsonObject()) {
                    ERRORS.add(name + ": not a JSON object, skipped");
                    continue;
                }

                JsonObject root = parsed.getAsJsonObject();

                CustomEntityDefinition def = CustomEntityDefinition.fromJson(root);

                // Trust the file name over the embedded id.
                String fromFile = CustomEntityDefinition.sanitizeId(
                        name.substring(0, name.length() - ".json".length()));

                if (!fromFile.equals(def.id())) {
                    def.setId(fromFile);
                }

                // The first file in sorted order keeps the id; later ones are recorded and
                // skipped.
                if (BY_ID.containsKey(def.id())) {
                    ERRORS.add(name + ": duplicate id '" + def.id() + "', skipped");
                    continue;
                }

                // Only names that differ from <id>.json are recorded; save and delete fall back to
                // <id>.json otherwise.
                if (!name.equals(fromFile + ".json")) FILES.put(fromFile, file);

                // A newer format is still loaded. The notice goes into ERRORS, so it counts toward
                // the logged problem total.
                if (def.isFromNewerFormat()) {
                    ERRORS.add(name + ": written in format v" + def.formatVersion()
                            + ", this build reads v1. Loaded, but newer settings are ignored.");
                }

                BY_ID.put(def.id(), def);

            } catch (JsonParseException e) {
                ERRORS.add(name + ": malformed JSON (" + shortMessage(e) + "), skipped");
            } catch (Exception e) {
                // Anything else must not take the whole store down.
                ERRORS.add(name + ": " + e.getClass().getSimpleName() + " (" + shortMessage(e) + "), skipped");
            }
        }

        LOGGER.info("Loaded {} custom entity definition(s){}",
                BY_ID.size(),
                ERRORS.isEmpty() ? "" : " with " + ERRORS.size() + " problem(s)");

        for (String err : ERRORS) LOGGER.warn("  {}", err);
    }

    private static String shortMessage(Exception e) {
        String m = e.getMessage();

        if (m == null) return "no detail";

        // Keep the message on one line.
        m = m.replace('\n', ' ').trim();

        // Example: a 200-character message becomes its first 117 characters plus "...", 120 in
        // all.
        return m.length() > 120 ? m.substring(0, 117) + "..." : m;
    }
}
