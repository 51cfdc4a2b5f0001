// Stand-in of Forge's IForgeRegistry for this mod: names <-> values of one kind (implemented by ForgeRegistry).
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** Stand-in entry point: DeferredRegister and the vanilla classes (Blocks, Items, ...) add their entries here. */
    void register(ResourceLocation key, V value);

    ResourceLocation getKey(V value);

    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    Collection<V> getValues();
}
