/*
 * Holds the full editable description of a custom monster and converts it to and from a nested
 * JSON object. fromJson starts from a default instance and overwrites it section by section:
 * appearance, stats, behavior_params, presentation, sounds, warning, spawn and events. The str,
 * dbl and bool helpers fall back to defaults and clamp bounds numbers, so a partial or malformed
 * file still loads. toJson writes the same keys back, and copyAs reuses that round trip to make a
 * deep copy. The setters for stats, offsets and effect values apply the same ranges as the reader,
 * and the map fields are returned live so callers edit them in place.
 */
package fr.drasator.custom.def;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A Custom Entity: a data-driven definition built on a {@link BehaviorType}. It holds
 * appearance, stats, behaviour parameters, presentation, sounds, spawn and warning
 * settings and a list of scripted events, and is read from and written to JSON.
 */
public class CustomEntityDefinition {

    /** Format revision this build writes. */
    public static final int CURRENT_FORMAT = 1;

    // ── identity ─────────────────────────────────────────────────────────────
    private String id          = "unnamed";
    /**
     * fromJson falls back to the sanitized id when display_name is missing, and the setter turns
     * null into an empty string; the constructor stores whatever it is given.
     */
    private String displayName = "Unnamed";
    /**
     * Also drives baseEntity() when no explicit base entity is set, so changing the behaviour
     * changes the visual base unless one was saved.
     */
    private BehaviorType behavior = BehaviorType.STALKER;
    private boolean enabled = true;
    /**
     * Author and notes are written only when non-empty; reading a file without them yields empty
     * strings again, so the round trip is stable.
     */
    private String author   = "";
    private String notes    = "";
    /** Format revision this file was saved with. */
    private int formatVersion = CURRENT_FORMAT;

    // ── appearance ───────────────────────────────────────────────────────────
    /** Path to the PRIMARY texture, relative to the textures/ folder (e.g. "slenderman/idle.png"). */
    private String texture = "";
    /** World height, in blocks, the entity is rendered at. */
    private float renderHeight = 2.4f;
    /** World width override; {@code -1f} by default. */
    private float renderWidth  = -1f;
    private boolean fullBright = false;

    /** Animations by lowercase name. Empty for a purely-static model. */
    private final Map<String, AnimationDef> animations = new LinkedHashMap<>();

    /**
     * Optional extra texture slots (lowercase slot name → relative path).
     * The primary slot is stored in {@link #texture}.
     */
    private final Map<String, String> textureSlots = new LinkedHashMap<>();

    /**
     * Visual base entity id. Empty = use the behaviour's default base entity.
     */
    private String baseEntity = "";

    // ── placement & framing ──────────────────────────────────────────────────
    private float offsetX  = 0f, offsetY = 0f, offsetZ = 0f;
    /** Rotation (degrees) of the rendered model. */
    private float rotation = 0f;
    private boolean flipX  = false;
    /** Overall opacity, 0..1. */
    private float opacity  = 1f;
    /** Uniform scale multiplier. */
    private float scale    = 1f;
    /** Whether the original entity animations are used (default {@code true}). */
    private boolean useOriginalAnimations = true;

    // ── behaviour stats ──────────────────────────────────────────────────────
    private double health          = 40.0;
    /**
     * Stat defaults match the fallbacks fromJson uses. Both the reader and the setters keep them
     * in range: health 1..1024, damage 0..1024, speed 0..4, both ranges 1..256, knockback
     * resistance 0..1.
     */
    private double damage          = 6.0;
    private double speed           = 0.30;
    private double detectionRange  = 32.0;
    private double followRange     = 64.0;
    private double knockbackResistance = 1.0;

    // ── behaviour parameters ─────────────────────────────────────────────────
    private boolean jumpscareEnabled  = true;
    private boolean teleportEnabled   = false;
    private boolean breaksBlocks      = false;
    /**
     * Kept within 20..72000 by both the reader and the setter.
     */
    private int     despawnWhenUnseenTicks = 600;
    /** Maximum light level (0-15) at which this monster can spawn. Default {@code 7}. */
    private int     maxSpawnLight          = 7;
    private boolean lightEscape    = true;

