package com.renmevio.remake.entities.ai.maid;

/**
 * Maid state machine enum.
 *
 * <p>Navigation goals activate/deactivate based on the current state.
 *
 * <h3>Normal state flow:</h3>
 * <pre>
 * IDLE -> FETCHING (captive) -> DELIVERING -> IDLE
 * IDLE -> COLLECTING (items) -> IDLE
 * </pre>
 */
public enum MaidState {
    /** Default: following master, no tasks */
    IDLE,
    /** Walking prisoner to exit target */
    DELIVERING,
    /** Walking to open cell chest for item collection */
    COLLECTING,
    /** Walking to cell to capture a prisoner */
    FETCHING,
    /** Following master, guarding against hostile mobs */
    DEFENDING,
    /** Walking around guarded cells looking for escapes (prison maids only). */
    PATROL,
    /** Walking to CTF cave to extract enemy prisoner */
    EXTRACTING_PRISONER,
    /** Walking prisoner back to CTF spawn for rescue */
    RETURNING_PRISONER,
    /** Freed from master */
    FREE;

    /**
     * Returns true if new task assignments are accepted in this state.
     * Only IDLE accepts orders.
     */
    public boolean canReceiveOrders() {
        // DEFENDING also follows the master but cannot take orders. Only IDLE can.
        return this == IDLE;
    }

    /**
     * Returns true if the maid is in an active work state (not passively following).
     *
     * <p>Note: PATROL is not counted as busy.
     */
    public boolean isBusy() {
        // IDLE, DEFENDING, PATROL and FREE are not busy.
        return this == DELIVERING
            || this == COLLECTING
            || this == FETCHING
            || this == EXTRACTING_PRISONER
            || this == RETURNING_PRISONER;
    }

    /**
     * Returns true if MaidFollowTraderGoal should run in this state.
     */
    public boolean shouldFollowTrader() {
        // Checked both when MaidFollowTraderGoal starts and while it continues, so leaving IDLE
        // (DEFENDING included) stops following and lets the melee attack run.
        return this == IDLE;
    }

    /**
     * Returns true if the maid has been freed.
     */
    public boolean isFreed() {
        return this == FREE;
    }
}
