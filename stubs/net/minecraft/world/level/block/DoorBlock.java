// Stand-in of Minecraft's DoorBlock for this mod: a two-block door, open or shut.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_52726_ = BlockStateProperties.f_61374_;
    /** OPEN */
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    /** HALF */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;

    public DoorBlock(Properties properties) {
        super(properties);
    }

    /**
     * Minecraft's door also has hinge and powered properties, which this stub lacks.
     */
    @Override
    protected void createProperties(Map<Property<?>, Comparable<?>> values) {
        values.put(f_52726_, Direction.NORTH);
        values.put(f_52727_, false);
        values.put(f_52730_, DoubleBlockHalf.LOWER);
    }

    /** use: a hand opens or shuts a wooden door, both halves */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Unlike Minecraft's door, this plays no sound and sends no game event, and it sets the
        // other half directly, where Minecraft updates it through neighbour shape updates.
        boolean open = !state.m_61143_(f_52727_);
        BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        BlockState otherState = level.m_8055_(other);
        if (otherState.m_60713_(this)) level.m_7731_(other, otherState.m_61124_(f_52727_, open), 10);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** The thin panel: across the doorway when shut, along its side when open. */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.m_61143_(f_52726_);
        // Minecraft also turns the open panel according to the hinge side, so there an open door's
        // shape depends on the hinge, but here it always turns one way.
        if (state.m_61143_(f_52727_)) facing = facing.m_122427_();
        double t = 3.0 / 16.0;
        return new VoxelShape(switch (facing) {
            case EAST -> new AABB(0, 0, 0, t, 1, 1);
            case WEST -> new AABB(1 - t, 0, 0, 1, 1, 1);
            case SOUTH -> new AABB(0, 0, 0, 1, 1, t);
            default -> new AABB(0, 0, 1 - t, 1, 1, 1);
        });
    }
}
