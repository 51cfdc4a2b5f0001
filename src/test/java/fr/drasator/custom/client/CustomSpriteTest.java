/*
 * Renders test-spawned creatures through the client's entity renderer into a recorder. It checks
 * which texture each one draws and the quad's width, covering texture slots, animation frames,
 * explicit width and placeholder fallbacks. A second test calls AnimationDef.frameAt with ages in
 * ticks for each mode.
 */
package fr.drasator.custom.client;

import static fr.drasator.custom.InWorld.def;
import static fr.drasator.custom.InWorld.png;
import static fr.drasator.custom.InWorld.testSpawn;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.def.AnimationDef;

import java.nio.file.Files;
import java.util.stream.IntStream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import standin.Game;

class CustomSpriteTest {

    private static Game game;

    /** Draws the creature as the client does; the recorder keeps its textures and vertices. */
    private static MultiBufferSource.Recorder draw(String id, float partialTick) {
        Entity e = testSpawn(game, id);
        MultiBufferSource.Recorder recorder = new MultiBufferSource.Recorder();
        game.mc.entityRenderDispatcher().<Entity>rendererFor(e.m_6095_()).m_7392_(e, 0, partialTick, new PoseStack(), recorder, 0xF000F0);
        return recorder;
    }

    private static String texture(String id, float partialTick) {
        return draw(id, partialTick).requested().get(0).texture().m_135815_();
    }

    private static float width(String id) {
        MultiBufferSource.Recorder r = draw(id, 0);
        // The first two recorded vertices span the quad's width.
        return r.positions().get(0).distance(r.positions().get(1));
    }

    @Test
    void theRendererDrawsTheSpriteOfTheCurrentClip() throws Exception {
        GameDir.fresh();
        png("look/tall.png", 32, 64);
        png("look/wide.png", 64, 32);
        png("look/a.png", 16, 16);
        png("look/b.png", 16, 16);
        Files.write(CustomPaths.textures().resolve("look/broken.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2});
        String scare = "{\"behavior\":\"jumpscare\",\"appearance\":{\"render_height\":2,\"texture\":\"look/tall.png\",";
        def("slot", scare + "\"textures\":{\"jumpscare\":\"look/wide.png\"}}}");
        def("anim", scare + "\"textures\":{\"jumpscare\":\"look/wide.png\"},"
                + "\"animations\":{\"jumpscare\":{\"frames\":[\"look/a.png\",\"look/b.png\"],\"fps\":60}}}}");
        def("idle", scare + "\"animations\":{\"idle\":{\"frames\":[\"look/b.png\"]}}}}");
        def("plain", scare + "\"render_width\":1.5}}");
        def("broken", scare + "\"textures\":{\"jumpscare\":\"look/broken.png\"}}}");
        def("bare", "{\"behavior\":\"jumpscare\"}");
        def("door", "{\"behavior\":\"drasator\",\"appearance\":{\"textures\":{\"body\":\"look/wide.png\"}}}");
        game = Game.start();

        assertEquals("custom/look/wide.png", texture("slot", 0));
        // render_height 2 times the 64:32 aspect of wide.png gives 4.
        assertEquals(4.0F, width("slot"), 1e-4, "twice its height, as the image is twice as wide");
        assertEquals("custom/look/a.png", texture("anim", 0));
        // At 60 fps a frame lasts a third of a tick, so half a tick on, the second frame is drawn.
        assertEquals("custom/look/b.png", texture("anim", 0.5F));
        assertEquals("custom/look/b.png", texture("idle", 0));
        assertEquals("custom/look/tall.png", texture("plain", 0));
        // An explicit render_width overrides the aspect, which for the 32x64 tall.png would give 2
        // × 0.5 = 1.
        assertEquals(1.5F, width("plain"), 1e-4);
        // An unreadable image and a definition without appearance both draw the placeholder.
        assertEquals("custom/placeholder", texture("broken", 0));
        assertEquals("custom/placeholder", texture("bare", 0));
        assertEquals("custom/look/wide.png", texture("door", 0));
    }

    private static int[] frames(String json, float... ages) {
        AnimationDef anim = AnimationDef.fromJson(JsonParser.parseString(json).getAsJsonObject());
        return IntStream.range(0, ages.length).map(i -> anim.frameAt(ages[i])).toArray();
    }

    /**
     * Ages are in ticks. A loop of three frames at 10 fps wraps at age 6, and a negative age reads
     * as frame 0.
     */
    @Test
    void theFrameFollowsTheAgeByMode() {
        // At 10 fps a frame lasts 2 ticks.
        assertArrayEquals(new int[] {0, 0, 1, 2, 0, 0}, frames("{\"frames\":[\"a\",\"b\",\"c\"],\"fps\":10}", 0, 1.9F, 2, 4, 6, -3));
        // At 20 fps one frame lasts a tick, and ping-pong runs 0 to 3 and back without repeating
        // the ends.
        assertArrayEquals(new int[] {0, 1, 2, 3, 2, 1, 0, 1}, frames("{\"frames\":[\"a\",\"b\",\"c\",\"d\"],\"fps\":20,\"mode\":\"ping-pong\"}", 0, 1, 2, 3, 4, 5, 6, 7));
        // Once mode holds the last frame however old the clip is.
        assertArrayEquals(new int[] {0, 1, 2, 2}, frames("{\"frames\":[\"a\",\"b\",\"c\"],\"fps\":20,\"mode\":\"once\"}", 0, 1, 2, 50));
        // A single string counts as a one-frame list.
        assertArrayEquals(new int[] {0, 0}, frames("{\"frames\":\"a\",\"fps\":60}", 0, 99));
        // With fps 0 and an unrecognised mode a frame is still chosen, changing between ages 199
        // and 200.
        assertArrayEquals(new int[] {0, 1}, frames("{\"frames\":[\"a\",\"b\"],\"fps\":0,\"mode\":\"bounce\"}", 199, 200));
        // Only blank frame names yields no animation at all.
        assertNull(AnimationDef.fromJson(JsonParser.parseString("{\"frames\":[\" \"]}").getAsJsonObject()));
    }
}
