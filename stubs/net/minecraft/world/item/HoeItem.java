// Stand-in of Minecraft's HoeItem for this mod.
package net.minecraft.world.item;

/**
 * Using this hoe tills no ground, unlike Minecraft's hoe.
 */
public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, int damage, float speed, Properties properties) {
        super(damage, speed, tier, properties);
    }
}
