// Stand-in of Forge's BuildCreativeModeTabContentsEvent for this mod: collects the items a mod adds to one tab.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public class BuildCreativeModeTabContentsEvent extends net.minecraftforge.eventbus.api.Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<Item> accepted = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public void accept(Supplier<? extends Item> item) {
        Item value = item.get();
        if (!accepted.contains(value)) accepted.add(value);
    }

    /** Stand-in: the items accepted so far, in order. */
    public List<Item> getAcceptedItems() { return Collections.unmodifiableList(accepted); }
}
