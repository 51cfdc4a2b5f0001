/*
 * During the opening phase, an egg-spawned stalker does not react to being looked at. It leaves
 * exactly 1800 ticks after spawning: 100 + 1699 ticks it is still there, and the next tick it is
 * gone.
 */
package fr.drasator.events;

import static fr.drasator.events.SeededWorld.all;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.entity.StalkerEntity;
import fr.drasator.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Game;

class StalkerRulesTest {

    @Test
    void inTheOpeningPhaseItOnlyWatchesAndItLeavesAfterItsUnseenTime() throws Exception {
        GameDir.fresh();
        Game game = Game.start().time(18000);
        // Yaw 90 faces west, toward the egg used at x -10.
        game.moveTo(0.5, 64, 0.5, 90, 0);
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STALKER_SPAWN_EGG.get()));
        game.use(new BlockPos(-10, 63, 0), Direction.UP);
        StalkerEntity stalker = all(game, StalkerEntity.class).get(0);
        game.lookAt(stalker.m_146892_()).tick(100);
        assertFalse(stalker.hasSeenPlayer());
        game.tick(1699);
        assertFalse(stalker.m_213877_());
        game.tick(1);
        assertTrue(stalker.m_213877_());
    }
}
