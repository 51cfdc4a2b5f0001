/*
 * Checks the conditions under which a Drasator comes to a player indoors. Each check rolls 140
 * ticks and expects nothing: with no roof, with the door in the player's view, and with no wall
 * beside the door. Once the wall is rebuilt and the cooldown is past, it comes, and it leaves when
 * he moves far away.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.SeededWorld.*;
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
        // Each roll covers 140 ticks, and every later game time is set right after the previous
        // window: 27997 + 140 = 28137, then + 140 = 28277.
        game.level.world().gameTime = 27997;
        assertTrue(roll(game, 140, 0, PASSING, () -> all(game, DrasatorEntity.class)).isEmpty());      // under the sky

        // Rebuilding with a roof re-places every wall and roof block, and on this call he faces
        // south, toward the door.
        DrasatorTest.house(game, true);
        game.moveTo(3.5, 64, 3.5, 0, 0);
        game.level.world().gameTime = 28137;
        assertTrue(roll(game, 140, 0, PASSING, () -> all(game, DrasatorEntity.class)).isEmpty());      // the door in his view

        game.moveTo(3.5, 64, 3.5, 180, 0);
        // This removes x 1, 2, 4 and 5 of the south wall at all three heights, leaving only the
        // corners and the door column at x 3.
        for (int x : new int[] {1, 2, 4, 5}) for (int y = 64; y <= 66; y++) game.breakBlock(new BlockPos(x, y, 6));
        game.level.world().gameTime = 28277;
        assertTrue(roll(game, 140, 0, PASSING, () -> all(game, DrasatorEntity.class)).isEmpty());      // no wall beside the door (the encounter still counts)

        // Only x 4 and 5 at y 64 go back, which puts a wall block beside the door again.
        for (int x = 4; x <= 5; x++) game.place(new BlockPos(x, 64, 6), Blocks.f_50705_.m_49966_());
        game.level.world().gameTime = 31637;                         // past the aggressive cooldown
        DrasatorEntity drasator = roll(game, 140, 0, PASSING, () -> all(game, DrasatorEntity.class)).get(0);
        game.moveTo(3.5, 64, -12, 180, 0).tick(1);
        assertTrue(drasator.m_213877_());                             // 19.5 blocks away: too far
    }
}
