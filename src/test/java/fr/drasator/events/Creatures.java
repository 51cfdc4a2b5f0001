package fr.drasator.events;

import java.util.List;

import net.minecraft.sounds.SoundEvent;

import standin.Game;

/** The sounds heard: what the creature tests share. */
final class Creatures {

    private Creatures() { }

    /**
     * Sounds in the order heard, so tests can check them by index.
     */
    static List<SoundEvent> sounds(Game game) {
        return game.level.world().sounds.stream().map(s -> s.sound()).toList();
    }
}
