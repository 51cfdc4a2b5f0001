// Stand-in of Minecraft's Property for this mod: a named block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> possibleValues;

    protected Property(String name, List<T> possibleValues) {
        this.name = name;
        this.possibleValues = possibleValues;
    }

    public List<T> possibleValues() { return possibleValues; }

    @Override
    public String toString() { return name; }
}
