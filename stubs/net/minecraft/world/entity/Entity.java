// Stand-in of Minecraft's Entity for this mod: position, rotation, motion, synched data, NBT and removal.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /**
     * One DamageSources shared by every entity, where Minecraft takes it from the entity's level.
     */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** entityData */
    protected final SynchedEntityData f_19804_;
    private CompoundTag persistentData;

    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private RemovalReason removalReason;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private float maxUpStep = 0.6F;

    /** xo, yo, zo: the position a tick ago */
    public double f_19854_, f_19855_, f_19856_;
    /** xOld, yOld, zOld */
    public double f_19790_, f_19791_, f_19792_;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    /** horizontalCollision */
    public boolean f_19862_;
    /** hurtMarked */
    public boolean f_19864_;
    /** hasImpulse */
    public boolean f_19812_;
    /** noPhysics */
    public boolean f_19794_;
    /** fallDistance */
    public float f_19789_;
    /** tickCount */
    public int f_19797_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19820_ = UUID.randomUUID();
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
    }

    /** defineSynchedData */
    protected abstract void m_8097_();
    /** readAdditionalSaveData */
    public abstract void m_7378_(CompoundTag tag);
    /** addAdditionalSaveData */
    public abstract void m_7380_(CompoundTag tag);

    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** getId */
    public int m_19879_() { return id; }
    /** getUUID */
    public UUID m_20148_() { return f_19820_; }
    /** setUUID */
    public void m_20084_(UUID uuid) { this.f_19820_ = uuid; }
    /** level */
    public Level m_9236_() { return level; }
    /** setLevel */
    public void m_284535_(Level level) { this.level = level; }
    /** getServer */
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    /** damageSources */
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }

    /** Forge: data that mods keep on the entity */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---------------------------------------------------------------- position

    /** position */
    public final Vec3 m_20182_() { return position; }
    /** getX */
    public final double m_20185_() { return position.f_82479_; }
    /** getY */
    public final double m_20186_() { return position.f_82480_; }
    /** getZ */
    public final double m_20189_() { return position.f_82481_; }
    /** blockPosition */
    public BlockPos m_20183_() { return blockPosition; }
    /** chunkPosition */
    public ChunkPos m_146902_() { return new ChunkPos(blockPosition); }
    /** getEyeHeight */
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }
    /** getEyeY */
    public double m_20188_() { return m_20186_() + m_20192_(); }
    /** getEyePosition */
    public final Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }
    /** getBbWidth */
    public float m_20205_() { return dimensions.f_20377_; }
    /** getBbHeight */
    public float m_20206_() { return dimensions.f_20378_; }
    /** getBoundingBox */
    public final AABB m_20191_() { return bb; }
    /** setBoundingBox */
    public final void m_20011_(AABB bb) { this.bb = bb; }
    /** makeBoundingBox */
    protected AABB m_142242_() { return dimensions.m_20393_(position); }

    /** setPos */
    public void m_6034_(double x, double y, double z) { m_146884_(new Vec3(x, y, z)); }

    /** setPos(Vec3) */
    public final void m_146884_(Vec3 pos) {
        this.position = pos;
        this.blockPosition = BlockPos.m_274446_(pos);
        this.bb = m_142242_();
    }

    /** moveTo: place and turn, as if it had always stood there */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    // ---------------------------------------------------------------- rotation

    /** getYRot */
    public float m_146908_() { return yRot; }
    /** setYRot */
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    /** getXRot */
    public float m_146909_() { return xRot; }
    /** setXRot */
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90F, Math.min(90F, xRot)); }
    /** setYHeadRot */
    public void m_5616_(float yHeadRot) { }
    /** getYHeadRot */
    public float m_6080_() { return 0F; }

    /** calculateViewVector */
    protected final Vec3 m_20171_(float xRot, float yRot) {
        float x = xRot * Mth.f_144830_, y = -yRot * Mth.f_144830_;
        float cy = (float) Math.cos(y), sy = (float) Math.sin(y), cx = (float) Math.cos(x), sx = (float) Math.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }

    /** getViewVector */
    public Vec3 m_20252_(float partialTick) { return m_20171_(m_146909_(), m_146908_()); }
    /** getLookAngle */
    public Vec3 m_20154_() { return m_20252_(1.0F); }

    // ---------------------------------------------------------------- motion

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    /** setDeltaMovement */
    public void m_20256_(Vec3 v) { this.deltaMovement = v; }
    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /** move: plain, no collision. */
    public void m_6478_(MoverType type, Vec3 by) { m_146884_(position.m_82549_(by)); }

    /** setMaxUpStep */
    public void m_274367_(float step) { this.maxUpStep = step; }

    // ---------------------------------------------------------------- distance

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity o) { return position.m_82557_(o.position); }
    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 v) { return position.m_82557_(v); }
    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) { return position.m_82557_(new Vec3(x, y, z)); }
    /** distanceTo */
    public float m_20270_(Entity o) { return (float) Math.sqrt(m_20280_(o)); }

    // ---------------------------------------------------------------- state

    /** setNoGravity */
    public void m_20242_(boolean v) { this.noGravity = v; }
    /** isInvulnerable */
    public boolean m_20147_() { return invulnerable; }
    /** setInvulnerable */
    public void m_20331_(boolean v) { this.invulnerable = v; }
    /** isInvisible */
    public boolean m_20145_() { return invisible; }
    /** setInvisible */
    public void m_6842_(boolean v) { this.invisible = v; }
    /** isInWater */
    public boolean m_20069_() { return level.m_8055_(blockPosition).m_278721_(); }
    /** isSpectator */
    public boolean m_5833_() { return false; }
    /** isPushedByFluid */
    public boolean m_6063_() { return true; }
    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }
    /** getSoundSource */
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    /** getPose */
    public Pose m_20089_() { return Pose.STANDING; }
    /** getDimensions */
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }

    /** refreshDimensions */
    public void m_6210_() {
        this.dimensions = m_6972_(m_20089_());
        this.bb = m_142242_();
    }

    /** playSound: heard by everyone near, from here */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!m_20067_()) level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    /** isSilent */
    public boolean m_20067_() { return false; }

    /** hurt: an entity that is not alive takes no damage */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    // ---------------------------------------------------------------- life

    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }
    /** isRemoved */
    public boolean m_213877_() { return removalReason != null; }
    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    /** remove */
    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; }

    /** tick */
    public void m_8119_() { m_6075_(); }

    /** baseTick: remember where it was, count the tick */
    public void m_6075_() {
        // Does only this bookkeeping; in Minecraft the level sets the old position and counts the
        // tick before tick, and baseTick also handles fluids, fire, portals and falling out of the
        // world.
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    // ---------------------------------------------------------------- saving

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes the position as separate X, Y and Z doubles and the angles as YRot and XRot
        // floats, where Minecraft writes Pos and Rotation lists plus Motion, FallDistance, Fire,
        // Air and other keys, and NoGravity only when it is true.
        tag.m_128347_("X", m_20185_());
        tag.m_128347_("Y", m_20186_());
        tag.m_128347_("Z", m_20189_());
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", f_19820_);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        // Reads only the keys m_20240_ writes; Minecraft's load reads the Pos, Motion and Rotation
        // lists instead.
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    @Override
    public String toString() {
        // Shows the type and leaves out the level, where Minecraft's text shows the entity's name
        // and its level.
        return getClass().getSimpleName() + "['" + type + "'/" + id + ", x=" + Math.round(m_20185_() * 100) / 100.0
                + ", y=" + Math.round(m_20186_() * 100) / 100.0 + ", z=" + Math.round(m_20189_() * 100) / 100.0 + "]";
    }

    public enum RemovalReason {
        /**
         * Three of Minecraft's removal reasons, without the flags that say whether the entity is
         * destroyed or saved.
         */
        KILLED, DISCARDED, UNLOADED_TO_CHUNK
    }
}
