// Stand-in of Minecraft's BlockStateProperties for this mod: the shared properties.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    /** OPEN */
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    /** OCCUPIED */
    public static final BooleanProperty f_61391_ = BooleanProperty.m_61465_("occupied");
    /** HORIZONTAL_FACING */
    public static final DirectionProperty f_61374_ = DirectionProperty.horizontal("facing");
    /** DOUBLE_BLOCK_HALF */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    /** BED_PART */
    public static final EnumProperty<BedPart> f_61390_ = EnumProperty.m_61587_("part", BedPart.class);
}
