package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.StuckDetector;
import com.renmevio.remake.util.KidnapperAIHelper;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

/**
 * AI Goal: Casual hunting behavior for HUNTER kidnappers.
 *
 * Behavior:
 * - Active when: isHunter=true, not tied, no target, no captives, and an
 *   associated camp exists
 * - Wanders to hunt points 80-150 blocks from the camp center
 * - Returns toward the camp when more than 200 blocks away
 * - Hunts for extended periods (5-10 minutes), then cools down (30-60 seconds)
 * - Sets KidnapperState.HUNT while hunting and IDLE when the session ends
 */
public class KidnapperHuntGoal extends Goal {

    private final EntityKidnapper kidnapper;

    // =========================================================================
    // CONFIGURATION
    // =========================================================================

    /** Minimum distance from camp center to hunt (80 blocks) */
    private static final int MIN_HUNT_RADIUS = 80;
    /** Maximum distance from camp center to hunt (150 blocks) */
    private static final int MAX_HUNT_RADIUS = 150;
    /** Maximum allowed distance from camp center (beyond this = too far!) */
    private static final int MAX_DISTANCE_FROM_CAMP = 200;

    /** Time between hunt point recalculations (20 seconds) in ticks */
    private static final int HUNT_INTERVAL = 400;

    /** Hunt movement speed */
    private static final double HUNT_SPEED = 0.9;

    /** Return to camp speed (faster) */
    private static final double RETURN_SPEED = 1.0;

    // Current hunt target position
    private @Nullable BlockPos huntTarget;

    // Timer for hunt point recalculation
    private int huntTimer;

    // Whether currently returning to camp
    private boolean returningToCamp;

    // Cooldown after failed hunt point (don't retry immediately)
    private int huntFailureCooldown = 0;
    private static final int HUNT_FAILURE_COOLDOWN = 100; // 5 seconds cooldown

    // =========================================================================
    // Hunting session duration
    // =========================================================================

    // Duration of current hunt session (set at start)
    private int huntSessionDuration;
    private int huntSessionTimer;
    private static final int MIN_HUNT_SESSION = 6000;  // 5 minutes
    private static final int MAX_HUNT_SESSION = 12000; // 10 minutes

    /** Cooldown after a hunt session ends (prevents immediate re-trigger) */
    private int huntCooldown = 0;

    // =========================================================================
    // Anti-stuck system
    // =========================================================================
    private final StuckDetector stuckDetector = new StuckDetector(60, 2);

    // =========================================================================
    // CONFIGURATION - HUNT COOLDOWN
    // =========================================================================

    /** Minimum cooldown between hunt sessions (30 seconds) */
    private static final int MIN_HUNT_COOLDOWN = 600;
    /** Maximum cooldown between hunt sessions (60 seconds) */
    private static final int MAX_HUNT_COOLDOWN = 1200;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    public KidnapperHuntGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.huntTarget = null;
        this.huntTimer = 0;
        this.returningToCamp = false;

        // Use only MOVE flag
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    // =========================================================================
    // GOAL CONDITIONS
    // =========================================================================

    /**
     * Can use if HUNTER and an associated structure exists.
     * Returns false during cooldown between hunt sessions.
     */
    @Override
    public boolean m_8036_() {
        // The hunter check comes first, so huntCooldown only counts down while this kidnapper is a
        // hunter.
        if (!kidnapper.isHunter()) {
            return false;
        }

        // Don't start a new hunt session while on cooldown
        if (huntCooldown > 0) {
            // The cooldown counts calls to this method, not ticks elapsed. It runs down even while
            // the kidnapper is tied or busy, because those checks come after it.
            huntCooldown--;
            return false;
        }

        if (kidnapper.isRenmeVio()) {
            return false;
        }

        if (kidnapper.m_5448_() != null) {
            return false;
        }

        if (kidnapper.hasCaptives()) {
            return false;
        }

        // Must have an associated structure (camp)
        if (kidnapper.getAssociatedStructure() == null) {
            return false;
        }

        return true;
    }

