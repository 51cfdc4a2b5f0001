/*
 * Starts a game in a fresh game directory and checks what loading the mod registered under the id
 * "lctwixxel": entity types split by the custom_ prefix, five blocks in a fixed order, items, over
 * 50 sounds, two network channels, the example definition file and an F9 key mapping. It then runs
 * 60 ticks with no screen open and checks that game.level.m_6907_() holds the player and that the
 * local player shares its position.
 */
package standin;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.def.DefinitionStore;
import fr.drasator.init.ModSounds;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class StartTest {

    /**
     * Keeps only keys whose m_135827_ is "lctwixxel" and maps each to m_135815_ in the registry's
     * iteration order, which the exact List.of block check below depends on.
     */
    private static <V> List<String> modIds(IForgeRegistry<V> registry) {
        return registry.getValues().stream().map(registry::getKey)
                .filter(k -> k.m_135827_().equals("lctwixxel")).map(ResourceLocation::m_135815_).toList();
    }

    @Test
    void theStartLoadsTheModAndAPlayerJoinsAWorld() throws Exception {
        GameDir.fresh();
        Game game = Game.start();

        assertEquals("lctwixxel", game.modId);
        List<String> types = modIds(ForgeRegistries.ENTITY_TYPES);
        // 14 types without the custom_ prefix and 12 with it; the type list is the failure
        // message.
        assertEquals(14, types.stream().filter(id -> !id.startsWith("custom_")).count(), types.toString());
        assertEquals(12, types.stream().filter(id -> id.startsWith("custom_")).count(), types.toString());
        assertEquals(List.of("little_plushie", "little_steve", "little_ori", "little_application", "little_verity"), modIds(ForgeRegistries.BLOCKS));
        List<String> items = modIds(ForgeRegistries.ITEMS);
        // 14 spawn eggs, the same count as the non-custom entity types.
        assertEquals(14, items.stream().filter(id -> id.endsWith("_spawn_egg")).count());
        assertTrue(items.containsAll(List.of("enemyte", "enemyte_sword", "enemyte_pickaxe", "enemyte_axe", "enemyte_shovel", "enemyte_hoe", "little_ori")));
        assertTrue(modIds(ForgeRegistries.SOUND_EVENTS).size() > 50);
        // assertSame needs the very object ModSounds holds, not an equal one.
        assertSame(ModSounds.STARE.get(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("lctwixxel", "stare")));
        assertTrue(NetworkRegistry.channels().keySet().containsAll(
                List.of(new ResourceLocation("lctwixxel", "main"), new ResourceLocation("lctwixxel", "custom"))));

        // A fresh directory gets example_entity.json written; it is the only definition and it is
        // loaded disabled.
        assertTrue(Files.isRegularFile(CustomPaths.entities().resolve("example_entity.json")));
        assertEquals(1, DefinitionStore.count());
        assertFalse(DefinitionStore.get("example_entity").enabled());
        assertTrue(game.keyMappings.stream().anyMatch(k -> k.getKey().m_84873_() == GLFW.GLFW_KEY_F9));

        // No screen is open before the first tick.
        assertNull(game.screen());
        game.tick(60);
        assertTrue(game.level.m_6907_().contains(game.player));
        assertEquals(game.player.m_20182_(), game.localPlayer.m_20182_());
    }
}
