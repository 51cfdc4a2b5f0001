package fr.drasator.entity;

import static fr.drasator.entity.Encounters.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Game;

class SquatterRulesTest {

    @Test
    void itComesOnlyWhileHeIsAwayDigsDownWithoutAWindowAndFleesWhenSeenWatching() throws Exception {
        Game g = start();
        // The house is built and slept in by day, before the clock is moved to night.
        SquatterTest.house(g, null);
        g.time(18000);

        // Near his bed, the roll that brings it otherwise brings nothing.
        g.moveTo(12.5, 64, 2.5, 90, 0);
        while (Math.floorMod(g.level.m_46467_() + 1 - 400, 520) != 0) g.tick(1);
        // A fixed seed makes this roll repeat on every run.
        g.level.f_46441_.m_188584_(12 * 0x9E3779B97F4A7C15L);
        // 520 ticks cover exactly one roll.
        g.tick(520);
        assertNull(find(g, SquatterEntity.class));
        g.moveTo(30.5, 64, 2.5, 90, 0);
        // The same kind of roll, now run far from the bed, brings it.
        SquatterEntity squatter = roll(g, 520, 400, 12, () -> find(g, SquatterEntity.class));

        // Seen at the chest with no window to flee through, it digs down, then fills the hole behind it.
        until(g, 100, () -> squatter.getPhase() == SquatterEntity.PHASE_STEALING);
        g.moveTo(1.5, 64, 4.5, 0, 0).lookAt(squatter.m_146892_());
        until(g, 300, () -> squatter.getPhase() == SquatterEntity.PHASE_DIGGING);
        BlockPos under = squatter.m_20183_();
        // It is below 62, and the block at 63 over it is air: the hole stays open while it digs.
        assertTrue(squatter.m_20186_() < 62.0 && g.level.m_8055_(new BlockPos(under.m_123341_(), 63, under.m_123343_())).m_60795_());
        g.moveTo(under.m_123341_() + 0.5, 63, under.m_123343_() + 0.5, 0, 0);   // he steps down into the hole
        // The player stands in the hole, and it must be gone within 21 ticks.
        until(g, 21, () -> !squatter.m_6084_());
        // Once it is gone, the hole is filled again at 63 and at 61.
        assertEquals(Blocks.f_50440_, g.level.m_8055_(new BlockPos(under.m_123341_(), 63, under.m_123343_())).m_60734_());
        assertEquals(Blocks.f_50493_, g.level.m_8055_(new BlockPos(under.m_123341_(), 61, under.m_123343_())).m_60734_());

        // Away from any door, seen while it watches, it flees, then it is gone.
        g.moveTo(80.5, 64, 0.5, 0, 0);
        use(g, ModItems.SQUATTER_SPAWN_EGG.get(), new BlockPos(80, 63, 10));
        SquatterEntity watcher = find(g, SquatterEntity.class);
        g.lookAt(watcher.m_146892_());
        until(g, 80, () -> watcher.getPhase() == SquatterEntity.PHASE_FLEEING);
        double d = watcher.m_20280_(g.player);
        // Twenty ticks after it starts fleeing it must be farther from the player.
        g.tick(20);
        assertTrue(watcher.m_20280_(g.player) > d);
        until(g, 241, () -> !watcher.m_6084_());
    }
}
