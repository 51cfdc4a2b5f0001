package fr.drasator.entity;

import fr.drasator.custom.GameDir;
import fr.drasator.init.ModItems;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import standin.Game;

/** The creature tests' world: a game on a fresh game dir, two days old, whose player already chose his plushie. */
public final class Encounters {
    private Encounters() { }

    static Game start() throws Exception {
        GameDir.fresh();
        Game g = Game.start();
        g.player.m_150109_().m_36054_(new ItemStack(ModItems.LITTLE_ORI.get()));
        // 48000 ticks at 24000 a day makes two days.
        g.level.world().gameTime = 48000L;
        return g;
    }

    /**
     * Reaches a spawn by its roll: ticks to just before the handler's roll tick (world time = offset modulo period),
     * then, period by period, seeds the level's random from a fixed series starting at k, until found gives something.
     * A found that always gives something (a list, say) plays the roll tick alone.
     */
    public static <T> T roll(Game g, int period, int offset, long k, Supplier<T> found) {
        T f = roll(g, period, offset, k, 40, found);
        if (f == null) throw new AssertionError("the roll never passed");
        return f;
    }

    /** The same, for at most the given number of periods; null if nothing came. */
    static <T> T roll(Game g, int period, int offset, long k, int periods, Supplier<T> found) {
        while (Math.floorMod(g.level.m_46467_() + 1 - offset, period) != 0) g.tick(1);
        // k counts up locally, giving at most periods seeds, k to k + periods - 1.
        for (long end = k + periods; k < end; k++) {
            // Seeding just before each roll tick makes the roll's outcome depend on k alone.
            g.level.f_46441_.m_188584_(k * 0x9E3779B97F4A7C15L);
            // Each seed gets a full period, so found may turn up on any tick after the roll.
            for (int t = 0; t < period; t++) {
                g.tick(1);
                T f = found.get();
                if (f != null) return f;
            }
        }
        return null;
    }

    static <T extends Entity> T find(Game g, Class<T> type) {
        // The first matching entity, or null when there is none.
        return g.level.entities().stream().filter(e -> type.isInstance(e) && e.m_6084_()).map(type::cast).findFirst().orElse(null);
    }

    /** Ticks until the condition holds, at most max ticks; returns the ticks it took. */
    static int until(Game g, int max, Supplier<Boolean> done) {
        for (int t = 0; t < max; t++) {
            // Checked before each tick, so 0 if it already holds. A condition met only after the
            // last tick is never seen.
            if (done.get()) return t;
            g.tick(1);
        }
        throw new AssertionError("not within " + max + " ticks");
    }

    static void fill(Game g, BlockPos a, BlockPos b, BlockState state) {
        for (BlockPos p : BlockPos.m_121940_(a, b)) {
            // A null state clears each block instead of placing one.
            if (state == null) g.breakBlock(p.m_7949_()); else g.place(p.m_7949_(), state);
        }
    }

    /** Uses the item on the top of a block, as a player right-clicking the ground with it in hand. */
    static void use(Game g, Item item, BlockPos ground) {
        g.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        g.use(ground, Direction.UP);
    }

    /** Whether the level played the sound. */
    static boolean heard(Game g, SoundEvent sound) {
        return g.level.world().sounds.stream().anyMatch(s -> s.sound() == sound);
    }

    /** Whether the client is playing the sound now. */
    static boolean playing(Game g, SoundEvent sound) {
        return g.mc.m_91106_().playing().stream().anyMatch(s -> s.event() == sound);
    }
}
