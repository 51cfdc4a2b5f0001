/*
 * Implements a stationary cave monster that watches one player and removes itself when certain
 * conditions are met. Spawning is gated by checkCaveStalkerSpawnRules, which chains a
 * one-at-a-time limit, the deep, dark, sky-less test in isDarkCave and the standard monster check.
 * After spawning, setupFor can bind the entity to a player by UUID. Each server tick freezes
 * horizontal motion and plays a sound once. The entity is discarded when block light rises, when
 * the target comes within 4 blocks, after 20 ticks in a row of being looked at, or when its
 * lifetime runs out.
 */
package fr.drasator.entity;

import fr.drasator.DrasatorMod;
import fr.drasator.events.MonsterSpawnRules;
import fr.drasator.init.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CaveStalkerEntity extends Monster
{
    /**
     * Number of consecutive ticks the target's view ray must stay on the hitbox before the entity
     * vanishes, which is one second at 20 ticks per second.
     */
    private static final int LOOK_DESPAWN_TIME = 20;
    /**
     * Lifetime in ticks: 3 * 60 * 20 = 3600, or three minutes.
     */
    private static final int MAX_LIFE_TIME = 3 * 60 * 20;
    /**
     * Block light of 3 or more at the entity's position discards it on any tick.
     */
    private static final int LIGHT_DESPAWN_LEVEL = 2;
    /**
     * Serves three purposes: the maximum watching range (compared squared, 64 * 64 = 4096), the
     * length of the view ray, and the radius for the nearest-player fallback.
     */
    private static final double WATCH_DISTANCE = 64.0D;
    /**
     * Compared squared (16), so a target closer than 4 blocks makes the entity vanish.
     */
    private static final double CLOSE_DESPAWN_DISTANCE = 4.0D;

    /**
     * Set only by setupFor. While it is null, getTargetPlayer falls back to the nearest player on
     * every tick.
     */
    private UUID targetUuid;
    /**
     * Reset to 0 on any tick in which the target's gaze misses the hitbox, so only an unbroken
     * stare counts.
     */
    private int lookTimer;
    private int lifeTimer;
    private boolean spawnSoundPlayed;

    /**
     * The constructor gives no experience, makes the entity invulnerable and keeps gravity on. The
     * spawn log line is written only on the server.
     */
    public CaveStalkerEntity(EntityType<? extends Monster> type, Level level)
    {
        super(type, level);
        f_21364_ = 0;
        m_20331_(true);
        m_20242_(false);

        if (!level.f_46443_)
        {
            DrasatorMod.LOGGER.info("[CaveStalker] spawned at {}", m_20183_());
        }
    }

    /**
     * Movement speed 0 keeps the entity from walking. Follow range 64 matches WATCH_DISTANCE, and
     * knockback resistance 1 keeps it in place when hit.
     */
    public static AttributeSupplier.Builder createAttributes()
    {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public static boolean checkCaveStalkerSpawnRules(
            EntityType<CaveStalkerEntity> type,
            ServerLevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random)
    {
        // The && chain short-circuits, so the area and standard checks run only after the
        // one-at-a-time limit passes.
        return MonsterSpawnRules.canNaturalSpawnOneAtATime(level, reason, type)
                && isDarkCave(level, pos)
                && Monster.m_219013_(type, level, reason, pos, random);
    }

    public static boolean isDarkCave(ServerLevelAccessor level, BlockPos pos)
    {
        // A position qualifies only if all four conditions hold: Y of 48 or less, no sky visible,
        // block light 3 or less and sky light 1 or less. For example, Y 30 under rock next to a
        // torch giving block light 5 fails.
        return pos.m_123342_() <= 48
                && !level.m_45527_(pos)
                && level.m_45517_(LightLayer.BLOCK, pos) <= 3
                && level.m_45517_(LightLayer.SKY, pos) <= 1;
    }

    public void setupFor(ServerPlayer player)
    {
        this.targetUuid = player.m_20148_();
    }

    @Override
    protected void m_8099_()
    {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();

        // The client copy only runs the inherited tick; all logic below is server-side.
        if (m_9236_().f_46443_)
        {
            return;
        }

        // Invulnerability is re-applied every tick. Navigation is stopped and X/Z velocity is
        // zeroed, but vertical velocity is kept so the entity can still fall; fall distance is
        // then cleared.
        m_20331_(true);
        m_21573_().m_26573_();
        m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
        f_19789_ = 0.0F;
        lifeTimer++;

        if (!spawnSoundPlayed)
        {
            m_9236_().m_5594_(null, m_20183_(), ModSounds.CRACK.get(), m_5720_(), 1.1F, 0.8F);
            spawnSoundPlayed = true;
        }

        // This check comes before any target logic, so light discards the entity whether or not a
        // player is near.
        if (m_9236_().m_45517_(LightLayer.BLOCK, m_20183_()) > LIGHT_DESPAWN_LEVEL)
        {
            m_146870_();
            return;
        }

        Player target = getTargetPlayer();

        // With no live target within 64 blocks, the entity just waits for its lifetime to end.
        if (target == null || !target.m_6084_() || m_20280_(target) > WATCH_DISTANCE * WATCH_DISTANCE)
        {
            if (lifeTimer >= MAX_LIFE_TIME)
            {
                m_146870_();
            }
            return;
        }

        // For example, a target at 3.5 blocks gives 12.25 < 16, so the entity is discarded.
        if (m_20280_(target) < CLOSE_DESPAWN_DISTANCE * CLOSE_DESPAWN_DISTANCE)
        {
            m_146870_();
            return;
        }

        lookAtTarget(target);

        // For example, 20 straight ticks of gaze bring lookTimer to 20, which plays the
        // higher-pitched crack and discards the entity. A single tick of looking away restarts the
        // count.
        if (isPlayerLookingAtHitbox(target))
        {
            lookTimer++;
            if (lookTimer >= LOOK_DESPAWN_TIME)
            {
                m_9236_().m_5594_(null, m_20183_(), ModSounds.CRACK.get(), m_5720_(), 1.1F, 0.9F);
                m_146870_();
            }
        }
        else
        {
            lookTimer = 0;
        }

        // The lifetime limit also applies to an entity that is currently being watched.
        if (lifeTimer >= MAX_LIFE_TIME)
        {
            m_146870_();
        }
    }

    /**
     * Prefers the bound player if that player is found in this level. Otherwise it returns the
     * nearest player within 64 blocks, which may be any player, or null.
     */
    private Player getTargetPlayer()
    {
        if (targetUuid != null)
        {
            Player player = m_9236_().m_46003_(targetUuid);
            if (player != null)
            {
                return player;
            }
        }
        return m_9236_().m_45930_(this, WATCH_DISTANCE);
    }

    /**
     * atan2(dz, dx) measures the angle from +X; subtracting 90 turns it into yaw, where 0 faces
     * +Z. For example, a target due +Z gives atan2(1, 0) = 90 and yaw 0. Setting the previous yaw
     * too stops the turn from being interpolated.
     */
    private void lookAtTarget(Player target)
    {
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        float yaw = (float)(Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        m_146922_(yaw);
        f_19859_ = yaw;
        m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    /**
     * The check uses a 64-block ray from the player's eye against the hitbox grown by 0.18 on each
     * side. A block hit still counts as seeing the entity if it lies within 0.75 of the box centre
     * (squared 0.5625), so the block the entity overlaps doesn't hide it. For example, a hit 0.5
     * from the centre gives 0.25 and counts.
     */
    private boolean isPlayerLookingAtHitbox(Player player)
    {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(WATCH_DISTANCE));
        AABB box = m_20191_().m_82400_(0.18D);
        if (box.m_82371_(eye, end).isEmpty())
        {
            return false;
        }

        // The view ray hits the box; make sure no block sits between the eye and the box centre.
        Vec3 targetPoint = box.m_82399_();
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(
                eye,
                targetPoint,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));

        return hit.m_6662_() == HitResult.Type.MISS
                || hit.m_82450_().m_82557_(targetPoint) <= 0.75D * 0.75D;
    }

    /**
     * Returns false for every source and amount, so no damage is reported as taken.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        return false;
    }

    @Override
    public boolean m_6573_(Player player)
    {
        return false;
    }
}
