/*
 * Runs a one-time scripted warning and later cave ambushes for players carrying ModItems.ENEMYTE.
 * A server-side player tick that finds the item sets a persistent tag and queues a Sequence. The
 * server tick then advances each Sequence, sending the second line at 26 ticks and the last line
 * plus the scare effect and packet at 52 before dropping it. Tagged players standing in caves are
 * then rolled for an Orimmy spawn on a shared schedule: at most one spawn per level per server
 * tick, and none while one is already live there. SEQUENCES and NEXT_SPAWN_TICK are private
 * HashMaps used only by these tick handlers.
 */
package fr.drasator.events;

import fr.drasator.entity.OrimmyEntity;
import fr.drasator.init.ModEntities;
import fr.drasator.init.ModItems;
import fr.drasator.network.ClientboundOrimmyScarePacket;
import fr.drasator.network.ModNetworking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public final class OrimmyEnemyteHandler {
    /**
     * Kept in the player's persistent data, so the warning runs once per player and spawns stay
     * unlocked after the item is gone.
     */
    private static final String TRIGGERED_TAG = "drasator_orimmy_enemyte_triggered";
    /**
     * Gap between lines: 26 ticks for the second line, 52 for the last.
     */
    private static final int MESSAGE_DELAY_TICKS = 26;
    /**
     * Spawn attempts land on multiples of 300 of the level's m_46467_ value, see nextWorldRoll.
     */
    private static final int SPAWN_INTERVAL = 300;
    private static final float SPAWN_CHANCE = 0.22F;

    /**
     * Keyed by player UUID; an entry lives until its last line is sent or the player cannot be
     * found in the recorded dimension.
     */
    private static final Map<UUID, Sequence> SEQUENCES = new HashMap<UUID, Sequence>();
    /**
     * Per-player next attempt; cleared whenever the player stops qualifying, so returning to a
     * cave starts a fresh schedule.
     */
    private static final Map<UUID, Long> NEXT_SPAWN_TICK = new HashMap<UUID, Long>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // The tag check runs before the inventory scan, so tagged players are never searched
        // again.
        if (player.m_5833_() || player.getPersistentData().m_128471_(TRIGGERED_TAG) || !hasEnemyte(player)) {
            return;
        }

        // The tag is set before the sequence is queued, so later ticks cannot start a second one.
        player.getPersistentData().m_128379_(TRIGGERED_TAG, true);
        player.m_213846_(Component.m_237113_("<Orimmy> You stole my gem...").m_130940_(ChatFormatting.DARK_PURPLE));
        // The dimension is kept as its location string so findPlayer looks in that level only.
        SEQUENCES.put(player.m_20148_(), new Sequence(player.m_20148_(), level.m_46472_().m_135782_().toString()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        tickSequences();
        tickUnlockedCaveSpawns();
    }

    private static void tickSequences() {
        Iterator<Map.Entry<UUID, Sequence>> iterator = SEQUENCES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Sequence> entry = iterator.next();
            Sequence sequence = entry.getValue();
            // The counter is bumped before the lookup, so the first server tick after queuing
            // counts as 1.
            sequence.ticks++;

            ServerPlayer player = findPlayer(entry.getKey(), sequence.dimension);
            // A player no longer in the recorded level is dropped without the remaining lines.
            if (player == null) {
                iterator.remove();
                continue;
            }

            // Example: count 26 sends the second line, 52 the third; every other count sends
            // nothing.
            if (sequence.ticks == MESSAGE_DELAY_TICKS) {
                player.m_213846_(Component.m_237113_("<Orimmy> Now you Will").m_130940_(ChatFormatting.DARK_PURPLE));
            } else if (sequence.ticks == MESSAGE_DELAY_TICKS * 2) {
                player.m_213846_(Component.m_237113_("<Orimmy> ").m_130940_(ChatFormatting.DARK_PURPLE)
                        .m_7220_(Component.m_237113_("PAY").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD)));
                playOrimmyScare(player);
                // Removing the entry ends the sequence; the tag stays set, so it never repeats.
                iterator.remove();
            }
        }
    }

    private static void tickUnlockedCaveSpawns() {
        // The server can be null, and the loop needs it to list its levels.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        for (ServerLevel level : server.m_129785_()) {
            // A live Orimmy anywhere in this level skips the whole level, keeping Orimmy to one at
            // a time.
            if (MonsterSpawnRules.hasActiveMonsterOfType(level, ModEntities.ORIMMY.get())) {
                continue;
            }

            for (ServerPlayer player : level.m_6907_()) {
                // A player failing any condition, including m_7500_ or m_5833_ being true or
                // standing outside a cave, loses their schedule.
                if (player.m_7500_() || player.m_5833_() || !player.getPersistentData().m_128471_(TRIGGERED_TAG) || !isCave(level, player.m_20183_())) {
                    NEXT_SPAWN_TICK.remove(player.m_20148_());
                    continue;
                }

                UUID uuid = player.m_20148_();
                long now = level.m_46467_();
                // First sighting waits for the next multiple of 300 above now: now 1234 gives
                // 1500, now 1500 gives 1800.
                long nextSpawn = NEXT_SPAWN_TICK.computeIfAbsent(uuid, ignored -> nextWorldRoll(now, SPAWN_INTERVAL));
                if (nextSpawn > now) {
                    continue;
                }

                // Rescheduled before the roll, so the next attempt waits for the following
                // boundary whether or not the spawn succeeds: now 1500 gives 1800.
                NEXT_SPAWN_TICK.put(uuid, nextWorldRoll(now + 1, SPAWN_INTERVAL));

                // The roll is checked first, so spawnOrimmy runs only on a won roll; a spawn is
                // recorded and breaks this level's loop, so at most one spawns per level per tick.
                if (DrasaTorEncounterManager.roll(level, player, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.ORIMMY, SPAWN_CHANCE) && spawnOrimmy(player)) {
                    DrasaTorEncounterManager.recordSpawn(level, DrasaTorEncounterManager.EncounterType.AGGRESSIVE, DrasaTorEncounterManager.MonsterId.ORIMMY);
                    break;
                }
            }
        }
    }

    private static ServerPlayer findPlayer(UUID uuid, String dimension) {
        // Only the level whose location string equals the recorded one is searched.
        for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
            if (!level.m_46472_().m_135782_().toString().equals(dimension)) {
                continue;
            }

            // Anything m_46003_ returns that is not a ServerPlayer counts as absent.
            if (level.m_46003_(uuid) instanceof ServerPlayer player) {
                return player;
            }
        }

        return null;
    }

    private static boolean hasEnemyte(ServerPlayer player) {
        // The f_35974_ list is searched first, then the single m_21206_ stack.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.ENEMYTE.get())) {
                return true;
            }
        }

        return player.m_21206_().m_150930_(ModItems.ENEMYTE.get());
    }

    private static boolean spawnOrimmy(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        BlockPos spawnPos = findSpawnPos(level, player.m_20183_());
        if (spawnPos == null) {
            // With no spot found, the Orimmy is placed on the player's own block.
            spawnPos = player.m_20183_();
        }

        OrimmyEntity orimmy = ModEntities.ORIMMY.get().m_20615_(level);
        if (orimmy == null) {
            // A null entity means nothing spawns and the caller records nothing.
            return false;
        }

        // Centred on the block and turned 180 degrees from the player's m_146908_ value.
        orimmy.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        orimmy.setupFor(player);
        orimmy.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.NATURAL, null, null);
        level.m_7967_(orimmy);
        return true;
    }

    private static void playOrimmyScare(ServerPlayer player) {
        // The effect lasts 120 ticks at amplifier 0 with ambient and visible both false; the
        // packet goes to this player only.
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 120, 0, false, false));
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundOrimmyScarePacket());
    }

    private static BlockPos findSpawnPos(ServerLevel level, BlockPos playerPos) {
        // Square rings from 9 to 16 blocks out, nearest first; in each column, heights from 3
        // above to 5 below the player, top first.
        for (int distance = 9; distance <= 16; distance++) {
            for (int x = -distance; x <= distance; x++) {
                for (int z = -distance; z <= distance; z++) {
                    // Interior cells are skipped, so each ring visits only its border: the ring at
                    // 9 has 19 times 19 minus 17 times 17, which is 72 cells.
                    if (Math.abs(x) != distance && Math.abs(z) != distance) {
                        continue;
                    }

                    for (int y = 3; y >= -5; y--) {
                        BlockPos pos = playerPos.m_7918_(x, y, z);
                        if (isStandingSpot(level, pos) && isCave(level, pos)) {
                            return pos.m_7949_();
                        }
                    }
                }
            }
        }

        return null;
    }

    private static boolean isCave(ServerLevel level, BlockPos pos) {
        // A position counts as cave when its y is at most 56 and m_45527_ is false for it.
        return pos.m_123342_() <= 56 && !level.m_45527_(pos);
    }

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
        // Rounds down to the last multiple of interval and adds one interval, giving the next
        // boundary above now: now 1234, interval 300 gives 1200 plus 300, 1500; floorMod keeps
        // negative values aligned, -10 gives 0.
        return now - Math.floorMod(now, interval) + interval;
    }

    private OrimmyEnemyteHandler() {
    }

    private static final class Sequence {
        private final UUID playerUuid;
        private final String dimension;
        /**
         * Server ticks counted since the sequence was queued.
         */
        private int ticks;

        private Sequence(UUID playerUuid, String dimension) {
            this.playerUuid = playerUuid;
            this.dimension = dimension;
        }
    }
}
