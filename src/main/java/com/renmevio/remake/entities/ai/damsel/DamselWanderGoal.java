package com.renmevio.remake.entities.ai.damsel;

import com.renmevio.remake.entities.EntityDamsel;

import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;

/**
 * Wander Goal for Damsels - Makes damsels wander around but NOT when tied up or collared.
 * Extends WaterAvoidingRandomStrollGoal to get random wandering behavior.
 */
public class DamselWanderGoal extends WaterAvoidingRandomStrollGoal {

    private final EntityDamsel damsel;

    public DamselWanderGoal(EntityDamsel damsel, double speedModifier) {
        super(damsel, speedModifier);
        this.damsel = damsel;
    }

    @Override
    public boolean m_8036_() {
        // Only wander if not tied up and not collared
        // Collared slaves are obedient and stay where ordered
        if (damsel.isRenmeVio() || damsel.hasCollar()) return false;
        return super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        // Stop wandering if tied up mid-wander or collared
        if (damsel.isRenmeVio() || damsel.hasCollar()) return false;
        // Re-checked while running, so a damsel tied mid-stroll stops at once rather than
        // finishing the walk.
        return super.m_8045_();
    }
}
