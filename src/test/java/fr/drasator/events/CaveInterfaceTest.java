/*
 * Checks that having an interface open underground can bring a Cave Stalker beside the player,
 * with a delay. It also checks that a failed roll holds off until the interface closes, that a
 * container menu counts like the inventory, and that nothing comes on the surface. Both tests
 * share one game built once in @BeforeAll. Each test moves to its own spot and sends away any
 * stalker it brought, so it leaves none behind.
 */
package fr.drasator.events;

import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.entity.CaveStalkerEntity;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class CaveInterfaceTest {
    private static Game game;

    @BeforeAll
    static void caveAfterTheOpeningPhase() throws Exception {
        game = afterOpening();
        cave(game);
    }

    /** Plays until a Cave Stalker shows, at most `ticks`; how many it took, or -1. */
    private static int ticksUntilOneShows(int ticks) {
        // Counting starts at 1, so the result is how many ticks had run when the first stalker was
        // found.
        for (int i = 1; i <= ticks; i++) {
            game.tick(1);
            if (!all(game, CaveStalkerEntity.class).isEmpty()) return i;
        }
        return -1;
    }

    /** He steps up to it: it leaves, as it does when its target comes close. */
    private static void sendAway(CaveStalkerEntity stalker) {
        // He is moved onto its x and z at cave height, and after one tick it must report
        // m_213877_.
        game.moveTo(stalker.m_20185_(), 40, stalker.m_20189_(), 0, 0).tick(1);
        assertTrue(stalker.m_213877_());
    }

    @Test
    void withHisInventoryOpenUndergroundOneAppearsBesideHim() {
        game.moveTo(0.5, 40, 0.5, 45, 0);
        // The PASS seed is set before the inventory opens, so the roll that follows succeeds.
        game.level.f_46441_.m_188584_(PASS);
        game.mc.m_91152_(new InventoryScreen(game.localPlayer)); // he presses E
        int took = ticksUntilOneShows(145);
        // It must not come at once: only after 20 to 141 ticks.
        assertTrue(took >= 20 && took <= 141, "after the delay: " + took);
        CaveStalkerEntity stalker = all(game, CaveStalkerEntity.class).get(0);
        Vec3 to = stalker.m_20182_().m_82546_(game.player.m_20182_());
        // to is the offset from the player to the stalker. It must be under 11 long and have a
        // positive dot product with his view vector, which means it is in front of him.
        assertTrue(to.m_165924_() < 11 && to.m_82526_(game.player.m_20154_()) > 0, "beside him, in view: " + to);
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(game.screen());
        sendAway(stalker);
    }

    @Test
    void aFailedRollHoldsUntilTheInterfaceClosesAndAContainerCountsToo() {
        game.moveTo(20.5, 40, 20.5, 45, 0);
        game.level.f_46441_.m_188584_(FAIL);
        game.mc.m_91152_(new InventoryScreen(game.localPlayer));
        // With the FAIL seed, 200 ticks with the inventory open bring nothing.
        assertEquals(-1, ticksUntilOneShows(200));
        game.key(GLFW.GLFW_KEY_ESCAPE).tick(1);

        BlockPos chestPos = new BlockPos(20, 40, 19);
        game.place(chestPos, Blocks.f_50087_.m_49966_());
        game.level.f_46441_.m_188584_(PASS);
        // Setting a chest menu as his open container stands for opening a chest, and this must
        // also allow a stalker.
        game.player.f_36096_ = new AbstractContainerMenu((Container) game.level.m_7702_(chestPos)); // he opens the chest
        assertTrue(ticksUntilOneShows(145) > 0);
        sendAway(all(game, CaveStalkerEntity.class).get(0));
        // His own menu is restored so no container counts as open afterward.
        game.player.f_36096_ = game.player.f_36095_;

        // At y 64 he is on the surface, and there even a PASS roll brings nothing in 150 ticks.
        game.moveTo(0.5, 64, 40.5, 45, 0).tick(1); // on the surface
        game.level.f_46441_.m_188584_(PASS);
        game.mc.m_91152_(new InventoryScreen(game.localPlayer));
        assertEquals(-1, ticksUntilOneShows(150));
        game.key(GLFW.GLFW_KEY_ESCAPE);
    }
}
