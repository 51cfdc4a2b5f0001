/*
 * Checks the handler that spawns enabled custom definitions near a survival player: the night-only
 * default, the distance band, the top-level enabled switch, each spawn rule that can block a
 * spawn, and the cooldown. Both tests share one game. only() rewrites the entities folder for each
 * scenario, and spawnsWith() builds a definition from permissive base rules with one key replaced,
 * ticks 40 and counts the live entities of that id.
 */
package fr.drasator.custom.events;

import static fr.drasator.custom.InWorld.def;
import static fr.drasator.custom.InWorld.live;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.def.DefinitionStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class CustomSpawnHandlerTest {

    /**
     * Started once for the class, so entities spawned in one scenario stay in the world; the
     * counts below depend on whether an id is reused.
     */
    private static Game game;

    @BeforeAll
    static void start() throws IOException {
        GameDir.fresh();
        game = Game.start();
    }

    /** Leaves only these definitions (id, json, id, json...) in entities/, and reloads them. */
    private static void only(String... idAndJson) throws IOException {
        // Every file in entities/ is deleted first, so no earlier definition keeps spawning.
        try (Stream<Path> files = Files.list(CustomPaths.entities())) {
            for (Path f : files.toList()) Files.delete(f);
        }
        // The arguments are read in pairs, so an odd count fails on the last index.
        for (int i = 0; i < idAndJson.length; i += 2) def(idAndJson[i], idAndJson[i + 1]);
        DefinitionStore.reload();
    }

    private static double distanceToPlayer(Entity e) {
        // Distance over two of the three coordinates; height is checked on its own against the
        // ground.
        return Math.hypot(e.m_20185_() - game.player.m_20185_(), e.m_20189_() - game.player.m_20189_());
    }

    @Test
    void anEnabledDefinitionSpawnsNearTheSurvivalPlayerWhenItsRulesAllow() throws IOException {
        only("moth", "{\"behavior\":\"passive\",\"spawn\":{\"enabled\":true,\"chance\":1,\"min_distance\":12,\"max_distance\":20}}",
                "dormant", "{\"behavior\":\"passive\",\"enabled\":false,\"spawn\":{\"enabled\":true,\"chance\":1,\"day\":true}}");
        game.time(6000).tick(80);
        // The moth sets neither a day nor a night flag and stays away at noon (6000), so it comes
        // only at night.
        assertEquals(List.of(), live(game, "moth"), "night only, at noon");

        game.time(18000).tick(40);
        List<Entity> moths = live(game, "moth");
        assertEquals(1, moths.size());
        double d = distanceToPlayer(moths.get(0));
        // Its band is 12 to 20, checked with 1.5 of slack on each side: 10.5 to 21.5.
        assertTrue(d > 10.5 && d < 21.5, "at " + d);
        assertEquals(Game.GROUND + 1, moths.get(0).m_20186_());
        // dormant allows spawning in its spawn block but is disabled at the top level, and that
        // top-level switch wins.
        assertEquals(List.of(), live(game, "dormant"));
        game.tick(40);
        // After 40 more ticks there is still one moth, so a second does not join the first.
        assertEquals(1, live(game, "moth").size(), "one at a time");
    }

    /** Writes one definition with the base spawn settings and the given one changed, runs one check, counts. */
    private static int spawnsWith(String id, String key, String value) throws IOException {
        // The base rules allow day and night, a band of 4 to 6, no cooldown, light from 0 to 7 and
        // a chance of 1, so each check spawns unless the changed key stops it.
        JsonObject spawn = JsonParser.parseString("{\"enabled\":true,\"chance\":1,\"day\":true,\"night\":true,"
                + "\"min_distance\":4,\"max_distance\":6,\"cooldown_ticks\":0,\"min_light\":0,\"max_light\":7}").getAsJsonObject();
        // Gson's add replaces a key already present, so for example "chance" set to "0" overrides
        // the base value of 1.
        if (key != null) spawn.add(key, JsonParser.parseString(value));
        only(id, "{\"behavior\":\"passive\",\"spawn\":" + spawn + "}");
        game.tick(40);
        return live(game, id).size();
    }

    @Test
    void eachSpawnRuleCanStopTheSpawn() throws IOException {
        game.time(18000);
        assertEquals(1, spawnsWith("a", null, null));
        double d = distanceToPlayer(live(game, "a").get(0));
        // Band 4 to 6, checked with 1.5 of slack: 2.5 to 7.5.
        assertTrue(d > 2.5 && d < 7.5, "at " + d);
        // The id a is reused and the first a is still alive. With max_nearby 1 none is added and
        // the count stays 1; with 2 one more comes and the count reaches 2.
        assertEquals(1, spawnsWith("a", "max_nearby", "1"));
        assertEquals(2, spawnsWith("a", "max_nearby", "2"));

        // From here each case takes a fresh id, so earlier spawns are not counted.
        assertEquals(0, spawnsWith("b", "enabled", "false"));
        assertEquals(0, spawnsWith("c", "dimensions", "[\"minecraft:the_nether\"]"));
        assertEquals(0, spawnsWith("d", "chance", "0"));
        assertEquals(0, spawnsWith("e", "night", "false"));
        // min_y 65 and max_y 63 lie on either side of the spawn height, so each rules out the
        // spawn by itself.
        assertEquals(0, spawnsWith("f", "min_y", "65"));
        assertEquals(0, spawnsWith("g", "max_y", "63"));
        // At this night time the spawn spots have light 0, below a min_light of 1.
        assertEquals(0, spawnsWith("h", "min_light", "1"));
        BlockPos feet = game.player.m_20183_();
        // The torch at the player's feet lifts the light around them above the max_light of 4.
        game.place(feet, Blocks.f_50081_.m_49966_());
        assertEquals(0, spawnsWith("i", "max_light", "4"));
        game.breakBlock(feet);
        // In creative mode even the base rules bring nothing; survival is restored right after,
        // since the later cases need it.
        game.player.m_143403_(GameType.CREATIVE);
        assertEquals(0, spawnsWith("j", null, null));
        game.player.m_143403_(GameType.SURVIVAL);

        // The first k spawns. Once it is removed, the 400 cooldown ticks outlast the 40 that are
        // ticked, so none comes back.
        assertEquals(1, spawnsWith("k", "cooldown_ticks", "400"));
        live(game, "k").forEach(Entity::m_146870_);
        game.tick(40);
        assertEquals(0, live(game, "k").size(), "cooling down");

        // Torches do not block motion: each place the band offers is taken, none has two air blocks.
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) game.place(feet.m_7918_(x, 0, z), Blocks.f_50081_.m_49966_());
        assertEquals(0, spawnsWith("l", "max_light", "15"));
    }
}
