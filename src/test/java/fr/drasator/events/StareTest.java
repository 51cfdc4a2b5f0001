/*
 * Follows a stare met in a forest at night. It spawns 16 to 30 blocks away, trembles when looked
 * at and starts chasing 7 ticks later, with sounds, music and a warning. The player cannot place
 * his plushie during the chase. It leaves on the 10th tick after he places the block beside
 * himself, and placing works again afterwards.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.Creatures.sounds;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.entity.StareEntity;
import fr.drasator.init.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Game;

class StareTest {

    @Test
    void lookedAtItTremblesAndChasesThePlayerUntilHeStandsInTheLight() throws Exception {
        GameDir.fresh();
        // The chosen plushie ends up in his hand, so the later right-clicks try to place it.
        Game game = Game.start().time(18000).tick(40).click("Little Octopus");   // his plushie, now in his hand
        game.level.world().biome = Biome.FOREST;
        game.moveTo(0.5, 64, 0.5, -90, 0);
        game.level.world().gameTime = 29997;
        StareEntity stare = roll(game, 1200, 0, PASSING, () -> all(game, StareEntity.class)).get(0);
        double distance = Math.sqrt(stare.m_20280_(game.player));
        assertTrue(distance >= 16 && distance <= 30, "at " + distance);

        game.lookAt(stare.m_146892_()).tick(1);
        assertTrue(stare.isTrembling());
        game.tick(6);
        assertTrue(stare.isChasing());
        assertEquals(List.of(ModSounds.STARE_SEEN.get(), ModSounds.STARE_RUN.get()), sounds(game));
        assertTrue(game.shown().contains("RUN TO THE LIGHT !"));
        assertSame(ModSounds.STARE_MUSIC.get(), game.mc.m_91106_().played().get(0).event());
        game.use(new BlockPos(2, 63, 0), Direction.UP);
        // The spot above the clicked block stays empty while the chase lasts.
        assertTrue(game.level.m_8055_(new BlockPos(2, 64, 0)).m_60795_());     // he cannot place his plushie

        // The block goes right next to him at x 1. It takes 10 ticks to end the chase.
        game.place(new BlockPos(1, 64, 0), Blocks.f_50081_.m_49966_()).tick(9);
        assertFalse(stare.m_213877_());
        game.tick(1);
        assertTrue(stare.m_213877_());
        assertEquals(ModSounds.STARE_BYE.get(), sounds(game).get(2));
        game.use(new BlockPos(2, 63, 0), Direction.UP);
        assertFalse(game.level.m_8055_(new BlockPos(2, 64, 0)).m_60795_());
        assertFalse(game.shown().contains("RUN TO THE LIGHT !"));
    }
}
