/*
 * Keeps the server settings in static fields, filled lazily from server.json the first time any
 * accessor runs and written back in full after every change. Every getter and setter calls load
 * first, which reads the file once per run, writes the built-in defaults when the file is absent
 * and keeps defaults for keys that are missing or not primitives. Setters change one field and
 * then call save, which serialises all thirteen fields to pretty-printed JSON. resetToDefaults
 * marks the config as loaded before restoring the defaults, so the file is never read back over
 * them.
 */
package fr.drasator.custom.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server-side settings, stored in server.json.
 *
 * <p>Holds the server name, the server creator and the creator's contact, the access and denial messages,
 * the logo and background images (paths relative to the config root; an empty background means none), the
 * menu music, a debug flag and whether original spawns are blocked.
 */
public final class ServerConfig {

    private static final Logger LOGGER = LogManager.getLogger("ModMaker/Config");
    /**
     * Set by load and by resetToDefaults; once true, load returns at once, so server.json is read
     * at most once per run, even when that read failed.
     */
    private static boolean loaded = false;

    /**
     * These initialisers are the defaults and resetToDefaults repeats them literally, so a changed
     * default has to be changed in both places.
     */
    private static String serverName = "DON'TCRY CUSTOM";
    private static String creatorName = "Ravenmoor";
    private static String creatorContact = "Contact Ravenmoor to receive an access code.";
    private static String authorizationMessage = "DO YOU HAVE PERMISSION TO USE THIS CUSTOM VERSION?";

    // Messages around the access code check.
    private static String accessRequiredMessage = "To use this custom version you need an access code.";
    /**
     * The access-required, access-granted and invalid-code messages have no setter, so they change
     * only through server.json or resetToDefaults.
     */
    private static String accessDeniedMessage = "YOU DON'T HAVE PERMISSION.";
    private static String accessGrantedMessage = "ACCESS GRANTED";
    private static String invalidCodeMessage = "INVALID ACCESS CODE";

    // Filenames relative to the config root. An empty background means no background image is set.
    private static String logoFile = "logo.png";
    private static String backgroundFile = "";
    /**
     * Has no setter and no path helper; an empty value is simply returned to callers as is.
     */
    private static String menuMusic = "";

    private static boolean debug = false;
    // Whether original spawns are blocked. Defaults on.
    private static boolean blockOriginalSpawns = true;

    private ServerConfig() {}

    /**
     * Each getter calls load first, so whichever getter runs first triggers the file read and
     * later calls are served from the fields.
     */
    public static String serverName() { load(); return serverName; }
    public static String creatorName() { load(); return creatorName; }
    public static String creatorContact() { load(); return creatorContact; }
    public static String authorizationMessage() { load(); return authorizationMessage; }
    public static String accessRequiredMessage() { load(); return accessRequiredMessage; }
    public static String accessDeniedMessage() { load(); return accessDeniedMessage; }
    public static String accessGrantedMessage() { load(); return accessGrantedMessage; }
    public static String invalidCodeMessage() { load(); return invalidCodeMessage; }
    public static String backgroundFile() { load(); return backgroundFile; }
    public static String menuMusic() { load(); return menuMusic; }
    public static boolean debug() { load(); return debug; }

    public static boolean blockOriginalSpawns() { load(); return blockOriginalSpawns; }
    /**
     * Like every setter, it persists straight away, rewriting the whole file with all current
     * values.
     */
    public static void setBlockOriginalSpawns(boolean v) { load(); blockOriginalSpawns = v; save(); }

    public static void setDebug(boolean v) { load(); debug = v; save(); }

    /** Path of the logo image; falls back to logo.png when no logo file is configured. */
    public static Path logoPath() {
        load();
        // An empty logoFile, which setLogoFile stores for null or blank input, resolves to
        // root/logo.png, as does the default; "art/icon.png" resolves to root/art/icon.png.
        return CustomPaths.root().resolve(logoFile.isEmpty() ? "logo.png" : logoFile);
    }

    /** Path of the background image, or null when none is configured. */
    public static Path backgroundPath() {
        load();
        return backgroundFile.isEmpty() ? null : CustomPaths.root().resolve(backgroundFile);
    }

    /**
     * Null or blank input leaves the current value and the file is still rewritten; other input is
     * stored trimmed.
     */
    public static void setServerName(String v) { load(); serverName = orDefault(v, serverName); save(); }
    public static void setCreatorName(String v) { load(); creatorName = orDefault(v, creatorName); save(); }
    public static void setCreatorContact(String v) { load(); creatorContact = orDefault(v, creatorContact); save(); }
    public static void setAuthorizationMessage(String v) { load(); authorizationMessage = orDefault(v, authorizationMessage); save(); }
    public static void setAccessDeniedMessage(String v) { load(); accessDeniedMessage = orDefault(v, accessDeniedMessage); save(); }
    /**
     * Unlike the text setters, blank or null input is stored as an empty string instead of being
     * ignored.
     */
    public static void setLogoFile(String v) { load(); logoFile = v == null ? "" : v.trim(); save(); }

