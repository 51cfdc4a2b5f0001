// Stand-in of Minecraft's FluidState for this mod: a block holds fluid or not.
package net.minecraft.world.level.material;

/**
 * Only empty or not here, unlike Minecraft's FluidState, which also carries a fluid and its
 * amount.
 */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState SOURCE = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) {
        this.empty = empty;
    }

    /** isEmpty */
    public boolean m_76178_() { return empty; }
}
