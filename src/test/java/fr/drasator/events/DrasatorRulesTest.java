package fr.drasator.events;

import static fr.drasator.events.SeededWorld.all;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.entity.DrasatorEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Game;

class DrasatorRulesTest {

    @Test
    void itComesOnlyToAPlayerUnderARoofWithAHiddenDoorInAWallAndLeavesWhenHeGoesFar() throws Exception {
        GameDir.fresh();
        Game game = Game.start().time(8000);
        DrasatorTest.house(game, false);
        game.moveTo(3.5, 64, 3.5, 180, 0);
        Creatures.rollPasses(game, 28000, 0.001F);
        assertTrue(all(game, DrasatorEntity.class).isEmpty());      // under the sky

        DrasatorTest.house(game, true);
        game.moveTo(3.5, 64, 3.5, 0, 0);
        Creatures.rollPasses(game, 28140, 0.001F);
        assertTrue(all(game, DrasatorEntity.class).isEmpty());      // the door in his view

        game.moveTo(3.5, 64, 3.5, 180, 0);
        for (int x : new int[] {1, 2, 4, 5}) for (int y = 64; y <= 66; y++) game.breakBlock(new BlockPos(x, y, 6));
        Creatures.rollPasses(game, 28280, 0.001F);
        assertTrue(all(game, DrasatorEntity.class).isEmpty());      // no wall beside the door (the encounter still counts)

        for (int x = 4; x <= 5; x++) game.place(new BlockPos(x, 64, 6), Blocks.f_50705_.m_49966_());
        Creatures.rollPasses(game, 31640, 0.001F);                   // past the aggressive cooldown
        DrasatorEntity drasator = all(game, DrasatorEntity.class).get(0);
        game.moveTo(3.5, 64, -12, 180, 0).tick(1);
        assertTrue(drasator.m_213877_());                             // 19.5 blocks away: too far
    }
}
