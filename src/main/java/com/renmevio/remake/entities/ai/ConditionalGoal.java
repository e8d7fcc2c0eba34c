package com.renmevio.remake.entities.ai;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Wrapper for AI goals that can be conditionally disabled.
 */
public class ConditionalGoal extends Goal {

    private final Goal wrappedGoal;
    private final BooleanSupplier condition;

    /**
     * Creates a conditional wrapper around an existing goal.
     *
     * @param goal The goal to conditionally execute
     * @param condition When this returns true, the goal will run
     */
    public ConditionalGoal(Goal goal, BooleanSupplier condition) {
        this.wrappedGoal = goal;
        this.condition = condition;
        // Copies the wrapped goal's flags so the wrapper claims the same controls; the override
        // below then pushes them to the wrapped goal.
        this.m_7021_(EnumSet.copyOf(goal.m_7684_()));
    }

    @Override
    public boolean m_8036_() {
        return condition.getAsBoolean() && wrappedGoal.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        // The condition is checked every tick, so turning it false also stops a goal that is
        // already running.
        return condition.getAsBoolean() && wrappedGoal.m_8045_();
    }

    @Override
    public boolean m_6767_() {
        return wrappedGoal.m_6767_();
    }

    @Override
    public void m_8056_() {
        wrappedGoal.m_8056_();
    }

    @Override
    public void m_8041_() {
        wrappedGoal.m_8041_();
    }

    @Override
    public boolean m_183429_() {
        return wrappedGoal.m_183429_();
    }

    @Override
    public void m_8037_() {
        wrappedGoal.m_8037_();
    }

    @Override
    public void m_7021_(EnumSet<Flag> flags) {
        super.m_7021_(flags);
        // Keeps the wrapper's flags and the wrapped goal's flags identical.
        wrappedGoal.m_7021_(flags);
    }

    @Override
    public EnumSet<Flag> m_7684_() {
        return wrappedGoal.m_7684_();
    }
}
