/*
 * Holds the spawn parameters of one custom creation and converts them to and from JSON. fromJson
 * starts from a fresh instance with the defaults below, then overwrites each field from its JSON
 * key, clamping it to a fixed range. toJson writes every field back under the same keys, so a
 * saved object reads back with the same values once they are within those ranges. Between the two,
 * the accessors and setters edit the state directly.
 */
package fr.drasator.custom.def;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Where and how often a custom creation appears on its own. Disabled by default.
 *
 * Values read from JSON are clamped to fixed ranges, and the distance bounds are swapped
 * when given in the wrong order.
 */
public class SpawnSettings {

    private boolean enabled = false;
    private double chance = 0.02;
    private int minLight = 0;
    private int maxLight = 7;
    private int minY = -64;
    private int maxY = 320;
    private boolean day = false;
    private boolean night = true;
    private double minDistance = 20.0;
    private double maxDistance = 48.0;
    private int maxNearby = 1;
    private int cooldownTicks = 1200;
    /**
     * Final, and filled with the overworld by the constructor; fromJson clears and refills it only
     * when a dimensions array is present.
     */
    private final List<String> dimensions = new ArrayList<>();

    public SpawnSettings() {
        dimensions.add("minecraft:overworld");
    }

    /**
     * Each key falls back to the same default as its field initialiser, and each numeric read is
     * clamped before it is stored.
     */
    public static SpawnSettings fromJson(JsonObject o) {
        SpawnSettings s = new SpawnSettings();
        s.enabled = CustomEntityDefinition.bool(o, "enabled", false);
        s.chance = CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "chance", 0.02), 0.0, 1.0);
        // The cast truncates after clamping: 3.9 becomes 3, and 20 is first clamped to 15.
        s.minLight = (int) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "min_light", 0), 0, 15);
        s.maxLight = (int) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "max_light", 7), 0, 15);
        s.minY = (int) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "min_y", -64), -256, 1024);
        s.maxY = (int) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "max_y", 320), -256, 1024);
        s.day = CustomEntityDefinition.bool(o, "day", false);
        s.night = CustomEntityDefinition.bool(o, "night", true);
        s.minDistance = CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "min_distance", 20), 1, 256);
        s.maxDistance = CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "max_distance", 48), 1, 256);
        s.maxNearby = (int) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "max_nearby", 1), 1, 32);
        s.cooldownTicks = (int) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "cooldown_ticks", 1200), 0, 72000);

        // A missing or non-array value keeps the overworld default. An empty array leaves the list
        // empty, and non-primitive entries are skipped.
        JsonElement dims = o.get("dimensions");
        if (dims != null && dims.isJsonArray()) {
            s.dimensions.clear();
            for (JsonElement d : dims.getAsJsonArray()) {
                if (d != null && d.isJsonPrimitive()) s.dimensions.add(d.getAsString());
            }
        }

        // Only the distance pair is reordered, so min 60 and max 30 become min 30 and max 60. The
        // light and Y pairs keep the order they were read in.
        if (s.maxDistance < s.minDistance) {
            double t = s.maxDistance;
            s.maxDistance = s.minDistance;
            s.minDistance = t;
        }

        return s;
    }

    /**
     * The dimensions array is always written, even when it is empty. Values stored through the
     * setters are written as they are, and the next fromJson clamps them.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", enabled);
        o.addProperty("chance", chance);
        o.addProperty("min_light", minLight);
        o.addProperty("max_light", maxLight);
        o.addProperty("min_y", minY);
        o.addProperty("max_y", maxY);
        o.addProperty("day", day);
        o.addProperty("night", night);
        o.addProperty("min_distance", minDistance);
        o.addProperty("max_distance", maxDistance);
        o.addProperty("max_nearby", maxNearby);
        o.addProperty("cooldown_ticks", cooldownTicks);
        JsonArray arr = new JsonArray();
        for (String d : dimensions) arr.add(d);
        o.add("dimensions", arr);
        return o;
    }

    // --- Accessors ---
    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean v) {
        this.enabled = v;
    }

    public double chance() {
        return chance;
    }

    /**
     * Clamps to 0..1, so 1.5 is stored as 1.0. The other setters store their argument as given.
     */
    public void setChance(double v) {
        this.chance = CustomEntityDefinition.clamp(v, 0.0, 1.0);
    }

    public int minLight() {
        return minLight;
    }

    public void setMinLight(int v) {
        this.minLight = v;
    }

    public int maxLight() {
        return maxLight;
    }

    public void setMaxLight(int v) {
        this.maxLight = v;
    }

    public int minY() {
        return minY;
    }

    public void setMinY(int v) {
        this.minY = v;
    }

    public int maxY() {
        return maxY;
    }

    public void setMaxY(int v) {
        this.maxY = v;
    }

    public boolean day() {
        return day;
    }

    public void setDay(boolean v) {
        this.day = v;
    }

    public boolean night() {
        return night;
    }

    public void setNight(boolean v) {
        this.night = v;
    }

    public double minDistance() {
        return minDistance;
    }

    public void setMinDistance(double v) {
        this.minDistance = v;
    }

    public double maxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(double v) {
        this.maxDistance = v;
    }

    public int maxNearby() {
        return maxNearby;
    }

    public void setMaxNearby(int v) {
        this.maxNearby = v;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    public void setCooldownTicks(int v) {
        this.cooldownTicks = v;
    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes what toJson writes.
     */
    public List<String> dimensions() {
        return dimensions;
    }
}
