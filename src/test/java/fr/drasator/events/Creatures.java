package fr.drasator.events;

import java.util.List;
import java.util.Random;

import net.minecraft.sounds.SoundEvent;

import standin.Game;

/** A spawn roll reached by its rules, and the sounds heard: what the tests of Creatures I share. */
final class Creatures {

    private Creatures() { }

    /**
     * Ages the world to just before `tick`, where a handler rolls, and seeds the level's random so that its next
     * float is under `below`: the roll passes, every other rule still decides. The chosen ticks are ones no other
     * handler rolls on.
     */
    static void rollPasses(Game game, long tick, float below) {
        game.level.world().gameTime = tick - 3;
        game.tick(2);
        long seed = 0;
        while (new Random(seed).nextFloat() >= below) seed++;
        game.level.f_46441_.m_188584_(seed);
        game.tick(1);
    }

    static List<SoundEvent> sounds(Game game) {
        return game.level.world().sounds.stream().map(s -> s.sound()).toList();
    }
}
