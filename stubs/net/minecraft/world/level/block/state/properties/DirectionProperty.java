// Stand-in of Minecraft's DirectionProperty for this mod.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, List<Direction> values) {
        super(name, values);
    }

    /** create, over the horizontal faces */
    public static DirectionProperty horizontal(String name) {
        // Listed as north, south, west, east here, while Minecraft's horizontal plane runs north,
        // east, south, west.
        return new DirectionProperty(name, List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    }
}
