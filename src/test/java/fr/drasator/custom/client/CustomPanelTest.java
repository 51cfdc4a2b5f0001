/*
 * Drives the custom entity panel through the Game harness with keys, clicks, typing and scrolling.
 * It checks what the screens show and what lands on disk: entity JSON, backups and texture
 * folders. All tests share one game and folder, and each starts with no screen open and the player
 * back at the origin. Tests that lower the permission level restore it to 4 in finally.
 */
package fr.drasator.custom.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.client.screen.CustomEntityPanelScreen;
import fr.drasator.custom.client.screen.EntityEditorScreen;
import fr.drasator.custom.entity.ICustomEntity;
import fr.drasator.custom.net.CustomNetworking;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

/** The custom entity panel as a player uses it: F9, the cards, the editor, the test spawn. */
class CustomPanelTest {

    static Game game;

    @BeforeAll
    static void start() throws Exception {
        GameDir.fresh();
        Files.createDirectories(CustomPaths.entities());
        Files.writeString(CustomPaths.entities().resolve("moth.json"), "{\"id\":\"moth\",\"display_name\":\"Moth\","
                + "\"stats\":{\"health\":33,\"speed\":0.42},\"events\":{\"on_spawn\":[{\"type\":\"message\",\"value\":\"It hatched\"}]}}");
        game = Game.start();
        game.tick(1);
    }

    @BeforeEach
    void inTheWorld() {
        // Closes any screen left open and puts the player at (0.5, GROUND + 1, 0.5) with yaw and
        // pitch 0, so test spawns land at a known spot.
        game.mc.m_91152_(null);
        game.moveTo(0.5, Game.GROUND + 1, 0.5, 0, 0).tick(1);
    }

    /**
     * Opens the panel with F9, fails unless the panel screen shows, and types the search text
     * unless it is empty.
     */
    private static Game panel(String search) {
        game.pressKey(GLFW.GLFW_KEY_F9).tick(1);
        assertInstanceOf(CustomEntityPanelScreen.class, game.screen());
        return search.isEmpty() ? game : game.click("Search").type(search);
    }

    private static Game retype(String box, String text) {
        game.click(box);
        // Forty-eight backspaces empty the box only if its text is no longer than that.
        for (int i = 0; i < 48; i++) game.key(GLFW.GLFW_KEY_BACKSPACE);
        return game.type(text);
    }

    private static JsonObject json(String id) throws Exception {
        return JsonParser.parseString(Files.readString(CustomPaths.entities().resolve(id + ".json"))).getAsJsonObject();
    }

