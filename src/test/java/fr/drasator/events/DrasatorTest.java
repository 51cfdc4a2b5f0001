/*
 * Plays a full Drasator attack. It knocks at the door behind a player who is indoors facing the
 * window, opens the door and refuses his clicks on it. It pins him when he sees it, then breaks in
 * through the window he looks at, leaving him with an effect. A second, far-off player is used to
 * check that none of this touches anyone else. house builds the room and is shared with
 * DrasatorRulesTest, and open reports whether both door halves are open. Finally, its egg puts it
 * behind the shut door, which it opens, and it dies from damage.
 */
package fr.drasator.events;

import static fr.drasator.entity.Encounters.roll;
import static fr.drasator.events.Creatures.sounds;
import static fr.drasator.events.SeededWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import fr.drasator.custom.GameDir;
import fr.drasator.entity.DrasatorEntity;
import fr.drasator.init.ModItems;
import fr.drasator.init.ModSounds;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

import standin.Game;

class DrasatorTest {
    /**
     * The window is in the north wall, z 0, opposite the door in the south wall, z 6.
     */
    static final BlockPos DOOR = new BlockPos(3, 64, 6), WINDOW = new BlockPos(3, 65, 0);

    /** A plank room from (0, 64, 0) to (6, 66, 6), its oak door in the south wall, a roof if asked. */
    static void house(Game game, boolean roof) {
        for (int x = 0; x <= 6; x++) for (int z = 0; z <= 6; z++) {
            if (roof) game.place(new BlockPos(x, 67, z), Blocks.f_50705_.m_49966_());
            // x % 6 == 0 or z % 6 == 0 picks out the border of the 7x7 square. For example, (3, 6)
            // is wall and (3, 3) is interior.
            for (int y = 64; y <= 66; y++) if (x % 6 == 0 || z % 6 == 0) game.place(new BlockPos(x, y, z), Blocks.f_50705_.m_49966_());
        }
        // The door replaces the wall plank at (3, 64, 6). The upper half is placed explicitly
        // above it.
        game.place(DOOR, Blocks.f_50154_.m_49966_());
        game.place(DOOR.m_7494_(), Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
    }

    static boolean open(Game game) {
        // The door counts as open only when both halves report the open property.
        return game.level.m_8055_(DOOR).m_61143_(DoorBlock.f_52727_) && game.level.m_8055_(DOOR.m_7494_()).m_61143_(DoorBlock.f_52727_);
    }

    @Test
    void itKnocksAtTheDoorBehindThePlayerThenBreaksInAtTheWindow() throws Exception {
        GameDir.fresh();
        Game game = Game.start().time(8000);
        house(game, true);
        game.place(WINDOW, Blocks.f_50058_.m_49966_());
        game.moveTo(3.5, 64, 3.5, 180, 0);                        // inside, facing the window: the door is behind him
        game.level.world().gameTime = 30097;
        DrasatorEntity drasator = roll(game, 140, 0, PASSING, () -> all(game, DrasatorEntity.class)).get(0);
        // z 7.55 is just south of the south wall, on the far side of the door.
        assertEquals(7.55, drasator.m_20189_(), 0.01);             // outside, behind the door
        assertTrue(open(game));
        // Exactly these two sounds, in this order, are heard so far; the saw sound is expected
        // next, at index 2.
        assertEquals(List.of(ModSounds.KNOCK.get(), ModSounds.DOOR_OPEN.get()), sounds(game));
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(game.player, InteractionHand.MAIN_HAND, DOOR);
        // post returns true when the event is cancelled, and the cancellation result tells him
        // FAIL.
        assertTrue(MinecraftForge.EVENT_BUS.post(click));          // his right-click on the open door is refused
        assertEquals(InteractionResult.FAIL, click.getCancellationResult());

        ServerPlayer far = new ServerPlayer(game.server, game.level, new GameProfile(UUID.randomUUID(), "Far"));
        far.m_6034_(100.5, 64, 0.5);                                // another player, far off
        game.level.m_7967_(far);
        game.lookAt(drasator.m_146892_()).tick(1);
        assertEquals(ModSounds.DRASATOR_SAW.get(), sounds(game).get(2));
        game.moveTo(3.5, 64, 1.5, 180, 0);
        far.m_6034_(110.5, 64, 0.5);
        game.tick(1);
        // He was moved to z 1.5, but after one tick he is back at z 3.5.
        assertEquals(3.5, game.player.m_20189_());                  // pinned where he stood
        assertEquals(110.5, far.m_20185_());                        // the far one is not
        game.tick(200);
        assertTrue(drasator.usesWindowAppearance() && drasator.m_20189_() < 0);   // outside the window he looks at
        // Ticks until it reports m_213877_, for at most 300 ticks.
        for (int i = 0; i < 300 && !drasator.m_213877_(); i++) game.tick(1);
        assertTrue(drasator.m_213877_());
        assertTrue(game.level.m_8055_(WINDOW).m_60795_());
        assertTrue(game.player.m_21023_(MobEffects.f_19610_));
        assertFalse(far.m_21023_(MobEffects.f_19610_));
        far.m_146870_();
        List<SoundEvent> heard = sounds(game);
        // Eighteen KNOCK_3 sounds must be heard, and the last sound must be its scream.
        assertEquals(18, Collections.frequency(heard, ModSounds.KNOCK_3.get()));
        assertEquals(ModSounds.DRASATOR_SCREAM.get(), heard.get(heard.size() - 1));

        // Its spawn egg, used in the room, puts it behind the shut door, which it opens; it dies like any creature.
        game.place(DOOR, game.level.m_8055_(DOOR).m_61124_(DoorBlock.f_52727_, false));
        game.place(DOOR.m_7494_(), game.level.m_8055_(DOOR.m_7494_()).m_61124_(DoorBlock.f_52727_, false));
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRASATOR_SPAWN_EGG.get()));
        // The egg is used on the top face of a floor block inside the room, yet the creature
        // appears outside at z 7.55.
        game.use(new BlockPos(3, 63, 5), Direction.UP);
        game.tick(1);
        DrasatorEntity hatched = all(game, DrasatorEntity.class).get(0);
        assertEquals(7.55, hatched.m_20189_(), 0.01);
        assertTrue(open(game));
        // m_6469_ with 40 must return true, and 20 ticks later no Drasator remains.
        assertTrue(hatched.m_6469_(game.player.m_269291_().m_269075_(game.player), 40));
        game.tick(20);
        assertTrue(all(game, DrasatorEntity.class).isEmpty());
    }
}
