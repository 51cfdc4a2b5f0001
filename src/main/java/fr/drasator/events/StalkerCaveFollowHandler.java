/*
 * Runs on each server player tick and may spawn a single StalkerEntity per world behind a player
 * who is in a cave, or for whom the level's m_45527_ check at their block passes. StalkerSpawnData
 * records that the world's stalker has spawned, and once it is marked every later tick exits
 * early. Rolls happen on world-time boundaries that are multiples of an interval, and each
 * player's next boundary is kept by UUID in NEXT_ROLL_TICK. A roll that beats the chance calls
 * spawnNearPlayer, which asks findSpawnSpot for a floor behind or beside the player, and only a
 * spawn that succeeds marks the world data.
 */
package fr.drasator.events;

import fr.drasator.entity.StalkerEntity;
import fr.drasator.init.ModEntities;
import fr.drasator.world.StalkerSpawnData;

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
public class StalkerCaveFollowHandler {

    /**
     * Next roll game time for each player UUID. The entry is removed whenever the player stops
     * qualifying, so the next qualifying tick schedules a fresh boundary instead of rolling at
     * once on an old time.
     */
    private static final Map<UUID, Long> NEXT_ROLL_TICK = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase for server-side players is handled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        if (!(player.m_9236_() instanceof ServerLevel level) || player.m_7500_() || player.m_5833_()) {
            return;
        }

        UUID uuid = player.m_20148_();
        // While another active stalker exists or it is the first day, clearing the entry prevents
        // a stale due time from firing the moment these conditions lift.
        if (MonsterSpawnRules.isFirstDay(level) || MonsterSpawnRules.hasActiveMonsterOfType(level, ModEntities.STALKER.get())) {
            NEXT_ROLL_TICK.remove(uuid);
            return;
        }

        long now = level.m_46467_();
        StalkerSpawnData spawnData = StalkerSpawnData.get(level);
        if (spawnData.hasSpawned()) {
            NEXT_ROLL_TICK.remove(uuid);
            return;
        }

        // When both cave and nature are true, the cave interval and chance win, because both
        // getters test cave first.
        boolean cave = isCave(level, player.m_20183_());
        boolean nature = level.m_45527_(player.m_20183_());
        if (!cave && !nature) {
            NEXT_ROLL_TICK.remove(uuid);
            return;
        }

        int rollInterval = getRollInterval(level, cave);
        float spawnChance = getSpawnChance(level, cave);
        // A stalker already within 96 blocks counts as the world's spawn, so marking the data
        // stops all further rolls.
        if (hasActiveStalker(level, player)) {
            spawnData.markSpawned();
            NEXT_ROLL_TICK.put(uuid, now + rollInterval);
            return;
        }

        // The first qualifying tick never rolls at once: with now 10000 and a cave interval of
        // 4800, the entry becomes 14400.
        long nextRoll = NEXT_ROLL_TICK.computeIfAbsent(uuid, ignored -> nextWorldRoll(now, rollInterval));
        if (nextRoll > now) {
            return;
        }

        // The next boundary is stored before the chance test, so a failed roll or a failed spawn
        // waits a full interval before trying again.
        NEXT_ROLL_TICK.put(uuid, nextWorldRoll(now + 1L, rollInterval));
        // The roll passes only when the level random value is below spawnChance, for example below
        // 0.00062 in a cave.
        if (level.f_46441_.m_188501_() >= spawnChance) {
            return;
        }

        // With no spot found the world stays unmarked, so a later roll can try again.
        if (!spawnNearPlayer(level, player)) {
            return;
        }

