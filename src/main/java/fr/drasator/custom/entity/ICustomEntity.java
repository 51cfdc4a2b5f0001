package fr.drasator.custom.entity;

import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.def.DefinitionStore;

/**
 * Data accessor implemented by every definition-driven entity.
 *
 * <p>The backing id lives in each concrete entity's own synched entity data,
 * declared per class. This interface adds the {@link #getDefinition()}
 * lookup and the shared NBT key.
 */
public interface ICustomEntity {
    /** NBT key persisted on every custom entity. */
    String NBT_DEFINITION_ID = "DrasatorCustomDef";

    /** The assigned definition id (empty string = none). */
    String getDefinitionId();

    /** Assign a definition id. */
    void setDefinitionId(String id);

    /** Resolved definition, or null if the id is unset. */
    default CustomEntityDefinition getDefinition() {
        String id = getDefinitionId();
        // Null or empty ids give null without querying DefinitionStore. Any other id returns
        // whatever DefinitionStore.get gives for it.
        return id == null || id.isEmpty() ? null : DefinitionStore.get(id);
    }

    /** Name of the animation clip currently playing. */
    default String currentClip() { return "idle"; }
}
