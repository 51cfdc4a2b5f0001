/*
 * Runs a staged encounter against one player, kept in four synced values (spawn-effect ticks,
 * warning ticks, chasing, climbing) that other code reads through the public getters. setupFor
 * stores the target's UUID and starts the spawn-effect countdown. After that, the m_8119_ override
 * does all the work when f_46443_ is false. It counts the spawn effect down, waits until
 * canSeeTarget passes, then holds still through a warning countdown. beginChase then switches it
 * to chasing, and tickChase runs until a random duration is used up. Each failed check along the
 * way calls m_146870_ and returns.
 */
package fr.drasator.entity;

import fr.drasator.events.DrasaTorEncounterManager;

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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class OrimmyEntity extends Monster {
    /**
     * Set to SPAWN_EFFECT_TIME by setupFor and lowered by one on each m_8119_ call until it
     * reaches zero; while it is positive the target receives the f_216964_ effect.
     */
    private static final EntityDataAccessor<Integer> DATA_SPAWN_EFFECT_TICKS =
            SynchedEntityData.m_135353_(OrimmyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Set to WARNING_TIME when the target is first seen; beginChase runs on the call that lowers
     * it from 1 to 0.
     */
    private static final EntityDataAccessor<Integer> DATA_WARNING_TICKS =
            SynchedEntityData.m_135353_(OrimmyEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Only beginChase sets this to true, and this class never sets it back to false, so the idle
     * and warning stages are left for good once the chase starts.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHASING =
            SynchedEntityData.m_135353_(OrimmyEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Copies f_19862_ on each call while chasing and is forced to false otherwise; m_6147_ returns
     * it.
     */
    private static final EntityDataAccessor<Boolean> DATA_CLIMBING =
            SynchedEntityData.m_135353_(OrimmyEntity.class, EntityDataSerializers.f_135035_);

    private static final int SPAWN_EFFECT_TIME = 120;
    private static final int WARNING_TIME = 60;
    /**
     * Used squared in canSeeTarget (20 * 20 = 400), matching the squared form m_20280_ is compared
     * in.
     */
    private static final double DETECTION_RANGE = 20.0;
    private static final double CHASE_SPEED = 1.18;
    /**
     * Resolved again through getTargetPlayer on every call rather than holding a player reference,
     * so a lookup that fails ends the encounter.
     */
    private UUID targetUuid;
    private int chaseTimer;
    /**
     * Picked in beginChase; tickChase compares chaseTimer against it.
     */
    private int chaseDuration;

    public OrimmyEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        // beginChase passes false to the same m_21557_ call, so the value set here holds only
        // until the chase starts.
        this.m_21557_(true);
        this.m_274367_(1.2F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SPAWN_EFFECT_TICKS, 0);
        this.f_19804_.m_135372_(DATA_WARNING_TICKS, 0);
        this.f_19804_.m_135372_(DATA_CHASING, false);
        this.f_19804_.m_135372_(DATA_CLIMBING, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Uses CHASE_SPEED, the same speed tickChase passes to the navigation.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, CHASE_SPEED, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22279_, 0.39D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22277_, 80.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Without this call, targetUuid stays null and m_8119_ falls back to the nearest qualifying
     * player within 64.0.
     */
    public void setupFor(ServerPlayer target) {
        this.targetUuid = target.m_20148_();
        this.f_19804_.m_135381_(DATA_SPAWN_EFFECT_TICKS, SPAWN_EFFECT_TIME);
        this.lookAtPlayer(target);
    }

    public int getSpawnEffectTicks() {
        return this.f_19804_.m_135370_(DATA_SPAWN_EFFECT_TICKS);
    }

    public int getWarningTicks() {
        return this.f_19804_.m_135370_(DATA_WARNING_TICKS);
    }

    public boolean isChasing() {
        return this.f_19804_.m_135370_(DATA_CHASING);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Returns early when f_46443_ is set, so the state machine below only advances in the
        // other case, and the synced values carry its state.
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || !isCave(serverLevel, this.m_20183_())) {
            this.m_146870_();
            return;
        }
        // The value is read before it is lowered, so on the call that drops it from 1 to 0 the
        // local copy is still 1 and the effect at the check below is applied one last time.
        int spawnEffectTicks = this.getSpawnEffectTicks();
        if (spawnEffectTicks > 0) {
            this.f_19804_.m_135381_(DATA_SPAWN_EFFECT_TICKS, spawnEffectTicks - 1);
        }
        ServerPlayer target = this.getTargetPlayer();
        if (target == null) {
            // Adopts the nearest living player that is not m_5833_ and stores its UUID, so later
            // calls keep that player even if another comes closer.
            Player nearestPlayer = serverLevel.m_45930_(this, 64.0);
            if (nearestPlayer instanceof ServerPlayer serverPlayer && serverPlayer.m_6084_() && !serverPlayer.m_5833_()) {
                this.targetUuid = serverPlayer.m_20148_();
                target = serverPlayer;
            }
        }
        if (target == null || !target.m_6084_() || target.m_5833_()) {
            this.m_146870_();
            return;
        }
        // 6400 is 80 * 80, the squared form also used for DETECTION_RANGE.
        if (target.m_20280_(this) > 6400.0) {
            this.m_146870_();
            return;
        }
        this.lookAtPlayer(target);
        if (spawnEffectTicks > 0) {
            // A 25-tick effect is applied again on every call, so it stays in place until the
            // countdown is spent.
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 25, 0, false, false));
        }
        if (this.isChasing()) {
            // The chase branch returns before the warning logic, so the warning countdown cannot
            // restart during a chase.
            this.f_19804_.m_135381_(DATA_CLIMBING, this.f_19862_);
            this.tickChase(target);
            return;
        }
        this.f_19804_.m_135381_(DATA_CLIMBING, false);
        int warningTicks = this.getWarningTicks();
        // Velocity is zeroed on each warning call. Starting from 60, the calls see 60, 59 … 1, so
        // beginChase runs on the 60th call.
        if (warningTicks > 0) {
            this.m_20256_(Vec3.f_82478_);
            this.f_19804_.m_135381_(DATA_WARNING_TICKS, warningTicks - 1);
            if (warningTicks <= 1) {
                this.beginChase(target);
            }
            return;
        }
        this.m_20256_(Vec3.f_82478_);
        // Only the start of the warning depends on sight; once it is running, losing sight of the
        // target does not stop it.
        if (this.canSeeTarget(target)) {
            this.f_19804_.m_135381_(DATA_WARNING_TICKS, WARNING_TIME);
        }
    }

    /**
     * The chase is registered once with DrasaTorEncounterManager. The warning is cleared, and
     * chaseDuration becomes 20 times (30 plus the m_188503_(6) result). For a result of 3 that is
     * 20 * 33 = 660 tickChase calls.
     */
    private void beginChase(ServerPlayer target) {
        this.f_19804_.m_135381_(DATA_CHASING, true);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            DrasaTorEncounterManager.recordChase(serverLevel, DrasaTorEncounterManager.MonsterId.ORIMMY);
        }
        this.f_19804_.m_135381_(DATA_WARNING_TICKS, 0);
        this.m_21557_(false);
        this.m_6710_(target);
        this.chaseTimer = 0;
        this.chaseDuration = 20 * (30 + this.f_19796_.m_188503_(6));
    }

    /**
     * Called only from the chasing branch of m_8119_, after that method's cave, target and
     * distance checks have passed, so those checks can still end a chase before chaseDuration is
     * reached.
     */
    private void tickChase(ServerPlayer target) {
        this.chaseTimer++;
        this.lookAtPlayer(target);
        this.m_6710_(target);
        this.m_21573_().m_5624_(target, CHASE_SPEED);
        // A 45-tick f_216964_ effect is reapplied each chase call.
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0, false, false));
        if (this.chaseTimer >= this.chaseDuration) {
            this.m_146870_();
        }
    }

    private ServerPlayer getTargetPlayer() {
        // Returns null when no UUID is stored yet or when the lookup does not yield a
        // ServerPlayer.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.targetUuid == null) {
            return null;
        }
        return serverLevel.m_46003_(this.targetUuid) instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    private void lookAtPlayer(ServerPlayer target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // atan2 gives the angle from +x toward +z, and 90 is subtracted. A target straight along
        // +z gives atan2(1, 0) = 90°, so yaw = 0; a target along +x gives 0° − 90 = −90.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        this.m_146922_(yaw);
        // All the yaw fields receive the same value, so there is no gap between the previous and
        // current facing.
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        this.m_21563_().m_24960_(target, 40.0F, 40.0F);
    }

    private boolean canSeeTarget(ServerPlayer target) {
        return this.m_20280_(target) <= DETECTION_RANGE * DETECTION_RANGE && this.m_142582_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false for every source and amount, and the two overrides below likewise return
        // false for any argument.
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

    @Override
    public boolean m_6147_() {
        return this.f_19804_.m_135370_(DATA_CLIMBING);
    }

    /**
     * Requires both m_123342_ at most 56 and m_45527_ false. For example, y = 40 qualifies if
     * m_45527_ is false, while y = 57 never does. m_8119_ calls m_146870_ whenever this fails for
     * the current position.
     */
    public static boolean isCave(ServerLevel serverLevel, BlockPos pos) {
        return pos.m_123342_() <= 56 && !serverLevel.m_45527_(pos);
    }
}
