/*
 * Spawns a Little Stalker clinging to a block above and ahead of a player, on a fixed world-time
 * schedule kept per player. On each end-of-tick for a server player, the schedule is dropped on
 * the first day or while a stalker is already active. Otherwise the handler waits for the next
 * 180-tick boundary and then requires the player's m_146909_ value to be at most -25. The spot
 * search follows the look line, or at -45 or below climbs a vertical shaft over the player. Only
 * when a spot exists does the shared encounter manager roll the chance, and a successful spawn is
 * recorded back with it.
 */
package fr.drasator.events;

import fr.drasator.entity.LittleStalkerEntity;
import fr.drasator.init.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public class LittleStalkerSpawnHandler {

    /**
     * World ticks between rolls; checks land on multiples of this value, see nextWorldRoll.
     */
    private static final int CHECK_INTERVAL = 180;
    /**
     * Probability passed unchanged to the encounter manager's roll.
     */
    private static final float SPAWN_CHANCE = 0.39f;

    /**
     * An m_146909_ value at or below this selects the vertical shaft search and its wider distance
     * range.
     */
    private static final float  STRAIGHT_UP_ANGLE         = -45f;
    /**
     * Distance range from the eyes, in blocks, for spots found along the look line; compared as
     * squared distances, 36 to 169.
     */
    private static final double NORMAL_MIN_DISTANCE       = 6.0D;
    private static final double NORMAL_MAX_DISTANCE       = 13.0D;
    // Distance range used when searching a vertical shaft above the player.
    private static final double STRAIGHT_UP_MIN_DISTANCE  = 2.0D;
    private static final double STRAIGHT_UP_MAX_DISTANCE  = 20.0D;
    // Offsets applied from the support block's center when peeking over a shaft rim.
    private static final double PEEKING_FACE_OFFSET       = 0.49D;
    private static final double PEEKING_VERTICAL_OFFSET   = 0.28D;
    /**
     * Search order for the rings around a center; when several walls qualify at the same radius,
     * the first in this order wins.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.SOUTH,
            Direction.WEST,
            Direction.EAST
    };

    /**
     * Maps player UUID to the world tick of the next roll. Entries are removed while spawning is
     * blocked, so a fresh boundary is computed once it is allowed again.
     */
    private static final Map<UUID, Long> NEXT_CHECK_TICK = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only at the end of a server player's tick in a ServerLevel, and not for players
        // passing the m_7500_ or m_5833_ checks.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)
                || player.m_7500_()
                || player.m_5833_()) {
            return;
        }

        UUID id = player.m_20148_();
        if (MonsterSpawnRules.isFirstDay(level)
                || MonsterSpawnRules.hasActiveMonsterOfType(level, ModEntities.LITTLE_STALKER.get())) {
            NEXT_CHECK_TICK.remove(id);
            return;
        }

        long now = level.m_46467_();
        // The first time a player is seen, the check is scheduled for the next boundary rather
        // than run at once.
        long nextCheck = NEXT_CHECK_TICK.computeIfAbsent(id, ignored -> nextWorldRoll(now, CHECK_INTERVAL));
        if (nextCheck > now) {
            return;
        }
        // The next boundary is stored before the remaining conditions, so a check that fails the
        // angle test or the active-stalker test still uses up this roll.
        NEXT_CHECK_TICK.put(id, nextWorldRoll(now + 1, CHECK_INTERVAL));

        // Above -25 nothing happens; the second test looks for any living Little Stalker in the
        // level.
        if (player.m_146909_() > -25f || hasActiveLittleStalker(level)) {
            return;
        }

        // Example: at -60 the shaft search runs from 2 to 20 blocks; at -30 the look-line search
        // runs from 13 down to 6. The same flag is passed on as the peeking flag.
        boolean lookingStraightUp = player.m_146909_() <= STRAIGHT_UP_ANGLE;
        double minDistance = lookingStraightUp ? STRAIGHT_UP_MIN_DISTANCE : NORMAL_MIN_DISTANCE;
        double maxDistance = lookingStraightUp ? STRAIGHT_UP_MAX_DISTANCE : NORMAL_MAX_DISTANCE;
        AttachmentSpot spot = findAttachmentSpot(level, player, minDistance, maxDistance, lookingStraightUp);
        if (spot == null) {
            return;
        }

        // The spot search runs before the roll, so the chance is only spent when a valid place
        // exists.
        if (!DrasaTorEncounterManager.roll(level, player, DrasaTorEncounterManager.EncounterType.SILHOUETTE,
                DrasaTorEncounterManager.MonsterId.LITTLE_STALKER, SPAWN_CHANCE)) {
            return;
        }
        // recordSpawn is reported only after the entity was created and added to the level.
        if (spawn(level, player, spot)) {
            DrasaTorEncounterManager.recordSpawn(level, DrasaTorEncounterManager.EncounterType.SILHOUETTE,
                    DrasaTorEncounterManager.MonsterId.LITTLE_STALKER);
        }
    }

    /**
     * Positions the entity, links it to the player and support through setupFor, finalizes it with
     * the TRIGGERED spawn type, then adds it to the level. Returns false only when m_20615_ yields
     * null.
     */
    private static boolean spawn(ServerLevel level, ServerPlayer player, AttachmentSpot spot) {
        LittleStalkerEntity littleStalker = ModEntities.LITTLE_STALKER.get().m_20615_(level);
        if (littleStalker == null) {
            return false;
        }

        // Example, not peeking: a support at (10,70,5) facing east gives the centre
        // (10.5,70.5,5.5) plus (0.58,-0.05,0), so (11.08,70.45,5.5), just outside the east face.
        // Peeking uses 0.49 outward and 0.28 up instead.
        double faceOffset = spot.peeking() ? PEEKING_FACE_OFFSET : 0.58D;
        Vec3 position = Vec3.m_82512_(spot.support())
                .m_82520_(spot.face().m_122429_() * faceOffset,
                        spot.peeking() ? PEEKING_VERTICAL_OFFSET : -0.05D,
                        spot.face().m_122431_() * faceOffset);
        littleStalker.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, 0.0F, 0.0F);
        littleStalker.setupFor(player, spot.support(), spot.face(), spot.peeking());
        // Finalization uses the difficulty at the support block, not at the player.
        littleStalker.m_6518_(level, level.m_6436_(spot.support()), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(littleStalker);
        return true;
    }

    /**
     * Peeking requests go straight to the shaft search. Otherwise it samples the look line from
     * far to near in half-block steps and tries five heights at each sample. At each height it
     * tests the sampled block, then rings of radius 1 to 3 in four directions. For 6 to 13 blocks
     * that is 15 samples, 5 heights and 13 candidates, up to 975 support tests, stopping at the
     * first success.
     */
    private static AttachmentSpot findAttachmentSpot(ServerLevel level, ServerPlayer player, double minDistance,
                                                     double maxDistance, boolean peeking) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        // Quantize to a horizontal facing.
        Direction bestFace = Direction.m_122366_(-look.f_82479_, 0.0D, -look.f_82481_);
        // A vertical result is replaced by NORTH, so testSupport always starts from a horizontal
        // face.
        if (bestFace.m_122434_().m_122478_()) {
            bestFace = Direction.NORTH;
        }
        if (peeking) {
            return findVerticalShaftSpot(level, player, minDistance, maxDistance);
        }

        for (double distance = maxDistance; distance >= minDistance; distance -= 0.5D) {
            Vec3 sample = eye.m_82549_(look.m_82490_(distance));
            BlockPos center = BlockPos.m_274446_(sample);

            // Prefer blocks in front of the player before falling back to a nearby wall.
            for (int yOffset = 2; yOffset >= -2; yOffset--) {
                BlockPos searchCenter = center.m_7918_(0, yOffset, 0);

                AttachmentSpot spot = testSupport(level, searchCenter, bestFace, player, minDistance, maxDistance, peeking);
                if (spot != null) {
                    return spot;
                }

                for (int radius = 1; radius <= 3; radius++) {
                    for (Direction wallDirection : HORIZONTAL_DIRECTIONS) {
                        BlockPos support = searchCenter.m_5484_(wallDirection, radius);
                        // A block east of the sample presents its west face, the one toward the
                        // sample.
                        Direction faceTowardPlayer = wallDirection.m_122424_();
                        spot = testSupport(level, support, faceTowardPlayer, player, minDistance, maxDistance, peeking);
                        if (spot != null) {
                            return spot;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks upward from the eyes, nearest first, from 2 to 20 blocks in half-block steps, 37
     * samples. A sample counts as a shaft only if its cell and the one below are open, the column
     * down toward the player is open, and walls stand on at least two sides for two levels down.
     * Rings of radius 1 to 4 then look for a rim to peek over.
     */
    private static AttachmentSpot findVerticalShaftSpot(ServerLevel level, ServerPlayer player, double minDistance, double maxDistance) {
        Vec3 eye = player.m_146892_();
        for (double distance = minDistance; distance <= maxDistance; distance += 0.5D) {
            BlockPos shaftCenter = BlockPos.m_274561_(eye.f_82479_, eye.f_82480_ + distance, eye.f_82481_);
            if (!isTransparentToLittleStalker(level.m_8055_(shaftCenter))
                    || !isShaftAir(level, shaftCenter, player.m_20183_().m_123342_())
                    || !isInsideShaft(level, shaftCenter)) {
                continue;
            }
            for (int radius = 1; radius <= 4; radius++) {
                for (Direction wallDirection : HORIZONTAL_DIRECTIONS) {
                    BlockPos support = shaftCenter.m_5484_(wallDirection, radius);
                    Direction faceTowardPlayer = wallDirection.m_122424_();
                    // A candidate is rejected, in this order, for a blocked path to the rim, no
                    // solid wall under the rim beside open shaft, no room behind the rim, or a
                    // peeking position out of range (squared 4 to 400).
                    if (!hasClearAirToRim(level, shaftCenter, wallDirection, radius)) {
                        continue;
                    }
                    if (!hasShaftWallBelow(level, shaftCenter, support)) {
                        continue;
                    }
                    if (!isPeekingRim(level, support, faceTowardPlayer)) {
                        continue;
                    }
                    Vec3 spawnCenter = Vec3.m_82512_(support)
                            .m_82520_(faceTowardPlayer.m_122429_() * PEEKING_FACE_OFFSET,
                                    PEEKING_VERTICAL_OFFSET,
                                    faceTowardPlayer.m_122431_() * PEEKING_FACE_OFFSET);
                    double distanceSqr = spawnCenter.m_82557_(eye);
                    if (distanceSqr >= minDistance * minDistance && distanceSqr <= maxDistance * maxDistance) {
                        // Spots from the shaft search are always marked as peeking.
                        return new AttachmentSpot(support.m_7949_(), faceTowardPlayer, true);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks only the cells strictly between the centre and the rim, so radius 1 checks nothing
     * and returns true, while radius 4 checks steps 1 to 3.
     */
    private static boolean hasClearAirToRim(ServerLevel level, BlockPos center, Direction direction, int radius) {
        for (int step = 1; step < radius; step++) {
            if (!isTransparentToLittleStalker(level.m_8055_(center.m_5484_(direction, step)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * At each of the two levels below the centre, a direction counts at most once, when a full
     * support block lies within 4 blocks. Fewer than two walled directions at either level rejects
     * the shaft.
     */
    private static boolean isInsideShaft(ServerLevel level, BlockPos center) {
        for (int depth = 1; depth <= 2; depth++) {
            BlockPos shaftLevel = center.m_6625_(depth);
            int walls = 0;
            for (Direction direction : HORIZONTAL_DIRECTIONS) {
                for (int radius = 1; radius <= 4; radius++) {
                    BlockPos candidate = shaftLevel.m_5484_(direction, radius);
                    if (isFullSupportBlock(level, candidate)) {
                        walls++;
                        break;
                    }
                }
            }
            if (walls < 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * At both levels beneath, the centre column must be open and the block under the rim must be
     * full, so the rim sits on a wall rather than alone.
     */
    private static boolean hasShaftWallBelow(ServerLevel level, BlockPos shaftCenter, BlockPos support) {
        for (int depth = 1; depth <= 2; depth++) {
            BlockPos shaftAir = shaftCenter.m_6625_(depth);
            BlockPos wall = support.m_6625_(depth);
            if (!isTransparentToLittleStalker(level.m_8055_(shaftAir)) || !isFullSupportBlock(level, wall)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the centre, the cell below it, then the column down to the higher of one above the
     * player's Y and six below the centre. Example: player at 64 and centre at 80 checks 79 to 74;
     * centre at 68 checks 67 to 65. When that limit is above centre minus one, the loop adds
     * nothing.
     */
    private static boolean isShaftAir(ServerLevel level, BlockPos center, int playerY) {
        if (!isTransparentToLittleStalker(level.m_8055_(center))
                || !isTransparentToLittleStalker(level.m_8055_(center.m_7495_()))) {
            return false;
        }
        int bottomY = Math.max(playerY + 1, center.m_123342_() - 6);
        for (int y = center.m_123342_() - 1; y >= bottomY; y--) {
            if (!isTransparentToLittleStalker(level.m_8055_(new BlockPos(center.m_123341_(), y, center.m_123343_())))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Needs a full rim block with an open cell at m_7494_ and two more open cells beyond it, on
     * the side away from the player.
     */
    private static boolean isPeekingRim(ServerLevel level, BlockPos support, Direction faceTowardPlayer) {
        if (!isFullSupportBlock(level, support)
                || !isTransparentToLittleStalker(level.m_8055_(support.m_7494_()))) {
            return false;
        }
        Direction behind = faceTowardPlayer.m_122424_();
        BlockPos bodyStart = support.m_7494_();
        return isTransparentToLittleStalker(level.m_8055_(bodyStart))
                && isTransparentToLittleStalker(level.m_8055_(bodyStart.m_121945_(behind)))
                && isTransparentToLittleStalker(level.m_8055_(bodyStart.m_5484_(behind, 2)));
    }

    /**
     * Rejects positions failing m_46805_ before reading block state, then supports below one block
     * above the eyes, then blocks that are not full. Example: eyes at 65.62 need a support Y of at
     * least 66.62, so 67 or higher. The returned spot carries the caller's peeking flag.
     */
    private static AttachmentSpot testSupport(ServerLevel level, BlockPos support, Direction preferredFace,
                                              ServerPlayer player, double minDistance, double maxDistance, boolean peeking) {
        if (!level.m_46805_(support)) {
            return null;
        }
        // Only accept supports at least one block above the player's eyes.
        if (support.m_123342_() < player.m_20188_() + 1.0D) {
            return null;
        }
        if (!isFullSupportBlock(level, support)) {
            return null;
        }

        // The preferred face is tried first, then the two faces from m_122427_ and m_122428_, then
        // the opposite one.
        Direction[] faces = {
                preferredFace,
                preferredFace.m_122427_(),
                preferredFace.m_122428_(),
                preferredFace.m_122424_()
        };
        for (Direction face : faces) {
            if (face.m_122434_().m_122478_()) {
                continue;
            }
            BlockPos airPos = support.m_121945_(face);
            // The cell in front of the face and the one above it must be open, and hasLyingSpace
            // must pass. The distance is measured from the same 0.58 offset that spawn uses when
            // not peeking.
            if (isTransparentToLittleStalker(level.m_8055_(airPos))
                    && isTransparentToLittleStalker(level.m_8055_(airPos.m_7494_()))
                    && hasLyingSpace(level, support, face)) {
                Vec3 spawnCenter = Vec3.m_82512_(support)
                        .m_82520_(face.m_122429_() * 0.58D, 0.0D, face.m_122431_() * 0.58D);
                double distanceSqr = spawnCenter.m_82557_(player.m_146892_());
                if (distanceSqr >= minDistance * minDistance && distanceSqr <= maxDistance * maxDistance) {
                    return new AttachmentSpot(support.m_7949_(), face, peeking);
                }
            }
        }
        return null;
    }

    /**
     * The cell at m_7494_ of the support and the two cells beyond it, on the side opposite the
     * face, must all be open.
     */
    private static boolean hasLyingSpace(ServerLevel level, BlockPos support, Direction face) {
        Direction behind = face.m_122424_();
        BlockPos bodySpace = support.m_7494_();
        return isTransparentToLittleStalker(level.m_8055_(bodySpace))
                && isTransparentToLittleStalker(level.m_8055_(bodySpace.m_121945_(behind)))
                && isTransparentToLittleStalker(level.m_8055_(bodySpace.m_5484_(behind, 2)));
    }

    /**
     * Torches and trapdoors count as open space along with states passing m_60795_, so they never
     * block a spot.
     */
    private static boolean isTransparentToLittleStalker(BlockState state) {
        return state.m_60795_()
                || state.m_60734_() instanceof TorchBlock
                || state.m_60734_() instanceof TrapDoorBlock;
    }

    /**
     * All three must hold: the state fails m_60795_, and passes both m_60804_ and m_60838_ at this
     * position.
     */
    private static boolean isFullSupportBlock(ServerLevel level, BlockPos pos) {
        var state = level.m_8055_(pos);
        return !state.m_60795_()
                && state.m_60804_(level, pos)
                && state.m_60838_(level, pos);
    }

    /**
     * Any entity of this class passing m_6084_ anywhere in the level blocks the spawn, whichever
     * player it is tied to.
     */
    private static boolean hasActiveLittleStalker(ServerLevel level) {
        return !level.m_143280_(EntityTypeTest.m_156916_(LittleStalkerEntity.class), LivingEntity::m_6084_).isEmpty();
    }

    private LittleStalkerSpawnHandler() {
    }

    /**
     * Returns the next multiple of interval strictly after now. Example with 180: now 1000 gives
     * 1000 - 100 + 180 = 1080, and now 1080 gives 1260. floorMod keeps the result correct for
     * negative times too.
     */
    private static long nextWorldRoll(long now, int interval) {
        return now - Math.floorMod(now, interval) + interval;
    }

    /**
     * A block to cling to, the face of it turned toward the player, and whether the creature peeks
     * over a shaft rim instead of lying against a face.
     */
    private record AttachmentSpot(BlockPos support, Direction face, boolean peeking) {
    }
}
