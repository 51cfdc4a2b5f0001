/*
 * Checks the little stalker's two placements after the opening phase: peeking over the rim of a
 * shaft the player looks up at, or lying on a ledge above him. It also checks how each placement
 * survives a save and reload, and what makes it leave. Before each roll the player spends time in
 * creative so the previous sighting's cooldown passes, and the PASSING seed makes the roll
 * succeed.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.entity.LittleStalkerEntity;
import fr.drasator.init.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

class LittleStalkerTest {
    private static Game game;

    @BeforeAll
    static void afterTheOpeningPhase() throws Exception {
        game = afterOpening();
    }

    /** The saved creature as the world loads it back. */
    private static LittleStalkerEntity loaded(CompoundTag saved) {
        // The saved data is read before the entity joins the level, so it enters already in its
        // saved state.
        LittleStalkerEntity entity = ModEntities.LITTLE_STALKER.get().m_20615_(game.level);
        entity.m_20258_(saved);
        game.level.m_7967_(entity);
        return entity;
    }

    private static void assertNear(Vec3 expected, Vec3 actual) {
        assertTrue(expected.m_82554_(actual) < 0.01, expected + " ~ " + actual);
    }

    @Test
    void lookingUpAShaftHeSeesItPeekOverTheRimAndItOutlivesASaveUntilItsTime() {
        creative(game, 2400); // past the cooldown of an earlier sighting
        // Clearing x 0, z 0 from y 50 to 63 makes a one-block shaft. The player stands at its
        // bottom with pitch -90, looking straight up.
        box(game, new BlockPos(0, 50, 0), new BlockPos(0, 63, 0), AIR);
        game.moveTo(0.5, 50, 0.5, 0, -90);
        LittleStalkerEntity peeking = roll(game, 180, 0, PASSING, () -> all(game, LittleStalkerEntity.class)).get(0);
        assertTrue(peeking.isPeeking());
        assertEquals(Direction.SOUTH, peeking.getAttachmentFace()); // on the north rim, toward the shaft
        // z -0.01 lies just north of the shaft's column, which spans z 0 to 1.
        assertNear(new Vec3(0.5, 63.78, -0.01), peeking.m_20182_());

        game.tick(50);
        CompoundTag saved = peeking.m_20240_(new CompoundTag());
        // Removed with the unload reason, as a chunk unload would do.
        peeking.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        LittleStalkerEntity again = loaded(saved);
        assertTrue(again.isPeeking() && again.getAttachmentFace() == Direction.SOUTH && again.isWatchingFor(game.player));
        // 50 + 145 = 195 ticks: it is still there and has not moved since the reload. Ten more
        // ticks take it past 200.
        game.tick(145);
        assertNear(peeking.m_20182_(), again.m_20182_());
        assertFalse(again.m_213877_());
        game.tick(10);
        assertTrue(again.m_213877_(), "its 200 ticks are up");
    }

    @Test
    void onALedgeAboveItLiesUntilItsSupportGoesOrHeComesTooCloseOrGoesTooFar() {
        creative(game, 2400); // past the cooldown of an earlier sighting
        BlockPos top = new BlockPos(40, 70, 9);
        // A plank pillar at x 40, z 9 rises from y 64 to 70. The player stands south of it at z
        // 0.5, looking up.
        box(game, new BlockPos(40, 64, 9), top, PLANKS);
        game.moveTo(40.5, 64, 0.5, 0, -30);
        LittleStalkerEntity lying = roll(game, 180, 0, PASSING, () -> all(game, LittleStalkerEntity.class)).get(0);
        assertFalse(lying.isPeeking());
        assertNear(new Vec3(40.5, 70.45, 10.08), lying.m_20182_());
        CompoundTag saved = lying.m_20240_(new CompoundTag());
        // Breaking the top block removes the creature within one tick.
        game.breakBlock(top).tick(1);
        assertTrue(lying.m_213877_(), "its support broken");

        game.place(top, PLANKS);
        LittleStalkerEntity near = loaded(saved);
        game.tick(1);
        assertFalse(near.m_213877_());
        // From (40.5, 66, 8.5) to (40.5, 70.45, 10.08) is about 4.7 blocks, which is inside 5.5.
        game.moveTo(40.5, 66, 8.5, 0, -30).tick(1);
        assertTrue(near.m_213877_(), "within 5.5 blocks");

        LittleStalkerEntity far = loaded(saved);
        // At z -12.5 the player is about 23.5 blocks from it, which is too far.
        game.moveTo(40.5, 64, -12.5, 0, -30).tick(1);
        assertTrue(far.m_213877_(), "20 blocks off");
    }
}
