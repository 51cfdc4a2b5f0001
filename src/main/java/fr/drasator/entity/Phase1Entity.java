/*
 * A hostile monster whose tick override removes the entity on the server side, while the class
 * also holds a chase toolkit built on five synched values: phase, mirrored, climbing, top-pause
 * and door-intro ticks. Each call to tickChase does one of four things: it drops back to hiding,
 * pins the entity at a door for a short intro, teleports it outside a window near a sheltered
 * player, or paths toward the player until phaseTimer reaches CHASE_TIME. The block-scanning
 * helpers share a few tests (isSolidCover, the standing-spot checks and horizontalDirectionToward)
 * to find doors, peek spots behind cover and climbable towers. Search results are kept in fields
 * such as doorIntroSpot, peekCover, climbTowerBase and climbTowerHeight, and later steps read
 * them, so a search must run before the movement that relies on it.
 */
package fr.drasator.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Phase1Entity extends Monster {
    public static final boolean DISABLED = true;
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(Phase1Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_MIRRORED =
            SynchedEntityData.m_135353_(Phase1Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_CLIMBING =
            SynchedEntityData.m_135353_(Phase1Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_TOP_PAUSE =
            SynchedEntityData.m_135353_(Phase1Entity.class, EntityDataSerializers.f_135035_);
    /**
     * Counter for the door intro. Zero means no intro is running. beginChase sets it to 1 when a
     * door spot is found, and tickDoorIntro raises it by one per call until it passes
     * DOOR_INTRO_TIME.
     */
    private static final EntityDataAccessor<Integer> DATA_DOOR_INTRO_TICKS =
            SynchedEntityData.m_135353_(Phase1Entity.class, EntityDataSerializers.f_135028_);

    /**
     * Values stored in DATA_PHASE. isActiveAfterLook treats every non-zero phase as active, so
     * PHASE_ALERTED counts as active as well as PHASE_CHASING.
     */
    public static final int PHASE_HIDING = 0;
    public static final int PHASE_ALERTED = 1;
    public static final int PHASE_CHASING = 2;

    private static final int ALERT_TIME = 20;
    /**
     * Upper bound for the door-intro counter. The counter starts at 1, so calls that read 1
     * through 29 store 2 through 30 and keep holding. The call that reads 30 computes 31, which is
     * above 30, and ends the intro. That gives 29 held calls plus one releasing call.
     */
    private static final int DOOR_INTRO_TIME = 30;
    /**
     * tickChase compares phaseTimer against this value and removes the entity once the timer
     * reaches it.
     */
    private static final int CHASE_TIME = 400;
    private static final int CHASE_CLIMB_DELAY = 20;
    private static final int TOP_PAUSE_TIME = 20;
    private static final int MAX_HIDING_TIME = 2400;

    private static final double CHASE_SPEED = 1.12D;
    /**
     * Distances kept squared so they can be compared with squared distances without a square root:
     * 13² = 169, 48² = 2304 and 5.5² = 30.25.
     */
    private static final double CLIMB_RANGE_SQR = 13.0D * 13.0D;
    /**
     * Subtracted from a tower's top Y in isTowerUsefulForPlayer. The player counts as being at the
     * top when standing no more than 1.25 blocks below it.
     */
    private static final double CLIMB_HALF_BODY_OFFSET = 1.25D;
    private static final double LOOK_DISTANCE_SQR = 48.0D * 48.0D;
    private static final double ACTIVATE_DISTANCE_SQR = 5.5D * 5.5D;

    /**
     * Set back to 0 when a chase starts and when tickChase drops back to hiding. It is compared
     * against CHASE_TIME.
     */
    private int phaseTimer;
    /**
     * Player preferred by getTargetPlayer. It is written by setTargetPlayer, and by
     * getTargetPlayer itself when it falls back to another nearby player.
     */
    private UUID targetUuid;
    private boolean placedAtPeekSpot;
    /**
     * Cover block chosen by snapBehindNearbyBlock. updatePeekSide re-evaluates the peek side only
     * while this block still passes isPhase1Cover.
     */
    private BlockPos peekCover;
    private int topPauseTimer;
    private boolean hasScreamedAfterClimb;
    private BlockPos activeClimbBase;
    /**
     * Cached tower written by ensureClimbTower, findUsefulClimbTower and findChaseClimbBase.
     * climbStrangelyToward, isTowerUsefulForPlayer and findClimbLanding read climbTowerHeight from
     * here instead of measuring their own base, so it must match the tower in use.
     */
    private BlockPos climbTowerBase;
    private int climbTowerHeight;
    private double climbStartY;
    private boolean activeClimbIsWindow;
    private int activeClimbTicks;
    /**
     * Door chosen when a chase begins. It is cleared when the intro ends, when the door block
     * disappears, or when tickChase returns to hiding.
     */
    private DoorIntroSpot doorIntroSpot;

    public Phase1Entity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 0;
        this.m_20331_(true);
        this.m_274367_(1.8f);
        this.m_21557_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, PHASE_HIDING);
        this.f_19804_.m_135372_(DATA_MIRRORED, false);
        this.f_19804_.m_135372_(DATA_CLIMBING, false);
        this.f_19804_.m_135372_(DATA_TOP_PAUSE, false);
        this.f_19804_.m_135372_(DATA_DOOR_INTRO_TICKS, 0);
    }

    @Override
    protected void m_8099_() {
        // Two goals are registered, at priorities 0 and 1. The second one takes CHASE_SPEED, the
        // same speed used for direct path requests in tickChase and tickDoorIntro.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, CHASE_SPEED, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Monster.m_33035_() and overrides five attribute values on top of it.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 45.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22281_, 12.0D)
                .m_22268_(Attributes.f_22277_, 128.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public int getPhase() {
        return this.f_19804_.m_135370_(DATA_PHASE);
    }

    public boolean isChasing() {
        return this.getPhase() == PHASE_CHASING;
    }

    public boolean isActiveAfterLook() {
        return this.getPhase() != PHASE_HIDING;
    }

    public boolean isMirrored() {
        return this.f_19804_.m_135370_(DATA_MIRRORED);
    }

    public void setMirrored(boolean mirrored) {
        this.f_19804_.m_135381_(DATA_MIRRORED, mirrored);
    }

    public boolean isClimbing() {
        return this.f_19804_.m_135370_(DATA_CLIMBING);
    }

    public boolean isTopPausing() {
        return this.f_19804_.m_135370_(DATA_TOP_PAUSE);
    }

    /**
     * True only in the chasing phase while none of the climbing, top-pause or door-intro states is
     * set. A reader of these flags therefore sees running as its own state, separate from the
     * other three.
     */
    public boolean isRunningChase() {
        return this.isChasing() && !this.isClimbing() && !this.isTopPausing() && !this.isDoorIntro();
    }

    public boolean isDoorIntro() {
        return this.f_19804_.m_135370_(DATA_DOOR_INTRO_TICKS) > 0;
    }

    public int getDoorIntroTicks() {
        return this.f_19804_.m_135370_(DATA_DOOR_INTRO_TICKS);
    }

    public void setTargetPlayer(ServerPlayer player) {
        // Records only the UUID. getTargetPlayer later resolves it again and drops it if that
        // player no longer passes its checks.
        this.targetUuid = player.m_20148_();
        this.lookAtPlayer(player);
    }

    public void markPlacedAtPeekSpot() {
        this.placedAtPeekSpot = true;
    }

    public void setPeekCover(BlockPos cover) {
        // A null cover clears the stored one, which makes updatePeekSide return without moving the
        // entity.
        this.peekCover = cover == null ? null : cover.m_7949_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The entity is disabled: it removes itself as soon as it ticks on the server.
        if (!this.m_9236_().f_46443_) {
            this.m_146870_();
        }
    }

    /**
     * Resets every piece of per-chase state, then looks for a door around the player. When a door
     * is found, the intro counter is set to 1 so tickDoorIntro takes over on the next chase tick.
     * climbStartY captures the Y position at the moment the chase starts.
     */
    private void beginChase(ServerPlayer player) {
        this.f_19804_.m_135381_(DATA_PHASE, PHASE_CHASING);
        this.phaseTimer = 0;
        this.topPauseTimer = 0;
        this.hasScreamedAfterClimb = false;
        this.activeClimbBase = null;
        this.climbStartY = this.m_20186_();
        this.activeClimbTicks = 0;
        this.f_19804_.m_135381_(DATA_TOP_PAUSE, false);
        this.f_19804_.m_135381_(DATA_CLIMBING, false);
        // The door search is centred on the player's position, but each door's approach side is
        // chosen relative to the entity's own position.
        this.doorIntroSpot = this.findDoorIntroSpot(player);
        this.f_19804_.m_135381_(DATA_DOOR_INTRO_TICKS, this.doorIntroSpot == null ? 0 : 1);
        this.f_19794_ = false;
        this.m_21557_(false);
        this.m_6710_(player);
    }

    private void tickChase(ServerPlayer player) {
        // Turns toward the player and re-applies m_6710_ at the start of every tick, before any
        // early return.
        this.lookAtPlayer(player);
        this.m_6710_(player);

        // When player.m_7500_() is true, the chase is abandoned. The phase returns to hiding and
        // every climb and door field is cleared, so a later beginChase starts from clean state.
        if (player.m_7500_()) {
            this.f_19804_.m_135381_(DATA_PHASE, PHASE_HIDING);
            this.phaseTimer = 0;
            this.f_19804_.m_135381_(DATA_CLIMBING, false);
            this.f_19804_.m_135381_(DATA_TOP_PAUSE, false);
            this.hasScreamedAfterClimb = false;
            this.activeClimbBase = null;
            this.activeClimbIsWindow = false;
            this.activeClimbTicks = 0;
            this.doorIntroSpot = null;
            this.f_19804_.m_135381_(DATA_DOOR_INTRO_TICKS, 0);
            this.m_21557_(true);
            this.m_20242_(false);
            this.m_20256_(Vec3.f_82478_);
            return;
        }

        // Clears the climbing and top-pause flags and the climb fields on every running tick, so
        // none of them carries over between ticks.
        this.resetClimbState();

        // Doors around the entity are opened before the intro check, so a door it is standing in
        // is already opened when tickDoorIntro runs.
        this.openNearbyDoors();
        // While the intro holds, the rest of the tick is skipped, including the CHASE_TIME check.
        if (this.tickDoorIntro(player)) {
            return;
        }

        // A window spot is searched for only when the player is sheltered and no tall interior
        // space lies nearby. Otherwise the entity simply paths toward the player.
        WindowPeekSpot windowPeekSpot = this.shouldPeekAtWindow(player)
                ? this.findWindowPeekSpot(player.m_20183_())
                : null;
        if (windowPeekSpot != null) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            // The entity teleports to the window spot on every tick that such a spot exists,
            // instead of walking there; navigation is stopped first and motion is set to zero.
            this.m_7678_(windowPeekSpot.x, windowPeekSpot.feet.m_123342_(), windowPeekSpot.z, this.m_146908_(), this.m_146909_());
            this.setMirrored(windowPeekSpot.mirrored);
            this.lookAtPlayer(player);
        } else {
            this.m_21573_().m_5624_(player, CHASE_SPEED);
        }

        // Checked after movement, so the entity still moves or peeks on the tick it is removed.
        if (this.phaseTimer >= CHASE_TIME) {
            this.m_146870_();
        }
    }

    /**
     * Returns true while the intro holds the entity in place, which tells tickChase to stop for
     * this tick. Returns false when there is no intro, when the intro was cancelled because the
     * door block is gone, or on the tick it ends.
     */
    private boolean tickDoorIntro(ServerPlayer player) {
        if (!this.isDoorIntro()) {
            return false;
        }

        if (this.doorIntroSpot == null || !this.isDoorBlock(this.doorIntroSpot.door)) {
            this.f_19804_.m_135381_(DATA_DOOR_INTRO_TICKS, 0);
            this.doorIntroSpot = null;
            return false;
        }

        // On every held tick this re-opens both doors, stops navigation, zeroes motion and pins
        // the entity at the holding point, so neither pathing nor physics can drift it away during
        // the intro.
        this.openDoorAt(this.doorIntroSpot.door);
        this.openDoorAt(this.doorIntroSpot.pairedDoor);
        this.m_21573_().m_26573_();
        this.m_21557_(true);
        this.m_20242_(false);
        this.f_19794_ = false;
        this.f_19789_ = 0.0F;
        this.m_20256_(Vec3.f_82478_);
        this.m_7678_(this.doorIntroSpot.x, this.doorIntroSpot.y, this.doorIntroSpot.z, this.m_146908_(), this.m_146909_());
        this.lookAtPlayer(player);

        int ticks = this.getDoorIntroTicks() + 1;
        // When the intro ends, the entity is moved to finalX/finalZ on the far side of the door
        // centre, at the same Y. Pathing toward the player then resumes on that same tick.
        if (ticks > DOOR_INTRO_TIME) {
            this.f_19804_.m_135381_(DATA_DOOR_INTRO_TICKS, 0);
            this.m_21557_(false);
            this.m_7678_(this.doorIntroSpot.finalX, this.doorIntroSpot.y, this.doorIntroSpot.finalZ, this.m_146908_(), this.m_146909_());
            this.doorIntroSpot = null;
            this.m_21573_().m_5624_(player, CHASE_SPEED);
            return false;
        }

        this.f_19804_.m_135381_(DATA_DOOR_INTRO_TICKS, ticks);
        return true;
    }

    private void resetClimbState() {
        this.f_19804_.m_135381_(DATA_CLIMBING, false);
        this.f_19804_.m_135381_(DATA_TOP_PAUSE, false);
        this.activeClimbBase = null;
        this.activeClimbIsWindow = false;
        this.activeClimbTicks = 0;
        this.topPauseTimer = 0;
        this.m_21557_(false);
        this.m_20242_(false);
        this.f_19794_ = false;
        this.f_19789_ = 0.0F;
    }

    /**
     * Scans the box from offset (-9,-3,-9) to (9,3,9) around the player, which is 19×7×19 = 2527
     * positions. The nearest usable door wins, measured by m_123333_ from its lower half to the
     * player. An upper and a lower door half both map to the same lower half and give the same
     * distance, and because the comparison is strict the first one found is kept.
     */
    private DoorIntroSpot findDoorIntroSpot(ServerPlayer player) {
        DoorIntroSpot best = null;
        int bestDistance = Integer.MAX_VALUE;
        BlockPos center = player.m_20183_();

        for (BlockPos door : BlockPos.m_121940_(center.m_7918_(-9, -3, -9), center.m_7918_(9, 3, 9))) {
            if (!this.isDoorBlock(door)) {
                continue;
            }

            BlockPos lowerDoor = this.getLowerDoor(door);
            // The first side tried is the one facing the entity. The opposite side is used only if
            // the first has no room to stand.
            Direction approach = this.horizontalDirectionToward(lowerDoor, this.m_20183_());
            DoorIntroSpot spot = this.makeDoorIntroSpot(lowerDoor, approach);
            if (spot == null) {
                spot = this.makeDoorIntroSpot(lowerDoor, approach.m_122424_());
            }
            if (spot == null) {
                continue;
            }

            int distance = lowerDoor.m_123333_(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = spot;
            }
        }

        return best;
    }

    /**
     * Builds the holding and final points around the door centre. With a paired door the centre is
     * the midpoint of both: doors at x=10 and x=11 give centreX (10.5 + 11.5) × 0.5 = 11.0. If
     * approach.m_122429_() is 1 and m_122431_() is 0, the holding x is 11.78 and the final x is
     * 10.58. Returns null when the block on the approach side fails isDoorIntroStandingSpot.
     */
    private DoorIntroSpot makeDoorIntroSpot(BlockPos door, Direction approach) {
        BlockPos pairedDoor = this.findPairedDoor(door);
        double centerX = door.m_123341_() + 0.5D;
        double centerZ = door.m_123343_() + 0.5D;
        if (pairedDoor != null) {
            centerX = (centerX + pairedDoor.m_123341_() + 0.5D) * 0.5D;
            centerZ = (centerZ + pairedDoor.m_123343_() + 0.5D) * 0.5D;
        }

        BlockPos feet = door.m_121945_(approach);
        if (!this.isDoorIntroStandingSpot(feet)) {
            return null;
        }

        return new DoorIntroSpot(
                door.m_7949_(),
                pairedDoor == null ? null : pairedDoor.m_7949_(),
                centerX + approach.m_122429_() * 0.78D,
                door.m_123342_(),
                centerZ + approach.m_122431_() * 0.78D,
                centerX - approach.m_122429_() * 0.42D,
                centerZ - approach.m_122431_() * 0.42D
        );
    }

    /**
     * Returns the first door found among the horizontal neighbours, in Direction.Plane.HORIZONTAL
     * order, normalised to its lower half. Only one pair is ever formed.
     */
    private BlockPos findPairedDoor(BlockPos door) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos other = door.m_121945_(direction);
            if (this.isDoorBlock(other)) {
                return this.getLowerDoor(other);
            }
        }

        return null;
    }

    private BlockPos getLowerDoor(BlockPos pos) {
        // Moves down at most one block, which is enough for a two-block door. Any position whose
        // lower neighbour is not a door is returned as it is.
        return this.isDoorBlock(pos.m_7495_()) ? pos.m_7495_().m_7949_() : pos.m_7949_();
    }

    private boolean isDoorBlock(BlockPos pos) {
        return this.m_9236_().m_8055_(pos).m_60734_() instanceof DoorBlock;
    }

    /**
     * Requires three clear blocks from the feet upward and a ground block that is not m_60795_,
     * not Blocks.f_49990_ and that passes m_60804_. These are the same tests as
     * isStandingSpotWithoutSky.
     */
    private boolean isDoorIntroStandingSpot(BlockPos feet) {
        BlockState ground = this.m_9236_().m_8055_(feet.m_7495_());
        return this.m_9236_().m_8055_(feet).m_60795_()
                && this.m_9236_().m_8055_(feet.m_7494_()).m_60795_()
                && this.m_9236_().m_8055_(feet.m_6630_(2)).m_60795_()
                && !ground.m_60795_()
                && !ground.m_60713_(Blocks.f_49990_)
                && ground.m_60804_(this.m_9236_(), feet.m_7495_());
    }

    /**
     * Accepts null, so a missing paired door is simply skipped. It writes only when the block is a
     * door that has the f_52727_ property set to false, so repeated calls on the same door cause
     * no further block updates.
     */
    private void openDoorAt(BlockPos pos) {
        if (pos == null) {
            return;
        }

        BlockState state = this.m_9236_().m_8055_(pos);
        if (state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52727_) && !state.m_61143_(DoorBlock.f_52727_)) {
            this.m_9236_().m_7731_(pos, state.m_61124_(DoorBlock.f_52727_, true), 10);
        }
    }

    private void openNearbyDoors() {
        BlockPos center = this.m_20183_();
        // Visits the box from offset (-2,-1,-2) to (2,3,2) around the entity, which is 5×5×5 = 125
        // positions per call.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-2, -1, -2), center.m_7918_(2, 3, 2))) {
            this.openDoorAt(pos);
        }
    }

    private boolean shouldPeekAtWindow(ServerPlayer player) {
        return this.isPlayerSheltered(player) && !this.hasTallInteriorNear(player.m_20183_());
    }

    private boolean isPlayerSheltered(ServerPlayer player) {
        BlockPos pos = player.m_20183_();
        // Both the player's block and the block above must return false from m_45527_.
        return !this.m_9236_().m_45527_(pos) && !this.m_9236_().m_45527_(pos.m_7494_());
    }

    /**
     * Checks the 7×3×7 = 147 positions around the player for any spot where the entity could stand
     * four blocks tall.
     */
    private boolean hasTallInteriorNear(BlockPos center) {
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-3, -1, -3), center.m_7918_(3, 1, 3))) {
            if (this.canStandTallInside(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rejects the spot when m_45527_ holds three blocks above the feet, or when the ground fails
     * the solid tests. The loop then demands four clear blocks, y = 0 through 3, one more than the
     * ordinary standing checks.
     */
    private boolean canStandTallInside(BlockPos feet) {
        if (this.m_9236_().m_45527_(feet.m_6630_(3))) {
            return false;
        }

        BlockState ground = this.m_9236_().m_8055_(feet.m_7495_());
        if (ground.m_60795_() || ground.m_60713_(Blocks.f_49990_) || !ground.m_60804_(this.m_9236_(), feet.m_7495_())) {
            return false;
        }

        for (int y = 0; y <= 3; y++) {
            if (!this.m_9236_().m_8055_(feet.m_6630_(y)).m_60795_()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Scans the box from offset (-8,-3,-8) to (8,4,8) around the player, 17×8×17 = 2312 positions.
     * For each window block it tries all four sides. The feet position is one block out from the
     * window and one block down. The block on the opposite side must return false from m_45527_
     * and pass m_60795_, so the window separates an outside spot from a covered interior. The feet
     * position nearest the player wins.
     */
    private WindowPeekSpot findWindowPeekSpot(BlockPos playerPos) {
        WindowPeekSpot best = null;
        int bestDistance = Integer.MAX_VALUE;

        for (BlockPos window : BlockPos.m_121940_(playerPos.m_7918_(-8, -3, -8), playerPos.m_7918_(8, 4, 8))) {
            if (!this.isWindowBlock(window)) {
                continue;
            }

            for (Direction outside : Direction.Plane.HORIZONTAL) {
                BlockPos feet = window.m_121945_(outside).m_7495_();
                if (!this.isOutsideWindowSpot(feet)) {
                    continue;
                }

                BlockPos inside = window.m_121945_(outside.m_122424_());
                if (this.m_9236_().m_45527_(inside) || !this.m_9236_().m_8055_(inside).m_60795_()) {
                    continue;
                }

                int distance = feet.m_123333_(playerPos);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    Direction playerSide = this.horizontalDirectionToward(window, playerPos);
                    Direction peekSide = playerSide.m_122427_();
                    // The position is centred on the feet block by adding 0.5 to both x and z.
                    best = new WindowPeekSpot(feet.m_7949_(), feet.m_123341_() + 0.5D, feet.m_123343_() + 0.5D,
                            peekSide == playerSide.m_122427_());
                }
            }
        }

        return best;
    }

    /**
     * Matches the block state against seven fixed Blocks constants.
     */
    private boolean isWindowBlock(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        return state.m_60713_(Blocks.f_50058_)
                || state.m_60713_(Blocks.f_50185_)
                || state.m_60713_(Blocks.f_152498_)
                || state.m_60713_(Blocks.f_50147_)
                || state.m_60713_(Blocks.f_50303_)
                || state.m_60713_(Blocks.f_50203_)
                || state.m_60713_(Blocks.f_50306_);
    }

    /**
     * Uses the same tests as isStandingSpot. The m_45527_ check at the top block is what marks the
     * spot as outside, in contrast to the interior block tested in findWindowPeekSpot.
     */
    private boolean isOutsideWindowSpot(BlockPos feet) {
        BlockState ground = this.m_9236_().m_8055_(feet.m_7495_());
        return this.m_9236_().m_8055_(feet).m_60795_()
                && this.m_9236_().m_8055_(feet.m_7494_()).m_60795_()
                && this.m_9236_().m_8055_(feet.m_6630_(2)).m_60795_()
                && this.m_9236_().m_45527_(feet.m_6630_(2))
                && !ground.m_60795_()
                && !ground.m_60713_(Blocks.f_49990_)
                && ground.m_60804_(this.m_9236_(), feet.m_7495_());
    }

    /**
     * With no usable cover nearby the entity is removed. Otherwise it is moved to the spot, and
     * the cover is stored so that updatePeekSide can keep following the player around that block.
     */
    private void snapBehindNearbyBlock(ServerPlayer player) {
        PeekSpot bestSpot = this.findClosestPeekSpot(this.m_20183_(), player.m_20183_());
        if (bestSpot == null) {
            this.m_146870_();
            return;
        }

        this.m_7678_(bestSpot.x, bestSpot.feet.m_123342_(), bestSpot.z, this.m_146908_(), this.m_146909_());
        this.setMirrored(bestSpot.mirrored);
        this.setPeekCover(bestSpot.cover);
        this.lookAtPlayer(player);
    }

    /**
     * The first side is tried before the second. The entity moves only when one of the two yields
     * a spot.
     */
    private void updatePeekSide(ServerPlayer player) {
        if (this.peekCover == null || !this.isPhase1Cover(this.peekCover)) {
            return;
        }

        PeekSpot spot = this.makePeekSpot(this.peekCover, player.m_20183_(), true);
        if (spot == null) {
            spot = this.makePeekSpot(this.peekCover, player.m_20183_(), false);
        }
        if (spot != null) {
            this.setMirrored(spot.mirrored);
            this.m_7678_(spot.x, spot.feet.m_123342_(), spot.z, this.m_146908_(), this.m_146909_());
        }
    }

    /**
     * Scans the box from offset (-6,-3,-6) to (6,4,6) around center, 13×8×13 = 1352 positions.
     * Distance is measured from each spot to center, which is the entity's own position, not the
     * player's.
     */
    private PeekSpot findClosestPeekSpot(BlockPos center, BlockPos playerPos) {
        PeekSpot bestSpot = null;
        int bestDistance = Integer.MAX_VALUE;

        for (BlockPos cover : BlockPos.m_121940_(center.m_7918_(-6, -3, -6), center.m_7918_(6, 4, 6))) {
            if (!this.isPhase1Cover(cover)) {
                continue;
            }

            for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
                PeekSpot spot = this.makePeekSpot(cover, playerPos, sideIndex == 0);
                if (spot == null) {
                    continue;
                }

                int distance = spot.feet.m_123333_(center);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestSpot = spot;
                }
            }
        }

        return bestSpot;
    }

    /**
     * Places the feet on the side of the cover opposite the player, then shifts the position 0.34
     * blocks along peekSide from the middle of that block. For example, with the cover at x=0, z=0
     * and the player at x=5, z=1, playerSide is EAST. mirrored is true for the first side. Returns
     * null when the feet position fails isStandingSpot.
     */
    private PeekSpot makePeekSpot(BlockPos cover, BlockPos playerPos, boolean firstSide) {
        Direction playerSide = this.horizontalDirectionToward(cover, playerPos);
        Direction behind = playerSide.m_122424_();
        Direction peekSide = firstSide ? playerSide.m_122427_() : playerSide.m_122428_();
        BlockPos feet = cover.m_121945_(behind);

        if (!this.isStandingSpot(feet)) {
            return null;
        }

        return new PeekSpot(
                feet.m_7949_(),
                cover.m_7949_(),
                feet.m_123341_() + 0.5D - peekSide.m_122429_() * 0.34D,
                feet.m_123343_() + 0.5D - peekSide.m_122431_() * 0.34D,
                peekSide == playerSide.m_122427_()
        );
    }

    /**
     * Picks the dominant horizontal axis, and ties go to the x axis. From (0,0) to (3,-3) the
     * result is EAST, and from (0,0) to (-1,4) it is SOUTH. When both positions match, the result
     * is EAST.
     */
    private Direction horizontalDirectionToward(BlockPos from, BlockPos to) {
        int dx = to.m_123341_() - from.m_123341_();
        int dz = to.m_123343_() - from.m_123343_();
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Not m_60795_, not Blocks.f_49990_ and passing m_60804_. Every tower, window and cover test
     * is built on this predicate.
     */
    private boolean isSolidCover(BlockPos pos) {
        BlockState state = this.m_9236_().m_8055_(pos);
        return !state.m_60795_()
                && !state.m_60713_(Blocks.f_49990_)
                && state.m_60804_(this.m_9236_(), pos);
    }

    /**
     * Cover must be a valid climb tower, which means at least three stacked solid blocks, and must
     * also have an isStandingSpot neighbour. That neighbour check additionally requires m_45527_
     * at head height.
     */
    private boolean isPhase1Cover(BlockPos pos) {
        if (!this.isValidClimbTower(pos)) {
            return false;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (this.isStandingSpot(pos.m_121945_(direction))) {
                return true;
            }
        }

        return false;
    }

    private boolean isStandingSpot(BlockPos feet) {
        BlockState feetState = this.m_9236_().m_8055_(feet);
        BlockState headState = this.m_9236_().m_8055_(feet.m_7494_());
        BlockState topState = this.m_9236_().m_8055_(feet.m_6630_(2));
        BlockState groundState = this.m_9236_().m_8055_(feet.m_7495_());

        return feetState.m_60795_()
                && headState.m_60795_()
                && topState.m_60795_()
                && this.m_9236_().m_45527_(feet.m_6630_(2))
                && !groundState.m_60795_()
                && !groundState.m_60713_(Blocks.f_49990_)
                && groundState.m_60804_(this.m_9236_(), feet.m_7495_());
    }

    /**
     * Moves the entity one step up the tower per call. The target is the base Y plus the cached
     * climbTowerHeight, minus 1.45 (or minus 0.35 for a window climb). With base Y 64 and height 4
     * the target is 66.55. It reads the cached height, so the caller must have set the cache
     * first. Returns true when the entity rose by more than 0.01.
     */
    private boolean climbStrangelyToward(ServerPlayer player, BlockPos climbBase) {
        this.m_21573_().m_26573_();
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_19789_ = 0.0F;

        boolean windowClimb = this.getWindowClimbHeight(climbBase) > 0 && this.getClimbTowerHeight(climbBase) < 3;
        double targetY = climbBase.m_123342_() + this.climbTowerHeight - (windowClimb ? 0.35D : 1.45D);
        double yGap = targetY - this.m_20186_();
        // At or within 0.03 of the target, nothing moves. The result then depends only on
        // activeClimbTicks.
        if (yGap <= 0.03D) {
            return this.activeClimbTicks > 0;
        }

        // Rise in fixed steps, slowing down near the target height.
        double lift = yGap > 0.25D ? 0.22D : Math.max(0.03D, yGap * 0.35D);
        double oldY = this.m_20186_();
        double newY = Math.min(targetY, this.m_20186_() + lift);
        Direction climbSide = this.horizontalDirectionToward(climbBase, this.m_20183_());
        // Holds the entity 0.62 blocks out from the base's centre, on the side facing the entity,
        // so every climbing step stays on the same face of the tower.
        double anchoredX = climbBase.m_123341_() + 0.5D + climbSide.m_122429_() * 0.62D;
        double anchoredZ = climbBase.m_123343_() + 0.5D + climbSide.m_122431_() * 0.62D;

        this.m_20256_(Vec3.f_82478_);
        this.m_7678_(anchoredX, newY, anchoredZ, this.m_146908_(), this.m_146909_());
        this.f_19812_ = true;
        return this.m_20186_() > oldY + 0.01D;
    }

    /**
     * Tries the block at the top of the active tower first, using at least one block of height. It
     * then tries the four horizontal neighbours of that block, in order. Returns null when no
     * climb is active or nothing fits.
     */
    private BlockPos findActiveClimbLanding() {
        if (this.activeClimbBase == null) {
            return null;
        }

        int height = Math.max(1, this.climbTowerHeight);
        BlockPos landing = this.activeClimbBase.m_6630_(height);
        if (this.isStandingSpotWithoutSky(landing)) {
            return landing.m_7949_();
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos sideLanding = landing.m_121945_(direction);
            if (this.isStandingSpotWithoutSky(sideLanding)) {
                return sideLanding.m_7949_();
            }
        }

        return null;
    }

    /**
     * Returns false beyond 48 blocks. Otherwise it tests nine points on the body: heights of 25%,
     * 55% and 85% of m_20206_(), each shifted -0.65, 0 or 0.65 blocks sideways across the player's
     * view. A point counts when it lies within about 38.7° of the look vector (cosine above 0.78)
     * and canSeePoint clears the line to it.
     */
    private boolean playerLooksAtMe(Player player) {
        if (player.m_20280_(this) > LOOK_DISTANCE_SQR) {
            return false;
        }

        Vec3 eyePosition = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 horizontalToPlayer = new Vec3(player.m_20185_() - this.m_20185_(), 0.0D, player.m_20189_() - this.m_20189_());
        // When the player is almost directly above or below, the horizontal direction would have
        // near-zero length. A fixed +z axis is used instead so that normalising never divides by
        // zero.
        if (horizontalToPlayer.m_82556_() < 0.001D) {
            horizontalToPlayer = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            horizontalToPlayer = horizontalToPlayer.m_82541_();
        }
        Vec3 side = new Vec3(-horizontalToPlayer.f_82481_, 0.0D, horizontalToPlayer.f_82479_);
        // Sample a 3x3 grid of points across the body, as seen from the player.
        double[] heights = new double[] {0.25D, 0.55D, 0.85D};
        double[] sideOffsets = new double[] {-0.65D, 0.0D, 0.65D};

        for (double height : heights) {
            for (double sideOffset : sideOffsets) {
                Vec3 point = this.m_20182_().m_82520_(0.0D, this.m_20206_() * height, 0.0D).m_82549_(side.m_82490_(sideOffset));
                Vec3 toPoint = point.m_82546_(eyePosition);
                // An eye within 0.1 blocks of a sample point (0.01 squared) counts as seen without
                // a ray check.
                if (toPoint.m_82556_() < 0.01D) {
                    return true;
                }
                if (look.m_82526_(toPoint.m_82541_()) > 0.78D && this.canSeePoint(player, eyePosition, point)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A ray that hits nothing counts as visible. So does a ray whose hit lies within 0.25 blocks
     * (0.0625 squared) of the target, so that grazing the surface near the sample point does not
     * block it.
     */
    private boolean canSeePoint(Player player, Vec3 from, Vec3 to) {
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(to) <= 0.0625D;
    }

    /**
     * Reuses the stored tower while it still measures valid. Otherwise it searches within radius 9
     * of the entity and caches the base, the height and climbStartY.
     */
    private boolean ensureClimbTower() {
        if (this.getValidStoredClimbTower() != null) {
            return true;
        }

        BlockPos tower = this.findClimbTowerAround(this.m_20183_(), 9);
        if (tower == null) {
            return false;
        }

        this.climbTowerBase = tower.m_7949_();
        this.climbTowerHeight = this.getClimbTowerHeight(tower);
        this.climbStartY = this.m_20186_();
        return this.climbTowerHeight >= 3;
    }

    /**
     * Measures the stored tower again on each call, since blocks may have changed. It refreshes
     * climbTowerHeight as a side effect whenever the tower still qualifies.
     */
    private BlockPos getValidStoredClimbTower() {
        if (this.climbTowerBase == null) {
            return null;
        }

        int height = this.getClimbTowerHeight(this.climbTowerBase);
        if (height < 3 || !this.isValidClimbTower(this.climbTowerBase)) {
            return null;
        }

        this.climbTowerHeight = height;
        return this.climbTowerBase;
    }

    /**
     * A still-valid stored tower that is useful to the player becomes the first candidate. The
     * method then scans the box from offset (-6,-4,-6) to (6,2,6) around the player, 13×7×13 =
     * 1183 positions. A tower counts only if it has an approach spot. The winner is the one
     * closest to the entity by squared distance to its block centre, the stored tower wins ties,
     * and the result is cached.
     */
    private BlockPos findUsefulClimbTower(ServerPlayer player) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        BlockPos stored = this.getValidStoredClimbTower();
        if (stored != null && this.isTowerUsefulForPlayer(stored, player)) {
            best = stored;
            bestDistance = this.distanceToBlockCenterSqr(stored);
        }

        BlockPos playerPos = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(playerPos.m_7918_(-6, -4, -6), playerPos.m_7918_(6, 2, 6))) {
            if (!this.isValidClimbTower(pos) || !this.isTowerUsefulForPlayer(pos, player)) {
                continue;
            }

            BlockPos approach = this.findClimbApproach(pos);
            if (approach == null) {
                continue;
            }

            double distance = this.distanceToBlockCenterSqr(pos);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.m_7949_();
            }
        }

        if (best != null) {
            this.climbTowerBase = best.m_7949_();
            this.climbTowerHeight = this.getClimbTowerHeight(best);
        }

        return best;
    }

    /**
     * Returns the first match, not the nearest. It checks the entity's neighbour toward the
     * player, then that direction's m_122427_ and m_122428_ rotations, and only then the four
     * neighbours of the player.
     */
    private BlockPos findChaseClimbBase(ServerPlayer player) {
        Direction towardPlayer = this.horizontalDirectionToward(this.m_20183_(), player.m_20183_());
        Direction[] directions = new Direction[] {
                towardPlayer,
                towardPlayer.m_122427_(),
                towardPlayer.m_122428_()
        };
        for (Direction direction : directions) {
            BlockPos base = this.findChaseClimbBase(this.m_20183_().m_121945_(direction), player);
            if (base != null) {
                return base;
            }
        }

        BlockPos playerPos = player.m_20183_();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos base = this.findChaseClimbBase(playerPos.m_121945_(direction), player);
            if (base != null) {
                return base;
            }
        }

        return null;
    }

    /**
     * Tries the column at its own level and one and two blocks lower. For base Y 64 with a
     * non-window height of 4, topY is 68, so the player must be at or above Y 66.65 and within 8
     * horizontal blocks (64 squared). A match is cached in climbTowerBase and climbTowerHeight,
     * which climbStrangelyToward then reads.
     */
    private BlockPos findChaseClimbBase(BlockPos column, ServerPlayer player) {
        for (int offset = 0; offset >= -2; offset--) {
            BlockPos base = column.m_7918_(0, offset, 0);
            int height = this.getClimbHeightForChase(base);
            if (height < 2 || !this.hasOpenClimbExit(base, height)) {
                continue;
            }

            boolean windowClimb = this.getWindowClimbHeight(base) > 0 && this.getClimbTowerHeight(base) < 3;
            double topY = base.m_123342_() + height;
            double dx = player.m_20185_() - (base.m_123341_() + 0.5D);
            double dz = player.m_20189_() - (base.m_123343_() + 0.5D);
            // For a window climb the player only needs to stand above base Y + 0.8, not near the
            // top of the tower.
            double minPlayerY = windowClimb ? base.m_123342_() + 0.8D : topY - 1.35D;
            if (player.m_20186_() >= minPlayerY && dx * dx + dz * dz <= 64.0D) {
                this.climbTowerBase = base.m_7949_();
                this.climbTowerHeight = height;
                return base.m_7949_();
            }
        }

        return null;
    }

    private BlockPos findClimbTowerAround(BlockPos center, int radius) {
        BlockPos best = null;
        int bestDistance = Integer.MAX_VALUE;

        // Scans radius blocks out horizontally and from 2 below to 4 above center. The nearest
        // tower by m_123333_ that has an approach spot wins.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -2, -radius), center.m_7918_(radius, 4, radius))) {
            if (!this.isValidClimbTower(pos)) {
                continue;
            }

            BlockPos approach = this.findClimbApproach(pos);
            if (approach == null) {
                continue;
            }

            int distance = pos.m_123333_(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.m_7949_();
            }
        }

        return best;
    }

    /**
     * Looks only at the four horizontal neighbours of the entity, each at its own level and up to
     * two blocks lower, and returns the first valid tower found.
     */
    private BlockPos findClimbBase() {
        BlockPos center = this.m_20183_();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos base = this.findClimbBase(center.m_121945_(direction));
            if (base != null) {
                return base;
            }
        }

        return null;
    }

    private BlockPos findClimbBase(BlockPos column) {
        for (int offset = 0; offset >= -2; offset--) {
            BlockPos base = column.m_7918_(0, offset, 0);
            if (this.isValidClimbTower(base)) {
                return base.m_7949_();
            }
        }
        return null;
    }

    /**
     * A tower needs at least three solid blocks, two open blocks above its top, no solid blocks
     * beside any level above the base, and a covered standing spot next to its base.
     */
    private boolean isValidClimbTower(BlockPos base) {
        int height = this.getClimbTowerHeight(base);
        return height >= 3
                && this.hasOpenLanding(base, height)
                && this.hasClearTowerSides(base, height)
                && this.hasStandingSide(base);
    }

    /**
     * Counts consecutive solid blocks upward from the base, stopping at 12. If blocks +0 to +3 are
     * solid and +4 is not, the height is 4. If the base itself is not solid, the height is 0.
     */
    private int getClimbTowerHeight(BlockPos base) {
        int height = 0;
        while (height < 12 && this.isSolidCover(base.m_6630_(height))) {
            height++;
        }
        return height;
    }

    /**
     * A full tower of three or more wins outright. Below that, the larger of the tower height and
     * the window height is used.
     */
    private int getClimbHeightForChase(BlockPos base) {
        int towerHeight = this.getClimbTowerHeight(base);
        if (towerHeight >= 3) {
            return towerHeight;
        }

        int windowHeight = this.getWindowClimbHeight(base);
        return Math.max(towerHeight, windowHeight);
    }

    /**
     * Returns 0 or a value from 2 to 5. It finds the first clear block from 1 to 4 above a solid
     * base that has at least one solid horizontal neighbour, and that is either clear above or
     * open on some side. The result is that offset plus one. For example, base and +1 solid with
     * +2 qualifying gives 3.
     */
    private int getWindowClimbHeight(BlockPos base) {
        if (!this.isSolidCover(base)) {
            return 0;
        }

        for (int y = 1; y <= 4; y++) {
            BlockPos opening = base.m_6630_(y);
            if (!this.m_9236_().m_8055_(opening).m_60795_()) {
                continue;
            }

            int solidSides = 0;
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (this.isSolidCover(opening.m_121945_(direction))) {
                    solidSides++;
                }
            }
            if (solidSides < 1 || (!this.m_9236_().m_8055_(opening.m_7494_()).m_60795_() && !this.hasOpenSide(opening))) {
                continue;
            }

            return y + 1;
        }

        return 0;
    }

    private boolean hasOpenClimbExit(BlockPos base, int height) {
        return this.hasOpenLanding(base, height) || this.getWindowClimbHeight(base) > 0;
    }

    private boolean hasOpenSide(BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (this.m_9236_().m_8055_(pos.m_121945_(direction)).m_60795_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The block at the tower's top and the block above it must both pass m_60795_, which leaves
     * two blocks of headroom for landing.
     */
    private boolean hasOpenLanding(BlockPos base, int height) {
        BlockPos landing = base.m_6630_(height);
        return this.m_9236_().m_8055_(landing).m_60795_() && this.m_9236_().m_8055_(landing.m_7494_()).m_60795_();
    }

    /**
     * Level 0 is skipped, so the base may touch surrounding blocks. Every level above it must
     * stand free on all four sides, so a tower built against a wall fails.
     */
    private boolean hasClearTowerSides(BlockPos base, int height) {
        for (int y = 1; y < height; y++) {
            BlockPos part = base.m_6630_(y);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (this.isSolidCover(part.m_121945_(direction))) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean hasStandingSide(BlockPos base) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (this.isStandingSpotWithoutSky(base.m_121945_(direction))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The player must be within 5.5 horizontal blocks. Their Y must be at least the tower top
     * minus 1.25, where the top comes from the cached climbTowerHeight (at least 3), not from
     * base. Example: base 64 with a cached height of 4 gives 68, so the player needs Y of 66.75 or
     * more.
     */
    private boolean isTowerUsefulForPlayer(BlockPos base, Player player) {
        double dx = player.m_20185_() - (base.m_123341_() + 0.5D);
        double dz = player.m_20189_() - (base.m_123343_() + 0.5D);
        double towerTopY = base.m_123342_() + Math.max(3, this.climbTowerHeight);
        return dx * dx + dz * dz <= ACTIVATE_DISTANCE_SQR
                && player.m_20186_() >= towerTopY - CLIMB_HALF_BODY_OFFSET;
    }

    /**
     * Of the four neighbours that pass isStandingSpotWithoutSky, returns the one closest to the
     * entity. Returns null when none of them qualifies.
     */
    private BlockPos findClimbApproach(BlockPos base) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos spot = base.m_121945_(direction);
            if (!this.isStandingSpotWithoutSky(spot)) {
                continue;
            }

            double distance = this.distanceToBlockCenterSqr(spot);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = spot.m_7949_();
            }
        }

        return best;
    }

    private boolean isStandingSpotWithoutSky(BlockPos feet) {
        BlockState feetState = this.m_9236_().m_8055_(feet);
        BlockState headState = this.m_9236_().m_8055_(feet.m_7494_());
        BlockState topState = this.m_9236_().m_8055_(feet.m_6630_(2));
        BlockState groundState = this.m_9236_().m_8055_(feet.m_7495_());

        return feetState.m_60795_()
                && headState.m_60795_()
                && topState.m_60795_()
                && !groundState.m_60795_()
                && !groundState.m_60713_(Blocks.f_49990_)
                && groundState.m_60804_(this.m_9236_(), feet.m_7495_());
    }

    /**
     * Matches any base in the same column as peekCover whose Y is within 2 blocks of it. Returns
     * false when no cover is stored.
     */
    private boolean isPeekCoverTower(BlockPos base) {
        if (this.peekCover == null) {
            return false;
        }

        return base.m_123341_() == this.peekCover.m_123341_()
                && base.m_123343_() == this.peekCover.m_123343_()
                && Math.abs(base.m_123342_() - this.peekCover.m_123342_()) <= 2;
    }

    /**
     * Uses the active tower's top, at least 3 blocks up, when it and the block above are clear.
     * Otherwise it falls back to the first tower next to the entity.
     */
    private BlockPos findClimbLanding() {
        if (this.activeClimbBase != null) {
            BlockPos landing = this.activeClimbBase.m_6630_(Math.max(3, this.climbTowerHeight));
            if (this.m_9236_().m_8055_(landing).m_60795_() && this.m_9236_().m_8055_(landing.m_7494_()).m_60795_()) {
                return landing.m_7949_();
            }
        }

        BlockPos fallbackBase = this.findClimbBase();
        return fallbackBase == null ? null : fallbackBase.m_6630_(Math.max(3, this.getClimbTowerHeight(fallbackBase))).m_7949_();
    }

    private double horizontalDistanceSqr(Player player) {
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        return dx * dx + dz * dz;
    }

    /**
     * Centres x and z on the block but keeps y at the block's bottom face.
     */
    private double distanceToBlockCenterSqr(BlockPos pos) {
        double dx = pos.m_123341_() + 0.5D - this.m_20185_();
        double dy = pos.m_123342_() - this.m_20186_();
        double dz = pos.m_123343_() + 0.5D - this.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Works only on a ServerLevel and returns null otherwise. The stored player is kept while it
     * passes m_6084_ and fails m_5833_. Otherwise the player returned by m_45930_ within 128
     * blocks is adopted, and its UUID replaces the stored one.
     */
    private ServerPlayer getTargetPlayer() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            if (this.targetUuid != null && serverLevel.m_46003_(this.targetUuid) instanceof ServerPlayer serverPlayer) {
                if (serverPlayer.m_6084_() && !serverPlayer.m_5833_()) {
                    return serverPlayer;
                }
            }

            if (serverLevel.m_45930_(this, 128.0D) instanceof ServerPlayer serverPlayer) {
                this.targetUuid = serverPlayer.m_20148_();
                return serverPlayer;
            }
        }

        return null;
    }

    private void lookAtPlayer(LivingEntity player) {
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        // Turns the math angle from atan2 into a yaw by subtracting 90°. A player straight along
        // +z (dx 0, dz 5) gives atan2 = 90°, so the yaw is 0. A player along +x gives a yaw of
        // -90°.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        this.m_146922_(yaw);
        // The same yaw is copied into three further fields, so they all agree on this tick.
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        this.m_21563_().m_24960_(player, 50.0F, 50.0F);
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

    /**
     * Holding point (x, y, z) on the approach side of the door and final point (finalX, finalZ)
     * past the door centre, at the same y. pairedDoor is null for a single door.
     */
    private static final class DoorIntroSpot {
        private final BlockPos door;
        private final BlockPos pairedDoor;
        private final double x;
        private final double y;
        private final double z;
        private final double finalX;
        private final double finalZ;

        private DoorIntroSpot(BlockPos door, BlockPos pairedDoor, double x, double y, double z, double finalX, double finalZ) {
            this.door = door;
            this.pairedDoor = pairedDoor;
            this.x = x;
            this.y = y;
            this.z = z;
            this.finalX = finalX;
            this.finalZ = finalZ;
        }
    }

    /**
     * Standing block behind the cover, the cover block itself, and the position shifted 0.34
     * blocks toward the chosen edge.
     */
    private static final class PeekSpot {
        private final BlockPos feet;
        private final BlockPos cover;
        private final double x;
        private final double z;
        private final boolean mirrored;

        private PeekSpot(BlockPos feet, BlockPos cover, double x, double z, boolean mirrored) {
            this.feet = feet;
            this.cover = cover;
            this.x = x;
            this.z = z;
            this.mirrored = mirrored;
        }
    }

    /**
     * Centred outside spot, one block below a window, along with its mirrored flag.
     */
    private static final class WindowPeekSpot {
        private final BlockPos feet;
        private final double x;
        private final double z;
        private final boolean mirrored;

        private WindowPeekSpot(BlockPos feet, double x, double z, boolean mirrored) {
            this.feet = feet;
            this.x = x;
            this.z = z;
            this.mirrored = mirrored;
        }
    }
}
