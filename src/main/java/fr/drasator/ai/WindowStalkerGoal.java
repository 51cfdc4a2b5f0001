/*
 * Places the entity just outside a glass window near the closest player it finds, then runs a
 * timed scare from there. m_8036_ picks the player and a window spot, trying the entity's
 * preferred slide direction first and then the other. m_8056_ clears the per-run timers and moves
 * the entity onto that spot. m_8037_ then works as a small state machine, one step per call:
 * hidden for a few calls, then visible and knocking, then reacting to the player looking at it or
 * walking through the nearest door. All progress lives in this object's fields, so m_8036_ must
 * fill the spot fields before m_8056_ and m_8037_ read them.
 */
package fr.drasator.ai;

import fr.drasator.DrasatorMod;
import fr.drasator.entity.WindowStalkerEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * When the entity is not at its window, every override returns early, so the goal can start and
 * keep running without touching the entity.
 */
public class WindowStalkerGoal extends Goal {

    private final WindowStalkerEntity entity;
    /**
     * The player chosen by m_8036_. m_8037_ and m_8045_ end the run once it fails m_6084_ or
     * passes m_7500_ or m_5833_.
     */
    private Player target;
    private BlockPos windowPos;
    private Direction monsterSide;
    private BlockPos exitDoorPos;
    private Direction exitDoorFacing;
    /**
     * The player's signed offset from the exit door plane, taken when the door was chosen; a later
     * sign flip counts as passing through.
     */
    private double initialDoorSide;
    /**
     * Counts m_8037_ calls since m_8056_. It drives the appear delay, the slide-down at
     * MAX_UNSEEN_TIME and the m_8045_ cutoff.
     */
    private int lifeTimer;
    private int knockTimer;
    private boolean visibleAtWindow;
    private boolean seenTriggered;
    private int seenDelayTimer;
    /**
     * Once set, only the ambush countdown runs in m_8037_.
     */
    private boolean exitCrossed;
    private int exitCrossDelayTimer;
    /**
     * Spot coordinates from m_8036_, reapplied on each call so the entity stays pinned.
     */
    private double desiredX;
    private double desiredY;
    private double desiredZ;

    private static final int WINDOW_SEARCH_RADIUS = 24;
    private static final int MAX_UNSEEN_TIME = 1200;
    private static final int KNOCK_INTERVAL = 200;
    private static final int SEEN_DELAY_TIME = 8;
    /**
     * Counted in calls to m_8037_ after the crossing is detected.
     */
    private static final int EXIT_AMBUSH_DELAY = 28;
    private static final int APPEAR_DELAY = 6;
    private static final int WARNING_TIME = 200;
    private static final double LOOK_DETECTION_DISTANCE_SQR = 900.0;
    private static final double LOOK_HIT_RADIUS = 2.4;

