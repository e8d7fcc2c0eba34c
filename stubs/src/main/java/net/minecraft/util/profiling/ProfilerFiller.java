// Stand-in for Minecraft 1.20.1 (net.minecraft.util.profiling.ProfilerFiller): a profiler that records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};

    /** startTick */
    default void m_7242_() {}
    /** endTick */
    default void m_7241_() {}
    /** push */
    default void m_6180_(String name) {}
    /** pop */
    default void m_7238_() {}
}
