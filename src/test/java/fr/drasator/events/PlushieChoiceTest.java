/*
 * A fresh first join opens the plushie choice at the 40th tick, not before. The screen lists the
 * five plushies and a Coming Soon entry that cannot be picked. Clicking Little Ori closes the
 * screen and puts Ori in slot 0.
 */
package fr.drasator.events;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.init.ModItems;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Game;

class PlushieChoiceTest {

    @Test
    void aFirstJoinOffersTheChoiceAndTheChosenPlushieIsGiven() throws Exception {
        GameDir.fresh();
        Game game = Game.start();
        game.tick(39);
        assertNull(game.screen());
        game.tick(1);
        assertEquals("PlushieChoiceScreen", game.screen().getClass().getSimpleName());
        assertTrue(game.shown().containsAll(List.of("Choose your plushie", "Little Octopus", "Little Steve", "Little Ori",
                "Little Application", "Little Verity", "Coming Soon")), game.shown().toString());
        // Coming Soon is shown, but clicking it throws instead of choosing.
        assertThrows(IllegalStateException.class, () -> game.click("Coming Soon"));

        game.click("Little Ori").tick(1);
        assertNull(game.screen());
        assertTrue(game.player.m_150109_().m_8020_(0).m_150930_(ModItems.LITTLE_ORI.get()), game.summary());
    }
}