        spawnData.markSpawned();
    }

    /**
     * Places the stalker at the centre of the found block, binds it to the player with
     * startIdleFor, calls m_6518_ with the local difficulty and TRIGGERED, then adds it to the
     * level. Returns false when there is no spot or m_20615_ yields null.
     */
    private static boolean spawnNearPlayer(ServerLevel level, ServerPlayer player) {
        BlockPos spawnPos = findSpawnSpot(level, player);
        if (spawnPos == null) {
            return false;
        }

        StalkerEntity stalker = ModEntities.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return false;
        }

        stalker.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, 0.0F, 0.0F);
        stalker.startIdleFor(player);
        stalker.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(stalker);
        return true;
    }

    /**
     * Takes the player's look vector reversed and flattened as "behind", then tests distances 12
     * to 24 blocks behind and, failing that, 14 to 26 blocks to either side. For each column, feet
     * heights from 3 below to 3 above the player are tried from the lowest up, and the first
     * standing spot that is also nature or cave wins. Returns null when nothing qualifies.
     */
    private static BlockPos findSpawnSpot(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20252_(1.0F);
        Vec3 behind = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
        // A look that is almost vertical leaves a near-zero flat vector, which cannot be
        // normalised, so +Z is used instead.
        if (behind.m_82556_() < 0.001D) {
            behind = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            behind = behind.m_82541_();
        }

        int baseY = player.m_20183_().m_123342_();
        for (double distance = 12.0D; distance <= 24.0D; distance += 1.0D) {
            int x = (int) Math.floor(player.m_20185_() + behind.f_82479_ * distance);
            int z = (int) Math.floor(player.m_20189_() + behind.f_82481_ * distance);

            for (int yOffset = -3; yOffset <= 3; yOffset++) {
                BlockPos pos = new BlockPos(x, baseY + yOffset, z);
                if (isStandingSpot(level, pos) && isNatureOrCave(level, pos)) {
                    return pos.m_7949_();
                }
            }
        }

        for (double distance = 14.0D; distance <= 26.0D; distance += 1.0D) {
            for (int side = -1; side <= 1; side += 2) {
                // Turns behind by a quarter turn: for behind (0,0,1), side -1 gives (1,0,0) and
                // side 1 gives (-1,0,0). Both sides are tried at each distance before moving
                // farther out.
                Vec3 sideVec = new Vec3(-behind.f_82481_ * side, 0.0D, behind.f_82479_ * side);
                int x = (int) Math.floor(player.m_20185_() + sideVec.f_82479_ * distance);
                int z = (int) Math.floor(player.m_20189_() + sideVec.f_82481_ * distance);

                for (int yOffset = -3; yOffset <= 3; yOffset++) {
                    BlockPos pos = new BlockPos(x, baseY + yOffset, z);
                    if (isStandingSpot(level, pos) && isNatureOrCave(level, pos)) {
                        return pos.m_7949_();
                    }
                }
            }
        }

        return null;
    }

    private static boolean hasActiveStalker(ServerLevel level, ServerPlayer player) {
        // The player's bounding box is grown by 96 blocks in every direction.
        AABB area = player.m_20191_().m_82400_(96.0D);
        return !level.m_45976_(StalkerEntity.class, area).isEmpty();
    }

    private static boolean isNatureOrCave(ServerLevel level, BlockPos pos) {
        return level.m_45527_(pos) || isCave(level, pos);
    }

    /**
     * Cave rolls come every 4800 ticks. Otherwise the interval is 9600 when m_46461_ is true and
     * 7200 when it is false.
     */
    private static int getRollInterval(ServerLevel level, boolean cave) {
        if (cave) {
            return 4800;
        }
        return level.m_46461_() ? 9600 : 7200;
    }

    /**
     * Chance per roll: 0.00062 in caves, otherwise 0.00024 or 0.00048 depending on m_46461_.
     */
    private static float getSpawnChance(ServerLevel level, boolean cave) {
        if (cave) {
            return 0.00062F;
        }
        return level.m_46461_() ? 0.00024F : 0.00048F;
    }

    /**
     * A cave position lies at y 56 or below, fails the m_45527_ check and has a SKY light level of
     * at most 1.
     */
    private static boolean isCave(ServerLevel level, BlockPos pos) {
        return pos.m_123342_() <= 56 && !level.m_45527_(pos) && level.m_45517_(LightLayer.SKY, pos) <= 1;
    }

    /**
     * Feet and head blocks must both pass m_60795_, while the ground must fail it, must not be
     * Blocks.f_49990_, and must pass m_60804_.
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

    private StalkerCaveFollowHandler() {
    }

    /**
     * Rounds now down to a multiple of interval and adds one interval, so players sharing an
     * interval also share boundaries. With now 10000 and interval 7200: 10000 - 2800 + 7200 =
     * 14400.
     */
    private static long nextWorldRoll(long now, int interval) {
        return now - Math.floorMod(now, interval) + interval;
    }
}
