/*
 * Checks the Cave Watcher, which spawns two blocks behind the player in a cave. It keeps that spot
 * as he moves and turns, and leaves when he climbs to the surface. Being looked at makes it
 * scream, and after 4 ticks of being seen it leaves. It also leaves once he is more than 48 blocks
 * away.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.entity.CaveWatcherEntity;
import fr.drasator.init.ModItems;
import fr.drasator.init.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class CaveWatcherTest {
    private static Game game;

    @BeforeAll
    static void caveAfterTheOpeningPhase() throws Exception {
        game = afterOpening();
        cave(game);
    }

    private static CaveWatcherEntity hatched(BlockPos on) {
        useEgg(game, ModItems.CAVE_WATCHER_SPAWN_EGG.get(), on);
        game.tick(1);
        return all(game, CaveWatcherEntity.class).get(0);
    }

    @Test
    void itAppearsJustBehindKeepsBehindAndLeavesWhenHeLeavesTheCave() {
        game.moveTo(0.5, 40, 0.5, 0, 0); // facing south
        CaveWatcherEntity watcher = roll(game, 1040, 0, PASSING, () -> all(game, CaveWatcherEntity.class)).get(0);
        // Yaw 0 faces south, toward +z, so behind him is -z: from z 0.5 it stands 2 blocks back at
        // z -1.5.
        assertEquals(new Vec3(0.5, 40, -1.5), watcher.m_20182_());
        game.moveTo(0.5, 40, 10.5, 0, 0).tick(1);
        assertEquals(new Vec3(0.5, 40, 8.5), watcher.m_20182_());
        game.moveTo(10.5, 40, 10.5, -90, 0).tick(1); // turned east, and on
        // Yaw -90 faces east, toward +x, so behind is now -x: x 10.5 - 2 = 8.5.
        assertEquals(new Vec3(8.5, 40, 10.5), watcher.m_20182_());
        game.moveTo(10.5, 64, 10.5, -90, 0).tick(1); // up on the surface
        assertTrue(watcher.m_213877_());
    }

    @Test
    void lookedAtItScreamsAndLeavesAndItLeavesWhenHeGetsFar() {
        game.moveTo(-20.5, 40, -20.5, 0, 0);
        // He faces south from z -20.5, and the watcher hatches north at z -25, behind him.
        CaveWatcherEntity watcher = hatched(new BlockPos(-21, 39, -25)); // behind him
        game.lookAt(watcher.m_146892_()).tick(1);
        assertTrue(game.level.world().sounds.stream().anyMatch(s -> s.sound() == ModSounds.SCREAM_2.get() && s.z() == watcher.m_20189_()));
        // One tick, then two, then the fourth tick of being seen makes it leave.
        game.tick(2);
        assertFalse(watcher.m_213877_());
        game.tick(1);
        assertTrue(watcher.m_213877_(), "seen 4 ticks");

        game.moveTo(-20.5, 40, -20.5, 0, 0);
        CaveWatcherEntity left = hatched(new BlockPos(-21, 39, -25));
        // From (30.5, 30.5), the watcher near (-21, -25) is about 75 blocks away, well over 48.
        game.moveTo(30.5, 40, 30.5, 0, 0).tick(1);
        assertTrue(left.m_213877_(), "more than 48 blocks off");
    }
}
