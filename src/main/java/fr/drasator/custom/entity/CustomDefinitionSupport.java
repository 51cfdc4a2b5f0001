package fr.drasator.custom.entity;

import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Shared plumbing for custom entity variants: each one holds an instance of this
 * and delegates definition resolution to it.
 */
public final class CustomDefinitionSupport {

    /**
     * cached may be null while cachedFor is set, meaning the lookup for that id already found
     * nothing.
     */
    private CustomEntityDefinition cached;
    private String cachedFor = null;

    /** Resolves the attached definition, caching per-id (null-safe). */
    public CustomEntityDefinition resolve(String id) {
        String key = id == null ? "" : id;
        if (cachedFor == null || !cachedFor.equals(key)) {
            // An empty id never reaches DefinitionStore. A null result is cached too, so a missing
            // id is not looked up again until the id changes or invalidate runs.
            cached = key.isEmpty() ? null : DefinitionStore.get(key);
            cachedFor = key;
        }
        return cached;
    }

    public void invalidate() {
        cachedFor = null;
        cached = null;
    }

    /**
     * Applies the definition's stat block. Does nothing when {@code def} is null
     * and skips attributes the entity does not have.
     */
    public static void applyAttributes(LivingEntity entity, CustomEntityDefinition def, boolean heal) {
        if (def == null) return;
        set(entity, Attributes.f_22276_, def.health());
        set(entity, Attributes.f_22279_, def.speed());
        set(entity, Attributes.f_22281_, def.damage());
        set(entity, Attributes.f_22277_, def.followRange());
        set(entity, Attributes.f_22278_, def.knockbackResistance());
        // Runs after every attribute has been set.
        if (heal) entity.m_21153_(entity.m_21233_());
    }

    private static void set(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.m_21051_(attribute);
        // Attributes the entity lacks are skipped rather than added.
        if (instance != null) instance.m_22100_(value);
    }
}
