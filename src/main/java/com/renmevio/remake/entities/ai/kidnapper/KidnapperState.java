package com.renmevio.remake.entities.ai.kidnapper;

/**
 * Kidnapper AI states - simple enum for mental state.
 *
 * <p>These states describe WHAT the kidnapper is doing mentally.
 * The actual behavior is handled by goals.</p>
 */
public enum KidnapperState {
    IDLE, // Default, at work position or free
    PATROL, // Walking guard duty routes
    GUARD, // Stationary guarding, watching for threats
    ALERT, // Investigating noise/attack
    PUNISH, // Punishing captives
    CAPTURE, // Hunting a target
    TRANSPORT, // Carrying captives to sell
    SELLING, // Offering slaves for sale
    JOB_WATCH, // Waiting for a job to complete
    HUNT;

    public boolean canDetectEscapes() {
        // Pursuit, PUNISH, TRANSPORT and SELLING states do not notice escapes.
        return this == IDLE || this == GUARD || this == PATROL || this == HUNT || this == JOB_WATCH;
    }

    public boolean canReceiveAlerts() {
        // Only ALERT, CAPTURE and TRANSPORT ignore alerts. All other states, including HUNT,
        // receive them.
        return this != ALERT && this != CAPTURE && this != TRANSPORT;
    }

    public boolean isPursuit() {
        return this == ALERT || this == CAPTURE;
    }
}
