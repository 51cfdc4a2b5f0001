package fr.drasator.custom.events;

import static fr.drasator.custom.InWorld.def;
import static fr.drasator.custom.InWorld.testSpawn;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.GameDir;
import fr.drasator.custom.entity.CustomDrasatorEntity;
import fr.drasator.init.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Game;

class CustomEventSheetTest {

    @Test
    void eachActionOfTheSheetRunsOnItsTrigger() throws Exception {
        GameDir.fresh();
        def("sheet", """
                {"behavior":"passive","sounds":{"scream":"crack"},
                 "presentation":{"trigger":"on_spawn","effect":"minecraft:blindness","effect_seconds":2,"title":"&4Hi","subtitle":"&7there","message":"&cChat"},
                 "events":{"on_spawn":[{"type":"explode"},{"type":"sound","value":"nothing_here"},{"type":"sound","value":"scream"},
                   {"type":"sound","value":"knock"},{"type":"particle","value":"minecraft:smoke","amount":12},
                   {"type":"effect","value":"minecraft:nausea","amount":3},{"type":"message","value":"&5whisper"},
                   {"type":"message","value":"too far","radius":2},{"type":"title","value":"&6T"},{"type":"subtitle","value":"S"},
                   {"type":"teleport","amount":3},{"type":"screen_fade","amount":2},{"type":"despawn"}]}}""");
        def("door", """
                {"behavior":"drasator","presentation":{"title":"&4DOOR"},
                 "events":{"on_player_detected":[{"type":"message","value":"seen"}],"on_chase":[{"type":"message","value":"&4knock"}],
                   "on_despawn":[{"type":"message","value":"gone"}]}}""");
        Game game = Game.start();
        // Clearing the recorded sounds first means the list asserted below holds only what the
        // spawn's actions played.
        game.level.world().sounds.clear();

        Entity sheet = testSpawn(game, "sheet");
        // Of explode and the three sound actions, only two sounds are heard, in order: scream,
        // which the sounds table maps to crack, then knock; the unknown name nothing_here plays
        // nothing and explode adds nothing to this list.
        assertEquals(List.of(ModSounds.CRACK.get(), ModSounds.KNOCK.get()),
                game.level.world().sounds.stream().map(Level.PlayedSound::sound).toList());
        // The first recorded particle burst is the smoke action, with its amount of 12 as the
        // count.
        ServerLevel.SentParticles smoke = game.level.particles.get(0);
        assertSame(ParticleTypes.f_123762_, smoke.particle());
        assertEquals(12, smoke.count());
        // Effect durations are counted in ticks at 20 a second, so the 3 and 2 seconds given in
        // the sheet come out as 60 and 40.
        assertEquals(60, game.player.m_21124_(MobEffects.f_19604_).m_19557_());
        assertEquals(40, game.player.m_21124_(MobEffects.f_19610_).m_19557_());
        assertEquals(40, game.player.m_21124_(MobEffects.f_216964_).m_19557_());
        List<String> chat = game.player.chat.stream().map(Component::getString).toList();
        // The & colour codes of the definition arrive as section-sign codes, so "&cChat" reads
        // back with the section sign in place of the ampersand.
        assertTrue(chat.containsAll(List.of("\u00a7cChat", "\u00a75whisper")), chat.toString());
        // The message limited to a radius of 2 does not reach the player.
        assertFalse(chat.contains("too far"));
        // Title packets come in this order: the presentation's title, then the title action's,
        // then one more with empty text.
        assertEquals(List.of("\u00a74Hi", "\u00a76T", ""), game.player.f_8906_.sent.stream()
                .filter(p -> p instanceof ClientboundSetTitleTextPacket).map(p -> ((ClientboundSetTitleTextPacket) p).text().getString()).toList());
        // Subtitles follow the same order: first the presentation's, then the subtitle action's
        // plain "S", which has no colour code.
        assertEquals(List.of("\u00a77there", "S"), game.player.f_8906_.sent.stream()
                .filter(p -> p instanceof ClientboundSetSubtitleTextPacket).map(p -> ((ClientboundSetSubtitleTextPacket) p).text().getString()).toList());
        // The teleport action with amount 3 leaves the sheet exactly 3 blocks from the player over
        // the two coordinates compared, within 1e-6.
        assertEquals(3.0, Math.hypot(sheet.m_20185_() - game.player.m_20185_(), sheet.m_20189_() - game.player.m_20189_()), 1e-6);
        assertTrue(sheet.m_213877_());

        // The Drasator kind: seen at the door, knocking at the window behind the player, gone once it breaks.
        game.player.chat.clear();
        // This block is the window named in the comment above, placed at z -4 behind the player.
        game.place(new BlockPos(0, 65, -4), Blocks.f_50185_.m_49966_());
        CustomDrasatorEntity door = (CustomDrasatorEntity) testSpawn(game, "door");
        // The loop runs for at most 500 ticks and stops early once the flag tested on the door
        // turns true.
        for (int i = 0; i < 500 && !door.m_213877_(); i++) {
            game.tick(1);
            // The player turns to look one block above the door's position only once the door
            // reaches the window-idle phase; the earlier phases run without being looked at.
            if (door.getPhase() >= CustomDrasatorEntity.PHASE_WINDOW_IDLE) game.lookAt(door.m_20182_().m_82520_(0, 1, 0));
        }
        // Lines starting with the "d" colour code are filtered out, so only the definition's three
        // messages are compared, in trigger order: detected, chase, despawn.
        assertEquals(List.of("seen", "\u00a74knock", "gone"), game.player.chat.stream().map(Component::getString)
                .filter(s -> !s.startsWith("\u00a7d")).toList());
        // The door's presentation sets no trigger, and its title is still sent; the assertion
        // message names on_player_detected as the trigger that sends it.
        assertTrue(game.player.f_8906_.sent.stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket t
                && t.text().getString().equals("\u00a74DOOR")), "its presentation, on on_player_detected");
    }
}
