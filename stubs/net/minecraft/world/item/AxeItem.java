// Stand-in of Minecraft's AxeItem for this mod.
package net.minecraft.world.item;

/**
 * Using this axe strips no logs, unlike Minecraft's axe.
 */
public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float damage, float speed, Properties properties) {
        super(damage, speed, tier, properties);
    }
}
