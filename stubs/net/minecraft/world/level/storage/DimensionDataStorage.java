// Stand-in of Minecraft's DimensionDataStorage for this mod: a level's saved data by name, kept in memory.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> stored = new HashMap<>();

    /** computeIfAbsent: the cached data, else loaded from what was stored, else new */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        // Kept in memory here, unlike Minecraft, which reads the named file from the level's data
        // folder.
        return (T) cache.computeIfAbsent(name, n -> stored.containsKey(n) ? load.apply(stored.get(n)) : create.get());
    }

    /** save: what the world would write to disk */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                stored.put(name, data.m_7176_(new CompoundTag()));
                data.m_77760_(false);
            }
        });
    }

    /** forgets the loaded objects, as a restart would; what was saved stays */
    public void unload() {
        m_78151_();
        cache.clear();
    }
}
