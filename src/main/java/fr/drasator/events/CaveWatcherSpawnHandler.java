/*
 * Decides, on each server tick of every player, whether to spawn a cave watcher a few blocks
 * behind an underground player. Like the stalker handler it keeps each player's next roll tick in
 * a static map on a world-wide cadence. While a watcher is already watching the player, the roll
 * is pushed to the next boundary rather than cleared. The chance test goes through the encounter
 * manager, and a spawn is recorded there only when an entity was placed.
 */
package fr.drasator.events;

import fr.drasator.entity.CaveWatcherEntity;
import fr.drasator.init.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public class CaveWatcherSpawnHandler {
    /**
     * 1040 ticks (52 s) separate rolls; 0.42 is handed to the encounter manager rather than tested
     * here.
     */
    private static final int ROLL_INTERVAL = 20 * 52;
    private static final float SPAWN_CHANCE = 0.42F;
    private static final Map<UUID, Long> NEXT_ROLL_TICK = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }

        UUID uuid = player.m_20148_();
        // The first day, or a cave watcher already active as judged by MonsterSpawnRules, clears
        // the pending roll.
        if (MonsterSpawnRules.isFirstDay(level) || MonsterSpawnRules.hasActiveMonsterOfType(level, ModEntities.CAVE_WATCHER.get())) {
            NEXT_ROLL_TICK.remove(uuid);
            return;
        }

        long now = level.m_46467_();

        // Leaving the cave also clears it, so re-entering waits for a fresh 1040-tick boundary.
        if (!isCave(level, player.m_20183_())) {
            NEXT_ROLL_TICK.remove(uuid);
            return;
        }
        // A watcher within 48 blocks that is watching this player keeps postponing the roll, so
        // the next roll comes at most one interval after that watcher is gone.
        if (hasActiveWatcher(level, player)) {
            NEXT_ROLL_TICK.put(uuid, nextWorldRoll(now + 1L, ROLL_INTERVAL));
            return;
        }

        // Example: now 3000 gives 3000 - 920 + 1040 = 3120.
        long nextRoll = NEXT_ROLL_TICK.computeIfAbsent(uuid, ignored -> nextWorldRoll(now, ROLL_INTERVAL));
        if (nextRoll > now) {
            return;
        }

        // Rescheduling comes before the chance test, so a failed roll or a missing spot still
        // waits a full interval.
        NEXT_ROLL_TICK.put(uuid, nextWorldRoll(now + 1L, ROLL_INTERVAL));
        if (!DrasaTorEncounterManager.roll(
            level,
            player,
            DrasaTorEncounterManager.EncounterType.AGGRESSIVE,
            DrasaTorEncounterManager.MonsterId.CAVE_WATCHER,
            SPAWN_CHANCE
        )) {
            return;
        }

        if (spawnBehindPlayer(level, player)) {
            DrasaTorEncounterManager.recordSpawn(level, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.CAVE_WATCHER);
        }
    }

    /**
     * Returns false, with nothing spawned, when no spot is found or the type yields no entity.
     */
    private static boolean spawnBehindPlayer(ServerLevel level, ServerPlayer player) {
        BlockPos spawnPos = findBehindPlayerSpot(level, player);
        if (spawnPos == null) {
            return false;
        }

        CaveWatcherEntity watcher = ModEntities.CAVE_WATCHER.get().m_20615_(level);
        if (watcher == null) {
            return false;
        }

        watcher.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, 0.0F, 0.0F);
        watcher.setupFor(player);
        watcher.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(watcher);
        return true;
    }

    private static BlockPos findBehindPlayerSpot(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20252_(1.0F);
        // Takes the horizontal opposite of the look direction. When the player looks almost
        // straight up or down that part is near zero, so +z is used instead.
        Vec3 behind = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
        if (behind.m_82556_() < 0.001D) {
            behind = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            behind = behind.m_82541_();
        }

        int baseY = player.m_20183_().m_123342_();
        // Nine distances from 2.2 to 5.0 blocks in 0.35 steps, nearest first. Example: a player at
        // x 10.5, z 10.5 looking along +x gets behind (-1, 0, 0) and a first cell at x 8, z 10.
        for (double distance = 2.2D; distance <= 5.2D; distance += 0.35D) {
            int x = (int) Math.floor(player.m_20185_() + behind.f_82479_ * distance);
            int z = (int) Math.floor(player.m_20189_() + behind.f_82481_ * distance);
            // At each distance the player's own level and one below are tried before one and two
            // above, so level or lower ground wins.
            for (int yOffset = 0; yOffset >= -1; yOffset--) {
                BlockPos pos = new BlockPos(x, baseY + yOffset, z);
                if (isStandingSpot(level, pos) && isCave(level, pos)) {
                    return pos.m_7949_();
                }
            }
            for (int yOffset = 1; yOffset <= 2; yOffset++) {
                BlockPos pos = new BlockPos(x, baseY + yOffset, z);
                if (isStandingSpot(level, pos) && isCave(level, pos)) {
                    return pos.m_7949_();
                }
            }
        }
        return null;
    }

    private static boolean hasActiveWatcher(ServerLevel level, ServerPlayer player) {
        // Only watchers bound to this player count, within 48 blocks of its bounding box.
        AABB area = player.m_20191_().m_82400_(48.0D);
        return !level.m_6443_(CaveWatcherEntity.class, area, watcher -> watcher.isWatchingFor(player)).isEmpty();
    }

    private static boolean isCave(ServerLevel level, BlockPos pos) {
        // Counts as underground at y 56 or lower, with no sky view and sky light 0 or 1.
        return pos.m_123342_() <= 56
            && !level.m_45527_(pos)
            && level.m_45517_(LightLayer.SKY, pos) <= 1;
    }

    private static boolean isStandingSpot(ServerLevel level, BlockPos feet) {
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(feet.m_7494_());
        BlockState groundState = level.m_8055_(feet.m_7495_());
        // Feet and head must be air, and the ground must be neither air nor water and pass the
        // block-state check at its position.
        return feetState.m_60795_()
            && headState.m_60795_()
            && !groundState.m_60795_()
            && !groundState.m_60713_(Blocks.f_49990_)
            && groundState.m_60804_(level, feet.m_7495_());
    }

    /**
     * Aligns rolls to a fixed global cadence: same short window for every player in the world.
     */
    private static long nextWorldRoll(long now, int interval) {
        // Always after now for a positive interval: with 1040, now 1039 gives 1040 and now 1040
        // gives 2080.
        return now - Math.floorMod(now, interval) + interval;
    }

    private CaveWatcherSpawnHandler() {
    }
}
