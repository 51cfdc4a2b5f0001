package fr.drasator.entity;

import static fr.drasator.entity.Encounters.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.init.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Game;

class SmilerTest {

    @Test
    void atNightItAppearsFarOffIsWatchedThenChasesBreaksInHitsAndLeaves() throws Exception {
        // Setting time 18000 first puts the roll at night, which the test name requires.
        Game g = start().time(18000);
        SmilerEntity smiler = roll(g, 680, 0, 12, () -> find(g, SmilerEntity.class));
        // The square root of m_123331_ between the two positions gives the distance that must fall
        // in 24..48.
        double d = Math.sqrt(smiler.m_20183_().m_123331_(g.player.m_20183_()));
        assertTrue(d >= 24 && d <= 48, "at " + d);
        assertEquals(64.0, smiler.m_20186_());
        assertTrue(heard(g, ModSounds.SMILER_SPAWN.get()));

        g.lookAt(smiler.m_146892_()).tick(1);
        assertTrue(g.shown().contains("DONT LOOK AT HIM"), g.shown().toString());
        assertTrue(playing(g, ModSounds.SMILER_LOOK.get()));
        assertTrue(g.fov < 70.0 && g.cameraRoll != 0.0F, g.fov + " " + g.cameraRoll);
        assertFalse(smiler.isChasing());
        until(g, 60, smiler::isChasing);
        long chased = g.level.m_46467_();
        g.tick(1);
        assertTrue(heard(g, ModSounds.SMILER_CHASE.get()));
        assertTrue(g.shown().contains("Good luck...") && playing(g, ModSounds.SMILER_MUSIC.get()));
        assertTrue(g.player.m_21023_(MobEffects.f_216964_));

        // The player shuts himself in a stone hut: it breaks in, then hits him.
        BlockPos at = g.player.m_20183_();
        // A solid stone cube spans offsets -2..2 around the player, from one below his feet up to
        // three above.
        fill(g, at.m_7918_(-2, -1, -2), at.m_7918_(2, 3, 2), Blocks.f_50069_.m_49966_());
        // A null state hollows out the inner 3x3x3 space, which leaves one-block walls, a floor
        // and a roof around him.
        fill(g, at.m_7918_(-1, 0, -1), at.m_7918_(1, 2, 1), null);
        until(g, 200, () -> g.player.m_21223_() < 20.0F);
        boolean brokeIn = false;
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-2, 0, -2), at.m_7918_(2, 2, 2))) {
            // A cell counts only when it is air and its x or z offset is exactly 2, which is the
            // wall ring. The hollow interior is also air, so without that test the check would
            // always pass.
            brokeIn |= g.level.m_8055_(p).m_60795_() && (Math.abs(p.m_123341_() - at.m_123341_()) == 2 || Math.abs(p.m_123343_() - at.m_123343_()) == 2);
        }
        assertTrue(brokeIn);

        // He runs far off: it chases him for its time, then it is gone.
        g.moveTo(600.5, 64, 0.5, 0, 0);
        until(g, 600, () -> !smiler.m_6084_());
        // The chase must have lasted 600 ticks, give or take 1.
        assertEquals(600, g.level.m_46467_() - chased, 1);
        assertTrue(g.player.m_6084_());
        assertNull(find(g, SmilerEntity.class));
    }
}
