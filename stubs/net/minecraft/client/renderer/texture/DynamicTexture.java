// Stand-in of Minecraft's DynamicTexture for this mod: a texture holding an image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage image() { return pixels; }

    @Override
    public void close() {
        pixels.close();
    }
}
