// Stand-in of Minecraft's AttributeInstance for this mod: one entity's value of an attribute.
package net.minecraft.world.entity.ai.attributes;

/**
 * No range clamp, unlike Minecraft.
 */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /** getBaseValue */
    public double m_22115_() { return baseValue; }
    /** setBaseValue */
    public void m_22100_(double v) { this.baseValue = v; }
    /** getValue: no modifiers in the stand-in, so the base value */
    public double m_22135_() { return baseValue; }
}