    private static List<String> files(Path dir) throws Exception {
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    private static String lastChat() {
        List<Component> chat = game.player.chat;
        return chat.get(chat.size() - 1).getString();
    }

    @Test
    void f9OpensThePanelForAnOperatorAndTheSearchFiltersTheCards() {
        // Before any search, the example entity's card shows a DISABLED mark, and moth shows both
        // its id and display name.
        List<String> shown = panel("").shown();
        assertTrue(shown.containsAll(List.of("example_entity", "DISABLED", "moth", "Moth")), shown.toString());
        shown = game.click("Search").type("mot").shown();
        assertTrue(shown.contains("moth") && !shown.contains("example_entity"), shown.toString());
        Object open = game.screen();
        // F9 with the panel open keeps that same screen object rather than closing or reopening
        // it.
        assertSame(open, game.pressKey(GLFW.GLFW_KEY_F9).tick(1).screen());

        // as a client of a dedicated server where Dev is no operator
        game.mc.m_91152_(null);
        // With no local server and permission level 0, the client acts as a player without
        // operator rights on a remote server: F9 opens nothing and answers on the action bar.
        game.mc.setLocalServer(null);
        game.player.setPermissionLevel(0);
        try {
            game.tick(1).pressKey(GLFW.GLFW_KEY_F9).tick(1);
            assertNull(game.screen());
            List<Component> bar = game.localPlayer.actionBar;
            assertEquals("§5[Don'tCry] §7You need operator permissions (level 2) on this world.", bar.get(bar.size() - 1).getString());
        } finally {
            game.mc.setLocalServer(game.server);
            game.player.setPermissionLevel(4);
        }
    }

    @Test
    void createSavesTheTypedValuesAndRefusesUnusableIds() throws Exception {
        panel("").click("+ CREATE");
        retype("Name", "Night Moth");
        retype("ID", "nightmoth");
        retype("Speed", "0.5");
        retype("Health", "55");
        // Scrolling six steps down brings the toggles into view. clickText picks a button by its
        // row label and current text, so Jumpscare goes from ON to OFF and Breaks blocks from OFF
        // to ON, as the saved file shows.
        game.scroll(-6).clickText("Jumpscare", "ON").clickText("Breaks blocks", "OFF").click("SAVE");

        JsonObject saved = json("nightmoth");
        assertEquals("Night Moth", saved.get("display_name").getAsString());
        assertEquals(0.5, saved.getAsJsonObject("stats").get("speed").getAsDouble());
        assertEquals(55.0, saved.getAsJsonObject("stats").get("health").getAsDouble());
        assertFalse(saved.getAsJsonObject("behavior_params").get("jumpscare_enabled").getAsBoolean());
        assertTrue(saved.getAsJsonObject("behavior_params").get("breaks_blocks").getAsBoolean());
        assertInstanceOf(CustomEntityPanelScreen.class, game.screen());
        assertTrue(game.shown().contains("Night Moth"));

        // Each refusal below keeps the editor open with a message and leaves the folder listing
        // unchanged. The refused IDs are an empty one, a reserved name typed in capitals and
        // reported in lower case, and one already taken.
        List<String> before = files(CustomPaths.entities());
        game.click("+ CREATE");
        retype("ID", "");
        assertTrue(game.click("SAVE").shown().contains("That ID is not usable. Try letters and numbers."));
        retype("ID", "Stalker");
        assertTrue(game.click("SAVE").shown().contains("'stalker' is an original Don'tCry creature and is reserved. Pick another ID."));
        retype("ID", "nightmoth");
        assertTrue(game.click("SAVE").shown().contains("An entity with ID 'nightmoth' already exists."));
        assertInstanceOf(EntityEditorScreen.class, game.screen());
        assertEquals(before, files(CustomPaths.entities()));

        // The template list reached after cancelling shows the built-in creatures, such as
        // drasator:drasator.
        game.click("CANCEL").click("FROM DON'TCRY");
        assertTrue(game.shown().containsAll(List.of("DON'TCRY", "drasator:drasator")));
    }

    @Test
    void editRenamesDuplicateCopiesDeleteConfirmsAndReloadRereads() throws Exception {
        // Duplicating the same card twice yields _copy and then _copy_2, and the display name
        // gains " Copy".
        panel("example").clickText("example_entity", "DUPLICATE").clickText("example_entity", "DUPLICATE");
        assertTrue(files(CustomPaths.entities()).containsAll(List.of("example_entity_copy.json", "example_entity_copy_2.json")));
        assertEquals("Example Entity Copy", json("example_entity_copy").get("display_name").getAsString());

        // Saving the copy under a new ID writes grub.json, removes the old file and keeps a backup
        // named after the old id plus _deleted_.
        game.clickText("example_entity_copy", "EDIT");
        retype("ID", "grub");
        retype("Health", "12");
        game.click("SAVE");
        assertEquals(12.0, json("grub").getAsJsonObject("stats").get("health").getAsDouble());
        assertFalse(Files.exists(CustomPaths.entities().resolve("example_entity_copy.json")));
        assertTrue(files(CustomPaths.backups()).stream().anyMatch(f -> f.startsWith("example_entity_copy_deleted_")));

        Files.createDirectories(CustomPaths.textureDir("grub"));
        Files.write(CustomPaths.textureDir("grub").resolve("grub.png"), new byte[] { 1 });
        // The first DELETE only turns the button into CONFIRM?. The second click removes the JSON
        // and the texture folder and keeps a backup, after which the search matches nothing.
        game.click("Search").type("grub").clickText("grub", "DELETE");
        assertTrue(Files.exists(CustomPaths.entities().resolve("grub.json")));
        game.clickText("grub", "CONFIRM?");
        assertFalse(Files.exists(CustomPaths.entities().resolve("grub.json")));
        assertFalse(Files.exists(CustomPaths.textureDir("grub")));
        assertTrue(files(CustomPaths.backups()).stream().anyMatch(f -> f.startsWith("grub_deleted_")));
        assertTrue(game.shown().contains("Nothing matches that search."));

        // A file written straight to disk is not seen when the panel reopens, only after RELOAD
        // rereads the folder.
        Files.writeString(CustomPaths.entities().resolve("larva.json"), "{\"display_name\":\"Larva\"}");
        game.key(GLFW.GLFW_KEY_ESCAPE);
        assertFalse(panel("larva").shown().contains("Larva"));
        assertTrue(game.click("RELOAD").shown().contains("Larva"));
    }

    @Test
    void importNeedsAnIdAndThePickedPngIsCopiedByteForByte() throws Exception {
        panel("").click("+ CREATE");
        retype("ID", "");
        assertTrue(game.click("IMPORT PNG").shown().contains("Give the entity an ID first."));

        // The file a picker answers goes to importTexture with the ID box's id, as the editor's callback
        // hands it on (a test cannot click through the real dialog: it falls back to reading stdin).
        Path png = Files.createTempDirectory("picked").resolve("Pale Moth!.png");
        ImageIO.write(new BufferedImage(3, 5, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        // The copy is named after the entity id, not the picked file. A second import gets a _2
        // suffix instead of overwriting, and the first copy keeps the exact bytes.
        AssetImporter.Result first = AssetImporter.importTexture("pale_moth", png);
        AssetImporter.Result second = AssetImporter.importTexture("pale_moth", png);
        assertEquals("Imported pale_moth.png (3x5)", first.message);
        assertEquals("pale_moth/pale_moth_2.png", second.relativePath);
        assertArrayEquals(Files.readAllBytes(png), Files.readAllBytes(CustomPaths.textureDir("pale_moth").resolve("pale_moth.png")));
    }

    @Test
    void testSpawnsTheEntityAheadWithItsStatsAndFiresOnSpawn() {
        panel("moth").clickText("moth", "TEST");
        assertNull(game.screen());
        Entity moth = game.level.entities().stream()
                .filter(e -> e instanceof ICustomEntity c && "moth".equals(c.getDefinitionId())).findFirst().orElseThrow();
        // At x = z = 0.5 with yaw 0, six blocks ahead puts the moth at z 6.5. Health 33 and speed
        // 0.42 come from moth.json, which names no behaviour, and the spawn message reports
        // Stalker.
        assertEquals(6.0, moth.m_20182_().m_82554_(game.player.m_20182_()), 1e-6);
        assertEquals(6.5, moth.m_20189_(), 1e-6);
        assertEquals(33.0F, ((LivingEntity) moth).m_21223_());
        assertEquals(0.42, ((LivingEntity) moth).m_21133_(Attributes.f_22279_), 1e-9);
        List<String> chat = game.player.chat.stream().map(Component::getString).toList();
        assertTrue(chat.containsAll(List.of("It hatched", "§dSpawned §fMoth§d (Stalker)")), chat.toString());

        // An unknown id spawns nothing and answers with a red chat line.
        CustomNetworking.requestTestSpawn("nobody");
        assertEquals("§cNo custom entity named 'nobody'.", lastChat());

        // a singleplayer world without cheats: the panel opens, the server refuses
        game.player.setPermissionLevel(0);
        try {
            // At level 0 the panel still opens, but the server refuses and the entity count stays
            // the same.
            long before = game.level.entities().size();
            panel("moth").clickText("moth", "TEST");
            assertEquals("§cYou need operator permissions to spawn test entities.", lastChat());
            assertEquals(before, game.level.entities().size());
        } finally {
            game.player.setPermissionLevel(4);
        }
    }

    @Test
    void singleplayerKeepsItsDisabledDefinitionsAfterJoinAndSave() throws Exception {
        // Saving a new definition in the world must keep the disabled example_entity, whose TEST
        // still spawns it afterwards.
        assertTrue(panel("").shown().contains("example_entity"));
        game.click("+ CREATE");
        retype("ID", "moth_two");
        game.click("SAVE").tick(1);
        game.mc.m_91152_(null);
        panel("example").clickText("example_entity", "TEST");
        assertEquals("§dSpawned §fExample Entity§d (Stalker)", lastChat());
    }
}
