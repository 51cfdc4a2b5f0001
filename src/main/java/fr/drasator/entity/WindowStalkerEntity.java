/*
 * A hostile mob that first shows in a window and then either slides out of view or, once armed,
 * hides until it is sent behind a player to stalk, freeze and chase them. Its state is split in
 * two. Synced data holds the phase, slide, direction, warning and seen flags that the client
 * renderer reads. Server-only fields hold the timers and the target UUID. Outside callers drive
 * the window part through chooseWindowVariant or setSlidesUp, armWindowAmbush or startSlideDown,
 * then beginAmbush. Each server tick either holds it at the window, animates the slide, or runs
 * the stalking, startle and chase sequence until the target is lost or the chase expires.
 */
package fr.drasator.entity;

import fr.drasator.DrasatorMod;
import fr.drasator.ai.WindowStalkerGoal;
import fr.drasator.events.DrasaTorEncounterManager;
import fr.drasator.events.MonsterSpawnRules;
import fr.drasator.init.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WindowStalkerEntity extends Monster {
    /**
     * Kept in synced data rather than plain fields because the renderer reads isVanishing, the
     * phase and slidesUp on the client to choose position, size and texture.
     */
    private static final EntityDataAccessor<Boolean> DATA_VANISHING =
            SynchedEntityData.m_135353_(WindowStalkerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SLIDE_UP =
            SynchedEntityData.m_135353_(WindowStalkerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(WindowStalkerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WARNING_TICKS =
            SynchedEntityData.m_135353_(WindowStalkerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_AMBUSH_ARMED =
            SynchedEntityData.m_135353_(WindowStalkerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SEEN_AT_WINDOW =
            SynchedEntityData.m_135353_(WindowStalkerEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Length of the slide animation in ticks; the eased offset reaches its full 2.2 blocks when
     * vanishTimer hits this value.
     */
    private static final int VANISH_TIME = 50;
    /**
     * Phases only move forward: window to stalking (beginAmbush), stalking to startle (player
     * looks), startle to chase (after STARTLE_TIME). Nothing sets PHASE_WINDOW again after the
     * initial default.
     */
    public static final int PHASE_WINDOW = 0;
    public static final int PHASE_STALKING = 1;
    public static final int PHASE_STARTLE = 2;
    public static final int PHASE_CHASING = 3;
    /**
     * Tick limits measured with phaseTimer: the startle freeze lasts 20 ticks, and the chase ends
     * by removing the entity after 500.
     */
    private static final int STARTLE_TIME = 20;
    private static final int CHASE_TIME = 500;
    private int vanishTimer;
    private int phaseTimer;
    private @Nullable UUID targetUuid;
    /**
     * The slide start is captured once so every tick places the entity at start plus an eased
     * offset instead of adding to its current position.
     */
    private double vanishStartX;
    private double vanishStartY;
    private double vanishStartZ;
    private boolean vanishSoundPlayed;

    /**
     * Starts invisible and flagged through m_20331_; tick re-applies m_20331_ every server tick.
     */
    public WindowStalkerEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 0;
        this.m_20331_(true);
        this.m_6842_(true);
        if (!level.f_46443_) DrasatorMod.LOGGER.info("[WindowStalker] spawned at {}", this.m_20183_());
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_VANISHING, false);
        this.f_19804_.m_135372_(DATA_SLIDE_UP, false);
        this.f_19804_.m_135372_(DATA_PHASE, PHASE_WINDOW);
        this.f_19804_.m_135372_(DATA_WARNING_TICKS, 0);
        this.f_19804_.m_135372_(DATA_AMBUSH_ARMED, false);
        this.f_19804_.m_135372_(DATA_SEEN_AT_WINDOW, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.38D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * The melee goal only acts once a target is set, and only beginChase and the chase branch of
     * tickAmbush set one; stalking and startle clear it.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(0, new OpenDoorGoal(this, true));
        this.f_21345_.m_25352_(0, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(1, new WindowStalkerGoal(this));
    }

    public boolean isVanishing() {
        return this.f_19804_.m_135370_(DATA_VANISHING);
    }

    public boolean slidesUp() {
        return this.f_19804_.m_135370_(DATA_SLIDE_UP);
    }

    /**
     * A random coin flip picks whether the slide moves up or down, which also selects the rising
     * or the default window texture.
     */
    public void chooseWindowVariant() {
        this.f_19804_.m_135381_(DATA_SLIDE_UP, this.f_19796_.m_188499_());
    }

    public void setSlidesUp(boolean slidesUp) {
        this.f_19804_.m_135381_(DATA_SLIDE_UP, slidesUp);
    }

    public int getPhase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    public boolean isAtWindow() {
        return this.getPhase() == PHASE_WINDOW;
    }

    public boolean isChasing() {
        return this.getPhase() == PHASE_CHASING;
    }

    /**
     * True for stalking, startle and chase alike, so the larger hitbox and the camera-facing
     * render apply from the moment of the ambush.
     */
    public boolean isAmbushing() {
        return this.getPhase() != PHASE_WINDOW;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Only takes effect when the size is refreshed, which is why every phase change calls
        // m_6210_.
        return this.isAmbushing() ? EntityDimensions.m_20398_(0.58F, 1.74F) : super.m_6972_(pose);
    }

    public int getWarningTicks() {
        return this.f_19804_.m_135370_(DATA_WARNING_TICKS);
    }

    public void setWarningTicks(int ticks) {
        this.f_19804_.m_135381_(DATA_WARNING_TICKS, Math.max(0, ticks));
    }

    public boolean isAmbushArmed() {
        return this.f_19804_.m_135370_(DATA_AMBUSH_ARMED);
    }

    public boolean hasBeenSeenAtWindow() {
        return this.f_19804_.m_135370_(DATA_SEEN_AT_WINDOW);
    }

    /**
     * Does nothing during the opening phase, and only the first call acts. Because armed is set
     * before the slide starts, the slide ends by hiding the entity instead of removing it. The
     * warning count is then set to 200.
     */
    public void armWindowAmbush() {
        if (this.m_9236_() instanceof ServerLevel serverLevel && MonsterSpawnRules.isOpeningPhase(serverLevel)) return;
        if (!this.isAmbushArmed()) {
            this.f_19804_.m_135381_(DATA_AMBUSH_ARMED, true);
            this.startSlideDown();
            this.f_19804_.m_135381_(DATA_WARNING_TICKS, 200);
        }
    }

    /**
     * Ignored during the opening phase. It clears the warning, armed and slide state and undoes
     * the window flags that tick sets (f_19794_ and m_20242_). It then teleports the entity behind
     * the player and sets options on the ground navigation before stalking pathing begins.
     */
    public void beginAmbush(ServerPlayer player) {
        if (this.m_9236_() instanceof ServerLevel serverLevel && MonsterSpawnRules.isOpeningPhase(serverLevel)) return;
        this.targetUuid = player.m_20148_();
        this.f_19804_.m_135381_(DATA_WARNING_TICKS, 0);
        this.f_19804_.m_135381_(DATA_AMBUSH_ARMED, false);
        this.f_19804_.m_135381_(DATA_VANISHING, false);
        this.f_19804_.m_135381_(DATA_PHASE, PHASE_STALKING);
        this.phaseTimer = 0;
        this.m_6210_();
        this.m_6842_(false);
        this.m_21557_(false);
        this.f_19794_ = false;
        this.m_20242_(false);
        this.moveBehind(player);
        if (this.m_21573_() instanceof GroundPathNavigation nav) {
            nav.m_26477_(true);
            nav.m_148214_(true);
        }
    }

    /**
     * Stops pathing and clears the target so the melee goal cannot fire while the startle branch
     * of tickAmbush holds it still for STARTLE_TIME ticks.
     */
    private void beginStartle(ServerPlayer player) {
        this.f_19804_.m_135381_(DATA_PHASE, PHASE_STARTLE);
        this.phaseTimer = 0;
        this.m_6210_();
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.lookAt(player);
    }

    /**
     * Reports the chase to the encounter manager once, on entry, then sets the player as target so
     * the melee goal engages.
     */
    private void beginChase(ServerPlayer player) {
        this.f_19804_.m_135381_(DATA_PHASE, PHASE_CHASING);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            DrasaTorEncounterManager.recordChase(serverLevel, DrasaTorEncounterManager.MonsterId.WINDOW_STALKER);
        }
        this.phaseTimer = 0;
        this.m_6210_();
        this.m_6710_(player);
    }

    /**
     * Returns early while a slide is running, so repeated calls do not restart the animation. The
     * warning count is zeroed only for an unarmed slide, which will end in removal.
     */
    public void startSlideDown() {
        if (this.isVanishing()) return;
        this.vanishStartX = this.m_20185_();
        this.vanishStartY = this.m_20186_();
        this.vanishStartZ = this.m_20189_();
        this.vanishTimer = 0;
        this.vanishSoundPlayed = false;
        this.f_19804_.m_135381_(DATA_VANISHING, true);
        if (!this.isAmbushArmed()) this.f_19804_.m_135381_(DATA_WARNING_TICKS, 0);
        this.m_6842_(false);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.f_19789_ = 0.0f;
    }

    public void playKnock() {
        this.m_5496_(ModSounds.KNOCKING_2.get(), 1.5f, 1.0f);
    }

    /**
     * Unlike playKnock, this plays at the window block with no excluded player, so the sound comes
     * from the window rather than from the entity's own position.
     */
    public void playKnockAt(BlockPos windowPos) {
        this.m_9236_().m_5594_(null, windowPos, ModSounds.KNOCKING_2.get(), SoundSource.HOSTILE, 1.7f, 1.0f);
    }

    public void playSeen() {
        this.f_19804_.m_135381_(DATA_SEEN_AT_WINDOW, true);
        this.m_5496_(ModSounds.SPOTTED_4.get(), 1.6f, 1.0f);
    }

    /**
     * All behaviour runs on the server only. Clients just receive the synced data and the position
     * updates.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        this.m_20331_(true);
        this.f_19789_ = 0.0f;
        if (this.getPhase() != PHASE_WINDOW) {
            this.tickAmbush();
        } else if (!this.isVanishing()) {
            // Idle at the window: re-applies the window flags and zeroes motion each tick so it
            // stays fixed in place.
            this.f_19794_ = true;
            this.m_20242_(true);
            this.m_20334_(0.0D, 0.0D, 0.0D);
        } else {
            this.vanishTimer++;
            this.f_19794_ = true;
            this.m_20242_(true);
            this.f_19789_ = 0.0f;
            if (!this.vanishSoundPlayed) {
                this.vanishSoundPlayed = true;
            }
            // Quadratic easing: at vanishTimer 25, p is 0.5 and eased is 0.25, so the offset is
            // ±0.55 blocks. At 50 or later it is the full ±2.2.
            double p = Math.min(1.0, (double) this.vanishTimer / VANISH_TIME);
            double eased = p * p;
            this.m_7678_(this.vanishStartX, this.vanishStartY + (this.slidesUp() ? 2.2 : -2.2) * eased, this.vanishStartZ, this.m_146908_(), this.m_146909_());
            if (this.vanishTimer >= VANISH_TIME) {
                // An armed slide ends hidden and still in PHASE_WINDOW with vanishing off, so the
                // idle branch holds it until beginAmbush. An unarmed slide removes the entity.
                if (this.isAmbushArmed()) {
                    this.f_19804_.m_135381_(DATA_VANISHING, false);
                    this.m_6842_(true);
                    this.m_20256_(Vec3.f_82478_);
                } else {
                    this.m_146870_();
                }
            }
        }
    }

    /**
     * Removes the entity if the opening phase has started or the target can no longer be resolved,
     * so an ambush never continues without a valid player.
     */
    private void tickAmbush() {
        if (this.m_9236_() instanceof ServerLevel serverLevel && MonsterSpawnRules.isOpeningPhase(serverLevel)) {
            this.m_146870_();
            return;
        }
        ServerPlayer target = this.getTargetPlayer();
        if (target == null) {
            this.m_146870_();
            return;
        }
        this.f_19794_ = false;
        this.m_20242_(false);
        this.m_6842_(false);
        // Counts ticks within the current phase; each begin method resets it to zero.
        this.phaseTimer++;

        if (this.getPhase() == PHASE_STALKING) {
            this.m_6710_(null);
            this.lookAt(target);
            this.m_21573_().m_5624_(target, 1.05D);
            this.openNearbyDoors();
            // The move to startle happens as soon as any sampled body point is seen, even on the
            // first stalking tick.
            if (playerLooksAtMe(target)) this.beginStartle(target);
            return;
        }

        if (this.getPhase() == PHASE_STARTLE) {
            this.m_20256_(Vec3.f_82478_);
            this.lookAt(target);
            if (this.phaseTimer >= STARTLE_TIME) this.beginChase(target);
            return;
        }

        if (this.getPhase() == PHASE_CHASING) {
            this.m_6710_(target);
            this.m_21573_().m_5624_(target, 1.25D);
            this.openNearbyDoors();
            this.lookAt(target);
            // Re-applied every chase tick with a 40-tick duration, so the effect stays active
            // while chasing and runs out about 40 ticks after the entity is gone.
            target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_216964_, 40, 0, false, false));
            if (this.phaseTimer >= CHASE_TIME) this.m_146870_();
        }
    }

    /**
     * Flattens the look vector to horizontal and falls back to +Z when the player looks straight
     * up or down. It places the entity 4 blocks behind, with the player's yaw so it faces the
     * player's back. Example: a player at (10,64,10) looking along +X gives a wanted point of
     * (6,64,10).
     */
    private void moveBehind(ServerPlayer player) {
        Vec3 dir = new Vec3(player.m_20252_(1.0f).f_82479_, 0.0, player.m_20252_(1.0f).f_82481_);
        if (dir.m_82556_() < 0.001) dir = new Vec3(0.0, 0.0, 1.0);
        dir = dir.m_82541_();
        Vec3 wanted = player.m_20182_().m_82546_(dir.m_82490_(4.0));
        BlockPos base = BlockPos.m_274446_(wanted);
        BlockPos safe = this.findSafePosition(base);
        this.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, player.m_146908_(), 0.0f);
    }

    /**
     * Scans from 2 above to 3 below the base, top first, and returns the first cell whose feet and
     * head blocks pass m_60795_ and whose block below passes m_60804_. If none of the six cells
     * match, the base cell is used unchanged.
     */
    private BlockPos findSafePosition(BlockPos base) {
        for (int y = 2; y >= -3; y--) {
            BlockPos feet = base.m_7918_(0, y, 0);
            if (this.m_9236_().m_8055_(feet).m_60795_() && this.m_9236_().m_8055_(feet.m_7494_()).m_60795_()
                    && this.m_9236_().m_8055_(feet.m_7495_()).m_60804_(this.m_9236_(), feet.m_7495_())) {
                return feet;
            }
        }
        return base;
    }

    /**
     * Checks a 3×3 box from foot level up two blocks and sets OPEN on any closed door, so doors
     * along the path open by direct state change.
     */
    private void openNearbyDoors() {
        BlockPos center = this.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, 0, -1), center.m_7918_(1, 2, 1))) {
            BlockState state = this.m_9236_().m_8055_(pos);
            if (state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52727_) && !state.<Boolean>m_61143_(DoorBlock.f_52727_)) {
                this.m_9236_().m_7731_(pos, state.m_61124_(DoorBlock.f_52727_, true), 10);
            }
        }
    }

    /**
     * Returns null off the server, before an ambush, or when the player is missing or fails the
     * m_6084_, m_7500_ or m_5833_ checks. Any null ends the ambush in tickAmbush.
     */
    private @Nullable ServerPlayer getTargetPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.targetUuid == null) return null;
        return serverLevel.m_46003_(this.targetUuid) instanceof ServerPlayer player && player.m_6084_() && !player.m_7500_() && !player.m_5833_()
                ? player : null;
    }

    /**
     * Ignores players more than 40 blocks away (1600 squared). Otherwise it tests 12 points: four
     * heights times three offsets along a sideways axis perpendicular to the line toward the
     * player. With width 0.58, 0.58×0.65 is about 0.377, so the 0.45 minimum sets the side spread.
     */
    private boolean playerLooksAtMe(Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 center = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.5, 0.0);
        if (eye.m_82557_(center) > 1600.0) return false;
        Vec3 look = player.m_20252_(1.0f).m_82541_();

        Vec3 horizontalToPlayer = new Vec3(
                player.m_20185_() - this.m_20185_(),
                0.0,
                player.m_20189_() - this.m_20189_()
        );
        if (horizontalToPlayer.m_82556_() < 0.001) horizontalToPlayer = new Vec3(0.0, 0.0, 1.0);
        else horizontalToPlayer = horizontalToPlayer.m_82541_();

        Vec3 side = new Vec3(-horizontalToPlayer.f_82481_, 0.0, horizontalToPlayer.f_82479_);
        double halfWidth = Math.max(0.45, this.m_20205_() * 0.65);
        double[] heightRatios = {0.18, 0.45, 0.72, 0.92};
        double[] sideOffsets = {-halfWidth, 0.0, halfWidth};

        // Sample a grid of points across the body; any point in the view cone with a clear line of sight counts.
        for (double ratio : heightRatios) {
            for (double sideOffset : sideOffsets) {
                Vec3 target = this.m_20182_()
                        .m_82520_(0.0, this.m_20206_() * ratio, 0.0)
                        .m_82549_(side.m_82490_(sideOffset));
                Vec3 eyeToTarget = target.m_82546_(eye);
                if (eyeToTarget.m_82556_() < 0.001) return true;
                // A point counts only if it lies within about 40° of the look direction, since its
                // cosine must exceed 0.76.
                if (look.m_82526_(eyeToTarget.m_82541_()) <= 0.76) continue;
                if (this.canSeePoint(player, eye, target)) return true;
            }
        }
        return false;
    }

    /**
     * Collider shapes are checked and fluids ignored. A block hit within 0.3 blocks of the point
     * (0.09 squared) still counts as visible, so points just inside a surface are not rejected.
     */
    private boolean canSeePoint(Player player, Vec3 eye, Vec3 target) {
        BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player
        ));
        return blockHit.m_6662_() == HitResult.Type.MISS || blockHit.m_82450_().m_82557_(target) <= 0.09;
    }

    private void lookAt(LivingEntity target) {
        this.m_21563_().m_24960_(target, 50.0F, 50.0F);
    }

    /**
     * Every damage attempt is rejected, regardless of source or amount.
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
}
