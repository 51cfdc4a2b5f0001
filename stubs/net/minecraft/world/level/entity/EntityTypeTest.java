// Stand-in of Minecraft's EntityTypeTest for this mod: picks entities of a class.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    /** forClass */
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override public T m_141992_(B entity) { return type.isInstance(entity) ? type.cast(entity) : null; }
        };
    }

    /** tryCast */
    T m_141992_(B entity);
}
