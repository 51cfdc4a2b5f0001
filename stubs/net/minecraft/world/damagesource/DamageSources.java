// Stand-in of Minecraft's DamageSources for this mod: the sources the mod deals damage with.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** generic */
    public DamageSource m_269264_() { return new DamageSource("generic", null); }
    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob", mob); }
    /** playerAttack */
    public DamageSource m_269075_(Player player) { return new DamageSource("player", player); }
    /** magic */
    public DamageSource m_269425_() { return new DamageSource("magic", null); }
}
