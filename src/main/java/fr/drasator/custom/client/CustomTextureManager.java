package fr.drasator.custom.client;

import com.mojang.blaze3d.platform.NativeImage;

import fr.drasator.custom.CustomPaths;
import fr.drasator.custom.def.AnimationDef;
import fr.drasator.custom.def.CustomEntityDefinition;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the custom mobs' textures at runtime from files on disk, registers
 * them as dynamic textures and caches them by path.
 *
 * <p>Failures are logged once and remembered, so a missing file is not read
 * again on every frame. Textures wider or taller than {@link #MAX_DIMENSION}
 * are refused.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class CustomTextureManager {

    private static final Logger LOGGER = LogManager.getLogger("LcTwixxel/Textures");

    /** Largest accepted width or height of a texture, in pixels. */
    private static final int MAX_DIMENSION = 4096;

    /**
     * Loaded sprites by normalized relative path; resource-pack sprites are
     * keyed with a {@code '#'} prefix, absolute-path ones with {@code '@'}.
     */
    private static final Map<String, Sprite> CACHE = new HashMap<>();

    /** Keys that failed to load, so the disk is not read again for them. */
    private static final Set<String> FAILED = new HashSet<>();

    /** The textures registered with the TextureManager, released by {@link #invalidateAll}. */
    private static final List<ResourceLocation> REGISTERED = new ArrayList<>();

    /** The fallback texture, generated in memory. */
    private static Sprite placeholder;

    private CustomTextureManager() {
    }

    /**
     * A texture registered in the TextureManager, with its size in pixels.
     */
    public static final class Sprite {

        private final ResourceLocation location;
        private final int width;
        private final int height;

        Sprite(ResourceLocation location, int width, int height) {
            this.location = location;
            this.width = width;
            this.height = height;
        }

        public ResourceLocation location() {
            return location;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        /** Width / height ratio. */
        public float aspect() {
            // A non-positive height gives 1 to avoid dividing by zero. For example, 128x64 gives
            // 2.0.
            return height <= 0 ? 1.0F : (float) width / (float) height;
        }

    }

    /**
     * The texture of the current frame of an animation. A clip's texture slot
     * comes before {@code "idle"}, then the definition's own texture.
     *
     * @param def    the definition. If null, immediate placeholder.
     * @param clip   the animation read. "idle" if absent from the definition.
     * @param ageTicks age of the entity, passed down by the renderers.
     */
    public static Sprite spriteFor(CustomEntityDefinition def, String clip, float ageTicks) {
        // A null definition gets the placeholder without touching the cache.
        if (def == null) {
            return placeholder();
        }
        AnimationDef anim = def.animations().get(clip);
        // Lookup order: the clip's animation, then the clip's own texture slot, then the "idle"
        // animation. For example, "walk" with no animation but a "walk" slot uses that slot and
        // never falls back to idle.
        String slot = anim == null ? def.textureSlot(clip) : null;
        if (anim == null && slot == null) {
            anim = def.animations().get("idle");
        }

        String relative;
        // An animation with no frames falls through to a slot. slot is null whenever anim was
        // found, so this ends on the "idle" slot.
        if (anim != null && anim.frameCount() > 0) {
            // The frame for the current time.
            relative = anim.frames().get(anim.frameAt(ageTicks));
        } else {
            relative = slot != null ? slot : def.textureSlot("idle");
        }

        // A blank path means no texture. It gets the placeholder instead of a failed lookup.
        if (relative == null || relative.trim().isEmpty()) {
            return placeholder();
        }
        return load(relative);
    }

    /**
     * The texture of a named slot of the definition. When the slot is empty or
     * fails to load, the given resource texture is used instead.
     */
    public static Sprite slotOr(CustomEntityDefinition def, String slot, ResourceLocation fallback, int fallbackW, int fallbackH) {
        if (def != null) {
            String override = def.textureSlot(slot);
            if (override != null && !override.trim().isEmpty()) {
                Sprite sprite = load(override);
                // load returns the one shared placeholder instance on any failure, so an identity
                // check is enough to detect it.
                if (sprite != placeholder()) {
                    return sprite;
                }
            }
        }
        return fromResource(fallback, fallbackW, fallbackH);
    }

    /**
     * A texture that already lives in a resource pack, with the size given by
     * the caller. Nothing is read or registered.
     */
    public static Sprite fromResource(ResourceLocation location, int width, int height) {
        if (location == null) {
            return placeholder();
        }
        // The '#' prefix keeps resource keys apart from relative-path keys that could spell the
        // same text.
        String key = "#" + location;
        Sprite cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        // The first caller's size stays cached for this location. Later calls with another size
        // get the first one.
        Sprite sprite = new Sprite(location, width, height);
        CACHE.put(key, sprite);
        return sprite;
    }

    /**
     * Loads a texture from its path relative to the custom texture folder.
     *
     * @param relative relative path: {@code "bubbles.png"},
     *                 {@code "idle/bubbles.png"}.
     */
    public static Sprite load(String relative) {
        if (relative == null || relative.trim().isEmpty()) {
            return placeholder();
        }
        // Trimming and turning backslashes into slashes makes " idle\bubbles.png" and
        // "idle/bubbles.png" share one entry.
        String key = relative.trim().replace('\\', '/');

        Sprite cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        // A failed key stays failed until invalidate or invalidateAll, even if the file appears
        // later.
        if (FAILED.contains(key)) {
            return placeholder();
        }

        Path path = CustomPaths.resolveTexture(key);
        // A null resolved path is treated as a rejected path and remembered as a failure.
        if (path == null) {
            LOGGER.warn("Rejected texture path '{}'", key);
            FAILED.add(key);
            return placeholder();
        }
        if (!Files.isRegularFile(path)) {
            LOGGER.warn("Texture not found: {}", path);
            FAILED.add(key);
            return placeholder();
        }

        Sprite sprite = loadFromFile(path, "custom/" + sanitizeForLocation(key));
        if (sprite == null) {
            FAILED.add(key);
            return placeholder();
        }

        CACHE.put(key, sprite);
        return sprite;
    }

    /**
     * Loads a texture from an absolute path, cached under the given key.
     *
     * @param path     the absolute path.
     * @param cacheKey unique key for the cache.
     * @return the sprite, or null if the file is missing or cannot be loaded.
     */
    public static Sprite loadAbsolute(Path path, String cacheKey) {
        if (path == null) {
            return null;
        }
        // The '@' prefix keeps these keys apart from relative and resource keys.
        String key = "@" + cacheKey;

        Sprite cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        // Unlike load, a failure here returns null, not the placeholder. A missing file is also
        // remembered, so it is not checked again.
        if (FAILED.contains(key) || !Files.isRegularFile(path)) {
            FAILED.add(key);
            return null;
        }

        Sprite sprite = loadFromFile(path, "custom/" + sanitizeForLocation(cacheKey));
        if (sprite == null) {
            FAILED.add(key);
            return null;
        }
        CACHE.put(key, sprite);
        return sprite;
    }

    /** Reads and registers an image; null when it is empty, too large or unreadable. */
    private static Sprite loadFromFile(Path path, String locationPath) {
        NativeImage image = null;
        try (InputStream in = Files.newInputStream(path)) {
            image = NativeImage.m_85058_(in);
            int w = image.m_84982_();
            int h = image.m_85084_();

            // Every refusal closes the image itself, because it is never handed to a texture.
            if (w <= 0 || h <= 0) {
                LOGGER.warn("Texture {} has no pixels", path.getFileName());
                image.close();
                return null;
            }
            // The limit is inclusive: 4096 passes, 4097 is refused.
            if (w > MAX_DIMENSION || h > MAX_DIMENSION) {
                LOGGER.warn("Texture {} is {}x{}, larger than the {}px limit; skipped", path.getFileName(), w, h, MAX_DIMENSION);
                image.close();
                return null;
            }

            ResourceLocation id = new ResourceLocation("lctwixxel", locationPath);
            Minecraft.m_91087_().m_91097_().m_118495_(id, new DynamicTexture(image));
            // Recorded so invalidateAll can release it later.
            REGISTERED.add(id);

            LOGGER.debug("Loaded custom texture {} ({}x{})", path.getFileName(), w, h);
            return new Sprite(id, w, h);
        } catch (Exception e) {
            LOGGER.warn("Could not load texture {}: {}", path.getFileName(), e.getClass().getSimpleName() + " " + e.getMessage());
            if (image != null) {
                // A failing close is ignored so it cannot replace the null result.
                try {
                    image.close();
                } catch (RuntimeException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * The fallback texture: a 64x64 checkerboard generated in memory and
     * registered once.
     */
    public static synchronized Sprite placeholder() {
        // synchronized so that concurrent first calls build and register only one placeholder.
        if (placeholder != null) {
            return placeholder;
        }
        int size = 64;
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, size, size, false);
        // Magenta and black squares of 8 pixels.
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Squares alternate every 8 pixels. (0,0) gives 0, the first colour. (8,0) gives
                // 1, black. (8,8) gives 2, the first colour again.
                boolean even = ((x / 8) + (y / 8)) % 2 == 0;
                image.m_84988_(x, y, even ? 0xFFF800F8 : 0xFF000000);
            }
        }
        ResourceLocation id = new ResourceLocation("lctwixxel", "custom/placeholder");
        Minecraft.m_91087_().m_91097_().m_118495_(id, new DynamicTexture(image));
        REGISTERED.add(id);
        placeholder = new Sprite(id, size, size);
        return placeholder;
    }

    /**
     * Releases every registered texture, including the placeholder, and
     * empties the cache and the failure list.
     */
    public static synchronized void invalidateAll() {
        TextureManager tm = Minecraft.m_91087_().m_91097_();
        // A failed release is ignored so the remaining textures are still released and every list
        // is still cleared.
        for (ResourceLocation id : REGISTERED) {
            try {
                tm.m_118513_(id);
            } catch (RuntimeException ignored) {
            }
        }
        REGISTERED.clear();
        CACHE.clear();
        FAILED.clear();
        // The next placeholder() call builds and registers a new instance, so sprites kept from
        // before compare unequal to it.
        placeholder = null;
        LOGGER.debug("Custom texture cache cleared");
    }

    /**
     * Forgets a single texture by its relative path, so that the next request
     * reads it again from the disk.
     */
    public static synchronized void invalidate(String relative) {
        // Only keys built the way load builds them are affected. Keys with a '#' or '@' prefix are
        // left alone.
        if (relative == null) {
            return;
        }
        String key = relative.trim().replace('\\', '/');
        Sprite sprite = CACHE.remove(key);
        FAILED.remove(key);
        if (sprite != null) {
            try {
                Minecraft.m_91087_().m_91097_().m_118513_(sprite.location());
                // If the release throws, the location stays listed, and invalidateAll tries it
                // again.
                REGISTERED.remove(sprite.location());
            } catch (RuntimeException ignored) {
            }
        }
    }

    public static synchronized int cachedCount() {
        return CACHE.size();
    }

    public static synchronized int failedCount() {
        return FAILED.size();
    }

    /** ResourceLocation accepts only [a-z0-9/._-]; every other character becomes '_'. */
    private static String sanitizeForLocation(String raw) {
        StringBuilder sb = new StringBuilder(raw.length());
        // Lowercasing uses Locale.ROOT so the result does not depend on the system language. For
        // example, "Idle/Bubbles 2.png" becomes "idle/bubbles_2.png".
        for (char c : raw.toLowerCase(Locale.ROOT).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '/' || c == '-') {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        return sb.toString();
    }

}
