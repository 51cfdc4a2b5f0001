/*
 * On first use the server config writes a defaults file, which is checked. Values set through
 * setters must survive a reload of the class. A truncated file must make a reload fall back to the
 * default values.
 */
package fr.drasator.custom.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ServerConfigTest {

    @Test
    void writesDefaultsKeepsASetterAcrossARestartAndFallsBackOnABrokenFile() throws Exception {
        GameDir.fresh();
        // This first read is what creates the config file with defaults.
        assertFalse(ServerConfig.debug());
        JsonObject written = JsonParser.parseString(Files.readString(CustomPaths.serverConfig())).getAsJsonObject();
        assertEquals("DON'TCRY CUSTOM", written.get("server_name").getAsString());
        assertTrue(written.get("block_original_spawns").getAsBoolean());

        ServerConfig.setDebug(true);
        ServerConfig.setServerName("Hollow Night");
        // The class is loaded again so its state is read back from disk. That is the restart being
        // tested.
        Class<?> restarted = GameDir.restarted(ServerConfig.class.getName());
        assertEquals(true, GameDir.call(restarted, "debug"));
        assertEquals("Hollow Night", GameDir.call(restarted, "serverName"));

        // This JSON is cut off, so it cannot be parsed, and every value must come back as its
        // default.
        Files.writeString(CustomPaths.serverConfig(), "{ \"server_name\": ");
        restarted = GameDir.restarted(ServerConfig.class.getName());
        assertEquals(false, GameDir.call(restarted, "debug"));
        assertEquals("DON'TCRY CUSTOM", GameDir.call(restarted, "serverName"));
    }
}