    /**
     * Continues while the kidnapper is free, has no target or captives, still
     * has a camp, and the hunt session has not run out.
     */
    @Override
    public boolean m_8045_() {
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        if (kidnapper.m_5448_() != null) {
            return false;
        }

        if (kidnapper.hasCaptives()) {
            return false;
        }

        // Losing the camp ends the session early.
        if (kidnapper.getAssociatedStructure() == null) {
            return false;
        }

        // Hunt session has a finite duration (5-10 min)
        if (huntSessionTimer >= huntSessionDuration) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        // Every session starts with no hunt point, so one is chosen on the first tick.
        huntTimer = 0;
        huntTarget = null;
        returningToCamp = false;
        huntSessionTimer = 0;
        stuckDetector.reset();

        // Random hunt session duration (5-10 min)
        huntSessionDuration = MIN_HUNT_SESSION + kidnapper.m_217043_().m_188503_(MAX_HUNT_SESSION - MIN_HUNT_SESSION);

        // Set state to HUNT during active movement
        kidnapper.setCurrentState(KidnapperState.HUNT);

        RenmeVioMod.LOGGER.debug(
                "[KidnapperHuntGoal] {} starting hunt session (duration: {} ticks)",
                kidnapper.getDamselName(),
                huntSessionDuration);
    }

    @Override
    public void m_8041_() {
        // The cooldown below is set on every stop, including stops caused by a target, captives or
        // being tied.
        kidnapper.m_21573_().m_26573_();
        huntTarget = null;
        returningToCamp = false;
        stuckDetector.reset();

        // Set cooldown before next hunt session
        huntCooldown = MIN_HUNT_COOLDOWN + kidnapper.m_217043_().m_188503_(MAX_HUNT_COOLDOWN - MIN_HUNT_COOLDOWN);

        // Return to IDLE — no longer moving
        if (kidnapper.getCurrentState() == KidnapperState.HUNT) {
            // Only HUNT is reset, so a state set elsewhere during the hunt is kept.
            kidnapper.setCurrentState(KidnapperState.IDLE);
        }

        RenmeVioMod.LOGGER.debug(
                "[KidnapperHuntGoal] {} ending hunt, cooldown: {} ticks",
                kidnapper.getDamselName(),
                huntCooldown);
    }

