// Stand-in of Minecraft's RandomSource for this mod: a seedable random over java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public void m_188584_(long s) { r.setSeed(s); }
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
            @Override public double m_188500_() { return r.nextDouble(); }
            @Override public float m_188501_() { return r.nextFloat(); }
            @Override public boolean m_188499_() { return r.nextBoolean(); }
        };
    }

    /** setSeed */
    void m_188584_(long seed);
    /** nextInt(bound) */
    int m_188503_(int bound);
    /** nextDouble */
    double m_188500_();
    /** nextFloat */
    float m_188501_();
    /** nextBoolean */
    boolean m_188499_();
}