    // ── presentation ─────────────────────────────────────────────────────────
    private String effectId          = "";          // mob effect id
    /**
     * Seconds are bounded to 0..300 and the radius to 0..128 on both the load path and the
     * setters.
     */
    private double effectSeconds     = 3.0;
    /**
     * Effect amplifier, vanilla semantics: amplifier 0 = level I, amplifier 1 = level II, …
     */
    private int    effectAmplifier   = 0;
    private double effectRadius      = 16.0;
    private String titleText         = "";
    private String subtitleText      = "";
    private String chatMessage       = "";
    /**
     * The setter maps a blank value to this default, but fromJson keeps whatever string the file
     * holds, including an empty one.
     */
    private String presentationTrigger = "on_player_detected";

    // ── sounds (slot → sound id) ─────────────────────────────────────────────
    private final Map<String, String> sounds = new LinkedHashMap<>();

    // ── spawn + events ───────────────────────────────────────────────────────
    private SpawnSettings spawn = new SpawnSettings();
    /** Warning-phase settings. */
    private WarningSettings warning = new WarningSettings();
    /**
     * Event name to its ordered actions. Keys loaded from JSON are lowercase, and an event whose
     * actions all fail to parse is never stored.
     */
    private final Map<String, List<EventAction>> events = new LinkedHashMap<>();

    /**
     * Leaves every field at its declared default; fromJson relies on this as the baseline for any
     * key the file omits.
     */
    public CustomEntityDefinition() {}

    /**
     * Only the id is normalised here; the display name and behaviour are stored exactly as passed.
     */
    public CustomEntityDefinition(String id, String displayName, BehaviorType behavior) {
        this.id = sanitizeId(id);
        this.displayName = displayName;
        this.behavior = behavior;
    }

    // ──────────────────────────────────────────────────────────────────────────
    //  Serialisation
    // ──────────────────────────────────────────────────────────────────────────

