/*
 * Decides, on each server tick of every player, whether to spawn a cave stalker somewhere around
 * an underground player. A static map holds each player's next roll tick, aligned to a world-wide
 * cadence, and any failed precondition clears that entry. A roll that passes the 26% chance looks
 * for a standing spot 24 to 44 blocks away and spawns one stalker bound to that player.
 */
package fr.drasator.events;

import fr.drasator.entity.CaveStalkerEntity;
import fr.drasator.init.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public final class CaveStalkerSpawnHandler {
    /**
     * 1360 ticks (68 s) separate rolls; a roll only succeeds when the random float is at most
     * 0.26.
     */
    private static final int ROLL_INTERVAL = 20 * 68;
    private static final float SPAWN_CHANCE = 0.26F;
    private static final int MIN_DISTANCE = 24;
    private static final int MAX_DISTANCE = 44;
    private static final Map<UUID, Long> NEXT_ROLL_TICK = new HashMap<>();

    private CaveStalkerSpawnHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }

        UUID uuid = player.m_20148_();
        // Any failed precondition drops the pending roll, so a player who leaves and re-enters a
        // cave waits for a fresh boundary.
        if (MonsterSpawnRules.isFirstDay(level)
            || !isCave(level, player.m_20183_())
            || MonsterSpawnRules.hasActiveMonsterOfType(level, ModEntities.CAVE_STALKER.get())
            || hasActiveNear(level, player)) {
            NEXT_ROLL_TICK.remove(uuid);
            return;
        }

        long now = level.m_46467_();
        // A fresh entry is always the next boundary after now, so no roll happens on the tick it
        // is created. Example: now 5000 gives 5000 - 920 + 1360 = 5440.
        long nextRoll = NEXT_ROLL_TICK.computeIfAbsent(uuid, ignored -> nextWorldRoll(now, ROLL_INTERVAL));
        if (nextRoll > now) {
            return;
        }
        // Rescheduling comes before the chance test, so a failed roll or failed spot search also
        // waits a full interval: a roll at 5440 sets 6800.
        NEXT_ROLL_TICK.put(uuid, nextWorldRoll(now + 1L, ROLL_INTERVAL));
        if (level.f_46441_.m_188501_() > SPAWN_CHANCE) {
            return;
        }

        BlockPos spawnPos = findSpawnSpot(level, player);
        if (spawnPos == null) {
            return;
        }

        // The stalker is placed at the block centre with yaw 0 and bound to the player before it
        // is finalized as a triggered spawn and added.
        CaveStalkerEntity caveStalker = ModEntities.CAVE_STALKER.get().m_20615_(level);
        if (caveStalker != null) {
            caveStalker.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, 0.0F, 0.0F);
            caveStalker.setupFor(player);
            caveStalker.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.TRIGGERED, null, null);
            level.m_7967_(caveStalker);
        }
    }

    private static BlockPos findSpawnSpot(ServerLevel level, ServerPlayer player) {
        BlockPos origin = player.m_20183_();
        // Up to 64 tries, each with a random direction and distance, scanning heights from 8 below
        // to 8 above the feet, lowest first. Unloaded chunks are skipped, and null spends the
        // roll.
        for (int attempt = 0; attempt < 64; attempt++) {
            double angle = level.f_46441_.m_188500_() * (float) (Math.PI * 2.0D);
            int distance = Mth.m_216271_(level.f_46441_, MIN_DISTANCE, MAX_DISTANCE);
            int x = origin.m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
            int z = origin.m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
            for (int yOffset = -8; yOffset <= 8; yOffset++) {
                BlockPos candidate = new BlockPos(x, origin.m_123342_() + yOffset, z);
                if (!level.m_46805_(candidate) || !isStandingSpot(level, candidate) || !isCave(level, candidate)) {
                    continue;
                }
                return candidate.m_7949_();
            }
        }
        return null;
    }

    private static boolean hasActiveNear(ServerLevel level, ServerPlayer player) {
        // Any living stalker within 96 blocks of the player blocks spawning, whoever it is bound
        // to.
        AABB area = player.m_20191_().m_82400_(96.0D);
        return !level.m_6443_(CaveStalkerEntity.class, area, LivingEntity::m_6084_).isEmpty();
    }

    private static boolean isCave(ServerLevel level, BlockPos pos) {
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
        // Example with 1360: now 1359 gives 1360 and now 1360 gives 2720, so the result is always
        // after now.
        return now - Math.floorMod(now, interval) + interval;
    }
}
