// Stand-in of Minecraft's CompoundTag for this mod: named values, missing ones read as zero.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * put(key, tag) returns the tag just stored, while Minecraft's CompoundTag returns the tag it
 * replaced.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private void put(String key, Object v) { values.put(key, v); }

    private <T> T get(String key, Class<T> type, T fallback) {
        Object v = values.get(key);
        // getBoolean passes only a stored Boolean here, so a stored number 1 reads false, while
        // Minecraft reads it as true.
        return type.isInstance(v) ? type.cast(v) : fallback;
    }

    /** putString */
    public void m_128359_(String key, String v) { put(key, v); }
    /** putInt */
    public void m_128405_(String key, int v) { put(key, v); }
    /** putLong */
    public void m_128356_(String key, long v) { put(key, v); }
    /** putFloat */
    public void m_128350_(String key, float v) { put(key, v); }
    /** putDouble */
    public void m_128347_(String key, double v) { put(key, v); }
    /** putBoolean */
    public void m_128379_(String key, boolean v) { put(key, v); }
    /** putUUID */
    public void m_128362_(String key, UUID v) { put(key, v); }
    /** put */
    public Tag m_128365_(String key, Tag v) { put(key, v); return v; }

    /** getString */
    public String m_128461_(String key) { return get(key, String.class, ""); }
    /** getInt */
    public int m_128451_(String key) { return get(key, Number.class, 0).intValue(); }
    /** getLong */
    public long m_128454_(String key) { return get(key, Number.class, 0L).longValue(); }
    /** getFloat */
    public float m_128457_(String key) { return get(key, Number.class, 0F).floatValue(); }
    /** getDouble */
    public double m_128459_(String key) { return get(key, Number.class, 0D).doubleValue(); }
    /** getBoolean */
    public boolean m_128471_(String key) { return get(key, Boolean.class, false); }
    /** getUUID */
    public UUID m_128342_(String key) { return get(key, UUID.class, null); }
    /** hasUUID */
    public boolean m_128403_(String key) { return values.get(key) instanceof UUID; }
    /** getCompound */
    public CompoundTag m_128469_(String key) { return get(key, CompoundTag.class, new CompoundTag()); }
    /** contains */
    public boolean m_128441_(String key) { return values.containsKey(key); }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
