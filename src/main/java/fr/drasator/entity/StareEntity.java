/*
 * A monster that stands still until a player looks at it, trembles briefly, then hunts that player
 * with a melee goal until isPlayerInEscapeLight holds long enough. Its phase lives in two synced
 * flags: neither set is idle, DATA_TREMBLING is trembling, DATA_CHASING is chasing. The only path
 * runs idle, then trembling, then chasing. Each server tick resolves a target, faces it and hands
 * off to tickIdle, tickTremble or tickChase. It is removed when no qualifying target exists, after
 * 1800 idle ticks, or after 10 chase ticks in a row with the target in light.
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class StareEntity extends Monster {
    private static final EntityDataAccessor<Boolean> DATA_TREMBLING =
            SynchedEntityData.m_135353_(StareEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_CHASING =
            SynchedEntityData.m_135353_(StareEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Counted only in tickIdle and never reset, so it caps the total time spent idle.
     */
    private static final int UNSEEN_DESPAWN_TIME = 1800;
    /**
     * trembleTimer starts at 0 when the entity is seen, and the chase begins on the tick it
     * reaches 6.
     */
    private static final int TREMBLE_TIME = 6;
    private static final int LIGHT_ESCAPE_TIME = 10;
    /**
     * runSoundTimer++ compares the old value, so after the sound at chase start the next plays on
     * the 101st chase tick and then every 101 ticks.
     */
    private static final int RUN_SOUND_INTERVAL = 100;
    private static final double CHASE_SPEED = 1.15D;

    private int unseenTimer;
    private int trembleTimer;
    private int lightTimer;
    private int runSoundTimer;
    private UUID targetUuid;

    public StareEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_274367_(1.2F);
        // Turned back off with m_21557_(false) in tickTremble when the chase begins.
        this.m_21557_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TREMBLING, false);
        this.f_19804_.m_135372_(DATA_CHASING, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // FloatGoal has priority 0 and the melee goal 1; MeleeAttackGoal gets CHASE_SPEED, the
        // same speed tickChase passes to m_5624_.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, CHASE_SPEED, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 35.0D)
                .m_22268_(Attributes.f_22279_, 0.38D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22277_, 96.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public static boolean checkStareSpawnRules(EntityType<StareEntity> type, ServerLevelAccessor level,
                                               MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Rejects NATURAL spawns outright; every other reason still has to pass Monster.m_219013_.
        return reason != MobSpawnType.NATURAL && Monster.m_219013_(type, level, reason, pos, random);
    }

    public boolean isTrembling() {
        return this.f_19804_.m_135370_(DATA_TREMBLING);
    }

    public boolean isChasing() {
        return this.f_19804_.m_135370_(DATA_CHASING);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        // Even while idle this fixes targetUuid on the nearest qualifying player within 96, and
        // tickIdle may later replace it with the watcher.
        ServerPlayer target = this.getTargetPlayer();
        if (target == null) {
            this.m_146870_();
            return;
        }

        this.lookAtPlayer(target);

        // Trembling is tested first, so if both flags were set the tremble branch runs.
        if (!this.isTrembling() && !this.isChasing()) {
            this.tickIdle();
        } else if (this.isTrembling()) {
            this.tickTremble(target);
        } else {
            this.tickChase(target);
        }
    }

    private void tickIdle() {
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.unseenTimer++;
        if (this.unseenTimer >= UNSEEN_DESPAWN_TIME) {
            this.m_146870_();
            return;
        }

        // Takes the first qualifying player in m_6907_() order who passes playerLooks, not the
        // nearest.
        ServerPlayer watcher = this.getWatchingPlayer();
        if (watcher != null) {
            this.targetUuid = watcher.m_20148_();
            this.trembleTimer = 0;
            this.f_19804_.m_135381_(DATA_TREMBLING, true);
            this.m_5496_(ModSounds.STARE_SEEN.get(), 1.0F, 1.0F);
        }
    }

    private void tickTremble(ServerPlayer target) {
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.trembleTimer++;
        if (this.trembleTimer >= TREMBLE_TIME) {
            this.f_19804_.m_135381_(DATA_TREMBLING, false);
            this.f_19804_.m_135381_(DATA_CHASING, true);
            // The flags flip before the chase is recorded and the target set, so from the next
            // tick m_8119_ routes to tickChase.
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                DrasaTorEncounterManager.recordChase(serverLevel, DrasaTorEncounterManager.MonsterId.STARE);
            }
            this.m_21557_(false);
            this.runSoundTimer = 0;
            this.lightTimer = 0;
            this.m_6710_(target);
            this.m_5496_(ModSounds.STARE_RUN.get(), 1.0F, 1.0F);
        }
    }

    private void tickChase(ServerPlayer target) {
        this.m_6710_(target);
        this.m_21573_().m_5624_(target, CHASE_SPEED);

        if (this.runSoundTimer++ >= RUN_SOUND_INTERVAL) {
            this.runSoundTimer = 0;
            this.m_5496_(ModSounds.STARE_RUN.get(), 1.0F, 1.0F);
        }

        // A single tick out of light resets the count, so the target must stay lit for 10 ticks in
        // a row.
        if (isPlayerInEscapeLight(target)) {
            this.lightTimer++;
        } else {
            this.lightTimer = 0;
        }

        if (this.lightTimer >= LIGHT_ESCAPE_TIME) {
            this.m_5496_(ModSounds.STARE_BYE.get(), 1.0F, 1.0F);
            this.m_146870_();
        }
    }

    private ServerPlayer getTargetPlayer() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // A stored target is kept only while it passes m_6084_ and fails both m_7500_ and
            // m_5833_; otherwise the nearest player within 96 meeting the same tests replaces it.
            if (this.targetUuid != null && serverLevel.m_46003_(this.targetUuid) instanceof ServerPlayer player
                    && player.m_6084_() && !player.m_7500_() && !player.m_5833_()) {
                return player;
            }

            if (serverLevel.m_45930_(this, 96.0D) instanceof ServerPlayer player
                    && player.m_6084_() && !player.m_7500_() && !player.m_5833_()) {
                this.targetUuid = player.m_20148_();
                return player;
            }
            return null;
        }
        return null;
    }

    private ServerPlayer getWatchingPlayer() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            for (ServerPlayer player : serverLevel.m_6907_()) {
                if (player.m_6084_() && !player.m_7500_() && !player.m_5833_() && playerLooks(player, this)) {
                    return player;
                }
            }
            return null;
        }
        return null;
    }

    private boolean isPlayerInEscapeLight(ServerPlayer player) {
        BlockPos pos = player.m_20183_();
        // && binds tighter than ||: a light value of 12 or more at the player's block is enough;
        // otherwise m_46461_ and m_45527_(pos) must both be true.
        return this.m_9236_().m_46803_(pos) >= 12 || this.m_9236_().m_46461_() && this.m_9236_().m_45527_(pos);
    }

    private void lookAtPlayer(ServerPlayer target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // Same formula as StalkingNightEntity.lookAt: a target along +x gives −90°, along +z gives
        // 0°.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    public static boolean playerLooks(Player player, LivingEntity entity) {
        // Checked against 36 × 36 = 1296 before any vector work.
        if (player.m_20280_(entity) > 36 * 36) {
            return false;
        }
        Vec3 playerLook = player.m_20252_(1.0F).m_82541_();
        // Aims at 0.55 of m_20206_() above m_20182_(), taken relative to the player's m_146892_().
        Vec3 entityCenter = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D)
                .m_82546_(player.m_146892_());
        // An offset with m_82556_ under 0.01 counts as being looked at.
        if (entityCenter.m_82556_() < 0.01D) {
            return true;
        }
        // With both vectors of unit length, a value above 0.68 means within about 47° of the view
        // direction; m_142582_ must also hold.
        return playerLook.m_82526_(entityCenter.m_82541_()) > 0.68D && player.m_142582_(entity);
    }

    /**
     * m_6469_, m_6785_ and m_6573_ all return false for every input.
     */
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
