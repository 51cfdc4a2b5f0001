// Stand-in of Minecraft's LightTexture for this mod: block and sky light packed in one int (15728880 = both 15).
package net.minecraft.client.renderer;

public final class LightTexture {
    private LightTexture() {
    }

    /** pack */
    public static int m_109885_(int block, int sky) { return block << 4 | sky << 20; }
    /** block */
    public static int m_109883_(int packed) { return packed >> 4 & 0xF; }
    /** sky */
    public static int m_109894_(int packed) { return packed >> 20 & 0xF; }
}
