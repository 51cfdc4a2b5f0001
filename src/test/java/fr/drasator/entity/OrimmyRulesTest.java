/*
 * Checks Orimmy's rules of presence: no roll brings it before the gem is stolen, and one placed by
 * egg leaves when the player goes far away or when it stands outside a cave. It also checks that a
 * gem chest left untouched vanishes once its time is up.
 */
package fr.drasator.entity;

import static fr.drasator.entity.Encounters.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Game;

class OrimmyRulesTest {

    @Test
    void orimmyComesOnlyToAThiefLeavesOutsideCavesOrFarAwayAndTheChestGoesAfterItsTime() throws Exception {
        Game g = start().time(7000);
        OrimmyTest.cave(g);
        g.moveTo(0.5, 40, 0.5, 0, 0);
        // One 300-tick period from seed 48, with the player in the cave but no gem taken, brings
        // no Orimmy.
        assertNull(roll(g, 300, 0, 48, 1, () -> find(g, OrimmyEntity.class)));
        use(g, ModItems.ORIMMY_SPAWN_EGG.get(), new BlockPos(0, 39, 8));
        OrimmyEntity orimmy = find(g, OrimmyEntity.class);
        g.tick(5);
        assertTrue(orimmy.m_6084_());
        // Ninety blocks away from it, the player loses it after a single tick.
        g.moveTo(90.5, 40, 0.5, 0, 0).tick(1);
        assertFalse(orimmy.m_6084_());

        g.moveTo(0.5, 64, 0.5, 0, 0);
        // On the surface, with the egg used on ground at y 63, it is gone after one tick.
        use(g, ModItems.ORIMMY_SPAWN_EGG.get(), new BlockPos(0, 63, 8));
        OrimmyEntity outside = find(g, OrimmyEntity.class);
        g.tick(1);
        assertFalse(outside.m_6084_());

        // Left in its chest for ten minutes, the gem goes with it.
        BlockPos pos = OrimmyTest.enemyteChest(g, 59);
        g.player.m_143403_(GameType.CREATIVE);
        // 12000 ticks is ten minutes at 20 a second; the extra tick leaves room for the removal.
        until(g, 12001, () -> g.level.m_8055_(pos).m_60795_());
        // No block entity is left where the chest stood.
        assertNull(g.level.m_7702_(pos));
    }
}
