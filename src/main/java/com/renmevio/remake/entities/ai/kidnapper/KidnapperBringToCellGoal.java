package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.ConfiscatedInventoryRegistry;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.StuckDetector;
import com.renmevio.remake.entities.ai.WaypointNavigator;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.service.ItemService;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.KidnapperAIHelper;
import com.renmevio.remake.util.tasks.ItemTask;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.teleport.TeleportHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Kidnapper AI goal: Bring captive to a cell.
 *
 * Flow:
 * 1. Verify kidnapper can transport its captive
 * 2. Find a cell (captive's camp, kidnapper's camp, nearest camp, nearby cell)
 * 3. Navigate to the cell's delivery or spawn point
 * 4. Imprison the captive via PrisonerService and teleport it via TeleportHelper
 * 5. Set collar's cellId via ItemCollar.setCellId()
 */
public class KidnapperBringToCellGoal extends Goal {

    private final EntityKidnapper kidnapper;

    private static final int SEARCH_RADIUS = 64;
    private static final double TELEPORT_DISTANCE = 5.0;
    private static final int DIALOGUE_RADIUS = 20;

    @Nullable
    private CellDataV2 targetCell;
    @Nullable
    private BlockPos targetPos;

    /** Waypoint navigation for long-distance delivery */
    @Nullable
    private WaypointNavigator waypointNav;

    private boolean hasAnnounced;
    private int moveTicks;

    /** Max ticks before aborting delivery (30 seconds) */
    private static final int MAX_MOVE_TICKS = 600;

    /**
     * Distance threshold for cell delivery.
     * Within this distance (XZ) AND similar Y, the kidnapper can deliver the
     * captive.
     */
    private static final double DELIVERY_XZ_DISTANCE = 4.0;
    private static final double DELIVERY_Y_DISTANCE = 5.0;

    /** Consecutive path failures before teleporting kidnapper to the current waypoint */
    private static final int PATH_FAIL_THRESHOLD = 5;

    /** Counter for consecutive path navigation failures */
    private int pathFailCounter = 0;

    /** Stuck detection: tracks position progress and manages detours */
    private final StuckDetector stuckDetector = new StuckDetector(60, 3);

    public KidnapperBringToCellGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        // Claiming MOVE and LOOK means other goals that use either flag cannot run at the same
        // time as this one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /** Diagnostic: throttle canUse() debug logging to every 10s */
    private int diagCounter = 0;

