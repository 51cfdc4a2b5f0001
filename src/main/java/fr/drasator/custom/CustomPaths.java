package fr.drasator.custom;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Where the framework keeps its files, all of it under {@code config/duskhollow/}.
 *
 * <p>This is the whole contract a server owner relies on: drop a JSON in
 * {@code entities/}, a PNG in {@code textures/&lt;id&gt;/}, an OGG in
 * {@code sounds/&lt;id&gt;/}, and nothing else needs touching.
 */
public final class CustomPaths {

    /** Folder name under the Forge config directory. */
    public static final String ROOT_NAME = "duskhollow";

    private CustomPaths() { }

    public static Path root() {
        // Resolved on every call rather than cached, so it always follows FMLPaths.CONFIGDIR.
        return FMLPaths.CONFIGDIR.get().resolve(ROOT_NAME);
    }

    public static Path entities() {
        return root().resolve("entities");
    }

    public static Path textures() {
        return root().resolve("textures");
    }

    public static Path sounds() {
        return root().resolve("sounds");
    }

    public static Path exports() {
        return root().resolve("exports");
    }

    public static Path backups() {
        return root().resolve("backups");
    }

    public static Path serverConfig() {
        return root().resolve("server.json");
    }

    public static Path codes() {
        return root().resolve("codes.json");
    }

    public static Path auth() {
        return root().resolve("auth.json");
    }

    public static Path logo() {
        return root().resolve("logo.png");
    }

    /** {@code textures/&lt;id&gt;/} for a single creature. Not created here. */
    public static Path textureDir(String entityId) {
        return textures().resolve(entityId);
    }

    public static Path soundDir(String entityId) {
        return sounds().resolve(entityId);
    }

    /**
     * Turn a relative texture reference into a real file, refusing anything that
     * escapes {@code textures/}, so a path like {@code ../../config/server.json}
     * never resolves.
     *
     * @return the file, or {@code null} if the reference is empty or escapes the folder.
     *         It does not mean the file exists.
     */
    public static Path resolveTexture(String relative) {
        return resolveContained(textures(), relative);
    }

    /** {@link #resolveTexture(String)}, for sounds. */
    public static Path resolveSound(String relative) {
        return resolveContained(sounds(), relative);
    }

    private static Path resolveContained(Path base, String relative) {
        // Null, empty or whitespace-only references give null before any path work.
        if (relative == null || relative.trim().isEmpty()) {
            return null;
        }
        try {
            // Both sides are normalized before startsWith, so "a/../b" is compared as "b".
            // Path.startsWith compares whole name elements, so a sibling folder such as
            // "textures2" is never counted as inside "textures". An absolute reference resolves to
            // itself and fails the check.
            final Path normalizedBase = base.toAbsolutePath().normalize();
            final Path candidate = normalizedBase.resolve(relative.trim()).normalize();
            return candidate.startsWith(normalizedBase) ? candidate : null;
        } catch (RuntimeException e) {
            // An InvalidPathException, thrown for characters the file system rejects, also ends up
            // as null.
            return null;
        }
    }

    /**
     * Create the folder tree. Idempotent.
     */
    public static void ensureDirectories() throws IOException {
        // createDirectories also creates root() as a parent. backups/ is not created here.
        Files.createDirectories(entities());
        Files.createDirectories(textures());
        Files.createDirectories(sounds());
        Files.createDirectories(exports());
    }
}
