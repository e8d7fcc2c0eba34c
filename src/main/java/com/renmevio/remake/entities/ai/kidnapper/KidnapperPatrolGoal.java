package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.StuckDetector;
import com.renmevio.remake.util.KidnapperAIHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

/**
 * AI Goal: Patrol near kidnapper's cell or camp.
 *
 * Supports both V2 cell system and legacy camp system.
 * - V2: Uses CellRegistryV2.getCell(cellId).getSpawnPoint()
 * - Legacy: Uses CampOwnership.getCamp(campId).getCenter()
 *
 * Conditions:
 * - Kidnapper is assigned to a cell or camp
 * - Kidnapper has no target
 * - Kidnapper has no captives
 * - Kidnapper is not tied up
 * - Kidnapper is not a hunter
 *
 * Behaviors:
 * - Cycles through nearby patrol markers, or random patrol around cell/camp center
 * - Picks a new point every 10 seconds or when the current one is reached
 * - Stays near associated location
 *
 * Useful for:
 * - Creating "living" kidnappers that move around
 * - Creating life in camps
 */
public class KidnapperPatrolGoal extends Goal {

    private final EntityKidnapper kidnapper;

    // Patrol parameters
    private static final int DEFAULT_PATROL_RADIUS = 40;  // Blocks from center
    private static final int MAX_DISTANCE_FROM_HOME = 80;  // Maximum distance from home
    private static final int PATROL_INTERVAL = 200;  // Ticks between new patrol points (10 seconds - slower patrol)
    private BlockPos patrolTarget;
    private int patrolTimer;
    /** Patrol movement speed (slower than normal to avoid over-running). */
    private static final double PATROL_SPEED = 0.8;  // Slow patrol
    /** Return to cell speed (faster to get home). */
    private static final double RETURN_SPEED = 1.0;  // Return speed
    private boolean returningHome;

    // Pre-registered patrol markers for cached navigation
    private List<BlockPos> cachedPatrolMarkers = new ArrayList<>();
    private int currentPatrolIndex = 0;
    private int markerCacheRefreshTimer = 0;

    /** Cooldown after patrol failure before retrying. */
    private int patrolFailureCooldown = 0;
    private static final int PATROL_FAILURE_COOLDOWN = 60;  // 3 second pause after failure

    /** Stuck detector for collision detection. */
    private final StuckDetector stuckDetector = new StuckDetector(60, 2);

    // How often to refresh patrol marker cache (30 seconds)
    private static final int MARKER_CACHE_REFRESH_INTERVAL = 600;

    public KidnapperPatrolGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.patrolTarget = null;
        this.patrolTimer = 0;
        this.returningHome = false;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Don't patrol if tied up
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Don't patrol if targeting something
        if (kidnapper.m_5448_() != null) {
            return false;
        }

        // Don't patrol if has captives
        if (kidnapper.hasCaptives()) {
            return false;
        }

        // Don't patrol if hunter mode
        if (kidnapper.isHunter()) {
            return false;
        }

        // Must be assigned to a cell or camp
        if (!kidnapper.hasCellAssignedFromCollar() && kidnapper.getAssociatedStructure() == null) {
            return false;
        }

        // Low probability to not interfere with other behaviors
        if (kidnapper.m_217043_().m_188503_(10) == 0) {
            return false;
        }