    @Override
    public boolean m_8036_() {
        // The increment sits behind &&, so the counter only advances while the kidnapper has
        // captives. Logging fires on every 200th such call and is otherwise silent.
        boolean diag = kidnapper.hasCaptives() && (++diagCounter % 200 == 0);

        // Block if kidnapper is walking domesticated captives (dogwalk)
        if (kidnapper.isDogwalking()) {
            if (diag) RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] {} BLOCKED: isDogwalking=true",
                kidnapper.getDamselName());
            return false;
        }

        if (!KidnapperAIHelper.canKidnapperTransport(kidnapper)) {
            if (diag) {
                I_Kidnapped captive = kidnapper.getCaptive();
                RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] {} BLOCKED: canKidnapperTransport=false (renmeVio={}, hasCaptives={}, getOut={}, forSell={}, waitingJob={})",
                    kidnapper.getDamselName(), kidnapper.isRenmeVio(), kidnapper.hasCaptives(),
                    kidnapper.isGetOutState(),
                    captive != null ? captive.isForSell() : "noCaptive",
                    kidnapper.isWaitingForJobToBeCompleted());
            }
            return false;
        }

        // Check the associated camp.
        // Three cases:
        //   1. campId=null (wild kidnapper): kidnapper works normally
        //   2. camp alive: kidnapper works normally
        //   3. camp not alive: if CampData exists the camp is dead and the goal is
        //      blocked; if CampData is missing (orphan), relink to a nearby alive
        //      camp, or block if there is none.
        UUID campId = kidnapper.getAssociatedStructure();
        // Camp checks run only on a ServerLevel. Elsewhere the camp state is never consulted.
        if (campId != null && kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
            CampOwnership ownership = CampOwnership.get(serverLevel);
            if (!ownership.isCampAlive(campId)) {
                CampOwnership.CampData campData = ownership.getCamp(campId);
                // A dead camp and an orphan camp both fail isCampAlive. They are told apart only
                // by whether CampData exists: non-null means dead and always blocks, null means
                // orphan and may relink.
                if (campData != null) {
                    // Camp IS dead (CampData exists but alive=false = trader was killed).
                    if (diag) RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] {} BLOCKED: camp {} is dead (trader killed)",
                        kidnapper.getDamselName(), campId.toString().substring(0, 8));
                    return false;
                }
                // Orphan camp — CampData is null.
                // Only allow working if an alive camp already exists nearby — do NOT register one.
                CampOwnership.CampData nearestCamp = ownership.findNearestAliveCamp(
                        kidnapper.m_20183_(), 100.0);
                if (nearestCamp == null) {
                    if (diag) RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] {} BLOCKED: orphan camp {}, no alive camp nearby",
                        kidnapper.getDamselName(), campId.toString().substring(0, 8));
                    return false;
                }
                UUID newCampId = nearestCamp.getCampId();
                // The entity's own field and the CampOwnership link are both updated so that later
                // lookups by either side agree on the new camp.
                kidnapper.setAssociatedStructure(newCampId);
                ownership.linkKidnapperToCamp(newCampId, kidnapper.m_20148_());
                RenmeVioMod.LOGGER.info("[KidnapperBringToCellGoal] {} auto-relinked from orphan camp {} to alive camp {}",
                    kidnapper.getDamselName(), campId.toString().substring(0, 8),
                    newCampId.toString().substring(0, 8));
            }
        }

        // A null result means no reservable cell was found. The goal stays unused and the search
        // is repeated on a later call.
        targetCell = findNearestCell();
        if (targetCell == null) {
            if (diag) RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] {} BLOCKED: findNearestCell=null (campId={})",
                kidnapper.getDamselName(), campId != null ? campId.toString().substring(0, 8) : "wild");
            return false;
        }

        targetPos = getDeliveryOrSpawnPoint(targetCell);

        if (diag) RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] {} canUse=TRUE, cell={}, target={}",
            kidnapper.getDamselName(), targetCell.getId().toString().substring(0, 8),
            targetPos.m_123344_());

        return true;
    }

    /**
     * Get the delivery or spawn point for a cell via KidnapperAIHelper.
     */
    private BlockPos getDeliveryOrSpawnPoint(CellDataV2 cell) {
        return KidnapperAIHelper.getDeliveryOrSpawnPoint(cell, kidnapper.m_9236_());
    }

    @Override
    public boolean m_8045_() {
        if (!kidnapper.hasCaptives()) {
            return false;
        }
        if (kidnapper.isRenmeVio()) {
            return false;
        }
        if (targetCell == null || targetPos == null) {
            return false;
        }
        // Delivery is abandoned once more than 600 escort ticks have passed. m_8041_ then clears
        // state and cancels the reservation.
        if (moveTicks > MAX_MOVE_TICKS) {
            return false;
        }

        // Stop if camp is dead (trader was killed).
        UUID campId = kidnapper.getAssociatedStructure();
        if (campId != null && kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
            CampOwnership ownership = CampOwnership.get(serverLevel);
            if (!ownership.isCampAlive(campId)) {
                // Only a camp with existing CampData frees the captive mid-delivery. An orphan
                // camp (null CampData) lets the delivery continue.
                if (ownership.getCamp(campId) != null) {
                    RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] {} - camp {} is dead, freeing captive and aborting",
                        kidnapper.getDamselName(), campId.toString().substring(0, 8));
                    I_Kidnapped captive = kidnapper.getCaptive();
                    if (captive != null) {
                        // Freeing runs inside the collar's alert suppression, and removeCaptive
                        // follows so the kidnapper no longer holds the freed captive.
                        ItemCollar.runWithSuppressedAlert(() -> captive.free(false));
                        kidnapper.removeCaptive(captive, false);
                    }
                    return false;
                }
            }
        }

        // Check captive is still a valid captive
        I_Kidnapped captive = kidnapper.getCaptive();
        if (captive == null) {
            return false;
        }

        // onCaptiveEscaped runs before removeCaptive, while the captive is still attached to the
        // kidnapper.
        if (!captive.isCaptive()) {
            kidnapper.onCaptiveEscaped(captive);
            kidnapper.removeCaptive(captive, false);
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        hasAnnounced = false;
        moveTicks = 0;
        pathFailCounter = 0;
        stuckDetector.reset();

        // Use waypoint navigation if the cell has path waypoints.
        // The full chain: path waypoints -> final cell position.
        if (targetCell != null && !targetCell.getPathWaypoints().isEmpty()) {
            // The waypoints are copied so that appending the delivery point does not change the
            // list held by the cell.
            List<BlockPos> fullPath = new ArrayList<>(targetCell.getPathWaypoints());
            fullPath.add(targetPos);
            waypointNav = new WaypointNavigator(kidnapper, fullPath, 1.0);
            RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] {} using {} waypoints for navigation to cell",
                kidnapper.getDamselName(), fullPath.size());
        } else {
            waypointNav = null;
        }

        RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] {} starting cell delivery to {}",
                kidnapper.getDamselName(), targetPos);
    }

    @Override
    public void m_8041_() {
        if (targetCell != null && kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
            CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
            // findNearestCell reserves the cell it returns on most paths, so the reservation is
            // cancelled here. After a delivery or a failed delivery, executeCellDelivery has
            // already set targetCell to null, so this cancel is skipped and nothing is released
            // twice.
            registry.cancelReservation(targetCell.getId(), kidnapper.m_20148_());
        }

        targetCell = null;
        targetPos = null;
        waypointNav = null;
        hasAnnounced = false;
        moveTicks = 0;
        pathFailCounter = 0;
        stuckDetector.reset();
        kidnapper.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        I_Kidnapped captive = kidnapper.getCaptive();
        if (captive == null || targetPos == null || targetCell == null) {
            return;
        }

        // Re-verify captive state every tick
        if (!captive.isCaptive()) {
            // Captive escaped during navigation
            // (cancel reservation in 8041 handles registry cleanup)
            kidnapper.onCaptiveEscaped(captive);
            // Unlike the same case in m_8045_, escape during a tick also broadcasts an alert about
            // the escaped entity.
            kidnapper.broadcastAlert(captive.asLivingEntity());
            kidnapper.removeCaptive(captive, false);
            return;
        }

        // Counting starts only after the captive is confirmed valid. MAX_MOVE_TICKS therefore
        // measures ticks actually spent escorting.
        moveTicks++;

        if (!hasAnnounced) {
            announceIntention(captive);
            hasAnnounced = true;
        }

        // Waypoint-based navigation for long-distance delivery
        if (waypointNav != null && waypointNav.hasWaypoints()) {
            waypointNav.tick();

            if (waypointNav.isComplete()) {
                executeCellDelivery(captive);
                return;
            }

            // Re-path toward current waypoint periodically
            if (moveTicks % 20 == 0) {
                boolean pathFound = waypointNav.navigateToCurrentWaypoint();
                if (!pathFound) {
                    pathFailCounter++;
                    stuckDetector.onPathFailed();
                    BlockPos wp = waypointNav.getCurrentWaypoint();
                    // Path checks run every 20 ticks, so 5 consecutive failures means about 100
                    // ticks without a path before the teleport. The counter resets even when there
                    // is no current waypoint, so the count starts over.
                    if (pathFailCounter >= PATH_FAIL_THRESHOLD) {
                        if (wp != null) {
                            RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] {} stuck on waypoint {}/{}, teleporting to unblock",
                                kidnapper.getDamselName(),
                                waypointNav.getCurrentIndex() + 1, waypointNav.getTotalWaypoints());
                            // Adding 0.5 to X and Z places the kidnapper at the centre of the
                            // waypoint block.
                            kidnapper.m_6021_(
                                wp.m_123341_() + 0.5,
                                wp.m_123342_(),
                                wp.m_123343_() + 0.5);
                        }
                        pathFailCounter = 0;
                    }
                } else {
                    pathFailCounter = 0;
                }
            }

            // Look at current waypoint
            BlockPos currentWp = waypointNav.getCurrentWaypoint();
            // Looking toward the waypoint happens only while m_26571_ on the navigation reports
            // false.
            if (currentWp != null && !kidnapper.m_21573_().m_26571_()) {
                kidnapper.m_21563_().m_24946_(
                        currentWp.m_123341_() + 0.5, currentWp.m_123342_() + 1, currentWp.m_123343_() + 0.5);
            }
            return;
        }

        // Within delivery range -> deliver captive
        if (isAtDeliveryPoint(targetPos)) {
            executeCellDelivery(captive);
        } else {
            // Stuck detection and detour handling
            stuckDetector.update(kidnapper);
            if (stuckDetector.isStuck()) {
                if (stuckDetector.shouldTeleport()) {
                    RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] {} stuck after detour attempts, teleporting to cell and delivering",
                        kidnapper.getDamselName());
                    // After detours are used up, the kidnapper is placed next to the cell and
                    // delivers at once, whatever the distance to targetPos. The detector is reset
                    // so the next delivery starts fresh.
                    teleportKidnapperToCell();
                    executeCellDelivery(captive);
                    stuckDetector.reset();
                    return;
                }
                // Try detour
                if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                    // A detour target is searched within 5 blocks of the current position.
                    BlockPos detour = stuckDetector.tryDetour(serverLevel, kidnapper.m_20183_(), 5);
                    if (detour != null) {
                        kidnapper.m_21573_().m_26519_(
                                detour.m_123341_() + 0.5, detour.m_123342_(), detour.m_123343_() + 0.5, 1.0);
                        RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] {} detouring to {} to bypass obstacle",
                            kidnapper.getDamselName(), detour.m_123344_());
                    }
                }
                // This returns while stuck even when no detour was found, so normal re-pathing
                // waits until the detector stops reporting stuck.
                return;
            }

            // Skip normal navigation while in detour
            if (stuckDetector.isInDetour()) {
                return;
            }

            // Navigate closer every 20 ticks
            if (moveTicks % 20 == 0) {
                // The same 20-tick cadence applies as in waypoint mode. A failed path feeds the
                // stuck detector but does not teleport on its own.
                boolean pathFound = kidnapper.m_21573_().m_26519_(
                        targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5, 1.0);

                if (!pathFound) {
                    stuckDetector.onPathFailed();
                }
            }

            // Look at target
            if (!kidnapper.m_21573_().m_26571_()) {
                kidnapper.m_21563_().m_24946_(
                        targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 1, targetPos.m_123343_() + 0.5);
            }
        }
    }

    /**
     * Check if kidnapper is close enough to deliver captive to the cell.
     * Uses a separate, larger Y tolerance.
     */
    private boolean isAtDeliveryPoint(BlockPos deliveryPos) {
        // X and Z are measured from the block centre (+0.5), while Y uses the block's bottom. For
        // example, a kidnapper at (10.5, 64, 13.5) and a target of (10, 64, 10) gives dx 0 and dz
        // 3, so distXZ is 3 < 4 and dy is 0 < 5, and delivery happens.
        double dx = kidnapper.m_20185_() - (deliveryPos.m_123341_() + 0.5);
        double dz = kidnapper.m_20189_() - (deliveryPos.m_123343_() + 0.5);
        double distXZ = Math.sqrt(dx * dx + dz * dz);

        double dy = Math.abs(kidnapper.m_20186_() - deliveryPos.m_123342_());

        // Both bounds are strict: exactly 4.0 blocks away in XZ, or 5.0 in Y, does not count as
        // arrived.
        return distXZ < DELIVERY_XZ_DISTANCE && dy < DELIVERY_Y_DISTANCE;
    }

    /**
     * Teleport kidnapper to the cell area when it stays stuck.
     * Places the kidnapper just outside the cell spawn point.
     */
    private void teleportKidnapperToCell() {
        if (targetCell == null)
            return;

        BlockPos spawnPoint = targetCell.getSpawnPoint() != null
                ? targetCell.getSpawnPoint()
                : targetCell.getCorePos().m_7494_();

        // The X offset of +2.5 puts the kidnapper two blocks east of the spawn block's centre, and
        // +1 in Y lifts it one block. This keeps it outside the spot where the captive is placed.
        kidnapper.m_6021_(
                spawnPoint.m_123341_() + 2.5,
                spawnPoint.m_123342_() + 1,
                spawnPoint.m_123343_() + 0.5);

        RenmeVioMod.LOGGER.info("[KidnapperBringToCellGoal] Teleported {} to cell area at {}",
                kidnapper.getDamselName(), spawnPoint);
    }

    // ========================================================================
    // CELL FINDING AND RESERVATION
    // ========================================================================

    /**
     * Find the best available cell for the captive, considering captive type.
     *
     * Priority Order:
     * 1. Captive's original camp (queries PrisonerManager - for recaptures)
     * 2. Kidnapper's associated camp
     * 3. Nearest alive camp (for kidnappers without a camp)
     * 4. Nearest nearby cell (fallback)
     *
     * If a camp is full, a lower priority NPC prisoner may be released to make
     * room for a higher priority captive.
     */
    @Nullable
    private CellDataV2 findNearestCell() {
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        BlockPos kidnapperPos = kidnapper.m_20183_();
        CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
        CampOwnership campOwnership = CampOwnership.get(serverLevel);

        // Get captive entity for priority
        I_Kidnapped captive = kidnapper.getCaptive();
        // With no captive the priority defaults to DAMSEL. DAMSEL never passes the
        // isHigherThan(DAMSEL) checks, so no eviction happens.
        EntityKidnapper.CaptivePriority captivePriority = captive != null
                ? EntityKidnapper.CaptivePriority.fromEntity(captive.asLivingEntity())
                : EntityKidnapper.CaptivePriority.DAMSEL;

        // PRIORITY 1: Captive's cell from previous camp
        // If the prisoner is recaptured, return them to that camp if the
        // camp is alive.
        UUID captiveCampId = null;
        if (captive != null && captive.asLivingEntity() != null) {
            // Get captive's camp from PrisonerManager
            PrisonerManager manager = PrisonerManager.get(serverLevel);
            PrisonerRecord record = manager.getRecord(captive.asLivingEntity().m_20148_());
            captiveCampId = record.getCampId();

            if (captiveCampId != null) {
                CampOwnership.CampData captiveCamp = campOwnership.getCamp(captiveCampId);

                // If captive's camp is alive, return them there (regardless of other camps)
                if (captiveCamp != null && captiveCamp.isAlive()) {
                    CellDataV2 campCell = findCampCellByIndex(registry, captiveCampId);
                    if (campCell != null) {
                        RenmeVioMod.LOGGER.info(
                                "[KidnapperBringToCellGoal] {} returning recaptured prisoner to original camp {}",
                                kidnapper.getDamselName(), captiveCampId.toString().substring(0, 8));
                        return campCell;
                    }

                    // Captive's camp is full - try to release a lower priority prisoner
                    if (captivePriority.isHigherThan(EntityKidnapper.CaptivePriority.DAMSEL)) {
                        CellDataV2 replacementCell = tryReleaseLowerPriorityPrisonerFromCamp(serverLevel, registry,
                                captiveCampId, captivePriority);
                        if (replacementCell != null) {
                            RenmeVioMod.LOGGER.info(
                                    "[KidnapperBringToCellGoal] {} found replacement cell in captive's camp {} via prisoner eviction (priority: {})",
                                    kidnapper.getDamselName(), captiveCampId.toString().substring(0, 8),
                                    captivePriority);
                            return replacementCell;
                        }
                    }
                }
                // Captive's camp is dead - fall through to other options
            }
        }

        // PRIORITY 2: Kidnapper's own camp
        UUID associatedCamp = kidnapper.getAssociatedStructure();
        // If the associated camp exists but is dead, priorities 2 and 3 are both skipped, because
        // priority 3 applies only when there is no camp at all.
        if (associatedCamp != null) {
            CampOwnership.CampData campData = campOwnership.getCamp(associatedCamp);
            if (campData != null && campData.isAlive()) {
                CellDataV2 campCell = findCampCellByIndex(registry, associatedCamp);
                if (campCell != null) {
                    return campCell;
                }

                // Camp is full - try to release a lower priority prisoner
                if (captivePriority.isHigherThan(EntityKidnapper.CaptivePriority.DAMSEL)) {
                    CellDataV2 replacementCell = tryReleaseLowerPriorityPrisonerFromCamp(serverLevel, registry,
                            associatedCamp, captivePriority);
                    if (replacementCell != null) {
                        RenmeVioMod.LOGGER.info(
                                "[KidnapperBringToCellGoal] {} found replacement cell in camp {} via prisoner eviction (priority: {})",
                                kidnapper.getDamselName(), associatedCamp.toString().substring(0, 8), captivePriority);
                        return replacementCell;
                    }
                }
            }
        }

        // PRIORITY 3: Wild kidnapper with no camp - use nearest camp's cells
        // For kidnappers WITHOUT a camp, prefer using cells from the nearest alive camp
        if (associatedCamp == null) {
            CampOwnership.CampData nearestCamp = campOwnership.findNearestAliveCamp(
                    kidnapperPos, 200.0);
            if (nearestCamp != null) {
                CellDataV2 campCell = findCampCellByIndex(registry, nearestCamp.getCampId());
                if (campCell != null) {
                    RenmeVioMod.LOGGER.info(
                            "[KidnapperBringToCellGoal] {} (wild) found cell in nearest camp {}",
                            kidnapper.getDamselName(), nearestCamp.getCampId().toString().substring(0, 8));
                    return campCell;
                }

                // Nearest camp is full - try to release a lower priority prisoner
                if (captivePriority.isHigherThan(EntityKidnapper.CaptivePriority.DAMSEL)) {
                    CellDataV2 replacementCell = tryReleaseLowerPriorityPrisonerFromCamp(serverLevel, registry,
                            nearestCamp.getCampId(), captivePriority);
                    if (replacementCell != null) {
                        RenmeVioMod.LOGGER.info(
                                "[KidnapperBringToCellGoal] {} (wild) found replacement cell in nearest camp {} via prisoner eviction (priority: {})",
                                kidnapper.getDamselName(), nearestCamp.getCampId().toString().substring(0, 8),
                                captivePriority);
                        return replacementCell;
                    }
                }
            }
        }

        // PRIORITY 4: Cells near kidnapper (fallback)
        List<CellDataV2> nearbyCells = registry.findCellsNear(kidnapperPos, SEARCH_RADIUS);

        // Find nearest free cell
        CellDataV2 nearestCell = null;
        double nearestDistSq = Double.MAX_VALUE;

        // Candidates are skipped if full, reserved by another kidnapper at the current game time,
        // or owned by a dead camp. The nearest remaining cell by core distance wins.
        for (CellDataV2 cell : nearbyCells) {
            // Skip full cells
            if (cell.isFull()) {
                continue;
            }

            // Skip cells reserved by another active kidnapper
            if (registry.isReservedByOther(cell.getId(), kidnapper.m_20148_(),
                    kidnapper.m_9236_().m_46467_())) {
                continue;
            }

            // Skip camp cells whose camp is dead
            if (cell.isCampOwned()) {
                UUID cellCampId = cell.getCampId();
                if (cellCampId != null && !campOwnership.isCampAlive(cellCampId)) {
                    continue;
                }
            }

            // Track nearest
            double distSq = kidnapperPos.m_123331_(cell.getCorePos());
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearestCell = cell;
            }
        }

        // Reserve the cell if found
        if (nearestCell != null) {
            // If another kidnapper reserved the cell first, null is returned and the target search
            // is repeated on a later call.
            boolean reserved = registry.reserveCell(nearestCell.getId(), kidnapper.m_20148_(),
                    kidnapper.m_9236_().m_46467_());
            if (!reserved) {
                RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] {} failed to reserve cell {}, will retry",
                        kidnapper.getDamselName(), nearestCell.getId().toString().substring(0, 8));
                return null;
            }
            RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] {} reserved cell {} (searched {} nearby cells)",
                    kidnapper.getDamselName(), nearestCell.getId().toString().substring(0, 8), nearbyCells.size());
        }

        return nearestCell;
    }

    /**
     * Find an available (non-full, non-reserved) cell in a camp and reserve it.
     */
    @Nullable
    private CellDataV2 findCampCellByIndex(CellRegistryV2 registry, UUID campId) {
        // The first usable cell in the registry's order is taken, not the nearest one. A failed
        // reservation moves on to the next cell.
        List<CellDataV2> campCells = registry.getCellsByCamp(campId);
        for (CellDataV2 cell : campCells) {
            // Skip full cells
            if (cell.isFull()) {
                continue;
            }

            // Skip reserved cells
            if (registry.isReservedByOther(cell.getId(), kidnapper.m_20148_(), kidnapper.m_9236_().m_46467_())) {
                continue;
            }

            // Reserve and return
            if (registry.reserveCell(cell.getId(), kidnapper.m_20148_(), kidnapper.m_9236_().m_46467_())) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Try to release a lower priority prisoner from a camp to make room for a
     * higher priority captive.
     * Only releases non-player prisoners.
     *
     * @return The freed cell if successful, null if no suitable prisoner to release
     */
    @Nullable
    private CellDataV2 tryReleaseLowerPriorityPrisonerFromCamp(
            ServerLevel serverLevel,
            CellRegistryV2 registry,
            UUID campId,
            EntityKidnapper.CaptivePriority captivePriority) {
        List<CellDataV2> campCells = registry.getCellsByCamp(campId);

        for (CellDataV2 cell : campCells) {
            // Only process occupied cells
            if (!cell.isOccupied()) {
                continue;
            }

            // Get prisoner UUIDs
            for (UUID prisonerId : cell.getPrisonerIds()) {
                // Get actual entity
                Entity entity = serverLevel.m_8791_(prisonerId);
                if (entity instanceof LivingEntity livingPrisoner) {
                    // Check if this prisoner is lower priority
                    EntityKidnapper.CaptivePriority prisonerPriority = EntityKidnapper.CaptivePriority
                            .fromEntity(livingPrisoner);

                    // Only prisoners ranked strictly lower are evicted, and players never are. The
                    // first match empties its cell and the search stops.
                    if (captivePriority.isHigherThan(prisonerPriority)) {
                        // Don't release players
                        if (livingPrisoner instanceof Player) {
                            continue;
                        }

                        // Release this lower priority prisoner
                        releasePrisonerForReplacement(serverLevel, registry, cell, prisonerId, livingPrisoner);
                        RenmeVioMod.LOGGER.debug(
                                "[KidnapperBringToCellGoal] Released {} (priority {}) to make room for priority {}",
                                livingPrisoner.m_7755_().getString(), prisonerPriority, captivePriority);
                        return cell;
                    }
                }
            }
        }

        return null; // No suitable prisoner to release
    }

    /**
     * Release a lower priority prisoner and free a specific cell for replacement.
     * Damsels are despawned, others are freed.
     */
    private void releasePrisonerForReplacement(
            ServerLevel serverLevel,
            CellRegistryV2 registry,
            CellDataV2 cell,
            UUID prisonerId,
            LivingEntity prisoner) {
        // Remove from registry
        registry.releasePrisoner(cell.getId(), prisonerId, serverLevel.m_7654_());

        // Update PrisonerManager
        PrisonerManager manager = PrisonerManager.get(serverLevel);
        PrisonerRecord record = manager.getRecord(prisonerId);
        if (record.isImprisoned()) {
            manager.release(prisonerId, serverLevel.m_46467_());
        }

        // Free kidnapped state
        I_Kidnapped kidnappedState = KidnappedHelper.getKidnappedState(prisoner);
        if (kidnappedState != null) {
            kidnappedState.free(false);
        }

        // For damsels: despawn them
        if (prisoner instanceof EntityDamsel damsel) {
            RenmeVioMod.LOGGER.info("[KidnapperBringToCellGoal] Despawning damsel {} (priority {}) - replaced by higher priority captive",
                    damsel.getDamselName(), EntityKidnapper.CaptivePriority.fromEntity(damsel));
            // Evicted damsels are removed from the world. Other evicted entities stay free where
            // they are.
            damsel.m_146870_(); // Remove entity from world
        }
    }

    private void announceIntention(I_Kidnapped captive) {
        kidnapper.talkToPlayersInRadius(EntityDialogueManager.DialogueCategory.SLAVE_TRANSPORT, DIALOGUE_RADIUS);

        // Also talk to the captive if they're a player
        if (captive.asLivingEntity() instanceof Player player) {
            kidnapper.talkTo(player, EntityDialogueManager.DialogueCategory.SLAVE_TRANSPORT);
        }

        RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] {} taking {} to cell at {}",
                kidnapper.getDamselName(), captive.getKidnappedName(), targetPos);
    }

    /**
     * Execute the cell delivery: imprison and teleport captive, set collar.
     * Validates captive state before delivery.
     */
    private void executeCellDelivery(I_Kidnapped captive) {
        // Each guard returns without touching the reservation. m_8041_ cancels it once the goal
        // stops.
        if (targetCell == null || targetPos == null) {
            return;
        }

        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Validate captive is still in captive state
        if (!captive.isCaptive()) {
            RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] Cannot deliver - captive is not in captive state");
            return;
        }

        // Validate kidnapper still has this captive
        if (!kidnapper.hasCaptives() || kidnapper.getCaptive() != captive) {
            RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] Cannot deliver - captive mismatch");
            return;
        }

        CellRegistryV2 registry = CellRegistryV2.get(serverLevel);

        // Guard: check if prisoner is already imprisoned (double-deliver prevention)
        UUID prisonerId = captive.asLivingEntity().m_20148_();
        PrisonerManager manager = PrisonerManager.get(serverLevel);
        PrisonerRecord existingRecord = manager.getRecord(prisonerId);

        // A second delivery of someone already in a cell must not re-imprison them. Instead the
        // reservation is cancelled, the leash is dropped and the target is cleared, with no
        // rollback of the existing imprisonment.
        if (existingRecord != null && existingRecord.getState().isInCell()) {
            // Prisoner already imprisoned — clean up leash only, never destructive rollback.
            RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] {} is already in cell (state={}, cell={}) - releasing leash without destructive rollback",
                    captive.getKidnappedName(),
                    existingRecord.getState(),
                    existingRecord.getCellId() != null ? existingRecord.getCellId().toString().substring(0, 8) : "none");

            registry.cancelReservation(targetCell.getId(), kidnapper.m_20148_());
            captive.free(false);
            kidnapper.removeCaptive(captive, false);
            targetCell = null;
            targetPos = null;
            return;
        }

        // Get camp ID from cell or kidnapper
        UUID campId = targetCell.getCampId();
        if (campId == null) {
            campId = kidnapper.getAssociatedStructure();
        }

        // Imprison via PrisonerService
        boolean imprisoned = PrisonerService.get().imprison(
                serverLevel, captive.asLivingEntity(), kidnapper, campId, targetCell);
        if (!imprisoned) {
            RenmeVioMod.LOGGER.error("[KidnapperBringToCellGoal] PrisonerService.imprison() failed for {} - aborting",
                    captive.getKidnappedName());
            registry.cancelReservation(targetCell.getId(), kidnapper.m_20148_());
            targetCell = null;
            targetPos = null;
            return;
        }

        // Consume reservation (release kidnapper's lock)
        boolean hadReservation = registry.consumeReservation(targetCell.getId(), kidnapper.m_20148_());
        if (!hadReservation) {
            RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] {} delivered without reservation (may have expired)",
                    kidnapper.getDamselName());
        }

        // Teleport captive to spawn point
        BlockPos spawnPoint = targetCell.getSpawnPoint() != null
                ? targetCell.getSpawnPoint()
                : targetCell.getCorePos().m_7494_();

        // The teleport comes after imprisonment, so the captive is moved only once the records
        // already place it in this cell.
        Position position = new Position(spawnPoint, serverLevel.m_46472_());
        TeleportHelper.teleportEntity(captive.asLivingEntity(), position);

        // Set collar's cell reference
        ItemStack collar = captive.getCurrentCollar();
        // The collar is tagged only when an ItemCollar is actually worn. An empty stack is
        // skipped.
        if (!collar.m_41619_() && collar.m_41720_() instanceof ItemCollar collarItem) {
            collarItem.setCellId(collar, targetCell.getId());
        }

        RenmeVioMod.LOGGER.info("[KidnapperBringToCellGoal] {} delivered {} to cell at {}",
                kidnapper.getDamselName(), captive.getKidnappedName(), spawnPoint);

        // Confiscate player's items on cell entry
        if (captive.asLivingEntity() instanceof ServerPlayer serverPlayer) {
            confiscateInventory(serverPlayer, serverLevel, targetCell);
        }

        // Setup sell mechanic
        if (captive.asLivingEntity() instanceof EntityDamsel damsel) {
            // Every delivered damsel is put up for sale at a fixed price of 12 emeralds.
            ItemTask salePrice = new ItemTask(Items.f_42616_, 12); // 12 emeralds
            damsel.putForSale(salePrice);
        }

        // Kidnappers without a camp leave after delivering
        if (kidnapper.getAssociatedStructure() == null) {
            // Only kidnappers with no associated camp enter the get-out state after delivering.
            // Camp kidnappers stay.
            kidnapper.setGetOutState(true);
        }

        // Clearing the target makes m_8045_ return false on its next check. It also makes m_8041_
        // skip cancelReservation, which consumeReservation has already handled.
        targetCell = null;
        targetPos = null;
    }

    /**
     * Confiscate player's inventory on cell entry.
     * Transfers all items to camp's LOOT chest.
     */
    private void confiscateInventory(ServerPlayer player, ServerLevel serverLevel, CellDataV2 cell) {
        // Get camp ID from cell (for finding LOOT chest)
        UUID campId = cell.getOwnerId();

        // Find LOOT chest in camp
        BlockPos lootPos = null;
        if (campId != null) {
            lootPos = ItemService.get().findCampChest(serverLevel, campId);
        }

        if (lootPos == null) {
            // Fallback: use cell core position + offset (may fail if no chest there)
            lootPos = cell.getCorePos().m_7918_(2, 0, 0);
            RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] No LOOT chest found for cell {} (campId={}) - confiscation will likely fail",
                    cell.getId().toString().substring(0, 8),
                    campId != null ? campId.toString().substring(0, 8) : "null");
        }

        // Check if player has items to confiscate
        if (player.m_150109_().m_7983_()) {
            RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] {} has empty inventory, skipping confiscation",
                    player.m_7755_().getString());
            return;
        }

        // Confiscate inventory
        ConfiscatedInventoryRegistry registry = ConfiscatedInventoryRegistry.get(serverLevel);
        boolean success = registry.confiscate(player, lootPos, cell.getId());

        if (success) {
            RenmeVioMod.LOGGER.debug("[KidnapperBringToCellGoal] Confiscated inventory from {} into chest at {}",
                    player.m_7755_().getString(), lootPos.m_123344_());
        } else {
            RenmeVioMod.LOGGER.warn("[KidnapperBringToCellGoal] Failed to confiscate inventory from {}",
                    player.m_7755_().getString());
        }
    }
}
