// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.target.TargetGoal): only what the mod uses.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** Base of targeting goals: keeps the mob's target while it stays attackable, in range and (if asked) seen. */
public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean f_26136_;
    private int unseenTicks;
    @Nullable
    protected LivingEntity f_26137_;
    protected int f_26138_ = 60;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    /**
     * The mustReach argument is ignored here, while the library's goal keeps it and, when set,
     * only takes a target the mob can path to.
     */
    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.f_26135_ = mob;
        this.f_26136_ = mustSee;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (target == null) target = f_26137_;
        if (target == null || !f_26135_.m_6779_(target)) return false;
        if (f_26135_.m_7307_(target)) return false;
        double follow = m_7623_();
        if (f_26135_.m_20280_(target) > follow * follow) return false;
        if (f_26136_) {
            if (f_26135_.m_21574_().m_148306_(target)) {
                unseenTicks = 0;
            } else if (++unseenTicks > m_186073_(f_26138_)) {
                return false;
            }
        }
        f_26135_.m_6710_(target);
        return true;
    }

    /** getFollowDistance */
    protected double m_7623_() {
        return f_26135_.m_21051_(Attributes.f_22277_) == null ? 16.0 : f_26135_.m_21133_(Attributes.f_22277_);
    }

    @Override
    public void m_8056_() { unseenTicks = 0; }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
        f_26137_ = null;
    }
}
