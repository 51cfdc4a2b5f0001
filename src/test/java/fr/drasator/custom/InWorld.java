package fr.drasator.custom;

import fr.drasator.custom.entity.ICustomEntity;
import fr.drasator.custom.net.CustomNetworking;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.world.entity.Entity;

import standin.Game;

/** What a server owner drops into config/duskhollow/, and the panel's test spawn. */
public final class InWorld {

    private InWorld() { }

    /** Writes entities/&lt;id&gt;.json. */
    public static void def(String id, String json) throws IOException {
        Files.createDirectories(CustomPaths.entities());
        // The id becomes the file name as given.
        Files.writeString(CustomPaths.entities().resolve(id + ".json"), json);
    }

    /** Writes a blank PNG of that size under textures/. */
    public static Path png(String relative, int width, int height) throws IOException {
        Path file = CustomPaths.textures().resolve(relative);
        // Nested paths such as "look/a.png" need their folders first.
        Files.createDirectories(file.getParent());
        // New pixels are all zero, so the image is fully transparent.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        return file;
    }

    /** Asks the server for a test spawn, as the panel does: the creature stands 6 blocks before the player. */
    public static Entity testSpawn(Game game, String id) {
        CustomNetworking.requestTestSpawn(id);
        List<Entity> all = game.level.entities();
        // This relies on the spawn being appended to the entity list by the time the request
        // returns. Anything else fails loudly rather than handing back a wrong entity.
        Entity last = all.get(all.size() - 1);
        if (!(last instanceof ICustomEntity custom) || !id.equals(custom.getDefinitionId())) {
            throw new IllegalStateException("No test spawn of " + id);
        }
        return last;
    }

    /** The live custom creatures of the level with that definition id. */
    public static List<Entity> live(Game game, String id) {
        return game.level.entities().stream()
                .filter(e -> !e.m_213877_() && e instanceof ICustomEntity c && id.equals(c.getDefinitionId())).toList();
    }
}
