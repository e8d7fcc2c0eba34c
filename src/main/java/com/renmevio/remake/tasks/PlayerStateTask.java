package com.renmevio.remake.tasks;

/**
 * PlayerStateTask - Client-side copy of a timed task's progress (tying, untying, feeding).
 *
 * The server sends a progress packet every tick while a task runs; the copy becomes
 * outdated when no update arrived for a short while.
 */
public class PlayerStateTask {

    /** Time without update after which the task counts as outdated (ms). */
    private static final long OUTDATED_AFTER_MS = 1000L;

    private final int maxState;
    private final boolean isKidnapper;
    private final String otherEntityName;

    private int state;
    private long lastUpdate;

    public PlayerStateTask(int maxState) {
        this(maxState, false, "");
    }

    /**
     * @param maxState Value of state at completion
     * @param isKidnapper true if the local player performs the task, false if it is done to them
     * @param otherEntityName Name of the other party (may be empty)
     */
    public PlayerStateTask(int maxState, boolean isKidnapper, String otherEntityName) {
        this.maxState = maxState;
        this.isKidnapper = isKidnapper;
        this.otherEntityName = otherEntityName != null ? otherEntityName : "";
        this.state = 0;
        this.lastUpdate = System.currentTimeMillis();
    }

    /**
     * Set the current state and stamp the time.
     */
    public void update(int state) {
        this.state = state;
        this.lastUpdate = System.currentTimeMillis();
    }

    /**
     * @return true if no update came for a short time
     */
    public boolean isOutdated() {
        return System.currentTimeMillis() - lastUpdate > OUTDATED_AFTER_MS;
    }

    /**
     * @return progress fraction from 0 to 1
     */
    public float getProgress() {
        if (maxState <= 0) {
            return 0.0F;
        }
        float progress = state / (float) maxState;
        return Math.max(0.0F, Math.min(1.0F, progress));
    }

    public boolean isKidnapper() {
        return isKidnapper;
    }

    public String getOtherEntityName() {
        return otherEntityName;
    }
}
