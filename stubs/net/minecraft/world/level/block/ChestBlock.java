// Stand-in of Minecraft's ChestBlock for this mod: a chest holding 27 slots.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChestBlock extends Block implements EntityBlock {
    /** FACING */
    public static final DirectionProperty f_51478_ = BlockStateProperties.f_61374_;
    private static final VoxelShape SHAPE = new VoxelShape(new AABB(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375));

    public ChestBlock(Properties properties) {
        super(properties);
    }

    /**
     * Only the facing property is set here, while Minecraft's chest also has chest-type and
     * waterlogged properties.
     */
    @Override
    protected void createProperties(Map<Property<?>, Comparable<?>> values) {
        values.put(f_51478_, Direction.NORTH);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos) {
        return SHAPE;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
