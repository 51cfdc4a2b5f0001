// Stand-in of Minecraft's Block for this mod: a kind of block, its default state and tags.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour {
    /**
     * Tags are kept on the block itself and set in code here, while Minecraft binds block tags
     * from data packs to the registry holder.
     */
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        createProperties(values);
        this.defaultState = new BlockState(this, values);
    }

    /** The properties of this block's states, with their default values. */
    protected void createProperties(Map<Property<?>, Comparable<?>> values) {
    }

    /** defaultBlockState */
    public final BlockState m_49966_() { return defaultState; }

    /** defaultDestroyTime */
    public float m_155943_() { return f_60439_.destroyTime; }

    /** builtInRegistryHolder */
    public Holder.Reference<Block> m_204297_() {
        // A new holder is built on every call, while Minecraft returns one holder fixed for each
        // block.
        return new Holder.Reference<>(ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("block")), ForgeRegistries.BLOCKS.getKey(this)), this);
    }

    /** isShapeFullBlock */
    public static boolean m_49916_(VoxelShape shape) { return shape.isFullBlock(); }

    public Set<TagKey<Block>> tags() { return tags; }

    @Override
    public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}"; }
}
