/*
 * Supplies a single Tier constant, ENEMYTE, whose methods each return a fixed number, and whose
 * m_6282_ ingredient is built from the item held by ModItems.ENEMYTE.
 */
package fr.drasator.init;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public enum EnemyteToolTier implements Tier {
    ENEMYTE;

    @Override
    public int m_6609_() {
        return 850;
    }

    @Override
    public float m_6624_() {
        return 7F;
    }

    @Override
    public float m_6631_() {
        return 2.5F;
    }

    @Override
    public int m_6604_() {
        return 2;
    }

    @Override
    public int m_6601_() {
        return 12;
    }

    @Override
    public Ingredient m_6282_() {
        return Ingredient.m_43929_(ModItems.ENEMYTE.get());
    }
}
