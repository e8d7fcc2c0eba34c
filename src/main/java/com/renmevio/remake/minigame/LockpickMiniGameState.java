package com.renmevio.remake.minigame;

import java.util.Random;
import java.util.UUID;

/**
 * State tracking for a lockpicking mini-game session.
 * Tracks the sweet spot position and player progress.
 *
 * <p>CRITICAL: This class is NOT thread-safe!
 * All access must be from the SERVER THREAD.
 */
public class LockpickMiniGameState {

    // ========== Session identification ==========

    /** Unique session identifier */
    private final UUID sessionId;

    /** Player UUID */
    private final UUID playerId;

    /** Target slot for the accessory being picked */
    private final int targetSlot;

    /** Session creation timestamp */
    private final long createdAt;

    // ========== Session timeout ==========

    /** Session timeout in milliseconds (2 minutes) */
    private static final long SESSION_TIMEOUT_MS = 120_000L;

    // ========== Game state ==========

    /** Sweet spot center position (0.0 to 1.0) */
    private float sweetSpotCenter;

    /** Sweet spot width (e.g., 0.15 = 15% of the bar) */
    private final float sweetSpotWidth;

    /** Current lockpick position (0.0 to 1.0) */
    private float currentPosition;

    /** Number of pick attempts remaining */
    private int remainingUses;

    /** Whether the session is complete */
    private boolean complete;

    /** Whether the session was successful */
    private boolean success;

    // ========== Randomization ==========

    /** Random number generator for sweet spot regeneration */
    private final Random random = new Random();

    // ========== Constructor ==========

    /**
     * Create a new lockpicking session.
     *
     * @param playerId Player UUID
     * @param targetSlot Target slot for the accessory
     * @param sweetSpotWidth Width of sweet spot (0.0 to 1.0)
     */
    public LockpickMiniGameState(UUID playerId, int targetSlot, float sweetSpotWidth) {
        this.sessionId = UUID.randomUUID();
        this.playerId = playerId;
        this.targetSlot = targetSlot;
        // Wall-clock start, used only by isExpired.
        this.createdAt = System.currentTimeMillis();

        // Random sweet spot center, kept far enough from the edges that the whole spot fits on the bar
        float minCenter = sweetSpotWidth / 2f;
        float maxCenter = 1f - sweetSpotWidth / 2f;
        // Example: width 0.15 gives a center between 0.075 and 0.925, so the whole spot stays on
        // the 0-1 bar.
        this.sweetSpotCenter = minCenter + random.nextFloat() * (maxCenter - minCenter);

        this.sweetSpotWidth = sweetSpotWidth;
        // Uniform in 0 to 1, so the pick can start inside the sweet spot.
        this.currentPosition = random.nextFloat();
        // Five misses are allowed, and a success consumes none.
        this.remainingUses = 5;
        this.complete = false;
        this.success = false;
    }

    // ========== Accessors ==========

