package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;

/**
 * State Manager Component for EntityKidnapper.
 *
 * <p>Manages the kidnapper's current AI state and state transitions.
 * Logs state changes for debugging.
 */
public class KidnapperStateManager {

    private final IStateHost host;

    // FSM state enum
    private KidnapperState currentState = KidnapperState.IDLE;

    /**
     * Create a new KidnapperStateManager.
     *
     * @param host The host interface for dependency injection
     */
    public KidnapperStateManager(IStateHost host) {
        this.host = host;
    }

    // ========== FSM STATE ==========

    /**
     * Get the current state.
     */
    public KidnapperState getCurrentState() {
        return currentState;
    }

    /**
     * Set the current state directly.
     *
     * @param state The new state
     */
    public void setCurrentState(KidnapperState state) {
        // Setting the same state again is a no-op and is not logged, so repeated calls do not
        // flood the debug log.
        if (currentState != state) {
            RenmeVioMod.LOGGER.debug("[KidnapperStateManager] {} state change: {} -> {}",
                host.getDamselName(), currentState, state);
            currentState = state;
        }
    }

    // ========== NBT PERSISTENCE ==========

    /**
     * Get the NBT key for state serialization.
     */
    public String getNBTKey() {
        // KidnapperDataSerializer writes and reads the state under this key. If it is renamed,
        // existing tags fall back to "AIState" or keep the current state.
        return "CurrentState";
    }

    /**
     * Serialize current state to string for NBT.
     */
    public String serializeState() {
        // The saved value is the enum constant name. Renaming a constant makes older saves load as
        // IDLE through the catch below.
        return currentState.name();
    }

    /**
     * Deserialize state from string (from NBT).
     */
    public void deserializeState(String stateName) {
        try {
            // Lookup is case-sensitive, so "idle" is not accepted and falls back to IDLE with a
            // warning.
            currentState = KidnapperState.valueOf(stateName);
        } catch (IllegalArgumentException e) {
            RenmeVioMod.LOGGER.warn("[KidnapperStateManager] Invalid state name: {}, defaulting to IDLE", stateName);
            currentState = KidnapperState.IDLE;
        }
    }
}
