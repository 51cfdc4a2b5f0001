/*
 * Wraps StareEntity with a definition id kept as a synched string, saved and loaded under
 * NBT_DEFINITION_ID and resolved through a cached CustomDefinitionSupport. Attributes from the
 * definition are applied both when the id is set and when it is loaded. It also maps the parent's
 * chasing and trembling state onto the animation clip names "chase", "detected" and "idle".
 */
package fr.drasator.custom.entity;

import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.entity.StareEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class CustomChaserEntity extends StareEntity implements ICustomEntity {

    private static final EntityDataAccessor<String> DATA_DEF_ID =
            SynchedEntityData.m_135353_(CustomChaserEntity.class, EntityDataSerializers.f_135030_);

    private final CustomDefinitionSupport support = new CustomDefinitionSupport();

    public CustomChaserEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_DEF_ID, "");
    }

    @Override
    public String getDefinitionId() {
        return this.f_19804_.m_135370_(DATA_DEF_ID);
    }

    @Override
    public void setDefinitionId(String id) {
        this.f_19804_.m_135381_(DATA_DEF_ID, id == null ? "" : id);
        this.support.invalidate();
        if (!this.m_9236_().f_46443_) CustomDefinitionSupport.applyAttributes(this, getDefinition(), true);
    }

    @Override
    public CustomEntityDefinition getDefinition() {
        return this.support.resolve(getDefinitionId());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_(NBT_DEFINITION_ID, getDefinitionId());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_(NBT_DEFINITION_ID)) {
            // Loading never heals and has no f_46443_ check, unlike setDefinitionId, which heals
            // and applies attributes only when that flag is false.
            this.f_19804_.m_135381_(DATA_DEF_ID, tag.m_128461_(NBT_DEFINITION_ID));
            this.support.invalidate();
            CustomDefinitionSupport.applyAttributes(this, getDefinition(), false);
        }
    }

    /** Picks the clip from the current chase / trembling state. */
    @Override
    public String currentClip() {
        // Chasing takes precedence over trembling, so an entity doing both reports "chase"; doing
        // neither gives "idle".
        if (isChasing()) return "chase";
        return isTrembling() ? "detected" : "idle";
    }
}
