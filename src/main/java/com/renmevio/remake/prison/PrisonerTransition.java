package com.renmevio.remake.prison;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Handles state transitions for prisoners.
 *
 * <p>Ensures: (1) all transitions are valid, (2) data cleanup happens correctly, (3) transitions are logged.</p>
 *
 * <p>Valid state transitions:</p>
 * <ul>
 *   <li>FREE → CAPTURED</li>
 *   <li>FREE → PROTECTED</li>
 *   <li>CAPTURED → IMPRISONED</li>
 *   <li>CAPTURED → FREE</li>
 *   <li>IMPRISONED → WORKING</li>
 *   <li>IMPRISONED → PROTECTED</li>
 *   <li>IMPRISONED → FREE</li>
 *   <li>WORKING → IMPRISONED</li>
 *   <li>WORKING → PROTECTED</li>
 *   <li>WORKING → FREE</li>
 *   <li>PROTECTED → FREE</li>
 * </ul>
 */
public class PrisonerTransition {

    // ═══════════════════════════════════════════════════════════════════════════
    // VALID TRANSITIONS MAP
    // ═══════════════════════════════════════════════════════════════════════════

    private static final Map<PrisonerState, Set<PrisonerState>> VALID_TRANSITIONS = Map.of(
        PrisonerState.FREE, EnumSet.of(
            PrisonerState.CAPTURED,
            PrisonerState.PROTECTED
        ),
        PrisonerState.CAPTURED, EnumSet.of(
            PrisonerState.IMPRISONED,
            PrisonerState.FREE // Escape
        ),
        PrisonerState.IMPRISONED, EnumSet.of(
            PrisonerState.WORKING,
            PrisonerState.PROTECTED,
            PrisonerState.FREE // Escape/release
        ),
        PrisonerState.WORKING, EnumSet.of(
            PrisonerState.IMPRISONED, // Returned to cell
            PrisonerState.PROTECTED,
            PrisonerState.FREE // Escape/release
        ),
        PrisonerState.PROTECTED, EnumSet.of(
            PrisonerState.FREE // Protection ended
        )
    );

    // ═══════════════════════════════════════════════════════════════════════════
    // TRANSITION EXECUTION
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Execute a state transition.
     *
     * <p>This method:</p>
     * <ol>
     *   <li>Validates the transition is allowed</li>
     *   <li>Sets the new state</li>
     *   <li>Clears captive data when the new state is FREE</li>
     *   <li>Logs the transition</li>
     * </ol>
     *
     * @param record The PrisonerRecord to transition
     * @param newState The target state
     * @param currentTime Current game time
     * @param playerId Player UUID (for logging)
     * @return true if transition succeeded, false if invalid
     */
    public static boolean transition(
        PrisonerRecord record,
        PrisonerState newState,
        long currentTime,
        UUID playerId
    ) {
        // Precondition: the record holds its current state. The table lookup below is keyed on
        // that state, and the helpers write their fields before calling in.
        PrisonerState oldState = record.getState();

        // Same state = no-op (success)
        if (oldState == newState) {
            // Returning early means no state write and no cleanup. FREE to FREE leaves captor,
            // camp, cell and expiry as they are.
            return true;
        }

        // Validate transition
        Set<PrisonerState> validTargets = VALID_TRANSITIONS.get(oldState);
        // A state with no entry in VALID_TRANSITIONS has no outgoing moves. Such a request is
        // rejected and the record is left untouched.
        if (validTargets == null || !validTargets.contains(newState)) {
            // Only the first 8 characters of the UUID string are logged. A null playerId prints
            // "null" and does not stop validation.
            RenmeVioMod.LOGGER.warn(
                "[PrisonerTransition] Invalid transition {} -> {} for player {}",
                oldState, newState,
                playerId != null ? playerId.toString().substring(0, 8) : "null"
            );
            return false;
        }

        // Execute transition
        record.setState(newState, currentTime);

        // Cleanup based on new state
        switch (newState) {
            // Reaching FREE by any route drops every link to captor, camp and cell. It also zeroes
            // the grace-period expiry, so a freed record keeps none of them.
            case FREE -> {
                // Clear captive data
                record.setCaptorId(null);
                record.setCampId(null);
                record.setCellId(null);
                record.setProtectionExpiry(0);
            }
            // Other states keep whatever fields the helpers set before calling in. The state
            // change never fills them itself.
            default -> {
                // No special cleanup
            }
        }

        RenmeVioMod.LOGGER.debug(
            "[PrisonerTransition] {} -> {} for player {}",
            oldState, newState,
            playerId != null ? playerId.toString().substring(0, 8) : "null"
        );

        return true;
    }

