package com.renmevio.remake.entities.ai.damsel;

import com.renmevio.remake.entities.EntityDamsel;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;

/**
 * Watch Player Goal for Damsels - Makes damsels look at players but NOT when blindfolded.
 * Extends LookAtPlayerGoal to get the basic look-at logic.
 */
public class DamselWatchPlayerGoal extends LookAtPlayerGoal {

    private final EntityDamsel damsel;

    public DamselWatchPlayerGoal(EntityDamsel damsel, Class<? extends LivingEntity> entityType, float lookDistance) {
        super(damsel, entityType, lookDistance);
        this.damsel = damsel;
    }

    @Override
    public boolean m_8036_() {
        // Cannot see players if blindfolded
        if (damsel.isBlindfolded()) return false;
        return super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        // Checked again while running, so a blindfold put on mid-look cuts the look off.
        if (damsel.isBlindfolded()) return false;
        return super.m_8045_();
    }
}