    public UUID getSessionId() {
        return sessionId;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public int getTargetSlot() {
        return targetSlot;
    }

    public float getSweetSpotCenter() {
        return sweetSpotCenter;
    }

    public float getSweetSpotWidth() {
        return sweetSpotWidth;
    }

    public float getCurrentPosition() {
        return currentPosition;
    }

    public int getRemainingUses() {
        return remainingUses;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Check if this session has expired due to timeout.
     * @return true if the session has been active for too long
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - createdAt > SESSION_TIMEOUT_MS;
    }

    /**
     * Set remaining uses.
     * @param uses Number of uses to set
     */
    public void setRemainingUses(int uses) {
        // No bounds check. At 0 or below, the next miss ends the session.
        this.remainingUses = uses;
    }

    /**
     * Update the current position, clamped to 0.0 - 1.0.
     *
     * @param position Position value (0.0 to 1.0)
     */
    public void setCurrentPosition(float position) {
        // Out-of-range input is clamped to the nearest end rather than rejected.
        this.currentPosition = Math.max(0f, Math.min(1f, position));
    }

    /**
     * Move the lockpick by a delta, clamped to 0.0 - 1.0.
     * @param delta Change in position
     */
    public void move(float delta) {
        this.currentPosition = Math.max(0f, Math.min(1f, this.currentPosition + delta));
    }

    /**
     * Check if the current position is in the sweet spot.
     * @return true if the lockpick is aligned with the sweet spot
     */
    public boolean isInSweetSpot() {
        float minPos = sweetSpotCenter - sweetSpotWidth / 2f;
        float maxPos = sweetSpotCenter + sweetSpotWidth / 2f;
        // Both edges count as inside.
        return currentPosition >= minPos && currentPosition <= maxPos;
    }

    /**
     * Attempt to pick the lock at the current position.
     *
     * @return Result of the pick attempt
     */
    public PickAttemptResult attemptPick() {
        // Finished sessions are never changed by further attempts.
        if (complete) {
            return PickAttemptResult.SESSION_COMPLETE;
        }

        // A hit ends the session without using up an attempt.
        if (isInSweetSpot()) {
            // Success!
            this.complete = true;
            this.success = true;
            return PickAttemptResult.SUCCESS;
        }

        // Missed - reduce uses
        remainingUses--;

        // The final miss ends the session with success still false and the spot left where it was.
        if (remainingUses <= 0) {
            // Out of uses
            this.complete = true;
            return PickAttemptResult.OUT_OF_PICKS;
        }

        // Regenerate sweet spot for next attempt
        regenerateSweetSpot();

        // The spot has moved, so a position that just missed may now hit.
        return PickAttemptResult.MISSED;
    }

    /**
     * Result of a pick attempt.
     */
    public enum PickAttemptResult {
        /** Successfully picked the lock */
        SUCCESS,
        /** Missed the sweet spot, but have more uses */
        MISSED,
        /** Missed and out of picks (failure) */
        OUT_OF_PICKS,
        /** Session was already complete */
        SESSION_COMPLETE
    }

    /**
     * Regenerate the sweet spot position after a miss.
     */
    private void regenerateSweetSpot() {
        // Same center range as the constructor, so the spot always fits on the bar.
        float minCenter = sweetSpotWidth / 2f;
        float maxCenter = 1f - sweetSpotWidth / 2f;
        this.sweetSpotCenter = minCenter + random.nextFloat() * (maxCenter - minCenter);
    }

    /**
     * Get the distance from current position to sweet spot center.
     * Useful for providing feedback (warm/cold).
     *
     * @return Distance (0.0 = at center, higher = further away)
     */
    public float getDistanceToSweetSpot() {
        return Math.abs(currentPosition - sweetSpotCenter);
    }

    /**
     * Get a warmth level for warm/cold feedback, based on the distance
     * to the sweet spot relative to its width.
     *
     * @return Warmth level
     */
    public WarmthLevel getWarmthLevel() {
        // Checked first because any in-spot distance, at most half the width, would also pass the
        // HOT test.
        if (isInSweetSpot()) {
            return WarmthLevel.IN_SPOT;
        }

        float distance = getDistanceToSweetSpot();
        // Example: width 0.15 gives HOT below 0.15 from the center, WARM below 0.30, COLD beyond.
        if (distance < sweetSpotWidth) {
            return WarmthLevel.HOT;
        }
        if (distance < sweetSpotWidth * 2) {
            return WarmthLevel.WARM;
        }
        return WarmthLevel.COLD;
    }

    /**
     * Warmth levels for feedback to player.
     */
    public enum WarmthLevel {
        COLD,   // Very far from sweet spot
        WARM,   // Getting closer
        HOT,    // Close to sweet spot
        IN_SPOT // On target!
    }

    // ========== Debugging ==========

    @Override
    public String toString() {
        return String.format(
            "LockpickMiniGameState{session=%s, player=%s, slot=%d, pos=%.2f, sweet=%.2f(w=%.2f), uses=%d}",
            sessionId.toString().substring(0, 8),
            playerId.toString().substring(0, 8),
            targetSlot,
            currentPosition,
            sweetSpotCenter,
            sweetSpotWidth,
            remainingUses
        );
    }
}
