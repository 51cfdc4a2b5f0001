/*
 * Checks texture transfer between server and client on a shared folder. A seeded noise PNG big
 * enough to need several chunks is written, and its modification time is set to 0. The join must
 * fetch nothing. An explicit request must rewrite the file byte for byte from the chunks and drop
 * the texture the renderer had registered. A chunk whose hash does not match must be refused.
 */
package fr.drasator.custom.net;

import static fr.drasator.custom.InWorld.def;
import static org.junit.jupiter.api.Assertions.*;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.GameDir;
import fr.drasator.custom.client.CustomTextureManager;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Random;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.Test;

import standin.Game;

class TextureRoundTripTest {

    @Test
    void theJoinFetchesNothingFromItsOwnServerARequestedTextureComesBackInChunksAndAWrongHashIsRefused() throws Exception {
        GameDir.fresh();
        BufferedImage noise = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        // Seeded random noise barely compresses, so the 128 by 128 PNG exceeds two chunks and the
        // transfer takes at least three.
        Random random = new Random(7);
        for (int y = 0; y < 128; y++) for (int x = 0; x < 128; x++) noise.setRGB(x, y, random.nextInt());
        Path file = CustomPaths.textures().resolve("moth/noise.png");
        Files.createDirectories(file.getParent());
        ImageIO.write(noise, "png", file.toFile());
        byte[] bytes = Files.readAllBytes(file);
        assertTrue(bytes.length > 2 * TextureSync.CHUNK_BYTES);
        // With the modification time at 0, any rewrite of the file shows up.
        Files.setLastModifiedTime(file, FileTime.fromMillis(0));
        def("moth", "{\"behavior\":\"passive\",\"appearance\":{\"texture\":\"moth/noise.png\"}}");

        Game game = Game.start();
        // Client and server use the same folder, so after the join nothing is wanted and the file
        // is untouched.
        assertEquals(0, TextureSync.totalWanted());
        assertEquals(FileTime.fromMillis(0), Files.getLastModifiedTime(file), "the client shares the server's folder");

        ResourceLocation shown = CustomTextureManager.load("moth/noise.png").location();
        assertTrue(game.mc.m_91097_().registered().containsKey(shown));
        // The request on the lctwixxel:custom channel sends the texture back, and the checks below
        // read the result at once.
        NetworkRegistry.channels().get(new ResourceLocation("lctwixxel", "custom"))
                .sendToServer(new CustomNetworking.RequestTexture("moth/noise.png"));
        assertNotEquals(FileTime.fromMillis(0), Files.getLastModifiedTime(file), "rebuilt from the chunks");
        assertArrayEquals(bytes, Files.readAllBytes(file));
        assertEquals(0, TextureSync.pendingCount());
        // The rebuilt texture is no longer registered, so the renderer has to load it again.
        assertFalse(game.mc.m_91097_().registered().containsKey(shown), "the renderer reads it again");

        // A receive of 3 bytes is begun with the hash of {1, 2, 4}; the chunk {1, 2, 3} hashes
        // differently, so it is refused and no file is written.
        TextureSync.beginReceive("moth/bad.png", 3, TextureSync.sha256(new byte[] {1, 2, 4}));
        assertFalse(TextureSync.acceptChunk("moth/bad.png", 0, new byte[] {1, 2, 3}));
        assertFalse(Files.exists(CustomPaths.resolveTexture("moth/bad.png")));
    }
}
