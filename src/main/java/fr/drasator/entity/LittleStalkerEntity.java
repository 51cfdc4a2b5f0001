/*
 * A watcher entity tied to one player and, optionally, to a support block. setupFor stores the
 * target, the support position and a fresh lifetime, and puts the peeking flag and attachment face
 * into synced entity data for the client renderer. On each tick where f_46443_ is false, the
 * entity vanishes once its target is unsuitable, its support block is gone, 200 ticks have been
 * counted, or the target is within 5.5 or beyond 20 blocks. m_20242_(true) and f_19794_ are
 * re-applied in the constructor, setupFor, every tick and after loading.
 */
package fr.drasator.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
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

public class LittleStalkerEntity extends Monster {
    /**
     * Synced so the renderer can choose the peeking pose and crop; m_8097_ sets the default to
     * false.
     */
    private static final EntityDataAccessor<Boolean> DATA_PEEKING = SynchedEntityData.m_135353_(
            LittleStalkerEntity.class,
            EntityDataSerializers.f_135035_
    );
    /**
     * Holds a direction index that getAttachmentFace decodes; the default is NORTH's index.
     */
    private static final EntityDataAccessor<Integer> DATA_FACE = SynchedEntityData.m_135353_(
            LittleStalkerEntity.class,
            EntityDataSerializers.f_135028_
    );
    private static final double MIN_VISIBLE_DISTANCE = 5.5D;
    private static final double MAX_VISIBLE_DISTANCE = 20.0D;
    /**
     * Counted in ticks by the removal check in m_8119_.
     */
    private static final int MAX_LIFETIME = 200;

    /**
     * getTargetPlayer replaces this with the nearest player whenever the stored UUID does not
     * resolve to a ServerPlayer.
     */
    private UUID targetUuid;
    /**
     * A null value disables both the support-block test and the distance limits.
     */
    private BlockPos supportPos;
    private int lifetime;

    public LittleStalkerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        m_20242_(true);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PEEKING, false);
        this.f_19804_.m_135372_(DATA_FACE, Direction.NORTH.m_122411_());
    }

    @Override
    protected void m_8099_() {
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Resets lifetime so a reused entity gets a full 200 ticks; peeking and face go into the
     * synced data, not into plain fields.
     */
    public void setupFor(ServerPlayer player, BlockPos support, Direction face, boolean peeking) {
        this.targetUuid = player.m_20148_();
        this.supportPos = support.m_7949_();
        this.lifetime = 0;
        this.f_19804_.m_135381_(DATA_PEEKING, peeking);
        this.f_19804_.m_135381_(DATA_FACE, face.m_122411_());
        m_20242_(true);
        this.f_19794_ = true;
    }

    public boolean isWatchingFor(Player player) {
        // Returns false when either the player or the stored target is null, so an entity that was
        // never set up watches nobody.
        return player != null && this.targetUuid != null && this.targetUuid.equals(player.m_20148_());
    }

    public boolean isPeeking() {
        return this.f_19804_.m_135370_(DATA_PEEKING);
    }

    public Direction getAttachmentFace() {
        Direction face = Direction.m_122376_(this.f_19804_.m_135370_(DATA_FACE));
        // An index whose direction's axis fails m_122479_ becomes NORTH, and both the renderer and
        // the saved tag go through this rule.
        return face.m_122434_().m_122479_() ? face : Direction.NORTH;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20334_(0.0D, 0.0D, 0.0D);
        m_20242_(true);
        this.f_19794_ = true;
        this.f_19789_ = 0.0F;

        // The removal check below runs only when f_46443_ is false; the settings above are applied
        // regardless.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Vanish when the target is gone, the support block is removed, time runs out or the target is too close or too far
        ServerPlayer target = getTargetPlayer();
        double targetDistanceSqr = target == null ? Double.POSITIVE_INFINITY : this.m_20280_(target);
        // The conditions short-circuit from left to right, so lifetime++ only counts ticks on
        // which every earlier test passed. The distance tests compare the squared distance against
        // 30.25 and 400, and apply only when a support position is set.
        if (target == null
                || !target.m_6084_()
                || target.m_7500_()
                || target.m_5833_()
                || supportPos != null && this.m_9236_().m_8055_(supportPos).m_60795_()
                || lifetime++ >= MAX_LIFETIME
                || supportPos != null && (
                targetDistanceSqr <= MIN_VISIBLE_DISTANCE * MIN_VISIBLE_DISTANCE
                        || targetDistanceSqr >= MAX_VISIBLE_DISTANCE * MAX_VISIBLE_DISTANCE
        )) {
            m_146870_();
        }
    }

    private ServerPlayer getTargetPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        // The stored UUID is tried first. If it does not give a ServerPlayer, the nearest player
        // within 48 blocks is used and stored as the new target.
        if (targetUuid != null && serverLevel.m_46003_(targetUuid) instanceof ServerPlayer serverPlayer) {
            return serverPlayer;
        }
        if (serverLevel.m_45930_(this, 48.0D) instanceof ServerPlayer nearestPlayer) {
            this.targetUuid = nearestPlayer.m_20148_();
            return nearestPlayer;
        }
        return null;
    }

    /**
     * These four overrides each return false for any input.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Target and Support are written only when set, with Support stored as the packed long from
     * m_121878_. Face is written through getAttachmentFace, so an invalid index is saved as NORTH.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.targetUuid != null) {
            tag.m_128362_("Target", this.targetUuid);
        }
        if (this.supportPos != null) {
            tag.m_128356_("Support", this.supportPos.m_121878_());
        }
        tag.m_128405_("Lifetime", this.lifetime);
        tag.m_128379_("Peeking", isPeeking());
        tag.m_128405_("Face", getAttachmentFace().m_122411_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.targetUuid = tag.m_128403_("Target") ? tag.m_128342_("Target") : null;
        this.supportPos = tag.m_128441_("Support") ? BlockPos.m_122022_(tag.m_128454_("Support")) : null;
        this.lifetime = tag.m_128451_("Lifetime");
        this.f_19804_.m_135381_(DATA_PEEKING, tag.m_128471_("Peeking"));
        // A tag without Face falls back to NORTH. Without Target or Support the fields become
        // null; a null target is later refilled from the nearest player by getTargetPlayer.
        this.f_19804_.m_135381_(DATA_FACE, tag.m_128441_("Face") ? tag.m_128451_("Face") : Direction.NORTH.m_122411_());
        m_20242_(true);
        this.f_19794_ = true;
    }
}
