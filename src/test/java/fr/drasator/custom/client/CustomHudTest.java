/*
 * Starts the game with debug enabled and four definitions. One warns while idle, one warns only
 * during chase and has 30 health, one uses the drasator behaviour, and one is broken JSON. The
 * tests check warnings and camera shake, then the debug HUD lines.
 */
package fr.drasator.custom.client;

import static fr.drasator.custom.InWorld.def;
import static fr.drasator.custom.InWorld.testSpawn;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class CustomHudTest {

    private static Game game;

    @BeforeAll
    static void start() throws Exception {
        GameDir.fresh();
        Files.createDirectories(CustomPaths.root());
        Files.writeString(CustomPaths.serverConfig(), "{\"debug\":true}");
        def("warn", "{\"behavior\":\"passive\",\"warning\":{\"enabled\":true,\"text\":\"DO NOT TURN\",\"show_on\":\"idle\",\"camera_shake\":1}}");
        def("quiet", "{\"behavior\":\"passive\",\"stats\":{\"health\":30},\"warning\":{\"enabled\":true,\"text\":\"NEVER\",\"show_on\":\"chase\",\"camera_shake\":1}}");
        def("door", "{\"behavior\":\"drasator\"}");
        def("broken", "{\"behavior\":");
        game = Game.start();
    }

    /**
     * The camera counts as shaken when its yaw or pitch strays from the player's, or it has any
     * roll, beyond 0.01 in total.
     */
    private static boolean shaken() {
        return Math.abs(game.cameraYaw - game.player.m_146908_()) + Math.abs(game.cameraPitch - game.player.m_146909_())
                + Math.abs(game.cameraRoll) > 0.01;
    }

    @Test
    void theNearestCreatureInTheWarnedClipShowsItsWarningAndShakesTheCamera() {
        testSpawn(game, "quiet");
        game.tick(1);
        // quiet warns only during chase while a test spawn sits in the idle clip, so neither text
        // shows and the camera stays still.
        assertFalse(game.shown().stream().anyMatch(s -> s.contains("NEVER") || s.contains("DO NOT TURN")));
        assertFalse(shaken());

        testSpawn(game, "warn");
        game.tick(1);
        assertTrue(game.shown().contains("DO NOT TURN"), game.shown().toString());
        assertTrue(shaken());

        // At (300, 64, 300) the creatures are out of range, so the text and the shake both stop.
        game.moveTo(300, 64, 300, 0, 0);
        game.tick(1);
        assertFalse(game.shown().contains("DO NOT TURN"), "out of range");
        assertFalse(shaken());
    }

    @Test
    void theDebugHudListsNearbyCreaturesAndTheDefinitionsThatFailed() {
        Entity quiet = testSpawn(game, "quiet");
        Entity door = testSpawn(game, "door");
        List<String> shown = game.shown();
        // Lines carry section-sign colour codes; 6m is the test spawn's distance, and hp shows
        // current over maximum health.
        assertTrue(shown.containsAll(List.of("\u00a7fquiet \u00a77(passive) \u00a776m  hp=30/30", "\u00a78   clip=idle",
                "\u00a7fdoor \u00a77(drasator) \u00a776m  hp=40/40")), shown.toString());
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("\u00a78   state=DOOR/WATCH  clip=idle")), shown.toString());
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("\u00a7c  broken.json: malformed JSON")), shown.toString());
        // Both creatures are removed so they do not show up in the other test, which shares this
        // game.
        quiet.m_146870_();
        door.m_146870_();
    }
}
