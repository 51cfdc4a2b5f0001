/*
 * Extends DrasatorEntity with a synched definition id that attaches a data-driven
 * CustomEntityDefinition, saved and loaded through the tag and resolved through a
 * CustomDefinitionSupport cache. On each m_8119_ call where the level's f_46443_ flag is false and
 * a definition resolves, phase and saw-timer changes become on_player_detected and on_chase events
 * for CustomEventExecutor. A discarded removal fires on_despawn. currentClip, stateName and
 * animationProgress read the same phase and timers to pick a clip, a label and a 0..1 progress.
 */
package fr.drasator.custom.entity;

import fr.drasator.custom.def.CustomEntityDefinition;
import fr.drasator.custom.events.CustomEventExecutor;
import fr.drasator.entity.DrasatorEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class CustomDrasatorEntity extends DrasatorEntity implements ICustomEntity {

    private static final EntityDataAccessor<String> DATA_DEF_ID =
            SynchedEntityData.m_135353_(CustomDrasatorEntity.class, EntityDataSerializers.f_135030_);

    private final CustomDefinitionSupport support = new CustomDefinitionSupport();

    public CustomDrasatorEntity(EntityType<? extends Monster> type, Level level) {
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
            this.f_19804_.m_135381_(DATA_DEF_ID, tag.m_128461_(NBT_DEFINITION_ID));
            this.support.invalidate();
            CustomDefinitionSupport.applyAttributes(this, getDefinition(), false);
        }
    }

    /**
     * Both trackers live only in memory and are not written by m_7380_, so a reloaded entity
     * starts again at -1 and false and can fire on_player_detected once more.
     */
    private int lastPhase = -1;
    private boolean firedDetected = false;

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        CustomEntityDefinition def = getDefinition();
        // Returning here skips all tracking, so lastPhase is not updated while no definition
        // resolves. Once one is attached, the first phase seen counts as the starting phase and
        // cannot trigger on_chase.
        if (def == null) return;

        int phase = getPhase();

        // Fire on_player_detected once, when the saw timer starts in phase 0.
        if (!firedDetected && phase == PHASE_DOOR && getSawTimer() > 0) {
            firedDetected = true;
            CustomEventExecutor.fire(this, def, "on_player_detected");
        }
        // Fire on_chase when the phase changes to 3 (not on the first observed phase).
        if (phase != lastPhase) {
            int prev = lastPhase;
            lastPhase = phase;
            // The -1 sentinel suppresses the event for an entity first observed already in
            // PHASE_WINDOW_KNOCKS. Moving into that phase from any other fires it once, and
            // staying in it fires nothing further.
            if (prev != -1 && phase == PHASE_WINDOW_KNOCKS) {
                CustomEventExecutor.fire(this, def, "on_chase");
            }
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Only a DISCARDED removal fires on_despawn; any other RemovalReason skips it. The event
        // runs before the parent's removal handling.
        if (!this.m_9236_().f_46443_ && reason == Entity.RemovalReason.DISCARDED) {
            CustomEntityDefinition def = getDefinition();
            if (def != null) CustomEventExecutor.fire(this, def, "on_despawn");
        }
        super.m_142687_(reason);
    }

    /** Picks the animation clip from the current phase. */
    @Override
    public String currentClip() {
        int phase = getPhase();
        if (phase == PHASE_WINDOW_KNOCKS) return "chase";
        if (phase == PHASE_WINDOW_IDLE) return "detected";
        // PHASE_WINDOW_WAIT and any unlisted phase fall through to "idle", as does PHASE_DOOR
        // before the saw timer starts.
        return (phase == PHASE_DOOR && getSawTimer() > 0) ? "jumpscare" : "idle";
    }

    /** State machine display label. */
    public String stateName() {
        switch (getPhase()) {
            case PHASE_DOOR: return getSawTimer() > 0 ? "DOOR/SAW" : "DOOR/WATCH";
            case PHASE_WINDOW_WAIT: return "WINDOW_WAIT";
            case PHASE_WINDOW_IDLE: return "WINDOW_IDLE";
            case PHASE_WINDOW_KNOCKS: return "WINDOW_KNOCKS";
            default: return "PHASE_" + getPhase();
        }
    }

    /** 0..1 progress of the current phase's animation. */
    public float animationProgress() {
        int phase = getPhase();
        if (phase == PHASE_DOOR) {
            int saw = getSawTimer();
            if (saw <= 0) return 0.0F;
            // Progress stays 0 until saw exceeds SAW_SOUND_TICKS + SAW_AFTER_SOUND_DELAY. It then
            // rises linearly to 1 over the next SAW_SLIDE_TICKS ticks of the timer, with the clamp
            // covering both ends.
            float t = saw - SAW_SOUND_TICKS - SAW_AFTER_SOUND_DELAY;
            return Math.max(0.0F, Math.min(1.0F, t / SAW_SLIDE_TICKS));
        }
        if (phase == PHASE_WINDOW_WAIT) {
            // Capped only above: a window timer of 40 gives 0.5, and anything from 80 up gives 1.
            return Math.min(1.0F, getWindowTimer() / 80.0F);
        }
        if (phase == PHASE_WINDOW_IDLE) {
            return Math.min(1.0F, getWindowTimer() / 14.0F);
        }
        if (phase == PHASE_WINDOW_KNOCKS) {
            // Counts knocks rather than ticks, so 9 knocks report 0.5 and 18 or more report 1.
            return Math.min(1.0F, getWindowKnockCount() / 18.0F);
        }
        return 0.0F;
    }
}