    /**
     * Force a transition without validation.
     *
     * <p>Use with caution - this bypasses all validation.</p>
     *
     * @param record The PrisonerRecord to transition
     * @param newState The target state
     * @param currentTime Current game time
     */
    public static void forceTransition(
        PrisonerRecord record,
        PrisonerState newState,
        long currentTime
    ) {
        // This skips both the table and the same-state check. Any target, including the current
        // state, is written and logged at info level.
        PrisonerState oldState = record.getState();
        record.setState(newState, currentTime);

        // Force cleanup for FREE state
        if (newState == PrisonerState.FREE) {
            // This is the same cleanup as the validated path, so a forced FREE never keeps captor,
            // camp, cell or expiry.
            record.setCaptorId(null);
            record.setCampId(null);
            record.setCellId(null);
            record.setProtectionExpiry(0);
        }

        RenmeVioMod.LOGGER.info(
            "[PrisonerTransition] FORCED {} -> {}",
            oldState, newState
        );
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // VALIDATION
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Check if a transition is valid.
     *
     * @param fromState Current state
     * @param toState Target state
     * @return true if transition is allowed
     */
    public static boolean isValidTransition(PrisonerState fromState, PrisonerState toState) {
        // This mirrors transition(): identical states pass even when the state has no table entry.
        if (fromState == toState) return true; // No-op is always valid

        Set<PrisonerState> validTargets = VALID_TRANSITIONS.get(fromState);
        return validTargets != null && validTargets.contains(toState);
    }

    /**
     * Get all valid target states from a given state.
     *
     * @param fromState Current state
     * @return Set of valid target states
     */
    public static Set<PrisonerState> getValidTargets(PrisonerState fromState) {
        Set<PrisonerState> targets = VALID_TRANSITIONS.get(fromState);
        // A fresh EnumSet is returned, so callers can change it without altering the shared table.
        // A state with no entry gives an empty set.
        return targets != null ? EnumSet.copyOf(targets) : EnumSet.noneOf(PrisonerState.class);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // HELPER METHODS - Common Transitions
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Transition from FREE to CAPTURED.
     *
     * @param record The PrisonerRecord
     * @param captorId UUID of the captor
     * @param currentTime Current game time
     * @param playerId Player UUID for logging
     * @return true if successful
     */
    public static boolean capture(
        PrisonerRecord record,
        UUID captorId,
        long currentTime,
        UUID playerId
    ) {
        if (record.getState() != PrisonerState.FREE) {
            RenmeVioMod.LOGGER.warn("[PrisonerTransition] Cannot capture - not FREE");
            return false;
        }
        // The captor is written before the state flips. FREE to CAPTURED is in the table, so once
        // the check above passes, transition() returns true and the captor never sits on a record
        // still in FREE.
        record.setCaptorId(captorId);
        return transition(record, PrisonerState.CAPTURED, currentTime, playerId);
    }

    /**
     * Transition from CAPTURED to IMPRISONED.
     *
     * @param record The PrisonerRecord
     * @param campId Camp UUID
     * @param cellId Cell UUID
     * @param currentTime Current game time
     * @param playerId Player UUID for logging
     * @return true if successful
     */
    public static boolean imprison(
        PrisonerRecord record,
        UUID campId,
        UUID cellId,
        long currentTime,
        UUID playerId
    ) {
        if (record.getState() != PrisonerState.CAPTURED) {
            RenmeVioMod.LOGGER.warn("[PrisonerTransition] Cannot imprison - not CAPTURED");
            return false;
        }
        // Camp and cell are written first because transition() never sets them. CAPTURED to
        // IMPRISONED is in the table, so the call cannot reject after these writes.
        record.setCampId(campId);
        record.setCellId(cellId);
        return transition(record, PrisonerState.IMPRISONED, currentTime, playerId);
    }

    /**
     * Transition from IMPRISONED to WORKING.
     *
     * @param record The PrisonerRecord
     * @param currentTime Current game time
     * @param playerId Player UUID for logging
     * @return true if successful
     */
    public static boolean extract(
        PrisonerRecord record,
        long currentTime,
        UUID playerId
    ) {
        if (record.getState() != PrisonerState.IMPRISONED) {
            RenmeVioMod.LOGGER.warn("[PrisonerTransition] Cannot extract - not IMPRISONED");
            return false;
        }
        return transition(record, PrisonerState.WORKING, currentTime, playerId);
    }

    /**
     * Transition from WORKING back to IMPRISONED.
     *
     * @param record The PrisonerRecord
     * @param currentTime Current game time
     * @param playerId Player UUID for logging
     * @return true if successful
     */
    public static boolean returnToCell(
        PrisonerRecord record,
        long currentTime,
        UUID playerId
    ) {
        if (record.getState() != PrisonerState.WORKING) {
            RenmeVioMod.LOGGER.warn("[PrisonerTransition] Cannot return - not WORKING");
            return false;
        }
        return transition(record, PrisonerState.IMPRISONED, currentTime, playerId);
    }

    /**
     * Release from IMPRISONED/WORKING to PROTECTED (with grace period) or FREE (without).
     *
     * @param record The PrisonerRecord
     * @param currentTime Current game time
     * @param gracePeriodTicks Number of ticks before protection is lifted
     * @param playerId Player UUID for logging
     * @return true if successful
     */
    public static boolean release(
        PrisonerRecord record,
        long currentTime,
        long gracePeriodTicks,
        UUID playerId
    ) {
        PrisonerState current = record.getState();
        // Only IMPRISONED or WORKING may be released. A CAPTURED record must be imprisoned first,
        // or use escape().
        if (current != PrisonerState.IMPRISONED && current != PrisonerState.WORKING) {
            RenmeVioMod.LOGGER.warn("[PrisonerTransition] Cannot release - not IMPRISONED or WORKING");
            return false;
        }

        // If grace period is 0 or negative, go directly to FREE
        if (gracePeriodTicks <= 0) {
            // The expiry is cleared up front; the FREE cleanup inside transition() does the same.
            record.setProtectionExpiry(0);
            return transition(record, PrisonerState.FREE, currentTime, playerId);
        }

        // Set protection expiry, then transition
        record.setProtectionExpiry(currentTime + gracePeriodTicks);
        // The expiry is set before the state changes because the move to PROTECTED does no cleanup
        // and keeps this value. Example: currentTime 10000 with gracePeriodTicks 6000 gives expiry
        // 16000.
        return transition(record, PrisonerState.PROTECTED, currentTime, playerId);
    }

    /**
     * Transition to FREE on escape.
     *
     * @param record The PrisonerRecord
     * @param currentTime Current game time
     * @param playerId Player UUID for logging
     * @param reason Escape reason (for logging)
     * @return true if successful
     */
    public static boolean escape(
        PrisonerRecord record,
        long currentTime,
        UUID playerId,
        String reason
    ) {
        PrisonerState current = record.getState();
        // PROTECTED counts as escapable here, and the table allows PROTECTED to FREE.
        if (!current.isCaptive() && current != PrisonerState.PROTECTED) {
            RenmeVioMod.LOGGER.warn("[PrisonerTransition] Cannot escape - not captive");
            return false;
        }

        // The escape is logged before the transition runs, so a rejected transition still leaves
        // this line in the log.
        RenmeVioMod.LOGGER.info(
            "[PrisonerTransition] Player {} escaped: {}",
            playerId != null ? playerId.toString().substring(0, 8) : "null",
            reason
        );

        return transition(record, PrisonerState.FREE, currentTime, playerId);
    }
}
