/*
 * Offers each joining player a one-time choice of plushie, but only while none of the five plushie
 * items or blocks can be found in the loaded world. A login puts the player's UUID into a shared
 * countdown map. When that countdown runs out, the server tick scans the world and, if it finds
 * nothing, sends the choice packet to that player. The client's answer comes back through
 * giveChosenPlushie, which repeats the same scan before handing out the item, so one search guards
 * both the offer and the gift.
 */
package fr.drasator.events;

import fr.drasator.init.ModBlocks;
import fr.drasator.init.ModItems;
import fr.drasator.network.ClientboundOpenPlushieChoicePacket;
import fr.drasator.network.ModNetworking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public class LittlePlushieJoinHandler {

    /**
     * Delay in server ticks between login and the scan; with this value the entry reaches zero on
     * the 40th end-of-tick after the join.
     */
    private static final int JOIN_CHECK_DELAY = 40;
    /**
     * Keyed by player UUID; a second login before expiry overwrites the entry and restarts the
     * countdown. Only the tick handler removes entries, and it does so whether or not the player
     * is still found.
     */
    private static final Map<UUID, Integer> PENDING_CHECKS = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PENDING_CHECKS.put(player.m_20148_(), JOIN_CHECK_DELAY);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each entry loses exactly one per server tick; the
        // emptiness check skips all work while nobody is waiting.
        if (event.phase != TickEvent.Phase.END || PENDING_CHECKS.isEmpty()) {
            return;
        }

        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Integer>> iterator = PENDING_CHECKS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // Example: an entry at 2 becomes 1 and is stored back; on the next tick it reaches 0
            // and falls through to the check.
            int ticksLeft = entry.getValue() - 1;

            if (ticksLeft > 0) {
                entry.setValue(ticksLeft);
                continue;
            }

            // Removing through the iterator lets the map shrink while it is being walked; the
            // entry is dropped before the lookup, so a player who cannot be found is not retried.
            iterator.remove();

            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // The scan runs once per expiring entry, and only when a player matched the UUID; the
            // packet goes to that one player.
            if (player != null && !plushieExistsInLoadedWorld(server)) {
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundOpenPlushieChoicePacket());
            }
        }
    }

    /**
     * Receives the index picked on the client and re-runs the world scan, so once any plushie
     * exists, repeated or late choices give nothing; a null server also ends the call.
     */
    public static void giveChosenPlushie(ServerPlayer player, int choice) {
        MinecraftServer server = player.m_20194_();
        if (server == null || plushieExistsInLoadedWorld(server)) {
            return;
        }

        // Indexes 0 to 4 follow the same item order as isPlushieItem; any other value yields the
        // default stack.
        ItemStack plushie = switch (choice) {
            case 0 -> new ItemStack(ModItems.LITTLE_PLUSHIE.get());
            case 1 -> new ItemStack(ModItems.LITTLE_STEVE.get());
            case 2 -> new ItemStack(ModItems.LITTLE_ORI.get());
            case 3 -> new ItemStack(ModItems.LITTLE_APPLICATION.get());
            case 4 -> new ItemStack(ModItems.LITTLE_VERITY.get());
            default -> ItemStack.f_41583_;
        };

        // The stack is used only if it passes the m_41619_ check; when the inventory call reports
        // failure, the stack goes to m_36176_ instead so the choice is not lost.
        if (!plushie.m_41619_() && !player.m_150109_().m_36054_(plushie)) {
            player.m_36176_(plushie, false);
        }
    }

    /**
     * Returns on the first hit. It checks two containers of every listed player, then item
     * entities in each level, then block-entity containers and block states in chunks around each
     * player of that level. Example: at a view distance of 10, each player covers a 21 by 21
     * square, 441 chunks.
     */
    private static boolean plushieExistsInLoadedWorld(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (containsPlushie(player.m_150109_()) || containsPlushie(player.m_36327_())) {
                return true;
            }
        }

        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof ItemEntity itemEntity && isPlushieItem(itemEntity.m_32055_())) {
                    return true;
                }
            }

            for (ServerPlayer player : level.m_6907_()) {
                int viewDistance = server.m_6846_().m_11312_();
                int centerChunkX = player.m_146902_().f_45578_;
                int centerChunkZ = player.m_146902_().f_45579_;
                for (int chunkX = centerChunkX - viewDistance; chunkX <= centerChunkX + viewDistance; chunkX++) {
                    for (int chunkZ = centerChunkZ - viewDistance; chunkZ <= centerChunkZ + viewDistance; chunkZ++) {
                        // Positions for which m_7131_ returns null are skipped.
                        LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                        if (chunk != null && chunkContainsPlushie(chunk)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private static boolean chunkContainsPlushie(LevelChunk chunk) {
        // Only block entities that implement Container are searched slot by slot; others are
        // ignored.
        for (BlockEntity blockEntity : chunk.m_62954_().values()) {
            if (blockEntity instanceof Container container && containsPlushie(container)) {
                return true;
            }
        }

        for (LevelChunkSection section : chunk.m_7103_()) {
            // Null sections and sections flagged by m_188008_ are skipped before the per-state
            // test.
            if (section == null || section.m_188008_()) {
                continue;
            }

            // isPlushieBlock is the predicate; any matching state in the section ends the search.
            if (section.m_63002_(LittlePlushieJoinHandler::isPlushieBlock)) {
                return true;
            }
        }

        return false;
    }

    private static boolean containsPlushie(Container container) {
        // Checks every slot from 0 up to the count from m_6643_; a container with no slots returns
        // false.
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (isPlushieItem(container.m_8020_(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches any of the five plushie items, the same set that giveChosenPlushie can hand out.
     */
    private static boolean isPlushieItem(ItemStack stack) {
        return stack.m_150930_(ModItems.LITTLE_PLUSHIE.get())
            || stack.m_150930_(ModItems.LITTLE_STEVE.get())
            || stack.m_150930_(ModItems.LITTLE_ORI.get())
            || stack.m_150930_(ModItems.LITTLE_APPLICATION.get())
            || stack.m_150930_(ModItems.LITTLE_VERITY.get());
    }

    /**
     * Block counterparts of the five items, so plushies placed in the world also count.
     */
    private static boolean isPlushieBlock(BlockState state) {
        return state.m_60713_(ModBlocks.LITTLE_PLUSHIE.get())
            || state.m_60713_(ModBlocks.LITTLE_STEVE.get())
            || state.m_60713_(ModBlocks.LITTLE_ORI.get())
            || state.m_60713_(ModBlocks.LITTLE_APPLICATION.get())
            || state.m_60713_(ModBlocks.LITTLE_VERITY.get());
    }

    /**
     * All members are static, so no instance is needed.
     */
    private LittlePlushieJoinHandler() {
    }
}