    private static String orDefault(String v, String fallback) {
        // For example, "  Night Server " becomes "Night Server", while "   " or null returns the
        // fallback.
        return (v == null || v.trim().isEmpty()) ? fallback : v.trim();
    }

    public static void resetToDefaults() {
        // Setting the flag first stops a later getter from calling load and replacing these
        // defaults with the old file contents; save then overwrites that file.
        loaded = true;
        serverName = "DON'TCRY CUSTOM";
        creatorName = "Ravenmoor";
        creatorContact = "Contact Ravenmoor to receive an access code.";
        authorizationMessage = "DO YOU HAVE PERMISSION TO USE THIS CUSTOM VERSION?";
        accessRequiredMessage = "To use this custom version you need an access code.";
        accessDeniedMessage = "YOU DON'T HAVE PERMISSION.";
        accessGrantedMessage = "ACCESS GRANTED";
        invalidCodeMessage = "INVALID ACCESS CODE";
        logoFile = "logo.png";
        backgroundFile = "";
        menuMusic = "";
        debug = false;
        blockOriginalSpawns = true;
        save();
    }

    /** Loads server.json, writing the defaults on first run. Safe to call repeatedly. */
    public static synchronized void load() {
        if (loaded) return;
        // The flag is set before any I/O so that a missing, malformed or unreadable file is
        // handled once and not retried on every accessor call.
        loaded = true;

        Path file = CustomPaths.serverConfig();
        // A missing file is created from the current field values, which are still the defaults at
        // this point.
        if (!Files.isRegularFile(file)) { save(); return; }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(r);
            // A document that is valid JSON but not an object, such as an array, leaves every
            // default in place and the file is not rewritten.
            if (parsed == null || !parsed.isJsonObject()) return;
            JsonObject o = parsed.getAsJsonObject();
            serverName = get(o, "server_name", serverName);
            creatorName = get(o, "creator_name", creatorName);
            creatorContact = get(o, "creator_contact", creatorContact);
            authorizationMessage = get(o, "authorization_message", authorizationMessage);
            accessRequiredMessage = get(o, "access_required_message", accessRequiredMessage);
            accessDeniedMessage = get(o, "access_denied_message", accessDeniedMessage);
            accessGrantedMessage = get(o, "access_granted_message", accessGrantedMessage);
            invalidCodeMessage = get(o, "invalid_code_message", invalidCodeMessage);
            logoFile = get(o, "logo", logoFile);
            backgroundFile = get(o, "background", backgroundFile);
            menuMusic = get(o, "music", menuMusic);
            JsonElement d = o.get("debug");
            // An absent or non-primitive value gives false; a string primitive counts as true only
            // when it reads "true", ignoring case, per Gson's getAsBoolean.
            debug = d != null && d.isJsonPrimitive() && d.getAsBoolean();
            JsonElement b = o.get("block_original_spawns");
            // The inverse default: a missing or non-primitive value keeps spawns blocked, and only
            // a primitive that reads as false turns it off.
            blockOriginalSpawns = b == null || !b.isJsonPrimitive() || b.getAsBoolean();
        } catch (Exception e) {
            // Fields assigned before the exception keep their file values and the rest keep their
            // defaults.
            LOGGER.warn("server.json could not be read ({}); using defaults", e.getClass().getSimpleName());
        }
    }

    public static synchronized void save() {
        try {
            // The directory is created first so that the writer below can open server.json on a
            // first run.
            Files.createDirectories(CustomPaths.root());
            JsonObject o = new JsonObject();
            o.addProperty("server_name", serverName);
            o.addProperty("creator_name", creatorName);
            o.addProperty("creator_contact", creatorContact);
            o.addProperty("authorization_message", authorizationMessage);
            o.addProperty("access_required_message", accessRequiredMessage);
            o.addProperty("access_denied_message", accessDeniedMessage);
            o.addProperty("access_granted_message", accessGrantedMessage);
            o.addProperty("invalid_code_message", invalidCodeMessage);
            o.addProperty("logo", logoFile);
            o.addProperty("background", backgroundFile);
            o.addProperty("music", menuMusic);
            o.addProperty("debug", debug);
            o.addProperty("block_original_spawns", blockOriginalSpawns);
            // Opening the writer truncates any existing server.json, so keys not listed above are
            // dropped from the file.
            try (Writer w = Files.newBufferedWriter(CustomPaths.serverConfig(), StandardCharsets.UTF_8)) {
                w.write(new GsonBuilder().setPrettyPrinting().create().toJson(o));
            }
        } catch (IOException e) {
            // Only IOException is caught and logged; the in-memory values stay as set even when
            // the write fails.
            LOGGER.warn("Could not write server.json: {}", e.getMessage());
        }
    }

    private static String get(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        // A numeric or boolean primitive is read as its text, so 42 becomes "42"; a JSON null or
        // an object falls back.
        return (e != null && e.isJsonPrimitive()) ? e.getAsString() : fallback;
    }
}
