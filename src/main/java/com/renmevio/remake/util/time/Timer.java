package com.renmevio.remake.util.time;

import net.minecraft.world.level.Level;

/**
 * Timer - A countdown measured on a level's game clock.
 *
 * Uses game time, so the timer pauses with the server. Instances are replaced, never reset.
 */
public class Timer {

    private final Level level;
    private final long endTick;

    /**
     * @param seconds Duration in seconds (0 or less is expired at once)
     * @param level Level whose game time drives the timer
     */
    public Timer(int seconds, Level level) {
        this.level = level;
        this.endTick = level.m_46467_() + Math.max(0, seconds) * 20L;
    }

    /**
     * @return true once the duration has passed
     */
    public boolean isExpired() {
        return level.m_46467_() >= endTick;
    }

    /**
     * @return whole seconds left, rounded up, 0 once expired
     */
    public int getSecondsRemaining() {
        long remaining = endTick - level.m_46467_();
        if (remaining <= 0) {
            return 0;
        }
        return (int) Math.ceil(remaining / 20.0);
    }
}
