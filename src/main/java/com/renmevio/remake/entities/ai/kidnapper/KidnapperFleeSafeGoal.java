package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;

/**
 * AI Goal: Kidnapper flees when it has nothing left to do.
 *
 * Requires that the kidnapper has no captives (hasCaptives() false).
 *
 * Behavior:
 * - Flees for up to 15 seconds
 * - Uses AbstractKidnapperFleeGoal common structure
 * - No dialogue at start/stop (silent retreat)
 */
public class KidnapperFleeSafeGoal extends AbstractKidnapperFleeGoal {

    private static final double FLEE_SPEED = 1.2;
    private static final int FLEE_DURATION = 300; // 15 seconds (300 ticks)
    /**
     * The value is returned as the maximum flee distance, 50 blocks for this retreat.
     */
    private static final double SAFE_DISTANCE = 50.0;
    private static final int SEARCH_RANGE = 15;

    public KidnapperFleeSafeGoal(EntityKidnapper kidnapper) {
        super(kidnapper);
    }

    // ==================== ABSTRACT METHOD IMPLEMENTATIONS ====================

    @Override
    protected double getFleeSpeed() {
        return FLEE_SPEED;
    }

    @Override
    protected int getMaxFleeDuration() {
        return FLEE_DURATION;
    }

    @Override
    protected double getMaxFleeDistance() {
        return SAFE_DISTANCE;
    }

    @Override
    protected int getSearchRangeRadius() {
        return SEARCH_RANGE;
    }

    @Override
    protected boolean checkCaptiveCondition() {
        // This is the exact inverse of the captive flee goal, so at most one of the two passes its
        // captive check at a time.
        return !kidnapper.hasCaptives();
    }

    @Override
    protected void onStart() {
        // Silent retreat - no dialogue
        RenmeVioMod.LOGGER.debug("[KidnapperFleeSafeGoal] {} fleeing to safety",
            kidnapper.getDamselName());
    }

    @Override
    protected void onFleeComplete() {
        // Simply resume normal behavior
        RenmeVioMod.LOGGER.info("[KidnapperFleeSafeGoal] {} reached safety, resuming normal behavior",
            kidnapper.getDamselName());
        // The get-out state is cleared only when the flee completes.
        kidnapper.setGetOutState(false);
    }
}
