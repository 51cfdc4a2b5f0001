/*
 * Holds placement logic for Phase1 behind a tall block column near a player. spawnNearBlock
 * samples random surface points 10 to 15 blocks away and hands each to findPeekSpot, which looks
 * for a cover block that passes the tower tests and a standing spot on its far side from the
 * player. The first spot found becomes a PeekSpot, and the entity is placed slightly off that
 * block's centre with a mirrored flag and its cover. A tower needs a solid column at least three
 * high, two empty blocks on top, no solid neighbours beside its upper blocks, and a standing spot
 * beside its base.
 */
package fr.drasator.events;

import fr.drasator.entity.Phase1Entity;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public final class Phase1SpawnHandler {
    private static final boolean NATURAL_SPAWN_ENABLED = false;
    private static final int ROLL_INTERVAL = 1200;
    private static final float SPAWN_CHANCE = 0.03F;
    private static final Map<UUID, Long> NEXT_ROLL_TICK = new HashMap<UUID, Long>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel)) {
            return;
        }

        // Players with m_7500_ or m_5833_ true return here, so their entries are left in place.
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }

        // Natural spawning is disabled, so any pending roll schedule is dropped.
        NEXT_ROLL_TICK.remove(player.m_20148_());
    }

    private static void spawnNearBlock(ServerLevel level, ServerPlayer player) {
        BlockPos playerPos = player.m_20183_();

        // Up to 96 random tries; a try with no peek spot moves on, but a null entity ends the
        // method.
        for (int attempt = 0; attempt < 96; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // Uniform angle and a radius of 10 to 15, rounded to whole offsets: angle 0 and radius
            // 12.4 give x plus 12 and z plus 0.
            double distance = 10.0D + level.f_46441_.m_188500_() * 5.0D;
            int x = playerPos.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = playerPos.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            // The heightmap position for that column, not the player's height, becomes the centre
            // of the cover search.
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, playerPos.m_123342_(), z));

            PeekSpot spot = findPeekSpot(level, surface, playerPos);
            if (spot == null) {
                continue;
            }

            Phase1Entity phase1 = ModEntities.PHASE1.get().m_20615_(level);
            if (phase1 == null) {
                return;
            }

            // The spot's shifted x and z are used rather than the block centre, with the feet
            // block's height.
            phase1.m_7678_(spot.x, spot.feet.m_123342_(), spot.z, 0.0F, 0.0F);
            phase1.setMirrored(spot.mirrored);
            phase1.markPlacedAtPeekSpot();
            phase1.setPeekCover(spot.cover);
            // Finalized as TRIGGERED, then given its target player before being added to the
            // level.
            phase1.m_6518_(level, level.m_6436_(spot.feet), MobSpawnType.TRIGGERED, null, null);
            phase1.setTargetPlayer(player);
            level.m_7967_(phase1);
            return;
        }
    }

    private static PeekSpot findPeekSpot(ServerLevel level, BlockPos center, BlockPos playerPos) {
        // Scans a 7 by 6 by 7 box, 3 blocks out horizontally and from 2 below to 3 above the
        // centre; the first cover with a usable spot wins.
        for (BlockPos cover : BlockPos.m_121940_(center.m_7918_(-3, -2, -3), center.m_7918_(3, 3, 3))) {
            if (!isPhase1Cover(level, cover)) {
                continue;
            }

            // playerSide points from the cover toward the player, so feet on the opposite face put
            // the cover between spot and player.
            Direction playerSide = horizontalDirectionToward(cover, playerPos);
            Direction behind = playerSide.m_122424_();
            // A random pick between playerSide's m_122427_ and m_122428_ neighbours chooses which
            // side is tried first.
            Direction firstPeekSide = level.f_46441_.m_188499_() ? playerSide.m_122427_() : playerSide.m_122428_();

            for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
                Direction peekSide = sideIndex == 0 ? firstPeekSide : firstPeekSide.m_122424_();
                // The feet block is the cover's behind neighbour for both sides; peekSide only
                // changes the shifted x and z and the mirrored flag.
                BlockPos feet = cover.m_121945_(behind);
                if (!isStandingSpot(level, feet)) {
                    continue;
                }

                // Example: feet at x 10 and a peekSide whose m_122429_ is 1 give x 10 plus 0.5
                // minus 0.34, which is 10.16.
                double peekDistance = 0.34D;
                return new PeekSpot(
                        feet.m_7949_(),
                        cover.m_7949_(),
                        feet.m_123341_() + 0.5D - peekSide.m_122429_() * peekDistance,
                        feet.m_123343_() + 0.5D - peekSide.m_122431_() * peekDistance,
                        peekSide == playerSide.m_122427_()
                );
            }
        }

        return null;
    }

    private static Direction horizontalDirectionToward(BlockPos from, BlockPos to) {
        int dx = to.m_123341_() - from.m_123341_();
        int dz = to.m_123343_() - from.m_123343_();
        // Ties go to the x axis: dx 3 and dz -3 give EAST, and dx 0 and dz 0 also give EAST.
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }

        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static boolean isSolidCover(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_()
                && !state.m_60713_(Blocks.f_49990_)
                && state.m_60804_(level, pos);
    }

    private static boolean isPhase1Cover(ServerLevel level, BlockPos pos) {
        if (!isValidClimbTower(level, pos)) {
            return false;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isStandingSpot(level, pos.m_121945_(direction))) {
                return true;
            }
        }

        return false;
    }

    private static boolean isValidClimbTower(ServerLevel level, BlockPos base) {
        int height = getClimbTowerHeight(level, base);
        // Fewer than 3 solid blocks is not a tower; with the cap of 12, accepted heights run from
        // 3 to 12.
        if (height < 3) {
            return false;
        }

        if (!hasOpenLanding(level, base, height)) {
            return false;
        }

        if (!hasClearTowerSides(level, base, height)) {
            return false;
        }

        return hasStandingSide(level, base);
    }

    private static int getClimbTowerHeight(ServerLevel level, BlockPos base) {
        int height = 0;
        // Counts solid blocks upward from the base itself, stopping at the first non-solid one or
        // at 12: solid at 0, 1 and 2 with air at 3 gives 3.
        while (height < 12 && isSolidCover(level, base.m_6630_(height))) {
            height++;
        }

        return height;
    }

    private static boolean hasOpenLanding(ServerLevel level, BlockPos base, int height) {
        // The two blocks above the top solid one must be empty: height 4 checks base plus 4 and
        // base plus 5.
        BlockPos landing = base.m_6630_(height);
        return level.m_8055_(landing).m_60795_()
                && level.m_8055_(landing.m_7494_()).m_60795_();
    }

    private static boolean hasClearTowerSides(ServerLevel level, BlockPos base, int height) {
        // Starts at 1, so blocks beside the base may be solid; a solid block beside any of blocks
        // 1 to height minus 1 rejects the tower.
        for (int y = 1; y < height; y++) {
            BlockPos part = base.m_6630_(y);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (isSolidCover(level, part.m_121945_(direction))) {
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean hasStandingSide(ServerLevel level, BlockPos base) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isStandingSpot(level, base.m_121945_(direction))) {
                return true;
            }
        }

        return false;
    }

    private static boolean isStandingSpot(ServerLevel level, BlockPos feet) {
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(feet.m_7494_());
        // Besides feet, head and ground, this check also needs a third empty block with m_45527_
        // true at two above the feet.
        BlockState topState = level.m_8055_(feet.m_6630_(2));
        BlockState groundState = level.m_8055_(feet.m_7495_());

        return feetState.m_60795_()
                && headState.m_60795_()
                && topState.m_60795_()
                && level.m_45527_(feet.m_6630_(2))
                && !groundState.m_60795_()
                && !groundState.m_60713_(Blocks.f_49990_)
                && groundState.m_60804_(level, feet.m_7495_());
    }

    private static boolean hasActivePhase1(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            // Grows each player's m_20191_ box by 192 and returns true on the first Phase1 found
            // there with m_6084_ true.
            AABB area = player.m_20191_().m_82400_(192.0D);
            if (!level.m_6443_(Phase1Entity.class, area, LivingEntity::m_6084_).isEmpty()) {
                return true;
            }
        }

        return false;
    }

    private Phase1SpawnHandler() {
    }

    /**
     * Result of findPeekSpot: the standing block, its cover block, the shifted x and z for
     * placement, and whether the peek side is playerSide's m_122427_ neighbour.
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
}
