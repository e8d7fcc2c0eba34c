/*
 * Tracks a Master's behaviour state, the pet it owns and a randomised distraction cycle, and
 * reports changes back through the host callbacks. The host supplies the name used in logs and the
 * current tick. tickDistraction is meant to run every tick and moves between the working state and
 * DISTRACTED, while onStruggleAttempt may move to PUNISH. A distraction can start only after
 * initializeDistractionTimer has run and a pet has been set. The state name and the pet UUID are
 * the two values with string forms for saving.
 */
package com.renmevio.remake.entities.master.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.ai.master.MasterState;

import java.util.Random;
import java.util.UUID;

/**
 * Component managing the state machine for the Master entity.
 * Handles state transitions, distraction timer, and pet ownership.
 */
public class MasterStateManager {

    /**
     * Bounds are in ticks, and the log lines divide by 20 to get seconds. nextInt's bound is
     * exclusive, so intervals fall in 2400..5999 and durations in 600..1199.
     */
    private static final int MIN_DISTRACTION_INTERVAL = 2400; // 2 minutes
    private static final int MAX_DISTRACTION_INTERVAL = 6000; // 5 minutes
    private static final int MIN_DISTRACTION_DURATION = 600; // 30 seconds
    private static final int MAX_DISTRACTION_DURATION = 1200; // 60 seconds

    private final IMasterStateHost host;

    // State
    private MasterState currentState = MasterState.IDLE;
    /**
     * The state to return to after a distraction; setCurrentState keeps it as the state most
     * recently left.
     */
    private MasterState previousState = MasterState.IDLE;
    private UUID petPlayerUUID = null;

    // Distraction system
    private long nextDistractionTick = 0;
    /**
     * distractionEndTick only matters while DISTRACTED, and nextDistractionTick is the earliest
     * tick at which the next distraction may begin.
     */
    private long distractionEndTick = 0;
    /**
     * Starts false, so tickDistraction does nothing until initializeDistractionTimer has run once.
     */
    private boolean distractionInitialized = false;
    private final Random random = new Random();

    public MasterStateManager(IMasterStateHost host) {
        this.host = host;
    }

    // ========== STATE ==========

