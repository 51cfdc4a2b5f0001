package fr.drasator.custom.def;

import java.util.Locale;

/**
 * The texture slots a creation can use, by behavior.
 *
 * Keeping the list in one place stops the different users of it from drifting apart.
 */
public final class TextureSlots {

    public static final String BODY = "body";
    public static final String WINDOW_1 = "window_1";
    public static final String WINDOW_2 = "window_2";
    public static final String HAND_1 = "hand_1";
    public static final String HAND_2 = "hand_2";
    public static final String IDLE = "idle";
    public static final String DETECTED = "detected";
    public static final String CHASE = "chase";
    public static final String JUMPSCARE = "jumpscare";

    private static final String[] DRASATOR_SLOTS = {BODY, WINDOW_1, WINDOW_2, HAND_1, HAND_2};
    private static final String[] BILLBOARD_SLOTS = {IDLE, DETECTED, CHASE, JUMPSCARE};

    private TextureSlots() {
    }

    /** The slots available for this behavior. Returned as a copy. */
    public static String[] forBehavior(BehaviorType behavior) {
        // Any behavior other than DRASATOR, null included, gets the billboard slots. A clone is
        // returned so callers cannot alter the shared arrays.
        return behavior == BehaviorType.DRASATOR ? DRASATOR_SLOTS.clone() : BILLBOARD_SLOTS.clone();
    }

    /** The main slot for this behavior. */
    public static String primaryFor(BehaviorType behavior) {
        // Same split as forBehavior, so null also gives IDLE.
        return behavior == BehaviorType.DRASATOR ? BODY : IDLE;
    }

    /** True for the main slot of either behavior, case-insensitive. */
    public static boolean isPrimary(String slot) {
        if (slot == null) return false;
        String key = slot.toLowerCase(Locale.ROOT);

        // The behavior is not checked, so "idle" counts as primary even for a DRASATOR creation,
        // and "body" for a billboard one.
        return BODY.equals(key) || IDLE.equals(key);
    }

    /** Readable heading for a slot; unknown slots are returned unchanged. */
    public static String label(String slot) {
        if (slot == null) return "";

        // Matched in lowercase, but an unknown slot is returned in its original casing.
        return switch (slot.toLowerCase(Locale.ROOT)) {
            case BODY -> "Body";
            case WINDOW_1 -> "Window (still)";
            case WINDOW_2 -> "Window (knock)";
            case HAND_1 -> "Hand (near)";
            case HAND_2 -> "Hand (far)";
            case IDLE -> "Idle";
            case DETECTED -> "Detected";
            case CHASE -> "Chase";
            case JUMPSCARE -> "Jumpscare";
            default -> slot;
        };
    }
}
