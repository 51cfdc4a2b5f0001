/*
 * Checks when a Cave Stalker appears and what makes it leave. A roll with the PASSING seed places
 * it 24 to 44 blocks away with a crack sound. It then stands still, and one second of being stared
 * at makes it leave. Separately, a nearby torch, the player coming within 4 blocks, or three
 * minutes of waiting each make an egg-hatched stalker leave.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.entity.CaveStalkerEntity;
import fr.drasator.init.ModItems;
import fr.drasator.init.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class CaveStalkerTest {
    private static Game game;

    @BeforeAll
    static void caveAfterTheOpeningPhase() throws Exception {
        game = afterOpening();
        cave(game);
    }

    private static CaveStalkerEntity hatched(int x, int z) {
        // The egg is used on a floor block at y 39 and given one tick to spawn. get(0) relies on
        // earlier stalkers already having left.
        useEgg(game, ModItems.CAVE_STALKER_SPAWN_EGG.get(), new BlockPos(x, 39, z));
        game.tick(1);
        return all(game, CaveStalkerEntity.class).get(0);
    }

    @Test
    void itAppearsFarOffCracksStandsStillAndLeavesWhenStaredAt() {
        game.moveTo(0.5, 40, 0.5, 0, 0);
        CaveStalkerEntity stalker = roll(game, 1360, 0, PASSING, () -> all(game, CaveStalkerEntity.class)).get(0);
        double distance = stalker.m_20270_(game.player);
        assertTrue(distance > 23 && distance < 45, "24 to 44 blocks away: " + distance);
        Vec3 at = stalker.m_20182_();
        game.tick(1);
        // The crack sound must come from its x, which ties the sound to this stalker.
        assertTrue(game.level.world().sounds.stream().anyMatch(s -> s.sound() == ModSounds.CRACK.get() && s.x() == at.f_82479_));
        game.tick(40);
        assertEquals(at, stalker.m_20182_(), "stands still");

        // He looks one block above its position. Nineteen ticks of that are not enough, and the
        // twentieth tick makes it leave.
        game.lookAt(at.m_82520_(0, 1, 0)).tick(19);
        assertFalse(stalker.m_213877_());
        game.tick(1);
        assertTrue(stalker.m_213877_(), "stared at for a second");
    }

    @Test
    void aLightNearItThePlayerCloseOrItsTimeMakeItLeave() {
        game.moveTo(0.5, 40, 0.5, 180, 0); // looking away, north
        CaveStalkerEntity lit = hatched(10, 0);
        // The torch at x 18 is 8 blocks from the stalker hatched at x 10.
        game.place(new BlockPos(18, 40, 0), Blocks.f_50081_.m_49966_()).tick(1);
        assertTrue(lit.m_213877_(), "a torch 8 blocks off");
        // The torch is removed so it cannot drive off the stalkers hatched next.
        game.breakBlock(new BlockPos(18, 40, 0));

        CaveStalkerEntity approached = hatched(-10, 0);
        // At x -5 he is still more than 4 blocks from the stalker; at x -6.5 he is within 4.
        game.moveTo(-5, 40, 0.5, 180, 0).tick(1);
        assertFalse(approached.m_213877_());
        game.moveTo(-6.5, 40, 0.5, 180, 0).tick(1);
        assertTrue(approached.m_213877_(), "within 4 blocks");

        CaveStalkerEntity waiting = hatched(0, 20);
        // Counting the hatch tick, it is still there at 3591 ticks and gone by 3601, which is 3600
        // ticks or three minutes at 20 ticks a second.
        game.tick(3590);
        assertFalse(waiting.m_213877_());
        game.tick(10);
        assertTrue(waiting.m_213877_(), "after three minutes");
    }
}
