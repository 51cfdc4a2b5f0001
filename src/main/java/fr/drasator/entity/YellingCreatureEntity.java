/*
 * A server-driven mob that binds to one player and hangs frozen and immune to damage until that
 * player keeps it in view long enough. It then runs a timed crack-and-yell transformation, chases
 * the player for a fixed time, and sinks out of the world. Each server tick advances at most one
 * stage, chosen from the synced flags and plain counters. Clients only read the synced values.
 */
package fr.drasator.entity;

import fr.drasator.events.DrasaTorEncounterManager;
import fr.drasator.events.YellingCreatureSoundHandler;
import fr.drasator.init.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class YellingCreatureEntity extends Monster {
    /**
     * Synced to clients: the texture phase is 0, becomes 1 on the first server tick and rises to
     * 6. The booleans mark the chase, the sink and the single first-appearance instance.
     */
    private static final EntityDataAccessor<Integer> DATA_TEXTURE_PHASE = SynchedEntityData.<Integer>m_135353_(YellingCreatureEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_CHASING = SynchedEntityData.<Boolean>m_135353_(YellingCreatureEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SINKING = SynchedEntityData.<Boolean>m_135353_(YellingCreatureEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_FIRST_APPEARANCE = SynchedEntityData.<Boolean>m_135353_(YellingCreatureEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Ticks at 20 per second: 46 consecutive looking ticks trigger the transformation, and the
     * chase lasts 400 ticks with a yell every 80. That gives five chase yells before the sinking
     * yell.
     */
    private static final int CHASE_LOOK_TRIGGER_TIME = 46;
    private static final int CHASE_TIME = 20 * 20;
    private static final int CHASE_SOUND_INTERVAL = 4 * 20;
    private static final double CHASE_SPEED = 1.02D;

    /**
     * Static, so it is shared by every instance in the running game; only the first creature to
     * initialize gets the first-appearance flag.
     */
    private static boolean firstAppearanceSpawned;

    private UUID targetUuid;
    private boolean initialized;
    private int lookTimer;
    private int sequenceTimer;
    private int chaseTimer;
    private int chaseSoundTimer;
    private int sinkTimer;

    public YellingCreatureEntity(EntityType<? extends Monster> entityType, Level level) {
        // No XP reward, and AI and gravity are off so it hangs where placed until the chase; the
        // step height is 1.2 blocks.
        super(entityType, level);
        this.f_21364_ = 0;
        this.m_21557_(true);
        this.m_20242_(true);
        this.m_274367_(1.2F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TEXTURE_PHASE, 0);
        this.f_19804_.m_135372_(DATA_CHASING, false);
        this.f_19804_.m_135372_(DATA_SINKING, false);
        this.f_19804_.m_135372_(DATA_FIRST_APPEARANCE, false);
    }

    @Override
    protected void m_8099_() {
        // The melee goal only acts once AI is switched on; the true flag keeps it pursuing the
        // target even when sight is lost.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, CHASE_SPEED, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 60.0D)
            .m_22268_(Attributes.f_22279_, 0.38D)
            .m_22268_(Attributes.f_22281_, 9.0D)
            .m_22268_(Attributes.f_22277_, 96.0D)
            .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public static boolean checkYellingCreatureSpawnRules(EntityType<YellingCreatureEntity> entityType, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Natural spawns are always refused, and any other spawn reason must still pass the usual
        // monster check.
        return reason != MobSpawnType.NATURAL && Monster.m_219013_(entityType, level, reason, pos, random);
    }

    public int getTexturePhase() {
        return this.f_19804_.m_135370_(DATA_TEXTURE_PHASE);
    }

    public boolean isChasing() {
        return this.f_19804_.m_135370_(DATA_CHASING);
    }

    public boolean isSinking() {
        return this.f_19804_.m_135370_(DATA_SINKING);
    }

    public boolean isFirstAppearance() {
        return this.f_19804_.m_135370_(DATA_FIRST_APPEARANCE);
    }

    public void setupForPlayer(ServerPlayer player) {
        // Call this before the first tick; otherwise the first tick binds the nearest eligible
        // player.
        this.targetUuid = player.m_20148_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) {
            return;
        }

        // Runs once, on the first server tick: it sets phase 1 with no crack, claims the
        // first-appearance flag if it is still free, and schedules the sound handler at this
        // block.
        if (!this.initialized) {
            this.initialized = true;
            this.setTexturePhase(1, false);
            if (!firstAppearanceSpawned) {
                firstAppearanceSpawned = true;
                this.f_19804_.m_135381_(DATA_FIRST_APPEARANCE, true);
            }
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                YellingCreatureSoundHandler.schedule(serverLevel, this.m_20183_());
            }
        }

        // With no eligible player the creature removes itself, whatever stage it is in.
        ServerPlayer target = this.getTargetPlayer();
        if (target == null) {
            this.m_146870_();
            return;
        }

        this.lookAtPlayer(target);

        // Later stages are checked first so each tick runs exactly one: sinking, then chasing,
        // then the running transformation, then the idle watch below.
        if (this.isSinking()) {
            this.tickSinking();
            return;
        }

        if (this.isChasing()) {
            this.tickChase(target);
            return;
        }

        if (this.sequenceTimer > 0) {
            this.tickTransformationSequence(target);
            return;
        }

        // Idle: the creature is held still, and the look counter resets whenever the player
        // glances away, so the 46 ticks must be unbroken.
        this.m_20256_(Vec3.f_82478_);
        if (!playerLooks(target, this)) {
            this.lookTimer = 0;
            return;
        }

        this.lookTimer++;
        if (this.lookTimer >= CHASE_LOOK_TRIGGER_TIME) {
            this.beginTransformationSequence();
        }
    }

    private void beginTransformationSequence() {
        this.lookTimer = 0;
        this.sequenceTimer = 1;
        this.setTexturePhase(1, false);
    }

    private void tickTransformationSequence(ServerPlayer target) {
        this.m_20256_(Vec3.f_82478_);
        // The count starts at 2 on the first tick, so cracks play 13, 23, 29, 41 and 51 ticks
        // after the trigger and the yell plays at 61. The chase begins at 81, and the sequence
        // runs on even if the player looks away.
        this.sequenceTimer++;

        if (this.sequenceTimer == 14) {
            this.setTexturePhase(2, true);
        } else if (this.sequenceTimer == 24) {
            this.setTexturePhase(3, true);
        } else if (this.sequenceTimer == 30) {
            this.setTexturePhase(4, true);
        } else if (this.sequenceTimer == 42) {
            this.setTexturePhase(5, true);
        } else if (this.sequenceTimer == 52) {
            this.setTexturePhase(6, true);
        } else if (this.sequenceTimer == 62) {
            this.m_5496_(ModSounds.YELLING_SOUND.get(), 2.0F, 1.0F);
        } else if (this.sequenceTimer >= 82) {
            this.beginChase(target);
        }
    }

    /**
     * Records the chase, forces phase 6, and turns AI and gravity on so the creature falls, walks
     * and attacks.
     */
    private void beginChase(ServerPlayer target) {
        this.sequenceTimer = 0;
        this.chaseTimer = 0;
        this.chaseSoundTimer = 0;
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            DrasaTorEncounterManager.recordChase(serverLevel, DrasaTorEncounterManager.MonsterId.YELLING_CREATURE);
        }
        this.f_19804_.m_135381_(DATA_TEXTURE_PHASE, 6);
        this.f_19804_.m_135381_(DATA_CHASING, true);
        this.m_21557_(false);
        this.m_20242_(false);
        this.m_6710_(target);
        this.m_21573_().m_5624_(target, CHASE_SPEED);
    }

    private void tickChase(ServerPlayer target) {
        // The target and path are re-issued every tick so the creature follows a moving player.
        this.chaseTimer++;
        this.chaseSoundTimer++;
        this.lookAtPlayer(target);
        this.m_6710_(target);
        this.m_21573_().m_5624_(target, CHASE_SPEED);

        if (this.chaseSoundTimer >= CHASE_SOUND_INTERVAL) {
            this.chaseSoundTimer = 0;
            this.m_5496_(ModSounds.YELLING_SOUND.get(), 2.0F, 1.0F);
        }

        if (this.chaseTimer >= CHASE_TIME) {
            this.beginSinking();
        }
    }

    private void beginSinking() {
        // AI and gravity go off again, navigation and target are cleared, and a quieter yell plays
        // at volume 1.4.
        this.f_19804_.m_135381_(DATA_CHASING, false);
        this.f_19804_.m_135381_(DATA_SINKING, true);
        this.m_21557_(true);
        this.m_20242_(true);
        this.sinkTimer = 0;
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        this.m_5496_(ModSounds.YELLING_SOUND.get(), 1.4F, 1.0F);
    }

    private void tickSinking() {
        this.sinkTimer++;
        // Moves down 0.09 blocks per tick by setting its position, since gravity is off; after 24
        // ticks it has sunk 2.16 blocks and is removed.
        this.m_20334_(0.0D, -0.09D, 0.0D);
        this.m_7678_(this.m_20185_(), this.m_20186_() - 0.09D, this.m_20189_(), this.m_146908_(), this.m_146909_());
        if (this.sinkTimer >= 24) {
            this.m_146870_();
        }
    }

    private void setTexturePhase(int phase, boolean playCrack) {
        // Writes the phase and plays the crack only on a real change, so setting the same phase
        // again does nothing.
        if (this.f_19804_.m_135370_(DATA_TEXTURE_PHASE) != phase) {
            this.f_19804_.m_135381_(DATA_TEXTURE_PHASE, phase);
            if (playCrack) {
                this.m_5496_(ModSounds.YELLING_CRACK.get(), 1.3F, 1.0F);
            }
        }
    }

    private ServerPlayer getTargetPlayer() {
        // Keeps the bound player while they are alive and in neither creative nor spectator mode.
        // Otherwise it rebinds to the nearest player within 96 blocks if they pass the same
        // checks. If that nearest player fails them, null comes back even when a farther player
        // would qualify.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            if (this.targetUuid != null
                && serverLevel.m_46003_(this.targetUuid) instanceof ServerPlayer target
                && target.m_6084_()
                && !target.m_7500_()
                && !target.m_5833_()) {
                return target;
            }

            if (serverLevel.m_45930_(this, 96.0D) instanceof ServerPlayer target
                && target.m_6084_()
                && !target.m_7500_()
                && !target.m_5833_()) {
                this.targetUuid = target.m_20148_();
                return target;
            }
        }

        return null;
    }

    private void lookAtPlayer(ServerPlayer target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // Example: a player straight along +z gives atan2 of 90 degrees, minus 90, so yaw 0. The
        // previous, body and head yaw all get the same value so no turn is left to blend.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        this.m_21563_().m_24960_(target, 40.0F, 40.0F);
    }

    public static boolean playerLooks(Player player, LivingEntity entity) {
        if (player.m_20280_(entity) > 400.0D) {
            return false;
        }

        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 toThing = entity.m_20182_()
            .m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D)
            .m_82546_(player.m_146892_());

        // This reads as a || (b && c), and a squared distance over 400 already failed it above. If
        // the eyes are within 0.1 blocks of the point 55% up the entity, it counts as looked at
        // outright. Otherwise the view must be within about 35 degrees (cosine above 0.82) and
        // have line of sight.
        return toThing.m_82556_() < 0.01D || look.m_82526_(toThing.m_82541_()) > 0.82D && player.m_142582_(entity);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }
}
