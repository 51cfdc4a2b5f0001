/*
 * Checks how the encounter manager gates rolls by world time: an opening phase that holds
 * aggressive encounters back until tick 6000, a shared wait after any recorded spawn and a longer
 * one after an aggressive spawn or a chase, caps per night, and separate records for a second
 * world. It also checks the natural one-at-a-time spawn rule. Both tests share one game started
 * once, so records made by one stay in game.level for the other.
 */
package fr.drasator.events;

import static fr.drasator.events.DrasaTorEncounterManager.EncounterType.AGGRESSIVE;
import static fr.drasator.events.DrasaTorEncounterManager.EncounterType.SILHOUETTE;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.entity.StalkerEntity;
import fr.drasator.events.DrasaTorEncounterManager.EncounterType;
import fr.drasator.events.DrasaTorEncounterManager.MonsterId;
import fr.drasator.init.ModEntities;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class EncounterRulesTest {
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        GameDir.fresh();
        game = Game.start();
    }

    /** The world's age and time of day, both at t. */
    static void at(long t) {
        // Both clocks are moved together so that game time and day time agree.
        game.level.world().gameTime = t;
        game.time(t);
    }

    /** A roll whose random draw is 0.0004: it fails only where a rule forbids it. */
    static boolean rolls(EncounterType type, float chance) {
        game.level.f_46441_.m_188584_(5184);
        return DrasaTorEncounterManager.roll(game.level, game.player, type, MonsterId.GENERIC, chance);
    }

    @Test
    void aggressiveEncountersWaitForTheOpeningPhaseThenKeepToCooldownsAndNightBudgets() {
        // At 5999 the opening phase still holds: an aggressive roll fails even at chance 1, while
        // a silhouette passes.
        at(5999);
        assertFalse(rolls(AGGRESSIVE, 1));
        assertTrue(rolls(SILHOUETTE, 1));
        at(6000);
        assertTrue(rolls(AGGRESSIVE, 1));
        // Chance 0 fails against the 0.0004 draw, so a roll passes only when the draw falls under
        // its chance.
        assertFalse(rolls(AGGRESSIVE, 0));

        // The spawn is recorded at 6000, so any roll waits until 6000 + 1400 = 7400 and an
        // aggressive one until 6000 + 3300 = 9300.
        DrasaTorEncounterManager.recordSpawn(game.level, AGGRESSIVE);
        at(7399);
        assertFalse(rolls(SILHOUETTE, 1));                      // every encounter waits 1400 ticks
        at(7400);
        assertTrue(rolls(SILHOUETTE, 1));
        assertFalse(rolls(AGGRESSIVE, 1));                      // an aggressive one 3300
        at(9300);
        assertTrue(rolls(AGGRESSIVE, 1));
        // The chase is recorded at 9300, so aggressive rolls wait until 9300 + 3300 = 12600.
        DrasaTorEncounterManager.recordChase(game.level, MonsterId.STALKER);
        at(12599);
        assertFalse(rolls(AGGRESSIVE, 1));                      // so after a chase
        at(12600);
        assertTrue(rolls(AGGRESSIVE, 1));

        // Spawns are recorded at 37000, 40300 and 43600, each exactly 3300 apart. At 46900 the
        // cooldown is over, so only the night's cap can block the next aggressive roll.
        for (long t = 37000; t <= 43600; t += 3300) {           // a night: three aggressive ones at most
            at(t);
            DrasaTorEncounterManager.recordSpawn(game.level, AGGRESSIVE);
        }
        at(46900);
        assertFalse(rolls(AGGRESSIVE, 1));
        assertTrue(rolls(SILHOUETTE, 1));
        // Silhouettes are recorded at 61000, 63300, 65600 and 67900 in a later night. At 70200 the
        // cooldowns are over, so only the night's total blocks the roll.
        for (long t = 61000; t <= 67900; t += 2300) {           // four in all
            at(t);
            DrasaTorEncounterManager.recordSpawn(game.level, SILHOUETTE);
        }
        at(70200);
        assertFalse(rolls(SILHOUETTE, 1));
        at(85000);                                              // the next night
        assertTrue(rolls(SILHOUETTE, 1));
        assertTrue(rolls(AGGRESSIVE, 1));

        // 7000 is past the opening phase. The roll passes even though game.level holds records,
        // which shows that records are kept for each world.
        ServerLevel next = new MinecraftServer().m_129783_();  // another world, loaded in the same session
        next.world().gameTime = 7000;
        next.m_8615_(7000);
        next.f_46441_.m_188584_(5184);
        assertTrue(DrasaTorEncounterManager.roll(next, game.player, AGGRESSIVE, MonsterId.GENERIC, 1));
    }

    @Test
    void oneCreatureOfAKindComesNaturallyAtATime() {
        // 5999 still counts as the first day, while 6000 already ends the opening phase.
        ServerLevel level = game.level;
        at(5999);
        assertTrue(MonsterSpawnRules.isFirstDay(level));
        at(6000);
        assertFalse(MonsterSpawnRules.isOpeningPhase(level));

        // A natural spawn is refused only while a live creature of the same type is in the level.
        // A spawn egg and another type are not affected, and removing the creature allows natural
        // spawns again.
        assertTrue(MonsterSpawnRules.canNaturalSpawnOneAtATime(level, MobSpawnType.NATURAL, ModEntities.STALKER.get()));
        StalkerEntity stalker = ModEntities.STALKER.get().m_20615_(level);
        level.m_7967_(stalker);
        assertFalse(MonsterSpawnRules.canNaturalSpawnOneAtATime(level, MobSpawnType.NATURAL, ModEntities.STALKER.get()));
        assertTrue(MonsterSpawnRules.canNaturalSpawnOneAtATime(level, MobSpawnType.SPAWN_EGG, ModEntities.STALKER.get()));
        assertTrue(MonsterSpawnRules.canNaturalSpawnOneAtATime(level, MobSpawnType.NATURAL, ModEntities.STARE.get()));
        stalker.m_146870_();
        assertTrue(MonsterSpawnRules.canNaturalSpawnOneAtATime(level, MobSpawnType.NATURAL, ModEntities.STALKER.get()));
    }
}
