// Stand-in of Minecraft's Blocks for this mod: the vanilla blocks the mod and the stand-in's world use.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Grass, logs, leaves, glass, panes, water and lava are plain Blocks here, without the properties
 * and shapes of Minecraft's own classes for them (snowy, axis, leaf distance, fluid level, pane
 * connections), so panes collide as full cubes.
 */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = reg("air", new Block(BlockBehaviour.Properties.of().m_280658_()));
    /** STONE */
    public static final Block f_50069_ = reg("stone", new Block(BlockBehaviour.Properties.of().m_60978_(1.5F)));
    /** DIRT */
    public static final Block f_50493_ = reg("dirt", new Block(BlockBehaviour.Properties.of().m_60978_(0.5F)));
    /** GRASS_BLOCK */
    public static final Block f_50440_ = reg("grass_block", new Block(BlockBehaviour.Properties.of().m_60978_(0.6F)));
    /** BEDROCK */
    public static final Block f_50752_ = reg("bedrock", new Block(BlockBehaviour.Properties.of().m_60978_(-1.0F)));
    /** OAK_PLANKS */
    public static final Block f_50705_ = reg("oak_planks", new Block(BlockBehaviour.Properties.of().m_60978_(2.0F)));
    /** WHITE_WOOL */
    public static final Block f_50041_ = reg("white_wool", new Block(BlockBehaviour.Properties.of().m_60978_(0.8F).m_60918_(SoundType.f_56745_)));
    /** WATER */
    public static final Block f_49990_ = reg("water", new Block(BlockBehaviour.Properties.of().m_278788_().m_60978_(100.0F)));
    /** LAVA */
    public static final Block f_49991_ = reg("lava", new Block(BlockBehaviour.Properties.of().m_278788_().m_60978_(100.0F).light(15)));
    /** OAK_LOG */
    public static final Block f_49999_ = reg("oak_log", tag(new Block(BlockBehaviour.Properties.of().m_60978_(2.0F)), BlockTags.f_13106_));
    /** SPRUCE_LOG */
    public static final Block f_50000_ = reg("spruce_log", tag(new Block(BlockBehaviour.Properties.of().m_60978_(2.0F)), BlockTags.f_13106_));
    /** BIRCH_LOG */
    public static final Block f_50001_ = reg("birch_log", tag(new Block(BlockBehaviour.Properties.of().m_60978_(2.0F)), BlockTags.f_13106_));
    /** JUNGLE_LOG */
    public static final Block f_50002_ = reg("jungle_log", tag(new Block(BlockBehaviour.Properties.of().m_60978_(2.0F)), BlockTags.f_13106_));
    /** ACACIA_LOG */
    public static final Block f_50003_ = reg("acacia_log", tag(new Block(BlockBehaviour.Properties.of().m_60978_(2.0F)), BlockTags.f_13106_));
    /** DARK_OAK_LOG */
    public static final Block f_50004_ = reg("dark_oak_log", tag(new Block(BlockBehaviour.Properties.of().m_60978_(2.0F)), BlockTags.f_13106_));
    /** MANGROVE_LOG */
    public static final Block f_220832_ = reg("mangrove_log", tag(new Block(BlockBehaviour.Properties.of().m_60978_(2.0F)), BlockTags.f_13106_));
    /** CHERRY_LOG */
    public static final Block f_271170_ = reg("cherry_log", tag(new Block(BlockBehaviour.Properties.of().m_60978_(2.0F)), BlockTags.f_13106_));
    /** OAK_LEAVES */
    public static final Block f_50050_ = reg("oak_leaves", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.2F).m_60955_()), BlockTags.f_13035_));
    static { f_50050_.properties().blocksSky = true; } // leaves keep the sky out
    /** GLASS */
    public static final Block f_50058_ = reg("glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** TINTED_GLASS */
    public static final Block f_152498_ = reg("tinted_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** GLASS_PANE */
    public static final Block f_50185_ = reg("glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** WHITE_STAINED_GLASS */
    public static final Block f_50147_ = reg("white_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** ORANGE_STAINED_GLASS */
    public static final Block f_50148_ = reg("orange_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** MAGENTA_STAINED_GLASS */
    public static final Block f_50202_ = reg("magenta_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** LIGHT_BLUE_STAINED_GLASS */
    public static final Block f_50203_ = reg("light_blue_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** YELLOW_STAINED_GLASS */
    public static final Block f_50204_ = reg("yellow_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** LIME_STAINED_GLASS */
    public static final Block f_50205_ = reg("lime_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** PINK_STAINED_GLASS */
    public static final Block f_50206_ = reg("pink_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** GRAY_STAINED_GLASS */
    public static final Block f_50207_ = reg("gray_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** LIGHT_GRAY_STAINED_GLASS */
    public static final Block f_50208_ = reg("light_gray_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** CYAN_STAINED_GLASS */
    public static final Block f_50209_ = reg("cyan_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** PURPLE_STAINED_GLASS */
    public static final Block f_50210_ = reg("purple_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** BLUE_STAINED_GLASS */
    public static final Block f_50211_ = reg("blue_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** BROWN_STAINED_GLASS */
    public static final Block f_50212_ = reg("brown_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** GREEN_STAINED_GLASS */
    public static final Block f_50213_ = reg("green_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** RED_STAINED_GLASS */
    public static final Block f_50214_ = reg("red_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** BLACK_STAINED_GLASS */
    public static final Block f_50215_ = reg("black_stained_glass", tag(new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()), BlockTags.f_13049_));
    /** WHITE_STAINED_GLASS_PANE */
    public static final Block f_50303_ = reg("white_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** ORANGE_STAINED_GLASS_PANE */
    public static final Block f_50304_ = reg("orange_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** MAGENTA_STAINED_GLASS_PANE */
    public static final Block f_50305_ = reg("magenta_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** LIGHT_BLUE_STAINED_GLASS_PANE */
    public static final Block f_50306_ = reg("light_blue_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** YELLOW_STAINED_GLASS_PANE */
    public static final Block f_50307_ = reg("yellow_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** LIME_STAINED_GLASS_PANE */
    public static final Block f_50361_ = reg("lime_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** PINK_STAINED_GLASS_PANE */
    public static final Block f_50362_ = reg("pink_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** GRAY_STAINED_GLASS_PANE */
    public static final Block f_50363_ = reg("gray_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** LIGHT_GRAY_STAINED_GLASS_PANE */
    public static final Block f_50364_ = reg("light_gray_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** CYAN_STAINED_GLASS_PANE */
    public static final Block f_50365_ = reg("cyan_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** PURPLE_STAINED_GLASS_PANE */
    public static final Block f_50366_ = reg("purple_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** BLUE_STAINED_GLASS_PANE */
    public static final Block f_50367_ = reg("blue_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** BROWN_STAINED_GLASS_PANE */
    public static final Block f_50368_ = reg("brown_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** GREEN_STAINED_GLASS_PANE */
    public static final Block f_50369_ = reg("green_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** RED_STAINED_GLASS_PANE */
    public static final Block f_50370_ = reg("red_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** BLACK_STAINED_GLASS_PANE */
    public static final Block f_50371_ = reg("black_stained_glass_pane", new Block(BlockBehaviour.Properties.of().m_60978_(0.3F).m_60955_()));
    /** OAK_DOOR */
    public static final Block f_50154_ = reg("oak_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** SPRUCE_DOOR */
    public static final Block f_50484_ = reg("spruce_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** BIRCH_DOOR */
    public static final Block f_50485_ = reg("birch_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** JUNGLE_DOOR */
    public static final Block f_50486_ = reg("jungle_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** ACACIA_DOOR */
    public static final Block f_50487_ = reg("acacia_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** DARK_OAK_DOOR */
    public static final Block f_50488_ = reg("dark_oak_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** MANGROVE_DOOR */
    public static final Block f_220853_ = reg("mangrove_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** CHERRY_DOOR */
    public static final Block f_271169_ = reg("cherry_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** CRIMSON_DOOR */
    public static final Block f_50671_ = reg("crimson_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** WARPED_DOOR */
    public static final Block f_50672_ = reg("warped_door", new DoorBlock(BlockBehaviour.Properties.of().m_60978_(3.0F).m_60955_()));
    /** TORCH */
    public static final Block f_50081_ = reg("torch", new TorchBlock(BlockBehaviour.Properties.of().m_60910_().light(14)));
    /** WHITE_BED */
    public static final Block f_50066_ = reg("white_bed", new BedBlock(BlockBehaviour.Properties.of().m_60978_(0.2F).m_60955_()));
    /** CHEST */
    public static final Block f_50087_ = reg("chest", new ChestBlock(BlockBehaviour.Properties.of().m_60978_(2.5F).m_60955_()));

    private static Block reg(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(name), block);
        return block;
    }

    /**
     * Tags are added once, in code, as each block is made here, while Minecraft fills block tags
     * from data packs, which can change them.
     */
    private static Block tag(Block block, TagKey<Block> tag) {
        block.tags().add(tag);
        return block;
    }
}
