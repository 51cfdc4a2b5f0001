/*
 * Stands still until a player either comes within 8.0 or keeps it in view for REQUIRED_LOOK_TIME
 * calls, then chases that player for CHASE_TIME calls. During the chase it breaks blocks ahead
 * when it stops making progress. Only the chasing flag is synced; timers, the last position and
 * the target UUID are plain fields. m_8119_ takes the chase branch (tickChase, then
 * tickBlockBreaking, breakBlockingBlock and canBreakBlock) or the idle branch (lifetime and
 * m_46461_ checks, proximity, look detection). It calls m_146870_ on idle timeout, when m_46461_
 * is true, when no target resolves, or when the chase ends.
 */
package fr.drasator.entity;

import fr.drasator.events.DrasaTorEncounterManager;
import fr.drasator.init.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SmilerEntity extends Monster {
    /**
     * Only beginChase sets it to true; once it is set, every later m_8119_ call goes to tickChase.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHASING =
            SynchedEntityData.m_135353_(SmilerEntity.class, EntityDataSerializers.f_135035_);

    /**
     * 20 × 120 = 2400, compared against f_19797_ only in the idle branch, so a chase is not cut
     * short by it.
     */
    private static final int MAX_IDLE_LIFETIME = 20 * 120;
    /**
     * 20 × 3 = 60 consecutive idle calls with some player watching.
     */
    private static final int REQUIRED_LOOK_TIME = 20 * 3;
    /**
     * 20 × 30 = 600 tickChase calls, with no random part.
     */
    private static final int CHASE_TIME = 20 * 30;
    private static final double CHASE_SPEED = 1.25;

    /**
     * Reset to 0 only when no player is watching, so a switch from one watching player to another
     * keeps the count going.
     */
    private int lookTimer;
    private int chaseTimer;
    private int stuckTimer;
    private int breakCooldown;
    /**
     * NaN until beginChase sets the chase baseline; tickBlockBreaking runs only after that.
     */
    private double lastChaseX = Double.NaN;
    private double lastChaseZ = Double.NaN;
    private UUID targetUuid;

    public SmilerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_274367_(1.3F);
        this.m_21557_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CHASING, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, CHASE_SPEED, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22279_, 0.44D)
                .m_22268_(Attributes.f_22281_, 14.0D)
                .m_22268_(Attributes.f_22277_, 128.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public boolean isChasing() {
        return this.f_19804_.m_135370_(DATA_CHASING);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (this.isChasing()) {
            this.tickChase();
            return;
        }

        // Velocity is zeroed on every idle call, so it only moves while chasing.
        this.m_20256_(Vec3.f_82478_);
        if (this.f_19797_ >= MAX_IDLE_LIFETIME || this.m_9236_().m_46461_()) {
            this.m_146870_();
            return;
        }

        // Proximity within 8.0 starts the chase at once and takes precedence over the look timer.
        ServerPlayer nearbyPlayer = this.getNearbyPlayer(8.0);
        if (nearbyPlayer != null) {
            this.targetUuid = nearbyPlayer.m_20148_();
            this.beginChase(nearbyPlayer);
            return;
        }

        ServerPlayer target = this.getWatchingPlayer();
        if (target == null) {
            this.lookTimer = 0;
            this.lookAtNearestPlayer();
            return;
        }

        this.targetUuid = target.m_20148_();
        this.lookAtPlayer(target);
        this.lookTimer++;
        // With a watcher present on every call, lookTimer reaches 60 on the 60th call and the
        // chase begins.
        if (this.lookTimer >= REQUIRED_LOOK_TIME) {
            this.beginChase(target);
        }
    }

    /**
     * Resets all chase counters and records the current x and z as the first baseline for the
     * stuck check, so an old position cannot count as movement.
     */
    private void beginChase(ServerPlayer target) {
        this.f_19804_.m_135381_(DATA_CHASING, true);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            DrasaTorEncounterManager.recordChase(serverLevel, DrasaTorEncounterManager.MonsterId.SMILER);
        }
        this.m_21557_(false);
        this.chaseTimer = 0;
        this.stuckTimer = 0;
        this.breakCooldown = 0;
        this.lastChaseX = this.m_20185_();
        this.lastChaseZ = this.m_20189_();
        this.m_6710_(target);
        // SMILER_CHASE plays only here, once per chase start.
        this.m_5496_(ModSounds.SMILER_CHASE.get(), 3.0F, 1.0F);
    }

    private void tickChase() {
        // getTargetPlayer may return a different, nearer player when the stored one no longer
        // qualifies, and targetUuid is not updated to it.
        ServerPlayer target = this.getTargetPlayer();
        if (target == null) {
            this.m_146870_();
            return;
        }

        this.chaseTimer++;
        // A 30-tick f_216964_ effect is reapplied on each chase call.
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 30, 0, false, false));
        this.lookAtPlayer(target);
        this.m_6710_(target);
        this.m_21573_().m_5624_(target, CHASE_SPEED);
        this.tickBlockBreaking(target);

        if (this.chaseTimer >= CHASE_TIME) {
            this.m_146870_();
        }
    }

    private void tickBlockBreaking(ServerPlayer target) {
        // During the four-call cooldown after a break, the baseline is not updated, so the first
        // check afterwards measures movement over the whole cooldown.
        if (this.breakCooldown > 0) {
            this.breakCooldown--;
            return;
        }

        // Counts ticks in which the mob barely moved while still away from its target
        double movedSq = (this.m_20185_() - this.lastChaseX) * (this.m_20185_() - this.lastChaseX)
                + (this.m_20189_() - this.lastChaseZ) * (this.m_20189_() - this.lastChaseZ);
        // 0.000144 is 0.012 squared, and 4.0 is 2 squared. Moving 0.01 on both axes gives 0.0002,
        // which is not counted as stuck.
        if (movedSq < 0.000144 && this.m_20280_(target) > 4.0) {
            this.stuckTimer++;
        } else {
            this.stuckTimer = 0;
        }
        this.lastChaseX = this.m_20185_();
        this.lastChaseZ = this.m_20189_();

        // Breaking is tried after 12 stuck calls in a row or whenever m_26571_ is true; only a
        // successful break resets stuckTimer, starts the cooldown and calls m_26573_.
        if (this.stuckTimer >= 12 || this.m_21573_().m_26571_()) {
            if (this.breakBlockingBlock(target)) {
                this.stuckTimer = 0;
                this.breakCooldown = 4;
                this.m_21573_().m_26573_();
            }
        }
    }

    /**
     * Returns true when at least one block was broken.
     */
    private boolean breakBlockingBlock(ServerPlayer target) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        Vec3 direction = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
        if (direction.m_82556_() < 0.001) {
            // When the target is almost straight above or below, the horizontal offset is near
            // zero, so m_20154_ supplies the direction instead.
            direction = this.m_20154_();
        }
        direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
        // Perpendicular in the horizontal plane: a direction of (1, 0, 0) gives a side of (0, 0,
        // 1).
        Vec3 side = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_);
        int brokenBlocks = 0;

        // The scan covers four forward steps (0.7, 1.2, 1.7, 2.2), three lateral offsets (−0.65,
        // 0, 0.65) and four heights above the mob's m_123342_. That is at most 48 samples, and
        // some of them can fall on the same block. It stops after six blocks are broken.
        for (double forward = 0.7; forward <= 2.2; forward += 0.5) {
            Vec3 center = this.m_20182_().m_82549_(direction.m_82490_(forward));
            for (int lateral = -1; lateral <= 1; lateral++) {
                Vec3 sample = center.m_82549_(side.m_82490_(lateral * 0.65));
                int x = (int) Math.floor(sample.f_82479_);
                int z = (int) Math.floor(sample.f_82481_);

                for (int y = 0; y <= 3; y++) {
                    BlockPos pos = new BlockPos(x, this.m_20183_().m_123342_() + y, z);
                    if (this.canBreakBlock(serverLevel, pos)) {
                        serverLevel.m_46953_(pos, true, this);
                        brokenBlocks++;
                        if (brokenBlocks >= 6) {
                            return true;
                        }
                    }
                }
            }
        }

        return brokenBlocks > 0;
    }

    private boolean canBreakBlock(ServerLevel serverLevel, BlockPos pos) {
        BlockState state = serverLevel.m_8055_(pos);
        float hardness = state.m_60734_().m_155943_();
        // A block qualifies only if both m_60795_ and m_278721_ are false and its m_155943_ value
        // lies from 0 to 8 inclusive, so negative values are excluded.
        return !state.m_60795_() && !state.m_278721_() && hardness >= 0.0F && hardness <= 8.0F;
    }

    /**
     * Among players passing the m_6084_, m_7500_ and m_5833_ filter, returns the nearest one for
     * whom playerLooks is true, or null.
     */
    private ServerPlayer getWatchingPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        ServerPlayer found = null;
        double bestDistance = Double.MAX_VALUE;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (!player.m_6084_() || player.m_7500_() || player.m_5833_()) {
                continue;
            }

            double distance = this.m_20280_(player);
            if (distance < bestDistance && playerLooks(player, this)) {
                bestDistance = distance;
                found = player;
            }
        }
        return found;
    }

    private ServerPlayer getNearbyPlayer(double range) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        ServerPlayer nearest = null;
        // The range is compared squared (8 → 64). Because of <=, an equally near player later in
        // the list replaces an earlier one.
        double bestDistance = range * range;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (!player.m_6084_() || player.m_7500_() || player.m_5833_()) {
                continue;
            }

            double distance = this.m_20280_(player);
            if (distance <= bestDistance) {
                bestDistance = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    private ServerPlayer getTargetPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        if (this.targetUuid != null && serverLevel.m_46003_(this.targetUuid) instanceof ServerPlayer player
                && player.m_6084_() && !player.m_7500_() && !player.m_5833_()) {
            return player;
        }
        // The fallback returns the nearest player within 128.0 without the m_6084_, m_7500_ and
        // m_5833_checks used just above.
        return serverLevel.m_45930_(this, 128.0) instanceof ServerPlayer nearestPlayer ? nearestPlayer : null;
    }

    private void lookAtNearestPlayer() {
        if (this.m_9236_() instanceof ServerLevel serverLevel
                && serverLevel.m_45930_(this, 96.0) instanceof ServerPlayer player) {
            this.lookAtPlayer(player);
        }
    }

    /**
     * Same yaw formula as OrimmyEntity.lookAtPlayer: a target along +z gives a yaw of 0.
     */
    private void lookAtPlayer(ServerPlayer target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        this.m_21563_().m_24960_(target, 40.0F, 40.0F);
    }

    public static boolean playerLooks(Player player, LivingEntity entity) {
        // 2500 is 50 squared, so players farther than 50 never count.
        if (player.m_20280_(entity) > 2500.0) {
            return false;
        }

        Vec3 look = player.m_20252_(1.0F).m_82541_();
        // The aim point is 0.55 of m_20206_ above m_20182_, measured from the player's m_146892_.
        Vec3 toEntity = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.55, 0.0).m_82546_(player.m_146892_());
        // && binds tighter than ||, so a squared offset under 0.01 returns true with no sight
        // check. Otherwise the unit vectors' dot product must exceed 0.84, a cone of about 33
        // degrees, and m_142582_ must be true.
        return toEntity.m_82556_() < 0.01 || look.m_82526_(toEntity.m_82541_()) > 0.84 && player.m_142582_(entity);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }
}