    @Override
    public void m_8037_() {
        // Increment hunt session timer
        huntSessionTimer++;
        // Get camp center for distance checks
        BlockPos campCenter = getCampCenter();
        // The session timer has already advanced here. A camp ID with no matching camp data leaves
        // the kidnapper idle until the session runs out.
        if (campCenter == null) {
            return; // No camp = no hunting
        }

        // Check distance from camp center
        double distanceFromCamp = kidnapper.m_20275_(campCenter.m_123341_(), campCenter.m_123342_(),
                campCenter.m_123343_());
        // Both sides are squared: 200 squared is 40000.
        double maxDistSq = (double) MAX_DISTANCE_FROM_CAMP * MAX_DISTANCE_FROM_CAMP;

        // Too far from camp? Return immediately!
        if (distanceFromCamp > maxDistSq) {
            // The log line is written once per return trip, not on every tick.
            if (!returningToCamp) {
                returningToCamp = true;
                RenmeVioMod.LOGGER.debug("[KidnapperHuntGoal] {} too far from camp, returning",
                        kidnapper.getDamselName());
            }
            // A new return path is requested on every tick while out of range, and normal hunting
            // is skipped.
            returnToCampPerimeter(campCenter);
            return;
        }

        // If was returning and now close enough, resume normal hunting
        if (returningToCamp) {
            // After coming back within range, the old point is dropped so a fresh one is chosen
            // right away.
            returningToCamp = false;
            huntTarget = null;
            huntTimer = 0;
        }

        // huntTimer only advances while within range and not in a failure wait.
        huntTimer++;

        // === HANDLE HUNT FAILURE COOLDOWN ===
        if (huntFailureCooldown > 0) {
            // While waiting, stuck handling and movement are also skipped.
            huntFailureCooldown--;
            return; // Wait before trying again
        }

        // If no target, reached target, or time to recalculate
        if (huntTarget == null || huntTimer >= HUNT_INTERVAL || reachedHuntTarget()) {
            // A new destination makes the old stuck history meaningless, so the detector is reset.
            selectNewHuntPoint(campCenter);
            huntTimer = 0;
            stuckDetector.reset();

            // If selection failed, set cooldown and return
            if (huntTarget == null) {
                // A failed selection blocks retries for 100 ticks, since each attempt does up to
                // 15 column scans.
                huntFailureCooldown = HUNT_FAILURE_COOLDOWN;
            }
        }

        // Anti-stuck: check position and handle unstuck
        stuckDetector.update(kidnapper);

        if (stuckDetector.isStuck()) {
            // In this goal, this branch only drops the hunt point. A new one is chosen on the next
            // tick because the target is now null.
            if (stuckDetector.shouldTeleport()) {
                huntTarget = null;
                stuckDetector.reset();
                RenmeVioMod.LOGGER.debug("[KidnapperHuntGoal] {} stuck, picking new hunt point",
                        kidnapper.getDamselName());
            } else if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                // Try a detour instead of just stopping
                BlockPos detour = stuckDetector.tryDetour(serverLevel, kidnapper.m_20183_(), 5);
                // This searches up to 5 blocks around the current position for a detour.
                if (detour != null) {
                    kidnapper.m_21573_().m_26519_(detour.m_123341_() + 0.5, detour.m_123342_(),
                            detour.m_123343_() + 0.5, HUNT_SPEED);
                }
            }
            // The normal path to the hunt point is not requested on a tick where stuck handling
            // ran.
            return;
        }

        // Don't overwrite detour target with vanilla navigation
        if (stuckDetector.isInDetour()) {
            // Without this check, the periodic re-path below would overwrite the detour.
            return;
        }

