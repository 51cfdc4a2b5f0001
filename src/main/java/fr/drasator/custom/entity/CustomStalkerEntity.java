/*
 * Lets a definition tune the inherited chase mob. The definition id is synced and saved under the
 * shared key, and its lookup result is cached in two fields. def() feeds two uses: the attribute
 * overrides applied on the server when the id is set, and the hook methods for detection range,
 * despawn delay, chase speed, chase damage and block breaking. Each hook falls back to the parent
 * value when no definition resolves.
 */
package fr.drasator.custom.entity;

import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.entity.StalkerEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Instance d'une entité "Traqueur" dont le COMPORTEMENT provient
 * d'une {@link CustomEntityDefinition} :
 * <ul>
 *   <li><b>Comportement = code du {@link StalkerEntity}</b> que ce mob étend.
 *       La définition apporte des overrides dynamiques (vie, vitesse, dégâts,
 *       suivi, recul) appliqués aux attributs, ainsi que la portée de détection,
 *       le délai de despawn, la vitesse de poursuite et le cassage de blocs.</li>
 * </ul>
 */
public class CustomStalkerEntity extends StalkerEntity implements ICustomEntity {

    private static final EntityDataAccessor<String> DATA_DEF_ID =
            SynchedEntityData.m_135353_(CustomStalkerEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Last lookup result, possibly null; it is valid only while cachedFor equals the current id.
     */
    private CustomEntityDefinition cached;
    /**
     * Id that cached was resolved for; null marks the cache stale, so the next def() call looks it
     * up again.
     */
    private String cachedFor = null;

    public CustomStalkerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_DEF_ID, "");
    }

    @Override public String getDefinitionId() { return this.f_19804_.m_135370_(DATA_DEF_ID); }

    @Override
    public void setDefinitionId(String id) {
        this.f_19804_.m_135381_(DATA_DEF_ID, id == null ? "" : id);
        // Reset before applying, so applyDefinitionAttributes resolves the new id and not the
        // previous one.
        this.cachedFor = null;
        if (!this.m_9236_().f_46443_) applyDefinitionAttributes();
    }

    private CustomEntityDefinition def() {
        String id = getDefinitionId();
        // Also re-resolves when the synced id changed without setDefinitionId, such as an id
        // arriving through entity data sync on the client.
        if (this.cachedFor == null || !this.cachedFor.equals(id)) {
            this.cached = ICustomEntity.super.getDefinition(); // lookup via the interface default
            this.cachedFor = id;
        }
        return this.cached;
    }

    @Override public CustomEntityDefinition getDefinition() { return def(); }

    private void applyDefinitionAttributes() {
        CustomEntityDefinition d = def();
        if (d == null) return;
        setAttribute(Attributes.f_22276_, d.health());
        setAttribute(Attributes.f_22279_, d.speed());
        setAttribute(Attributes.f_22281_, d.damage());
        setAttribute(Attributes.f_22277_, d.followRange());
        setAttribute(Attributes.f_22278_, d.knockbackResistance());
        // Refills health to the new maximum after it changes; otherwise the mob would keep its
        // earlier current health, for example 20 out of a new 40.
        this.m_21153_(this.m_21233_());
    }

    private void setAttribute(Attribute attribute, double value) {
        AttributeInstance instance = this.m_21051_(attribute);
        // An attribute the entity lacks is skipped rather than failing.
        if (instance != null) instance.m_22100_(value);
    }

    // ---- Persistence ----
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_(NBT_DEFINITION_ID, getDefinitionId());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_(NBT_DEFINITION_ID)) {
            this.f_19804_.m_135381_(DATA_DEF_ID, tag.m_128461_(NBT_DEFINITION_ID));
            // Only the cache is reset here; attributes are not reapplied on load, unlike in
            // setDefinitionId.
            this.cachedFor = null;
        }
    }

    // Hooks into StalkerEntity, tuned by the definition when one is set.
    @Override protected double detectionRange() { CustomEntityDefinition d = def(); return d == null ? super.detectionRange() : d.detectionRange(); }
    @Override protected int unseenDespawnTime() { CustomEntityDefinition d = def(); return d == null ? super.unseenDespawnTime() : d.despawnWhenUnseenTicks(); }
    /**
     * Scales the parent speed by the definition's speed relative to 0.3, with a floor of 0.1. A
     * speed of 0.45 with a parent value of 1.0 gives 1.5, and a speed of 0 gives 0.1.
     */
    @Override protected double chaseSpeed()     { CustomEntityDefinition d = def(); return d == null ? super.chaseSpeed() : Math.max(0.1, d.speed() / 0.3 * super.chaseSpeed()); }
    @Override protected float chaseDamage()     { CustomEntityDefinition d = def(); return d == null ? super.chaseDamage() : (float) d.damage(); }
    @Override protected boolean canBreakBlocks(){ CustomEntityDefinition d = def(); return d == null ? super.canBreakBlocks() : d.breaksBlocks(); }

    @Override
    public String currentClip() {
        // The first matching state wins: chase, then the running texture as "jumpscare", then
        // "detected" once a player has been seen, else "idle".
        if (this.isChasing())      return "chase";
        if (this.isRunningTexture()) return "jumpscare";
        return this.hasSeenPlayer() ? "detected" : "idle";
    }
}
