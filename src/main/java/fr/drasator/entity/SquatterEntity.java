/*
 * A server-side hostile mob runs a scripted sequence against one player. It watches from outside,
 * and once it finds a door and a nearby container it walks in, removes items a few at a time, and,
 * if the player catches it looking, holds the player still through two scare phases before leaving
 * through a window or by sinking into the ground. The phase lives in synchronized entity data,
 * while timers, the target and remembered positions are plain fields updated only on the side
 * where m_8119_ does its work. Each such tick advances phaseTimer and dispatches to one tick
 * method; changePhase switches phase and resets that timer.
 */
package fr.drasator.entity;

import fr.drasator.init.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public class SquatterEntity extends Monster {
    /**
     * Phase ids stored in DATA_PHASE. Their numeric order matters: hasBeenNoticed treats every
     * value from PHASE_FROZEN (5) upward as "spotted", so a new phase must be numbered on the
     * correct side of 5.
     */
    public static final int PHASE_WATCHING = 0;
    public static final int PHASE_FLEEING = 1;
    public static final int PHASE_ENTERING = 2;
    public static final int PHASE_TO_CHEST = 3;
    public static final int PHASE_STEALING = 4;
    public static final int PHASE_FROZEN = 5;
    public static final int PHASE_SCARE_1 = 6;
    public static final int PHASE_SCARE_2 = 7;
    public static final int PHASE_ESCAPE = 8;
    public static final int PHASE_DIGGING = 9;

    /**
     * Current phase id, registered with PHASE_WATCHING in m_8097_ and written only by
     * setupForPlayer and changePhase.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(SquatterEntity.class, EntityDataSerializers.f_135028_);

    /**
     * All durations are ticks at 20 per second. Watching gives up after 1800 ticks (90 s),
     * stealing ends after 600 ticks (30 s), and the flee-on-look check waits 60 ticks (3 s).
     */
    private static final int WATCH_LIFETIME = 20 * 90;
    private static final int LOOK_FLEE_GRACE_TICKS = 60;
    private static final int STEAL_TIME = 20 * 30;
    /**
     * Both speeds go to navigation and into forceMoveTo's push formula min(0.22, 0.10 + speed *
     * 0.08). For 1.12 that gives 0.1896 blocks per tick; for 0.92 it gives 0.1736.
     */
    private static final double FLEE_SPEED = 1.12D;
    private static final double WALK_SPEED = 0.92D;

    /**
     * Set by setupForPlayer; while it is null or does not resolve to a valid player,
     * getTargetPlayer falls back to the nearest one.
     */
    private UUID targetUuid;
    /**
     * Search origin while watching, and the point that findWindowExit picks an exit farthest from.
     */
    private BlockPos homeCenter;
    /**
     * doorPos and chestPos are set together when entering begins. closeChest clears chestPos, so
     * closing twice does nothing, and later phases that test chestPos react to its absence.
     */
    private BlockPos doorPos;
    private BlockPos chestPos;
    private BlockPos escapeWindow;
    /**
     * Parallel lists: entry i of dugStates is the state that stood at entry i of dugBlocks.
     * beginDigging fills them top to bottom and tickDigging reads them in reverse.
     */
    private final List<BlockPos> dugBlocks = new ArrayList<>();
    private final List<BlockState> dugStates = new ArrayList<>();
    /**
     * phaseTimer counts ticks since the last changePhase. stealTimer and stealItemTimer are not
     * touched by changePhase; only setupForPlayer zeroes them.
     */
    private int phaseTimer;
    private int stealTimer;
    private int stealItemTimer;
    /**
     * Length of PHASE_SCARE_1 in ticks; changePhase redraws it every time that phase is entered.
     */
    private int scareDelayTicks;

    public SquatterEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_274367_(1.1F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, PHASE_WATCHING);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0D, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 28.0D)
                .m_22268_(Attributes.f_22279_, 0.34D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22277_, 96.0D)
                .m_22268_(Attributes.f_22278_, 0.7D);
    }

    /**
     * Binds the entity to one player and home block and restarts the sequence from watching with
     * all timers cleared. It should be called right after spawning; otherwise m_8119_ falls back
     * to the nearest player and that player's position.
     */
    public void setupForPlayer(ServerPlayer player, BlockPos homeCenter) {
        this.targetUuid = player.m_20148_();
        this.homeCenter = homeCenter.m_7949_();
        this.f_19804_.m_135381_(DATA_PHASE, PHASE_WATCHING);
        this.phaseTimer = 0;
        this.stealTimer = 0;
        this.stealItemTimer = 0;
        this.scareDelayTicks = 80;
        lookAtPlayer(player);
    }

    public int getPhase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    /**
     * True only during PHASE_SCARE_2. It reads the synchronized phase rather than a plain field.
     */
    public boolean makesScreenBlack() {
        return getPhase() == PHASE_SCARE_2;
    }

    /**
     * Per-tick driver; its body runs only when m_9236_().f_46443_ is false. The order matters: the
     * target is resolved first, then home is filled in, then the proximity exit is checked, and
     * only then is phaseTimer advanced and the phase dispatched.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            ServerPlayer target = getTargetPlayer();
            // With no usable player the entity calls m_146870_ and does nothing else this tick.
            if (target == null) {
                this.m_146870_();
                return;
            }
            // Fallback when setupForPlayer was never called: home becomes the target's current
            // block.
            if (this.homeCenter == null) {
                this.homeCenter = target.m_20183_().m_7949_();
            }

            // Once spotted, vanish as soon as the player gets close; one digging down fills its hole first
            if (hasBeenNoticed() && getPhase() != PHASE_DIGGING && this.m_20280_(target) < 9.0D) {
                // 9.0 is a squared distance, so this fires within 3 blocks. It covers escape and
                // every scare phase, but digging is excluded so its hole still gets refilled.
                closeChest(target);
                this.m_146870_();
                return;
            }

            // Incremented before dispatch, so the first tick of a freshly entered phase sees
            // phaseTimer == 1.
            this.phaseTimer++;
            switch (getPhase()) {
                case PHASE_WATCHING -> tickWatching(target);
                case PHASE_FLEEING -> tickFleeing(target);
                case PHASE_ENTERING -> tickEntering(target);
                case PHASE_TO_CHEST -> tickToChest(target);
                case PHASE_STEALING -> tickStealing(target);
                case PHASE_FROZEN -> tickFrozen(target);
                case PHASE_SCARE_1 -> tickScareOne(target);
                case PHASE_SCARE_2 -> tickScareTwo(target);
                case PHASE_ESCAPE -> tickEscape(target);
                case PHASE_DIGGING -> tickDigging();
                // Any unknown phase id ends the entity.
                default -> this.m_146870_();
            }
        }
    }

    /**
     * Stands still facing the player and repeats the door and container searches every tick. The
     * door search first covers 10 blocks around itself (3528 positions), then 18 around home
     * (10952). The container search covers 22 around the door, or around home when no door was
     * found (20250 positions). It commits to entering only when both a door and a container are
     * found; otherwise, after the grace period, being looked at makes it flee.
     */
    private void tickWatching(ServerPlayer target) {
        lookAtPlayer(target);
        this.m_20256_(Vec3.f_82478_);

        if (this.phaseTimer > WATCH_LIFETIME) {
            this.m_146870_();
            return;
        }

        BlockPos origin = this.homeCenter == null ? this.m_20183_() : this.homeCenter;
        BlockPos door = findNearestDoor(this.m_20183_(), 10);
        if (door == null) {
            door = findNearestDoor(origin, 18);
        }
        BlockPos chest = findNearestChest(door == null ? origin : door, 22);

        // 256.0 is 16 squared. A player 20 blocks from origin (400 ≥ 256) triggers entry at once,
        // with no wait for the 40-tick delay.
        if (door != null && chest != null && (this.phaseTimer >= 40 || target.m_20183_().m_123331_(origin) >= 256.0D)) {
            this.doorPos = door;
            this.chestPos = chest;
            openDoor(door);
            changePhase(PHASE_ENTERING);
        } else if (this.phaseTimer >= LOOK_FLEE_GRACE_TICKS && playerLooks(target, this)) {
            beginFlee(target);
        }
    }

    /**
     * Ends once more than 70 blocks away (the squared test) or after 240 ticks (12 s) of fleeing.
     */
    private void tickFleeing(ServerPlayer target) {
        moveAwayFrom(target, FLEE_SPEED);
        if (this.m_20280_(target) > 70.0D * 70.0D || this.phaseTimer > 20 * 12) {
            this.m_146870_();
        }
    }

    /**
     * The door is re-opened each tick; openDoor returns early when the door is already open.
     * Within about 2.24 blocks (squared 5.0), or after 40 ticks, the entity is teleported through
     * the door instead of walking further.
     */
    private void tickEntering(ServerPlayer target) {
        if (this.doorPos == null || this.chestPos == null) {
            beginFlee(target);
            return;
        }

        openDoor(this.doorPos);
        forceMoveTo(this.doorPos, WALK_SPEED);
        if (this.m_20183_().m_123331_(this.doorPos) <= 5.0D || this.phaseTimer > 40) {
            moveThroughDoor();
            changePhase(PHASE_TO_CHEST);
        }
    }

    /**
     * Within about 2.65 blocks (squared 7.0), or after 60 ticks, it snaps beside the chest. The
     * phase is switched before openChest, and stealing starts the next tick.
     */
    private void tickToChest(ServerPlayer target) {
        if (this.chestPos == null) {
            beginFlee(target);
            return;
        }

        forceMoveTo(this.chestPos, WALK_SPEED);
        if (this.m_20183_().m_123331_(this.chestPos) <= 7.0D || this.phaseTimer > 60) {
            snapInFrontOfChest(this.chestPos);
            changePhase(PHASE_STEALING);
            openChest(target);
        }
    }

    /**
     * Stays facing the chest while both steal timers run. The look check comes before item
     * removal, so nothing is taken on the tick it is caught. One batch is taken every 40 ticks,
     * which gives up to 15 batches over the 600-tick limit.
     */
    private void tickStealing(ServerPlayer target) {
        if (this.chestPos == null) {
            beginEscape(target);
            return;
        }

        lookAt(this.chestPos.m_123341_() + 0.5D, this.chestPos.m_123342_() + 0.5D, this.chestPos.m_123343_() + 0.5D);
        this.m_20256_(Vec3.f_82478_);
        this.stealTimer++;
        this.stealItemTimer++;

        // After closeChest, chestPos may be null, which is why tickStealing and tickToChest guard
        // against it.
        if (playerLooks(target, this)) {
            closeChest(target);
            changePhase(PHASE_FROZEN);
            return;
        }

        if (this.stealItemTimer >= 40) {
            this.stealItemTimer = 0;
            stealOneItem();
        }

        if (this.stealTimer >= STEAL_TIME) {
            closeChest(target);
            beginEscape(target);
        }
    }

    /**
     * Holds the player for 40 ticks (2 s) before the first scare phase.
     */
    private void tickFrozen(ServerPlayer target) {
        lookAtPlayer(target);
        this.m_20256_(Vec3.f_82478_);
        freezeTarget(target);
        if (this.phaseTimer >= 40) {
            changePhase(PHASE_SCARE_1);
        }
    }

    /**
     * Waits the randomly drawn scareDelayTicks, then plays the SQUATTER sound at volume 2.0.
     */
    private void tickScareOne(ServerPlayer target) {
        lookAtPlayer(target);
        this.m_20256_(Vec3.f_82478_);
        freezeTarget(target);
        if (this.phaseTimer >= this.scareDelayTicks) {
            this.m_5496_(ModSounds.SQUATTER.get(), 2.0F, 1.0F);
            changePhase(PHASE_SCARE_2);
        }
    }

    /**
     * The 45-tick effect is reapplied every tick for 20 ticks. Once escape begins it therefore
     * lasts about 25 more ticks.
     */
    private void tickScareTwo(ServerPlayer target) {
        lookAtPlayer(target);
        this.m_20256_(Vec3.f_82478_);
        freezeTarget(target);
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0, false, false));
        if (this.phaseTimer >= 20) {
            beginEscape(target);
        }
    }

    /**
     * The window is normally found by beginEscape, which moves to digging when none exists, so
     * this search only runs if escapeWindow is still null. Within about 2.45 blocks (squared 6.0),
     * or after 100 ticks, the window is broken and the entity ends.
     */
    private void tickEscape(ServerPlayer target) {
        if (this.escapeWindow == null) {
            this.escapeWindow = findNearestWindow(this.m_20183_(), 24);
        }
        if (this.escapeWindow == null) {
            beginDigging();
            return;
        }

        forceMoveTo(this.escapeWindow, FLEE_SPEED);
        if (this.m_20183_().m_123331_(this.escapeWindow) <= 6.0D || this.phaseTimer > 100) {
            breakWindowAndPassThrough(this.escapeWindow);
            this.m_146870_();
        }
    }

    /**
     * Waits 20 ticks in the hole before restoring the dug blocks and ending.
     */
    private void tickDigging() {
        this.m_20256_(Vec3.f_82478_);
        if (this.phaseTimer >= 20) {
            // Refill the hole from the bottom up, leaving anything already replaced alone
            for (int i = this.dugBlocks.size() - 1; i >= 0; i--) {
                BlockPos pos = this.dugBlocks.get(i);
                if (this.m_9236_().m_8055_(pos).m_60795_()) {
                    this.m_9236_().m_7731_(pos, this.dugStates.get(i), 3);
                }
            }
            this.m_146870_();
        }
    }

    private void beginFlee(ServerPlayer target) {
        changePhase(PHASE_FLEEING);
        this.m_21557_(false);
        moveAwayFrom(target, FLEE_SPEED);
    }

    /**
     * The window search spans 24 blocks horizontally and 5 down to 6 up; if none qualifies,
     * digging starts in the same tick.
     */
    private void beginEscape(ServerPlayer target) {
        changePhase(PHASE_ESCAPE);
        this.m_21557_(false);
        this.escapeWindow = findNearestWindow(this.m_20183_(), 24);
        if (this.escapeWindow == null) {
            beginDigging();
        }
    }

    /**
     * Digs straight down from its own block. A position is skipped when m_60795_ is true or its
     * m_60800_ value is negative, but the loop still goes on to the next depth. For example, if
     * only depths 1 and 2 are dug, the entity is moved to depth 2's y plus 0.05, the lowest
     * recorded entry. If nothing is dug it stays put and simply waits out tickDigging.
     */
    private void beginDigging() {
        changePhase(PHASE_DIGGING);
        this.m_21557_(false);
        this.dugBlocks.clear();
        this.dugStates.clear();
        // Remove up to three breakable blocks below and sink into the hole
        for (int depth = 1; depth <= 3; depth++) {
            BlockPos pos = this.m_20183_().m_6625_(depth);
            BlockState state = this.m_9236_().m_8055_(pos);
            if (state.m_60795_() || state.m_60800_(this.m_9236_(), pos) < 0.0F) {
                continue;
            }
            this.dugBlocks.add(pos.m_7949_());
            this.dugStates.add(state);
            this.m_9236_().m_46953_(pos, false, this);
        }
        if (!this.dugBlocks.isEmpty()) {
            BlockPos bottom = this.dugBlocks.get(this.dugBlocks.size() - 1);
            this.m_7678_(this.m_20185_(), bottom.m_123342_() + 0.05D, this.m_20189_(), this.m_146908_(), this.m_146909_());
        }
    }

    /**
     * Every phase switch goes through here so phaseTimer restarts at 0. On entering SCARE_1 the
     * delay is redrawn as 20 × (4 + f_19796_.m_188503_(4)), a whole number of seconds.
     */
    private void changePhase(int phase) {
        this.f_19804_.m_135381_(DATA_PHASE, phase);
        this.phaseTimer = 0;
        if (phase == PHASE_SCARE_1) {
            this.scareDelayTicks = 20 * (4 + this.f_19796_.m_188503_(4));
        }
    }

    /**
     * True for FROZEN, SCARE_1, SCARE_2, ESCAPE and DIGGING, the phases numbered 5 to 9.
     */
    private boolean hasBeenNoticed() {
        return getPhase() >= PHASE_FROZEN;
    }

    /**
     * Zeroes the player's horizontal motion but keeps the vertical component, so falling is not
     * stopped, then sets f_19864_. It is called every tick of the three scare phases.
     */
    private void freezeTarget(ServerPlayer target) {
        target.m_20334_(0.0D, target.m_20184_().f_82480_, 0.0D);
        target.f_19864_ = true;
    }

    /**
     * Takes from the container at chestPos, and returns without effect if there is none or every
     * slot is empty. A random non-empty slot is chosen and the count is clamped between 1 and the
     * stack size: with a stack of 2 and a roll of 3 it takes 2. The removed items are not kept by
     * this entity.
     */
    private void stealOneItem() {
        if (!(this.m_9236_().m_7702_(this.chestPos) instanceof Container container)) {
            return;
        }
        List<Integer> filled = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            if (!container.m_8020_(i).m_41619_()) {
                filled.add(i);
            }
        }
        if (filled.isEmpty()) {
            return;
        }
        int slot = filled.get(this.f_19796_.m_188503_(filled.size()));
        ItemStack stack = container.m_8020_(slot);
        int count = Math.max(1, Math.min(stack.m_41613_(), 1 + this.f_19796_.m_188503_(3)));
        stack.m_41774_(count);
        container.m_6596_();
    }

    /**
     * Acts only on a ChestBlockEntity, calling m_5856_ for the target and sending block event 1
     * with parameter 1. Other containers found by findNearestChest are still taken from, but get
     * no open event.
     */
    private void openChest(ServerPlayer target) {
        if (this.chestPos != null && this.m_9236_().m_7702_(this.chestPos) instanceof ChestBlockEntity chest) {
            chest.m_5856_(target);
            this.m_9236_().m_7696_(this.chestPos, this.m_9236_().m_8055_(this.chestPos).m_60734_(), 1, 1);
        }
    }

    /**
     * Mirror of openChest with parameter 0. chestPos is cleared only when the block is a
     * ChestBlockEntity.
     */
    private void closeChest(ServerPlayer target) {
        if (this.chestPos != null && this.m_9236_().m_7702_(this.chestPos) instanceof ChestBlockEntity chest) {
            chest.m_5785_(target);
            this.m_9236_().m_7696_(this.chestPos, this.m_9236_().m_8055_(this.chestPos).m_60734_(), 1, 0);
            this.chestPos = null;
        }
    }

    /**
     * Heads 32 blocks along the horizontal direction from the player to the entity, both through
     * navigation and by directly setting velocity 0.16 that way. When the two positions nearly
     * coincide (squared length under 0.001), it uses m_20154_ instead.
     */
    private void moveAwayFrom(ServerPlayer target, double speed) {
        Vec3 away = this.m_20182_().m_82546_(target.m_20182_());
        if (away.m_82556_() < 0.001D) {
            away = this.m_20154_();
        }
        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
        Vec3 dest = this.m_20182_().m_82549_(away.m_82490_(32.0D));
        this.m_21573_().m_26519_(dest.f_82479_, this.m_20186_(), dest.f_82481_, speed);
        lookAt(dest.f_82479_, this.m_20186_() + 1.0D, dest.f_82481_);
        this.m_20256_(away.m_82490_(0.16D));
    }

    /**
     * Stops horizontal motion once within 0.2 blocks horizontally (0.04 = 0.2 squared). Otherwise
     * it sets velocity, moves itself with m_6478_, and also sets a navigation target, all in the
     * same tick.
     */
    private void forceMoveTo(BlockPos pos, double speed) {
        Vec3 target = Vec3.m_82512_(pos);
        Vec3 delta = target.m_82546_(this.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        lookAt(target.f_82479_, target.f_82480_ + 0.4D, target.f_82481_);

        if (horizontal.m_82556_() < 0.04D) {
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            return;
        }

        // Push the entity directly in addition to pathing so it cannot get stuck
        Vec3 dir = horizontal.m_82541_();
        double horizontalSpeed = Math.min(0.22D, 0.10D + speed * 0.08D);
        this.m_20334_(dir.f_82479_ * horizontalSpeed, this.m_20184_().f_82480_, dir.f_82481_ * horizontalSpeed);
        this.m_6478_(MoverType.SELF, new Vec3(dir.f_82479_ * horizontalSpeed, 0.0D, dir.f_82481_ * horizontalSpeed));
        this.m_21573_().m_26519_(target.f_82479_, pos.m_123342_(), target.f_82481_, speed);
    }

    private void moveThroughDoor() {
        if (this.doorPos == null) {
            return;
        }
        BlockPos best = findDoorDestination();
        if (best != null) {
            this.m_7678_(best.m_123341_() + 0.5D, best.m_123342_(), best.m_123343_() + 0.5D, this.m_146908_(), this.m_146909_());
        }
    }

    // Standable spot next to the door that is closest to the chest
    private BlockPos findDoorDestination() {
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = this.doorPos.m_121945_(dir);
            if (!canStandAt(candidate)) continue;
            double score = this.chestPos == null ? 0.0D : candidate.m_123331_(this.chestPos);
            if (score < bestScore) {
                bestScore = score;
                best = candidate.m_7949_();
            }
        }
        return best;
    }

    /**
     * First tries the neighbour in the direction given by the block's f_61374_ value, then the
     * four horizontal neighbours in iteration order; if none is standable the entity stays where
     * it is.
     */
    private void snapInFrontOfChest(BlockPos chestPos) {
        BlockState state = this.m_9236_().m_8055_(chestPos);
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            Direction facing = state.m_61143_(BlockStateProperties.f_61374_);
            BlockPos front = chestPos.m_121945_(facing);
            if (canStandAt(front)) {
                this.m_7678_(front.m_123341_() + 0.5D, front.m_123342_(), front.m_123343_() + 0.5D, this.m_146908_(), this.m_146909_());
                return;
            }
        }
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = chestPos.m_121945_(dir);
            if (canStandAt(candidate)) {
                this.m_7678_(candidate.m_123341_() + 0.5D, candidate.m_123342_(), candidate.m_123343_() + 0.5D, this.m_146908_(), this.m_146909_());
                return;
            }
        }
    }

    // Free space for feet and head with solid ground underneath
    private boolean canStandAt(BlockPos pos) {
        BlockState at = this.m_9236_().m_8055_(pos);
        BlockState above = this.m_9236_().m_8055_(pos.m_7494_());
        BlockState below = this.m_9236_().m_8055_(pos.m_7495_());
        return at.m_60812_(this.m_9236_(), pos).m_83281_()
                && above.m_60812_(this.m_9236_(), pos.m_7494_()).m_83281_()
                && !below.m_60812_(this.m_9236_(), pos.m_7495_()).m_83281_();
    }

    /**
     * Returns early unless the block is a DoorBlock whose f_61446_ is currently false. An upper
     * half is redirected to the block below, then both halves are set true with flag 10. The sound
     * plays whenever that early return is not taken.
     */
    private void openDoor(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        if (!(state.m_60734_() instanceof DoorBlock) || !state.m_61138_(BlockStateProperties.f_61446_)
                || state.m_61143_(BlockStateProperties.f_61446_)) {
            return;
        }
        BlockPos lower = pos;
        if (state.m_61138_(BlockStateProperties.f_61401_)
                && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) {
            lower = pos.m_7495_();
            state = this.m_9236_().m_8055_(lower);
        }
        if (state.m_60734_() instanceof DoorBlock
                && state.m_61138_(BlockStateProperties.f_61446_)) {
            state = state.m_61124_(BlockStateProperties.f_61446_, true);
            this.m_9236_().m_7731_(lower, state, 10);
            BlockPos upper = lower.m_7494_();
            BlockState upperState = this.m_9236_().m_8055_(upper);
            if (upperState.m_60734_() instanceof DoorBlock && upperState.m_61138_(BlockStateProperties.f_61446_)) {
                this.m_9236_().m_7731_(upper, upperState.m_61124_(BlockStateProperties.f_61446_, true), 10);
            }
        }
        this.m_9236_().m_5594_(null, lower, ModSounds.DOOR_OPEN.get(), SoundSource.HOSTILE, 0.9F, 1.0F);
    }

    /**
     * Scans a cube of the given horizontal radius from 3 below to 4 above, keeping the nearest
     * door; on a tie in distance the first one found wins.
     */
    private BlockPos findNearestDoor(BlockPos around, int radius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(around.m_7918_(-radius, -3, -radius), around.m_7918_(radius, 4, radius))) {
            if (!isDoor(this.m_9236_().m_8055_(pos))) {
                continue;
            }
            double distance = pos.m_123331_(around);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    /**
     * Accepts any block entity that is a Container, not only chests. The scan runs from 4 below to
     * 5 above.
     */
    private BlockPos findNearestChest(BlockPos around, int radius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(around.m_7918_(-radius, -4, -radius), around.m_7918_(radius, 5, radius))) {
            BlockEntity be = this.m_9236_().m_7702_(pos);
            if (!(be instanceof Container)) {
                continue;
            }
            double distance = pos.m_123331_(around);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    /**
     * A block qualifies only if isWindow matches and at least one horizontal neighbour passes
     * hasAirBeside. The scan runs from 5 below to 6 above.
     */
    private BlockPos findNearestWindow(BlockPos around, int radius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(around.m_7918_(-radius, -5, -radius), around.m_7918_(radius, 6, radius))) {
            if (!isWindow(this.m_9236_().m_8055_(pos)) || !hasAirBeside(pos)) {
                continue;
            }
            double distance = pos.m_123331_(around);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    /**
     * Breaks every window-type block in the 3×3×3 cube around pos, up to 27 blocks, then teleports
     * to an exit beside it if one is standable. tickEscape ends the entity either way.
     */
    private void breakWindowAndPassThrough(BlockPos pos) {
        for (BlockPos nearby : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 1, 1))) {
            if (isWindow(this.m_9236_().m_8055_(nearby))) {
                this.m_9236_().m_46953_(nearby, false, this);
            }
        }
        BlockPos exit = findWindowExit(pos);
        if (exit != null) {
            this.m_7678_(exit.m_123341_() + 0.5D, exit.m_123342_(), exit.m_123343_() + 0.5D, this.m_146908_(), this.m_146909_());
        }
    }

    // Standable spot next to the window that is farthest from the home
    private BlockPos findWindowExit(BlockPos from) {
        BlockPos best = null;
        double bestDistance = -1.0D;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = from.m_121945_(dir);
            if (!canStandAt(candidate)) continue;
            double distance = this.homeCenter == null ? 0.0D : candidate.m_123331_(this.homeCenter);
            if (distance > bestDistance) {
                bestDistance = distance;
                best = candidate.m_7949_();
            }
        }
        return best;
    }

    private boolean hasAirBeside(BlockPos window) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (this.m_9236_().m_8055_(window.m_121945_(dir)).m_60795_()) {
                return true;
            }
        }
        return false;
    }

    private boolean isDoor(BlockState state) {
        return state.m_60734_() instanceof DoorBlock;
    }

    /**
     * Matches a fixed set of 35 block constants. Any block added here also becomes a search target
     * for findNearestWindow and gets broken by breakWindowAndPassThrough.
     */
    private boolean isWindow(BlockState state) {
        return state.m_60713_(Blocks.f_50058_)
                || state.m_60713_(Blocks.f_50185_)
                || state.m_60713_(Blocks.f_152498_)
                || state.m_60713_(Blocks.f_50147_)
                || state.m_60713_(Blocks.f_50215_)
                || state.m_60713_(Blocks.f_50211_)
                || state.m_60713_(Blocks.f_50212_)
                || state.m_60713_(Blocks.f_50209_)
                || state.m_60713_(Blocks.f_50207_)
                || state.m_60713_(Blocks.f_50213_)
                || state.m_60713_(Blocks.f_50203_)
                || state.m_60713_(Blocks.f_50208_)
                || state.m_60713_(Blocks.f_50205_)
                || state.m_60713_(Blocks.f_50202_)
                || state.m_60713_(Blocks.f_50148_)
                || state.m_60713_(Blocks.f_50206_)
                || state.m_60713_(Blocks.f_50210_)
                || state.m_60713_(Blocks.f_50214_)
                || state.m_60713_(Blocks.f_50204_)
                || state.m_60713_(Blocks.f_50303_)
                || state.m_60713_(Blocks.f_50371_)
                || state.m_60713_(Blocks.f_50367_)
                || state.m_60713_(Blocks.f_50368_)
                || state.m_60713_(Blocks.f_50365_)
                || state.m_60713_(Blocks.f_50363_)
                || state.m_60713_(Blocks.f_50369_)
                || state.m_60713_(Blocks.f_50306_)
                || state.m_60713_(Blocks.f_50364_)
                || state.m_60713_(Blocks.f_50361_)
                || state.m_60713_(Blocks.f_50305_)
                || state.m_60713_(Blocks.f_50304_)
                || state.m_60713_(Blocks.f_50362_)
                || state.m_60713_(Blocks.f_50366_)
                || state.m_60713_(Blocks.f_50370_)
                || state.m_60713_(Blocks.f_50307_);
    }

    // Prefer the assigned player, otherwise fall back to the nearest living non-spectator
    private ServerPlayer getTargetPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        if (this.targetUuid != null
                && serverLevel.m_46003_(this.targetUuid) instanceof ServerPlayer player
                && player.m_6084_()
                && !player.m_5833_()) {
            return player;
        }
        Player found = serverLevel.m_45930_(this, 96.0D);
        return found instanceof ServerPlayer player && player.m_6084_() && !player.m_5833_() ? player : null;
    }

    /**
     * Sets yaw directly through lookAt, then also hands the target to m_21563_ with 40-degree
     * limits.
     */
    private void lookAtPlayer(ServerPlayer target) {
        lookAt(target.m_20185_(), target.m_20188_(), target.m_20189_());
        this.m_21563_().m_24960_(target, 40.0F, 40.0F);
    }

    // Turns body and head horizontally towards the given point
    private void lookAt(double x, double y, double z) {
        double dx = x - this.m_20185_();
        double dz = z - this.m_20189_();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    // True when the entity is within 15 blocks, roughly in the player's view cone and visible
    public static boolean playerLooks(Player player, LivingEntity entity) {
        if (player.m_20280_(entity) > 15.0D * 15.0D) {
            return false;
        }
        Vec3 view = player.m_20252_(1.0F).m_82541_();
        Vec3 toEntity = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D)
                .m_82546_(player.m_146892_());
        if (toEntity.m_82556_() < 0.01D) {
            return true;
        }
        return view.m_82526_(toEntity.m_82541_()) > 0.74D && player.m_142582_(entity);
    }

    /**
     * This and the next two overrides return false for every argument.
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