        // Move toward hunt point (re-path every 10 ticks to prevent stale paths)
        if (huntTarget != null && (huntTimer % 10 == 0 || !kidnapper.m_21573_().m_26572_())) {
            boolean pathFound = kidnapper.m_21573_().m_26519_(
                    huntTarget.m_123341_() + 0.5,
                    huntTarget.m_123342_(),
                    huntTarget.m_123343_() + 0.5,
                    HUNT_SPEED);
            // A failed path is only reported to the detector. The hunt point is kept until the
            // stuck logic, the 400-tick timer or arrival replaces it.
            if (!pathFound) {
                // Path failed - may need new destination or will timeout and try again
                stuckDetector.onPathFailed();
            }
        }
    }

    // =========================================================================
    // CAMP CENTER
    // =========================================================================

    /**
     * Gets the camp center position from the associated structure.
     *
     * @return Camp center BlockPos, or null if not found
     */
    private @Nullable BlockPos getCampCenter() {
        // This returns null on a client level, when no camp ID is set, or when the ID is not found
        // in camp ownership.
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        UUID campId = kidnapper.getAssociatedStructure();
        if (campId == null) {
            return null;
        }

        var ownership = CampOwnership.get(serverLevel);
        CampOwnership.CampData camp = ownership.getCamp(campId);
        if (camp != null) {
            return camp.getCenter();
        }

        return null;
    }

    /**
     * Returns kidnapper to camp perimeter.
     */
    private void returnToCampPerimeter(BlockPos campCenter) {
        // Move toward camp at higher speed
        // Calculate direction to camp
        double dx = kidnapper.m_20185_() - campCenter.m_123341_();
        // This is the horizontal direction from the camp to the kidnapper.
        double dz = kidnapper.m_20189_() - campCenter.m_123343_();
        double dist = Math.sqrt(dx * dx + dz * dz);

        // The out-of-range test uses 3D distance, so a kidnapper far above or below the camp can
        // be horizontally within 1 block. A random direction avoids dividing by almost zero.
        if (dist < 1.0) {
            // Very close, pick random direction
            double angle = kidnapper.m_217043_().m_188500_() * Math.PI * 2;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
        } else {
            dx /= dist;
            dz /= dist;
        }

        // Target position: MIN_HUNT_RADIUS blocks from camp in our direction
        double targetX = campCenter.m_123341_() + dx * MIN_HUNT_RADIUS;
        // The target is 80 blocks out along that direction, at the camp's Y. For example, a
        // kidnapper 250 blocks east of the camp is sent to 80 blocks east.
        double targetZ = campCenter.m_123343_() + dz * MIN_HUNT_RADIUS;

        kidnapper.m_21573_().m_26519_(targetX, campCenter.m_123342_(), targetZ, RETURN_SPEED);
    }

    // =========================================================================
    // HUNT POINT SYSTEM
    // =========================================================================

    /**
     * Checks if we've reached the current hunt point.
     */
    private boolean reachedHuntTarget() {
        // With no point, the hunt counts as reached so that a new one is chosen.
        if (huntTarget == null) {
            return true;
        }

        double distSq = kidnapper.m_20275_(
                huntTarget.m_123341_() + 0.5,
                huntTarget.m_123342_(),
                huntTarget.m_123343_() + 0.5);

        // 9 is 3 squared.
        return distSq < 9.0; // Within 3 blocks
    }

    /**
     * Selects a new hunt point between MIN and MAX hunt radius from camp center.
     * Uses pre-fetched campCenter.
     */
    private void selectNewHuntPoint(BlockPos campCenter) {
        Level level = kidnapper.m_9236_();
        int attempts = 0;
        // Each attempt tests a column of 21 blocks, so a failed selection costs up to 315 position
        // checks.
        int maxAttempts = 15;

        while (attempts < maxAttempts) {
            attempts++;

            // Random angle and distance (80-149 blocks from camp)
            double angle = kidnapper.m_217043_().m_188500_() * Math.PI * 2;
            // For example, angle 0 and distance 100 give a point 100 blocks east of the camp
            // centre.
            int distance = MIN_HUNT_RADIUS
                    + kidnapper.m_217043_().m_188503_(MAX_HUNT_RADIUS - MIN_HUNT_RADIUS);

            // Calculate target offset from camp
            int targetX = campCenter.m_123341_() + (int) (Math.cos(angle) * distance);
            int targetZ = campCenter.m_123343_() + (int) (Math.sin(angle) * distance);

            // Start from camp Y level
            int targetY = campCenter.m_123342_();

            BlockPos testPos = new BlockPos(targetX, targetY, targetZ);

            // Try to find valid ground position
            for (int yOffset = -10; yOffset <= 10; yOffset++) {
                // The column is scanned upward from 10 below the camp's Y, so the lowest valid
                // block wins.
                BlockPos checkPos = testPos.m_7918_(0, yOffset, 0);

                if (isValidHuntPoint(level, checkPos)) {
                    huntTarget = checkPos;
                    RenmeVioMod.LOGGER.debug(
                            "[KidnapperHuntGoal] {} new hunt point: {} ({} blocks from camp)",
                            kidnapper.getDamselName(),
                            checkPos,
                            distance);
                    return;
                }
            }
        }

        // Fallback: stay at current position
        huntTarget = null;
    }

    /**
     * Checks if a position is valid for hunting.
     */
    private boolean isValidHuntPoint(Level level, BlockPos pos) {
        // Use shared validation helper
        if (!KidnapperAIHelper.isValidGroundPosition(level, pos)) {
            return false;
        }

        // Check not too far from current Y level (avoid cliffs)
        double yDiff = Math.abs(pos.m_123342_() - kidnapper.m_20186_());
        // This is measured against the kidnapper's current Y, not the camp's. A kidnapper more
        // than 30 blocks above or below the camp level finds no valid points.
        if (yDiff > 20) {
            return false;
        }

        return true;
    }
}
