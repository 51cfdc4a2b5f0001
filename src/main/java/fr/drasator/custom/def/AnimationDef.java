package fr.drasator.custom.def;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One animation channel on an entity: a list of frame names played at a given rate.
 *
 * <p>Three modes:
 * <ul>
 *   <li>{@code loop} — wraps around indefinitely.</li>
 *   <li>{@code ping_pong} — 0,1,2,3,2,1,0,1,… back and forth over the frames.</li>
 *   <li>{@code once} — plays through and holds on the last frame.</li>
 * </ul>
 *
 * <p>Playback is driven by age in ticks (20 ticks a second).
 */
public class AnimationDef {

    public enum Mode {
        LOOP,
        PING_PONG,
        ONCE;

        public static Mode byId(String id) {
            if (id != null) {
                // Trimmed and case-insensitive, with '-' treated as '_', so "Ping-Pong" gives
                // PING_PONG. Null or unknown ids give LOOP.
                String n = id.trim().toUpperCase(Locale.ROOT).replace('-', '_');
                for (Mode m : values()) if (m.name().equals(n)) return m;
            }
            return LOOP;
        }

        public String id() {
            // Produces "ping_pong", which byId reads back to the same mode.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final List<String> frames;
    private final float fps;
    private final Mode mode;

    public AnimationDef(List<String> frames, float fps, Mode mode) {
        // The list is stored as given, without a copy. frames() hands out a read-only view of it.
        this.frames = frames;
        this.fps = fps;
        this.mode = mode;
    }

    /**
     * Reads {@code frames} either as an array of names or as a single name.
     *
     * @return null when no frame could be read — an animation with no frames is treated as no animation
     */
    public static AnimationDef fromJson(JsonObject o) {
        List<String> frames = new ArrayList<>();
        JsonElement fe = o.get("frames");
        if (fe != null && fe.isJsonArray()) {
            for (JsonElement item : fe.getAsJsonArray()) {
                // Non-string entries and blank names are skipped, and names are trimmed, so ["a",
                // " ", 3] yields frames "a" and "3".
                if (item == null || !item.isJsonPrimitive()) continue;
                String s = item.getAsString();
                if (s != null && !s.trim().isEmpty()) frames.add(s.trim());
            }
        } else if (fe != null && fe.isJsonPrimitive()) {
            String s = fe.getAsString();
            if (s != null && !s.trim().isEmpty()) frames.add(s.trim());
        }
        if (frames.isEmpty()) return null;
        // fps defaults to 10 and is bounded to 0.1..60, so step below never divides by zero or
        // races.
        float fps = (float) CustomEntityDefinition.clamp(CustomEntityDefinition.dbl(o, "fps", 10.0), 0.1, 60.0);
        return new AnimationDef(frames, fps, Mode.byId(CustomEntityDefinition.str(o, "mode", "loop")));
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        JsonArray arr = new JsonArray();
        for (String f : frames) arr.add(f);
        o.add("frames", arr);
        o.addProperty("fps", fps);
        o.addProperty("mode", mode.id());
        return o;
    }

    public List<String> frames() { return Collections.unmodifiableList(frames); }
    public int frameCount() { return frames.size(); }
    public float fps() { return fps; }
    public Mode mode() { return mode; }

    /**
     * The frame to show {@code ageTicks} after the animation started.
     *
     * @return an index into {@link #frames()}
     */
    public int frameAt(float ageTicks) {
        int count = frames.size();
        // Also covers an empty list and keeps the ping-pong cycle from being 0, which would make
        // the modulo divide by zero.
        if (count <= 1) return 0;
        // Seconds elapsed times fps. For example, 30 ticks at 10 fps is 1.5 s, which gives step
        // 15.
        int step = (int) Math.floor((ageTicks / 20.0f) * fps);
        // Negative ages hold on the first frame.
        if (step < 0) step = 0;
        switch (mode) {
            case ONCE:
                return Math.min(step, count - 1);
            case PING_PONG: {
                // 0..count-1..1 repeating: the endpoints are visited once per cycle, not twice.
                int cycle = (count - 1) * 2;
                // With 4 frames the cycle is 6 and steps 0..5 map to 0,1,2,3,2,1.
                int pos = step % cycle;
                return pos < count ? pos : cycle - pos;
            }
            case LOOP:
            default:
                return step % count;
        }
    }
}
