// Stand-in of Minecraft's VoxelShape for this mod: empty, or one box inside the block.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private final AABB box;

    public VoxelShape(AABB box) {
        this.box = box;
    }

    /** isEmpty */
    public boolean m_83281_() { return box == null; }

    /** bounds, in block-local coordinates */
    public AABB m_83215_() { return box; }

    public boolean isFullBlock() { return this == BLOCK || (box != null && box.f_82288_ <= 0 && box.f_82289_ <= 0
            && box.f_82290_ <= 0 && box.f_82291_ >= 1 && box.f_82292_ >= 1 && box.f_82293_ >= 1); }
}
