/*
 * A hostile mob that never walks, controlled by TreeStalkerGoal, with two synced boolean flags
 * that the renderer reads: which side it is mirrored to, and whether it is vanishing.
 * startVanishTo records a start and a target position and raises the vanishing flag. From then on
 * each server tick slides the entity along an eased path and removes it after VANISH_TIME ticks.
 * Every damage call is refused, and the sound helpers and setMirrored are public so other code can
 * drive the entity.
 */
package fr.drasator.entity;

import fr.drasator.DrasatorMod;
import fr.drasator.ai.TreeStalkerGoal;
import fr.drasator.init.ModSounds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class TreeStalkerEntity extends Monster {

    /**
     * Synced so the client renderer can shift and flip the billboard to the same side the server
     * chose.
     */
    private static final EntityDataAccessor<Boolean> DATA_MIRRORED =
            SynchedEntityData.m_135353_(TreeStalkerEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Nothing in this class sets it back to false, because the entity is removed once the slide
     * ends.
     */
    private static final EntityDataAccessor<Boolean> DATA_VANISHING =
            SynchedEntityData.m_135353_(TreeStalkerEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Length of the slide in ticks, and the divisor that turns vanishTimer into progress t.
     */
    private static final int VANISH_TIME = 34;

    /**
     * Ticks since startVanishTo, which resets it to 0.
     */
    private int vanishTimer;
    /**
     * Start point captured by startVanishTo, and the origin of the interpolation toward the
     * vanishTarget fields.
     */
    private double vanishStartX;
    private double vanishStartY;
    private double vanishStartZ;
    private double vanishTargetX;
    private double vanishTargetY;
    private double vanishTargetZ;

    public TreeStalkerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_20331_(true);
        this.m_6842_(true);

        if (!level.f_46443_) {
            DrasatorMod.LOGGER.info("[TreeStalker] spawned at {}", this.m_20183_());
        }
    }

    /**
     * Both flags must be defined here with default false before isMirrored or isVanishing can read
     * them.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_MIRRORED, false);
        this.f_19804_.m_135372_(DATA_VANISHING, false);
    }

    /**
     * Starts from Monster's defaults and overrides only the four values listed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.0D) // immobile au sol
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * FloatGoal at priority 0 outranks TreeStalkerGoal at 1.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new TreeStalkerGoal(this));
    }

    public boolean isMirrored() {
        return this.f_19804_.m_135370_(DATA_MIRRORED);
    }

    public void setMirrored(boolean mirrored) {
        this.f_19804_.m_135381_(DATA_MIRRORED, mirrored);
    }

    public boolean isVanishing() {
        return this.f_19804_.m_135370_(DATA_VANISHING);
    }

    /** Lance la disparition : glisse vers (tx, ty, tz) sur VANISH_TIME ticks, puis despawn. */
    public void startVanishTo(double tx, double ty, double tz) {
        // A second call during a slide keeps the first target and does not restart the timer.
        if (isVanishing()) {
            return; // déjà en train de disparaître
        }
        this.m_6842_(false); // visible
        // The slide begins from wherever the entity stands at the moment of the call.
        this.vanishStartX = this.m_20185_();
        this.vanishStartY = this.m_20186_();
        this.vanishStartZ = this.m_20189_();
        this.vanishTargetX = tx;
        this.vanishTargetY = ty;
        this.vanishTargetZ = tz;
        this.vanishTimer = 0;
        this.f_19804_.m_135381_(DATA_VANISHING, true);
        // Set here as well as in the tick because the tick runs super.m_8119_ first, so the first
        // physics step after this call already runs without collision or gravity.
        this.f_19794_ = true; // no clip
        this.m_20242_(true); // no gravity
        this.f_19789_ = 0.0F;
    }

    public void playStare() {
        m_5496_(ModSounds.STARE.get(), 1.0F, 1.0F);
    }

    /**
     * Plays two sounds together at volume 2, twice the stare sound's volume.
     */
    public void playSpotted() {
        m_5496_(ModSounds.SPOTTED.get(), 2.0F, 1.0F);
        m_5496_(ModSounds.SPOTTED_2.get(), 2.0F, 1.0F);
    }

    public void playWindowLostSight() {
        m_5496_(ModSounds.SPOTTED_2.get(), 2.0F, 1.0F);
    }

    public void playCrack() {
        m_5496_(ModSounds.CRACK.get(), 1.0F, 1.0F);
    }

    @Override
    public void m_8119_() {
        // super runs first, and all code after the early return runs on the server only.
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        // Toujours invulnérable
        this.m_20331_(true);
        this.f_19789_ = 0.0F;

        // Outside a slide these flags are cleared on every tick, which undoes any leftover state
        // from startVanishTo.
        if (!isVanishing()) {
            // Physique normale hors disparition
            this.f_19794_ = false;
            this.m_20242_(false);
            return;
        }

        // Disparition : anime la translation, puis despawn
        this.vanishTimer++;
        this.f_19794_ = true; // pas de collision
        this.m_20242_(true); // pas de gravité
        this.f_19789_ = 0.0F; // pas de dégâts de chute

        // Example: at timer 17, t is 0.5 and eased is 0.25, so the entity has covered a quarter of
        // the distance. At 34, t is 1 and it sits exactly on the target, and the min keeps t from
        // going past 1.
        double t = Math.min(1.0, (double) this.vanishTimer / VANISH_TIME);
        double eased = t * t; // easeIn quadratique
        double nx = this.vanishStartX + (this.vanishTargetX - this.vanishStartX) * eased;
        double ny = this.vanishStartY + (this.vanishTargetY - this.vanishStartY) * eased;
        double nz = this.vanishStartZ + (this.vanishTargetZ - this.vanishStartZ) * eased;
        // Garde le yaw/pitch actuels
        this.m_7678_(nx, ny, nz, this.m_146908_(), this.m_146909_());

        // Removal happens on the same tick the target is reached, after the final position is set.
        if (this.vanishTimer >= VANISH_TIME) {
            this.m_146870_();
        }
    }

    /**
     * Refuses every damage source whatever the amount, so health never changes through this path.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }
}
