/*
 * Drives server-side spawning of several custom monsters from the end phase of each level tick.
 * tick gates most monsters on the world clock through rollsOnWorldClock, each with its own
 * interval and offset. Each spawn method then checks for a live monster of its type, walks the
 * level's player list, rolls through DrasaTorEncounterManager, searches for a position with block
 * and light scans, and spawns at most one entity per call before recording it. The cave stalker
 * path runs every tick instead and depends on a player having an interface open underground. It
 * uses static UUID collections that persist across ticks and are reset when that interface closes,
 * either by clearClosedCaveInterfaces or by setInventoryInterfaceOpen.
 */
package fr.drasator.events;

import fr.drasator.entity.CaveStalkerEntity;
import fr.drasator.entity.SquatterEntity;
import fr.drasator.entity.TreeStalkerEntity;
import fr.drasator.entity.WindowStalkerEntity;
import fr.drasator.entity.YellingCreatureEntity;
import fr.drasator.init.ModEntities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for mod id lctwixxel, so the static tick method below receives
 * level tick events without an instance.
 */
@Mod.EventBusSubscriber(modid = "lctwixxel")
public class SpawnHandler {
    /**
     * Tree stalker checks fire when the world age is a multiple of 1600, with offset 0.
     */
    private static final int TREE_STALKER_INTERVAL = 1600;
    /**
     * Used by tick when m_46461_ is true; with offset 200 the check fires at ages 200, 1040, 1880
     * and so on.
     */
    private static final int WINDOW_STALKER_DAY_INTERVAL = 840;
    private static final int WINDOW_STALKER_NIGHT_INTERVAL = 900;
    private static final Set<UUID> CAVE_INTERFACE_SPAWNED = new HashSet<>();
    /**
     * Filled only through setInventoryInterfaceOpen; hasOpenInterface treats membership as an open
     * interface even when the container menu test alone would say otherwise.
     */
    private static final Set<UUID> CAVE_INVENTORY_OPEN = new HashSet<>();
    /**
     * Per-player countdown, created lazily in interfaceDelayFinished as 20 plus
     * lvl.f_46441_.m_188503_(121), and lowered by one on each call that reaches it.
     */
    private static final Map<UUID, Integer> CAVE_INTERFACE_DELAY = new HashMap<>();
    /**
     * Players whose 0.55 roll succeeded for the current opening; kept so the roll is not repeated
     * while the delay counts down.
     */
    private static final Set<UUID> CAVE_INTERFACE_ROLL_PASSED = new HashSet<>();