    public MasterState getCurrentState() {
        return currentState;
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls neither log nor overwrite
     * previousState with the current state.
     */
    public void setCurrentState(MasterState state) {
        if (currentState != state) {
            RenmeVioMod.LOGGER.debug(
                "[MasterStateManager] {} state change: {} -> {}",
                host.getDamselName(),
                currentState,
                state
            );
            previousState = currentState;
            currentState = state;
        }
    }

    /**
     * Check if Master is watching (can detect struggle).
     */
    public boolean isWatching() {
        // Either flag from the state counts, and onStruggleAttempt uses this as its gate.
        return currentState.isWatching() || currentState.canDetectStruggle();
    }

    public boolean canPetStruggleSafely() {
        return currentState.allowsSafeStruggle();
    }

    // ========== PET OWNERSHIP ==========

    public void setPetPlayerUUID(UUID playerUUID) {
        this.petPlayerUUID = playerUUID;
        RenmeVioMod.LOGGER.info(
            "[MasterStateManager] {} now owns pet {}",
            host.getDamselName(),
            playerUUID
        );
    }

    public UUID getPetPlayerUUID() {
        return petPlayerUUID;
    }

    public boolean hasPet() {
        return petPlayerUUID != null;
    }

    public void clearPet() {
        RenmeVioMod.LOGGER.info(
            "[MasterStateManager] {} lost pet {}",
            host.getDamselName(),
            petPlayerUUID
        );
        // With no pet, tickDistraction returns at its first check, so the distraction cycle stops
        // driving state changes.
        petPlayerUUID = null;
    }

    // ========== DISTRACTION SYSTEM ==========

    /**
     * Initialize the distraction timer.
     */
    public void initializeDistractionTimer() {
        long currentTick = host.getCurrentTick();
        // Example: if nextInt returns 1000, the interval is 3400 ticks, logged as 170s.
        int interval =
            MIN_DISTRACTION_INTERVAL +
            random.nextInt(
                MAX_DISTRACTION_INTERVAL - MIN_DISTRACTION_INTERVAL
            );
        this.nextDistractionTick = currentTick + interval;
        this.distractionInitialized = true;
        RenmeVioMod.LOGGER.debug(
            "[MasterStateManager] {} distraction timer set for {} ticks ({}s)",
            host.getDamselName(),
            interval,
            interval / 20
        );
    }

    /**
     * Update the distraction system (call from tick()).
     * @return true if a state change occurred
     */
    public boolean tickDistraction() {
        // Only pet-owned Masters can become distracted
        if (!distractionInitialized || petPlayerUUID == null) {
            // The pet check comes before the DISTRACTED check, so with no pet a running
            // distraction is not ended here; interruptDistraction can still end it.
            return false;
        }

        long currentTick = host.getCurrentTick();

        // Currently distracted - check if we should end
        if (currentState == MasterState.DISTRACTED) {
            if (currentTick >= distractionEndTick) {
                endDistraction();
                return true;
            }
            return false;
        }

        // Check if it's time for distraction
        if (currentTick >= nextDistractionTick) {
            // Only get distracted from certain states
            if (currentState.canTransitionToPunish()) {
                startDistraction();
                return true;
            }
        }

        // If the due tick has passed but the state does not allow it, nextDistractionTick is left
        // unchanged, so the distraction starts on the first later tick whose state allows it.
        return false;
    }

    /**
     * Start the Master's distraction period.
     */
    private void startDistraction() {
        long currentTick = host.getCurrentTick();
        int duration =
            MIN_DISTRACTION_DURATION +
            random.nextInt(
                MAX_DISTRACTION_DURATION - MIN_DISTRACTION_DURATION
            );

        // Captured before switching so that endDistraction knows which state to return to.
        previousState = currentState;
        this.distractionEndTick = currentTick + duration;
        setCurrentState(MasterState.DISTRACTED);

        RenmeVioMod.LOGGER.info(
            "[MasterStateManager] {} became distracted for {}s",
            host.getDamselName(),
            duration / 20
        );

        // The host is notified only after the state is already DISTRACTED and the end tick is set.
        host.onDistracted();
    }

    /**
     * End the Master's distraction and return to previous state.
     */
    private void endDistraction() {
        RenmeVioMod.LOGGER.info(
            "[MasterStateManager] {} distraction ended, returning to {}",
            host.getDamselName(),
            previousState
        );

        long currentTick = host.getCurrentTick();

        // Set new random interval for next distraction
        int interval =
            MIN_DISTRACTION_INTERVAL +
            random.nextInt(
                MAX_DISTRACTION_INTERVAL - MIN_DISTRACTION_INTERVAL
            );
        // The next interval counts from the moment the distraction ends, whether it timed out or
        // was interrupted.
        this.nextDistractionTick = currentTick + interval;

        // Return to previous state (or FOLLOWING if was IDLE)
        MasterState returnState =
            previousState == MasterState.IDLE
                ? MasterState.FOLLOWING
                : previousState;
        // Example: a distraction begun from IDLE returns to FOLLOWING, and one begun from any
        // other state returns to that state; setCurrentState then records DISTRACTED as
        // previousState.
        setCurrentState(returnState);

        host.onDistractionEnd();
    }

    /**
     * Get remaining distraction time in ticks.
     */
    public long getRemainingDistractionTicks() {
        if (currentState != MasterState.DISTRACTED) {
            return 0;
        }
        long remaining = distractionEndTick - host.getCurrentTick();
        // Clamped because the end tick can pass before tickDistraction gets to end the
        // distraction.
        return Math.max(0, remaining);
    }

    /**
     * Interrupt distraction.
     */
    public void interruptDistraction() {
        if (currentState == MasterState.DISTRACTED) {
            RenmeVioMod.LOGGER.info(
                "[MasterStateManager] {} distraction interrupted!",
                host.getDamselName()
            );
            // Takes the same path as a timeout, so the return state and the fresh interval are set
            // the same way.
            endDistraction();
        }
    }

    // ========== SECURITY ==========

    /**
     * Called when a struggle attempt is detected.
     * @return true if the attempt should be punished
     */
    public boolean onStruggleAttempt() {
        if (!isWatching()) {
            return false; // No response - Master ignores the struggle
        }

        RenmeVioMod.LOGGER.info(
            "[MasterStateManager] {} detected struggle attempt!",
            host.getDamselName()
        );

        // Transition to PUNISH where the current state allows it
        if (currentState.canTransitionToPunish()) {
            // When the state does not allow PUNISH, it stays unchanged, yet the host is still told
            // and true is returned; being watched is enough to make the attempt punishable.
            setCurrentState(MasterState.PUNISH);
        }

        host.onStruggleDetected();

        return true;
    }

    // ========== SERIALIZATION ==========

    public String serializeState() {
        return currentState.name();
    }

    public void deserializeState(String stateName) {
        try {
            // Assigns directly instead of going through setCurrentState, so previousState is left
            // as is and no transition is logged.
            currentState = MasterState.valueOf(stateName);
        } catch (IllegalArgumentException e) {
            RenmeVioMod.LOGGER.warn(
                "[MasterStateManager] Invalid state name: {}, defaulting to IDLE",
                stateName
            );
            currentState = MasterState.IDLE;
        }
    }

    public String serializePetUUID() {
        // No pet is written as null, and deserializePetUUID reads null or an empty string back as
        // no pet.
        return petPlayerUUID != null ? petPlayerUUID.toString() : null;
    }

    public void deserializePetUUID(String uuidString) {
        if (uuidString != null && !uuidString.isEmpty()) {
            try {
                // A malformed string is logged and treated as no pet instead of being rethrown.
                petPlayerUUID = UUID.fromString(uuidString);
            } catch (IllegalArgumentException e) {
                RenmeVioMod.LOGGER.warn(
                    "[MasterStateManager] Invalid pet UUID: {}",
                    uuidString
                );
                petPlayerUUID = null;
            }
        } else {
            petPlayerUUID = null;
        }
    }
}
