package fr.drasator.custom.auth;

import java.util.Locale;

/**
 * Rights held by the current session in the custom entity system.
 */
public enum AccessRole {
    /** No rights. */
    NONE(0),
    /** Ordinary rights. */
    USER(1),
    /** Everything a USER can do, and more. */
    ADMIN(2);

    private final int level;

    AccessRole(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }

    /** @return whether this role is at least {@code other}. */
    public boolean atLeast(AccessRole other) {
        // Compares level: ADMIN.atLeast(USER) and NONE.atLeast(NONE) are both true.
        return this.level >= other.level;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static AccessRole byId(String id) {
        if (id != null) {
            // Trimmed and case-insensitive, so " Admin " gives ADMIN. A null or unknown id gives
            // NONE.
            final String n = id.trim().toUpperCase(Locale.ROOT);
            for (AccessRole r : values()) {
                if (r.name().equals(n)) {
                    return r;
                }
            }
        }
        return NONE;
    }
}
