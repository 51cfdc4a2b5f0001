// Stand-in of Minecraft's Holder for this mod: a value, maybe with its registry key and tags.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is(TagKey) */
    default boolean m_203656_(TagKey<T> tag) {
        return m_203334_() instanceof Biome b && b.tags().contains(tag);
    }

    /** direct */
    static <T> Holder<T> m_205709_(T value) { return () -> value; }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** key */
        public ResourceKey<T> m_205785_() { return key; }

        @Override public T m_203334_() { return value; }
    }
}
