package fr.drasator.events;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.init.ModBlocks;
import fr.drasator.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Game;

class OnePlushiePerWorldTest {

    @Test
    void aPlacedPlushieKeepsTheChoiceClosedAndNothingMoreIsGiven() throws Exception {
        GameDir.fresh();
        Game game = Game.start();
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LITTLE_STEVE.get()));
        game.use(new BlockPos(3, Game.GROUND, 2), Direction.UP).tick(60);
        assertSame(ModBlocks.LITTLE_STEVE.get(), game.level.m_8055_(new BlockPos(3, Game.GROUND + 1, 2)).m_60734_());
        assertTrue(game.player.m_150109_().m_7983_());
        assertNull(game.screen());

        LittlePlushieJoinHandler.giveChosenPlushie(game.player, 2);
        assertTrue(game.player.m_150109_().m_7983_(), game.summary());
    }
}
