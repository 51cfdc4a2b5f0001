/*
 * Rolls for a Smiler spawn on each server-side player tick once the opening phase is over, while
 * m_46461_ is false and no Smiler is live. Each qualifying player keeps a next-roll time in
 * NEXT_ROLL_TICK aligned to multiples of 680, and any failed check clears it. When the time comes,
 * DrasaTorEncounterManager rolls with a 0.15 chance, and a successful placement 24 to 48 blocks
 * away is recorded back there.
 */
package fr.drasator.events;

import fr.drasator.entity.SmilerEntity;
import fr.drasator.init.ModEntities;
import fr.drasator.init.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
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
public class SmilerSpawnHandler {
    private static final int ROLL_INTERVAL = 680;
    private static final float SPAWN_CHANCE = 0.15F;
    private static final Map<UUID, Long> NEXT_ROLL_TICK = new HashMap();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer)) {
            return;
        }
        ServerPlayer player = (ServerPlayer) event.player;
        if (!(player.m_9236_() instanceof ServerLevel)) {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }

        UUID uuid = player.m_20148_();
        // The opening phase or m_46461_ being true clears the schedule, so the first roll
        // afterwards waits for a fresh boundary.
        if (MonsterSpawnRules.isFirstDay(level) || level.m_46461_()) {
            NEXT_ROLL_TICK.remove(uuid);
            return;
        }
        // Two scans: every entity in the level, then a 192 block box around each player; a live
        // Smiler in either stops rolling.
        if (MonsterSpawnRules.hasActiveMonsterOfType(level, ModEntities.SMILER.get())) {
            NEXT_ROLL_TICK.remove(uuid);
            return;
        }
        if (hasActiveSmiler(level)) {
            NEXT_ROLL_TICK.remove(uuid);
            return;
        }

        long now = level.m_46467_();
        // First sighting waits for the next multiple of 680: now 7000 gives 7480.
        long nextRoll = NEXT_ROLL_TICK.computeIfAbsent(uuid, ignored -> nextWorldRoll(now, ROLL_INTERVAL)).longValue();
        if (nextRoll > now) {
            return;
        }
        // Rescheduled before the roll, so a lost roll or failed placement still waits a full
        // period: now 7480 gives 8160.
        NEXT_ROLL_TICK.put(uuid, nextWorldRoll(now + 1, ROLL_INTERVAL));

        // The roll comes first, so placement is only tried on a won roll, and recordSpawn runs
        // only when spawnNearPlayer returns true.
        if (DrasaTorEncounterManager.roll(level, player, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.SMILER, SPAWN_CHANCE)
                && spawnNearPlayer(level, player)) {
            DrasaTorEncounterManager.recordSpawn(level, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.SMILER);
        }
    }

    private static boolean spawnNearPlayer(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.m_20183_();

        // Up to 32 tries; a null entity ends the search with false instead of trying again.
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double distance = 24.0D + level.f_46441_.m_188500_() * 24.0D;
            int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, center.m_123342_(), z));

            // 576 and 2304 are 24 and 48 squared, so a point whose m_123331_ value against the
            // player's block falls outside the sampled band is skipped, as is any point where
            // m_46805_ is false.
            if (!level.m_46805_(surface) || surface.m_123331_(center) < 576.0D || surface.m_123331_(center) > 2304.0D) {
                continue;
            }
            if (!isStandingSpot(level, surface)) {
                continue;
            }

            SmilerEntity smiler = ModEntities.SMILER.get().m_20615_(level);
            if (smiler == null) {
                return false;
            }

            // Centred on the block at the surface height from the heightmap.
            smiler.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D, 0.0F, 0.0F);
            smiler.m_6518_(level, level.m_6436_(surface), MobSpawnType.TRIGGERED, null, null);
            level.m_7967_(smiler);
            // The player's coordinates are passed, so the sound plays where the player stands, not
            // where the Smiler appears.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.SMILER_SPAWN.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
            return true;
        }

        return false;
    }

    private static boolean hasActiveSmiler(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            AABB area = player.m_20191_().m_82400_(192.0D);
            if (!level.m_6443_(SmilerEntity.class, area, LivingEntity::m_6084_).isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only feet, head and the ground below are tested here, with no open-sky check above.
     */
    private static boolean isStandingSpot(ServerLevel level, BlockPos feet) {
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(feet.m_7494_());
        BlockState groundState = level.m_8055_(feet.m_7495_());
        return feetState.m_60795_()
                && headState.m_60795_()
                && !groundState.m_60795_()
                && !groundState.m_60713_(Blocks.f_49990_)
                && groundState.m_60804_(level, feet.m_7495_());
    }

    private static long nextWorldRoll(long now, int interval) {
        // Same rounding as in the Orimmy handler: the next multiple of interval above now.
        return now - Math.floorMod(now, interval) + interval;
    }

    private SmilerSpawnHandler() {
    }
}
