// Stand-in of Minecraft's TrapDoorBlock for this mod.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends Block {
    private static final VoxelShape BOTTOM = new VoxelShape(new AABB(0, 0, 0, 1, 0.1875, 1));

    public TrapDoorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createProperties(Map<Property<?>, Comparable<?>> values) {
        values.put(BlockStateProperties.f_61446_, false);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos) {
        // An open trapdoor has no collision here, while Minecraft's open trapdoor is a thin wall
        // on its facing side.
        return state.m_61143_(BlockStateProperties.f_61446_) ? VoxelShape.EMPTY : BOTTOM;
    }
}