        return true;
    }

    /**
     * Hunter mode and the random roll are not rechecked here. A kidnapper that becomes a hunter
     * keeps patrolling until another condition stops it.
     */
    @Override
    public boolean m_8045_() {
        // Stop if tied up
        if (kidnapper.isRenmeVio()) {
            return false;
        }

        // Stop if got a target
        if (kidnapper.m_5448_() != null) {
            return false;
        }

        // Stop if has captives
        if (kidnapper.hasCaptives()) {
            return false;
        }

        // Must still be assigned to cell or camp
        if (!kidnapper.hasCellAssignedFromCollar() && kidnapper.getAssociatedStructure() == null) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        this.patrolTimer = 0;
        this.patrolTarget = null;
        this.returningHome = false;
        this.stuckDetector.reset();
        kidnapper.setCurrentState(com.renmevio.remake.entities.ai.kidnapper.KidnapperState.PATROL);

        // Cache all patrol markers upfront for efficient navigation
        refreshPatrolMarkers();
        RenmeVioMod.LOGGER.debug("[KidnapperPatrolGoal] {} started patrolling ({} markers found)",
            kidnapper.getDamselName(), cachedPatrolMarkers.size());
    }

    /**
     * Refresh the cached list of patrol markers.
     * Called on goal start and periodically to pick up new markers.
     */
    private void refreshPatrolMarkers() {
        // Get all patrol markers within a larger radius for variety
        cachedPatrolMarkers = kidnapper.getNearbyPatrolMarkers(64);
        // Both the start and the periodic refresh restart the 600-tick countdown.
        markerCacheRefreshTimer = MARKER_CACHE_REFRESH_INTERVAL;

        // Sort by angle from kidnapper for circular patrol pattern
        if (!cachedPatrolMarkers.isEmpty()) {
            // Orders markers by angle around the kidnapper's position at refresh time. Moving
            // later does not reorder them until the next refresh.
            cachedPatrolMarkers.sort((a, b) -> {
                BlockPos kidnapperPos = kidnapper.m_20183_();
                // Calculate angle from kidnapper to each marker
                double angleA = Math.atan2(a.m_123343_() - kidnapperPos.m_123343_(), a.m_123341_() - kidnapperPos.m_123341_());
                double angleB = Math.atan2(b.m_123343_() - kidnapperPos.m_123343_(), b.m_123341_() - kidnapperPos.m_123341_());
                return Double.compare(angleA, angleB);
            });
        }
    }

    @Override
    public void m_8041_() {
        kidnapper.m_21573_().m_26573_();
        this.patrolTarget = null;
        this.returningHome = false;
        this.stuckDetector.reset();
        // Only resets PATROL, so a state set by another goal is not overwritten.
        if (kidnapper.getCurrentState() == com.renmevio.remake.entities.ai.kidnapper.KidnapperState.PATROL) {
            kidnapper.setCurrentState(com.renmevio.remake.entities.ai.kidnapper.KidnapperState.IDLE);
        }
    }

    @Override
    public void m_8037_() {
        // Get spawn point from V2 cell or legacy camp
        BlockPos cellSpawn = getCellSpawnPoint();
        // With no cell or camp found, every tick does nothing. The goal stays active, because the
        // continue check does not look at the spawn point.
        if (cellSpawn == null) {
            return;
        }

        // Periodically refresh marker cache
        markerCacheRefreshTimer--;
        if (markerCacheRefreshTimer <= 0) {
            refreshPatrolMarkers();
        }

        // Check if too far from home
        double distanceFromCell = kidnapper.m_20275_(
            cellSpawn.m_123341_(), cellSpawn.m_123342_(), cellSpawn.m_123343_());
        // Compared squared: 80 * 80 = 6400.
        double maxDistSq = MAX_DISTANCE_FROM_HOME * MAX_DISTANCE_FROM_HOME;

        if (distanceFromCell > maxDistSq) {
            // Too far - return home
            if (!returningHome) {
                returningHome = true;
                RenmeVioMod.LOGGER.debug("[KidnapperPatrolGoal] {} too far from home, returning",
                    kidnapper.getDamselName());
            }
            // Re-issues the path home every tick while out of range, and skips normal patrol.
            returnToCell(cellSpawn);
            return;
        } else if (returningHome) {
            // Reached home, resume patrolling
            returningHome = false;
            patrolTarget = null;
            patrolTimer = 0;
        }

        // Normal patrolling
        patrolTimer++;

        // Decrement failure cooldown
        if (patrolFailureCooldown > 0) {
            // patrolTimer has already advanced, so after a 60-tick pause the timer is at least 60.
            patrolFailureCooldown--;
            return;  // Wait during cooldown
        }

        // Check if we need a new patrol target
        if (patrolTarget == null || patrolTimer >= PATROL_INTERVAL || reachedPatrolTarget()) {
            selectNewPatrolPoint(cellSpawn);
            patrolTimer = 0;
            stuckDetector.reset();  // Reset stuck on new target

            // If patrol point selection failed, apply cooldown
            if (patrolTarget == null) {
                // Only random selection can leave this null. A non-empty marker list always yields
                // a target.
                patrolFailureCooldown = PATROL_FAILURE_COOLDOWN;
            }
        }

        // Stuck detection and collision handling
        stuckDetector.update(kidnapper);

        if (stuckDetector.isStuck()) {
            if (stuckDetector.shouldTeleport()) {
                // Give up on this point and pick a new one
                patrolTarget = null;
                stuckDetector.reset();
                RenmeVioMod.LOGGER.debug("[KidnapperPatrolGoal] {} stuck, picking new patrol point",
                    kidnapper.getDamselName());
            } else {
                // Try detour to avoid obstacle
                if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                    BlockPos detour = stuckDetector.tryDetour(serverLevel, kidnapper.m_20183_(), 5);
                    if (detour != null) {
                        kidnapper.m_21573_().m_26519_(
                            detour.m_123341_() + 0.5, detour.m_123342_(), detour.m_123343_() + 0.5, PATROL_SPEED
                        );
                    }
                }
            }
            return;  // Skip normal navigation while stuck
        }

        if (stuckDetector.isInDetour()) {
            return;  // Skip normal navigation while in detour
        }

        // Navigate to patrol target periodically to avoid too frequent path recalculation
        if (patrolTarget != null) {
            // Re-paths on every 5th tick of patrolTimer, or sooner when m_26572_() is false.
            if (patrolTimer % 5 == 0 || !kidnapper.m_21573_().m_26572_()) {
                boolean pathFound = kidnapper.m_21573_().m_26519_(
                    patrolTarget.m_123341_() + 0.5, patrolTarget.m_123342_(), patrolTarget.m_123343_() + 0.5, PATROL_SPEED
                );

                // Notify stuck detector of path failure
                if (!pathFound) {
                    stuckDetector.onPathFailed();
                }
            }
        }
    }

    /**
     * Get the spawn point from the kidnapper's assigned cell (V2) or camp (legacy).
     *
     * Priority order:
     * 1. Cell ID from collar (V2) -> CellRegistryV2.getCell(cellId).getSpawnPoint()
     * 2. Associated camp UUID (legacy) -> CampOwnership.getCamp(campId).getCenter()
     *
     * @return the spawn point BlockPos, or null if not found
     */
    @Nullable
    private BlockPos getCellSpawnPoint() {
        // Off the server this is always null, so the tick loop idles.
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        // Priority 1: Use cell ID from collar (V2)
        UUID cellId = kidnapper.getCellIdFromCollar();
        // The collar's cell wins. The camp is used only when there is no collar cell id or the
        // registry has no such cell.
        if (cellId != null) {
            CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
            CellDataV2 cell = registry.getCell(cellId);
            if (cell != null) {
                return cell.getSpawnPoint();
            }
        }

        // Priority 2: Fall back to camp UUID (legacy)
        UUID campId = kidnapper.getAssociatedStructure();
        if (campId != null) {
            CampOwnership ownership = CampOwnership.get(serverLevel);
            CampOwnership.CampData camp = ownership.getCamp(campId);
            if (camp != null) {
                return camp.getCenter();
            }
        }

        return null;
    }

    /**
     * Move towards home.
     *
     * @param cellSpawn the spawn point to return to
     */
    private void returnToCell(BlockPos cellSpawn) {
        // The +0.5 aims at the centre of the block rather than its corner.
        kidnapper.m_21573_().m_26519_(
            cellSpawn.m_123341_() + 0.5,
            cellSpawn.m_123342_(),
            cellSpawn.m_123343_() + 0.5,
            RETURN_SPEED
        );
    }

    /**
     * Check if reached current patrol target.
     */
    private boolean reachedPatrolTarget() {
        if (patrolTarget == null) {
            return true;
        }

        double distSq = kidnapper.m_20275_(
            patrolTarget.m_123341_() + 0.5,
            patrolTarget.m_123342_(),
            patrolTarget.m_123343_() + 0.5
        );

        // 2 blocks away is close enough (squared distance = 4)
        return distSq < 4.0;
    }

    /**
     * Select a new patrol point from cached markers or random fallback.
     *
     * Priority order:
     * 1. Next cached patrol marker (if any exist within range)
     * 2. Random patrol point (only when no markers exist)
     */
    private void selectNewPatrolPoint(BlockPos cellSpawn) {
        // If we have cached markers, prefer them
        if (!cachedPatrolMarkers.isEmpty()) {
            // Pre-increment: the index is not reset on start, so the first pick after it is marker
            // 1 and marker 0 comes last. The modulo keeps the index in range if a refresh shrank
            // the list.
            currentPatrolIndex = (currentPatrolIndex + 1) % cachedPatrolMarkers.size();
            patrolTarget = cachedPatrolMarkers.get(currentPatrolIndex);
            RenmeVioMod.LOGGER.debug("[KidnapperPatrolGoal] {} moving to patrol marker {}/{}: {}",
                kidnapper.getDamselName(),
                currentPatrolIndex + 1, cachedPatrolMarkers.size(),
                patrolTarget);
            return;
        }

        selectRandomPatrolPoint(cellSpawn);
    }

    /**
     * Select a random valid position within patrol radius.
     * Shared helper for fallback patrol point selection.
     */
    private void selectRandomPatrolPoint(BlockPos cellSpawn) {
        Level level = kidnapper.m_9236_();

        // Try to find a valid position (limited attempts to avoid infinite loop)
        for (int attempts = 0; attempts < 10; attempts++) {
            // Random offset within patrol radius
            int offsetX = kidnapper.m_217043_().m_188503_(DEFAULT_PATROL_RADIUS * 2 + 1) - DEFAULT_PATROL_RADIUS;
            int offsetZ = kidnapper.m_217043_().m_188503_(DEFAULT_PATROL_RADIUS * 2 + 1) - DEFAULT_PATROL_RADIUS;

            int targetX = cellSpawn.m_123341_() + offsetX;
            int targetZ = cellSpawn.m_123343_() + offsetZ;
            // Heights are tried from -5 up to +5, so the lowest valid block in a column wins. At
            // most 10 columns * 11 heights = 110 checks are made.
            int targetY = cellSpawn.m_123342_();

            // Find ground level
            BlockPos testPos = new BlockPos(targetX, targetY, targetZ);

            // Check a few Y levels
            for (int yOffset = -5; yOffset <= 5; yOffset++) {
                BlockPos checkPos = testPos.m_7918_(0, yOffset, 0);
                if (isValidPatrolPoint(level, checkPos)) {
                    patrolTarget = checkPos;
                    RenmeVioMod.LOGGER.debug("[KidnapperPatrolGoal] {} new random patrol point: {}",
                        kidnapper.getDamselName(), checkPos);
                    return;
                }
            }
        }

        // Failed to find valid patrol point
        this.patrolTarget = null;
        RenmeVioMod.LOGGER.debug("[KidnapperPatrolGoal] {} failed to find valid patrol point after 10 attempts, cooldown applied",
            kidnapper.getDamselName());
    }

    /**
     * Check if a position is valid for patrolling.
     */
    private boolean isValidPatrolPoint(Level level, BlockPos pos) {
        // Use shared helper for ground position validation
        if (!KidnapperAIHelper.isValidGroundPosition(level, pos)) {
            return false;
        }

        // Check vertical distance from kidnapper (max 10 blocks Y difference)
        double yDiff = Math.abs(pos.m_123342_() - kidnapper.m_20186_());
        if (yDiff > 10) {
            return false;
        }

        return true;
    }
}
