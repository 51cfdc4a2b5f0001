/*
 * Holds the configurable look of a warning screen's text: message, colors, font, shake, glitch,
 * vertical offset, scale, camera shake and a show-on mode. Values arrive through fromJson or the
 * setters, which both bound each numeric field to the same range. They leave through toJson under
 * the same keys fromJson reads. Colors cross the JSON boundary as "#RRGGBB" strings via parseColor
 * and toHex, and the font as its lowercase constant name via FontStyle.byId and id().
 */
package fr.drasator.custom.def;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public class WarningSettings {

    /**
     * Font styles available for the warning screen. The values map onto vanilla
     * Minecraft font resources.
     */
    public enum FontStyle {
        DEFAULT("minecraft:default", "Default"),
        RUNIC("minecraft:alt", "Runic"),
        ILLAGER("minecraft:illageralt", "Illager");

        private final String id;
        private final String label;

        FontStyle(String id, String label) {
            this.id = id;
            this.label = label;
        }

        public String label() {
            return label;
        }

        public ResourceLocation location() {
            return ResourceLocation.m_135820_(id);
        }

        /** Lowercase identifier stored in JSON. */
        public String id() {
            // Derived from the constant name rather than the id field, so RUNIC yields "runic"
            // here while location() parses "minecraft:alt".
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Trims and lowercases before comparing with id(), so " Runic " resolves to RUNIC. Null,
         * unknown names and namespaced strings such as "minecraft:alt" all fall back to DEFAULT
         * instead of failing.
         */
        public static FontStyle byId(String raw) {
            if (raw != null) {
                String needle = raw.trim().toLowerCase(Locale.ROOT);
                for (FontStyle f : values()) {
                    if (f.id().equals(needle)) {
                        return f;
                    }
                }
            }
            return DEFAULT;
        }
    }

    private boolean enabled = false;
    private String text = "DO NOT HIDE JUST RUN !";
    /**
     * Colors are kept as 24-bit RGB with no alpha byte; parseColor and the color setters mask to
     * 0xFFFFFF to hold that.
     */
    private int color = 0xFF2020;
    private int shadowColor = 0x990000;
    private FontStyle font = FontStyle.DEFAULT;
    private float shakeX = 3.0F;
    private float shakeY = 2.0F;
    private float shakeSpeed = 1.0F;
    private float glitch = 0.0F;
    /** Vertical offset of the warning text. */
    private int yOffset = 58;
    private float scale = 1.0F;
    private float cameraShake = 0.0F;
    /**
     * Unlike setShowOn, fromJson stores this string as read, without trimming or lowercasing.
     */
    private String showOn = "detected";

    /**
     * Each read passes the field's default as its fallback. Every numeric value is clamped to the
     * same range its setter uses before being narrowed to float or int.
     */
    public static WarningSettings fromJson(JsonObject o) {
        WarningSettings w = new WarningSettings();
        w.enabled = CustomEntityDefinition.bool(o, "enabled", false);
        w.text = CustomEntityDefinition.str(o, "text", w.text);
        w.color = parseColor(CustomEntityDefinition.str(o, "color", null), 0xFF2020);
        w.shadowColor = parseColor(CustomEntityDefinition.str(o, "shadow_color", null), 0x990000);
        w.font = FontStyle.byId(CustomEntityDefinition.str(o, "font", "default"));
        w.shakeX = (float) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "shake_x", 3.0), 0.0, 64.0);
        w.shakeY = (float) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "shake_y", 2.0), 0.0, 64.0);
        w.shakeSpeed = (float) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "shake_speed", 1.0), 0.0, 10.0);
        w.glitch = (float) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "glitch", 0.0), 0.0, 1.0);
        // The int cast truncates toward zero after clamping, so 58.9 becomes 58 and -3.7 becomes
        // -3.
        w.yOffset = (int) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "y_offset", 58.0), -512, 512);
        w.scale = (float) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "scale", 1.0), 0.25, 8.0);
        w.cameraShake = (float) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "camera_shake", 0.0), 0.0, 1.0);
        w.showOn = CustomEntityDefinition.str(o, "show_on", "detected");
        return w;
    }

    /**
     * Writes the keys fromJson reads, colors as "#RRGGBB" through toHex and the font as its
     * lowercase name, so the result can be fed back to fromJson.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", enabled);
        o.addProperty("text", text);
        o.addProperty("color", toHex(color));
        o.addProperty("shadow_color", toHex(shadowColor));
        o.addProperty("font", font.id());
        o.addProperty("shake_x", shakeX);
        o.addProperty("shake_y", shakeY);
        o.addProperty("shake_speed", shakeSpeed);
        o.addProperty("glitch", glitch);
        o.addProperty("y_offset", yOffset);
        o.addProperty("scale", scale);
        o.addProperty("camera_shake", cameraShake);
        o.addProperty("show_on", showOn);
        return o;
    }

    /** Parses "#RRGGBB" / "RRGGBB" (or a decimal RGB int) and falls back on error. */
    public static int parseColor(String raw, int fallback) {
        if (raw == null || raw.trim().isEmpty()) {
            return fallback;
        }
        String s = raw.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        try {
            // Length picks the radix once "#" is stripped: more than six characters parse as
            // decimal, six or fewer as hex. So "#FF2020" gives 0xFF2020 and "16711680" gives
            // 0xFF0000, but "123456" is read as hex 0x123456, and "FFFF2020" fails both parses and
            // returns the fallback.
            long value = s.length() > 6 ? Long.parseLong(s) : Long.parseLong(s, 16);
            return (int) (value & 0xFFFFFF);
        } catch (NumberFormatException e) {
            try {
                return (int) (Long.parseLong(s) & 0xFFFFFF);
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
    }

    public static String toHex(int rgb) {
        // Pads to six uppercase hex digits after masking, so 0x2020 prints as "#002020".
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean v) {
        this.enabled = v;
    }

    public String text() {
        return text;
    }

    public void setText(String v) {
        this.text = v == null ? "" : v;
    }

    public int color() {
        return color;
    }

    public void setColor(int v) {
        // Drops any alpha byte, e.g. 0xFF123456 is stored as 0x123456.
        this.color = v & 0xFFFFFF;
    }

    public int shadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int v) {
        this.shadowColor = v & 0xFFFFFF;
    }

    public FontStyle font() {
        return font;
    }

    public void setFont(FontStyle v) {
        this.font = v == null ? FontStyle.DEFAULT : v;
    }

    public float shakeX() {
        return shakeX;
    }

    public void setShakeX(float v) {
        this.shakeX = (float) CustomEntityDefinition.clamp(v, 0.0, 64.0);
    }

    public float shakeY() {
        return shakeY;
    }

    public void setShakeY(float v) {
        this.shakeY = (float) CustomEntityDefinition.clamp(v, 0.0, 64.0);
    }

    public float shakeSpeed() {
        return shakeSpeed;
    }

    public void setShakeSpeed(float v) {
        this.shakeSpeed = (float) CustomEntityDefinition.clamp(v, 0.0, 10.0);
    }

    public float glitch() {
        return glitch;
    }

    public void setGlitch(float v) {
        this.glitch = (float) CustomEntityDefinition.clamp(v, 0.0, 1.0);
    }

    public int yOffset() {
        return yOffset;
    }

    public void setYOffset(int v) {
        this.yOffset = (int) CustomEntityDefinition.clamp(v, -512, 512);
    }

    public float scale() {
        return scale;
    }

    public void setScale(float v) {
        // The floor is 0.25 rather than 0, so a requested 0 is stored as 0.25.
        this.scale = (float) CustomEntityDefinition.clamp(v, 0.25, 8.0);
    }

    public float cameraShake() {
        return cameraShake;
    }

    public void setCameraShake(float v) {
        this.cameraShake = (float) CustomEntityDefinition.clamp(v, 0.0, 1.0);
    }

    public String showOn() {
        return showOn;
    }

    public void setShowOn(String v) {
        // Blank or null restores "detected"; other values are trimmed and lowercased, so " Always
        // " is stored as "always".
        this.showOn = (v == null || v.trim().isEmpty()) ? "detected" : v.trim().toLowerCase(Locale.ROOT);
    }

}
