package fr.drasator.custom.entity;

import fr.drasator.custom.def.CustomEntityDefinition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Passive observer. It never chases or attacks — it just faces the nearest
 * player and discards itself after {@code definition.despawnWhenUnseenTicks()}
 * ticks spent with a player in range.
 *
 * <p>It extends {@link Monster}, but only a float goal is registered, and it
 * takes no damage and is knockback-immune.
 */
public class CustomPassiveEntity extends Monster implements ICustomEntity {

    private static final EntityDataAccessor<String> DATA_DEF_ID =
            SynchedEntityData.m_135353_(CustomPassiveEntity.class, EntityDataSerializers.f_135030_);

    private final CustomDefinitionSupport support = new CustomDefinitionSupport();

    /** Ticks counted while a player was within range. */
    private int unseenTimer = 0;

    public CustomPassiveEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // No experience reward.
        this.f_21364_ = 0;
    }

    /**
     * Base values for the type. A definition can replace them later through applyAttributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.0)   // never moves
                .m_22268_(Attributes.f_22281_, 0.0)   // no attack damage
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22278_, 1.0);  // knockback immune
    }

    @Override
    protected void m_8099_(){
        // Only a float goal is registered, so there is no targeting, wandering or attacking.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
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
        this.support.invalidate();
        if (!this.m_9236_().f_46443_) {
            CustomDefinitionSupport.applyAttributes(this, getDefinition(), true);
        }
    }

    @Override public CustomEntityDefinition getDefinition() { return this.support.resolve(getDefinitionId()); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level lvl = this.m_9236_();
        // Facing and the despawn timer run only on the server.
        if (lvl.f_46443_) return;

        Player nearest = lvl.m_45930_(this, 64.0);
        // Nothing to do without a player within 64 blocks.
        if (nearest == null) {
            // The timer is neither advanced nor reset here, so time spent near players adds up
            // across separate visits. It is also not saved, so a reload starts the count again.
            return;
        }

        // Face the nearest player: set the yaw plus the body and head yaw;
        // pitch is left alone.
        double dx = nearest.m_20185_() - this.m_20185_(), dz = nearest.m_20189_() - this.m_20189_();
        // Yaw 0 faces +z. A player straight along +z gives atan2 = 90 degrees, so yaw 0. A player
        // along +x gives yaw -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;

        CustomEntityDefinition def = getDefinition();
        // Without a definition the limit is 1200 ticks. Because of the pre-increment, a limit of
        // 1200 discards on the 1200th counted tick, and a limit of 0 or less discards on the
        // first.
        int despawnAfter = def == null ? 1200 : def.despawnWhenUnseenTicks();
        if (++this.unseenTimer >= despawnAfter) {
            this.m_146870_(); // despawn silently, no drops
        }
    }

    // Never take damage, never despawn because of distance.
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6785_(double distance) { return false; }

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
}
