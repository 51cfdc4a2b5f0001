// Stand-in of Minecraft's LivingEntity for this mod: health, attributes, effects, hands, death.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private float health;
    private BlockPos sleepingPos;

    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    /** deathTime */
    public int f_20919_;
    /** hurtTime */
    public int f_20916_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.m_22297_(type).createInstances();
        this.health = m_21233_();
    }

    @Override protected void m_8097_() { }
    /**
     * Empty in this stub, so effects, attributes and the hurt and death times are neither saved
     * nor loaded; Minecraft's LivingEntity stores them here along with Health, which this stub
     * saves and reads through the full-tag methods at the end of the class.
     */
    @Override public void m_7378_(CompoundTag tag) { }
    @Override public void m_7380_(CompoundTag tag) { }

    /** getAttribute */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        AttributeInstance i = attributes.get(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return i.m_22135_();
    }

    /** getMaxHealth */
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /** getHealth */
    public float m_21223_() { return health; }
    /** setHealth */
    public void m_21153_(float v) { this.health = Mth.m_14036_(v, 0.0F, m_21233_()); }
    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    /** hurt: takes the damage unless invulnerable or already dead; dies at zero health */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft, no armor, effect reduction or short invulnerable time after a hit is
        // applied here, so every accepted hit takes its full amount.
        if (m_20147_() || m_21224_() || m_9236_().f_46443_) return false;
        f_20916_ = 10;
        m_21153_(health - amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** die */
    public void m_6667_(DamageSource source) { }

    /** getYHeadRot */
    @Override public float m_6080_() { return f_20885_; }
    /** setYHeadRot */
    @Override public void m_5616_(float v) { this.f_20885_ = v; }

    /** getViewVector: where the head looks */
    @Override
    public Vec3 m_20252_(float partialTick) { return m_20171_(m_146909_(), f_20885_); }

    /** isSleeping */
    public boolean m_5803_() { return sleepingPos != null; }
    /** startSleeping */
    public void m_5802_(BlockPos pos) { this.sleepingPos = pos; m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5); }
    /** stopSleeping */
    public void m_5796_() { this.sleepingPos = null; }
    /** onClimbable */
    public boolean m_6147_() { return false; }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return ItemStack.f_41583_; }
    /** getOffhandItem */
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        // Minecraft merges a new effect into the old one and keeps the longer duration at equal
        // amplifier; this stub replaces the old instance with the new one whenever the new
        // amplifier is not lower.
        if (old != null && old.m_19564_() > effect.m_19564_()) return false;
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    /** hasLineOfSight: a ray from eye to eye meets no block */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_().world() != m_9236_().world()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) f_20916_--;
        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) if (!it.next().tickDown()) it.remove();
        m_8107_();
        if (m_21224_()) m_6153_();
    }

    /** aiStep */
    public void m_8107_() { }

    /** tickDeath: a dead creature is gone after its death animation */
    protected void m_6153_() {
        if (++f_20919_ >= 20 && !m_9236_().f_46443_) m_142687_(RemovalReason.KILLED);
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        return super.m_20240_(tag);
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }
}
