// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.LookAtPlayerGoal): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

/** Now and then the mob looks at the nearest entity of a class (a player, usually) within a distance. */
public class LookAtPlayerGoal extends Goal {
    public static final float DEFAULT_PROBABILITY = 0.02F;
    protected final Mob f_25512_;
    @Nullable
    protected Entity f_25513_;
    protected final float f_25514_;
    private int lookTime;
    protected final float f_25515_;
    private final boolean onlyHorizontal;
    protected final Class<? extends LivingEntity> f_25516_;
    protected final TargetingConditions f_25517_;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, DEFAULT_PROBABILITY);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this(mob, lookAtType, lookDistance, probability, false);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability, boolean onlyHorizontal) {
        this.f_25512_ = mob;
        this.f_25516_ = lookAtType;
        this.f_25514_ = lookDistance;
        this.f_25515_ = probability;
        this.onlyHorizontal = onlyHorizontal;
        this.m_7021_(EnumSet.of(Flag.LOOK));
        this.f_25517_ = TargetingConditions.m_148353_().m_26883_(lookDistance).m_148355_();
    }

    @Override
    public boolean m_8036_() {
        if (f_25512_.m_217043_().m_188501_() >= f_25515_) return false;
        if (f_25512_.m_5448_() != null) f_25513_ = f_25512_.m_5448_();
        // For players the stub ignores the targeting conditions. Minecraft passes them to its
        // nearest-player search and, for players, adds a check that skips entities riding with the
        // mob.
        if (f_25516_ == Player.class) {
            f_25513_ = f_25512_.m_9236_().m_45930_(f_25512_, f_25514_);
        } else {
            LivingEntity best = null;
            double bestSq = Double.MAX_VALUE;
            List<? extends LivingEntity> list = f_25512_.m_9236_().m_6443_(f_25516_,
                f_25512_.m_20191_().m_82377_(f_25514_, 3.0, f_25514_), e -> e != f_25512_);
            for (LivingEntity e : list) {
                double d = e.m_20280_(f_25512_);
                // Distances here are measured from the mob's position, whereas Minecraft's
                // nearest-entity search measures them from the mob's eye height.
                if (d < bestSq && f_25517_.m_26885_(f_25512_, e)) {
                    best = e;
                    bestSq = d;
                }
            }
            f_25513_ = best;
        }
        return f_25513_ != null;
    }

    @Override
    public boolean m_8045_() {
        if (f_25513_ == null || !f_25513_.m_6084_()) return false;
        if (f_25512_.m_20280_(f_25513_) > (double) (f_25514_ * f_25514_)) return false;
        return lookTime > 0;
    }

    @Override
    public void m_8056_() {
        lookTime = m_183277_(40 + f_25512_.m_217043_().m_188503_(40));
    }

    @Override
    public void m_8041_() { f_25513_ = null; }

    @Override
    public void m_8037_() {
        if (f_25513_ != null && f_25513_.m_6084_()) {
            double y = onlyHorizontal ? f_25512_.m_20188_() : f_25513_.m_20188_();
            f_25512_.m_21563_().m_24946_(f_25513_.m_20185_(), y, f_25513_.m_20189_());
            --lookTime;
        }
    }
}
