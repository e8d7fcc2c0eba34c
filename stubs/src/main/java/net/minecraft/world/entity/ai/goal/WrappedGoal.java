// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.WrappedGoal): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

/** A goal in a selector, with its priority and whether it is running. */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean isRunning;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** canBeReplacedBy: a running interruptable goal yields to one with a lower priority number */
    public boolean m_26002_(WrappedGoal other) {
        return m_6767_() && other.m_26012_() < m_26012_();
    }

    @Override
    public boolean m_8036_() { return goal.m_8036_(); }

    @Override
    public boolean m_8045_() { return goal.m_8045_(); }

    @Override
    public boolean m_6767_() { return goal.m_6767_(); }

    @Override
    public void m_8056_() {
        if (!isRunning) {
            isRunning = true;
            goal.m_8056_();
        }
    }

    @Override
    public void m_8041_() {
        if (isRunning) {
            isRunning = false;
            goal.m_8041_();
        }
    }

    @Override
    public boolean m_183429_() { return goal.m_183429_(); }

    @Override
    protected int m_183277_(int ticks) { return goal.m_183277_(ticks); }

    @Override
    public void m_8037_() { goal.m_8037_(); }

    @Override
    public void m_7021_(EnumSet<Flag> flags) { goal.m_7021_(flags); }

    @Override
    public EnumSet<Flag> m_7684_() { return goal.m_7684_(); }

    /** isRunning */
    public boolean m_7620_() { return isRunning; }

    /** getPriority */
    public int m_26012_() { return priority; }

    /** getGoal */
    public Goal m_26015_() { return goal; }

    @Override
    public boolean equals(@Nullable Object o) {
        return this == o || (o != null && getClass() == o.getClass() && goal.equals(((WrappedGoal) o).goal));
    }

    @Override
    public int hashCode() { return goal.hashCode(); }
}
