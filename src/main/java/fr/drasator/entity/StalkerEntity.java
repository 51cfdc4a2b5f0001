/*
 * Drives a server-side stalking monster as a four-phase state machine, with the phase synced as an
 * integer for client rendering. It idles facing one player; once any eligible player looks at it,
 * timers move it through WATCHED, SCREAMING and CHASING, and each step plays a sound. During the
 * chase it paths to the target, applies effects to eligible players, hits players within reach
 * that have an open line to it, and breaks blocks when stuck. It calls m_146870_ when its target
 * can't be resolved or fails the checks, after a long unwatched idle, or when the chase time runs
 * out.
 */
package fr.drasator.entity;

import fr.drasator.events.DrasaTorEncounterManager;
import fr.drasator.events.MonsterSpawnRules;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class StalkerEntity extends Monster {
    /**
     * Stored as an ordinal in DATA_PHASE, so reordering these constants changes which phase each
     * synced integer maps to.
     */
    public enum Phase {
        IDLE,
        WATCHED,
        SCREAMING,
        CHASING
    }

    /**
     * Synced integer holding the Phase ordinal. Reads go through getPhase, which maps out-of-range
     * values to IDLE.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(StalkerEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Timings count calls to m_8119_: 40 while watched before the scream, 4 more before running,
     * 600 of chase, a wait sound every 300 idle calls, and removal after 1800 idle calls.
     */
    private static final int WATCH_SOUND_TIME = 40;
    private static final int RUN_DELAY_TIME = 4;
    private static final int CHASE_TIME = 600;
    private static final int WAIT_SOUND_INTERVAL = 300;
    private static final int UNSEEN_DESPAWN_TIME = 1800;
    private static final int ATTACK_INTERVAL = 20;
    private static final float CHASE_DAMAGE = 8.0F;
    private static final double CHASE_SPEED = 1.34D;
    private static final double WATER_CHASE_SPEED = 0.36D;
    private static final float WAIT_VOLUME = 6.0F;
    private static final float WATCH_VOLUME = 8.0F;
    private static final float MUSIC_VOLUME = 8.0F;
    private static final float SCREAM_VOLUME = 10.0F;
    private static final float CHASE_VOLUME = 8.0F;

    /**
     * Counts calls since the current non-IDLE phase began. It resets to 0 on every phase change
     * and does not advance while IDLE.
     */
    private int phaseTimer;
    private int chaseSoundTimer;
    private int attackTimer;
    private int stuckTimer;
    private int breakCooldown;
    /**
     * NaN until a chase starts. The switch to CHASING seeds these with the current position, so
     * the first stuck check measures real movement.
     */
    private double lastChaseX = Double.NaN;
    private double lastChaseZ = Double.NaN;
    /**
     * Keeps growing across returns to IDLE; only startIdleFor resets it.
     */
    private int unseenTimer;
    private int waitSoundTimer;
    private UUID targetUuid;

    public StalkerEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 0;
        this.m_274367_(1.15F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, Phase.IDLE.ordinal());
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The float goal has priority 0, so it runs ahead of the melee goal at 1.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.15D, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.38D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22277_, 96.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * These protected hooks let a subclass change range, timings, speeds, damage and block
     * breaking without touching the state machine.
     */
    protected double detectionRange() {
        return 96.0D;
    }

    protected int unseenDespawnTime() {
        return UNSEEN_DESPAWN_TIME;
    }

    protected double chaseSpeed() {
        return CHASE_SPEED;
    }

    protected double waterChaseSpeed() {
        return WATER_CHASE_SPEED;
    }

    protected float chaseDamage() {
        return CHASE_DAMAGE;
    }

    protected int maxChaseTime() {
        return CHASE_TIME;
    }

    protected boolean canBreakBlocks() {
        return true;
    }

    public static boolean checkStalkerSpawnRules(EntityType<StalkerEntity> entityType, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Both the one-at-a-time rule and the standard monster spawn check must pass.
        return MonsterSpawnRules.canNaturalSpawnOneAtATime(level, reason, entityType) && Monster.m_219013_(entityType, level, reason, pos, random);
    }

    public boolean isRunningTexture() {
        Phase phase = getPhase();
        return phase == Phase.SCREAMING || phase == Phase.CHASING;
    }

    public boolean isChasing() {
        return getPhase() == Phase.CHASING;
    }

    public boolean hasSeenPlayer() {
        return getPhase() != Phase.IDLE;
    }

    /**
     * Binds the stalker to a player and restarts the cycle from IDLE with every idle counter
     * zeroed. m_6710_(null) drops any target left by an earlier chase.
     */
    public void startIdleFor(ServerPlayer player) {
        this.targetUuid = player.m_20148_();
        setPhase(Phase.IDLE);
        this.phaseTimer = 0;
        this.chaseSoundTimer = 0;
        this.unseenTimer = 0;
        this.waitSoundTimer = 0;
        this.m_6710_(null);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The phase logic runs only on the server; clients just read the synced phase.
        if (m_9236_().f_46443_) {
            return;
        }

        ServerPlayer targetPlayer = getTargetPlayer();
        if (targetPlayer == null || !targetPlayer.m_6084_() || targetPlayer.m_7500_() || targetPlayer.m_5833_()) {
            m_146870_();
            return;
        }

        lookAtPlayer(targetPlayer);
        Phase phase = getPhase();
        // While MonsterSpawnRules reports the opening phase, any progress falls back to IDLE, so
        // no scream or chase can start or continue then.
        if (phase != Phase.IDLE && isOpeningObservationPhase()) {
            setPhase(Phase.IDLE);
            phase = Phase.IDLE;
            phaseTimer = 0;
            m_6710_(null);
        }

        if (phase == Phase.IDLE) {
            unseenTimer++;
            waitSoundTimer++;

            if (waitSoundTimer >= WAIT_SOUND_INTERVAL) {
                waitSoundTimer = 0;
                m_5496_(ModSounds.STALKER_WAIT.get(), WAIT_VOLUME, 1.0F);
            }

            // Example: never watched, the stalker is removed on its 1800th idle call.
            if (unseenTimer >= unseenDespawnTime()) {
                m_146870_();
                return;
            }

            // The watcher becomes the new target even if it differs from the bound player. Once
            // WATCHED, the sequence goes on even if the player looks away.
            ServerPlayer watchedBy = getWatchingPlayer();
            if (watchedBy != null && !isOpeningObservationPhase()) {
                targetUuid = watchedBy.m_20148_();
                setPhase(Phase.WATCHED);
                phaseTimer = 0;
                m_5496_(ModSounds.STALKER_WATCH.get(), WATCH_VOLUME, 1.0F);
                m_5496_(ModSounds.STALKER_MUSIC.get(), MUSIC_VOLUME, 1.0F);
            }
            return;
        }

        phaseTimer++;

        if (phase == Phase.WATCHED) {
            // Example: looked at on call 0, it screams on call 40 and starts chasing on call 44.
            if (phaseTimer >= WATCH_SOUND_TIME) {
                setPhase(Phase.SCREAMING);
                phaseTimer = 0;
                m_5496_(ModSounds.STALKER_SCREAM.get(), SCREAM_VOLUME, 1.0F);
            }
            return;
        }

        if (phase == Phase.SCREAMING) {
            if (phaseTimer >= RUN_DELAY_TIME) {
                setPhase(Phase.CHASING);
                phaseTimer = 0;
                chaseSoundTimer = 0;
                attackTimer = 0;
                stuckTimer = 0;
                breakCooldown = 0;
                // Seeds the stuck detector with the start position.
                lastChaseX = m_20185_();
                lastChaseZ = m_20189_();

                if (m_9236_() instanceof ServerLevel serverLevel) {
                    DrasaTorEncounterManager.recordChase(serverLevel, DrasaTorEncounterManager.MonsterId.STALKER);
                }
                m_6710_(targetPlayer);
                m_5496_(ModSounds.STALKER_CHASE.get(), CHASE_VOLUME, 1.0F);
            }
            return;
        }

        tickChase(targetPlayer);
    }

    private Phase getPhase() {
        int id = f_19804_.m_135370_(DATA_PHASE);
        Phase[] phases = Phase.values();
        return id >= 0 && id < phases.length ? phases[id] : Phase.IDLE;
    }

    private void setPhase(Phase phase) {
        f_19804_.m_135381_(DATA_PHASE, phase.ordinal());
    }

    private boolean isOpeningObservationPhase() {
        return m_9236_() instanceof ServerLevel serverLevel && MonsterSpawnRules.isOpeningPhase(serverLevel);
    }

    /**
     * Effects are applied on every chase call, and the chase sound repeats every 100 calls. Water
     * movement runs after pathing, so its velocity wins while the stalker is in water. The attack
     * timer is reset only after a hit, so a miss is retried on the next call. The chase ends when
     * phaseTimer reaches maxChaseTime, e.g. 600.
     */
    private void tickChase(ServerPlayer targetPlayer) {
        applyChaseEffectsToPlayers();
        chaseSoundTimer++;
        if (chaseSoundTimer >= 100) {
            chaseSoundTimer = 0;
            m_5496_(ModSounds.STALKER_CHASE.get(), CHASE_VOLUME, 1.0F);
        }

        m_6710_(targetPlayer);
        m_21573_().m_5624_(targetPlayer, chaseSpeed());
        tickBlockBreaking(targetPlayer);
        tickWaterChaseMovement(targetPlayer);

        if (attackTimer > 0) {
            attackTimer--;
        }

        if (attackTimer <= 0 && hurtNearbyPlayers()) {
            attackTimer = ATTACK_INTERVAL;
        }

        if (phaseTimer >= maxChaseTime()) {
            clearChaseEffectsFromPlayers();
            m_146870_();
        }
    }

    /**
     * Acts only while m_20069_ holds. It replaces horizontal velocity with a unit vector toward
     * the player times waterChaseSpeed. Example: with the player 3 along x and 4 along z, the
     * result is (0.6, 0.8) × 0.36 = (0.216, 0.288).
     */
    private void tickWaterChaseMovement(ServerPlayer targetPlayer) {
        if (!m_20069_()) {
            return;
        }

        Vec3 flatDirection = new Vec3(
                targetPlayer.m_20185_() - m_20185_(),
                0.0D,
                targetPlayer.m_20189_() - m_20189_()
        );
        // A near-zero horizontal offset has no usable direction to normalise, so the current
        // motion is kept.
        if (flatDirection.m_82556_() < 0.001D) {
            return;
        }

        flatDirection = flatDirection.m_82541_();
        Vec3 motion = m_20184_();
        double y = motion.f_82480_;
        // Vertical speed is kept, but is raised to at least 0.08 when the player's m_20188_ is
        // more than 0.35 above the stalker's.
        if (targetPlayer.m_20188_() > m_20188_() + 0.35D) {
            y = Math.max(y, 0.08D);
        }

        double swimSpeed = waterChaseSpeed();
        m_20334_(flatDirection.f_82479_ * swimSpeed, y, flatDirection.f_82481_ * swimSpeed);
        f_19812_ = true;
    }

    /**
     * Every player in the level that passes the two checks is affected, not just the target. The
     * effects last 28 and 40 calls but are reapplied on each chase call, so they hold for the
     * whole chase.
     */
    private void applyChaseEffectsToPlayers() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_7500_() || player.m_5833_()) {
                continue;
            }
            player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 28, 0, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 40, 0, false, false));
        }
    }

    /**
     * Clears both effects from every player in the level, including those skipped when the effects
     * were applied.
     */
    private void clearChaseEffectsFromPlayers() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        for (ServerPlayer player : serverLevel.m_6907_()) {
            player.m_21195_(MobEffects.f_216964_);
            player.m_21195_(MobEffects.f_19611_);
        }
    }

    private boolean hurtNearbyPlayers() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        boolean hurt = false;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            // 5.76 is 2.4 squared, so only players within 2.4 blocks with an open attack path are
            // hit.
            if (player.m_7500_() || player.m_5833_() || m_20280_(player) > 5.76D || !hasClearAttackPath(player, this)) {
                continue;
            }
            player.m_6469_(m_269291_().m_269333_(this), chaseDamage());
            hurt = true;
        }
        return hurt;
    }

    /**
     * While the cooldown is active, the position is not re-sampled, so the next stuck check
     * measures movement over two calls.
     */
    private void tickBlockBreaking(ServerPlayer targetPlayer) {
        if (breakCooldown > 0) {
            breakCooldown--;
            return;
        }

        // Count ticks spent barely moving while still away from the target
        double movedX = m_20185_() - lastChaseX;
        double movedZ = m_20189_() - lastChaseZ;
        double movedSq = movedX * movedX + movedZ * movedZ;
        // 0.000225 is 0.015 squared. Example: moving 0.01 per call while 3 blocks away (9 > 4)
        // counts as stuck.
        boolean movingTooSlow = movedSq < 0.000225D && m_20280_(targetPlayer) > 4.0D;

        stuckTimer = movingTooSlow ? stuckTimer + 1 : 0;

        lastChaseX = m_20185_();
        lastChaseZ = m_20189_();

        // Breaking needs canBreakBlocks and either 6 straight stuck calls or m_26571_ returning
        // true.
        if (!canBreakBlocks() || stuckTimer < 6 && !m_21573_().m_26571_()) {
            return;
        }

        if (breakBlockingBlock(targetPlayer)) {
            stuckTimer = 0;
            breakCooldown = 1;
            m_21573_().m_26573_();
        }
    }

    /**
     * Samples points ahead at 0.8, 1.35, 1.9 and 2.45 blocks, the next step of 3.0 being past 2.8.
     * At each point it checks three lateral offsets and three heights, 36 positions in all, and
     * stops after 9 breaks. A position sampled twice is skipped the second time if it is already
     * air.
     */
    private boolean breakBlockingBlock(ServerPlayer targetPlayer) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        Vec3 toPlayer = new Vec3(targetPlayer.m_20185_() - m_20185_(), 0.0D, targetPlayer.m_20189_() - m_20189_());
        if (toPlayer.m_82556_() < 0.001D) {
            // When the player is straight above or below, the facing vector m_20154_ is used and
            // then flattened.
            toPlayer = m_20154_();
        }
        toPlayer = new Vec3(toPlayer.f_82479_, 0.0D, toPlayer.f_82481_).m_82541_();

        int brokenTotal = 0;
        Vec3 side = new Vec3(-toPlayer.f_82481_, 0.0D, toPlayer.f_82479_);
        for (double reach = 0.8D; reach <= 2.8D; reach += 0.55D) {
            Vec3 frontCenter = m_20182_().m_82549_(toPlayer.m_82490_(reach));
            for (int offset = -1; offset <= 1; offset++) {
                Vec3 column = frontCenter.m_82549_(side.m_82490_(offset));
                // Math.floor rather than a cast, so negative coordinates map to the right block.
                int baseX = (int) Math.floor(column.f_82479_);
                int baseZ = (int) Math.floor(column.f_82481_);
                for (int y = 0; y <= 2; y++) {
                    BlockPos pos = new BlockPos(baseX, m_20183_().m_123342_() + y, baseZ);
                    if (!canBreakBlock(serverLevel, pos)) {
                        continue;
                    }
                    serverLevel.m_46953_(pos, true, this);
                    brokenTotal++;
                    if (brokenTotal >= 9) {
                        return true;
                    }
                }
            }
        }

        return brokenTotal > 0;
    }

    private boolean canBreakBlock(ServerLevel serverLevel, BlockPos pos) {
        BlockState state = serverLevel.m_8055_(pos);
        // Breakable blocks fail both state checks and have an m_155943_ value between 0 and 8
        // inclusive; negative values are excluded.
        return !state.m_60795_()
                && !state.m_278721_()
                && state.m_60734_().m_155943_() >= 0.0F
                && state.m_60734_().m_155943_() <= 8.0F;
    }

    /**
     * Prefers the bound UUID in this level. Otherwise it binds the nearest player within
     * detectionRange. It returns null off the server.
     */
    private ServerPlayer getTargetPlayer() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        if (targetUuid != null && serverLevel.m_46003_(targetUuid) instanceof ServerPlayer targetPlayer) {
            return targetPlayer;
        }

        Player nearestPlayer = serverLevel.m_45930_(this, detectionRange());
        if (nearestPlayer instanceof ServerPlayer serverPlayer) {
            targetUuid = serverPlayer.m_20148_();
            return serverPlayer;
        }

        return null;
    }

    private ServerPlayer getWatchingPlayer() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        // Returns the first qualifying player in list order, so with several watchers the earliest
        // one listed becomes the target.
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_6084_() && !player.m_7500_() && !player.m_5833_() && playerLooks(player, this)) {
                return player;
            }
        }

        return null;
    }

    private void lookAtPlayer(ServerPlayer player) {
        double dx = player.m_20185_() - m_20185_();
        double dz = player.m_20189_() - m_20189_();
        // atan2(dz, dx) minus 90 gives the yaw. Example: a player due +z gives 90 − 90 = 0, and a
        // player due +x gives −90.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        m_146922_(yaw);
        // Setting the previous and body/head yaw fields too removes any interpolated turn.
        f_19859_ = yaw;
        f_20883_ = yaw;
        f_20885_ = yaw;
        m_21563_().m_24960_(player, 30.0F, 30.0F);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Rejects every damage call, so hurtNearbyPlayers' own hits cannot land on another stalker
        // through this path.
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

    public static boolean playerLooks(Player player, LivingEntity entity) {
        // Compared squared: 48 blocks.
        if (player.m_20280_(entity) > 48.0D * 48.0D) {
            return false;
        }

        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 toEntity = entity.m_20182_()
                .m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D)
                .m_82546_(player.m_146892_());
        // The aim point is at 55% of the entity's height. A dot product above 0.78 means the look
        // direction is within about 38.7 degrees of it.
        return look.m_82526_(toEntity.m_82541_()) > 0.78D && hasClearViewThroughAirOrGlass(player, entity);
    }

    /**
     * Marches from the eye in 0.18 steps, skipping both endpoints. Example: a 10-block span gives
     * ceil(55.6) = 56 samples, so points 1 to 55 are tested. Any non-air block that isn't a listed
     * window blocks the view.
     */
    private static boolean hasClearViewThroughAirOrGlass(Player player, LivingEntity entity) {
        Vec3 from = player.m_146892_();
        Vec3 to = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D);
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        if (length <= 0.01D) {
            return true;
        }

        Vec3 step = delta.m_82541_().m_82490_(0.18D);
        int samples = Math.max(1, (int) Math.ceil(length / 0.18D));
        for (int i = 1; i < samples; i++) {
            Vec3 point = from.m_82549_(step.m_82490_(i));
            BlockPos pos = BlockPos.m_274446_(point);
            BlockState state = player.m_9236_().m_8055_(pos);
            if (!state.m_60795_() && !isVisionTransparentWindow(state)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same march in the other direction, from the stalker's 55% height to the player's eye. Here
     * glass also blocks, since any block whose m_60812_ shape is not empty stops the attack.
     */
    private static boolean hasClearAttackPath(Player player, LivingEntity entity) {
        Vec3 from = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D);
        Vec3 to = player.m_146892_();
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        if (length <= 0.01D) {
            return true;
        }

        Vec3 step = delta.m_82541_().m_82490_(0.18D);
        int samples = Math.max(1, (int) Math.ceil(length / 0.18D));
        for (int i = 1; i < samples; i++) {
            BlockPos pos = BlockPos.m_274446_(from.m_82549_(step.m_82490_(i)));
            BlockState state = player.m_9236_().m_8055_(pos);
            if (!state.m_60812_(player.m_9236_(), pos).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    private static boolean isVisionTransparentWindow(BlockState state) {
        // Besides the three listed blocks, any block whose id path contains "glass" counts as
        // see-through.
        String blockPath = state.m_60734_().m_204297_().m_205785_().m_135782_().m_135815_();
        return state.m_60713_(Blocks.f_50058_)
                || state.m_60713_(Blocks.f_50185_)
                || state.m_60713_(Blocks.f_152498_)
                || blockPath.contains("glass");
    }
}
