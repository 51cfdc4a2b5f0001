/*
 * A stationary figure bound to one player and run on the server: each tick it re-applies its
 * flags, passes zeros to m_20334_, faces its target and removes itself when a check fails.
 * setupForPlayer stores the target UUID and writes the synced variant and mirrored values that
 * StalkingNightRenderer reads; setupManualForPlayer also sets manualSpawn. With no target it
 * adopts the nearest qualifying player within 64. It then checks, in order, for a missing, failing
 * or distant target, a non-manual spawn past its 20-tick grace, and the variant's lifetime.
 */
package fr.drasator.entity;

import fr.drasator.DrasatorMod;
import fr.drasator.events.StalkingNightSleepHandler;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class StalkingNightEntity extends Monster {
    public static final int VARIANT_WINDOW = 0;
    public static final int VARIANT_HIDE = 1;
    public static final int VARIANT_BED = 2;

    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(StalkingNightEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_MIRRORED =
            SynchedEntityData.m_135353_(StalkingNightEntity.class, EntityDataSerializers.f_135035_);

    private UUID targetUuid;
    private int lifeTimer;
    private boolean manualSpawn;

    private static final int WINDOW_LIFE_TIME = 300;
    private static final int DEFAULT_LIFE_TIME = 600;

    public StalkingNightEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_20331_(true);
        this.f_19794_ = true;
        this.m_20242_(true);

        if (!level.f_46443_) {
            DrasatorMod.LOGGER.info("[StalkingNight] spawned at {}", this.m_20183_());
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // An entity never passed to setupForPlayer reads as an unmirrored VARIANT_BED.
        this.f_19804_.m_135372_(DATA_VARIANT, VARIANT_BED);
        this.f_19804_.m_135372_(DATA_MIRRORED, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Resets lifeTimer to 0, so calling it again on a live entity restarts its lifetime;
     * manualSpawn is left unchanged.
     */
    public void setupForPlayer(Player player, int variant, boolean mirrored) {
        this.targetUuid = player.m_20148_();
        this.f_19804_.m_135381_(DATA_VARIANT, variant);
        this.f_19804_.m_135381_(DATA_MIRRORED, mirrored);
        this.lifeTimer = 0;
    }

    public void setupManualForPlayer(Player player, int variant, boolean mirrored) {
        this.setupForPlayer(player, variant, mirrored);
        this.manualSpawn = true;
    }

    public int getVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public boolean isMirrored() {
        return this.f_19804_.m_135370_(DATA_MIRRORED);
    }

    /**
     * False until a target UUID has been set.
     */
    public boolean targets(Player player) {
        return this.targetUuid != null && this.targetUuid.equals(player.m_20148_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        // Same values as the constructor, re-applied each server tick so they hold whatever
        // changed them since.
        this.m_20331_(true);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.f_19789_ = 0.0F;

        ServerPlayer targetPlayer = this.getTargetPlayer();
        // Only reached when no stored target resolves; the nearest player within 64 qualifies
        // unless m_7500_ or m_5833_ is true.
        if (targetPlayer == null
                && this.m_9236_() instanceof ServerLevel serverLevel
                && serverLevel.m_45930_(this, 64.0D) instanceof ServerPlayer nearestPlayer
                && !nearestPlayer.m_7500_()
                && !nearestPlayer.m_5833_()) {
            // When placeManualSpawn returns false the entity is set up here as a manual bed
            // variant for that player; either way the rest of this tick uses nearestPlayer.
            if (!StalkingNightSleepHandler.placeManualSpawn(serverLevel, nearestPlayer, this)) {
                this.setupManualForPlayer(nearestPlayer, VARIANT_BED, false);
            }
            targetPlayer = nearestPlayer;
        }

        // The limit is 64 × 64 = 4096, built from the same 64 used above to pick the nearest
        // player.
        if (targetPlayer == null || !targetPlayer.m_6084_() || this.m_20280_(targetPlayer) > 64.0D * 64.0D) {
            this.m_146870_();
            return;
        }

        // Counted before the checks below, so lifeTimer is 1 on the first tick after setup and a
        // non-manual spawn always survives its first 20 ticks.
        this.lifeTimer++;
        // Spawns not placed manually only last while the target is asleep
        if (!this.manualSpawn && this.lifeTimer > 20 && !targetPlayer.m_5803_()) {
            this.m_146870_();
            return;
        }

        // Strictly greater, after the increment: a window variant is removed on its 301st tick
        // after setup, any other variant on its 601st.
        int maximumLifeTime = this.getVariant() == VARIANT_WINDOW ? WINDOW_LIFE_TIME : DEFAULT_LIFE_TIME;
        if (this.lifeTimer > maximumLifeTime) {
            this.m_146870_();
            return;
        }

        this.lookAt(targetPlayer);
    }

    private ServerPlayer getTargetPlayer() {
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.targetUuid != null) {
            // Null on the client, before any target is set, or when m_46003_ finds no ServerPlayer
            // for the UUID in this level.
            return serverLevel.m_46003_(this.targetUuid) instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        }
        return null;
    }

    private void lookAt(Player player) {
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        // atan2(dz, dx) minus 90: a player along +x gives −90°, one along +z gives 0°. The
        // renderer builds its yaw from f_19859_ and m_146908_(), and both get this angle, along
        // with the other rotation fields.
        float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.f_20885_ = yaw;
        this.f_20886_ = yaw;
        this.f_19859_ = yaw;
    }

    /**
     * m_6469_, m_6573_ and m_6935_ all return false for every input.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_6935_(Player player) {
        return false;
    }
}
