/*
 * Checks that the host's own spawns of the original creatures are cancelled while the
 * blockOriginalSpawns server setting is on. Each spawn goes through spawn(), which asks an entity
 * type to create itself at AT for a given reason, and a null result counts as cancelled. The
 * custom counterpart, a spawn egg and the COMMAND reason all get through. The second test flips
 * the shared setting off, then back on.
 */
package fr.drasator.custom.events;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.custom.config.ServerConfig;
import fr.drasator.custom.init.CustomEntities;
import fr.drasator.init.ModEntities;
import fr.drasator.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class OriginalSpawnControlTest {

    private static Game game;
    /**
     * Five blocks out on both axes, standing one block above the ground.
     */
    private static final BlockPos AT = new BlockPos(5, Game.GROUND + 1, 5);

    @BeforeAll
    static void start() throws Exception {
        GameDir.fresh();
        game = Game.start();
    }

    private static Entity spawn(EntityType<?> type, MobSpawnType reason) {
        // A null return is how these tests read a cancelled spawn.
        return type.m_20592_(game.level, ItemStack.f_41583_, null, AT, reason, true, false);
    }

    @Test
    void theHostsSpawnOfAnOriginalCreatureIsCancelledButNotACustomOneOrAnEgg() {
        // The whole class relies on this setting being on by default.
        assertTrue(ServerConfig.blockOriginalSpawns(), "on by default in server.json");
        assertNull(spawn(ModEntities.STALKER.get(), MobSpawnType.NATURAL));
        assertNotNull(spawn(CustomEntities.CUSTOM_STALKER.get(), MobSpawnType.NATURAL));

        long stalkers = stalkers();
        ItemStack egg = new ItemStack(ModItems.STALKER_SPAWN_EGG.get());
        game.player.m_21008_(InteractionHand.MAIN_HAND, egg);
        // The egg's spawn is let through despite the setting, adding exactly one stalker to the
        // count taken before.
        game.use(AT.m_7495_(), Direction.UP);
        assertEquals(stalkers + 1, stalkers());
    }

    private static long stalkers() {
        return game.level.entities().stream().filter(e -> e.m_6095_() == ModEntities.STALKER.get()).count();
    }

    @Test
    void everyOriginalIsStoppedForTheFourWorldSpawnsOnlyWhileTheSettingIsOn() {
        // Originals are picked from the registry by the lctwixxel namespace, leaving out paths
        // that begin with custom_.
        List<EntityType<?>> originals = ForgeRegistries.ENTITY_TYPES.getValues().stream().filter(t -> {
            var id = ForgeRegistries.ENTITY_TYPES.getKey(t);
            return id.m_135827_().equals("lctwixxel") && !id.m_135815_().startsWith("custom_");
        }).toList();
        // Pinning the count at 14 makes any change to the set of originals fail here.
        assertEquals(14, originals.size());
        for (EntityType<?> type : originals) {
            // Each of the four world reasons is cancelled for every original, while COMMAND passes
            // on the line below.
            for (MobSpawnType reason : List.of(MobSpawnType.NATURAL, MobSpawnType.TRIGGERED, MobSpawnType.CHUNK_GENERATION, MobSpawnType.STRUCTURE)) {
                assertNull(spawn(type, reason), type + " " + reason);
            }
            assertNotNull(spawn(type, MobSpawnType.COMMAND), type.toString());
        }
        // The setting is static and shared; the finally block turns it back on even if the
        // assertion fails, so later tests still see it on.
        ServerConfig.setBlockOriginalSpawns(false);
        try {
            assertNotNull(spawn(ModEntities.STALKER.get(), MobSpawnType.NATURAL));
        } finally {
            ServerConfig.setBlockOriginalSpawns(true);
        }
    }
}
