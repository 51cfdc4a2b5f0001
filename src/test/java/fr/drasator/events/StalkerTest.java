/*
 * Follows the one stalker a world gets. A roll fails while the player is under a roof that is
 * neither a cave nor open sky, then succeeds with the stalker 12 blocks behind him, facing him.
 * Once it is seen through glass, the warning and sounds start, it chases, wounds him and breaks
 * the glass. It leaves once he is 400 blocks off, and after a save and reload it never comes
 * again.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.Creatures.sounds;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.entity.StalkerEntity;
import fr.drasator.init.ModSounds;
import fr.drasator.world.StalkerSpawnData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Game;

class StalkerTest {
    static final String WARNING = "DO NOT HIDE JUST RUN !";

    @Test
    void onceAWorldItWaitsBehindThePlayerAndOnceSeenChasesHim() throws Exception {
        GameDir.fresh();
        // The 40 ticks bring up the plushie choice, which is answered at once.
        Game game = Game.start().time(18000).tick(40).click("Little Steve");   // his first plushie chosen
        game.moveTo(0.5, 64, 0.5, -90, 0);                          // on the plain at night, facing east
        // A single plank two blocks above his feet roofs him.
        game.place(new BlockPos(0, 66, 0), Blocks.f_50705_.m_49966_());
        game.level.world().gameTime = 21597;
        assertTrue(roll(game, 7200, 0, PASSING, () -> all(game, StalkerEntity.class)).isEmpty());      // neither in a cave nor under the sky

        game.breakBlock(new BlockPos(0, 66, 0));
        game.level.world().gameTime = 35997;
        StalkerEntity stalker = roll(game, 7200, 0, PASSING, () -> all(game, StalkerEntity.class)).get(0);
        // Yaw -90 faces east, so 12 blocks behind him is x 0.5 - 12 = -11.5.
        assertEquals(-11.5, stalker.m_20185_());                    // 12 blocks behind him
        assertTrue(StalkerSpawnData.get(game.level).hasSpawned());
        game.tick(5);
        // A look vector with x above 0.99 points east, toward the player.
        assertTrue(stalker.m_20154_().f_82479_ > 0.99);             // it faces him and waits
        assertFalse(stalker.hasSeenPlayer());
        assertFalse(game.shown().contains(WARNING));

        // A glass wall at x -5, z -2..2 and y 64..67 stands between them.
        for (int z = -2; z <= 2; z++) for (int y = 64; y <= 67; y++) game.place(new BlockPos(-5, y, z), Blocks.f_50058_.m_49966_());
        game.lookAt(stalker.m_146892_()).tick(1);                  // seen through the glass
        assertTrue(game.shown().contains(WARNING));
        assertEquals(List.of(ModSounds.STALKER_WATCH.get(), ModSounds.STALKER_MUSIC.get()), sounds(game));
        game.tick(44);
        assertTrue(stalker.isChasing());
        // The first two sounds come on sight; the next two come 44 ticks later, when the chase
        // starts.
        assertEquals(List.of(ModSounds.STALKER_SCREAM.get(), ModSounds.STALKER_CHASE.get()), sounds(game).subList(2, 4));
        assertNotEquals(0.0F, game.cameraRoll);
        // Waits up to 100 ticks for his health to drop below 20.
        for (int i = 0; i < 100 && game.player.m_21223_() == 20; i++) game.tick(1);
        assertTrue(game.player.m_21023_(MobEffects.f_216964_) && game.player.m_21023_(MobEffects.f_19611_));
        assertTrue(game.player.m_21223_() < 20);
        assertTrue(game.level.m_8055_(new BlockPos(-5, 64, 0)).m_60795_());   // it broke through the glass

        game.moveTo(400.5, 64, 0.5, -90, 0).tick(600);               // out of its reach until the chase ends
        assertTrue(stalker.m_213877_());
        assertFalse(game.player.m_21023_(MobEffects.f_216964_));
        // The camera roll clears one tick after the stalker is gone.
        game.tick(1);
        assertEquals(0.0F, game.cameraRoll);
        assertFalse(game.shown().contains(WARNING));
        // Unloading saves StalkerSpawnData and reads it back, so the last roll checks the saved
        // flag.
        game.level.m_8895_().unload();                              // saved with the world, read back
        game.level.world().gameTime = 64797;
        assertTrue(roll(game, 7200, 0, PASSING, () -> all(game, StalkerEntity.class)).isEmpty());      // once a world
    }
}
