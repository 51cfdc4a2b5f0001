/*
 * Builds a small plank house with a bed, a wooden door, a stocked chest and a window, then plays a
 * Squatter raid while the player is away. It opens the door and takes from the chest. When he
 * comes back and looks at it, it freezes him, runs two scare phases, and escapes by breaking the
 * window. house is static so SquatterRulesTest can rebuild the same hut, and items counts what the
 * chest still holds.
 */
package fr.drasator.entity;

import static fr.drasator.entity.Encounters.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.init.ModItems;
import fr.drasator.init.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Game;

class SquatterTest {
    /**
     * All three positions lie on or inside the hut's walls. The door sits in the z=6 wall, and the
     * bed and chest are in the hollow 1..5 interior.
     */
    static final BlockPos BED = new BlockPos(2, 64, 2), DOOR = new BlockPos(3, 64, 6), CHEST = new BlockPos(5, 64, 4);

    /** A planks hut (0..6, roof at 67) with a bed slept in by day (no Stalking Night rolls then), a wooden door, a chest holding a sword and 20 plushies, and the window given (or none). */
    static ChestBlockEntity house(Game g, BlockPos window) {
        // A solid 7x4x7 block of planks, hollowed out by the next fill, leaves walls at x and z 0
        // and 6 and a roof at y 67.
        fill(g, new BlockPos(0, 64, 0), new BlockPos(6, 67, 6), Blocks.f_50705_.m_49966_());
        fill(g, new BlockPos(1, 64, 1), new BlockPos(5, 66, 5), null);
        g.place(BED, Blocks.f_50066_.m_49966_());
        g.place(DOOR, Blocks.f_50154_.m_49966_());
        // Each half of the door is placed on its own, so the upper half is set explicitly above
        // the lower one.
        g.place(DOOR.m_7494_(), Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
        if (window != null) g.place(window, Blocks.f_50058_.m_49966_());
        g.place(CHEST, Blocks.f_50087_.m_49966_());
        ChestBlockEntity chest = (ChestBlockEntity) g.level.m_7702_(CHEST);
        chest.m_6836_(0, new ItemStack(ModItems.ENEMYTE_SWORD.get()));
        chest.m_6836_(3, new ItemStack(ModItems.LITTLE_STEVE.get(), 20));
        g.sleep(BED).wake();
        return chest;
    }

    static int items(ChestBlockEntity chest) {
        int n = 0;
        // Sums the stack count of every slot, so the result is the total number of items, not the
        // number of stacks.
        for (int i = 0; i < chest.m_6643_(); i++) n += chest.m_8020_(i).m_41613_();
        return n;
    }

    @Test
    void awayFromHisBedItComesInStealsIsSeenScaresAndEscapesThroughTheWindow() throws Exception {
        Game g = start();
        BlockPos window = new BlockPos(6, 65, 2);
        ChestBlockEntity chest = house(g, window);
        g.time(18000).moveTo(30.5, 64, 2.5, 90, 0);
        // It appears at the bed's column, x and z 2.5, even though the player is at x 30.5.
        SquatterEntity squatter = roll(g, 520, 400, 12, () -> find(g, SquatterEntity.class));
        assertEquals(new Vec3(2.5, 64.58, 2.5), squatter.m_20182_());

        g.tick(1);
        // One tick after it appears, the door's lower half must report the open property and the
        // door-open sound must be heard.
        assertTrue(g.level.m_8055_(DOOR).m_61143_(DoorBlock.f_52727_));
        assertTrue(heard(g, ModSounds.DOOR_OPEN.get()));
        until(g, 100, () -> squatter.getPhase() == SquatterEntity.PHASE_STEALING);
        assertEquals(1, chest.openCount());
        g.tick(90);
        assertTrue(items(chest) < 21);
        assertTrue(playing(g, ModSounds.SQUATTER_ITEM.get()));

        // He comes back and sees it: it freezes him, scares him, and escapes through the window it breaks.
        g.moveTo(1.5, 64, 4.5, 0, 0).lookAt(squatter.m_146892_());
        g.tick(1);
        assertEquals(SquatterEntity.PHASE_FROZEN, squatter.getPhase());
        assertEquals(0, chest.openCount());
        // He is given sideways motion and full forward input. After one tick both must be zero,
        // which shows he is frozen in place.
        g.player.m_20334_(0.3, 0.0, 0.0);
        g.input.f_108567_ = 1.0F;
        g.tick(1);
        assertEquals(Vec3.f_82478_, g.player.m_20184_());
        assertEquals(0.0F, g.input.f_108567_);
        until(g, 60, () -> squatter.getPhase() == SquatterEntity.PHASE_SCARE_1);
        g.tick(1);
        assertTrue(playing(g, ModSounds.SQUATTER_MUSIC.get()));
        until(g, 200, () -> squatter.getPhase() == SquatterEntity.PHASE_SCARE_2);
        g.tick(1);
        assertTrue(heard(g, ModSounds.SQUATTER.get()) && squatter.makesScreenBlack());
        assertTrue(g.player.m_21023_(MobEffects.f_216964_) && g.cameraRoll != 0.0F);
        // It must be gone within 40 ticks of the second scare, leaving the window block as air and
        // its escape sound playing.
        until(g, 40, () -> !squatter.m_6084_());
        assertTrue(g.level.m_8055_(window).m_60795_());
        assertTrue(playing(g, ModSounds.SQUATTER_ESCAPE.get()));
    }
}
