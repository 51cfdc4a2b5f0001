/*
 * Spawns a StalkingNightEntity when a server player tries to sleep at night, if several gates pass
 * and DrasaTorEncounterManager's aggressive roll at 0.62 succeeds. The spawn position comes first
 * from the nearest glass block within 18 blocks of the bed that opens onto open columns (variant
 * 0), and otherwise from a two-block-tall cover column ahead of the bed that the entity can peek
 * around (variant 1). placeManualSpawn runs the same search from the player's own position and yaw
 * but leaves adding the entity to the caller. SpawnSpot carries the chosen position, variant,
 * mirror flag and distance between these steps.
 */
package fr.drasator.events;

import fr.drasator.entity.StalkingNightEntity;
import fr.drasator.init.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public class StalkingNightSleepHandler {

    @SubscribeEvent
    public static void onSleepInBed(PlayerSleepInBedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // The conditions short-circuit in order, so the encounter roll is made only after every
        // cheaper check has passed.
        if (MonsterSpawnRules.isFirstDay(level)
                || MonsterSpawnRules.hasActiveMonsterOfType(level, ModEntities.STALKING_NIGHT.get())
                || level.m_46461_()
                || hasNearbyMonsters(level, player)
                || hasActiveStalkingNight(level, player)
                || !DrasaTorEncounterManager.roll(level, player, DrasaTorEncounterManager.EncounterType.AGGRESSIVE,
                DrasaTorEncounterManager.MonsterId.STALKING_NIGHT, 0.62F)) {
            return;
        }

        BlockPos bedPos = event.getPos();
        // If the event has no bed position, the player's own block is used as the origin.
        if (bedPos == null) {
            bedPos = player.m_20183_();
        }
        // The direction that m_122424_ derives from the bed's facing serves as "front" for the
        // field-of-view search.
        Direction sleepFacing = getBedFacing(level, bedPos);
        SpawnSpot spot = findSpawnSpot(level, bedPos, sleepFacing.m_122424_());
        if (spot == null) {
            return;
        }

        StalkingNightEntity entity = ModEntities.STALKING_NIGHT.get().m_20615_(level);
        if (entity == null) {
            return;
        }

        entity.m_7678_(spot.x, spot.y, spot.z, 0.0F, 0.0F);
        entity.setupForPlayer(player, spot.variant, spot.mirrored);
        entity.m_6518_(level, level.m_6436_(BlockPos.m_274561_(spot.x, spot.y, spot.z)), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(entity);
        DrasaTorEncounterManager.recordSpawn(level, DrasaTorEncounterManager.EncounterType.AGGRESSIVE,
                DrasaTorEncounterManager.MonsterId.STALKING_NIGHT);
    }

    /**
     * Only positions and configures the entity: it is neither finalised nor added to the level
     * here. Returns false and leaves the entity unchanged when no spot is found.
     */
    public static boolean placeManualSpawn(ServerLevel level, ServerPlayer player, StalkingNightEntity entity) {
        Direction front = Direction.m_122364_(player.m_146908_());
        SpawnSpot spot = findSpawnSpot(level, player.m_20183_(), front);
        if (spot == null) {
            return false;
        }

        entity.m_7678_(spot.x, spot.y, spot.z, 0.0F, 0.0F);
        entity.setupManualForPlayer(player, spot.variant, spot.mirrored);
        return true;
    }

    /**
     * A window spot is always preferred, and the cover search runs only when none exists.
     */
    private static SpawnSpot findSpawnSpot(ServerLevel level, BlockPos originPos, Direction front) {
        SpawnSpot windowSpot = findWindowSpot(level, originPos);
        if (windowSpot != null) {
            return windowSpot;
        }

        return findFieldOfViewHideSpot(level, originPos, front);
    }

    private static SpawnSpot findWindowSpot(ServerLevel level, BlockPos bedPos) {
        // From the center of the bed's block, slightly raised.
        Vec3 origin = Vec3.m_82512_(bedPos).m_82520_(0.0D, 0.6D, 0.0D);

        // The scan covers a 37 by 37 area from the bed's level to 3 blocks above it, which is 5476
        // positions.
        int radius = 18;
        BlockPos bestGlass = null;
        Direction bestOutsideDirection = Direction.NORTH;
        double bestDistance = Double.MAX_VALUE;

        for (BlockPos glass : BlockPos.m_121940_(bedPos.m_7918_(-radius, 0, -radius), bedPos.m_7918_(radius, 3, radius))) {
            Vec3 toGlass = Vec3.m_82512_(glass).m_82546_(origin);
            Vec3 flatToGlass = new Vec3(toGlass.f_82479_, 0.0D, toGlass.f_82481_);
            // Blocks too close to the bed horizontally are skipped before any block lookup.
            if (flatToGlass.m_82556_() < 4.0D) {
                continue;
            }

            double distance = flatToGlass.m_82553_();
            // Any candidate no nearer than the current best is dropped before the block state is
            // read. The strict test keeps the first one found when distances tie.
            if (distance >= bestDistance) continue;

            Vec3 directionToGlass = flatToGlass.m_82541_();

            if (!isGlass(level.m_8055_(glass))) {
                continue;
            }

            // The outward side is the dominant axis pointing away from the bed: a direction of
            // (0.8, 0, -0.6) gives EAST.
            Direction outsideDirection = nearestHorizontalDirection(directionToGlass);
            BlockPos outside = glass.m_121945_(outsideDirection);
            if (!isClear(level, outside) || !isClear(level, outside.m_7494_())) {
                continue;
            }
            if (!leadsOutside(level, outside, outsideDirection)) {
                continue;
            }

            bestGlass = glass.m_7949_();
            bestOutsideDirection = outsideDirection;
            bestDistance = distance;
        }

        if (bestGlass == null) {
            return null;
        }

        BlockPos outside = bestGlass.m_121945_(bestOutsideDirection);
        // The entity stands centred on the block just outside the glass, at the glass block's
        // height.
        return new SpawnSpot(outside.m_123341_() + 0.5D, bestGlass.m_123342_(), outside.m_123343_() + 0.5D, 0, false, bestDistance);
    }

    /**
     * Walks 5 columns, at distances 0 to 4 beyond the window. A column counts when both of its
     * blocks are clear and either one passes m_45527_. Blocked columns are skipped rather than
     * ending the walk, and at least 2 counted columns are required.
     */
    private static boolean leadsOutside(ServerLevel level, BlockPos outside, Direction direction) {
        int openColumns = 0;
        for (int distance = 0; distance <= 4; distance++) {
            BlockPos column = outside.m_5484_(direction, distance);
            if (!isClear(level, column) || !isClear(level, column.m_7494_())) {
                continue;
            }

            if (level.m_45527_(column) || level.m_45527_(column.m_7494_())) {
                openColumns++;
            }
        }
        return openColumns >= 2;
    }

    /**
     * Scans a 61 by 61 area from 1 below to 3 above the bed, which is 18605 positions. Candidates
     * must lie 7 to 30 blocks away horizontally and have a dot product of at least 0.28 with the
     * front, which is within about 74 degrees of it. Each must be small cover that can be peeked
     * around, and the nearest one wins.
     */
    private static SpawnSpot findFieldOfViewHideSpot(ServerLevel level, BlockPos bedPos, Direction fallbackFront) {
        Vec3 origin = Vec3.m_82512_(bedPos).m_82520_(0.0D, 0.6D, 0.0D);
        Vec3 flatLook = new Vec3(fallbackFront.m_122429_(), 0.0D, fallbackFront.m_122431_()).m_82541_();
        BlockPos bestCover = null;
        Direction bestSide = null;
        double bestDistance = Double.MAX_VALUE;
        int radius = 30;
        Direction viewRight = fallbackFront.m_122427_();

        for (BlockPos center : BlockPos.m_121940_(bedPos.m_7918_(-radius, -1, -radius), bedPos.m_7918_(radius, 3, radius))) {
            Vec3 toCover = Vec3.m_82512_(center).m_82546_(origin);
            Vec3 flatToCover = new Vec3(toCover.f_82479_, 0.0D, toCover.f_82481_);
            double distance = flatToCover.m_82553_();

            if (distance < 7.0D || distance > 30.0D || distance >= bestDistance) {
                continue;
            }

            Vec3 directionToCover = flatToCover.m_82541_();
            if (flatLook.m_82526_(directionToCover) < 0.28D) {
                continue;
            }
            if (!isSmallPeekCover(level, center)) {
                continue;
            }

            Direction coverFront = nearestHorizontalDirection(directionToCover);
            double playerViewSide = flatToCover.m_82526_(
                    new Vec3(viewRight.m_122429_(), 0.0D, viewRight.m_122431_())
            );
            // Cover less than 1.25 blocks to the side of the front line is rejected. The sign of
            // the offset then picks which side of the cover the entity peeks from.
            if (Math.abs(playerViewSide) < 1.25D) {
                continue;
            }

            Direction peekSide = playerViewSide > 0.0D ? coverFront.m_122428_() : coverFront.m_122427_();
            if (!canPeekBehindCover(level, center, coverFront) || !canBuildHidePeekSpot(level, center, peekSide)) {
                continue;
            }

            bestCover = center.m_7949_();
            bestSide = peekSide;
            bestDistance = distance;
        }

        if (bestCover == null || bestSide == null) {
            return null;
        }

        // Only the cover and the side were kept, so the cover's front is worked out again from the
        // cover position.
        Vec3 toBestCover = Vec3.m_82512_(bestCover).m_82546_(origin);
        Direction coverFront = nearestHorizontalDirection(new Vec3(toBestCover.f_82479_, 0.0D, toBestCover.f_82481_).m_82541_());
        return buildHidePeekSpot(level, bestCover, coverFront, bestSide, bestDistance);
    }

    private static SpawnSpot buildHidePeekSpot(ServerLevel level, BlockPos cover, Direction front, Direction side, double distance) {
        if (!canBuildHidePeekSpot(level, cover, side)) {
            return null;
        }

        // Shifts 1.18 blocks toward the peek side and 0.06 back toward the bed. For cover at x 10,
        // z 20 with side EAST and front SOUTH, this gives x 11.68 and z 20.44.
        double x = cover.m_123341_() + 0.5D + side.m_122429_() * 1.18D - front.m_122429_() * 0.06D;
        double z = cover.m_123343_() + 0.5D + side.m_122431_() * 1.18D - front.m_122431_() * 0.06D;
        boolean mirrored = side == front.m_122427_();
        return new SpawnSpot(x, cover.m_123342_(), z, 1, mirrored, distance);
    }

    /**
     * The column beside the cover must be clear for three blocks up.
     */
    private static boolean canBuildHidePeekSpot(ServerLevel level, BlockPos cover, Direction side) {
        BlockPos sideSpace = cover.m_121945_(side);
        return isClear(level, sideSpace)
                && isClear(level, sideSpace.m_7494_())
                && isClear(level, sideSpace.m_6630_(2));
    }

    /**
     * Behind the cover, either the adjacent two-high gap or the gap one block further must be
     * clear.
     */
    private static boolean canPeekBehindCover(ServerLevel level, BlockPos cover, Direction front) {
        BlockPos behind = cover.m_121945_(front);
        return (isClear(level, behind) && isClear(level, behind.m_7494_()))
                || (isClear(level, behind.m_121945_(front)) && isClear(level, behind.m_121945_(front).m_7494_()));
    }

    /**
     * Two stacked cover blocks with a clear block above them make cover about as tall as the
     * entity.
     */
    private static boolean isSmallPeekCover(ServerLevel level, BlockPos center) {
        if (!isCoverBlock(level, center)) {
            return false;
        }
        if (!isCoverBlock(level, center.m_7494_())) {
            return false;
        }
        return isClear(level, center.m_6630_(2));
    }

    /**
     * A cover block must fail m_60795_, must be in neither of the two block tags, and must pass
     * Block.m_49916_ on its m_60812_ shape.
     */
    private static boolean isCoverBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_()
                && !state.m_204336_(BlockTags.f_13035_)
                && !state.m_204336_(BlockTags.f_13106_)
                && Block.m_49916_(state.m_60812_(level, pos));
    }

    /**
     * Ties between the axes go to the z axis, so a zero vector yields SOUTH.
     */
    private static Direction nearestHorizontalDirection(Vec3 vector) {
        if (Math.abs(vector.f_82479_) > Math.abs(vector.f_82481_)) {
            return vector.f_82479_ >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        return vector.f_82481_ >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    private static boolean isClear(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_();
    }

    private static boolean isGlass(BlockState state) {
        return state.m_60713_(Blocks.f_50058_)
                || state.m_60713_(Blocks.f_50185_)
                || state.m_60713_(Blocks.f_152498_)
                || state.m_204336_(BlockTags.f_13049_);
    }

    /**
     * Without a facing property, for example when the position holds no bed,
     * Direction.m_122364_(0.0D) is used.
     */
    private static Direction getBedFacing(ServerLevel level, BlockPos bedPos) {
        BlockState state = level.m_8055_(bedPos);
        return state.m_61138_(BedBlock.f_54117_) ? state.m_61143_(BedBlock.f_54117_) : Direction.m_122364_(0.0D);
    }

    private static boolean hasNearbyMonsters(ServerLevel level, ServerPlayer player) {
        // The box reaches 8 blocks sideways and 5 vertically, and the filter also needs m_20280_
        // below 64. StalkingNightEntity instances are left out so that they do not count as nearby
        // monsters.
        AABB dangerZone = player.m_20191_().m_82377_(8.0D, 5.0D, 8.0D);
        return !level.m_6443_(Monster.class, dangerZone,
                monster -> !(monster instanceof StalkingNightEntity) && monster.m_6084_()
                        && monster.m_20280_(player) < 64.0D).isEmpty();
    }

    /**
     * Only entities within 64 blocks whose targets check accepts this player count.
     */
    private static boolean hasActiveStalkingNight(ServerLevel level, Player player) {
        return !level.m_6443_(StalkingNightEntity.class, player.m_20191_().m_82400_(64.0D),
                entity -> entity.targets(player)).isEmpty();
    }

    private StalkingNightSleepHandler() {
    }

    /**
     * Variant 0 marks a window spot and variant 1 a cover peek spot. Mirrored is set only for
     * cover spots.
     */
    private record SpawnSpot(double x, double y, double z, int variant, boolean mirrored, double distance) {
    }
}
