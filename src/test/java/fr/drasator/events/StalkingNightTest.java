/*
 * Checks the stalking night creature that may come when the player sleeps at night. It appears
 * outside the house's window facing the bed and vanishes when he wakes; with no window near, it
 * hides beside cover in his view for 600 ticks. It does not come by day or with another monster
 * near, and its egg places it by the nearest player's window. All tests share one house and bed,
 * so each wakes him and lets its creature leave before ending.
 */
package fr.drasator.events;

import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.entity.CaveStalkerEntity;
import fr.drasator.entity.StalkingNightEntity;
import fr.drasator.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class StalkingNightTest {
    private static final BlockPos BED = new BlockPos(3, 64, 3);
    private static Game game;

    @BeforeAll
    static void houseWithABedAfterTheOpeningPhase() throws Exception {
        game = afterOpening();
        house(game);
        game.place(BED, Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH));
    }

    /** Past the cooldown of an earlier encounter, at night, he goes to bed: whether it came. */
    private static StalkingNightEntity sleepsAt(BlockPos bed, long dayTime) {
        // The 3400 creative ticks let the last encounter's cooldown pass, and the PASS seed makes
        // the roll succeed. The method returns null when nothing came.
        creative(game, 3400);
        game.time(dayTime);
        game.level.f_46441_.m_188584_(PASS);
        game.sleep(bed);
        List<StalkingNightEntity> came = all(game, StalkingNightEntity.class);
        return came.isEmpty() ? null : came.get(0);
    }

    @Test
    void itAppearsOutsideTheWindowFacingTheSleeperAndVanishesWhenHeWakes() {
        StalkingNightEntity night = sleepsAt(BED, 18000);
        assertEquals(StalkingNightEntity.VARIANT_WINDOW, night.getVariant());
        // It stands just outside the window on the house's east side.
        assertEquals(Vec3.m_82539_(GLASS.m_122029_()), night.m_20182_());
        game.tick(30);
        // Yaw 90 faces west, toward the bed inside.
        assertEquals(90.0F, night.m_146908_(), "it faces west, to the bed");
        assertFalse(night.m_213877_());
        game.wake().tick(1);
        assertTrue(night.m_213877_());
    }

    @Test
    void withNoWindowNearItPeeksFromCoverInHisViewUntilItsTime() {
        // This bed stands 100 blocks east of the house, far from any window.
        BlockPos bed = BED.m_7918_(100, 0, 0);
        game.place(bed, Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH));
        // A two-high plank post stands 13 blocks north of the bed, in the sleeper's view.
        box(game, new BlockPos(100, 64, -10), new BlockPos(100, 65, -10), PLANKS); // he looks north, from the bed
        StalkingNightEntity night = sleepsAt(bed, 18000);
        assertEquals(StalkingNightEntity.VARIANT_HIDE, night.getVariant());
        assertTrue(night.m_20182_().m_82554_(new Vec3(101.68, 64, -9.44)) < 0.01, "beside the cover: " + night.m_20182_());
        // 595 ticks in, it is still there; by 605 it is gone.
        game.tick(595);
        assertFalse(night.m_213877_());
        game.tick(10);
        assertTrue(night.m_213877_(), "its 600 ticks are up");
        game.wake();
    }

    @Test
    void notByDayNorWithAMonsterNear() {
        // At day time 6000 nothing comes.
        assertNull(sleepsAt(BED, 6000));
        game.wake();
        // A cave stalker spawned inside the house blocks the visit.
        useEgg(game, ModItems.CAVE_STALKER_SPAWN_EGG.get(), new BlockPos(6, 63, 6));
        assertNull(sleepsAt(BED, 18000));
        // Once the player walks up to the cave stalker it leaves, and sleeping brings the creature
        // again.
        game.wake().moveTo(6.5, 64, 5.5, 0, 0).tick(1); // he walks up to it: it leaves
        assertEquals(List.of(), all(game, CaveStalkerEntity.class));
        assertNotNull(sleepsAt(BED, 18000));
        game.wake().tick(25);
    }

    @Test
    void itsEggPlacesItNearTheNearestPlayer() {
        game.moveTo(3.5, 64, 3.5, 0, 0);
        // The egg is used 27 blocks off, yet the creature appears by the player's window.
        useEgg(game, ModItems.STALKING_NIGHT_SPAWN_EGG.get(), new BlockPos(30, 63, 30));
        game.tick(1);
        StalkingNightEntity night = all(game, StalkingNightEntity.class).get(0);
        assertEquals(Vec3.m_82539_(GLASS.m_122029_()), night.m_20182_(), "outside his window");
        // After 1 + 305 ticks it has left.
        game.tick(305);
        assertTrue(night.m_213877_());
    }
}
