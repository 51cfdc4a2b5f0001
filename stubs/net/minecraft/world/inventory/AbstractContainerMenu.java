// Stand-in of Minecraft's AbstractContainerMenu for this mod: the screen-side view of an open container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class AbstractContainerMenu {
    private final Container container;

    /**
     * Minecraft builds a menu from a menu type and an id, not from a container.
     */
    public AbstractContainerMenu(Container container) {
        this.container = container;
    }

    public Container container() { return container; }
}
