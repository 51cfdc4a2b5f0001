/*
 * Builds two trees in a fresh game at time 8000, places the player at the origin facing yaw 180,
 * and has roll produce a TreeStalkerEntity. The test then ticks the game in fixed steps. At each
 * stage it checks where the stalker stands relative to the nearer trunk, the running list of
 * sounds, and the m_213877_ flag, which must flip exactly 39 ticks after the player looks at the
 * stalker.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.Creatures.sounds;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.entity.TreeStalkerEntity;
import fr.drasator.init.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Game;

class TreeStalkerTest {

    /** An oak of four logs from (x, 64, z), crowned with leaves. */
    static void tree(Game game, int x, int z, boolean leaves) {
        for (int y = 64; y <= 67; y++) game.place(new BlockPos(x, y, z), Blocks.f_49999_.m_49966_());
        // The leaves flag sits in the outer loop's condition, so false skips the whole crown; the
        // loops cover a 3x3x3 box at y 66 to 68, and the if drops the centre column except at y
        // 68, giving 8 + 8 + 9 = 25 blocks.
        for (int dx = -1; dx <= 1 && leaves; dx++) for (int dz = -1; dz <= 1; dz++) for (int y = 66; y <= 68; y++)
            if (dx != 0 || dz != 0 || y == 68) game.place(new BlockPos(x + dx, y, z + dz), Blocks.f_50050_.m_49966_());
    }

    @Test
    void itHidesBehindATreeTrunkAndLeavesOnceSpotted() throws Exception {
        GameDir.fresh();
        Game game = Game.start().time(8000);
        tree(game, 12, 0, true);
        // Trunk centres sit at x 12.5 and x -14.5, 12 and 15 blocks from the player at x 0.5.
        tree(game, -15, 0, true);                                      // a farther one: it takes the nearer
        game.moveTo(0.5, 64, 0.5, 180, 0);
        // 15997 plus the three ticks of the next stage reaches 16000.
        game.level.world().gameTime = 15997;
        // roll returns a list here, and only its first element is used.
        TreeStalkerEntity stalker = roll(game, 1600, 0, PASSING, () -> all(game, TreeStalkerEntity.class)).get(0);
        assertTrue(stalker.m_20280_(game.player) >= 18 * 18);          // it comes away from the player
        assertTrue(stalker.m_20145_());

        game.tick(3);
        Vec3 trunk = new Vec3(12.5, 64, 0.5);
        assertFalse(stalker.m_20145_());
        // The trunk point is the centre of the log column built at (12, 0), base y 64.
        assertEquals(1.35, stalker.m_20182_().m_82554_(trunk), 0.01);  // against the trunk,
        // The player is at x 0.5, so x above 12.5 is the side away from him.
        assertTrue(stalker.m_20185_() > 12.5);                          // on its far side
        assertEquals(List.of(ModSounds.STARE.get()), sounds(game));
        // The player now stands at z 12.5, and z below 0.5 is the opposite side of the trunk.
        game.moveTo(12.5, 64, 12.5, 0, 0).tick(2);
        assertTrue(stalker.m_20189_() < 0.5);                          // he goes round, it keeps behind

        game.tick(20);
        game.lookAt(stalker.m_20182_().m_82520_(0, 1, 0)).tick(1);
        // The list still begins with STARE, so sounds(game) holds every sound since the start; the
        // look target is one block above the stalker.
        assertEquals(List.of(ModSounds.STARE.get(), ModSounds.SPOTTED.get(), ModSounds.SPOTTED_2.get()), sounds(game));
        game.tick(38);
        // False after 38 ticks and true after one more pins the change to the 39th tick after the
        // look.
        assertFalse(stalker.m_213877_());
        game.tick(1);
        assertTrue(stalker.m_213877_());
    }
}
