// Stand-in of Minecraft's ShovelItem for this mod.
package net.minecraft.world.item;

/**
 * Using this shovel makes no paths, unlike Minecraft's shovel.
 */
public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float damage, float speed, Properties properties) {
        super(damage, speed, tier, properties);
    }
}
