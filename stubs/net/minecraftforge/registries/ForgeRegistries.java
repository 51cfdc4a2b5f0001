// Stand-in of Forge's ForgeRegistries for this mod.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Only six registries are held here; Forge's ForgeRegistries names many more, such as fluids,
 * block entity types and menu types.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = create("block");
    public static final IForgeRegistry<Item> ITEMS = create("item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = create("sound_event");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = create("mob_effect");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = create("particle_type");

    private static <V> IForgeRegistry<V> create(String name) {
        return new ForgeRegistry<>(new ResourceLocation("minecraft", name));
    }

    /** Stand-in hook: the registries in the order the launcher posts their RegisterEvent (blocks, items, then the rest). */
    public static List<IForgeRegistry<?>> inOrder() {
        return List.of(BLOCKS, ITEMS, ENTITY_TYPES, SOUND_EVENTS, MOB_EFFECTS, PARTICLE_TYPES);
    }
}
