/*
 * Checks that separate short looks at a Yelling Creature do not add up. Three 40-tick glances,
 * each broken by turning away, leave it at texture phase 1 and not chasing. Only the first
 * creature in the game counts as a first appearance, so a second one from an egg reports none but
 * still starts at phase 1.
 */
package fr.drasator.entity;

import static fr.drasator.entity.Encounters.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.init.ModItems;
import fr.drasator.init.ModSounds;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import standin.Game;

class YellingCreatureRulesTest {

    @Test
    void glancesDoNotAddUpAndOnlyTheFirstOneIsItsFirstAppearance() throws Exception {
        Game g = start();
        g.moveTo(0.5, 64, 0.5, 180, 0);
        use(g, ModItems.YELLING_CREATURE_SPAWN_EGG.get(), new BlockPos(0, 63, 12));
        YellingCreatureEntity first = find(g, YellingCreatureEntity.class);
        g.tick(1);
        assertTrue(first.isFirstAppearance() && playing(g, ModSounds.PAST.get()));

        for (int glance = 0; glance < 3; glance++) {
            g.lookAt(first.m_146892_()).tick(40);
            // Yaw 180 faces north, away from the creature at z 12, which ends each glance before
            // the next one.
            g.moveTo(0.5, 64, 0.5, 180, 0).tick(5);
        }
        assertEquals(1, first.getTexturePhase());
        assertFalse(first.isChasing());
        // The first creature is removed before the second egg is used, so the next find meets only
        // the new one.
        first.m_146870_();

        use(g, ModItems.YELLING_CREATURE_SPAWN_EGG.get(), new BlockPos(0, 63, -12));
        YellingCreatureEntity second = find(g, YellingCreatureEntity.class);
        g.tick(1);
        assertFalse(second.isFirstAppearance());
        assertEquals(1, second.getTexturePhase());
    }
}
