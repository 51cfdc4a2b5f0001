// Stand-in of Minecraft's SoundType for this mod: the sound set of a block.
package net.minecraft.world.level.block;

/**
 * Holds only a name here, unlike Minecraft's SoundType, which also carries volume, pitch and
 * sounds.
 */
public class SoundType {
    /** STONE */
    public static final SoundType f_56742_ = new SoundType("stone");
    /** WOOL */
    public static final SoundType f_56745_ = new SoundType("wool");

    private final String name;

    public SoundType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
