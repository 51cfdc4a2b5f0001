package fr.drasator.entity;

import static fr.drasator.entity.Encounters.*;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.init.ModSounds;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

import standin.Game;

class OrimmyTest {
    static final BlockPos BED = new BlockPos(2, 64, 2);

    /** The Enemyte chest by its rule: the player's bed, night; the handler rolls at once, then every 900 ticks. */
    static BlockPos enemyteChest(Game g, long k) {
        g.place(BED, Blocks.f_50066_.m_49966_());
        g.sleep(BED).wake();
        g.moveTo(4.5, 64, 4.5, 0, 0).time(18000);
        // An offset taken from the current time makes the roll fall on the very next tick, with no
        // waiting.
        return roll(g, 900, (int) ((g.level.m_46467_() + 1) % 900), k,
                () -> g.level.blockEntities().keySet().stream().findFirst().orElse(null));
    }

    /** Takes every stack out of the container into the player's inventory. */
    static void takeAll(Game g, Container chest) {
        for (int i = 0; i < chest.m_6643_(); i++) {
            // Each stack is moved, then its slot emptied, so the chest ends empty.
            if (!chest.m_8020_(i).m_41619_()) g.player.m_150109_().m_36054_(chest.m_8020_(i));
            chest.m_6836_(i, ItemStack.f_41583_);
        }
    }

    /** A cave room 25 x 25, three blocks high, its floor at y 39, under the player. */
    static void cave(Game g) {
        // -12 to 12 gives 25 blocks; 40 to 42 gives three.
        fill(g, new BlockPos(-12, 40, -12), new BlockPos(12, 42, 12), null);
    }

    @Test
    void theGemTakenFromItsChestUnleashesOrimmyInTheCaves() throws Exception {
        Game g = start();
        BlockPos first = enemyteChest(g, 59);
        // After 12000 ticks, ten minutes, the next tick must remove the chest and drop nothing.
        g.level.world().gameTime += 12000;                       // left alone ten minutes, it goes with its gem
        g.tick(1);
        assertFalse(g.level.m_7702_(first) instanceof Container);
        assertTrue(g.level.entities().stream().noneMatch(e -> e instanceof ItemEntity));
        // A second roll with the same k places a chest by the rules: 5 to 20 blocks from the bed,
        // at y 64.
        BlockPos pos = enemyteChest(g, 59);
        double d = Math.sqrt(pos.m_123331_(BED));
        assertTrue(d >= 5 && d <= 20 && pos.m_123342_() == 64, pos.toString());
        Container chest = (Container) g.level.m_7702_(pos);
        // The chest holds exactly one enemyte and nothing else.
        assertEquals(List.of("1 lctwixxel:enemyte"), IntStream.range(0, chest.m_6643_())
                .mapToObj(chest::m_8020_).filter(s -> !s.m_41619_()).map(ItemStack::toString).toList());

        takeAll(g, chest);
        g.tick(1);
        // The three chat lines must all arrive within 60 ticks.
        until(g, 60, () -> g.player.chat.size() == 3);
        assertEquals(List.of("<Orimmy> You stole my gem...", "<Orimmy> Now you Will", "<Orimmy> PAY"),
                g.player.chat.stream().map(Component::getString).toList());
        g.tick(1);
        assertTrue(g.player.m_21023_(MobEffects.f_216964_));
        assertTrue(g.mc.m_91106_().played().stream().anyMatch(s -> s.event() == ModSounds.ORIMMY_SPAWN.get()));
        // A fill whose top alpha byte is over 200 is nearly opaque; the camera must be tilted too.
        assertTrue(g.mc.lastFrame().fills().stream().anyMatch(c -> c >>> 24 > 200) && g.cameraRoll != 0.0F);

        // Down in a cave, Orimmy comes; it sees him, warns, then chases him.
        cave(g);
        g.moveTo(0.5, 40, 0.5, 0, 0);
        // It must appear 9 to 23 blocks away.
        OrimmyEntity orimmy = roll(g, 300, 0, 48, () -> find(g, OrimmyEntity.class));
        double at = Math.sqrt(orimmy.m_20183_().m_123331_(g.player.m_20183_()));
        assertTrue(at >= 9 && at <= 23, "at " + at);
        // The warning starts within 5 ticks, and its text and sound show one tick later.
        until(g, 5, () -> orimmy.getWarningTicks() > 0);
        g.tick(1);
        assertTrue(g.shown().contains("U stole my gem...") && playing(g, ModSounds.ORIMMY_SPAWN.get()));
        until(g, 61, orimmy::isChasing);
        g.tick(1);
        assertTrue(playing(g, ModSounds.ORIMMY_CHASE.get()));

        // He walls himself in: it runs into the wall and climbs it.
        BlockPos p = g.player.m_20183_();
        // A 5 x 5 stone box minus its 3 x 3 inside leaves a one-block wall around him, three high.
        fill(g, p.m_7918_(-2, 0, -2), p.m_7918_(2, 2, 2), Blocks.f_50069_.m_49966_());
        fill(g, p.m_7918_(-1, 0, -1), p.m_7918_(1, 2, 1), null);
        until(g, 100, orimmy::m_6147_);
        ResourceLocation glitch = new ResourceLocation("lctwixxel", "textures/entity/entities/orimmy_glitch.png");
        until(g, 100, () -> g.mc.lastFrame().textures().contains(glitch));

        // While the chase goes on, his client opens his inventory on him sooner or later.
        for (int t = 0; t < 8000 && !(g.screen() instanceof InventoryScreen); t++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        assertInstanceOf(InventoryScreen.class, g.screen());
        // With the screen closed, within 700 ticks Orimmy must be gone and the player still alive.
        g.mc.m_91152_(null);
        until(g, 700, () -> !orimmy.m_6084_());
        assertTrue(g.player.m_6084_());
    }
}
