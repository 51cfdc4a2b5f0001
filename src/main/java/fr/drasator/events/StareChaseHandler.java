/*
 * Blocks a server player from placing blocks while any StareEntity within 128 blocks reports
 * isChasing. A right-click holding a BlockItem is cancelled with FAIL, and single and multi
 * placement events are cancelled as a second layer for placements that reach them.
 */
package fr.drasator.events;

import fr.drasator.entity.StareEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lctwixxel")
public class StareChaseHandler {

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Cheap type checks come first, so the entity scan runs only for server players holding a
        // block item.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)
                || !(event.getItemStack().m_41720_() instanceof BlockItem)
                || !hasChasingStare(level, player)) {
            return;
        }

        // FAIL is returned as the interaction result so the use is treated as refused.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_() instanceof ServerLevel level
                && hasChasingStare(level, player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMultiBlockPlaced(BlockEvent.EntityMultiPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_() instanceof ServerLevel level
                && hasChasingStare(level, player)) {
            event.setCanceled(true);
        }
    }

    private static boolean hasChasingStare(ServerLevel level, ServerPlayer player) {
        // The scan runs on every matching event over the player's bounding box grown by 128
        // blocks.
        AABB area = player.m_20191_().m_82400_(128.0D);
        return !level.m_6443_(StareEntity.class, area, StareEntity::isChasing).isEmpty();
    }

    private StareChaseHandler() {
    }
}
