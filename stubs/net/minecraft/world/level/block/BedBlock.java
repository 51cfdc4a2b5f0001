// Stand-in of Minecraft's BedBlock for this mod: a two-block bed.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BedBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_54117_ = BlockStateProperties.f_61374_;
    private static final VoxelShape SHAPE = new VoxelShape(new AABB(0, 0, 0, 1, 0.5625, 1));

    public BedBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createProperties(Map<Property<?>, Comparable<?>> values) {
        values.put(f_54117_, Direction.NORTH);
        values.put(BlockStateProperties.f_61390_, BedPart.FOOT);
        values.put(BlockStateProperties.f_61391_, false);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos) {
        // A single 9/16-high box; Minecraft's bed rests on legs.
        return SHAPE;
    }
}
