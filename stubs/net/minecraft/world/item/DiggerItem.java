// Stand-in of Minecraft's DiggerItem for this mod: a tool that digs at its tier's speed.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    private final float attackDamage;
    private final float attackSpeed;

    /**
     * Takes no block tag, so speed() applies to every block, unlike Minecraft.
     */
    public DiggerItem(float damage, float speed, Tier tier, Properties properties) {
        super(tier, properties);
        this.attackDamage = damage + tier.m_6631_();
        this.attackSpeed = speed;
    }

    /** getAttackDamage */
    public float m_40789_() { return attackDamage; }

    public float attackSpeed() { return attackSpeed; }

    /** the tier's digging speed */
    public float speed() { return m_43314_().m_6624_(); }
}
