/*
 * Checks that a Smiler comes only at night. One placed at night stays calm at about twelve blocks
 * and chases the player once he comes within about seven. Turning the time to day makes it leave.
 */
package fr.drasator.entity;

import static fr.drasator.entity.Encounters.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.init.ModItems;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import standin.Game;

class SmilerRulesTest {

    @Test
    void itComesOnlyAtNightChasesWhenApproachedAndByDayItLeaves() throws Exception {
        Game g = start();
        // At the start time, one full 680-tick period from seed 12 brings no Smiler.
        assertNull(roll(g, 680, 0, 12, 1, () -> find(g, SmilerEntity.class)));

        g.time(18000);
        g.moveTo(0.5, 64, 0.5, 180, 0);
        // The egg puts it about 12 blocks along z from the player, too far for a chase.
        use(g, ModItems.SMILER_SPAWN_EGG.get(), new BlockPos(0, 63, 12));
        SmilerEntity far = find(g, SmilerEntity.class);
        g.tick(20);
        assertFalse(far.isChasing());
        // At z 5.5 the player is about 7 blocks away, and after one tick it chases him as its
        // target.
        g.moveTo(0.5, 64, 5.5, 180, 0);
        g.tick(1);
        assertTrue(far.isChasing());
        assertSame(g.player, far.m_5448_());

        // The first Smiler is removed so that find returns the new one.
        far.m_146870_();
        use(g, ModItems.SMILER_SPAWN_EGG.get(), new BlockPos(0, 63, -20));
        SmilerEntity idle = find(g, SmilerEntity.class);
        g.tick(5);
        assertTrue(idle.m_6084_());
        // Time 1000 is day, and one tick later it is gone.
        g.time(1000).tick(1);
        assertFalse(idle.m_6084_());
    }
}
