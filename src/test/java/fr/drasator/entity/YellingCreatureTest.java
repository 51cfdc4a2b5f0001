/*
 * Plays a full Yelling Creature encounter by day. It appears 20 to 57 blocks away with its
 * first-appearance music. Staring at it from 12 blocks steps it through texture phases 1 to 6,
 * each step marked by a crack, until it chases. Outrunning it makes it sink into the ground and
 * vanish. Its yell then sounds exactly 3600 ticks after it spawned, at the block where it first
 * stood.
 */
package fr.drasator.entity;

import static fr.drasator.entity.Encounters.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.init.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Game;

class YellingCreatureTest {

    @Test
    void itAppearsIsStaredIntoItsPhasesChasesSinksAndItsYellComesAnHourLater() throws Exception {
        Game g = start().time(1000);
        YellingCreatureEntity creature = roll(g, 840, 800, 0, () -> find(g, YellingCreatureEntity.class));
        long spawnedAt = g.level.m_46467_();
        BlockPos place = creature.m_20183_();
        double d = Math.sqrt(place.m_123331_(g.player.m_20183_()));
        assertTrue(d >= 20 && d <= 57, "at " + d);
        g.tick(1);
        assertTrue(creature.isFirstAppearance());
        assertEquals(1, creature.getTexturePhase());
        assertTrue(playing(g, ModSounds.PAST.get()));

        // He walks up to 12 blocks from it and stares at it.
        Vec3 to = creature.m_20182_(), from = g.player.m_20182_(), near = to.m_82549_(from.m_82546_(to).m_82541_().m_82490_(12));
        g.moveTo(near.f_82479_, 64, near.f_82481_, 0, 0).lookAt(creature.m_146892_());
        List<Integer> phases = new ArrayList<>();
        int stared = until(g, 200, () -> {
            // A phase is recorded only when it differs from the last one recorded, so the list
            // holds the sequence of distinct phases seen.
            if (phases.isEmpty() || phases.get(phases.size() - 1) != creature.getTexturePhase()) phases.add(creature.getTexturePhase());
            return creature.isChasing();
        });
        assertEquals(List.of(1, 2, 3, 4, 5, 6), phases);
        // The chase must start later than 46 + 80 = 126 ticks into the stare.
        assertTrue(stared > 46 + 80, "chased after " + stared);
        assertFalse(playing(g, ModSounds.PAST.get()));
        // Exactly five crack sounds must be heard, as many as the phase changes recorded above.
        assertEquals(5, g.level.world().sounds.stream().filter(s -> s.sound() == ModSounds.YELLING_CRACK.get()).count());
        assertTrue(heard(g, ModSounds.YELLING_SOUND.get()));
        g.tick(1);
        assertTrue(playing(g, ModSounds.PHASE1_RUN.get()));

        // He runs far off: it chases for its time, then sinks into the ground and is gone.
        g.moveTo(300.5, 64, 0.5, 0, 0);
        until(g, 401, creature::isSinking);
        double y = creature.m_20186_();
        g.tick(10);
        // Within 10 ticks of starting to sink, it must drop more than 0.8 blocks.
        assertTrue(creature.m_20186_() < y - 0.8);
        until(g, 20, () -> !creature.m_6084_());
        g.tick(1);
        assertFalse(playing(g, ModSounds.PHASE1_RUN.get()));

        // 3600 ticks after it came, its yell sounds where it stood.
        until(g, 3600, () -> g.level.m_46467_() == spawnedAt + 3600);
        assertFalse(heard(g, ModSounds.YELLING.get()));
        g.tick(1);
        // The yell must rise from the same block position recorded at spawn, not from where the
        // creature later ran.
        assertTrue(g.level.world().sounds.stream().anyMatch(s -> s.sound() == ModSounds.YELLING.get()
                && BlockPos.m_274446_(new Vec3(s.x(), s.y(), s.z())).equals(place)));
    }
}
