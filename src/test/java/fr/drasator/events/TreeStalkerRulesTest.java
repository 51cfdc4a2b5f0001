/*
 * A tree stalker needs a real tree: beside bare logs it appears but is gone after one tick. With a
 * full tree it stays until the player stands 5 blocks behind it, and otherwise until its 600 ticks
 * pass. The tree stands at x 12, z 0, and each roll uses a later game time.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.entity.TreeStalkerEntity;

import org.junit.jupiter.api.Test;

import standin.Game;

class TreeStalkerRulesTest {

    @Test
    void itNeedsARealTreeAndLeavesWhenThePlayerComesCloseOrAfterItsTime() throws Exception {
        GameDir.fresh();
        Game game = Game.start().time(8000);
        TreeStalkerTest.tree(game, 12, 0, false);
        game.moveTo(0.5, 64, 0.5, 180, 0);
        game.level.world().gameTime = 15997;
        assertEquals(1, roll(game, 1600, 0, PASSING, () -> all(game, TreeStalkerEntity.class)).size());
        game.tick(1);
        assertTrue(all(game, TreeStalkerEntity.class).isEmpty());   // bare logs are no tree

        TreeStalkerTest.tree(game, 12, 0, true);
        game.level.world().gameTime = 19197;
        TreeStalkerEntity stalker = roll(game, 1600, 0, PASSING, () -> all(game, TreeStalkerEntity.class)).get(0);
        // From x 17.5 the player is 5 blocks from the tree at x 12.5. After 21 ticks the stalker
        // has left.
        game.moveTo(17.5, 64, 0.5, -90, 0).tick(21);                   // behind him, 5 blocks away
        assertTrue(stalker.m_213877_());

        game.level.world().gameTime = 22397;
        stalker = roll(game, 1600, 0, PASSING, () -> all(game, TreeStalkerEntity.class)).get(0);
        // It is still there after 600 ticks and gone on the 601st.
        game.moveTo(0.5, 64, 0.5, 180, 0).tick(600);
        assertFalse(stalker.m_213877_());
        game.tick(1);
        assertTrue(stalker.m_213877_());                               // its time is up
    }
}
