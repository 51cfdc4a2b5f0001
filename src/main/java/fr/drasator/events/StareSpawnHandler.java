/*
 * Decides, for each server player, whether and where to spawn one Stare. The player-tick handler
 * drops players who are not eligible. It keeps a per-player game time in NEXT_ROLL_TICK and, when
 * that time arrives, asks DrasaTorEncounterManager for a roll at SPAWN_CHANCE. A successful roll
 * leads to spawnNearPlayer, which gets a spot from findSpawnSpot, and each spawn that happens is
 * recorded with the manager. A player is eligible when isCave holds at their position, or when
 * m_46461_ is false and the biome carries the forest tag.
 */
package fr.drasator.events;

import fr.drasator.entity.StareEntity;
import fr.drasator.init.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public class StareSpawnHandler {
    /**
     * Rolls are aligned to multiples of this many game ticks, and the schedule always moves past
     * the current tick after a roll, so a player gets at most one roll per 1,200-tick window.
     */
    private static final int ROLL_INTERVAL = 1_200;
    private static final float SPAWN_CHANCE = 0.48F;
    private static final int MIN_SPAWN_DISTANCE = 16;
    private static final int MAX_SPAWN_DISTANCE = 28;
    /**
     * Maps a player UUID to the absolute game time at which that player's next roll may happen.
     * Entries are removed whenever the player stops qualifying, so a returning player starts again
     * at the next boundary instead of reusing a stale time.
     */
    private static final Map<UUID, Long> NEXT_ROLL_TICK = new HashMap<>();

    private StareSpawnHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side passes, so each server player is handled once per
        // tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Players whose level is not a ServerLevel, or for whom m_7500_ or m_5833_ is true, are
        // skipped without touching their schedule.
        if (!(player.m_9236_() instanceof ServerLevel level) || player.m_7500_() || player.m_5833_()) {
            return;
        }

        UUID playerId = player.m_20148_();
        if (MonsterSpawnRules.isFirstDay(level) || MonsterSpawnRules.hasActiveMonsterOfType(level, ModEntities.STARE.get())) {
            NEXT_ROLL_TICK.remove(playerId);
            return;
        }

        long gameTime = level.m_46467_();
        boolean insideCave = isCave(level, player.m_20183_());
        boolean nightForest = !level.m_46461_() && isForest(level, player.m_20183_());
        if (!insideCave && !nightForest) {
            NEXT_ROLL_TICK.remove(playerId);
            return;
        }

        // While a live Stare is within reach, the roll is postponed to the next boundary after
        // this tick; at game time 3,000 that is 3,600.
        if (hasActiveStare(level, player)) {
            NEXT_ROLL_TICK.put(playerId, nextWorldRoll(gameTime + 1, ROLL_INTERVAL));
            return;
        }

        // On a player's first eligible tick the roll lands on the next boundary, never on the
        // current tick. For example, 2,500 gives 3,600, and an exact multiple such as 2,400 also
        // gives 3,600.
        long nextTick = NEXT_ROLL_TICK.computeIfAbsent(playerId, id -> nextWorldRoll(gameTime, ROLL_INTERVAL));
        if (nextTick > gameTime) {
            return;
        }

        // The schedule advances before the roll, so a failed roll or a failed spot search still
        // uses up the window. Because of short-circuiting, spawnNearPlayer runs only after a
        // successful roll, and recordSpawn runs only when both succeed.
        NEXT_ROLL_TICK.put(playerId, nextWorldRoll(gameTime + 1, ROLL_INTERVAL));
        if (DrasaTorEncounterManager.roll(level, player, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.STARE, SPAWN_CHANCE)
                && spawnNearPlayer(level, player, insideCave)) {
            DrasaTorEncounterManager.recordSpawn(level, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.STARE);
        }
    }

    /**
     * Returns false when no spot is found or the entity cannot be created. Otherwise it places the
     * Stare at the block centre with a random yaw in 0 to 360 and pitch 0, runs m_6518_ as
     * TRIGGERED, then adds it to the level.
     */
    private static boolean spawnNearPlayer(ServerLevel level, ServerPlayer player, boolean insideCave) {
        BlockPos spawnPos = findSpawnSpot(level, player, insideCave);
        if (spawnPos == null) {
            return false;
        }

        StareEntity stare = ModEntities.STARE.get().m_20615_(level);
        if (stare == null) {
            return false;
        }

        stare.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360F, 0.0F);
        stare.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(stare);
        return true;
    }

    // Rounds down to the last multiple of the interval, then steps one interval ahead.
    private static long nextWorldRoll(long gameTime, int interval) {
        // For 2,500 and 1,200 this gives 2,500 − 100 + 1,200 = 3,600, and floorMod keeps the step
        // correct for negative times, so the result is always greater than gameTime.
        return gameTime - Math.floorMod(gameTime, interval) + interval;
    }

    /**
     * Makes up to 32 attempts, each at a random angle and at a distance drawn between
     * MIN_SPAWN_DISTANCE and MAX_SPAWN_DISTANCE from the player. Returns null when every attempt
     * fails.
     */
    private static BlockPos findSpawnSpot(ServerLevel level, ServerPlayer player, boolean insideCave) {
        BlockPos origin = player.m_20183_();

        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = level.f_46441_.m_188500_() * ((float) Math.PI * 2.0F);
            int distance = Mth.m_216271_(level.f_46441_, MIN_SPAWN_DISTANCE, MAX_SPAWN_DISTANCE);
            int x = origin.m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
            int z = origin.m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);

            if (insideCave) {
                // Offsets run from −6 upward, so the first passing candidate in a column is the
                // lowest one.
                for (int yOffset = -6; yOffset <= 6; yOffset++) {
                    BlockPos candidate = new BlockPos(x, origin.m_123342_() + yOffset, z);
                    if (level.m_46805_(candidate) && isStandingSpot(level, candidate) && isCave(level, candidate)) {
                        return candidate.m_7949_();
                    }
                }
            } else {
                // Outside caves, each attempt checks only one height: the heightmap top of that
                // column. That spot must also lie in a forest biome.
                BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, origin.m_123342_(), z));
                if (level.m_46805_(surface) && isStandingSpot(level, surface) && isForest(level, surface)) {
                    return surface.m_7949_();
                }
            }
        }

        return null;
    }

    private static boolean hasActiveStare(ServerLevel level, ServerPlayer player) {
        // The search box is the player's bounding box grown by 128 blocks on every side.
        AABB area = player.m_20191_().m_82400_(128.0D);
        return !level.m_6443_(StareEntity.class, area, LivingEntity::m_6084_).isEmpty();
    }

    private static boolean isForest(ServerLevel level, BlockPos pos) {
        return level.m_204166_(pos).m_203656_(BiomeTags.f_207611_);
    }

    private static boolean isCave(ServerLevel level, BlockPos pos) {
        // All three tests must pass, so a dark pit above y 56, or an open shaft below it, does not
        // count as a cave.
        return pos.m_123342_() <= 56 && !level.m_45527_(pos) && level.m_45517_(LightLayer.SKY, pos) <= 1;
    }

    private static boolean isStandingSpot(ServerLevel level, BlockPos feet) {
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(feet.m_7494_());
        BlockState groundState = level.m_8055_(feet.m_7495_());

        // The feet and head blocks must satisfy m_60795_. The block below must not satisfy it,
        // must not be Blocks.f_49990_, and must pass m_60804_.
        return feetState.m_60795_()
                && headState.m_60795_()
                && !groundState.m_60795_()
                && !groundState.m_60713_(Blocks.f_49990_)
                && groundState.m_60804_(level, feet.m_7495_());
    }
}
