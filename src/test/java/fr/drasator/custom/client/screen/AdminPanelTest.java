/*
 * Seeds a broken definition, a named server config and two stored codes, one revoked and one
 * expired, and then opens the admin panel. It checks the diagnostics and the code table first.
 * Each generate button is then clicked in turn, and the stored entry is found by hashing the shown
 * code, because only the hash is stored. It ends by toggling debug and showing that the reset
 * needs a second click before it restores defaults.
 */
package fr.drasator.custom.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Game;

class AdminPanelTest {

    /**
     * Reads a whole file and parses it as one JSON object, and fails if the file holds anything
     * else.
     */
    private static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * A table row counts as present when its cells appear next to each other and in this order in
     * the shown text. indexOfSubList gives -1 when they don't.
     */
    private static boolean row(List<String> shown, String... cells) {
        return Collections.indexOfSubList(shown, List.of(cells)) >= 0;
    }

    @Test
    void generatesCodesListsThemTogglesDebugShowsDiagnosticsAndResets() throws Exception {
        GameDir.fresh();
        Files.createDirectories(CustomPaths.entities());
        // Truncated JSON, so the load produces one load problem naming this file.
        Files.writeString(CustomPaths.entities().resolve("broken.json"), "{ nope");
        Files.writeString(CustomPaths.serverConfig(), "{\"server_name\": \"Hollow Night\"}");
        // The first code is marked revoked. The second expires at 1 ms after the epoch, so it is
        // long past. Each 64-character hash shows as its first 8 characters in the table.
        Files.writeString(CustomPaths.codes(), "{\"codes\": [{\"hash\": \"" + "a".repeat(64) + "\", \"role\": \"user\", \"label\": \"lent\", \"revoked\": true},"
                + " {\"hash\": \"" + "b".repeat(64) + "\", \"role\": \"admin\", \"label\": \"old\", \"expires_at\": 1}]}");
        Game game = Game.start().tick(41).click("Little Octopus").pressKey(GLFW.GLFW_KEY_F9).tick(1).click("ADMIN PANEL");

        List<String> shown = game.shown();
        assertTrue(shown.containsAll(List.of("Hollow Night -- Ravenmoor", "Definitions loaded: 1", "Load problems: 1")), shown.toString());
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("broken.json: malformed JSON")), shown.toString());
        assertTrue(row(shown, "aaaaaaaa", "USER", "lent", "REVOKED") && row(shown, "bbbbbbbb", "ADMIN", "old", "EXPIRED"), shown.toString());

        // Each triple holds the button label, the role expected in the stored entry and the label
        // expected in the stored entry.
        String[][] buttons = {{"GENERATE USER CODE", "user", "User code"}, {"GENERATE ADMIN CODE", "admin", "Admin code"},
                {"GENERATE 7-DAY CODE", "user", "Temporary code"}};
        for (String[] b : buttons) {
            shown = game.click(b[0]).shown();
            String code = shown.get(shown.indexOf("NEW ACCESS CODE") + 1);
            // After BACK the code must not be shown anywhere, so it can only be read once.
            assertFalse(game.click("BACK").shown().contains(code), "a click dismisses the code for good");
            // The code is hashed with SHA-256 and written as lowercase hex to find its entry. The
            // file holds the hash only, as the next check confirms.
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8)));
            JsonObject entry = null;
            for (var e : json(CustomPaths.codes()).getAsJsonArray("codes")) {
                if (e.getAsJsonObject().get("hash").getAsString().equals(hash)) entry = e.getAsJsonObject();
            }
            assertNotNull(entry, b[0]);
            assertFalse(Files.readString(CustomPaths.codes()).contains(code));
            assertEquals(b[1], entry.get("role").getAsString());
            assertEquals(b[2], entry.get("label").getAsString());
            long expires = entry.get("expires_at").getAsLong();
            // Seven days is 7 × 86,400,000 = 604,800,000 ms after now, with one minute (60,000 ms)
            // allowed for test time. Codes without a time limit store 0.
            if (b[2].equals("Temporary code")) assertEquals(System.currentTimeMillis() + 7 * 86_400_000L, expires, 60_000);
            else assertEquals(0, expires);
            assertTrue(row(game.shown(), hash.substring(0, 8), b[1].toUpperCase(), b[2], "ACTIVE"), game.shown().toString());
        }

        // The button label shows the current state, so clicking DEBUG: OFF switches debug on.
        game.click("DEBUG: OFF");
        assertTrue(json(CustomPaths.serverConfig()).get("debug").getAsBoolean());
        assertTrue(game.shown().contains("DEBUG: ON"));

        game.click("RESET CONFIGURATION");
        // After the first click the file still holds every entry, both the seeded ones and the
        // generated ones.
        assertEquals(6, json(CustomPaths.codes()).getAsJsonArray("codes").size(), "the first click only asks");
        game.click("RESET CONFIGURATION");
        JsonObject server = json(CustomPaths.serverConfig());
        assertEquals("DON'TCRY CUSTOM", server.get("server_name").getAsString());
        assertFalse(server.get("debug").getAsBoolean());
        JsonArray codes = json(CustomPaths.codes()).getAsJsonArray("codes");
        // The reset replaces the whole code list with a single default entry.
        assertEquals(1, codes.size());
        assertEquals("Official build code", codes.get(0).getAsJsonObject().get("label").getAsString());
        assertTrue(game.shown().containsAll(List.of("DON'TCRY CUSTOM -- Ravenmoor", "Configuration and codes reset to defaults.")));
    }
}
