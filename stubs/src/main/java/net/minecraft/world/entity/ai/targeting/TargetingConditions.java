// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.targeting.TargetingConditions): only what the mod uses.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;
    @Nullable
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    /** forCombat */
    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }

    /** forNonCombat */
    public static TargetingConditions m_148353_() { return new TargetingConditions(false); }

    /** range */
    public TargetingConditions m_26883_(double range) {
        this.range = range;
        return this;
    }

    /** ignoreLineOfSight */
    public TargetingConditions m_148355_() {
        this.checkLineOfSight = false;
        return this;
    }

    /** test(looker, target) */
    public boolean m_26885_(@Nullable LivingEntity looker, LivingEntity target) {
        if (looker == target) return false;
        if (!target.m_142065_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (looker == null) {
            return !isCombat || target.m_142066_();
        }
        if (isCombat && (!looker.m_6779_(target) || looker.m_7307_(target))) return false;
        if (range > 0.0) {
            // Invisible targets here cut the range to a fixed 7 percent, while the library scales
            // it by the target's visibility percent and never lets it fall below two blocks.
            double r = testInvisible && target.m_20145_() ? range * 0.07 : range;
            if (looker.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) > r * r) return false;
        }
        if (checkLineOfSight && looker instanceof Mob mob && !mob.m_21574_().m_148306_(target)) return false;
        return true;
    }
}
