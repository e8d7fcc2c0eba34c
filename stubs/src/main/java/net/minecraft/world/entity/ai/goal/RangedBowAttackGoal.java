// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.RangedBowAttackGoal): plain — the mob walks
// up to its seen target within range, stops, and shoots every attackInterval ticks (performRangedAttack).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

/**
 * Unlike the library's goal, this needs no bow in hand and neither draws nor strafes: it fires at
 * full power whenever the interval ends while the target is seen in range.
 */
public class RangedBowAttackGoal<T extends Mob & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() { return mob.m_5448_() != null && mob.m_5448_().m_6084_(); }

    @Override
    public boolean m_8045_() { return m_8036_(); }

    @Override
    public void m_8056_() { mob.m_21561_(true); }

    @Override
    public void m_8041_() {
        mob.m_21561_(false);
        attackTime = -1;
        mob.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        boolean sees = mob.m_21574_().m_148306_(target);
        if (mob.m_20280_(target) > attackRadiusSqr || !sees) mob.m_21573_().m_5624_(target, speedModifier);
        else mob.m_21573_().m_26573_();
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (--attackTime <= 0 && sees && mob.m_20280_(target) <= attackRadiusSqr) {
            mob.m_6504_(target, 1.0F);
            attackTime = attackIntervalMin;
        }
    }
}
