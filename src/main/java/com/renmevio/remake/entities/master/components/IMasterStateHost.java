package com.renmevio.remake.entities.master.components;

/**
 * Interface for the Master entity to provide state context.
 */
public interface IMasterStateHost {
    String getDamselName();

    /**
     * Tick count that every distraction deadline in MasterStateManager is compared against.
     */
    long getCurrentTick();

    /** Called when distraction starts. */
    void onDistracted();

    /** Called when distraction ends. */
    void onDistractionEnd();

    /** Called when struggle is detected (for transition to PUNISH). */
    void onStruggleDetected();
}
