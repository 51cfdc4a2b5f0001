/*
 * Places a chest holding one Enemyte item at a random spot near a player's bed and removes it
 * again after ten minutes. tick first maintains the tracked chests; then, after the first day and
 * while the time of day gives a nonzero chance, it gives each eligible player a roll every 900
 * ticks. A successful roll looks for the player's bed in this level and a surface spot 5 to 20
 * blocks from it, then places and tracks the chest. The per-player maps live in memory, and a
 * player with a tracked chest gets no new roll.
 */
package fr.drasator.events;

import fr.drasator.init.ModItems;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class EnemyteChestSpawnHandler {

    /**
     * 900 ticks, which is 45 seconds at 20 ticks per second.
     */
    private static final int ROLL_INTERVAL = 20 * 45;
    /**
     * 12000 ticks, which is 10 minutes.
     */
    private static final int CHEST_LIFETIME = 20 * 60 * 10;
    private static final int MIN_DISTANCE = 5;
    private static final int MAX_DISTANCE = 20;
    /**
     * Largest allowed vertical gap between the chest's surface spot and the bed.
     */
    private static final int MAX_HEIGHT_DIFFERENCE_FROM_BED = 8;

    /**
     * Per-player tick of the next allowed roll; a missing entry reads as 0, so a new player rolls
     * on the first eligible tick.
     */
    private static final Map<UUID, Long> NEXT_ROLL_TICK = new HashMap<>();
    /**
     * At most one tracked chest per player, with its level and expiry tick.
     */
    private static final Map<UUID, ActiveChest> ACTIVE_CHESTS = new HashMap<>();

    public static void tick(ServerLevel level) {
        tickActiveChests(level);

        if (MonsterSpawnRules.isFirstDay(level)) return;

        float chance = getSquatterLikeChance(level);
        if (chance <= 0.0F) return;

        long now = level.m_46467_();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_7500_() || player.m_5833_()) continue;
            // A player with a tracked chest gets no roll, and their roll time is not advanced.
            if (ACTIVE_CHESTS.containsKey(player.m_20148_())) continue;

            long nextRoll = NEXT_ROLL_TICK.getOrDefault(player.m_20148_(), 0L);
            if (nextRoll > now) continue;
            // The next roll is booked before the random test, so a failed roll also waits the full
            // interval.
            NEXT_ROLL_TICK.put(player.m_20148_(), now + ROLL_INTERVAL);

            // Passes with probability chance, e.g. 0.04 at night.
            if (level.f_46441_.m_188501_() > chance) continue;

            BlockPos bed = getPlayerBedInThisLevel(level, player);
            if (bed == null) continue;

            BlockPos chestPos = findChestSpot(level, bed);
            if (chestPos == null) continue;

            placeEnemyteChest(level, player.m_20148_(), chestPos, now);
        }
    }

    /**
     * Only chests in this level are checked; the others are handled when their own level ticks.
     * Tracking ends, with the block left in place, when the container is gone or the item was
     * taken out; an expired chest is emptied and removed.
     */
    private static void tickActiveChests(ServerLevel level) {
        long now = level.m_46467_();
        Iterator<Map.Entry<UUID, ActiveChest>> iterator = ACTIVE_CHESTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveChest> entry = iterator.next();
            ActiveChest active = entry.getValue();
            if (!active.dimension.equals(level.m_46472_())) continue;

            if (!(level.m_7702_(active.pos) instanceof Container container)) {
                iterator.remove();
                continue;
            }

            if (!containsEnemyte(container)) {
                iterator.remove();
                continue;
            }

            if (now >= active.expiresAt) {
                // Contents are cleared before the block is removed, so the chest does not leave
                // them behind.
                container.m_6211_();
                level.m_7471_(active.pos, false);
                iterator.remove();
            }
        }
    }

    private static void placeEnemyteChest(ServerLevel level, UUID playerId, BlockPos pos, long now) {
        Direction facing = Direction.Plane.HORIZONTAL.m_235690_(level.f_46441_);
        BlockState chest = Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, facing);
        level.m_7731_(pos, chest, 3);

        // If no container block entity is present, the placed block is removed and nothing is
        // tracked.
        if (!(level.m_7702_(pos) instanceof Container container)) {
            level.m_7471_(pos, false);
            return;
        }

        // The single item goes into one random slot.
        int slot = level.f_46441_.m_188503_(container.m_6643_());
        container.m_6836_(slot, new ItemStack(ModItems.ENEMYTE.get()));
        ACTIVE_CHESTS.put(playerId, new ActiveChest(level.m_46472_(), pos.m_7949_(), now + CHEST_LIFETIME));
    }

    /**
     * Makes up to 48 random tries; each picks an angle and a whole distance from 5 to 20, takes
     * the top surface of that column, and then checks the squared 3D distance to the bed, since
     * rounding and height change it. E.g. distance 20 at 30 degrees gives offsets of 17 and 10
     * (389 squared), and a surface 8 blocks off the bed height adds 64 for a total of 453, over
     * the 400 limit.
     */
    private static BlockPos findChestSpot(ServerLevel level, BlockPos bed) {
        int tries = 48;
        for (int i = 0; i < tries; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            int distance = MIN_DISTANCE + level.f_46441_.m_188503_(MAX_DISTANCE - MIN_DISTANCE + 1);
            int x = bed.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = bed.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                                     new BlockPos(x, bed.m_123342_(), z));
            if (Math.abs(surface.m_123342_() - bed.m_123342_()) > MAX_HEIGHT_DIFFERENCE_FROM_BED) continue;
            if (surface.m_123331_(bed) < MIN_DISTANCE * MIN_DISTANCE) continue;
            if (surface.m_123331_(bed) > MAX_DISTANCE * MAX_DISTANCE) continue;
            if (!isValidChestSpot(level, surface)) continue;
            return surface.m_7949_();
        }
        return null;
    }

    private static boolean isValidChestSpot(ServerLevel level, BlockPos pos) {
        // Unloaded positions are refused before any block is read.
        if (!level.m_46805_(pos)) return false;

        BlockState floor = level.m_8055_(pos.m_7495_());
        BlockState here = level.m_8055_(pos);
        BlockState above = level.m_8055_(pos.m_7494_());

        // Needs a floor with a sturdy top face, air at the spot and above it, and a floor that is
        // neither of the two excluded blocks.
        return floor.m_60783_(level, pos.m_7495_(), Direction.UP)
                && here.m_60795_()
                && above.m_60795_()
                && !floor.m_60713_(Blocks.f_49990_)
                && !floor.m_60713_(Blocks.f_49991_);
    }

    private static boolean containsEnemyte(Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            if (container.m_8020_(i).m_150930_(ModItems.ENEMYTE.get())) return true;
        }
        return false;
    }

    /**
     * Returns the respawn position only when the respawn dimension is this level and a bed block
     * still stands there; otherwise returns null.
     */
    private static BlockPos getPlayerBedInThisLevel(ServerLevel level, ServerPlayer player) {
        if (!player.m_8963_().equals(level.m_46472_())) return null;
        BlockPos bed = player.m_8961_();
        return bed != null && level.m_8055_(bed).m_60734_() instanceof BedBlock
                ? bed.m_7949_() : null;
    }

    // Night gives the higher chance, the morning a lower one, the rest of the day none.
    private static float getSquatterLikeChance(ServerLevel level) {
        // Day time is wrapped into 0..23999; e.g. 30000 becomes 6000, which still gets the morning
        // chance because both ranges include their ends.
        long time = Math.floorMod(level.m_46468_(), 24000L);
        if (time >= 13000L && time <= 23999L) return 0.04F;
        if (time >= 0L && time <= 6000L) return 0.02F;
        return 0.0F;
    }

    /**
     * The chest's location and the game tick at which it expires.
     */
    private record ActiveChest(ResourceKey<Level> dimension, BlockPos pos, long expiresAt) {
    }

    private EnemyteChestSpawnHandler() {
    }
}