    public WindowStalkerGoal(WindowStalkerEntity entity) {
        this.entity = entity;
        this.m_7021_(EnumSet.of(Flag.LOOK, Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Outside the window phase, and while vanishing, the goal may start with no setup; m_8037_
        // does no window work while isAtWindow is false.
        if (!entity.isAtWindow()) {
            return true;
        }

        if (entity.isVanishing()) {
            return true;
        }

        // Stay hidden until it appears at the window.
        entity.m_6842_(true);

        // If there is no eligible player or no usable window, the entity gets m_146870_ and the
        // goal does not start.
        target = findNearestSurvivalPlayer();

        if (target == null) {
            entity.m_146870_();
            return false;
        }

        entity.chooseWindowVariant();
        boolean preferredSlidesUp = entity.slidesUp();
        // The search is centred on the player, not the entity. If no spot suits the variant from
        // chooseWindowVariant, the opposite slide direction is tried, and setSlidesUp records
        // whichever one succeeded.
        WindowSpot spot = findWindowSpot(target.m_20183_(), WINDOW_SEARCH_RADIUS, preferredSlidesUp);
        if (spot == null) {
            spot = findWindowSpot(target.m_20183_(), WINDOW_SEARCH_RADIUS, !preferredSlidesUp);
        }
        if (spot == null) {
            entity.m_146870_();
            return false;
        }
        entity.setSlidesUp(spot.slidesUp);
        // m_8056_ reads these fields and does not recompute them.
        windowPos = spot.windowPos;
        monsterSide = spot.monsterSide;
        desiredX = spot.x;
        desiredY = spot.y;
        desiredZ = spot.z;

        return true;
    }

    @Override
    public void m_8056_() {
        if (!entity.isAtWindow() || entity.isVanishing()) {
            return;
        }

        // Resets every run counter and flag, so a restarted goal begins hidden.
        lifeTimer = 0;
        knockTimer = 0;
        visibleAtWindow = false;
        seenTriggered = false;
        seenDelayTimer = 0;
        exitCrossed = false;
        exitCrossDelayTimer = 0;

        entity.m_6842_(true);

        // Stops pathing, then moves the entity onto the spot while keeping its current m_146908_
        // and m_146909_ values; lookAtPlayer turns it afterwards.
        entity.m_21573_().m_26573_();

        entity.m_7678_(desiredX, desiredY, desiredZ, entity.m_146908_(), entity.m_146909_());

        lookAtPlayer();

        DrasatorMod.LOGGER.info(
                "[WindowStalker] window = {}, side = {}, position = {}, {}, {}",
                windowPos,
                monsterSide,
                desiredX,
                desiredY,
                desiredZ
        );
    }

    @Override
    public void m_8037_() {
        if (!entity.isAtWindow()) {
            return;
        }

        // Armed phase: the entity's warning ticks drop by one per call, and the player must pass
        // through the exit door while any remain. After a crossing, the ambush begins once
        // EXIT_AMBUSH_DELAY calls have passed; if the count runs out first, the entity gets
        // m_146870_.
        if (entity.isAmbushArmed()) {
            int warningTicks = entity.getWarningTicks();
            if (warningTicks > 0) {
                entity.setWarningTicks(warningTicks - 1);
            }

            // warningTicks holds the value read before this call's decrement, so a crossing still
            // counts on the call that takes it from 1 to 0; the m_146870_ below fires on the
            // following call.
            if (!exitCrossed && warningTicks > 0 && playerPassedThroughExitDoor()) {
                exitCrossed = true;
                exitCrossDelayTimer = 0;
            }

            if (exitCrossed) {
                exitCrossDelayTimer++;
                if (exitCrossDelayTimer >= EXIT_AMBUSH_DELAY) {
                    // beginAmbush takes a ServerPlayer; any other Player type ends the entity
                    // instead.
                    if (target instanceof ServerPlayer serverPlayer) {
                        entity.beginAmbush(serverPlayer);
                    } else {
                        entity.m_146870_();
                    }
                }
                return;
            }

            if (warningTicks <= 0) {
                entity.m_146870_();
            }
            return;
        }

        if (entity.isVanishing()) {
            return;
        }

        lifeTimer++;

        // These checks run on every call, so the entity ends as soon as the player fails m_6084_
        // or passes m_7500_ or m_5833_.
        if (target == null || !target.m_6084_() || target.m_7500_() || target.m_5833_()) {
            entity.m_146870_();
            return;
        }

        // The entity also ends as soon as the block at windowPos stops matching isWindow.
        if (windowPos == null || monsterSide == null || !isWindow(entity.m_9236_().m_8055_(windowPos))) {
            entity.m_146870_();
            return;
        }

        // Re-pinning on each call undoes any movement since the last call.
        entity.m_21573_().m_26573_();
        entity.m_7678_(desiredX, desiredY, desiredZ, entity.m_146908_(), entity.m_146909_());

        lookAtPlayer();

        // lifeTimer is reset to 0 in m_8056_ and raised first thing here. So the entity stays
        // hidden for five calls and shows on the sixth (lifeTimer == 6), knocking once and looking
        // up the exit door at that moment.
        if (!visibleAtWindow) {
            if (lifeTimer < APPEAR_DELAY) {
                entity.m_6842_(true);
                return;
            }

            visibleAtWindow = true;
            entity.m_6842_(false);
            entity.playKnockAt(windowPos);
            prepareExitDoor();
        }

        // The count includes the appearing call, so the second knock comes 199 calls after the
        // first, and later knocks come every 200 calls.
        knockTimer++;

        if (knockTimer >= KNOCK_INTERVAL) {
            knockTimer = 0;
            entity.playKnockAt(windowPos);
        }

        // Retries the door lookup on every call while none has been found.
        if (exitDoorPos == null) {
            prepareExitDoor();
        }

        // Passing through the exit door takes priority over being seen.
        if (!exitCrossed && playerPassedThroughExitDoor()) {
            exitCrossed = true;
            exitCrossDelayTimer = 0;
            entity.armWindowAmbush();
            return;
        }

        // The look check fires once. Then SEEN_DELAY_TIME (8) more calls pass before
        // armWindowAmbush, after which the armed branch gives the player the warning ticks to
        // reach the door.
        if (!seenTriggered && playerLooksAtWindowStalker()) {
            entity.playSeen();
            if (exitDoorPos == null) {
                prepareExitDoor();
            }
            seenTriggered = true;
            seenDelayTimer = 0;
            return;
        }

        if (seenTriggered) {
            seenDelayTimer++;

            if (seenDelayTimer >= SEEN_DELAY_TIME) {
                entity.armWindowAmbush();
            }

            return;
        }

        // Reached only while unseen and not crossed. From 1200 calls on, startSlideDown is called
        // on every call.
        if (lifeTimer >= MAX_UNSEEN_TIME) {
            entity.startSlideDown();
        }
    }

    @Override
    public boolean m_8045_() {
        // Outside the window phase, or while vanishing, the goal does not end on its own here.
        if (!entity.isAtWindow()) {
            return true;
        }

        if (entity.isVanishing()) {
            return true;
        }

        // The limit of 1280 calls leaves 80 calls after startSlideDown is first called at 1200.
        return target != null
                && target.m_6084_()
                && !target.m_7500_()
                && !target.m_5833_()
                && lifeTimer < MAX_UNSEEN_TIME + 80;
    }

    @Override
    public void m_8041_() {
        // Ends the entity only if the goal stops during the window phase with no armed ambush, no
        // vanish and m_213877_ false; those other phases outlive the goal.
        if (entity.isAtWindow() && !entity.isVanishing() && !entity.isAmbushArmed() && !entity.m_213877_()) {
            entity.m_146870_();
        }
    }

    /**
     * Scans a box 2*radius+1 wide, from 4 below to 6 above the centre: with radius 24 that is 49 ×
     * 11 × 49 = 26,411 blocks. Only framed glass with a buildable spot counts. Rising variants
     * prefer the highest such window and sliding ones the lowest; ties in y go to the smaller
     * squared distance.
     */
    private WindowSpot findWindowSpot(BlockPos center, int radius, boolean slidesUp) {
        WindowSpot best = null;
        int bestHeight = slidesUp ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        double bestDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 6, radius))) {
            BlockState state = entity.m_9236_().m_8055_(pos);

            if (!isWindow(state) || !hasWindowSideFrame(pos)) {
                continue;
            }

            WindowSpot spot = buildWindowSpot(pos.m_7949_(), slidesUp);
            if (spot == null) {
                continue;
            }
            double distance = distanceSqr(pos, center);
            // bestHeight starts at the extreme int, so the first valid spot always wins on height.
            boolean betterHeight = slidesUp ? pos.m_123342_() > bestHeight : pos.m_123342_() < bestHeight;
            boolean sameHeightAndCloser = pos.m_123342_() == bestHeight && distance < bestDistance;

            if (betterHeight || sameHeightAndCloser) {
                bestHeight = pos.m_123342_();
                bestDistance = distance;
                best = spot;
            }
        }

