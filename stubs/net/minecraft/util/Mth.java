// Stand-in of Minecraft's Mth for this mod: the math helpers the mod calls.
package net.minecraft.util;

/**
 * atan2 here is Java's exact Math.atan2, unlike Minecraft's, which approximates it with a table,
 * so angles can differ slightly.
 */
public class Mth {
    /** DEG_TO_RAD */
    public static final float f_144830_ = (float) (Math.PI / 180.0);
    /** RAD_TO_DEG */
    public static final float f_144832_ = (float) (180.0 / Math.PI);

    /** floor */
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    /** ceil */
    public static int m_14165_(double v) { return (int) Math.ceil(v); }
    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    /** atan2 */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    /** lerp(double) */
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }
    /** lerp(float) */
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    /** wrapDegrees: into -180..180 */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** randomBetweenInclusive */
    public static int m_216271_(RandomSource random, int min, int max) { return random.m_188503_(max - min + 1) + min; }
}
