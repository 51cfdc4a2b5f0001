// Stand-in of Minecraft's DamageSource for this mod: what hurt an entity, and who.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    /** getEntity */
    public Entity m_7639_() { return entity; }
    /** getDirectEntity */
    public Entity m_7640_() { return entity; }
    /** getMsgId */
    public String m_19385_() { return type; }

    @Override
    public String toString() { return "DamageSource (" + type + ")"; }
}
