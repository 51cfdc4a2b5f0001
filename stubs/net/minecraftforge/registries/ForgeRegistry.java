// Stand-in of Forge's ForgeRegistry for this mod: one store per kind, shared by ForgeRegistries and BuiltInRegistries.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keyOf = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        V old = byKey.get(key);
        if (old == value) return;
        if (old != null) throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
        if (keyOf.containsKey(value)) throw new IllegalStateException(value + " already registered as " + keyOf.get(value) + " in " + name);
        byKey.put(key, value);
        keyOf.put(value, key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) { return keyOf.get(value); }

    /**
     * A missing key gives null here even for blocks and items; Forge's getValue falls back to the
     * registry's default entry, air.
     */
    @Override
    public synchronized V getValue(ResourceLocation key) { return byKey.get(key); }

    /** get */
    @Override
    public V m_7745_(ResourceLocation key) { return getValue(key); }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) { return byKey.containsKey(key); }

    @Override
    public synchronized Collection<V> getValues() { return Collections.unmodifiableCollection(byKey.values()); }

    @Override
    public String toString() { return "Registry[" + name + "]"; }
}
