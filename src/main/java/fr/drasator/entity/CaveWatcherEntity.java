/*
 * Implements a gravity-free, no-physics cave monster that shadows one player from behind and
 * vanishes when seen. setupFor binds it to a player; a watcher without a target binds itself to
 * the nearest non-creative, non-spectator player within 64 blocks and then skips the cave check.
 * Each server tick discards it if the target is gone, creative, spectating, outside a cave or over
 * 48 blocks away. If any eligible player faces it, it screams once and vanishes after 4 such
 * ticks. Otherwise it teleports 2.4 to 4.6 blocks behind a target that has moved.
 */
package fr.drasator.entity;

import fr.drasator.init.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CaveWatcherEntity extends Monster
{
    /**
     * Four consecutive seen ticks, which is 0.2 seconds.
     */
    private static final int LOOK_DESPAWN_TIME = 4;

    private UUID targetUuid;
    private int lookTimer;
    /**
     * Cleared on any unseen tick, so each new sighting screams again.
     */
    private boolean screamPlayed;
    /**
     * Set once the watcher binds itself. It exempts the target from the cave test for the rest of
     * this entity's life.
     */
    private boolean manualSpawn;
    /**
     * NaN means no position has been recorded, so the movement threshold in followBehindTarget is
     * not applied.
     */
    private double lastFollowX = Double.NaN;
    private double lastFollowZ = Double.NaN;

    public CaveWatcherEntity(EntityType<? extends Monster> type, Level level)
    {
        super(type, level);
        // The watcher gives no experience.
        f_21364_ = 0;
    }

    @Override
    protected void m_8099_()
    {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    public static AttributeSupplier.Builder createAttributes()
    {
        // Same as the stalker's attributes plus attack damage 4. Speed 0 means movement happens
        // only through teleports.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Records the target's current X/Z as the last follow point, so the first teleport waits until
     * the target moves 0.35 blocks. It also turns off gravity and physics, so the entity passes
     * through blocks.
     */
    public void setupFor(ServerPlayer target)
    {
        this.targetUuid = target.m_20148_();
        this.lookTimer = 0;
        this.screamPlayed = false;
        this.lastFollowX = target.m_20185_();
        this.lastFollowZ = target.m_20189_();
        m_20242_(true);
        f_19794_ = true;
    }

    public boolean isWatchingFor(Player player)
    {
        // Returns false when the watcher is unbound or the player is null.
        return targetUuid != null && player != null && targetUuid.equals(player.m_20148_());
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();

        if (m_9236_().f_46443_)
        {
            return;
        }

        // Re-applied every tick so physics and gravity stay off.
        f_19794_ = true;
        m_20242_(true);
        f_19789_ = 0.0F;

        // Without a target (e.g. summoned by hand), latch onto the nearest eligible player.
        ServerPlayer target = getTargetPlayer();
        // This also runs when a bound target is no longer found in this level. The watcher then
        // rebinds to the nearest player and counts as manual.
        if (target == null
                && m_9236_() instanceof ServerLevel serverLevel
                && serverLevel.m_45930_(this, 64.0D) instanceof ServerPlayer nearestPlayer
                && !nearestPlayer.m_7500_()
                && !nearestPlayer.m_5833_())
        {
            setupFor(nearestPlayer);
            manualSpawn = true;
            target = nearestPlayer;
        }

        if (target == null || !target.m_6084_() || target.m_7500_() || target.m_5833_())
        {
            m_146870_();
            return;
        }

        // The cave test is applied at the target's feet, not at the watcher.
        if (!(target.m_9236_() instanceof ServerLevel targetLevel)
                || (!manualSpawn && !isCave(targetLevel, target.m_20183_())))
        {
            m_146870_();
            return;
        }

        lookAtPlayer(target);

        // 48 squared is 2304.
        if (target.m_20280_(this) > 48.0D * 48.0D)
        {
            m_146870_();
            return;
        }

        // Any eligible player's gaze counts, not only the target's. The early return keeps the
        // watcher in place while it is being watched.
        if (isSeenByAnyPlayer(targetLevel))
        {
            if (!screamPlayed)
            {
                m_5496_(ModSounds.SCREAM_2.get(), 1.0F, 1.0F);
                screamPlayed = true;
            }

            if (++lookTimer >= LOOK_DESPAWN_TIME)
            {
                m_146870_();
            }
            return;
        }

        // An unseen tick resets the count, so a later sighting needs four fresh ticks.
        lookTimer = 0;
        screamPlayed = false;
        followBehindTarget(targetLevel, target);
    }

    /**
     * Only living players that are not creative and not spectating are counted.
     */
    private boolean isSeenByAnyPlayer(ServerLevel level)
    {
        for (ServerPlayer player : level.m_6907_())
        {
            if (player.m_6084_()
                    && !player.m_7500_()
                    && !player.m_5833_()
                    && playerLooks(player, this))
            {
                return true;
            }
        }
        return false;
    }

    private ServerPlayer getTargetPlayer()
    {
        // Returns null on the client, when unbound, or when the UUID doesn't resolve to a server
        // player in this level.
        if (!(m_9236_() instanceof ServerLevel serverLevel) || targetUuid == null)
        {
            return null;
        }

        return serverLevel.m_46003_(targetUuid) instanceof ServerPlayer serverPlayer
                ? serverPlayer
                : null;
    }

    private void followBehindTarget(ServerLevel level, ServerPlayer target)
    {
        double movedX = target.m_20185_() - lastFollowX;
        double movedZ = target.m_20189_() - lastFollowZ;
        // Horizontal movement under 0.35 (squared 0.1225) is ignored. For example, a 0.3-block
        // step gives 0.09 and no teleport. If no spot is found, the last point stays unchanged and
        // the search repeats next tick.
        if (!Double.isNaN(lastFollowX) && movedX * movedX + movedZ * movedZ < 0.35D * 0.35D)
        {
            return;
        }

        BlockPos spot = findBehindTargetSpot(level, target);
        if (spot != null)
        {
            m_7678_(spot.m_123341_() + 0.5D, spot.m_123342_(), spot.m_123343_() + 0.5D, m_146908_(), m_146909_());
            lastFollowX = target.m_20185_();
            lastFollowZ = target.m_20189_();
        }
    }

    private BlockPos findBehindTargetSpot(ServerLevel level, ServerPlayer target)
    {
        // The reversed horizontal look gives the direction behind the target. When the player
        // looks almost straight up or down that vector nearly vanishes (squared length under
        // 0.001), so +Z is used instead.
        Vec3 look = target.m_20252_(1.0F);
        Vec3 behind = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
        if (behind.m_82556_() < 0.001D)
        {
            behind = new Vec3(0.0D, 0.0D, 1.0D);
        }
        else
        {
            behind = behind.m_82541_();
        }

        int baseY = target.m_20183_().m_123342_();

        // Distances tried are 2.4, 2.75, 3.1, 3.45, 3.8, 4.15 and 4.5, nearest first. At each
        // distance the Y offsets 0, -1, 1 and 2 are tried in that order, and the first spot that
        // is both standable and in a cave wins.
        for (double distance = 2.4D; distance <= 4.6D; distance += 0.35D)
        {
            int x = (int)Math.floor(target.m_20185_() + behind.f_82479_ * distance);
            int z = (int)Math.floor(target.m_20189_() + behind.f_82481_ * distance);

            // Prefer the target's level or one below, then try up to two blocks higher.
            for (int yOffset = 0; yOffset >= -1; yOffset--)
            {
                BlockPos pos = new BlockPos(x, baseY + yOffset, z);
                if (isStandingSpot(level, pos) && isCave(level, pos))
                {
                    return pos.m_7949_();
                }
            }

            for (int yOffset = 1; yOffset <= 2; yOffset++)
            {
                BlockPos pos = new BlockPos(x, baseY + yOffset, z);
                if (isStandingSpot(level, pos) && isCave(level, pos))
                {
                    return pos.m_7949_();
                }
            }
        }

        return null;
    }

    private static boolean isCave(ServerLevel level, BlockPos pos)
    {
        // Unlike the stalker's test, this one allows Y up to 56 and sets no block-light limit.
        return pos.m_123342_() <= 56
                && !level.m_45527_(pos)
                && level.m_45517_(LightLayer.SKY, pos) <= 1;
    }

    private static boolean isStandingSpot(ServerLevel level, BlockPos feet)
    {
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(feet.m_7494_());
        BlockState groundState = level.m_8055_(feet.m_7495_());
        // Feet and head blocks must be air. The ground must be neither air nor water and must pass
        // the state check at the ground position.
        return feetState.m_60795_()
                && headState.m_60795_()
                && !groundState.m_60795_()
                && !groundState.m_60713_(Blocks.f_49990_)
                && groundState.m_60804_(level, feet.m_7495_());
    }

    /**
     * Sets body and head yaw as well as entity yaw, so all three face the target together.
     */
    private void lookAtPlayer(ServerPlayer target)
    {
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        float yaw = (float)(Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        m_146922_(yaw);
        f_19859_ = yaw;
        f_20883_ = yaw;
        f_20885_ = yaw;
        m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    public static boolean playerLooks(Player player, LivingEntity entity)
    {
        // Beyond 18 blocks (squared 324) a player never counts as looking.
        if (player.m_20280_(entity) > 18.0D * 18.0D)
        {
            return false;
        }

        // The aim point is 55% up the entity's height. A dot product over 0.45 between the unit
        // vectors means an angle under about 63 degrees. For example, straight ahead gives 1 and
        // counts, while 90 degrees off gives 0 and doesn't.
        Vec3 playerLook = player.m_20252_(1.0F).m_82541_();
        Vec3 entityCenter = entity.m_20182_()
                .m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D)
                .m_82546_(player.m_146892_())
                .m_82541_();
        return playerLook.m_82526_(entityCenter) > 0.45D;
    }

    @Override
    public boolean m_6063_()
    {
        return false;
    }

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
