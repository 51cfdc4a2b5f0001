// Stand-in of Minecraft's SwordItem for this mod.
package net.minecraft.world.item;

/**
 * No cobweb mining speed and no wear from hits, unlike Minecraft's sword.
 */
public class SwordItem extends TieredItem {
    private final float attackDamage;
    private final float attackSpeed;

    public SwordItem(Tier tier, int damage, float speed, Properties properties) {
        super(tier, properties);
        this.attackDamage = damage + tier.m_6631_();
        this.attackSpeed = speed;
    }

    /** getDamage */
    public float m_43299_() { return attackDamage; }

    public float attackSpeed() { return attackSpeed; }
}
