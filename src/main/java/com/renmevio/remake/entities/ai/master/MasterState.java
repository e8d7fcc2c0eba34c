package com.renmevio.remake.entities.ai.master;

/**
 * FSM states for Master AI behavior in Pet Play system.
 */
public enum MasterState {

    /**
     * Idle state - not engaged with the pet.
     */
    IDLE,

    /**
     * Purchasing state.
     */
    PURCHASING,

    /**
     * Following state - walking near the pet.
     */
    FOLLOWING,

    /**
     * Observing state - watching the pet.
     */
    OBSERVING,

    /**
     * Distracted state - not paying attention to the pet.
     */
    DISTRACTED,

    /**
     * Task Assignment state - assigning a task to the pet.
     */
    TASK_ASSIGN,

    /**
     * Task Watch state - watching pet complete the assigned task.
     */
    TASK_WATCH,

    /**
     * Inspect state - examining the pet.
     */
    INSPECT,

    /**
     * Punishment state - punishing the pet.
     */
    PUNISH,

    /**
     * Dogwalk state - walking pet on leash.
     */
    DOGWALK,

    /**
     * Human Chair state - pet becomes furniture.
     */
    HUMAN_CHAIR;

    /**
     * Returns true if this state allows observation of struggles.
     * States in which master can detect and react to pet struggling.
     */
    public boolean canDetectStruggle() {
        // FOLLOWING detects struggles without counting as watching, and INSPECT watches without
        // detecting them.
        return this == OBSERVING || this == TASK_WATCH || this == FOLLOWING;
    }

    /**
     * Returns true if this state is watching the pet (staring).
     */
    public boolean isWatching() {
        return this == OBSERVING || this == TASK_WATCH || this == INSPECT;
    }

    /**
     * Returns true if this state allows safe struggle.
     */
    public boolean allowsSafeStruggle() {
        // These are exactly the two states that isEngaged reports as not engaged.
        return this == DISTRACTED || this == IDLE;
    }

    /**
     * Returns true if state can transition to PUNISH.
     * All states except PUNISH and PURCHASING can be interrupted for punishment.
     */
    public boolean canTransitionToPunish() {
        // Excluding PUNISH keeps punishment from being re-entered while it is already running.
        return this != PUNISH && this != PURCHASING;
    }

    /**
     * Returns true if this state involves active engagement with pet.
     */
    public boolean isEngaged() {
        return this != IDLE && this != DISTRACTED;
    }
}
