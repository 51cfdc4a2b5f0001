/*
 * Runs two tests on one game, built once by afterOpening and house, so the player's position, the
 * time and earlier stalkers carry over between them; each test first moves the player itself.
 * atTheWindowSeen takes the first WindowStalkerEntity, waits 8 ticks for it to show at the window
 * and, when asked, has the player look at it for 9 ticks. One test follows a seen stalker through
 * the warning, the player's exit through the door, the stalk, the startle and the chase. The other
 * checks the two ways it leaves without an ambush.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.entity.WindowStalkerEntity;
import fr.drasator.init.ModItems;
import fr.drasator.init.ModSounds;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class WindowStalkerTest {
    private static Game game;

    @BeforeAll
    static void houseAfterTheOpeningPhase() throws Exception {
        game = afterOpening();
        house(game);
    }

    /**
     * Takes index 0 of the list, so the stalker wanted must come first in it.
     */
    private static WindowStalkerEntity atTheWindowSeen(boolean seen) {
        WindowStalkerEntity stalker = all(game, WindowStalkerEntity.class).get(0);
        game.tick(8);
        assertTrue(stalker.isAtWindow() && !stalker.m_20145_(), "shows at the window");
        // The expected point has y 0; only the window spot at x 8.5, z 3.5 is given.
        assertEquals(new Vec3(8.5, 0, 3.5), stalker.m_20182_().m_82542_(1, 0, 1));
        // With seen false no look and no extra ticks happen, so the player's facing decides
        // whether it is seen.
        if (seen) game.lookAt(stalker.m_20182_().m_82520_(0, 1, 0)).tick(9);
        return stalker;
    }

    @Test
    void itKnocksAtTheWindowWarnsAndMeetsThePlayerWhoGoesOut() {
        creative(game, 2400); // past the cooldown of any earlier sighting
        // Time 6000, the player inside at (3.5, 64, 3.5) facing yaw 90.
        game.time(6000).moveTo(3.5, 64, 3.5, 90, 0);
        // The returned list is ignored; atTheWindowSeen fetches the stalker afterwards.
        roll(game, 840, 200, PASSING, () -> all(game, WindowStalkerEntity.class)); // by day
        WindowStalkerEntity stalker = atTheWindowSeen(true);
        // The knock must come from x equal to GLASS.m_123341_() plus 0.5.
        assertTrue(game.level.world().sounds.stream().anyMatch(s -> s.sound() == ModSounds.KNOCKING_2.get() && s.x() == GLASS.m_123341_() + 0.5));
        assertTrue(stalker.hasBeenSeenAtWindow() && stalker.isVanishing() && stalker.isAmbushArmed());
        assertTrue(game.shown().containsAll(List.of("DONT GO OUTSIDE", "10s")), game.shown().toString());
        // 60 ticks are three seconds at 20 ticks each, taking the shown countdown from 10s to 7s.
        game.tick(60);
        assertTrue(stalker.m_20145_(), "slid away");
        assertTrue(game.shown().contains("7s"));

        // The player steps to x 0.5, ticks once, then to x -2.5 and waits 30 ticks.
        game.moveTo(0.5, 64, 3.5, 90, 0).tick(1).moveTo(-2.5, 64, 3.5, 90, 0).tick(30); // out through the door
        assertEquals(WindowStalkerEntity.PHASE_STALKING, stalker.getPhase());
        assertTrue(stalker.m_20185_() > game.player.m_20185_(), "behind him");
        // Further out, to x -6.5, for 20 ticks.
        game.moveTo(-6.5, 64, 3.5, 90, 0).tick(20);
        assertTrue(game.level.m_8055_(DOOR).m_61143_(DoorBlock.f_52727_), "it opened the shut door");
        assertTrue(stalker.m_20185_() < DOOR.m_123341_(), "and came out");

        // Two ticks of looking at stalker.m_146892_() move it from stalking to startle.
        game.lookAt(stalker.m_146892_()).tick(2);
        assertEquals(WindowStalkerEntity.PHASE_STARTLE, stalker.getPhase());
        game.tick(24);
        // After 24 more ticks it chases, and the player's m_21223_ value is below m_21233_.
        assertTrue(stalker.isChasing() && game.player.m_21223_() < game.player.m_21233_());
        assertNotEquals(game.player.m_146908_(), game.cameraYaw, "the camera shakes");
        // Both sounds must be among those the client's sound manager played, in any order.
        assertTrue(game.mc.m_91106_().played().stream().map(SoundInstance::event).toList()
                .containsAll(List.of(ModSounds.WINDOW_CHASE.get(), ModSounds.WINDOW_SEEN.get())));
        creative(game, 1);
        assertTrue(stalker.m_213877_(), "it lets a creative player be");
    }

    @Test
    void unseenOrOutOfWarningTimeItLeavesWithoutAmbush() {
        game.moveTo(3.5, 64, 3.5, 90, 0); // his back to the window
        // Spawned from an egg at (3, 63, 1) rather than through roll.
        useEgg(game, ModItems.WINDOW_STALKER_SPAWN_EGG.get(), new BlockPos(3, 63, 1));
        WindowStalkerEntity unseen = atTheWindowSeen(false);
        // 8 + 1180 = 1188 ticks after the spawn it is still not vanishing; by 1268 it is gone,
        // never seen.
        game.tick(1180);
        assertFalse(unseen.isVanishing());
        game.tick(80);
        assertTrue(unseen.m_213877_() && !unseen.hasBeenSeenAtWindow());

        useEgg(game, ModItems.WINDOW_STALKER_SPAWN_EGG.get(), new BlockPos(3, 63, 1));
        WindowStalkerEntity seen = atTheWindowSeen(true);
        assertTrue(seen.isAmbushArmed());
        // Seen after 8 + 9 = 17 ticks; still present at 212 ticks, gone by 222, and at the window
        // because the player stayed inside.
        game.tick(195);
        assertFalse(seen.m_213877_());
        game.tick(10);
        assertTrue(seen.m_213877_() && seen.isAtWindow(), "the warning ran out with the player inside");
    }
}
