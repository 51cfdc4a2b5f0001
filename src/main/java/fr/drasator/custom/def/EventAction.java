package fr.drasator.custom.def;

import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * One thing that happens when an event fires: play a sound, fade the screen, shake the screen,
 * trigger a jumpscare, etc.
 *
 * {@link #value} is a free string whose meaning depends on the type. {@link #amount} is a generic
 * magnitude and {@link #radius} a range, clamped to 0..128 when read from JSON.
 */
public class EventAction {

    /** Known event trigger names. */
    public static final String[] TRIGGERS = {
            "on_spawn", "on_player_detected", "on_chase", "on_attack",
            "on_player_escapes", "on_death", "on_despawn"
    };

    /**
     * The JSON form of each constant is its lowercase name, e.g. SCREEN_FADE as "screen_fade".
     * byId also accepts "Screen-Fade".
     */
    public enum Type {
        SOUND,
        PARTICLE,
        ANIMATION,
        TELEPORT,
        EFFECT,
        SCREEN_FADE,
        SCREEN_SHAKE,
        JUMPSCARE,
        MESSAGE,
        TITLE,
        SUBTITLE,
        DESPAWN;

        /** Case-insensitive lookup that also accepts dashes; null when unknown. */
        public static Type byId(String id) {
            if (id == null) return null;
            String n = id.trim().toUpperCase(Locale.ROOT).replace('-', '_');
            for (Type t : values()) if (t.name().equals(n)) return t;
            return null;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final String value;
    private final double amount;
    private final double radius;

    /**
     * No clamping here; only fromJson bounds radius to 0..128.
     */
    public EventAction(Type type, String value, double amount, double radius) {
        this.type = type;
        this.value = value;
        this.amount = amount;
        this.radius = radius;
    }

    /**
     * Returns null when "type" is missing or unknown, so callers must drop null actions. value
     * defaults to "", amount to 1.0 (never clamped), radius to 16.0.
     */
    public static EventAction fromJson(JsonObject o) {
        Type type = Type.byId(CustomEntityDefinition.str(o, "type", null));

        if (type == null) return null;

        return new EventAction(
                type,
                CustomEntityDefinition.str(o, "value", ""),
                CustomEntityDefinition.dbl(o, "amount", 1.0),
                CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "radius", 16.0), 0.0, 128.0)
        );
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", type.id());
        // An empty value is left out and reads back as "".
        if (value != null && !value.isEmpty()) o.addProperty("value", value);
        o.addProperty("amount", amount);
        o.addProperty("radius", radius);
        return o;
    }

    public Type type() {
        return type;
    }

    public String value() {
        return value;
    }

    public double amount() {
        return amount;
    }

    public double radius() {
        return radius;
    }
}
