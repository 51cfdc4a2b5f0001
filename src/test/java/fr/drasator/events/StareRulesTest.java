/*
 * A stare may come in a forest at night or in a cave. Three rolls check this: a forest by day and
 * a plain at night give nothing, and a cave by day gives a stare standing on the cave floor.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.entity.StareEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;

import standin.Game;

class StareRulesTest {

    @Test
    void itComesInForestsAtNightAndInCavesOnly() throws Exception {
        GameDir.fresh();
        Game game = Game.start().time(8000);
        game.level.world().biome = Biome.FOREST;
        game.moveTo(0.5, 64, 0.5, -90, 0);
        game.level.world().gameTime = 32397;
        assertTrue(roll(game, 1200, 0, PASSING, () -> all(game, StareEntity.class)).isEmpty());        // a forest by day

        game.level.world().biome = Biome.PLAINS;
        game.time(18000);
        game.level.world().gameTime = 34797;
        assertTrue(roll(game, 1200, 0, PASSING, () -> all(game, StareEntity.class)).isEmpty());        // a plain at night

        game.time(8000);
        // Clears a pocket 57 blocks square and two high at y 40..41, which makes a cave around the
        // player.
        for (int x = -28; x <= 28; x++) for (int z = -28; z <= 28; z++) for (int y = 40; y <= 41; y++) game.breakBlock(new BlockPos(x, y, z));
        game.moveTo(0.5, 40, 0.5, -90, 0);
        game.level.world().gameTime = 37197;
        StareEntity stare = roll(game, 1200, 0, PASSING, () -> all(game, StareEntity.class)).get(0);   // a cave, by day
        assertEquals(40, stare.m_20183_().m_123342_());
    }
}
