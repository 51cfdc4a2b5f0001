// Stand-in of Minecraft's OverlayTexture for this mod.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** NO_OVERLAY */
    public static final int f_118083_ = 0;

    private OverlayTexture() {
    }
}
