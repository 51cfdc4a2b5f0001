/*
 * Makes a TreeStalkerEntity pick the nearest qualifying player and a nearby trunk, hide just
 * behind that trunk on the side away from the player, and vanish once it is watched, approached or
 * tracked for too long. m_8036_ chooses the target and the tree, m_8056_ resets the state and
 * places the body, and m_8037_ runs each tick. That tick does the placement, the facing, a settle
 * phase and then line-of-sight checks that end the run. The tree-scan helpers at the bottom decide
 * what counts as a tree and where the body can stand. The position helpers store which side of the
 * trunk was chosen in a field that the mirroring step reads later.
 */
package fr.drasator.ai;

import fr.drasator.DrasatorMod;
import fr.drasator.entity.TreeStalkerEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class TreeStalkerGoal extends Goal {
    private final TreeStalkerEntity entity;

    /**
     * Nearest player that passes the m_6084_, m_7500_ and m_5833_ checks, chosen in m_8036_ and
     * re-checked by the same three tests on every tick.
     */
    private Player target;
    /**
     * Lowest log of a trunk that passed isRealTree; every position is computed from its block
     * centre, and m_8037_ re-validates it each tick.
     */
    private BlockPos treePos;

    private int lookTimer;
    private int lifeTimer;

    /**
     * Set on the first DIRECT look and never cleared during a run, so the countdown to vanishing
     * cannot be cancelled by looking away.
     */
    private boolean spotted;
    private boolean visibleAtTree;
    /**
     * Remembers that the previous checked tick saw the body through glass, so the tick where that
     * view is lost can trigger playWindowLostSight.
     */
    private boolean lookingThroughGlass;

    private int settleTimer;
    private int repathTimer;
    private int visibleTimer;
    /**
     * Counts every tick after the first DIRECT look, whether or not the player is still looking.
     */
    private int spottedDisappearTimer;

    /**
     * Target position from the last successful calculateDesiredPosition; a null result leaves the
     * old values in place.
     */
    private double desiredX;
    private double desiredY;
    private double desiredZ;

    /**
     * Which branch calculateDesiredPosition last used: 1 for the first side, -1 for the opposite
     * side, 0 for the straight-behind fallback or when every try failed.
     */
    private int currentSideSign;
    /**
     * Copy of currentSideSign taken only when the body is actually placed, so the mirroring
     * follows where the body stands rather than where it wants to go.
     */
    private int displayedSideSign;

    /**
     * Compared with lifeTimer in m_8045_; lifeTimer grows by one per m_8037_ call, so a run lasts
     * at most 600 calls.
     */
    private static final int MAX_TIME = 600;
    private static final int TREE_SEARCH_RADIUS = 20;

    private static final int MIN_TRUNK_LOGS = 3;
    private static final int MIN_LEAVES_NEAR_TREE = 6;

    private static final int SPOTTED_TIME_BEFORE_DISAPPEAR = 40;
    private static final int SPOTTED_GRACE_TIME = 20;

    /**
     * Squared form (49) so it can be compared directly with m_20280_ without a square root.
     */
    private static final double TOO_CLOSE_DISTANCE_SQR = 7D * 7D;
    /**
     * 625, the squared form of 25, checked against m_20280_ before any ray work is done.
     */
    private static final double LOOK_DETECTION_DISTANCE_SQR = 25D * 25D;
    private static final double LOOK_HIT_RADIUS = 2.0D;
    /**
     * Fixed dot threshold for glass sightings, looser than the distance-based threshold used for
     * direct looks.
     */
    private static final double WINDOW_FOV_DOT = 0.35D;

    /**
     * If behind and side are perpendicular unit vectors, a sided spot lies sqrt(0.85² + 1.05²) ≈
     * 1.351 from the trunk centre, which passes the 1.22 minimum.
     */
    private static final double BEHIND_DISTANCE = 0.85D;
    private static final double SIDE_DISTANCE = 1.05D;
    private static final double MIN_TREE_DISTANCE = 1.22D;

    /**
     * Radius 2 gives the 5×5 ground layer that hasFlatGroundAroundTree inspects.
     */
    private static final int FLAT_GROUND_RADIUS = 2;

    private static final float ROTATION_SMOOTHNESS = 1.0F;

    // true = orientation modèle inversée d'un coup.
    private static final boolean INVERT_MIRROR = true;

    /**
     * Serves both as the line-of-sight class from getVisibilityToTreeStalker and as the final look
     * verdict from getLookResult.
     */
    private enum LookResult {
        NONE,
        DIRECT,
        THROUGH_GLASS
    }

    public TreeStalkerGoal(TreeStalkerEntity entity) {
        this.entity = entity;
        // Both LOOK and MOVE flags are claimed, since the goal sets the yaw and the position
        // itself every tick.
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK, Goal.Flag.MOVE));
    }

    /**
     * A vanishing entity returns true at once without searching. Otherwise a missing player or
     * tree calls m_146870_ and declines, so the entity never lingers without a target.
     */
    @Override
    public boolean m_8036_() {
        if (this.entity.isVanishing()) {
            return true;
        }

        // Runs before the search, so the entity gets m_6842_(true) even when the search then
        // fails.
        this.entity.m_6842_(true);

        this.target = findNearestSurvivalPlayer();

        if (this.target == null) {
            this.entity.m_146870_();
            return false;
        }

        // The tree is searched for around the entity first; the player's surroundings are tried
        // only when nothing qualifies there.
        this.treePos = findNearestRealTreeAround(this.entity.m_20183_(), TREE_SEARCH_RADIUS);

        if (this.treePos == null) {
            this.treePos = findNearestRealTreeAround(this.target.m_20183_(), TREE_SEARCH_RADIUS);
        }

        if (this.treePos == null) {
            this.entity.m_146870_();
            return false;
        }

        return true;
    }

    /**
     * Nothing is reset while vanishing, so the fields keep their last values. If no spot fits
     * around the tree, m_146870_ is called before the body is ever placed.
     */
    @Override
    public void m_8056_() {
        if (this.entity.isVanishing()) {
            return;
        }

        this.lookTimer = 0;
        this.lifeTimer = 0;

        this.spotted = false;
        this.visibleAtTree = false;
        this.lookingThroughGlass = false;

        this.settleTimer = 0;
        this.repathTimer = 0;
        this.visibleTimer = 0;
        this.spottedDisappearTimer = 0;

        this.currentSideSign = 1;
        this.displayedSideSign = 1;

        // On reste invisible tant qu'il se place contre l'arbre.
        this.entity.m_6842_(true);
        this.entity.m_21573_().m_26573_();

        // calculateDesiredPosition also writes currentSideSign, which is why the copy into
        // displayedSideSign has to come after it.
        Vec3 firstPosition = calculateDesiredPosition();

        if (firstPosition == null) {
            this.entity.m_146870_();
            return;
        }

        this.desiredX = firstPosition.f_82479_;
        this.desiredY = firstPosition.f_82480_;
        this.desiredZ = firstPosition.f_82481_;

        this.displayedSideSign = this.currentSideSign;

        this.entity.m_6034_(this.desiredX, this.desiredY, this.desiredZ);

        lookAtPlayer();
        updateMirror();

        DrasatorMod.LOGGER.info(
                "[TreeStalker] real tree = {}, start position = {}",
                this.treePos,
                firstPosition
        );
    }

    /**
     * The order is: validity checks, placement, facing and mirroring, then either the settle phase
     * or the look checks. Facing runs before updateMirror, so the mirror state matches this tick's
     * yaw.
     */
    @Override
    public void m_8037_() {
        if (this.entity.isVanishing()) {
            return;
        }

        this.lifeTimer++;

        if (this.target == null || !this.target.m_6084_() || this.target.m_7500_() || this.target.m_5833_()) {
            this.entity.m_146870_();
            return;
        }

        // Re-validating every tick means that removing trunk logs or nearby leaves below the
        // thresholds ends the run.
        if (this.treePos == null || !isRealTree(this.treePos)) {
            this.entity.m_146870_();
            return;
        }

        this.entity.m_21573_().m_26573_();

        this.repathTimer++;

        // Une fois collé à l'arbre et tant qu'il n'est pas repéré,
        // il recalcule sa position toutes les 2 ticks.
        if (this.visibleAtTree && !this.spotted && this.repathTimer >= 2) {
            this.repathTimer = 0;

            Vec3 newDesiredPosition = calculateDesiredPosition();

            // On a null result the old target stays in place, although currentSideSign has already
            // been overwritten by the failed attempt.
            if (newDesiredPosition != null) {
                this.desiredX = newDesiredPosition.f_82479_;
                this.desiredY = newDesiredPosition.f_82480_;
                this.desiredZ = newDesiredPosition.f_82481_;
            }
        }

        moveToDesiredPosition();
        lookAtPlayer();

        // updateMirror() est appelé juste après lookAtPlayer(),
        // avec la tête aux bons angles — le sideSign est correct.
        updateMirror();

        // Settle phase: the body is forced onto the target and becomes visible after two ticks, or
        // sooner if it is within 0.2 blocks (0.04 squared) of the target.
        if (!this.visibleAtTree) {
            this.entity.m_6034_(this.desiredX, this.desiredY, this.desiredZ);

            this.settleTimer++;

            if (this.settleTimer >= 2 || this.entity.m_20275_(this.desiredX, this.desiredY, this.desiredZ) < 0.04D) {
                this.visibleAtTree = true;
                this.visibleTimer = 0;

                // Il ne devient visible qu'après s'être collé à l'arbre.
                this.entity.m_6842_(false);

                this.entity.playStare();
            }

            return;
        }

        this.visibleTimer++;

        // Gives the player 20 visible ticks before any look can count, so being in view at the
        // moment of appearing does not count as being spotted.
        if (this.visibleTimer < SPOTTED_GRACE_TIME) {
            return;
        }

        LookResult lookResult = getLookResult();

        // Once a glass sighting has been seen, any other result on a later tick (a direct look or
        // none) triggers playWindowLostSight and the body vanishes.
        if (this.lookingThroughGlass && lookResult != LookResult.THROUGH_GLASS) {
            this.entity.playWindowLostSight();
            disappearNow();
            return;
        }

        this.lookingThroughGlass = lookResult == LookResult.THROUGH_GLASS;

        // Watching through glass skips the spotted countdown and the distance check, so a player
        // behind a window can keep watching.
        if (this.lookingThroughGlass) {
            this.lookTimer = 0;
        } else {
            if (lookResult == LookResult.DIRECT) {
                this.lookTimer++;

                if (!this.spotted) {
                    this.entity.playSpotted();
                    this.spotted = true;
                    this.spottedDisappearTimer = 0;
                }
            } else {
                this.lookTimer = 0;
            }

            // With SPOTTED_TIME_BEFORE_DISAPPEAR at 40, the body vanishes 40 counted ticks after
            // the first direct look, even if the player looks away.
            if (this.spotted) {
                this.spottedDisappearTimer++;

                if (this.spottedDisappearTimer >= SPOTTED_TIME_BEFORE_DISAPPEAR) {
                    disappearNow();
                    return;
                }
            }

            // Being within 7 blocks also ends the run, even when the player was never spotted.
            if (this.entity.m_20280_(this.target) <= TOO_CLOSE_DISTANCE_SQR) {
                disappearNow();
            }
        }
    }

    /**
     * Stays true while vanishing, so the goal is not stopped in the middle of that sequence.
     */
    @Override
    public boolean m_8045_() {
        if (this.entity.isVanishing()) {
            return true;
        }

        return this.target != null
                && this.target.m_6084_()
                && !this.target.m_7500_()
                && !this.target.m_5833_()
                && this.lifeTimer < MAX_TIME;
    }

    /**
     * Skips m_146870_ when the entity is already vanishing or m_213877_ is true.
     */
    @Override
    public void m_8041_() {
        if (!this.entity.isVanishing() && !this.entity.m_213877_()) {
            this.entity.m_146870_();
        }
    }

    /**
     * Only the horizontal direction from trunk centre to player is used. The spot is placed behind
     * the trunk plus a sideways offset, then the opposite side is tried, then straight behind.
     * Example: tree block (0,64,0) and player at x=10.5, z=0.5 give the direction (10,0,0).
     */
    private Vec3 calculateDesiredPosition() {
        if (this.target == null || this.treePos == null) {
            return null;
        }

        double treeX = this.treePos.m_123341_() + 0.5D;
        double treeZ = this.treePos.m_123343_() + 0.5D;

        Vec3 treeToPlayer = new Vec3(
                this.target.m_20185_() - treeX,
                0.0D,
                this.target.m_20189_() - treeZ
        );

        // A player standing on the trunk centre gives no direction, so +X is used to avoid
        // normalising a zero vector.
        if (treeToPlayer.m_82556_() < 0.001D) {
            treeToPlayer = new Vec3(1.0D, 0.0D, 0.0D);
        }

        treeToPlayer = treeToPlayer.m_82541_();

        Vec3 behind = treeToPlayer.m_82490_(-1.0D);
        // (-z, 0, x) has a dot product of zero with (x, 0, z), so this is the horizontal
        // perpendicular to the player direction.
        Vec3 currentTreeSide = new Vec3(
                -treeToPlayer.f_82481_,
                0.0D,
                treeToPlayer.f_82479_
        ).m_82541_();

        this.currentSideSign = 1;

        Vec3 firstTry = buildWantedPosition(treeX, treeZ, behind, currentTreeSide, this.currentSideSign);

        if (firstTry != null) {
            return firstTry;
        }

        this.currentSideSign = -this.currentSideSign;

        Vec3 secondTry = buildWantedPosition(treeX, treeZ, behind, currentTreeSide, this.currentSideSign);

        if (secondTry != null) {
            return secondTry;
        }

        // The fallback adds no sideways term and still has to pass the same distance, ground and
        // clearance tests; if it fails, null is returned with the side sign left at 0.
        this.currentSideSign = 0;

        double x = treeX + behind.f_82479_ * BEHIND_DISTANCE;
        double z = treeZ + behind.f_82481_ * BEHIND_DISTANCE;

        return findSafePosition(x, this.treePos.m_123342_(), z);
    }

    /**
     * Every try searches for ground starting from the trunk base height, not from the player's
     * height.
     */
    private Vec3 buildWantedPosition(double treeX, double treeZ, Vec3 behind, Vec3 side, int sideSign) {
        double x = treeX
                + behind.f_82479_ * BEHIND_DISTANCE
                + side.f_82479_ * SIDE_DISTANCE * sideSign;

        double z = treeZ
                + behind.f_82481_ * BEHIND_DISTANCE
                + side.f_82481_ * SIDE_DISTANCE * sideSign;

        return findSafePosition(x, this.treePos.m_123342_(), z);
    }

    /**
     * The tests run from cheapest to costliest: distance from the trunk, then a ground block
     * within the column, then a collision test at the final coordinates. The first failure returns
     * null.
     */
    private Vec3 findSafePosition(double x, int aroundY, double z) {
        if (!isFarEnoughFromTree(x, z)) {
            return null;
        }

        int blockX = Mth.m_14107_(x);
        int blockZ = Mth.m_14107_(z);

        BlockPos groundSpot = findGroundSpot(blockX, aroundY, blockZ);

        if (groundSpot == null) {
            return null;
        }

        // Only Y snaps to the ground block height; X and Z keep their fractional values so the
        // body can sit close to the trunk.
        double y = groundSpot.m_123342_();

        if (!isPositionClear(x, y, z)) {
            return null;
        }

        return new Vec3(x, y, z);
    }

    /**
     * With no tree set, every spot counts as far enough.
     */
    private boolean isFarEnoughFromTree(double x, double z) {
        if (this.treePos == null) {
            return true;
        }

        double treeX = this.treePos.m_123341_() + 0.5D;
        double treeZ = this.treePos.m_123343_() + 0.5D;

        double dx = x - treeX;
        double dz = z - treeZ;

        return dx * dx + dz * dz >= MIN_TREE_DISTANCE * MIN_TREE_DISTANCE;
    }

    /**
     * Pas de lissage de position — le corps est directement téléporté
     * vers la position voulue si elle est libre et assez loin du tronc.
     */
    private void moveToDesiredPosition() {
        // Either failed test leaves the body where it is for this tick, and displayedSideSign then
        // keeps its previous value.
        if (!isPositionClear(this.desiredX, this.desiredY, this.desiredZ)) {
            return;
        }

        if (!isFarEnoughFromTree(this.desiredX, this.desiredZ)) {
            return;
        }

        this.entity.m_6034_(this.desiredX, this.desiredY, this.desiredZ);
        this.displayedSideSign = this.currentSideSign;
    }

    /**
     * The entity's current box is shifted so it sits at (x, y, z), then given m_82400_(-0.05D)
     * before the level test. Because the box is built from the current position, the result does
     * not depend on where the entity stands now.
     */
    private boolean isPositionClear(double x, double y, double z) {
        AABB movedBox = this.entity.m_20191_()
                .m_82386_(
                        x - this.entity.m_20185_(),
                        y - this.entity.m_20186_(),
                        z - this.entity.m_20189_()
                )
                .m_82400_(-0.05D);

        return this.entity.m_9236_().m_45756_(this.entity, movedBox);
    }

    /**
     * m_6842_(false) comes before m_146870_, so the body is not left in the hidden state when it
     * is removed.
     */
    private void disappearNow() {
        this.entity.m_6842_(false);
        this.entity.m_146870_();
    }

    private void lookAtPlayer() {
        if (this.target == null) {
            return;
        }

        double dx = this.target.m_20185_() - this.entity.m_20185_();
        double dz = this.target.m_20189_() - this.entity.m_20189_();

        // The angle is turned from radians into degrees and offset by -90. The same yaw then goes
        // through two setters and five fields so that all of them agree.
        float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90.0F;

        this.entity.m_146922_(targetYaw);
        this.entity.m_5616_(targetYaw);

        this.entity.f_20883_ = targetYaw;
        this.entity.f_20884_ = targetYaw;
        this.entity.f_20885_ = targetYaw;
        this.entity.f_20886_ = targetYaw;
        this.entity.f_19859_ = targetYaw;
    }

    /**
     * Appelé après lookAtPlayer() → les angles de tête sont corrects.
     * sideSign = seul le côté (+1 / -1) détermine l'orientation du modèle.
     */
    private void updateMirror() {
        // Because INVERT_MIRROR is true, side 1 gives false, and side -1 or the fallback 0 gives
        // true.
        boolean mirror = this.displayedSideSign > 0;

        if (INVERT_MIRROR) {
            mirror = !mirror;
        }

        this.entity.setMirrored(mirror);
    }

    /**
     * Détection du regard :
     * - Le regard vise le corps (player → centre corps).
     * - La tolérance angulaire dépend de la distance.
     * - L'entité étant petite quand loin, il faut regarder plus précisément.
     */
    private LookResult getLookResult() {
        if (this.target == null) {
            return LookResult.NONE;
        }

        // Players more than 25 blocks away never count as looking.
        if (this.target.m_20280_(this.entity) > LOOK_DETECTION_DISTANCE_SQR) {
            return LookResult.NONE;
        }

        Vec3 eyePosition = this.target.m_146892_();
        Vec3 look = this.target.m_20252_(1.0F).m_82541_();

        // Regard vers le centre du corps, pas la tête
        Vec3 entityCenter = this.entity.m_20182_().m_82520_(0.0D, this.entity.m_20206_() * 0.5D, 0.0D);
        Vec3 toEntity = entityCenter.m_82546_(eyePosition).m_82541_();

        double lookDot = look.m_82526_(toEntity);

        LookResult visibility = getVisibilityToTreeStalker(eyePosition, entityCenter);

        if (visibility == LookResult.NONE) {
            return LookResult.NONE;
        }

        // Glass sightings use the fixed 0.35 threshold and ignore distance.
        if (visibility == LookResult.THROUGH_GLASS) {
            return lookDot > WINDOW_FOV_DOT
                    ? LookResult.THROUGH_GLASS
                    : LookResult.NONE;
        }

        // Tolérance angulaire dynamique selon la distance
        double distance = eyePosition.m_82554_(entityCenter);
        // The threshold is cos(atan(2/d)) = 1/sqrt(1 + (2/d)²). At d=10 it is about 0.981, at d=25
        // about 0.997, and at d≤1 it is about 0.447, so far-away players must aim more tightly.
        double maxAngleError = LOOK_HIT_RADIUS / Math.max(distance, 1.0D);
        double requiredDot = Math.cos(Math.atan(maxAngleError));

        return lookDot > requiredDot
                ? LookResult.DIRECT
                : LookResult.NONE;
    }

    /**
     * The segment from eye to body centre is walked in 0.20 steps starting at the eye. A solid
     * non-glass block stops the walk with NONE, glass sets a flag, and reaching the body returns
     * early. A ray test then covers anything the sampling skipped over.
     */
    private LookResult getVisibilityToTreeStalker(Vec3 from, Vec3 to) {
        Vec3 direction = to.m_82546_(from);
        double distance = direction.m_82553_();

        if (distance < 0.001D) {
            return LookResult.DIRECT;
        }

        direction = direction.m_82541_();

        boolean throughGlass = false;

        for (double walked = 0.0D; walked < distance; walked += 0.20D) {
            Vec3 current = from.m_82549_(direction.m_82490_(walked));
            BlockPos pos = BlockPos.m_274446_(current);

            // The body box is widened by 0.20 so that a sample landing just outside it still
            // counts as reaching the body.
            if (this.entity.m_20191_().m_82400_(0.20D).m_82390_(current)) {
                return throughGlass ? LookResult.THROUGH_GLASS : LookResult.DIRECT;
            }

            BlockState state = this.entity.m_9236_().m_8055_(pos);

            if (!state.m_60795_()) {
                if (isGlass(state)) {
                    throughGlass = true;
                } else {
                    return LookResult.NONE;
                }
            }
        }

        // COLLIDER blocks without fluids, with the player as context, so this ray stops at
        // collision shapes that the block-by-block sampling could miss.
        BlockHitResult hit = this.entity.m_9236_().m_45547_(
                new ClipContext(
                        from,
                        to,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        this.target
                )
        );

        if (hit.m_6662_() != HitResult.Type.MISS) {
            if (this.entity.m_20191_().m_82400_(0.20D).m_82390_(hit.m_82450_())) {
                return throughGlass ? LookResult.THROUGH_GLASS : LookResult.DIRECT;
            }

            BlockState state = this.entity.m_9236_().m_8055_(hit.m_82425_());

            // A ray stopping on glass returns THROUGH_GLASS even if the sampling loop saw no
            // glass.
            if (isGlass(state)) {
                return LookResult.THROUGH_GLASS;
            }

            return LookResult.NONE;
        }

        return throughGlass ? LookResult.THROUGH_GLASS : LookResult.DIRECT;
    }

    /**
     * Three specific blocks plus one block tag count as glass.
     */
    private boolean isGlass(BlockState state) {
        return state.m_60713_(Blocks.f_50058_)
                || state.m_60713_(Blocks.f_50185_)
                || state.m_60713_(Blocks.f_152498_)
                || state.m_204336_(BlockTags.f_13049_);
    }

    /**
     * Uses the same three player checks as m_8037_. With the strict comparison, the earliest
     * player in the list wins when distances tie.
     */
    private Player findNearestSurvivalPlayer() {
        AABB box = this.entity.m_20191_().m_82400_(64.0D);

        List<Player> players = this.entity.m_9236_().m_6443_(
                Player.class,
                box,
                player -> player.m_6084_()
                        && !player.m_7500_()
                        && !player.m_5833_()
        );

        Player nearest = null;
        double bestDistance = Double.MAX_VALUE;

        for (Player player : players) {
            double distance = this.entity.m_20280_(player);

            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = player;
            }
        }

        return nearest;
    }

    private BlockPos findNearestRealTreeAround(BlockPos center, int radius) {
        List<BlockPos> validTrees = new ArrayList<>();
        Set<BlockPos> checkedBases = new HashSet<>();

        // With radius 20, this scans a 41×10×41 box (16,810 positions) from 3 below to 6 above the
        // centre.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -3, -radius),
                center.m_7918_(radius, 6, radius)
        )) {
            BlockState state = this.entity.m_9236_().m_8055_(pos);

            if (!isTreeLog(state)) {
                continue;
            }

            BlockPos base = findTreeBase(pos);

            // Several logs of one trunk share a base, so each trunk is checked only once.
            if (!checkedBases.add(base.m_7949_())) {
                continue;
            }

            if (isRealTree(base)) {
                validTrees.add(base.m_7949_());
            }
        }

        if (validTrees.isEmpty()) {
            return null;
        }

        // Sorted by full 3D squared distance between block positions, and the closest is returned.
        validTrees.sort(Comparator.comparingDouble(tree -> distanceSqr(tree, center)));

        return validTrees.get(0);
    }

    /**
     * Walks down while the block below passes isTreeLog, stopping at the level's m_141937_ height.
     */
    private BlockPos findTreeBase(BlockPos pos) {
        BlockPos current = pos;

        while (current.m_123342_() > this.entity.m_9236_().m_141937_()) {
            BlockState below = this.entity.m_9236_().m_8055_(current.m_7495_());

            if (!isTreeLog(below)) {
                return current;
            }

            current = current.m_7495_();
        }

        return current;
    }

    /**
     * Checks run in order: at least 3 stacked logs, at least 2 supporting blocks under the base,
     * flat ground in the 5×5 around it, then at least 6 blocks with the f_13035_ tag near the top.
     */
    private boolean isRealTree(BlockPos base) {
        if (base == null) {
            return false;
        }

        int trunkLogs = countVerticalLogs(base);

        if (trunkLogs < MIN_TRUNK_LOGS) {
            return false;
        }

        if (!hasSolidSupportAround(base.m_7495_())) {
            return false;
        }

        if (!hasFlatGroundAroundTree(base)) {
            return false;
        }

        int leaves = countLeavesNearTree(base, trunkLogs);

        return leaves >= MIN_LEAVES_NEAR_TREE;
    }

    /**
     * Each of the 25 cells one layer below the base must be non-air, carry neither tag, pass the
     * m_60819_().m_76178_() test and pass m_60838_.
     */
    private boolean hasFlatGroundAroundTree(BlockPos base) {
        int groundY = base.m_123342_() - 1;

        for (int offsetX = -FLAT_GROUND_RADIUS; offsetX <= FLAT_GROUND_RADIUS; offsetX++) {
            for (int offsetZ = -FLAT_GROUND_RADIUS; offsetZ <= FLAT_GROUND_RADIUS; offsetZ++) {
                BlockPos groundPos = new BlockPos(
                        base.m_123341_() + offsetX,
                        groundY,
                        base.m_123343_() + offsetZ
                );

                BlockState ground = this.entity.m_9236_().m_8055_(groundPos);

                if (ground.m_60795_()) {
                    return false;
                }

                if (ground.m_204336_(BlockTags.f_13035_) || ground.m_204336_(BlockTags.f_13106_)) {
                    return false;
                }

                if (!ground.m_60819_().m_76178_()) {
                    return false;
                }

                if (!ground.m_60838_(this.entity.m_9236_(), groundPos)) {
                    return false;
                }

                // The centre cell is skipped here because the trunk itself stands above it; every
                // other cell needs an empty collision shape above it.
                if (offsetX != 0 || offsetZ != 0) {
                    BlockPos spacePos = groundPos.m_7494_();
                    BlockState space = this.entity.m_9236_().m_8055_(spacePos);

                    if (!space.m_60812_(this.entity.m_9236_(), spacePos).m_83281_()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Counts at most 10 logs upward from the base and stops at the first gap, so a trunk
     * interrupted by a gap counts only its lower run.
     */
    private int countVerticalLogs(BlockPos base) {
        int count = 0;

        for (int i = 0; i < 10; i++) {
            BlockPos pos = base.m_6630_(i);
            BlockState state = this.entity.m_9236_().m_8055_(pos);

            if (!isTreeLog(state)) {
                break;
            }

            count++;
        }

        return count;
    }

    private int countLeavesNearTree(BlockPos base, int trunkLogs) {
        int count = 0;

        // With 5 logs, top is base+4, so the box covers Y from base+3 to base+8 over a 7×7 area; a
        // 1-log trunk still uses base+1.
        BlockPos top = base.m_6630_(Math.max(1, trunkLogs - 1));

        for (BlockPos pos : BlockPos.m_121940_(
                top.m_7918_(-3, -1, -3),
                top.m_7918_(3, 4, 3)
        )) {
            BlockState state = this.entity.m_9236_().m_8055_(pos);

            if (state.m_204336_(BlockTags.f_13035_)) {
                count++;
            }
        }

        return count;
    }

    private BlockPos findGroundSpot(int x, int startY, int z) {
        // Scans five heights from one above the start down to three below it and returns the
        // highest spot that qualifies.
        for (int y = startY + 1; y >= startY - 3; y--) {
            BlockPos pos = new BlockPos(x, y, z);

            if (isFreeStandingSpot(pos)) {
                return pos;
            }
        }

        return null;
    }

    /**
     * Needs air at the feet and at the head, non-air ground that carries neither tag, and a
     * supporting ground layer around it.
     */
    private boolean isFreeStandingSpot(BlockPos pos) {
        BlockState feet = this.entity.m_9236_().m_8055_(pos);
        BlockState head = this.entity.m_9236_().m_8055_(pos.m_7494_());
        BlockState ground = this.entity.m_9236_().m_8055_(pos.m_7495_());

        return feet.m_60795_()
                && head.m_60795_()
                && !ground.m_60795_()
                && !ground.m_204336_(BlockTags.f_13035_)
                && !ground.m_204336_(BlockTags.f_13106_)
                && hasSolidSupportAround(pos.m_7495_());
    }

    /**
     * Counts the 9 blocks of a 3×3 layer, ignoring air and both tags; 2 or more counts as
     * supported.
     */
    private boolean hasSolidSupportAround(BlockPos center) {
        int supportBlocks = 0;

        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-1, 0, -1),
                center.m_7918_(1, 0, 1)
        )) {
            BlockState state = this.entity.m_9236_().m_8055_(pos);

            if (state.m_60795_()) {
                continue;
            }

            if (state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13106_)) {
                continue;
            }

            supportBlocks++;
        }

        return supportBlocks >= 2;
    }

    /**
     * The one tag test used for trunk counting, base finding and the tree scan alike.
     */
    private boolean isTreeLog(BlockState state) {
        return state.m_204336_(BlockTags.f_13106_);
    }

    /**
     * Integer 3D squared distance, used only to rank trees, so no square root is needed.
     */
    private double distanceSqr(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dy = a.m_123342_() - b.m_123342_();
        double dz = a.m_123343_() - b.m_123343_();

        return dx * dx + dy * dy + dz * dz;
    }
}
