/*
 * Spawns a Drasator beside a wooden door the player is not looking at, and stops that door from
 * being closed while the Drasator is near it. onPlayerTick runs the spawn path in order: a
 * per-player check schedule aligned to shared world ticks, a cooldown, an encounter roll, and
 * checks that the player is under cover, that no Drasator is near any player and that no door is
 * in any player's view; only then does it pick the nearest door outside the player's view.
 * spawnDoorWatcher and placeManualSpawn share the same placement math: the direction from the door
 * to the player, wall probes on both sides of the door for the body side and hand offset, a hand
 * point, and a spawn point behind the door. onRightClickBlock uses the same door helpers to cancel
 * clicks on an open door near a living Drasator. The two static maps hold per-player state in
 * memory only.
 */
package fr.drasator.events;

import fr.drasator.entity.DrasatorEntity;
import fr.drasator.init.ModEntities;
import fr.drasator.init.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public class DrasatorDoorWatcherHandler {

    /**
     * Ticks between spawn checks; with nextWorldRoll each check lands on a multiple of 140 world
     * ticks, which is 7 seconds at 20 ticks per second.
     */
    private static final int CHECK_INTERVAL = 140;
    /**
     * Chance handed to the encounter manager's roll on each check.
     */
    private static final float SPAWN_CHANCE = 0.005F;
    /**
     * Ticks added to the game time at spawn to form the player's cooldown deadline.
     */
    private static final int COOLDOWN = 0;

    /**
     * Per-player game tick of the next spawn check; the entry is dropped while spawning is
     * blocked, so it is rebuilt on the next aligned tick.
     */
    private static final Map<UUID, Long> NEXT_CHECK_TICK = new HashMap<>();
    /**
     * Per-player game tick before which no spawn is attempted; a missing entry reads as 0, so
     * there is no wait.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    /**
     * Cancels a right click on an open wooden door while a living Drasator is within 5 blocks of
     * it, so the player cannot shut it; a click on either half is first mapped to the lower half,
     * and clicks on closed doors are left alone.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        BlockPos door = getLowerDoorPos(level, event.getPos());
        if (door == null || !hasActiveDoorWatcherNearDoor(level, door)) return;

        BlockState state = level.m_8055_(door);
        // The open property is checked for presence before it is read; only an open door has its
        // interaction cancelled, with a FAIL result.
        if (state.m_61138_(DoorBlock.f_52727_) && state.m_61143_(DoorBlock.f_52727_)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /**
     * Runs after each server player's tick and skips players in creative or spectator mode.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (player.m_7500_() || player.m_5833_()) return;

        UUID uuid = player.m_20148_();
        // On the first day, or while a Drasator is already active, the schedule entry is removed;
        // the next allowed tick then computes a fresh aligned check instead of firing at once on a
        // stale past tick.
        if (MonsterSpawnRules.isFirstDay(level)
                || MonsterSpawnRules.hasActiveMonsterOfType(level, ModEntities.DRASATOR.get())) {
            NEXT_CHECK_TICK.remove(uuid);
            return;
        }

        long now = level.m_46467_();
        // A player without an entry first waits for the next shared roll tick; e.g. with now = 300
        // the entry becomes 420, and the check runs once game time reaches 420.
        long nextCheck = NEXT_CHECK_TICK.computeIfAbsent(uuid, ignored -> nextWorldRoll(now, CHECK_INTERVAL));
        if (nextCheck > now) return;
        // The next check is booked before any roll, so every early return below still leaves the
        // player on the 140-tick grid; e.g. a check at 420 books 560.
        NEXT_CHECK_TICK.put(uuid, nextWorldRoll(now + 1, CHECK_INTERVAL));

        // Cooldown and the encounter roll come after scheduling, so a failed roll waits a full
        // interval.
        if (COOLDOWNS.getOrDefault(uuid, 0L) > now) return;
        if (!DrasaTorEncounterManager.roll(level, player, DrasaTorEncounterManager.EncounterType.AGGRESSIVE,
                                         DrasaTorEncounterManager.MonsterId.DRASATOR, SPAWN_CHANCE)) return;

        // No spawn while the player's block position can see the sky, which limits spawns to
        // covered places.
        if (level.m_45527_(player.m_20183_())) return;
        // Only one Drasator at a time: a living one within 96 blocks of any player in this level
        // stops the spawn, and so does any wooden door inside any player's view.
        if (hasAnyActiveDoorWatcher(level)) return;
        if (hasDoorInAnyPlayerView(level)) return;

        // The nearest lower door half within 10 blocks on x and z, 3 below and 4 above the player,
        // that is outside this player's view.
        BlockPos door = findDoorOutsideView(level, player);
        if (door == null) return;

        // The cooldown and the encounter record are only written after the entity was actually
        // added.
        if (!spawnDoorWatcher(level, player, door)) return;
        COOLDOWNS.put(uuid, level.m_46467_() + COOLDOWN);
        DrasaTorEncounterManager.recordSpawn(level, DrasaTorEncounterManager.EncounterType.AGGRESSIVE,
                DrasaTorEncounterManager.MonsterId.DRASATOR);
    }

    /**
     * Places a new Drasator on the far side of the door from the player, with its hand on a wall
     * beside the door, then plays a knock and opens the door. It returns false without spawning
     * when neither side of the door has a two-block wall (hand offset 0) or when the entity cannot
     * be created.
     */
    private static boolean spawnDoorWatcher(ServerLevel level, ServerPlayer player, BlockPos door) {
        Direction towardPlayer = directionFromDoorToPlayer(door, player);
        int bodySide = findBodySide(level, door, towardPlayer);
        int handOffset = findHandOffset(level, door, towardPlayer, bodySide);
        if (handOffset == 0) return false;

        Vec3 handPosition = getHandPosition(door, towardPlayer, handOffset);
        // Spawn point is 1.05 blocks from the door's center away from the player and half a block
        // down; e.g. a door at (0, 64, 0) with the player to the south gives (0.5, 64.0, -0.55).
        Vec3 spawn = Vec3.m_82512_(door)
                .m_82520_(towardPlayer.m_122429_() * -1.05, -0.5, towardPlayer.m_122431_() * -1.05);

        DrasatorEntity drasator = ModEntities.DRASATOR.get().m_20615_(level);
        if (drasator == null) return false;

        // Every rotation value gets the same yaw, so the entity appears already facing the player.
        float yaw = yawForDirection(towardPlayer);
        drasator.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, yaw, 0.0F);
        drasator.m_146922_(yaw);
        drasator.m_5616_(yaw);
        drasator.f_19859_ = yaw;
        drasator.setupDoorWatching(player, bodySide, handOffset,
                                  handPosition.f_82479_, handPosition.f_82480_, handPosition.f_82481_);
        // Spawn setup uses the difficulty at the door and the TRIGGERED spawn type, and runs
        // before the entity is added to the level.
        drasator.m_6518_(level, level.m_6436_(door), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(drasator);
        // The knock always plays; the door sound plays only when at least one door leaf actually
        // went from closed to open.
        level.m_5594_(null, door, ModSounds.KNOCK.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        if (openDoor(level, door)) {
            level.m_5594_(null, door, ModSounds.DOOR_OPEN.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        return true;
    }

    /**
     * Moves an existing Drasator to the door nearest to it within 18 blocks, using the same
     * placement as a natural spawn. Unlike spawnDoorWatcher, a missing wall does not abort: the
     * hand offset falls back to 1 or -1, following bodySide. It neither adds the entity to the
     * level nor plays sounds, and it returns false only when no door is found.
     */
    public static boolean placeManualSpawn(ServerLevel level, ServerPlayer player, DrasatorEntity drasator) {
        BlockPos door = findNearestDoor(level, drasator.m_20183_(), 18);
        if (door == null) return false;

        Direction towardPlayer = directionFromDoorToPlayer(door, player);
        int bodySide = findBodySide(level, door, towardPlayer);
        int handOffset = findHandOffset(level, door, towardPlayer, bodySide);
        if (handOffset == 0) handOffset = bodySide >= 0 ? 1 : -1;

        Vec3 handPosition = getHandPosition(door, towardPlayer, handOffset);
        Vec3 spawn = Vec3.m_82512_(door)
                .m_82520_(towardPlayer.m_122429_() * -1.05, -0.5, towardPlayer.m_122431_() * -1.05);
        float yaw = yawForDirection(towardPlayer);
        drasator.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, yaw, 0.0F);
        drasator.m_146922_(yaw);
        drasator.m_5616_(yaw);
        drasator.f_19859_ = yaw;
        drasator.setupDoorWatching(player, bodySide, handOffset, handPosition.f_82479_, handPosition.f_82480_,
                handPosition.f_82481_);
        openDoor(level, door);
        return true;
    }

    /**
     * Scans a box radius blocks out on x and z and from 5 below to 6 above center, keeping the
     * closest lower door half by squared distance. An upper half maps to its lower half, so one
     * door can be met twice with the same result. The scanned position is copied to an immutable
     * one before it is kept.
     */
    private static BlockPos findNearestDoor(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -5, -radius),
                                                   center.m_7918_(radius, 6, radius))) {
            BlockPos door = getLowerDoorPos(level, pos);
            if (door == null) continue;
            double distance = door.m_123331_(center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = door.m_7949_();
            }
        }
        return best;
    }

    /**
     * Opens the door and any horizontally adjacent wooden door whose lower half faces the same
     * way, so both leaves of a double door open; returns true if any leaf changed.
     */
    private static boolean openDoor(ServerLevel level, BlockPos door) {
        boolean opened = openSingleDoor(level, door);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = door.m_121945_(direction);
            if (isMatchingDoubleDoor(level, door, neighbor)) {
                opened |= openSingleDoor(level, neighbor);
            }
        }
        return opened;
    }

    /**
     * Returns false for non-door blocks and for doors that are already open; otherwise it sets the
     * open flag on the lower block and, when the block above is a wooden door with that property,
     * on that block too.
     */
    private static boolean openSingleDoor(ServerLevel level, BlockPos door) {
        BlockState lowerState = level.m_8055_(door);
        if (!isWoodDoor(lowerState) || !lowerState.m_61138_(DoorBlock.f_52727_)) return false;
        if (lowerState.m_61143_(DoorBlock.f_52727_)) return false;

        level.m_7731_(door, lowerState.m_61124_(DoorBlock.f_52727_, true), 10);

        BlockPos upper = door.m_7494_();
        BlockState upperState = level.m_8055_(upper);
        if (isWoodDoor(upperState) && upperState.m_61138_(DoorBlock.f_52727_)) {
            level.m_7731_(upper, upperState.m_61124_(DoorBlock.f_52727_, true), 10);
        }
        return true;
    }

    /**
     * Both blocks must be wooden doors, neither may be an upper half, and both must have equal
     * facing values.
     */
    private static boolean isMatchingDoubleDoor(ServerLevel level, BlockPos firstDoor, BlockPos secondDoor) {
        BlockState firstState = level.m_8055_(firstDoor);
        BlockState secondState = level.m_8055_(secondDoor);
        if (!isWoodDoor(firstState) || !isWoodDoor(secondState)) return false;
        if (firstState.m_61138_(DoorBlock.f_52730_)
                && firstState.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) return false;
        if (secondState.m_61138_(DoorBlock.f_52730_)
                && secondState.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) return false;
        return firstState.m_61138_(DoorBlock.f_52726_)
                && secondState.m_61138_(DoorBlock.f_52726_)
                && firstState.m_61143_(DoorBlock.f_52726_) == secondState.m_61143_(DoorBlock.f_52726_);
    }

    /**
     * Maps a wooden door block to the position of its lower half; returns null for any other block
     * and returns a lower half unchanged.
     */
    private static BlockPos getLowerDoorPos(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!isWoodDoor(state)) return null;
        if (state.m_61138_(DoorBlock.f_52730_) && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
            return pos.m_7495_();
        }
        return pos;
    }

    /**
     * Point where the Drasator's hand rests: from the door center, 0.36 blocks (0.42 when the
     * offset's magnitude is 2) to the clockwise side of towardPlayer for a positive offset or the
     * counterclockwise side for a negative one, then 0.22 up and 0.56 toward the player. E.g. door
     * (0, 64, 0), player to the south, offset 2: clockwise of south is west, which gives (0.08,
     * 64.72, 1.06).
     */
    private static Vec3 getHandPosition(BlockPos door, Direction towardPlayer, int handOffset) {
        Direction side = handOffset > 0 ? towardPlayer.m_122427_() : towardPlayer.m_122428_();
        double sideDistance = Math.abs(handOffset) >= 2 ? 0.42 : 0.36;
        return Vec3.m_82512_(door)
                .m_82520_(side.m_122429_() * sideDistance, 0.22, side.m_122431_() * sideDistance)
                .m_82520_(towardPlayer.m_122429_() * 0.56, 0.0, towardPlayer.m_122431_() * 0.56);
    }

    /**
     * Game yaw that faces the given direction, so the Drasator looks toward the player; vertical
     * directions fall to 0.
     */
    private static float yawForDirection(Direction direction) {
        return switch (direction) {
            case NORTH -> 180.0F;
            case SOUTH -> 0.0F;
            case WEST -> 90.0F;
            case EAST -> -90.0F;
            default -> 0.0F;
        };
    }

    /**
     * Returns the nearest lower door half, or a door block without a half property, within 10
     * blocks on x and z and from 3 below to 4 above the player that lies outside the player's
     * view; returns null when there is none.
     */
    private static BlockPos findDoorOutsideView(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.m_20183_();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-10, -3, -10), center.m_7918_(10, 4, 10))) {
            BlockState state = level.m_8055_(pos);
            if (!isWoodDoor(state)) continue;
            if (state.m_61138_(DoorBlock.f_52730_)
                    && state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) continue;
            if (isInPlayerView(player, pos)) continue;

            double distanceSq = pos.m_123331_(center);
            if (distanceSq < bestDistance) {
                bestDistance = distanceSq;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    /**
     * True as soon as any lower door half in the same box that findDoorOutsideView scans falls
     * inside the player's view cone.
     */
    private static boolean hasDoorInPlayerView(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-10, -3, -10), center.m_7918_(10, 4, 10))) {
            BlockState state = level.m_8055_(pos);
            if (!isWoodDoor(state)) continue;
            if (state.m_61138_(DoorBlock.f_52730_)
                    && state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) continue;
            if (isInPlayerView(player, pos)) return true;
        }
        return false;
    }

    /**
     * Creative and spectator players are skipped, as in the tick handler.
     */
    private static boolean hasDoorInAnyPlayerView(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_7500_() || player.m_5833_()) continue;
            if (hasDoorInPlayerView(level, player)) return true;
        }
        return false;
    }

    /**
     * Body side is -1 when the clockwise side (seen from towardPlayer) has a two-block wall,
     * otherwise 1; with walls on both sides the clockwise wall wins, and with none it defaults to
     * 1.
     */
    private static int findBodySide(ServerLevel level, BlockPos door, Direction towardPlayer) {
        Direction right = towardPlayer.m_122427_();
        Direction left = towardPlayer.m_122428_();
        if (hasTwoBlockHandWall(level, door, right)) return -1;
        if (hasTwoBlockHandWall(level, door, left)) return 1;
        return 1;
    }

    /**
     * Hand offset is -2 for a two-block wall on the counterclockwise side, else 2 for one on the
     * clockwise side, else 0; bodySide is not read. With walls on both sides this puts the hand on
     * the opposite side from the body.
     */
    private static int findHandOffset(ServerLevel level, BlockPos door, Direction towardPlayer, int bodySide) {
        Direction right = towardPlayer.m_122427_();
        Direction left = towardPlayer.m_122428_();
        if (hasTwoBlockHandWall(level, door, left)) return -2;
        if (hasTwoBlockHandWall(level, door, right)) return 2;
        return 0;
    }

    /**
     * A side counts as a wall only when both the first and the second block out on that side
     * qualify, where each qualifies if it or the block above it passes isSolidWall.
     */
    private static boolean hasTwoBlockHandWall(ServerLevel level, BlockPos door, Direction side) {
        return isHandWallBlock(level, door.m_121945_(side))
                && isHandWallBlock(level, door.m_5484_(side, 2));
    }

    private static boolean isHandWallBlock(ServerLevel level, BlockPos pos) {
        return isSolidWall(level, pos) || isSolidWall(level, pos.m_7494_());
    }

    private static boolean isSolidWall(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && state.m_60804_(level, pos);
    }

    /**
     * Picks the axis with the larger offset from the door center, preferring x on a tie; a zero
     * offset counts as positive, so a player exactly on the center gives EAST. E.g. dx = 2, dz =
     * -3 gives NORTH.
     */
    private static Direction directionFromDoorToPlayer(BlockPos door, Player player) {
        double dx = player.m_20185_() - (door.m_123341_() + 0.5);
        double dz = player.m_20189_() - (door.m_123343_() + 0.5);
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0.0 ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0.0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Purely angular test with no line-of-sight check: a block center is in view when the cosine
     * between the look vector and the direction from the eyes is above 0.35 (about 69.5 degrees
     * off the look line), or when it lies within 0.1 block of the eyes.
     */
    private static boolean isInPlayerView(ServerPlayer player, BlockPos pos) {
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 toDoor = Vec3.m_82512_(pos).m_82546_(player.m_146892_());
        if (toDoor.m_82556_() < 0.01) return true;
        return look.m_82526_(toDoor.m_82541_()) > 0.35;
    }

    /**
     * Looks for a living Drasator within 24 blocks of the player's bounding box.
     */
    private static boolean hasActiveDoorWatcher(ServerLevel level, ServerPlayer player) {
        AABB area = player.m_20191_().m_82400_(24.0);
        return !level.m_6443_(DrasatorEntity.class, area, LivingEntity::m_6084_).isEmpty();
    }

    /**
     * A living Drasator within 96 blocks of any player's bounding box in this level counts.
     */
    private static boolean hasAnyActiveDoorWatcher(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            AABB area = player.m_20191_().m_82400_(96.0);
            if (!level.m_6443_(DrasatorEntity.class, area, LivingEntity::m_6084_).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search box is the door block grown by 5 in every direction.
     */
    private static boolean hasActiveDoorWatcherNearDoor(ServerLevel level, BlockPos door) {
        AABB area = new AABB(door).m_82400_(5.0);
        return !level.m_6443_(DrasatorEntity.class, area, LivingEntity::m_6084_).isEmpty();
    }

    /**
     * Accepts exactly the ten listed block types; every other block returns false.
     */
    private static boolean isWoodDoor(BlockState state) {
        return state.m_60713_(Blocks.f_50154_)
                || state.m_60713_(Blocks.f_50484_)
                || state.m_60713_(Blocks.f_50485_)
                || state.m_60713_(Blocks.f_50486_)
                || state.m_60713_(Blocks.f_50487_)
                || state.m_60713_(Blocks.f_50488_)
                || state.m_60713_(Blocks.f_220853_)
                || state.m_60713_(Blocks.f_271169_)
                || state.m_60713_(Blocks.f_50671_)
                || state.m_60713_(Blocks.f_50672_);
    }

    // Next multiple of interval strictly after now, so all players roll on the same world ticks.
    private static long nextWorldRoll(long now, int interval) {
        // E.g. now = 300 with interval 140 gives 300 - 20 + 140 = 420; floorMod keeps negative
        // times on the same grid.
        return now - Math.floorMod(now, interval) + interval;
    }

    private DrasatorDoorWatcherHandler() {
    }
}
