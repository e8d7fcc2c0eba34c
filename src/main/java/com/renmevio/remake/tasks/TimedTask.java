/*
 * Keeps a tick counter that rises while something keeps calling update() and falls when it stops.
 * Each tick() adds one if update() ran since the last tick and subtracts one otherwise, then
 * clears the flag; reaching maxProgress calls onComplete, and dropping to 0 stops the task.
 * update() must therefore run before the first tick(), or the fresh counter falls to 0 and stops
 * at once.
 */
package com.renmevio.remake.tasks;

import com.renmevio.remake.util.GameConstants;

import net.minecraft.world.level.Level;

public abstract class TimedTask {

    protected int progress;
    protected int maxProgress;

    protected boolean activeThisTick;
    protected boolean stopped;
    protected final Level level;
    protected final int seconds;

    public TimedTask(int seconds, Level level) {
        this.progress = 0;
        this.activeThisTick = false;
        this.seconds = seconds;
        // Ticks needed to finish, e.g. seconds 3 gives 3 × TICKS_PER_SECOND; seconds 0 gives 0, so
        // the first active tick completes.
        this.maxProgress = seconds * GameConstants.TICKS_PER_SECOND;
        this.level = level;
        this.stopped = false;
    }

    public void start() {
        this.progress = 0;
        this.stopped = false;
        this.activeThisTick = false;
    }

    /**
     * Marks the task as active for the current tick.
     */
    public synchronized void update() {
        this.activeThisTick = true;
    }

    public void tick() {
        if (this.stopped) {
            return;
        }

        if (this.activeThisTick) {
            this.progress++;
            // No stop follows onComplete here, so it runs again on each later active tick until a
            // subclass stops the task.
            if (this.progress >= this.maxProgress) {
                this.onComplete();
            }
        } else {
            this.progress--;
            if (this.progress <= 0) {
                this.progress = 0;
                stop();
            }
        }
        this.activeThisTick = false;
    }

    public void reset() {
        this.progress = 0;
        this.stopped = false;
        this.activeThisTick = false;
    }

    public void stop() {
        this.stopped = true;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public boolean isOutdated() {
        return this.progress <= 0;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getState() {
        return this.progress / GameConstants.TICKS_PER_SECOND;
    }

    /**
     * Divides by maxProgress, giving a non-finite float when seconds is 0.
     */
    public float getProgressPercent() {
        return (float) this.progress / this.maxProgress;
    }

    public boolean isOver() {
        return this.progress >= this.maxProgress;
    }

    public boolean isComplete() {
        return this.progress >= this.maxProgress;
    }

    public int getMaxSeconds() {
        return seconds;
    }

    /**
     * Get the number of seconds remaining until task completion.
     *
     * @return The number of seconds remaining (rounded down)
     */
    public int getSecondsRemaining() {
        return Math.max(0, (this.maxProgress - this.progress) / GameConstants.TICKS_PER_SECOND);
    }

    protected abstract void onComplete();

    /**
     * Send progress packets to listening clients (e.g., status bars)
     * Override to send progress updates.
     */
    public abstract void sendProgressPackets();
}
