/*
 * Checks giveChosenPlushie: each choice from 0 to 4 gives its own item, an index outside that
 * range gives nothing, and a full inventory drops the item beside the player. A plushie is not
 * given when one already exists in the inventory, the second player container, a chest, as a
 * dropped item or as a placed block within loaded chunks. Both tests share one game and one chest,
 * so each test clears whatever it adds.
 */
package fr.drasator.events;

import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.init.ModBlocks;
import fr.drasator.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Each test leaves the world without a plushie. */
class LittlePlushieJoinHandlerTest {
    static Game game;
    /**
     * The chest sits one block above ground near the origin, which keeps it inside the loaded
     * chunks.
     */
    static final BlockPos CHEST = new BlockPos(4, Game.GROUND + 1, -3);

    @BeforeAll
    static void start() throws Exception {
        GameDir.fresh();
        game = Game.start();
        game.place(CHEST, Blocks.f_50087_.m_49966_());
    }

    /** Asks for Little Ori; true when it was given, which is then taken back. */
    static boolean oriGiven() {
        // Choice 2 is Little Ori, the third entry of the order checked in the first test.
        LittlePlushieJoinHandler.giveChosenPlushie(game.player, 2);
        Container inv = game.player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(ModItems.LITTLE_ORI.get())) {
                // Emptying the slot restores the plushie-free state, so the next call can give the
                // plushie again.
                inv.m_6836_(i, ItemStack.f_41583_);
                return true;
            }
        }
        return false;
    }

    @Test
    void eachChoiceGivesItsOwnPlushieOneOutOfRangeNothingAndAFullInventoryDropsIt() {
        Container inv = game.player.m_150109_();
        Item[] own = {ModItems.LITTLE_PLUSHIE.get(), ModItems.LITTLE_STEVE.get(), ModItems.LITTLE_ORI.get(),
                ModItems.LITTLE_APPLICATION.get(), ModItems.LITTLE_VERITY.get()};
        // Slot 0 is checked because the inventory is emptied after each round, so the new plushie
        // lands there.
        for (int choice = 0; choice < own.length; choice++) {
            LittlePlushieJoinHandler.giveChosenPlushie(game.player, choice);
            assertTrue(inv.m_8020_(0).m_150930_(own[choice]), "choice " + choice);
            inv.m_6836_(0, ItemStack.f_41583_);
        }
        // Neither 5 nor -1, each just outside 0..4, may add anything.
        LittlePlushieJoinHandler.giveChosenPlushie(game.player, 5);
        LittlePlushieJoinHandler.giveChosenPlushie(game.player, -1);
        assertTrue(inv.m_7983_());

        // Thirty-six stacks of 64 fill the main inventory, which leaves no room for the plushie.
        for (int i = 0; i < 36; i++) inv.m_6836_(i, new ItemStack(ModItems.ENEMYTE.get(), 64));
        LittlePlushieJoinHandler.giveChosenPlushie(game.player, 4);
        ItemEntity dropped = (ItemEntity) game.level.entities().stream().filter(e -> e instanceof ItemEntity).findFirst().orElseThrow();
        assertTrue(dropped.m_32055_().m_150930_(ModItems.LITTLE_VERITY.get()));
        // The drop must land close to the player.
        assertTrue(dropped.m_20280_(game.player) < 4.0);
        // The drop is removed, the slots are emptied and one tick runs, so the next test starts
        // with no plushie anywhere.
        dropped.m_146870_();
        for (int i = 0; i < 36; i++) inv.m_6836_(i, ItemStack.f_41583_);
        game.tick(1);
    }

    @Test
    void aPlushieCountsInTheInventoryEnderChestAChestOnTheGroundOrPlacedButNotBeyondTheLoadedChunks() {
        ItemStack steve = new ItemStack(ModItems.LITTLE_STEVE.get());
        Container chest = (Container) game.level.m_7702_(CHEST);
        BlockPos near = new BlockPos(-40, Game.GROUND + 1, 30), far = new BlockPos(1000, Game.GROUND + 1, 0);
        // Baseline: with nothing held anywhere, Ori is given.
        assertTrue(oriGiven());

        // Little Steve sits in one place at a time, and each place is emptied before the next, so
        // each check sees only that place.
        game.player.m_150109_().m_6836_(20, steve);
        assertFalse(oriGiven());
        game.player.m_150109_().m_6836_(20, ItemStack.f_41583_);
        game.player.m_36327_().m_6836_(26, steve);
        assertFalse(oriGiven());
        game.player.m_36327_().m_6836_(26, ItemStack.f_41583_);
        chest.m_6836_(13, steve);
        assertFalse(oriGiven());
        chest.m_6836_(13, ItemStack.f_41583_);
        Entity dropped = game.player.m_36176_(steve, false);
        assertFalse(oriGiven());
        dropped.m_146870_();
        // The 40 ticks reach the moment the join's check runs, which is when PlushieChoiceTest
        // sees the screen open. A plushie block about 50 blocks away still counts.
        game.tick(1).place(near, ModBlocks.LITTLE_APPLICATION.get().m_49966_()).tick(40);
        assertNull(game.screen()); // the join's check found it too: no choice is offered
        assertFalse(oriGiven());
        // At x 1000 the block lies outside the loaded chunks, so it no longer counts and Ori is
        // given.
        game.breakBlock(near).place(far, ModBlocks.LITTLE_APPLICATION.get().m_49966_());
        assertTrue(oriGiven());
        game.breakBlock(far);
    }
}
