// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal): the nearest
// attackable entity of a class within follow range becomes the mob's target (through setTarget).
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    @Nullable
    protected LivingEntity f_26050_;
    protected TargetingConditions f_26051_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee, false);
        this.f_26048_ = targetType;
        this.f_26049_ = m_186073_(10);
        this.m_7021_(EnumSet.of(Flag.TARGET));
        this.f_26051_ = TargetingConditions.m_148352_().m_26883_(m_7623_());
        if (!mustSee) f_26051_.m_148355_();
    }

    @Override
    public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        m_26073_();
        return f_26050_ != null;
    }

    /** findTarget */
    protected void m_26073_() {
        f_26050_ = null;
        double best = Double.MAX_VALUE;
        // Players are looked up here like any other class, only inside this box, while the library
        // finds the nearest player among all the level's players by the conditions alone.
        for (LivingEntity e : f_26135_.m_9236_().m_6443_(f_26048_, f_26135_.m_20191_().m_82377_(m_7623_(), 4.0, m_7623_()), e -> true)) {
            double d = e.m_20280_(f_26135_);
            if (d < best && f_26051_.m_26885_(f_26135_, e)) {
                best = d;
                f_26050_ = e;
            }
        }
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
        super.m_8056_();
    }
}