    /**
     * Only the END phase on a ServerLevel proceeds. While MonsterSpawnRules.isFirstDay holds, only
     * the tree and window checks run. clearClosedCaveInterfaces runs on both branches, so stale
     * cave state is dropped even on the first day.
     */
    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel lvl)) {
            return;
        }

        // The single clock shared by every rollsOnWorldClock check below.
        long worldAge = lvl.m_46467_();
        if (rollsOnWorldClock(worldAge, TREE_STALKER_INTERVAL, 0)) {
            spawnTreeStalker(lvl);
        }
        // The interval changes with m_46461_, which changes which ages match the offset 200; with
        // 900, for example, the check fires at 200, 1100, 2000.
        int windowInterval = lvl.m_46461_() ? WINDOW_STALKER_DAY_INTERVAL : WINDOW_STALKER_NIGHT_INTERVAL;
        if (rollsOnWorldClock(worldAge, windowInterval, 200)) {
            spawnWindowStalker(lvl);
        }

        if (MonsterSpawnRules.isFirstDay(lvl)) {
            clearClosedCaveInterfaces(lvl);
            return;
        }

        // Called on every tick rather than on the clock; its own per-player delay counter sets the
        // pace, and true selects the interface-driven placement path.
        spawnCaveStalker(lvl, true);
        // Squatter checks fire at ages 400, 920, 1440, and yelling creature checks at 800, 1640,
        // 2480.
        if (rollsOnWorldClock(worldAge, 520, 400)) {
            spawnSquatter(lvl);
        }
        if (rollsOnWorldClock(worldAge, 840, 800)) {
            spawnYellingCreature(lvl);
        }
        // The cleanup comes last, after spawnCaveStalker has read this tick's per-player state.
        EnemyteChestSpawnHandler.tick(lvl);
        clearClosedCaveInterfaces(lvl);
    }

    // True once every `interval` ticks, shifted by `offset` so the spawn checks don't all land on the same tick.
    private static boolean rollsOnWorldClock(long worldAge, int interval, int offset) {
        // floorMod keeps the remainder non-negative when worldAge is below offset: age 100, offset
        // 200, interval 840 gives 740 rather than -100. An interval of zero or less never fires.
        return interval > 0 && Math.floorMod(worldAge - offset, interval) == 0;
    }

    /**
     * Skips when MonsterSpawnRules reports one, or when a TreeStalkerEntity passing m_6084_ lies
     * within 192 of any player. Players are tried in list order. The first whose roll passes and
     * for whom a placement is found gets the only spawn; if all 18 placements fail, the next
     * player is tried.
     */
    private static void spawnTreeStalker(ServerLevel lvl) {
        if (MonsterSpawnRules.hasActiveMonsterOfType(lvl, ModEntities.TREE_STALKER.get()) || hasActiveTreeStalker(lvl)) return;
        // Chance handed to the encounter roll: 0.60 when m_46461_ holds, otherwise 0.68.
        float chance = lvl.m_46461_() ? 0.60F : 0.68F;
        for (Player player : lvl.m_6907_()) {
            if (player.m_7500_()||player.m_5833_()) continue;
            if (!(player instanceof ServerPlayer serverPlayer)) continue;
            if (!DrasaTorEncounterManager.roll(lvl, serverPlayer, DrasaTorEncounterManager.EncounterType.SILHOUETTE, DrasaTorEncounterManager.MonsterId.TREE_STALKER, chance)) continue;
            for (int i = 0; i < 18; i++) {
                // Attempts 0 to 13 require a log within 10 blocks horizontally and 0 to 4 above
                // the ground; the last four attempts drop that requirement.
                boolean preferTrees = i < 14;
                double angle = lvl.f_46441_.m_188500_() * Math.PI * 2.0;
                // Sample distance ranges from 18 to 60 blocks; the int casts below truncate toward
                // zero, so offsets can land slightly closer.
                double distance = 18.0 + lvl.f_46441_.m_188500_() * 42.0;
                BlockPos pos = player.m_20183_().m_7918_((int) (Math.cos(angle) * distance), 0, (int) (Math.sin(angle) * distance));
                BlockPos ground = lvl.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
                // Rejects ground under the 324.0 threshold (18 times 18) from the player's block,
                // and ground whose block beneath is f_49990_.
                if (ground.m_123331_(player.m_20183_()) < 324.0 || lvl.m_8055_(ground.m_7495_()).m_60713_(Blocks.f_49990_)) continue;
                if (preferTrees && !near(lvl, ground, 10, SpawnHandler::isTreeLog)) continue;
                var treeStalker = ModEntities.TREE_STALKER.get().m_20615_(lvl);
                if (treeStalker == null) continue;
                // Centered on the block with a 0.10 lift above the heightmap position.
                treeStalker.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_() + 0.10, ground.m_123343_() + 0.5, 0, 0);
                treeStalker.m_6518_(lvl, lvl.m_6436_(ground), MobSpawnType.NATURAL, null, null);
                lvl.m_7967_(treeStalker);
                // Recorded only after the entity is added; the return ends the whole method, so no
                // other player gets a spawn this cycle.
                DrasaTorEncounterManager.recordSpawn(lvl, DrasaTorEncounterManager.EncounterType.SILHOUETTE, DrasaTorEncounterManager.MonsterId.TREE_STALKER);
                return;
            }
        }
    }

    /**
     * Only players with a framed window within 24 blocks horizontally and -5 to +8 vertically are
     * rolled. The stalker is then placed at the player's own block, not at the window.
     */
    private static void spawnWindowStalker(ServerLevel lvl) {
        if (MonsterSpawnRules.hasActiveMonsterOfType(lvl, ModEntities.WINDOW_STALKER.get()) || hasActiveWindowStalker(lvl)) return;
        // Chance is 0.045 when m_46461_ holds, otherwise 0.085.
        float chance = lvl.m_46461_() ? 0.045F : 0.085F;
        for (Player player : lvl.m_6907_()) {
            if (player.m_7500_()||player.m_5833_()) continue;
            if (!(player instanceof ServerPlayer serverPlayer)) continue;
            // The window scan runs before the roll and can test up to 49 by 14 by 49 = 33,614
            // blocks per player.
            if (!nearWindow(lvl, player.m_20183_(), 24)) continue;
            if (!DrasaTorEncounterManager.roll(lvl, serverPlayer, DrasaTorEncounterManager.EncounterType.SILHOUETTE, DrasaTorEncounterManager.MonsterId.WINDOW_STALKER, chance)) continue;

            var windowStalker = ModEntities.WINDOW_STALKER.get().m_20615_(lvl);
            if (windowStalker == null) continue;
            BlockPos spawnPos = player.m_20183_();
            windowStalker.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0, 0);
            windowStalker.m_6518_(lvl, lvl.m_6436_(spawnPos), MobSpawnType.NATURAL, null, null);
            lvl.m_7967_(windowStalker);
            DrasaTorEncounterManager.recordSpawn(lvl, DrasaTorEncounterManager.EncounterType.SILHOUETTE, DrasaTorEncounterManager.MonsterId.WINDOW_STALKER);
            return;
        }
    }

    /**
     * Inflates each player's bounding box by 192, counts only entities passing
     * LivingEntity::m_6084_, and returns true on the first player with a hit.
     */
    private static boolean hasActiveTreeStalker(ServerLevel lvl) {
        for (Player player : lvl.m_6907_()) {
            if (!lvl.m_6443_(TreeStalkerEntity.class, player.m_20191_().m_82400_(192.0), LivingEntity::m_6084_).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as hasActiveTreeStalker with a smaller 96-block inflation.
     */
    private static boolean hasActiveWindowStalker(ServerLevel lvl) {
        for (Player player : lvl.m_6907_()) {
            if (!lvl.m_6443_(WindowStalkerEntity.class, player.m_20191_().m_82400_(96.0), LivingEntity::m_6084_).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses a fixed 0.30 chance under AGGRESSIVE, with no dependence on m_46461_. setupForPlayer is
     * applied before m_6518_ and before the entity is added, binding it to the rolled player.
     */
    private static void spawnYellingCreature(ServerLevel lvl) {
        if (MonsterSpawnRules.hasActiveMonsterOfType(lvl, ModEntities.YELLING_CREATURE.get())) {
            return;
        }

        for (Player player : lvl.m_6907_()) {
            if (!(player instanceof ServerPlayer serverPlayer)) {
                continue;
            }
            if (player.m_7500_() || player.m_5833_()) {
                continue;
            }
            if (!DrasaTorEncounterManager.roll(lvl, serverPlayer, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.YELLING_CREATURE, 0.30F)) {
                continue;
            }

            // Null after 80 failed samples; the player is skipped and the next one tried.
            BlockPos spawnPos = findYellingCreatureSpawnPos(lvl, player);
            if (spawnPos == null) {
                continue;
            }

            var yellingCreature = ModEntities.YELLING_CREATURE.get().m_20615_(lvl);
            if (yellingCreature == null) {
                continue;
            }
            yellingCreature.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0, 0);
            yellingCreature.setupForPlayer(serverPlayer);
            yellingCreature.m_6518_(lvl, lvl.m_6436_(spawnPos), MobSpawnType.NATURAL, null, null);
            lvl.m_7967_(yellingCreature);
            DrasaTorEncounterManager.recordSpawn(lvl, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.YELLING_CREATURE);
            return;
        }
    }

    /**
     * A zero chance from getSquatterSpawnChance ends the method before any player is rolled.
     */
    private static void spawnSquatter(ServerLevel lvl) {
        if (MonsterSpawnRules.hasActiveMonsterOfType(lvl, ModEntities.SQUATTER.get())) return;

        float chance = getSquatterSpawnChance(lvl);
        if (chance <= 0.0F) return;

        for (Player player : lvl.m_6907_()) {
            if (player.m_7500_() || player.m_5833_()) continue;
            if (!(player instanceof ServerPlayer serverPlayer)) continue;
            if (!DrasaTorEncounterManager.roll(lvl, serverPlayer, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.SQUATTER, chance)) continue;

            // Requires a bed recorded for this player in this level that still holds a BedBlock.
            BlockPos bed = getPlayerBedInThisLevel(lvl, serverPlayer);
            if (bed == null) continue;
            double bedDistance = bed.m_123331_(player.m_20183_());
            // Keeps beds between the 400.0 and 2500.0 thresholds (20 and 50 squared), so the
            // player is away from home but not too far.
            if (bedDistance < 400.0 || bedDistance > 2500.0) continue;

            // A door within 24 blocks of the bed, and any Container block entity within 28 of that
            // door, are both required before a position is sought.
            BlockPos door = findDoor(lvl, bed, 24);
            if (door == null || findChest(lvl, door, 28) == null) continue;
            BlockPos spawnPos = findSquatterBedSpawnPos(lvl, bed);
            if (spawnPos == null) continue;

            var squatter = ModEntities.SQUATTER.get().m_20615_(lvl);
            if (squatter == null) continue;
            // Lifted 0.58 above the bed block's center; setupForPlayer also receives the bed
            // position.
            squatter.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_() + 0.58, spawnPos.m_123343_() + 0.5, 0, 0);
            squatter.setupForPlayer(serverPlayer, bed);
            squatter.m_6518_(lvl, lvl.m_6436_(spawnPos), MobSpawnType.NATURAL, null, null);
            lvl.m_7967_(squatter);
            DrasaTorEncounterManager.recordSpawn(lvl, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.SQUATTER);
            return;
        }
    }

    /**
     * Up to 80 samples on a ring 22 to 56 blocks from the player, rounded to whole blocks; the
     * first passing candidate wins.
     */
    private static BlockPos findYellingCreatureSpawnPos(ServerLevel lvl, Player player) {
        BlockPos center = player.m_20183_();
        for (int i = 0; i < 80; i++) {
            double angle = lvl.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 22.0 + lvl.f_46441_.m_188500_() * 34.0;
            BlockPos sample = center.m_7918_((int) Math.round(Math.cos(angle) * distance), 0, (int) Math.round(Math.sin(angle) * distance));

            // The first attempts try the surface before searching vertically around the player's height.
            if (i < 24) {
                BlockPos surface = lvl.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
                if (surface.m_123331_(center) >= 400.0 && isYellingCreatureStandingSpot(lvl, surface)) {
                    return surface.m_7949_();
                }
            }

            // The vertical band is 28 above and below the player, clamped to one above m_141937_
            // and five below m_151558_; if clamping leaves no band, the sample is skipped.
            int minY = Math.max(lvl.m_141937_() + 1, center.m_123342_() - 28);
            int maxY = Math.min(lvl.m_151558_() - 5, center.m_123342_() + 28);
            if (minY > maxY) {
                continue;
            }
            // Starts at a height inside the band, then alternates up and down for up to 16 steps.
            // Offset 0 is tested once because the downward branch needs yOffset above 0. Example:
            // start 60, band 40 to 70 tests 60, 61, 59, 62, 58, and upward steps stop after 70.
            int startY = minY + lvl.f_46441_.m_188503_(maxY - minY + 1);
            for (int yOffset = 0; yOffset <= 16; yOffset++) {
                int upwardY = startY + yOffset;
                if (upwardY <= maxY) {
                    BlockPos pos = new BlockPos(sample.m_123341_(), upwardY, sample.m_123343_());
                    // Each candidate must meet the same 400.0 threshold as the surface check and
                    // the four-block clearance test.
                    if (pos.m_123331_(center) >= 400.0 && isYellingCreatureStandingSpot(lvl, pos)) {
                        return pos.m_7949_();
                    }
                }

                int downwardY = startY - yOffset;
                if (yOffset > 0 && downwardY >= minY) {
                    BlockPos pos = new BlockPos(sample.m_123341_(), downwardY, sample.m_123343_());
                    if (pos.m_123331_(center) >= 400.0 && isYellingCreatureStandingSpot(lvl, pos)) {
                        return pos.m_7949_();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ground beneath must not be m_60795_ or f_49990_, must have an m_76178_ fluid state and must
     * pass m_60804_. The feet block and the three above it must all be m_60795_ with no fluid,
     * giving four blocks of clearance.
     */
    private static boolean isYellingCreatureStandingSpot(ServerLevel lvl, BlockPos feet) {
        BlockState groundState = lvl.m_8055_(feet.m_7495_());
        if (groundState.m_60795_()
                || groundState.m_60713_(Blocks.f_49990_)
                || !groundState.m_60819_().m_76178_()
                || !groundState.m_60804_(lvl, feet.m_7495_())) {
            return false;
        }
        for (int y = 0; y < 4; y++) {
            BlockState state = lvl.m_8055_(feet.m_6630_(y));
            if (!state.m_60795_()
                    || !state.m_60819_().m_76178_()
                    || state.m_60713_(Blocks.f_49990_)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Conditions are checked per player in order: not m_5833_, an open interface, an opening not
     * yet used, underground, a passed roll, then an expired delay. The roll therefore runs before
     * the delay entry exists, which interfaceRollPassed depends on.
     */
    private static void spawnCaveStalker(ServerLevel lvl, boolean fromInterface) {
        if (!fromInterface || MonsterSpawnRules.hasActiveMonsterOfType(lvl, ModEntities.CAVE_STALKER.get())) return;

        for (Player player : lvl.m_6907_()) {
            if (player.m_5833_() || !hasOpenInterface(player) || CAVE_INTERFACE_SPAWNED.contains(player.m_20148_())) continue;
            if (!isUnderground(lvl, player.m_20183_()) || !interfaceRollPassed(lvl, player) || !interfaceDelayFinished(lvl, player)) continue;
            BlockPos spawnPos = findCaveSpawnPos(lvl, player, fromInterface);
            if (spawnPos == null) continue;

            var caveStalker = ModEntities.CAVE_STALKER.get().m_20615_(lvl);
            if (caveStalker == null) continue;
            // Every CaveStalkerEntity in a 36-block box around the player is removed with
            // m_146870_ just before the new one is added.
            clearCaveStalkersNear(lvl, player);
            // Placed 1.35 below the found feet position, centered on the block.
            double spawnY = spawnPos.m_123342_() - 1.35;
            caveStalker.m_7678_(spawnPos.m_123341_() + 0.5, spawnY, spawnPos.m_123343_() + 0.5, 0, 0);
            caveStalker.m_6518_(lvl, lvl.m_6436_(spawnPos), MobSpawnType.NATURAL, null, null);
            lvl.m_7967_(caveStalker);
            // Marking the opening as spawned and dropping its delay blocks a repeat for this
            // player until the interface closes.
            CAVE_INTERFACE_SPAWNED.add(player.m_20148_());
            CAVE_INTERFACE_DELAY.remove(player.m_20148_());
            return;
        }
    }

    /**
     * Resets the three per-opening collections for each player in this level without an open
     * interface, so the next opening rolls afresh. CAVE_INVENTORY_OPEN is not touched here; only
     * setInventoryInterfaceOpen clears it.
     */
    private static void clearClosedCaveInterfaces(ServerLevel lvl) {
        for (Player player : lvl.m_6907_()) {
            if (!hasOpenInterface(player)) {
                CAVE_INTERFACE_SPAWNED.remove(player.m_20148_());
                CAVE_INTERFACE_DELAY.remove(player.m_20148_());
                CAVE_INTERFACE_ROLL_PASSED.remove(player.m_20148_());
            }
        }
    }

    /**
     * Opening only adds the flag. Closing also wipes the per-opening state, so a later opening
     * starts over even before clearClosedCaveInterfaces runs.
     */
    public static void setInventoryInterfaceOpen(Player player, boolean open) {
        if (open) {
            CAVE_INVENTORY_OPEN.add(player.m_20148_());
        } else {
            CAVE_INVENTORY_OPEN.remove(player.m_20148_());
            CAVE_INTERFACE_SPAWNED.remove(player.m_20148_());
            CAVE_INTERFACE_DELAY.remove(player.m_20148_());
            CAVE_INTERFACE_ROLL_PASSED.remove(player.m_20148_());
        }
    }

    // Any container menu other than the player's own inventory menu, or an inventory screen reported as open.
    private static boolean hasOpenInterface(Player player) {
        return player.f_36096_ != player.f_36095_ || CAVE_INVENTORY_OPEN.contains(player.m_20148_());
    }

    /**
     * Example with a stored 20: calls one to twenty return false while storing 19 down to 0, and
     * the twenty-first returns true. Only ticks that pass the earlier checks in spawnCaveStalker
     * reach this method.
     */
    private static boolean interfaceDelayFinished(ServerLevel lvl, Player player) {
        UUID uuid = player.m_20148_();
        int delay = CAVE_INTERFACE_DELAY.computeIfAbsent(uuid, ignored -> 20 + lvl.f_46441_.m_188503_(121));
        if (delay > 0) {
            CAVE_INTERFACE_DELAY.put(uuid, delay - 1);
            return false;
        }
        return true;
    }

    /**
     * Rolls at most once per opening. A stored pass returns true; an existing delay without a pass
     * returns false; otherwise m_188501_ is compared with 0.55.
     */
    private static boolean interfaceRollPassed(ServerLevel lvl, Player player) {
        UUID uuid = player.m_20148_();
        if (CAVE_INTERFACE_ROLL_PASSED.contains(uuid)) {
            return true;
        }
        if (CAVE_INTERFACE_DELAY.containsKey(uuid)) {
            return false;
        }

        if (lvl.f_46441_.m_188501_() < 0.55F) {
            CAVE_INTERFACE_ROLL_PASSED.add(uuid);
            return true;
        }

        // A failed roll marks this opening as used so it is not rolled again until the interface closes.
        CAVE_INTERFACE_SPAWNED.add(uuid);
        return false;
    }

    /**
     * (sideX, sideZ) is the look vector's horizontal part turned a quarter turn, so it points
     * sideways from the player. When that vector is nearly zero, as when the look is close to
     * vertical, the X axis is used instead.
     */
    private static BlockPos findCaveSpawnPos(ServerLevel lvl, Player player, boolean fromInterface) {
        BlockPos center = player.m_20183_();
        Vec3 look = player.m_20252_(1.0F);
        double sideX = -look.f_82481_;
        double sideZ = look.f_82479_;
        if (sideX * sideX + sideZ * sideZ < 0.001) {
            sideX = 1.0;
            sideZ = 0.0;
        }

        // The interface path falls back in three steps: a dark, visible side spot; then any
        // underground side spot that passes isInterfaceShadow; then the closest qualifying spot in
        // a box around the player.
        if (fromInterface) {
            BlockPos preferred = findInterfaceSideSpot(lvl, player, center, sideX, sideZ, true);
            if (preferred != null) {
                return preferred;
            }
            BlockPos visibleSide = findInterfaceSideSpot(lvl, player, center, sideX, sideZ, false);
            if (visibleSide != null && isInterfaceShadow(lvl, visibleSide)) {
                return visibleSide;
            }

            return findNearestInterfaceShadow(lvl, player, center);
        }

        // Sampling path: 36 attempts alternating sides, 4 to 14 blocks sideways with up to 4
        // forward or back, at -3 plus m_188503_(7) in height. If all fail, the player's own block
        // is used when it is a standing spot.
        for (int attempts = 36, i = 0; i < attempts; i++) {
            double side = i % 2 == 0 ? 1.0 : -1.0;
            double distance = 4.0 + lvl.f_46441_.m_188500_() * 10.0;
            double forwardNoise = (lvl.f_46441_.m_188500_() - 0.5) * 8.0;
            int x = center.m_123341_() + (int) Math.round(sideX * side * distance + look.f_82479_ * forwardNoise);
            int y = center.m_123342_() - 3 + lvl.f_46441_.m_188503_(7);
            int z = center.m_123343_() + (int) Math.round(sideZ * side * distance + look.f_82481_ * forwardNoise);
            BlockPos pos = new BlockPos(x, y, z);
            if (isStandingSpot(lvl, pos) && isDarkCave(lvl, pos)) {
                return pos;
            }
        }
        return isStandingSpot(lvl, center) ? center : null;
    }

    /**
     * Steps outward 2 to 10 blocks, trying the positive side before the negative at each step,
     * while pushing forward by 2.5 plus 0.45 per step; distance 4 gives 4.3 forward. With
     * requireDark false, only the free gap and the underground test apply.
     */
    private static BlockPos findInterfaceSideSpot(ServerLevel lvl, Player player, BlockPos center, double sideX, double sideZ, boolean requireDark) {
        for (int distance = 2; distance <= 10; distance++) {
            for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
                double side = sideIndex == 0 ? 1.0 : -1.0;
                double forward = 2.5 + distance * 0.45;
                int x = center.m_123341_() + (int) Math.round(sideX * side * distance + player.m_20252_(1.0F).f_82479_ * forward);
                int z = center.m_123343_() + (int) Math.round(sideZ * side * distance + player.m_20252_(1.0F).f_82481_ * forward);
                BlockPos pos = findInterfaceY(lvl, x, center.m_123342_(), z);
                if (pos != null && isUnderground(lvl, pos)
                        && (!requireDark || isInterfaceShadow(lvl, pos))
                        && (!requireDark || canPlayerSeeSpawnSpot(lvl, player, pos))) {
                    return pos;
                }
            }
        }
        return null;
    }

    /**
     * Scans 21 by 5 by 21 = 2,205 positions and keeps the smallest m_123331_ value to the player's
     * block; on ties the earliest position in iteration order stays.
     */
    private static BlockPos findNearestInterfaceShadow(ServerLevel lvl, Player player, BlockPos center) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-10, -2, -10), center.m_7918_(10, 2, 10))) {
            if (!isSideSpaceFree(lvl, pos) || !isUnderground(lvl, pos) || !isInterfaceShadow(lvl, pos)) continue;
            if (!canPlayerSeeSpawnSpot(lvl, player, pos)) continue;
            double distance = pos.m_123331_(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    /**
     * Tests from two below up to two above, so the lowest free two-block gap wins, not the one
     * nearest centerY.
     */
    private static BlockPos findInterfaceY(ServerLevel lvl, int x, int centerY, int z) {
        for (int yOffset = -2; yOffset <= 2; yOffset++) {
            BlockPos pos = new BlockPos(x, centerY + yOffset, z);
            if (isSideSpaceFree(lvl, pos)) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Uses the same 36-block box as clearCaveStalkersNear, with no m_6084_ filter.
     */
    private static boolean hasCaveStalkerNear(ServerLevel lvl, Player player) {
        AABB area = player.m_20191_().m_82400_(36.0);
        return !lvl.m_45976_(CaveStalkerEntity.class, area).isEmpty();
    }

    private static void clearCaveStalkersNear(ServerLevel lvl, Player player) {
        AABB area = player.m_20191_().m_82400_(36.0);
        for (CaveStalkerEntity caveStalker : lvl.m_45976_(CaveStalkerEntity.class, area)) {
            caveStalker.m_146870_();
        }
    }

    /**
     * Scans a square of radius r from 2 below to 4 above; radius 24 gives 49 by 7 by 49 = 16,807
     * blocks. x is the outer loop, so the match with the lowest x offset is returned, not the
     * nearest one.
     */
    private static BlockPos findDoor(ServerLevel lvl, BlockPos center, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) for (int y = -2; y <= 4; y++) for (int z = -radius; z <= radius; z++) {
            cursor.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
            if (isWoodDoor(lvl.m_8055_(cursor))) return cursor.m_7949_();
        }
        return null;
    }

    /**
     * Any block entity that is a Container matches; radius 28 with heights -4 to 5 gives 57 by 10
     * by 57 = 32,490 checks.
     */
    private static BlockPos findChest(ServerLevel lvl, BlockPos center, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) for (int y = -4; y <= 5; y++) for (int z = -radius; z <= radius; z++) {
            cursor.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
            if (lvl.m_7702_(cursor) instanceof Container) return cursor.m_7949_();
        }
        return null;
    }

    /**
     * Samples a ring 26 to 50 blocks out and accepts ground between the 576.0 and 2916.0
     * thresholds (24 and 54 squared) that is a standing spot and not f_49990_.
     */
    private static BlockPos findSquatterSpawnPos(ServerLevel lvl, Player player) {
        BlockPos center = player.m_20183_();
        for (int i = 0; i < 30; i++) {
            double angle = lvl.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 26.0 + lvl.f_46441_.m_188500_() * 24.0;
            BlockPos sample = center.m_7918_((int) Math.round(Math.cos(angle) * distance), 0, (int) Math.round(Math.sin(angle) * distance));
            BlockPos ground = lvl.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (ground.m_123331_(center) < 576.0 || ground.m_123331_(center) > 2916.0) continue;
            if (!isStandingSpot(lvl, ground) || lvl.m_8055_(ground).m_60713_(Blocks.f_49990_)) continue;
            return ground.m_7949_();
        }
        return null;
    }

    /**
     * Takes m_46468_ modulo 24000: 13000 to 23999 gives 0.24, 0 to 6000 gives 0.13, and 6001 to
     * 12999 gives 0. For example, 30000 maps to 6000 and still gets 0.13; floorMod keeps negative
     * values inside the range.
     */
    private static float getSquatterSpawnChance(ServerLevel lvl) {
        long time = Math.floorMod(lvl.m_46468_(), 24000L);
        if (time >= 13000L && time <= 23999L) return 0.24F;
        if (time >= 0L && time <= 6000L) return 0.13F;
        return 0.0F;
    }

    /**
     * Null unless the player's stored dimension equals this level's m_46472_ and the stored
     * position still holds a BedBlock.
     */
    private static BlockPos getPlayerBedInThisLevel(ServerLevel lvl, ServerPlayer player) {
        if (!player.m_8963_().equals(lvl.m_46472_())) return null;
        BlockPos bed = player.m_8961_();
        return bed != null && lvl.m_8055_(bed).m_60734_() instanceof BedBlock ? bed.m_7949_() : null;
    }

    /**
     * Both blocks above the bed must have an empty m_60812_ shape, giving two blocks of headroom;
     * the bed position itself is returned.
     */
    private static BlockPos findSquatterBedSpawnPos(ServerLevel lvl, BlockPos bed) {
        if (!(lvl.m_8055_(bed).m_60734_() instanceof BedBlock)) return null;

        BlockPos above = bed.m_7494_();
        if (!lvl.m_8055_(above).m_60812_(lvl, above).m_83281_()) return null;
        if (!lvl.m_8055_(above.m_7494_()).m_60812_(lvl, above.m_7494_()).m_83281_()) return null;
        return bed.m_7949_();
    }

    /**
     * Looks only from the center's height up to 4 above, never below; radius 10 means 21 by 5 by
     * 21 = 2,205 states.
     */
    private static boolean near(ServerLevel lvl, BlockPos center, int radius, Predicate<BlockState> predicate) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) for (int y = 0; y <= 4; y++) for (int z = -radius; z <= radius; z++) {
            cursor.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
            if (predicate.test(lvl.m_8055_(cursor))) return true;
        }
        return false;
    }

    /**
     * A glass block counts only when hasWindowSideFrame finds frame blocks on both sides along one
     * horizontal axis, so glass with air beside it does not count.
     */
    private static boolean nearWindow(ServerLevel lvl, BlockPos center, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) for (int y = -5; y <= 8; y++) for (int z = -radius; z <= radius; z++) {
            cursor.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
            if (isWindowBlock(lvl.m_8055_(cursor)) && hasWindowSideFrame(lvl, cursor.m_7949_())) return true;
        }
        return false;
    }

    private static boolean hasWindowSideFrame(ServerLevel lvl, BlockPos windowPos) {
        return hasFrameAlongAxis(lvl, windowPos, Direction.EAST, Direction.WEST)
                || hasFrameAlongAxis(lvl, windowPos, Direction.NORTH, Direction.SOUTH);
    }

    /**
     * Both opposite directions must end on a frame block for the axis to pass.
     */
    private static boolean hasFrameAlongAxis(ServerLevel lvl, BlockPos windowPos, Direction firstDirection, Direction secondDirection) {
        return reachesSolidFrame(lvl, windowPos, firstDirection)
                && reachesSolidFrame(lvl, windowPos, secondDirection);
    }

    // Walks past adjacent glass until the first non-glass block, which must be a solid frame block.
    private static boolean reachesSolidFrame(ServerLevel lvl, BlockPos windowPos, Direction direction) {
        BlockPos.MutableBlockPos cursor = windowPos.m_122032_();
        for (int distance = 1; distance <= 8; distance++) {
            cursor.m_122173_(direction);
            BlockState state = lvl.m_8055_(cursor);
            if (!isWindowBlock(state)) {
                // Air, a block with fluid, or a block failing m_60804_ ends the walk as false, as
                // does a run of 8 glass blocks. Example: with one more glass block to the east
                // followed by stone, the walk reaches stone at distance 2 and returns true.
                return !state.m_60795_() && state.m_60819_().m_76178_() && state.m_60804_(lvl, cursor);
            }
        }
        return false;
    }

    /**
     * Height at most 48, m_45527_ false, sky light at most 1, and block light at most 3;
     * isCaveArea is the same test without the block-light limit.
     */
    private static boolean isDarkCave(ServerLevel lvl, BlockPos pos) {
        return pos.m_123342_() <= 48 && !lvl.m_45527_(pos) && lvl.m_45517_(LightLayer.BLOCK, pos) <= 3 && lvl.m_45517_(LightLayer.SKY, pos) <= 1;
    }

    private static boolean isCaveArea(ServerLevel lvl, BlockPos pos) {
        return pos.m_123342_() <= 48 && !lvl.m_45527_(pos) && lvl.m_45517_(LightLayer.SKY, pos) <= 1;
    }

    /**
     * Height at most 56 and m_45527_ false, with no light test, so lit tunnels also count.
     */
    private static boolean isUnderground(ServerLevel lvl, BlockPos pos) {
        return pos.m_123342_() <= 56 && !lvl.m_45527_(pos);
    }

    /**
     * Allows block light up to 8, looser than the limit of 3 in isDarkCave, and has no height
     * limit.
     */
    private static boolean isInterfaceShadow(ServerLevel lvl, BlockPos pos) {
        return lvl.m_45517_(LightLayer.BLOCK, pos) <= 8 && lvl.m_45517_(LightLayer.SKY, pos) <= 1 && !lvl.m_45527_(pos);
    }

    /**
     * Traces from m_146892_ to a point 1.2 above Vec3.m_82512_(pos) against collider shapes,
     * ignoring fluids. A hit still counts when the hit block is within the 2.0 threshold of the
     * spot, so a ray stopping on a block next to the spot is accepted.
     */
    private static boolean canPlayerSeeSpawnSpot(ServerLevel lvl, Player player, BlockPos pos) {
        Vec3 from = player.m_146892_();
        Vec3 to = Vec3.m_82512_(pos).m_82520_(0.0, 1.2, 0.0);
        BlockHitResult hit = lvl.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().m_123331_(pos) <= 2.0;
    }

    /**
     * Two m_60795_ blocks over ground that is not m_60795_ and passes m_60804_. Unlike
     * isYellingCreatureStandingSpot, there are no fluid checks and only two blocks of clearance.
     */
    private static boolean isStandingSpot(ServerLevel lvl, BlockPos feet) {
        BlockState feetState = lvl.m_8055_(feet);
        BlockState headState = lvl.m_8055_(feet.m_7494_());
        BlockState groundState = lvl.m_8055_(feet.m_7495_());
        return feetState.m_60795_() && headState.m_60795_() && !groundState.m_60795_() && groundState.m_60804_(lvl, feet.m_7495_());
    }

    /**
     * Checks only the two-block gap; the block beneath is not tested, so a spot over a drop
     * passes.
     */
    private static boolean isSideSpaceFree(ServerLevel lvl, BlockPos feet) {
        BlockState feetState = lvl.m_8055_(feet);
        BlockState headState = lvl.m_8055_(feet.m_7494_());
        return feetState.m_60795_() && headState.m_60795_();
    }

    /**
     * The union of the three isWindowBlock types and the eight isTreeLog types.
     */
    private static boolean isGlassOrTrunk(BlockState state) {
        return state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_50185_) || state.m_60713_(Blocks.f_152498_)
                || state.m_60713_(Blocks.f_49999_) || state.m_60713_(Blocks.f_50000_) || state.m_60713_(Blocks.f_50001_)
                || state.m_60713_(Blocks.f_50002_) || state.m_60713_(Blocks.f_50003_) || state.m_60713_(Blocks.f_50004_)
                || state.m_60713_(Blocks.f_220832_) || state.m_60713_(Blocks.f_271170_);
    }

    private static boolean isTreeLog(BlockState state) {
        return state.m_60713_(Blocks.f_49999_) || state.m_60713_(Blocks.f_50000_) || state.m_60713_(Blocks.f_50001_)
                || state.m_60713_(Blocks.f_50002_) || state.m_60713_(Blocks.f_50003_) || state.m_60713_(Blocks.f_50004_)
                || state.m_60713_(Blocks.f_220832_) || state.m_60713_(Blocks.f_271170_);
    }

    private static boolean isWindowBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_50185_) || state.m_60713_(Blocks.f_152498_);
    }

    /**
     * Ten block types match; findDoor returns at the first one found.
     */
    private static boolean isWoodDoor(BlockState state) {
        return state.m_60713_(Blocks.f_50154_) || state.m_60713_(Blocks.f_50484_) || state.m_60713_(Blocks.f_50485_)
                || state.m_60713_(Blocks.f_50486_) || state.m_60713_(Blocks.f_50487_) || state.m_60713_(Blocks.f_50488_)
                || state.m_60713_(Blocks.f_220853_) || state.m_60713_(Blocks.f_271169_)
                || state.m_60713_(Blocks.f_50671_) || state.m_60713_(Blocks.f_50672_);
    }
}
