// Stand-in of Minecraft's PathNavigation for this mod: walks a mob in a straight line to its goal.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    private Vec3 goal;
    private Entity goalEntity;
    private double speedModifier;
    protected boolean canOpenDoors;
    protected boolean canPassDoors = true;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        goalEntity = null;
        speedModifier = speed;
        // This is true even when the point can't be reached, where Minecraft returns false if no
        // path is found.
        return true;
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) {
        goal = entity.m_20182_();
        goalEntity = entity;
        speedModifier = speed;
        return true;
    }

    /** isDone */
    public boolean m_26571_() { return goal == null; }

    /** stop */
    public void m_26573_() {
        goal = null;
        goalEntity = null;
    }

    /** tick: one step toward the goal, unless a block stands in the way */
    public void m_7638_() {
        if (goal == null) return;
        if (goalEntity != null) goal = goalEntity.m_20182_();
        Vec3 pos = f_26494_.m_20182_(), to = goal.m_82546_(pos);
        double dist = to.m_82553_();
        if (dist < 0.5) {
            if (goalEntity == null) m_26573_();
            return;
        }
        double step = Math.min(dist, speedModifier * f_26494_.m_21133_(Attributes.f_22279_));
        Vec3 next = pos.m_82549_(to.m_82490_(step / dist));
        f_26494_.m_146922_((float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * Mth.f_144832_) - 90.0F);
        f_26494_.f_20883_ = f_26494_.m_146908_();
        // Minecraft's navigation would route around or jump up; here a blocked step only stops the
        // mob for this tick and sets the flag below.
        if (blocked(next)) {
            f_26494_.f_19862_ = true;
            return;
        }
        f_26494_.f_19862_ = false;
        f_26494_.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
    }

    /** whether a block the mob cannot go through fills its body at that place */
    private boolean blocked(Vec3 at) {
        if (f_26494_.f_19794_) return false;
        BlockPos feet = BlockPos.m_274446_(at);
        for (int dy = 0; dy < Math.max(1, Mth.m_14165_(f_26494_.m_20206_())); dy++) {
            BlockPos p = feet.m_6630_(dy);
            BlockState s = f_26495_.m_8055_(p);
            if (s.m_60812_(f_26495_, p).m_83281_()) continue;
            if (s.m_60734_() instanceof DoorBlock && (s.m_61143_(DoorBlock.f_52727_) && canPassDoors)) continue;
            return true;
        }
        return false;
    }
}