    /** Normalises an arbitrary string into a lowercase {@code [a-z0-9._]} id. */
    public static String sanitizeId(String raw) {
        // A null input gets the same fallback id as an input that sanitizes to nothing.
        if (raw == null) return "unnamed";
        StringBuilder out = new StringBuilder(raw.length());
        // Tracks whether the last character written was a separator, so a run of disallowed
        // characters collapses into a single underscore.
        boolean lastSeparator = false;
        // Trims first, then lowercases with the root locale so case mapping does not depend on the
        // machine's locale. For example, "  My Monster!! v2" becomes "my_monster_v2". An input
        // underscore is not in the allowed set and is treated as a separator, so "a__b" becomes
        // "a_b".
        for (char c : raw.trim().toLowerCase(java.util.Locale.ROOT).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.') {
                out.append(c);
                lastSeparator = false;
            } else if (!lastSeparator && out.length() > 0) {
                out.append('_');
                lastSeparator = true;
            }
        }
        while (out.length() > 0 && out.charAt(out.length() - 1) == '_') out.setLength(out.length() - 1);
        // Input with no allowed characters, such as "!!!", ends up empty after trailing
        // underscores are stripped and becomes "unnamed".
        return out.length() == 0 ? "unnamed" : out.toString();
    }

    /** Reads a definition from a parsed JSON object, tolerating missing fields. */
    public static CustomEntityDefinition fromJson(JsonObject root) {
        // The format version is read and clamped to 0..9999 only so isFromNewerFormat can report
        // it; toJson does not write it back.
        CustomEntityDefinition def = new CustomEntityDefinition();

        // Identity
        def.formatVersion = (int) clamp(dbl(root, "format_version", CURRENT_FORMAT), 0, 9999);
        // The id is sanitized even when it comes from the file, so a hand-edited "My Mob" loads as
        // "my_mob", and that is also the display-name fallback.
        def.id          = sanitizeId(str(root, "id", "unnamed"));
        def.displayName = str(root, "display_name", def.id);
        def.behavior    = BehaviorType.byId(str(root, "behavior", "stalker"));
        def.enabled     = bool(root, "enabled", true);
        def.author      = str(root, "author", "");
        def.notes       = str(root, "notes", "");
        // Defaults to the behaviour's base entity.
        def.baseEntity  = str(root, "base_entity", "");

        // Appearance. Offsets, rotation, opacity and scale are clamped.
        JsonObject look = obj(root, "appearance");
        // A missing or non-object section keeps every appearance default; the same holds for each
        // section below.
        if (look != null) {
            def.texture      = str(look, "texture", "");
            def.renderHeight = (float) dbl(look, "render_height", 2.4);
            def.renderWidth  = (float) dbl(look, "render_width", -1);
            def.fullBright   = bool(look, "full_bright", false);
            def.offsetX      = (float) clamp(dbl(look, "offset_x", 0), -16.0, 16.0);
            def.offsetY      = (float) clamp(dbl(look, "offset_y", 0), -16.0, 16.0);
            def.offsetZ      = (float) clamp(dbl(look, "offset_z", 0), -16.0, 16.0);
            def.rotation     = (float) clamp(dbl(look, "rotation", 0), -360.0, 360.0);
            def.flipX        = bool(look, "flip_x", false);
            def.opacity      = (float) clamp(dbl(look, "opacity", 1.0), 0.0, 1.0);
            def.scale        = (float) clamp(dbl(look, "scale", 1.0), 0.05, 16.0);
            def.useOriginalAnimations = bool(look, "use_original_animations", true);
            // Slot keys are lowercased and values trimmed; blank or non-primitive values are
            // skipped. If two keys differ only in case, the later value wins but keeps the first
            // key's position in the LinkedHashMap.
            JsonObject slots = obj(look, "textures");
            if (slots != null) {
                for (Map.Entry<String, JsonElement> e : slots.entrySet()) {
                    if (e.getValue() != null && e.getValue().isJsonPrimitive()) {
                        String v = e.getValue().getAsString();
                        if (v != null && !v.trim().isEmpty()) {
                            def.textureSlots.put(e.getKey().toLowerCase(java.util.Locale.ROOT), v.trim());
                        }
                    }
                }
            }
            JsonObject anims = obj(look, "animations");
            if (anims != null) {
                for (Map.Entry<String, JsonElement> e : anims.entrySet()) {
                    if (e.getValue() != null && e.getValue().isJsonObject()) {
                        // AnimationDef.fromJson may return null, and such an entry is dropped
                        // rather than stored.
                        AnimationDef anim = AnimationDef.fromJson(e.getValue().getAsJsonObject());
                        if (anim != null) def.animations.put(e.getKey().toLowerCase(java.util.Locale.ROOT), anim);
                    }
                }
            }
        }

        // Stats — every field clamped to a sane range.
        JsonObject stats = obj(root, "stats");
        if (stats != null) {
            def.health                = clamp(dbl(stats, "health", 40.0), 1.0, 1024.0);
            def.damage                = clamp(dbl(stats, "damage", 6.0), 0.0, 1024.0);
            // A non-numeric value such as "fast" makes dbl fall back to 0.30 before clamping,
            // while 9 becomes 4 and a NaN becomes 0.
            def.speed                 = clamp(dbl(stats, "speed", 0.30), 0.0, 4.0);
            def.detectionRange        = clamp(dbl(stats, "detection_range", 32.0), 1.0, 256.0);
            def.followRange           = clamp(dbl(stats, "follow_range", 64.0), 1.0, 256.0);
            def.knockbackResistance   = clamp(dbl(stats, "knockback_resistance", 1.0), 0.0, 1.0);
        }

        // Behaviour parameters — numeric values clamped at parse time.
        JsonObject params = obj(root, "behavior_params");
        if (params != null) {
            def.jumpscareEnabled        = bool(params, "jumpscare_enabled", true);
            def.teleportEnabled         = bool(params, "teleport_enabled", false);
            def.breaksBlocks            = bool(params, "breaks_blocks", false);
            // Clamping happens before the int cast, so 600.9 becomes 600 and -5 becomes 20.
            def.despawnWhenUnseenTicks  = (int) clamp(dbl(params, "despawn_when_unseen_ticks", 600), 20, 72000);
            def.maxSpawnLight           = (int) clamp(dbl(params, "max_light", 7), 0, 15);
            def.lightEscape             = bool(params, "light_escape", true);
        }

        // Presentation
        JsonObject pres = obj(root, "presentation");
        if (pres != null) {
            def.effectId          = str(pres, "effect", "");
            def.effectSeconds     = clamp(dbl(pres, "effect_seconds", 3.0), 0.0, 300.0);
            // The cast truncates, so 2.7 reads as amplifier 2 (level III); values above 4 cap at
            // level V.
            def.effectAmplifier   = (int) clamp(dbl(pres, "effect_amplifier", 0), 0, 4);
            def.effectRadius      = clamp(dbl(pres, "effect_radius", 16.0), 0.0, 128.0);
            def.titleText         = str(pres, "title", "");
            def.subtitleText      = str(pres, "subtitle", "");
            def.chatMessage       = str(pres, "message", "");
            def.presentationTrigger = str(pres, "trigger", "on_player_detected");
        }

        // Sounds
        JsonObject snd = obj(root, "sounds");
        if (snd != null) {
            // Sound ids are kept untrimmed and only the empty string is skipped, unlike texture
            // slots, which are trimmed and also reject blanks.
            for (Map.Entry<String, JsonElement> e : snd.entrySet()) {
                if (e.getValue() != null && e.getValue().isJsonPrimitive()) {
                    String v = e.getValue().getAsString();
                    if (v != null && !v.isEmpty()) def.sounds.put(e.getKey().toLowerCase(java.util.Locale.ROOT), v);
                }
            }
        }

        // Warning phase
        JsonObject warn = obj(root, "warning");
        // Without a warning object the fresh WarningSettings from the field initialiser stays in
        // place; spawn below works the same way.
        if (warn != null) def.warning = WarningSettings.fromJson(warn);

        // Spawn + events
        JsonObject sp = obj(root, "spawn");
        if (sp != null) def.spawn = SpawnSettings.fromJson(sp);

        JsonObject ev = obj(root, "events");
        if (ev != null) {
            for (Map.Entry<String, JsonElement> e : ev.entrySet()) {
                // A non-array value for an event name is ignored entirely rather than treated as
                // an empty list.
                if (e.getValue() == null || !e.getValue().isJsonArray()) continue;
                List<EventAction> actions = new ArrayList<>();
                // Unparsable actions are skipped; the rest of the list is still read.
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    if (item == null || !item.isJsonObject()) continue;
                    EventAction a = EventAction.fromJson(item.getAsJsonObject());
                    if (a != null) actions.add(a);
                }
                // An event with no parsable actions leaves no key behind, so callers never see an
                // empty action list from a load.
                if (!actions.isEmpty()) def.events.put(e.getKey().toLowerCase(java.util.Locale.ROOT), actions);
            }
        }

        return def;
    }

    /** Writes this definition as a JSON object (the .json file content). */
    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        // Always writes the current revision, not the stored formatVersion, so saving a file read
        // from a newer format labels it with this build's revision.
        root.addProperty("format_version", CURRENT_FORMAT);
        root.addProperty("id", id);
        root.addProperty("display_name", displayName);
        root.addProperty("behavior", behavior.id());
        // Writes the resolved default when none is set, so after a save-and-load cycle the base
        // entity is explicit and no longer follows later behaviour changes.
        root.addProperty("base_entity", baseEntity.isEmpty() ? behavior.defaultBaseEntity() : baseEntity);
        root.addProperty("enabled", enabled);
        if (!author.isEmpty()) root.addProperty("author", author);
        if (!notes.isEmpty())  root.addProperty("notes", notes);

        JsonObject look = new JsonObject();
        look.addProperty("texture", texture);
        look.addProperty("render_height", renderHeight);
        look.addProperty("render_width", renderWidth);
        look.addProperty("full_bright", fullBright);
        look.addProperty("offset_x", offsetX);
        look.addProperty("offset_y", offsetY);
        look.addProperty("offset_z", offsetZ);
        look.addProperty("rotation", rotation);
        look.addProperty("flip_x", flipX);
        look.addProperty("opacity", opacity);
        look.addProperty("scale", scale);
        look.addProperty("use_original_animations", useOriginalAnimations);
        // Texture slots, animations and events are written only when present; the reader treats an
        // absent object as empty, so omitting them loses nothing.
        if (!textureSlots.isEmpty()) {
            JsonObject slots = new JsonObject();
            for (Map.Entry<String, String> e : textureSlots.entrySet()) slots.addProperty(e.getKey(), e.getValue());
            look.add("textures", slots);
        }
        if (!animations.isEmpty()) {
            JsonObject anims = new JsonObject();
            for (Map.Entry<String, AnimationDef> e : animations.entrySet()) anims.add(e.getKey(), e.getValue().toJson());
            look.add("animations", anims);
        }
        // Appearance, stats, behaviour params, presentation and sounds are always written in full,
        // even when they hold only defaults.
        root.add("appearance", look);

        JsonObject stats = new JsonObject();
        stats.addProperty("health", health);
        stats.addProperty("damage", damage);
        stats.addProperty("speed", speed);
        stats.addProperty("detection_range", detectionRange);
        stats.addProperty("follow_range", followRange);
        stats.addProperty("knockback_resistance", knockbackResistance);
        root.add("stats", stats);

        JsonObject params = new JsonObject();
        params.addProperty("jumpscare_enabled", jumpscareEnabled);
        params.addProperty("teleport_enabled", teleportEnabled);
        params.addProperty("breaks_blocks", breaksBlocks);
        params.addProperty("despawn_when_unseen_ticks", despawnWhenUnseenTicks);
        params.addProperty("max_light", maxSpawnLight);
        params.addProperty("light_escape", lightEscape);
        root.add("behavior_params", params);

        JsonObject pres = new JsonObject();
        pres.addProperty("effect", effectId);
        pres.addProperty("effect_seconds", effectSeconds);
        pres.addProperty("effect_amplifier", effectAmplifier);
        pres.addProperty("effect_radius", effectRadius);
        pres.addProperty("title", titleText);
        pres.addProperty("subtitle", subtitleText);
        pres.addProperty("message", chatMessage);
        pres.addProperty("trigger", presentationTrigger);
        root.add("presentation", pres);

        JsonObject snd = new JsonObject();
        for (Map.Entry<String, String> e : sounds.entrySet()) snd.addProperty(e.getKey(), e.getValue());
        root.add("sounds", snd);

        // Spawn and warning serialisation is delegated to their own classes, mirroring the read
        // side.
        root.add("spawn", spawn.toJson());
        root.add("warning", warning.toJson());

        if (!events.isEmpty()) {
            JsonObject ev = new JsonObject();
            for (Map.Entry<String, List<EventAction>> e : events.entrySet()) {
                JsonArray arr = new JsonArray();
                for (EventAction a : e.getValue()) arr.add(a.toJson());
                ev.add(e.getKey(), arr);
            }
            root.add("events", ev);
        }
        return root;
    }

    /** Deep copy under a new id and display name. */
    public CustomEntityDefinition copyAs(String newId, String newDisplayName) {
        // Copies through the JSON round trip, so nested maps and lists are rebuilt and every value
        // passes the reader's clamps again. The copy's formatVersion becomes CURRENT_FORMAT and
        // its base entity is made explicit.
        CustomEntityDefinition c = fromJson(toJson());
        c.id = sanitizeId(newId);
        c.displayName = newDisplayName;
        return c;
    }

    // ── tiny JSON accessors (tolerant of missing/typed fields) ───────────────
    private static JsonObject obj(JsonObject o, String key) {
        // Returns null both for a missing key and for a value that is not an object, which is what
        // lets each section be skipped as a unit.
        JsonElement e = o.get(key);
        return (e != null && e.isJsonObject()) ? e.getAsJsonObject() : null;
    }
    static String str(JsonObject o, String key, String def) {
        // Only a primitive is accepted; anything else, or a failed read, falls back
        // to the default instead of failing the whole load.
        try {
            JsonElement e = o.get(key);
            // A numeric or boolean primitive is returned as its text form, so "id": 5 reads as
            // "5".
            return (e != null && e.isJsonPrimitive()) ? e.getAsString() : def;
        } catch (RuntimeException ex) {
            return def;
        }
    }
    static double dbl(JsonObject o, String key, double def) {
        try {
            JsonElement e = o.get(key);
            // A string primitive like "abc" makes getAsDouble throw NumberFormatException, which
            // is caught here.
            return (e != null && e.isJsonPrimitive()) ? e.getAsDouble() : def;
        } catch (RuntimeException ex) {
            return def;   // see str(): corrupted field -> default, not a lost load
        }
    }
    static boolean bool(JsonObject o, String key, boolean def) {
        try {
            JsonElement e = o.get(key);
            // A non-boolean primitive is parsed as text, so anything other than "true" in any case
            // reads as false rather than falling back to the default.
            return (e != null && e.isJsonPrimitive()) ? e.getAsBoolean() : def;
        } catch (RuntimeException ex) {
            return def;
        }
    }

    /**
     * Clamps to [min, max]; NaN maps to {@code min} (Java's min/max would return NaN).
     */
    static double clamp(double v, double min, double max) {
        if (Double.isNaN(v)) return min;
        // For example, clamp(300, 0, 4) gives 4 and clamp(-2, 0, 4) gives 0.
        return v < min ? min : v > max ? max : v;
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  Getters / setters
    // ══════════════════════════════════════════════════════════════════════════

    public String id() { return id; }
    /**
     * Uses the same normalisation as loading, so ids set from an editor match ids read from disk.
     */
    public void setId(String v) { this.id = sanitizeId(v); }

    public String displayName() { return displayName; }
    public void setDisplayName(String v) { this.displayName = v == null ? "" : v; }

    public BehaviorType behavior() { return behavior; }
    public void setBehavior(BehaviorType v) { this.behavior = v == null ? BehaviorType.STALKER : v; }

    public boolean enabled() { return enabled; }
    public void setEnabled(boolean v) { this.enabled = v; }

    public String author() { return author; }
    public void setAuthor(String v) { this.author = v == null ? "" : v; }

    public String notes() { return notes; }
    public void setNotes(String v) { this.notes = v == null ? "" : v; }

    /** Revision this definition was saved with. */
    public int formatVersion() { return formatVersion; }
    /** Whether this file declares a NEWER format than this build understands. */
    public boolean isFromNewerFormat() { return formatVersion > CURRENT_FORMAT; }

    public String texture() { return texture; }
    public void setTexture(String v) { this.texture = v == null ? "" : v; }

    public float renderHeight() { return renderHeight; }
    /**
     * The setter bounds the height to 0.1..32.
     */
    public void setRenderHeight(float v) { this.renderHeight = (float) clamp(v, 0.1, 32.0); }

    public float renderWidth() { return renderWidth; }
    /**
     * Stored as given; the default of -1 is kept as is.
     */
    public void setRenderWidth(float v) { this.renderWidth = v; }

    public boolean fullBright() { return fullBright; }
    public void setFullBright(boolean v) { this.fullBright = v; }

    /**
     * The live map is returned: edits through it change this definition and are written by the
     * next toJson.
     */
    public Map<String, AnimationDef> animations() { return animations; }

    /** Extra texture slots (lowercase slot → relative path). Empty = primary texture only. */
    public Map<String, String> textureSlots() { return textureSlots; }

    /**
     * Resolves the texture for a slot. A set slot wins; an unset primary slot falls
     * back to {@link #texture()}; any other unset slot yields {@code null}.
     */
    public String textureSlot(String slot) {
        // Keys are looked up lowercased, so "GLOW" finds a slot stored as "glow".
        if (slot == null) return null;
        String key = slot.toLowerCase(java.util.Locale.ROOT);
        String v = textureSlots.get(key);
        // Blank values are re-checked because textureSlots() exposes the live map, so callers can
        // store anything.
        if (v != null && !v.trim().isEmpty()) return v;
        // Only the primary slot falls back to the single texture field; for example, a definition
        // with only texture "x.png" returns "x.png" for the primary slot and null for every other
        // slot.
        if (fr.drasator.custom.def.TextureSlots.isPrimary(slot) && texture != null && !texture.trim().isEmpty()) {
            return texture;
        }
        return null;
    }

    /** Sets (or clears, when blank) one texture slot. */
    public void setTextureSlot(String slot, String path) {
        // A null slot is ignored; a blank path removes the slot, and any other path is stored
        // trimmed.
        if (slot == null) return;
        String key = slot.toLowerCase(java.util.Locale.ROOT);
        if (path == null || path.trim().isEmpty()) textureSlots.remove(key);
        else textureSlots.put(key, path.trim());
    }

    /**
     * The visual base entity id. Falls back to the behaviour's default base entity
     * until the definition sets one explicitly.
     */
    public String baseEntity()      { return baseEntity.isEmpty() ? behavior.defaultBaseEntity() : baseEntity; }
    /**
     * An empty or blank value is stored as empty, which makes baseEntity() fall back to the
     * behaviour default again.
     */
    public void setBaseEntity(String v) { this.baseEntity = v == null ? "" : v.trim(); }

    public float offsetX()       { return offsetX; }
    /**
     * Offsets are bounded to -16..16, rotation to -360..360 and scale to 0.05..16, the same as on
     * load.
     */
    public void setOffsetX(float v) { this.offsetX = (float) clamp(v, -16, 16); }
    public float offsetY()       { return offsetY; }
    public void setOffsetY(float v) { this.offsetY = (float) clamp(v, -16, 16); }
    public float offsetZ()       { return offsetZ; }
    public void setOffsetZ(float v) { this.offsetZ = (float) clamp(v, -16, 16); }
    public float rotation()      { return rotation; }
    public void setRotation(float v) { this.rotation = (float) clamp(v, -360, 360); }
    public boolean flipX()       { return flipX; }
    public void setFlipX(boolean v) { this.flipX = v; }
    public float opacity()       { return opacity; }
    public void setOpacity(float v) { this.opacity = (float) clamp(v, 0.0, 1.0); }
    public float scale()         { return scale; }
    public void setScale(float v) { this.scale = (float) clamp(v, 0.05, 16.0); }
    public boolean useOriginalAnimations() { return useOriginalAnimations; }
    public void setUseOriginalAnimations(boolean v) { this.useOriginalAnimations = v; }

    public double health() { return health; }
    public void setHealth(double v) { this.health = clamp(v, 1, 1024); }

    public double damage() { return damage; }
    public void setDamage(double v) { this.damage = clamp(v, 0, 1024); }

    public double speed() { return speed; }
    public void setSpeed(double v) { this.speed = clamp(v, 0, 4); }

    public double detectionRange() { return detectionRange; }
    public void setDetectionRange(double v) { this.detectionRange = clamp(v, 1, 256); }

    public double followRange() { return followRange; }
    public void setFollowRange(double v) { this.followRange = clamp(v, 1, 256); }

    public double knockbackResistance() { return knockbackResistance; }
    public void setKnockbackResistance(double v) { this.knockbackResistance = clamp(v, 0, 1); }

    public boolean jumpscareEnabled() { return jumpscareEnabled; }
    public void setJumpscareEnabled(boolean v) { this.jumpscareEnabled = v; }

    public boolean teleportEnabled() { return teleportEnabled; }
    public void setTeleportEnabled(boolean v) { this.teleportEnabled = v; }

    public boolean breaksBlocks() { return breaksBlocks; }
    public void setBreaksBlocks(boolean v) { this.breaksBlocks = v; }

    public int despawnWhenUnseenTicks() { return despawnWhenUnseenTicks; }
    /**
     * The clamp goes through double, then casts back; int inputs are already whole, so only the
     * range changes.
     */
    public void setDespawnWhenUnseenTicks(int v) { this.despawnWhenUnseenTicks = (int) clamp(v, 20, 72000); }

    public int maxSpawnLight() { return maxSpawnLight; }
    /**
     * Bounds the light level to 0..15.
     */
    public void setMaxSpawnLight(int v) { this.maxSpawnLight = (int) clamp(v, 0, 15); }

    public boolean lightEscape() { return lightEscape; }
    public void setLightEscape(boolean v) { this.lightEscape = v; }

    public String effectId() { return effectId; }
    /**
     * Trimmed, so a value of only spaces becomes empty and no longer counts for hasPresentation.
     */
    public void setEffectId(String v) { this.effectId = v == null ? "" : v.trim(); }

    public double effectSeconds() { return effectSeconds; }
    public void setEffectSeconds(double v) { this.effectSeconds = clamp(v, 0, 300); }

    public int effectAmplifier() { return effectAmplifier; }
    /**
     * Bounds the amplifier to 0..4.
     */
    public void setEffectAmplifier(int v) { this.effectAmplifier = (int) clamp(v, 0, 4); }

    public double effectRadius() { return effectRadius; }
    public void setEffectRadius(double v) { this.effectRadius = clamp(v, 0, 128); }

    public String titleText() { return titleText; }
    public void setTitleText(String v) { this.titleText = v == null ? "" : v; }

    public String subtitleText() { return subtitleText; }
    public void setSubtitleText(String v) { this.subtitleText = v == null ? "" : v; }

    public String chatMessage() { return chatMessage; }
    public void setChatMessage(String v) { this.chatMessage = v == null ? "" : v; }

    public String presentationTrigger() { return presentationTrigger; }
    /**
     * Unlike fromJson, a blank trigger here resets to the default instead of being stored.
     */
    public void setPresentationTrigger(String v) { this.presentationTrigger = (v == null || v.trim().isEmpty()) ? "on_player_detected" : v.trim(); }

    public boolean hasPresentation() {
        // True when any visible or applied output is set; the trigger, duration and radius alone
        // do not count.
        return !effectId.isEmpty() || !titleText.isEmpty() || !subtitleText.isEmpty() || !chatMessage.isEmpty();
    }

    public Map<String, String> sounds() { return sounds; }
    /**
     * Expects a non-null slot. The slot is lowercased to match keys stored by fromJson, but keys
     * added through the live sounds() map keep the case the caller gave.
     */
    public String sound(String slot) { return sounds.get(slot.toLowerCase(java.util.Locale.ROOT)); }

    public SpawnSettings spawn() { return spawn; }
    public WarningSettings warning() { return warning; }
    /**
     * Null resets the warning and spawn settings to fresh defaults instead of storing null.
     */
    public void setWarning(WarningSettings v) { this.warning = v == null ? new WarningSettings() : v; }
    public void setSpawn(SpawnSettings v) { this.spawn = v == null ? new SpawnSettings() : v; }

    /**
     * Live map, as with animations(); callers add or remove actions in place.
     */
    public Map<String, List<EventAction>> events() { return events; }

    @Override
    public String toString() {
        // Shows the sanitized id and the behaviour's serialised id, the same values written as
        // "id" and "behavior".
        return "CustomEntityDefinition[" + id + " -> " + behavior.id() + "]";
    }
}