        return best;
    }

    /**
     * Picks which horizontal face of the glass is indoors by projecting the player's offset from
     * the glass centre on each face normal. Faces scoring 0.15 or less are skipped. Example: a
     * player 3 east and 1 north scores 3 east and 1 north. The face must have roof cover, the
     * opposite face must lead outdoors, and the highest buildable score wins.
     */
    private WindowSpot buildWindowSpot(BlockPos glassPos, boolean slidesUp) {
        Vec3 windowCenter = Vec3.m_82512_(glassPos);
        Vec3 playerVector = target.m_20182_().m_82546_(windowCenter);
        WindowSpot best = null;
        double bestInsideScore = Double.NEGATIVE_INFINITY;

        for (Direction insideSide : Direction.Plane.HORIZONTAL) {
            Vec3 insideNormal = Vec3.m_82528_(insideSide.m_122436_());
            double insideScore = playerVector.m_82526_(insideNormal);
            if (insideScore <= 0.15) {
                continue;
            }

            Direction outsideSide = insideSide.m_122424_();
            if (!isCoveredInterior(glassPos.m_121945_(insideSide)) || !leadsOutside(glassPos.m_121945_(outsideSide), outsideSide)) {
                continue;
            }

            WindowSpot candidate = tryBuildSpot(glassPos, outsideSide, slidesUp);
            if (candidate != null && insideScore > bestInsideScore) {
                bestInsideScore = insideScore;
                best = candidate;
            }
        }

        return best;
    }

    private WindowSpot tryBuildSpot(BlockPos glassPos, Direction side, boolean slidesUp) {
        BlockPos sidePos = glassPos.m_121945_(side);
        // The rising variant sits beside the glass; the sliding variant stands one block lower.
        BlockPos entityPos = slidesUp ? sidePos : sidePos.m_7495_();
        if (!leadsOutside(sidePos, side)) {
            return null;
        }

        if (slidesUp ? !hasRisingOutsideSpace(entityPos) : !hasGroundedDescendingSpace(entityPos, side)) {
            return null;
        }

        WindowSpot spot = new WindowSpot();
        spot.windowPos = glassPos;
        spot.monsterSide = side;
        spot.slidesUp = slidesUp;
        // Example: glass at y 65 with its side block at y 65. The rising variant is placed at y
        // 64.52 in the side block's column; the sliding one stands at y 64.
        spot.x = entityPos.m_123341_() + 0.5;
        spot.y = slidesUp
                ? glassPos.m_123342_() - 0.48
                : entityPos.m_123342_();
        spot.z = entityPos.m_123343_() + 0.5;
        return spot;
    }

    /**
     * Walks five columns outward, starting one block past windowOutside. A column is open if any
     * of its three lowest blocks is air or in tag f_13035_ and also passes m_45527_. At least
     * three of the five must be open, so up to two blocked columns are tolerated.
     */
    private boolean leadsOutside(BlockPos windowOutside, Direction outward) {
        int openSkyColumns = 0;
        for (int distance = 1; distance <= 5; distance++) {
            BlockPos column = windowOutside.m_5484_(outward, distance);
            boolean columnOpen = false;
            for (int yOffset = 0; yOffset <= 2; yOffset++) {
                BlockPos sample = column.m_6630_(yOffset);
                BlockState state = entity.m_9236_().m_8055_(sample);
                if ((state.m_60795_() || state.m_204336_(BlockTags.f_13035_))
                        && entity.m_9236_().m_45527_(sample)) {
                    columnOpen = true;
                    break;
                }
            }

            if (columnOpen) openSkyColumns++;
        }
        return openSkyColumns >= 3;
    }

    /**
     * Looks up to eight blocks above the indoor block; the first block that isRoofCover accepts is
     * enough.
     */
    private boolean isCoveredInterior(BlockPos inside) {
        for (int height = 1; height <= 8; height++) {
            BlockPos roof = inside.m_6630_(height);
            if (isRoofCover(roof)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Must not be air, must have an m_76178_ fluid state, and must either have a non-empty
     * m_60812_ shape or pass m_60804_.
     */
    private boolean isRoofCover(BlockPos pos) {
        BlockState state = entity.m_9236_().m_8055_(pos);
        return !state.m_60795_()
                && state.m_60819_().m_76178_()
                && (!state.m_60812_(entity.m_9236_(), pos).m_83281_()
                || state.m_60804_(entity.m_9236_(), pos));
    }

    /**
     * The block itself and the blocks directly above and below must each be air or in tag
     * f_13035_.
     */
    private boolean hasRisingOutsideSpace(BlockPos center) {
        BlockState centerState = entity.m_9236_().m_8055_(center);
        BlockState aboveState = entity.m_9236_().m_8055_(center.m_7494_());
        BlockState belowState = entity.m_9236_().m_8055_(center.m_7495_());

        return (centerState.m_60795_() || centerState.m_204336_(BlockTags.f_13035_))
                && (aboveState.m_60795_() || aboveState.m_204336_(BlockTags.f_13035_))
                && (belowState.m_60795_() || belowState.m_204336_(BlockTags.f_13035_));
    }

    /**
     * Needs passable feet and head blocks, plus ground that passes m_60804_ and is not in that
     * tag. When called from tryBuildSpot, feet is one below the side block, so frontWindow works
     * out to the glass block itself.
     */
    private boolean hasGroundedDescendingSpace(BlockPos feet, Direction monsterSide) {
        BlockState feetState = entity.m_9236_().m_8055_(feet);
        BlockState headState = entity.m_9236_().m_8055_(feet.m_7494_());
        BlockPos ground = feet.m_7495_();
        BlockState groundState = entity.m_9236_().m_8055_(ground);
        BlockPos frontWindow = feet.m_7494_().m_121945_(monsterSide.m_122424_());

        return (feetState.m_60795_() || feetState.m_204336_(BlockTags.f_13035_))
                && (headState.m_60795_() || headState.m_204336_(BlockTags.f_13035_))
                && groundState.m_60804_(entity.m_9236_(), ground)
                && !groundState.m_204336_(BlockTags.f_13035_)
                && isWindow(entity.m_9236_().m_8055_(frontWindow));
    }

    /**
     * Takes the door nearest the player, not the entity, and records which side of it the player
     * stands on at this moment.
     */
    private void prepareExitDoor() {
        exitDoorPos = findNearestDoor(target.m_20183_(), WINDOW_SEARCH_RADIUS);

        if (exitDoorPos == null) {
            exitDoorFacing = null;
            return;
        }

        BlockState state = entity.m_9236_().m_8055_(exitDoorPos);
        exitDoorFacing = state.m_61143_(DoorBlock.f_52726_);
        initialDoorSide = doorSide(target.m_20182_());
    }

    private boolean playerPassedThroughExitDoor() {
        if (exitDoorPos == null || exitDoorFacing == null) {
            return false;
        }

        // Crossings are ignored unless the player's m_20238_ value to the door centre is at most
        // 10.5625.
        if (target.m_20238_(Vec3.m_82512_(exitDoorPos)) > 10.5625) {
            return false;
        }

        double currentSide = doorSide(target.m_20182_());
        // Both samples must lie more than 0.15 from the plane, on opposite sides. For example,
        // -0.8 at setup and 0.4 now counts, but 0.1 now does not.
        return Math.abs(initialDoorSide) > 0.15
                && Math.abs(currentSide) > 0.15
                && Math.signum(currentSide) != Math.signum(initialDoorSide);
    }

    /**
     * Dot product of the offset from the door block centre with the facing normal; it is positive
     * on the side the facing points to.
     */
    private double doorSide(Vec3 position) {
        Vec3 center = Vec3.m_82512_(exitDoorPos);
        Vec3 normal = Vec3.m_82528_(exitDoorFacing.m_122436_());
        return position.m_82546_(center).m_82526_(normal);
    }

    /**
     * Uses the window scan's box shape but only 4 blocks up. Only door blocks whose half property
     * reads LOWER count, so each door is found once; the smallest m_123331_ wins.
     */
    private BlockPos findNearestDoor(BlockPos center, int radius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 4, radius))) {
            BlockState state = entity.m_9236_().m_8055_(pos);
            if (!(state.m_60734_() instanceof DoorBlock)
                    || !state.m_61138_(DoorBlock.f_52730_)
                    || state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) {
                continue;
            }

            double distance = pos.m_123331_(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.m_7949_();
            }
        }

        return best;
    }

    /**
     * A look counts inside a cone with half-angle atan(2.4 / distance), with distance clamped to
     * at least 1. At 12 blocks the tangent is 0.2, so the dot must exceed about 0.981; at 1 block
     * or closer it needs only about 0.385. The aim point is 55% of m_20206_ above the entity.
     */
    private boolean playerLooksAtWindowStalker() {
        if (target.m_20280_(entity) > LOOK_DETECTION_DISTANCE_SQR) {
            return false;
        }

        Vec3 eyePosition = target.m_146892_();
        Vec3 entityCenter = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.55, 0.0);
        Vec3 look = target.m_20252_(1.0f).m_82541_();
        Vec3 toEntity = entityCenter.m_82546_(eyePosition).m_82541_();
        double distance = eyePosition.m_82554_(entityCenter);
        double maxAngleError = LOOK_HIT_RADIUS / Math.max(distance, 1.0);
        double requiredDot = Math.cos(Math.atan(maxAngleError));

        return look.m_82526_(toEntity) > requiredDot
                && canSeeThroughAirOrGlass(eyePosition, entityCenter);
    }

    /**
     * Marches from the eyes in 0.2 steps. Reaching the entity box grown by 0.2 means visible, and
     * any non-air, non-window block means hidden. If the march decides nothing, a collider ray
     * clip that ignores fluids decides: a miss, a hit in the grown box or a hit on a window block
     * counts as visible.
     */
    private boolean canSeeThroughAirOrGlass(Vec3 from, Vec3 to) {
        Vec3 direction = to.m_82546_(from);
        double distance = direction.m_82553_();

        // Eye and target nearly coincide, so nothing can lie between them.
        if (distance < 0.001) {
            return true;
        }

        direction = direction.m_82541_();

        for (double walked = 0.0; walked < distance; walked += 0.2) {
            Vec3 current = from.m_82549_(direction.m_82490_(walked));
            BlockPos pos = BlockPos.m_274446_(current);

            if (entity.m_20191_().m_82400_(0.2).m_82390_(current)) {
                return true;
            }

            BlockState state = entity.m_9236_().m_8055_(pos);

            if (!state.m_60795_() && !isWindow(state)) {
                return false;
            }
        }

        BlockHitResult hit = entity.m_9236_().m_45547_(
                new ClipContext(
                        from,
                        to,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        target
                )
        );

        return hit.m_6662_() == HitResult.Type.MISS
                || entity.m_20191_().m_82400_(0.2).m_82390_(hit.m_82450_())
                || isWindow(entity.m_9236_().m_8055_(hit.m_82425_()));
    }

    /**
     * Yaw is atan2 in degrees minus 90. A player straight along +z gives 90 − 90 = 0, and one
     * along +x gives −90. The same value goes to both setters and all five fields.
     */
    private void lookAtPlayer() {
        double dx = target.m_20185_() - entity.m_20185_();
        double dz = target.m_20189_() - entity.m_20189_();

        float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;

        entity.m_146922_(targetYaw);
        entity.m_5616_(targetYaw);
        entity.f_20883_ = targetYaw;
        entity.f_20884_ = targetYaw;
        entity.f_20885_ = targetYaw;
        entity.f_20886_ = targetYaw;
        entity.f_19859_ = targetYaw;
    }

    /**
     * Candidates come from the entity box grown by 64. Any player failing m_6084_ or passing
     * m_7500_ or m_5833_ is dropped, and the smallest m_20280_ wins. Returns null when none
     * remain.
     */
    private Player findNearestSurvivalPlayer() {
        AABB box = entity.m_20191_().m_82400_(64.0);

        List<Player> players = entity.m_9236_().m_6443_(
                Player.class,
                box,
                candidate -> candidate.m_6084_()
                        && !candidate.m_7500_()
                        && !candidate.m_5833_()
        );

        Player nearest = null;
        double bestDistance = Double.MAX_VALUE;

        for (Player player : players) {
            double distance = entity.m_20280_(player);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = player;
            }
        }

        return nearest;
    }

    /**
     * Matches three specific block types, plus anything in tag f_13049_.
     */
    private boolean isWindow(BlockState state) {
        return state.m_60713_(Blocks.f_50058_)
                || state.m_60713_(Blocks.f_50185_)
                || state.m_60713_(Blocks.f_152498_)
                || state.m_204336_(BlockTags.f_13049_);
    }

    /**
     * The glass must be bounded at both ends along east–west, or at both ends along north–south.
     */
    private boolean hasWindowSideFrame(BlockPos windowPos) {
        return hasFrameAlongAxis(windowPos, Direction.EAST, Direction.WEST)
                || hasFrameAlongAxis(windowPos, Direction.NORTH, Direction.SOUTH);
    }

    private boolean hasFrameAlongAxis(BlockPos windowPos, Direction firstDirection, Direction secondDirection) {
        return reachesSolidFrame(windowPos, firstDirection)
                && reachesSolidFrame(windowPos, secondDirection);
    }

    /**
     * Steps over up to eight window blocks. The first non-window block must be non-air, have an
     * m_76178_ fluid state and pass m_60804_; air, or eight window blocks in a row, fails.
     */
    private boolean reachesSolidFrame(BlockPos windowPos, Direction direction) {
        BlockPos.MutableBlockPos cursor = windowPos.m_122032_();

        for (int distance = 1; distance <= 8; distance++) {
            cursor.m_122173_(direction);
            BlockState state = entity.m_9236_().m_8055_(cursor);

            if (!isWindow(state)) {
                return !state.m_60795_()
                        && state.m_60819_().m_76178_()
                        && state.m_60804_(entity.m_9236_(), cursor);
            }
        }

        return false;
    }

    /**
     * Squared distance between block positions; for example, 3 east and 4 up gives 25.
     */
    private double distanceSqr(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dy = a.m_123342_() - b.m_123342_();
        double dz = a.m_123343_() - b.m_123343_();

        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Result of a window search: the glass, the outdoor face, the variant and the exact placement.
     */
    private static class WindowSpot {
        private BlockPos windowPos;
        private Direction monsterSide;
        private boolean slidesUp;
        private double x;
        private double y;
        private double z;
    }

}
