// Stand-in of Minecraft's PlayerEnderChestContainer for this mod: a player's 27 ender slots.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() {
        super(27);
    }
}
