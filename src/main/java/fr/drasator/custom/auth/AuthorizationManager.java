package fr.drasator.custom.auth;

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
 * Remembers whether this installation has been unlocked, in
 * {@code config/duskhollow/auth.json}.
 *
 * The file stores four facts: the prompt was shown, it was declined, the role
 * granted, and when it was granted. A code's <b>value</b> is never written anywhere.
 *
 * <p>This is deliberately simple. It gates an optional feature; it is not a usable
 * barrier against anyone who has the mod.
 */
public final class AuthorizationManager {

    private static final Logger LOGGER = LogManager.getLogger("DuskHollow/Auth");

    public static final boolean REQUIRE_ACCESS_CODE = false;

    private static boolean loaded = false;
    private static boolean prompted = false;
    private static boolean declined = false;
    private static AccessRole role = AccessRole.NONE;
    private static long grantedAt = 0L;

    private AuthorizationManager() { }

    // ------------------------------------------------------------------ queries
    // hasBeenPrompted, isAuthorized and isAdmin always answer true; the other queries
    // report what is stored on disk.

    /** Always {@code true}: the "show the prompt?" question always answers no. */
    public static boolean hasBeenPrompted() {
        return true;
    }

    /** Whether the player declined the custom entity system. */
    public static boolean hasDeclined() {
        // State is read from auth.json the first time any stored value is needed.
        load();
        return declined;
    }

    /** Always {@code true}: the custom entity system is always available. */
    public static boolean isAuthorized() {
        return true;
    }

    /** Always {@code true}: every caller may manage the custom entity system. */
    public static boolean isAdmin() {
        return true;
    }

    /** The stored role, or {@link AccessRole#NONE} while locked. */
    public static AccessRole role() {
        load();
        return role;
    }

    /** When the current role was granted, or 0 while locked. */
    public static long grantedAt() {
        load();
        return grantedAt;
    }

    // ----------------------------------------------------------------- mutations

    /** Remember that the prompt was shown. */
    public static void markPrompted() {
        load();
        // Saves only on the first change, so repeated calls do not rewrite auth.json.
        if (!prompted) {
            prompted = true;
            save();
        }
    }

    /** Remember that the player does not want the custom entity system. */
    public static void decline() {
        load();
        // Declining also counts as having been prompted, and clears any role held.
        prompted = true;
        declined = true;
        role = AccessRole.NONE;
        grantedAt = 0L;
        save();
    }

    /**
     * Validate a typed code and, on success, unlock.
     *
     * @return the role it grants, or {@link AccessRole#NONE}. The typed text is
     *         never stored, logged or retained.
     */
    public static AccessRole submitCode(String input) {
        load();
        final AccessRole granted = AccessCodeManager.verify(input);
        // Only USER or ADMIN unlocks. A NONE result leaves memory and auth.json untouched.
        if (granted.atLeast(AccessRole.USER)) {
            prompted = true;
            declined = false;
            role = granted;
            grantedAt = System.currentTimeMillis();
            save();
            LOGGER.info("Custom entity system unlocked with {} rights", granted.id());
        }
        return granted;
    }

    /** Lock again immediately. The authorization decision itself is kept. */
    public static void logout() {
        load();
        // prompted and declined are kept, so the prompt is not offered again.
        role = AccessRole.NONE;
        grantedAt = 0L;
        save();
        LOGGER.info("Custom entity system locked (logout)");
    }

    /**
     * Forget the whole decision, so the prompt may appear again.
     */
    public static void revokeAccess() {
        load();
        prompted = false;
        declined = false;
        role = AccessRole.NONE;
        grantedAt = 0L;
        save();
        LOGGER.info("Custom entity authorization reset");
    }

    // --------------------------------------------------------------------- store

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        // Set before reading, so a failed read is not retried.
        loaded = true;

        final Path file = CustomPaths.auth();
        if (!Files.isRegularFile(file)) {
            // With no file, the defaults stand: not prompted, not declined, role NONE.
            return; // first use: prompted=false, declined=false, locked
        }
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            final JsonElement parsed = JsonParser.parseReader(r);
            // A top level that is not an object keeps the defaults without logging anything.
            if (parsed == null || !parsed.isJsonObject()) {
                return;
            }
            final JsonObject o = parsed.getAsJsonObject();
            prompted = optBool(o, "prompted");
            declined = optBool(o, "declined");
            role = AccessRole.byId(optString(o, "role"));
            grantedAt = optLong(o, "granted_at");

            // A stored role only holds while a usable code still backs it, otherwise
            // access could outlive the code that granted it.
            if (role.atLeast(AccessRole.USER) && !stillHasUsableCodeFor(role)) {
                LOGGER.info("Stored authorization no longer backed by a usable code; locking");
                role = AccessRole.NONE;
                // The locked state lives only in memory until the next save().
                grantedAt = 0L;
            }
        } catch (Exception e) {
            // A broken auth.json resets to the safe defaults.
            LOGGER.warn("auth.json could not be read ({}); treating as unauthorized",
                e.getClass().getSimpleName());
            prompted = false;
            declined = false;
            role = AccessRole.NONE;
            grantedAt = 0L;
        }
    }

    private static boolean stillHasUsableCodeFor(AccessRole needed) {
        for (AccessCodeManager.Entry e : AccessCodeManager.entries()) {
            if (e.usable() && e.role().atLeast(needed)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized void save() {
        try {
            // Parent folders are created first, so this works before ensureDirectories has ever
            // run.
            Files.createDirectories(CustomPaths.root());
            final JsonObject o = new JsonObject();
            o.addProperty("prompted", prompted);
            o.addProperty("declined", declined);
            o.addProperty("role", role.id());
            o.addProperty("granted_at", grantedAt);
            try (Writer w = Files.newBufferedWriter(CustomPaths.auth(), StandardCharsets.UTF_8)) {
                w.write(o.toString());
            }
        } catch (IOException e) {
            LOGGER.warn("Could not write auth.json: {}", e.getMessage());
        }
    }

    private static String optString(JsonObject o, String key) {
        final JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static long optLong(JsonObject o, String key) {
        try {
            final JsonElement e = o.get(key);
            return e != null && e.isJsonPrimitive() ? e.getAsLong() : 0L;
        } catch (RuntimeException ex) {
            return 0L;
        }
    }

    private static boolean optBool(JsonObject o, String key) {
        try {
            final JsonElement e = o.get(key);
            return e != null && e.isJsonPrimitive() && e.getAsBoolean();
        } catch (RuntimeException ex) {
            return false;
        }
    }
}
