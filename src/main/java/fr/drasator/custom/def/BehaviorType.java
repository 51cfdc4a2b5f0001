/*
 * Lists the entity behavior presets, each carrying a display name, a description, a default base
 * entity id and the set of tunable parameters it exposes. supports answers whether one preset
 * offers a given parameter, and byId and byBaseEntity turn stored strings back into a preset, both
 * falling back to STALKER when nothing matches.
 */
package fr.drasator.custom.def;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Behavior presets for entities.
 *
 * <p>Each behavior has a display name, a description, a default base entity and the set of parameters it
 * supports.
 */
public enum BehaviorType {

    /**
     * The order of the Param arguments does not matter, because they are stored in an EnumSet.
     */
    DRASATOR("Don'tCry", "The original scripted sequence: door, saw, window, knocking, glass.",
        Param.HEALTH, Param.DETECTION, Param.DESPAWN, Param.JUMPSCARE, Param.SPAWN),

    STALKER("Stalker", "Watches, stalks in phases, then chases and breaks through cover.",
        Param.SPEED, Param.HEALTH, Param.DAMAGE, Param.DETECTION, Param.DESPAWN,
        Param.BREAKS_BLOCKS, Param.JUMPSCARE, Param.SPAWN),

    CHASER("Chaser", "Trembles when seen, then charges. Driven off by bright light.",
        Param.SPEED, Param.HEALTH, Param.DAMAGE, Param.DETECTION, Param.DESPAWN,
        Param.LIGHT_ESCAPE, Param.JUMPSCARE, Param.SPAWN),

    LURKER("Lurker", "Hides in dark caves. Disappears when you look straight at it.",
        Param.HEALTH, Param.DETECTION, Param.DESPAWN, Param.MAX_LIGHT, Param.SPAWN),

    WATCHER("Watcher", "Stands at a distance and stares. Does not approach.",
        Param.HEALTH, Param.DETECTION, Param.DESPAWN, Param.SPAWN),

    AMBUSH("Ambush", "Peeks from behind trees, hides again when you turn around.",
        Param.HEALTH, Param.DETECTION, Param.DESPAWN, Param.SPAWN),

    PEEKER("Peeker", "Appears at windows and doorways, watching from outside.",
        Param.HEALTH, Param.DETECTION, Param.DESPAWN, Param.SPAWN),

    TELEPORTER("Teleporter", "Blinks between positions around the player instead of walking.",
        Param.HEALTH, Param.DETECTION, Param.DESPAWN, Param.TELEPORT, Param.JUMPSCARE, Param.SPAWN),

    /**
     * This is the only preset without DESPAWN, just as PASSIVE below is the only one without
     * DETECTION.
     */
    JUMPSCARE("Jumpscare", "Appears right in your face, screams, then vanishes.",
        Param.HEALTH, Param.DETECTION, Param.JUMPSCARE, Param.SPAWN),

    AGGRESSIVE("Aggressive", "Hunts you down directly and hits hard.",
        Param.SPEED, Param.HEALTH, Param.DAMAGE, Param.DETECTION, Param.DESPAWN,
        Param.BREAKS_BLOCKS, Param.SPAWN),

    NIGHT("Night", "Only shows up at night or while you sleep.",
        Param.HEALTH, Param.DETECTION, Param.DESPAWN, Param.SPAWN),

    PASSIVE("Passive", "Simply exists. Unsettling, but harmless.",
        Param.HEALTH, Param.DESPAWN, Param.SPAWN);

    /** Every parameter a behavior can expose. A behavior declares the subset it supports. */
    public enum Param {
        /**
         * HEALTH and SPAWN appear on every preset; SPEED only on STALKER, CHASER and AGGRESSIVE;
         * BREAKS_BLOCKS only on STALKER and AGGRESSIVE; TELEPORT, LIGHT_ESCAPE and MAX_LIGHT each
         * on exactly one preset.
         */
        SPEED, HEALTH, DAMAGE, DETECTION, DESPAWN,
        BREAKS_BLOCKS, JUMPSCARE, TELEPORT, LIGHT_ESCAPE, MAX_LIGHT,
        SPAWN
    }

    private final String displayName;
    private final String description;
    private final EnumSet<Param> supported;

    BehaviorType(String displayName, String description, Param... supported) {
        this.displayName = displayName;
        this.description = description;
        // Starting from noneOf and adding the varargs also handles an empty argument list, where
        // EnumSet.copyOf would throw; repeated entries collapse into one.
        this.supported = EnumSet.noneOf(Param.class);
        Collections.addAll(this.supported, supported);
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    /** The lowercase enum name, used as the id. */
    public String id() {
        // Locale.ROOT keeps the lowercase form independent of the default locale, so DRASATOR
        // always gives "drasator".
        return this.name().toLowerCase(Locale.ROOT);
    }

    /** Whether this behavior supports the given parameter. */
    public boolean supports(Param param) {
        return supported.contains(param);
    }

    /** The base entity this behavior builds on, as a {@code modid:path} string. */
    public String defaultBaseEntity() {
        // The twelve results are distinct, so byBaseEntity maps each one back to exactly its own
        // preset.
        switch (this) {
            case DRASATOR:    return "drasator:drasator";
            case STALKER:    return "drasator:stalker";
            case CHASER:     return "drasator:stare";
            case LURKER:     return "drasator:cave_stalker";
            case WATCHER:    return "drasator:cave_watcher";
            case AMBUSH:     return "drasator:tree_stalker";
            case PEEKER:     return "drasator:window_stalker";
            case TELEPORTER: return "drasator:phase1";
            case JUMPSCARE:  return "drasator:smiler";
            case AGGRESSIVE: return "drasator:yelling_creature";
            case NIGHT:      return "drasator:stalking_night";
            case PASSIVE:
            default:         return "drasator:custom_passive";
        }
    }

    /** The behavior whose default base entity matches the given one, or {@link #STALKER} when none does. */
    public static BehaviorType byBaseEntity(String baseEntity) {
        if (baseEntity != null) {
            // Matching ignores case and surrounding whitespace, so " Drasator:Stare " finds
            // CHASER.
            String needle = baseEntity.trim().toLowerCase(Locale.ROOT);
            for (BehaviorType type : values()) {
                if (type.defaultBaseEntity().equals(needle)) return type;
            }
        }
        // Null and unknown ids give the same result as "drasator:stalker", so callers cannot tell
        // an unmatched base entity from a real stalker.
        return STALKER;
    }

    public static BehaviorType byId(String id) {
        if (id != null) {
            // Only case and surrounding spaces are forgiven; "night" or " NIGHT " match, but a
            // hyphenated or misspelled id does not.
            String needle = id.trim().toLowerCase(Locale.ROOT);
            for (BehaviorType type : values()) {
                if (type.id().equals(needle)) return type;
            }
        }
        // An unrecognised or null id quietly becomes STALKER, not an error.
        return STALKER;
    }
}
