package fr.drasator.events;

import fr.drasator.custom.GameDir;

import java.io.IOException;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.lwjgl.glfw.GLFW;

import standin.Game;

/** The creature tests' world: a game with a seeded level random, and the hands that build around the player. */
final class SeededWorld {
    /** Seeds whose first float is 0.006 (a roll drawn first passes) and 0.73 (a roll under 0.55 fails). */
    static final long PASS = 5120L, FAIL = 1L;
    /** The k of Encounters.roll whose seed's first float is 0.00006: a roll drawn first passes, however small its chance. */
    static final long PASSING = 9488L;
    /**
     * DOOR is in the house's west wall and GLASS in its east wall, both at z 3.
     */
    static final BlockState AIR = Blocks.f_50016_.m_49966_(), PLANKS = Blocks.f_50705_.m_49966_();
    static final BlockPos DOOR = new BlockPos(-1, 64, 3), GLASS = new BlockPos(7, 65, 3);

    private SeededWorld() { }

    /** Starts the game on a temporary dir and plays the opening phase, the player building in creative meanwhile. */
    static Game afterOpening() throws IOException {
        GameDir.fresh();
        Game game = Game.start();
        // The level random is seeded before the opening phase is played, so later draws repeat
        // from run to run.
        game.level.f_46441_.m_188584_(7L);
        // The game plays through the whole opening phase, so tests start where aggressive
        // creatures may come.
        creative(game, (int) MonsterSpawnRules.OPENING_PHASE_END);
        // The plushie choice may be open. Escape closes it, so it does not block later input.
        if (game.screen() != null) game.key(GLFW.GLFW_KEY_ESCAPE); // the plushie choice
        return game;
    }

    /** Plays with the player in creative, where no creature comes for him; then he is back in survival. */
    static void creative(Game game, int ticks) {
        game.player.m_143403_(GameType.CREATIVE);
        game.tick(ticks);
        game.player.m_143403_(GameType.SURVIVAL);
    }

    static void box(Game game, BlockPos from, BlockPos to, BlockState state) {
        // Both corners are included.
        for (BlockPos p : BlockPos.m_121940_(from, to)) game.place(p, state);
    }

    /** A roofed plank house (inside x and z 0..6), a framed glass window east at GLASS, a shut oak door west at DOOR. */
    static void house(Game game) {
        // The planks form a shell from -1 to 7 in x and z and from 64 to 67 in y. Hollowing 0..6
        // and 64..66 leaves walls one block thick and a roof at y 67.
        box(game, new BlockPos(-1, 64, -1), new BlockPos(7, 67, 7), PLANKS);
        box(game, new BlockPos(0, 64, 0), new BlockPos(6, 66, 6), AIR);
        game.place(GLASS, Blocks.f_50058_.m_49966_());
        BlockState door = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.WEST);
        // The upper half goes above the lower half, and both face west.
        game.place(DOOR, door).place(DOOR.m_7494_(), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
    }

    /** A dark cave 91 blocks wide and 3 high dug in the stone, its floor at y 40, the player in its middle. */
    static void cave(Game game) {
        // The cave runs from -45 to 45, which is 91 blocks, and from y 40 to 42.
        box(game, new BlockPos(-45, 40, -45), new BlockPos(45, 42, 45), AIR);
        game.moveTo(0.5, 40, 0.5, 0, 0);
    }

    static <T extends Entity> List<T> all(Game game, Class<T> type) {
        // Removed entities are left out, so creatures that have gone do not count.
        return game.level.entities().stream().filter(type::isInstance).map(type::cast).filter(e -> !e.m_213877_()).toList();
    }

    /** The player right-clicks the top of a block with a spawn egg. */
    static void useEgg(Game game, Item egg, BlockPos on) {
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(egg));
        game.use(on, Direction.UP);
    }
}
