// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.PanicGoal): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/** After being hurt (or while burning) the mob runs to a random nearby point. */
public class PanicGoal extends Goal {
    protected final PathfinderMob f_25684_;
    protected final double f_25685_;
    protected double f_25686_;
    protected double f_25687_;
    protected double f_25688_;

    public PanicGoal(PathfinderMob mob, double speed) {
        this.f_25684_ = mob;
        this.f_25685_ = speed;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Unlike Minecraft, a burning mob never first looks for nearby water to run to; it always
        // takes a random position.
        if (!m_202729_()) return false;
        return m_25702_();
    }

    /** shouldPanic */
    protected boolean m_202729_() { return f_25684_.m_21188_() != null || f_25684_.m_6060_(); }

    /** findRandomPosition */
    protected boolean m_25702_() {
        Vec3 pos = DefaultRandomPos.m_148403_(f_25684_, 5, 4);
        if (pos == null) return false;
        f_25686_ = pos.f_82479_;
        f_25687_ = pos.f_82480_;
        f_25688_ = pos.f_82481_;
        return true;
    }

    @Override
    public void m_8056_() {
        f_25684_.m_21573_().m_26519_(f_25686_, f_25687_, f_25688_, f_25685_);
    }

    @Override
    public void m_8041_() {}

    @Override
    public boolean m_8045_() { return !f_25684_.m_21573_().m_26571_(); }
}
