/*
 * Registers five LittlePlushieBlock blocks under the lctwixxel namespace through a
 * DeferredRegister. Each is built from BlockBehaviour.Properties.m_60926_(Blocks.f_50041_), with
 * the same m_60978_ value, sound type and m_60955_ call. LITTLE_PLUSHIE uses the one-argument
 * constructor. The others also pass a ModSounds entry, and LITTLE_VERITY adds a third argument,
 * 126.
 */
package fr.drasator.init;

import fr.drasator.block.LittlePlushieBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    /**
     * Entries are created lazily. Each supplier runs only once this DeferredRegister is attached
     * to the mod event bus and the block registry fires, so calling get() on these fields earlier
     * throws.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "lctwixxel");

    /**
     * Every supplier builds its own Properties chain, so changing one block's values, such as the
     * 0.3F passed to m_60978_, leaves the other blocks unchanged.
     */
    public static final RegistryObject<Block> LITTLE_PLUSHIE = BLOCKS.register("little_plushie",
            () -> new LittlePlushieBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50041_)
                    .m_60978_(0.3F)
                    .m_60918_(SoundType.f_56745_)
                    .m_60955_()));

    public static final RegistryObject<Block> LITTLE_STEVE = BLOCKS.register("little_steve",
            () -> new LittlePlushieBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50041_)
                    .m_60978_(0.3F)
                    .m_60918_(SoundType.f_56745_)
                    .m_60955_(),
                    ModSounds.LITTLE_STEVE));

    public static final RegistryObject<Block> LITTLE_ORI = BLOCKS.register("little_ori",
            () -> new LittlePlushieBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50041_)
                    .m_60978_(0.3F)
                    .m_60918_(SoundType.f_56745_)
                    .m_60955_(),
                    ModSounds.LITTLE_ORI));

    public static final RegistryObject<Block> LITTLE_APPLICATION = BLOCKS.register("little_application",
            () -> new LittlePlushieBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50041_)
                    .m_60978_(0.3F)
                    .m_60918_(SoundType.f_56745_)
                    .m_60955_(),
                    ModSounds.LITTLE_APPLICATION));

    /**
     * LITTLE_VERITY is the only block here that passes a third constructor argument.
     */
    public static final RegistryObject<Block> LITTLE_VERITY = BLOCKS.register("little_verity",
            () -> new LittlePlushieBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50041_)
                    .m_60978_(0.3F)
                    .m_60918_(SoundType.f_56745_)
                    .m_60955_(),
                    ModSounds.LITTLE_VERITY,
                    126));

    private ModBlocks() {
    }
}
