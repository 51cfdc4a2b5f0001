package fr.drasator.custom.auth;

import com.google.gson.JsonArray;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Verifies access codes and manages the stored code list.
 *
 * <h3>Storage</h3>
 * <p>The configurable codes live in {@code config/duskhollow/codes.json} as SHA-256
 * digests; the original code cannot be read back out of the file. Plaintext appears
 * exactly once: as the return value of {@link #generate}.
 *
 * <p>The built-in code is hardcoded as a digest. If it is missing from the loaded
 * list, it is added back and the list is saved, unless the file could not be read:
 * that file is left as it is.
 */
public final class AccessCodeManager {

    private static final Logger LOGGER = LogManager.getLogger("DuskHollow/Access");

    /** SHA-256 of the built-in code. The code itself is deliberately not stored. */
    private static final String BUILTIN_CODE_HASH =
        "95d633468a5042bf7a50b6363620863a182d8e94ea34df0f60655ce67f105be2";

    private static final String BUILTIN_LABEL = "Official build code";

    /** Unambiguous characters (no 0/O, 1/l/I) for codes written down by hand. */
    private static final char[] CODE_ALPHABET =
        "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789".toCharArray();

    /**
     * One shared SecureRandom serves every generated code.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * In-memory copy of codes.json, filled lazily by load(). Every mutation saves the whole list
     * back.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static boolean loaded = false;

    private AccessCodeManager() { }

    /** One accepted code. */
    public static final class Entry {
        private final String hash;
        private final AccessRole role;
        private final String label;
        /**
         * Epoch milliseconds. expired() needs expiresAt > 0, so zero or any negative value means
         * the code never expires.
         */
        private final long expiresAt; // 0 = never
        private boolean revoked;

        Entry(String hash, AccessRole role, String label, long expiresAt, boolean revoked) {
            this.hash = hash;
            this.role = role;
            this.label = label;
            this.expiresAt = expiresAt;
            this.revoked = revoked;
        }

        public String hash()      { return hash; }
        public AccessRole role()  { return role; }
        public String label()     { return label; }
        public long expiresAt()   { return expiresAt; }
        public boolean revoked()  { return revoked; }
        public boolean expired()  { return expiresAt > 0 && System.currentTimeMillis() > expiresAt; }
        public boolean usable()   { return !revoked && !expired(); }

        /** First eight hex digits, enough to tell codes apart. */
        public String shortHash() { return hash.length() >= 8 ? hash.substring(0, 8) : hash; }
    }

    /**
     * Check a typed code.
     *
     * @return the role it grants, or {@link AccessRole#NONE}.
     */
    public static AccessRole verify(String input) {
        if (input == null) {
            return AccessRole.NONE;
        }
        // Trimmed so spaces around a pasted code still match. generate() never emits whitespace,
        // so nothing that matters is lost.
        final String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            return AccessRole.NONE;
        }

        load();
        final byte[] candidate = digest(trimmed);
        if (candidate == null) {
            return AccessRole.NONE;
        }

        AccessRole best = AccessRole.NONE;
        // Every entry is checked. The highest role among usable matches wins, so a revoked
        // duplicate never hides a usable one.
        for (Entry e : ENTRIES) {
            // A stored hash of odd length or containing non-hex characters never matches.
            final byte[] stored = fromHex(e.hash);
            if (stored == null || !MessageDigest.isEqual(candidate, stored)) {
                continue; // no early exit on a match, so timing leaks nothing useful
            }
            if (!e.usable()) {
                continue;
            }
            if (e.role.atLeast(best)) {
                best = e.role;
            }
        }
        return best;
    }

    /** Every stored entry, usable or not. */
    public static List<Entry> entries() {
        load();
        // The list is copied, but the Entry objects are shared, so a later revocation shows
        // through in entries already handed out.
        return Collections.unmodifiableList(new ArrayList<>(ENTRIES));
    }

    /**
     * Create a new code.
     *
     * @return the plaintext. This is the <b>only</b> time it exists.
     */
    public static String generate(AccessRole role, String label, long ttlMillis) {
        load();

        // Twenty characters from a 56-character alphabet give 56^20 possible codes, about 116
        // bits.
        final StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            sb.append(CODE_ALPHABET[RANDOM.nextInt(CODE_ALPHABET.length)]);
        }
        final String plaintext = sb.toString();

        // A ttl of zero or less stores 0, meaning never. For example, 86_400_000 expires one day
        // after issue.
        final long expires = ttlMillis > 0 ? System.currentTimeMillis() + ttlMillis : 0L;
        // A null or empty label is stored as "Generated", but the log line below prints the label
        // as it was passed in.
        ENTRIES.add(new Entry(toHex(digest(plaintext)), role, label == null || label.isEmpty()
            ? "Generated" : label, expires, false));
        save();

        LOGGER.info("Issued a new {} access code ({})", role.id(), label);
        return plaintext;
    }

    /**
     * Revoke every code whose hash starts with {@code shortHash}.
     */
    public static boolean revokeByShortHash(String shortHash) {
        load();
        if (shortHash == null || shortHash.trim().isEmpty()) {
            return false;
        }
        // Lower-cased because stored hashes are lower-case. Any prefix length is accepted, and a
        // short prefix may match several codes; all of them are revoked.
        final String needle = shortHash.trim().toLowerCase(Locale.ROOT);
        boolean changed = false;
        for (Entry e : ENTRIES) {
            // Entries that are already revoked are not a change, so revoking twice returns false
            // and does not save.
            if (e.hash.startsWith(needle) && !e.revoked) {
                e.revoked = true;
                changed = true;
            }
        }
        if (changed) {
            save();
            LOGGER.info("Revoked access code {}", needle);
        }
        return changed;
    }

    /** Restore the factory code set, discarding everything the owner generated. */
    public static void resetToDefaults() {
        // loaded is set so a later load() does not read the file back over this list; save()
        // writes the same list.
        ENTRIES.clear();
        ENTRIES.add(new Entry(BUILTIN_CODE_HASH, AccessRole.ADMIN, BUILTIN_LABEL, 0L, false));
        loaded = true;
        save();
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        // Set before reading, so a failed read is not retried on every call.
        loaded = true;
        ENTRIES.clear();
        boolean unreadable = false;

        final Path file = CustomPaths.codes();
        // With no file, the list stays empty; the built-in entry is added below and saved, which
        // creates codes.json.
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                final JsonElement parsed = JsonParser.parseReader(r);
                if (parsed != null && parsed.isJsonObject()) {
                    final JsonElement arr = parsed.getAsJsonObject().get("codes");
                    if (arr != null && arr.isJsonArray()) {
                        for (JsonElement item : arr.getAsJsonArray()) {
                            // Items that are not objects, and entries without a hash, are skipped.
                            // Other fields fall back: unknown role to NONE, missing label to "",
                            // unreadable expires_at to 0 (never), unreadable revoked to false.
                            if (item == null || !item.isJsonObject()) {
                                continue;
                            }
                            final JsonObject o = item.getAsJsonObject();
                            final String hash = optString(o, "hash");
                            if (hash == null || hash.isEmpty()) {
                                continue;
                            }
                            ENTRIES.add(new Entry(
                                hash.toLowerCase(Locale.ROOT),
                                AccessRole.byId(optString(o, "role")),
                                optString(o, "label") == null ? "" : optString(o, "label"),
                                optLong(o, "expires_at"),
                                optBool(o, "revoked")));
                        }
                    }
                }
            } catch (Exception e) {
                // A broken codes.json must not lock everyone out of their built-in
                // access, nor grant anything by accident.
                LOGGER.warn("codes.json could not be read ({}), falling back to the built-in code",
                    e.getClass().getSimpleName());
                // Entries parsed before the failure are discarded, so a half-read file grants
                // nothing beyond the built-in code.
                ENTRIES.clear();
                unreadable = true;
            }
        }

        // Make sure the built-in code is always present, and persist it when it was missing
        // from a file that could be read.
        if (!listHasBuiltin()) {
            ENTRIES.add(new Entry(BUILTIN_CODE_HASH, AccessRole.ADMIN, BUILTIN_LABEL, 0L, false));
            // When the file was unreadable it is not overwritten, so the owner's entries stay on
            // disk for repair. Saving here would replace them with the built-in code alone.
            if (!unreadable) {
                save();
            }
        }
    }

    private static boolean listHasBuiltin() {
        for (Entry e : ENTRIES) {
            if (e.hash.equalsIgnoreCase(BUILTIN_CODE_HASH)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized void save() {
        try {
            Files.createDirectories(CustomPaths.root());
            final JsonObject root = new JsonObject();
            root.addProperty("_comment", "Access codes are stored as SHA-256 digests. "
                + "The original codes cannot be recovered from this file.");
            final JsonArray arr = new JsonArray();
            for (Entry e : ENTRIES) {
                final JsonObject o = new JsonObject();
                o.addProperty("hash", e.hash);
                o.addProperty("role", e.role.id());
                o.addProperty("label", e.label);
                o.addProperty("expires_at", e.expiresAt);
                o.addProperty("revoked", e.revoked);
                arr.add(o);
            }
            root.add("codes", arr);

            // newBufferedWriter truncates the existing file, so the whole list is rewritten each
            // time.
            try (Writer w = Files.newBufferedWriter(CustomPaths.codes(), StandardCharsets.UTF_8)) {
                w.write(root.toString());
            }
        } catch (IOException e) {
            LOGGER.warn("Could not write codes.json: {}", e.getMessage());
        }
    }

    private static byte[] digest(String s) {
        try {
            return MessageDigest.getInstance("SHA-256")
                .digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is mandatory in every JVM; failing here means a broken runtime.
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two lower-case hex digits, high nibble first: 0xA3 becomes "a3".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        // Odd lengths are rejected. Character.digit accepts either letter case.
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            final int hi = Character.digit(hex.charAt(i * 2), 16);
            final int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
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
