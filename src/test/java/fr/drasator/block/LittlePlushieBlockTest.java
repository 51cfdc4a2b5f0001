/*
 * Places each little plushie with the Game harness and checks that the block matches the item and
 * the held stack is used up. It then uses the block and checks which sound was recorded and where.
 * The plain plushie stays silent, and each voiced one plays its own voice at the block's centre.
 * Only Verity refuses an immediate second use, until 126 ticks have passed.
 */
package fr.drasator.block;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.init.ModBlocks;
import fr.drasator.init.ModItems;
import fr.drasator.init.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Game;

class LittlePlushieBlockTest {

    @Test
    void aPlacedPlushieSpeaksItsVoiceAndVerityDoesNotTalkOverItself() throws Exception {
        GameDir.fresh();
        Game game = Game.start();
        List<Level.PlayedSound> sounds = game.level.world().sounds;
        List<Item> items = List.of(ModItems.LITTLE_PLUSHIE.get(), ModItems.LITTLE_STEVE.get(), ModItems.LITTLE_ORI.get(),
                ModItems.LITTLE_APPLICATION.get(), ModItems.LITTLE_VERITY.get());
        List<SoundEvent> voices = List.of(ModSounds.LITTLE_STEVE.get(), ModSounds.LITTLE_ORI.get(),
                ModSounds.LITTLE_APPLICATION.get(), ModSounds.LITTLE_VERITY.get());
        for (int i = 0; i < items.size(); i++) {
            // Plushies sit two blocks apart along x at z 3, one above the ground, placed by using
            // the block below from above.
            BlockPos at = new BlockPos(2 * i, Game.GROUND + 1, 3);
            game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(items.get(i)));
            game.use(at.m_7495_(), Direction.UP);
            assertSame(((BlockItem) items.get(i)).m_40614_(), game.level.m_8055_(at).m_60734_());
            assertTrue(game.player.m_21120_(InteractionHand.MAIN_HAND).m_41619_());
            game.use(at, Direction.UP);
            // The first item has no voice, so the sound list stays empty.
            if (i == 0) {
                assertTrue(sounds.isEmpty());
                continue;
            }
            Level.PlayedSound heard = sounds.get(sounds.size() - 1);
            assertEquals(voices.get(i - 1), heard.sound());
            assertEquals(Vec3.m_82512_(at), new Vec3(heard.x(), heard.y(), heard.z()));
            game.use(at, Direction.UP);
            // The first three voiced plushies each speak twice, so the count reaches 2, 4 and 6.
            // Verity at i = 4 refuses the second use, which leaves 7 rather than 8.
            assertEquals(i < 4 ? 2 * i : 2 * i - 1, sounds.size());
        }
        BlockPos verity = new BlockPos(8, Game.GROUND + 1, 3);
        // After 125 ticks Verity is still talking and the count stays 7. One more tick lets it
        // speak and the count reaches 8, and the block is still Verity afterwards.
        game.tick(125).use(verity, Direction.UP);
        assertEquals(7, sounds.size());
        game.tick(1).use(verity, Direction.UP);
        assertEquals(8, sounds.size());
        assertSame(ModBlocks.LITTLE_VERITY.get(), game.level.m_8055_(verity).m_60734_());
    }
}
