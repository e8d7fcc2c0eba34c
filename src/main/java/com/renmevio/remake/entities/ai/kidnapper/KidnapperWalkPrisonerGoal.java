package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.StuckDetector;
import com.renmevio.remake.entities.ai.WaypointNavigator;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.KidnapperAIHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Kidnapper's "walk the prisoner on collar" AI behavior.
 *
 * <p>
 * Allows kidnappers to take their prisoners for a walk around the camp.
 * </p>
 *
 * <p>
 * <b>Behavior Flow:</b>
 * </p>
 * <ol>
 * <li>Kidnapper picks a random prisoner from a nearby occupied cell</li>
 * <li>Goes to the prisoner's cell</li>
 * <li>Extracts the prisoner from the cell, binds with DogBinder</li>
 * <li>Walks around the camp with the prisoner</li>
 * <li>If the captive is lost during the walk, tries to recapture them</li>
 * <li>Returns prisoner to cell after walk duration</li>
 * </ol>
 */
public class KidnapperWalkPrisonerGoal extends Goal {

    // =====================================
    // FIELDS
    // =====================================

    private final EntityKidnapper kidnapper;

    // State machine
    private static final int STATE_IDLE = 0;
    /**
     * States advance picking, going to cell, walking, returning, done. Recovering is entered from
     * walking or returning and always leads back to walking. Any failure jumps to STATE_DONE,
     * which ends the goal.
     */
    private static final int STATE_PICKING_PRISONER = 1;
    private static final int STATE_GOING_TO_CELL = 2;
    private static final int STATE_WALKING = 3;
    private static final int STATE_RETURNING = 4;
    private static final int STATE_RECOVERING = 5;
    private static final int STATE_DONE = 6;

    private int walkState = STATE_IDLE;

    // Walk data
    @Nullable
    private I_Kidnapped walkedPrisoner;
    @Nullable
    private UUID walkedPrisonerId;
    @Nullable
    private ItemStack originalBind; // Original bind to restore on return
    @Nullable
    private CellDataV2 originCell;
    @Nullable
    private WaypointNavigator waypointNav; // Waypoint-based navigation for cell transitions
    @Nullable
    private BlockPos currentWaypoint;

    // Timing
    private int stateTicks;
    private int walkDuration;
    private static final int MIN_WALK_DURATION = 2400; // 2 minutes
    private static final int MAX_WALK_DURATION = 4800; // 4 minutes
    /**
     * Applies to going to the cell and to returning, each counted from that state's start. Walking
     * is bounded by walkDuration instead, and recovering has no limit.
     */
    private static final int TRANSITION_STATE_TIMEOUT = 600; // 30 seconds max for cell-to-cell navigation

    // Random wandering between waypoints
    private static final int WAYPOINT_INTERVAL_MIN = 200; // 10 seconds
    private static final int WAYPOINT_INTERVAL_MAX = 400; // 20 seconds
    private int waypointTimer;

    // Constraints
    private static final double WALK_RADIUS = 30.0;
    /**
     * Used as the bound of a random int, so a start passes the roll with a chance of 1 in 1000 per
     * evaluation.
     */
    private static final int WALK_TRIGGER_CHANCE = 1000;
    /**
     * Decides whether a stop must put the prisoner back. It stays false until extraction succeeds
     * and is reset once returnToCell has run.
     */
    private boolean extracted = false; // true after successful PrisonerService.extractFromCell()
    private int walkCooldown = 0; // Cooldown after a walk ends to prevent spam
    private static final int WALK_COOLDOWN_DURATION = 6000; // 5 minutes before retrying walks

    // Stuck detection for movement goals
    private final StuckDetector stuckDetector = new StuckDetector(60, 3);

    // =====================================
    // CONSTRUCTOR
    // =====================================

    public KidnapperWalkPrisonerGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        // Claiming MOVE and LOOK keeps other goals with these flags from steering or turning the
        // kidnapper during the walk.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    // =====================================
    // GOAL LOGIC
    // =====================================

    @Override
    public boolean m_8036_() {
        // Cooldown after a walk to prevent infinite spam
        if (walkCooldown > 0) {
            // The cooldown counts down one step per call to this method, not per tick of a walk,
            // and every other check is skipped until it reaches zero.
            walkCooldown--;
            return false;
        }

        // Not if kidnapper is tied up
        if (kidnapper.isRenmeVio())
            return false;

        // Not if kidnapper already has captives (deliver them first)
        if (kidnapper.hasCaptives())
            return false;

        // Not if fighting
        if (kidnapper.m_5448_() != null)
            return false;

        // Only in appropriate states
        KidnapperState state = kidnapper.getCurrentState();
        if (state != KidnapperState.GUARD &&
                state != KidnapperState.PATROL &&
                state != KidnapperState.IDLE)
            return false;

        // Not if waiting for job to be done
        if (kidnapper.isWaitingForJobToBeCompleted())
            return false;

        // Random chance to trigger (1 in 1000 per tick)
        if (kidnapper.m_217043_().m_188503_(WALK_TRIGGER_CHANCE) != 0) {
            return false;
        }

        // Check if any nearby cells have prisoners
        List<CellDataV2> occupiedCells = kidnapper.getNearbyCellsWithPrisoners();
        // The random roll sits before this scan and the area search, so the costlier checks run on
        // only about one evaluation in 1000.
        if (occupiedCells.isEmpty()) {
            return false;
        }

        // Only one kidnapper per camp should dogwalk at a time
        if (isCampAlreadyDogwalking()) {
            return false;
        }

        return true;
    }

    /**
     * Checks if any other kidnapper near this one is already dogwalking.
     * Only one kidnapper per camp should take prisoners for walks at a time.
     */
    private boolean isCampAlreadyDogwalking() {
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }

        // Inflating the bounding box by 100 in every direction covers roughly a 200-block square
        // around this kidnapper. "Camp" here means nothing more than that range.
        net.minecraft.world.phys.AABB searchBox = kidnapper.m_20191_().m_82400_(100.0);
        List<EntityKidnapper> nearbyKidnappers = serverLevel.m_45976_(
                EntityKidnapper.class,
                searchBox);

        // Each kidnapper's own goal sets this flag every tick, so a walk counts as in progress
        // from picking a prisoner until it is done.
        for (EntityKidnapper other : nearbyKidnappers) {
            if (other == kidnapper)
                continue;
            if (other.isDogwalking()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        // End if done
        if (walkState == STATE_DONE)
            return false;

        // End if kidnapper is tied up
        if (kidnapper.isRenmeVio())
            return false;

        // End if prisoner somehow died
        if (walkedPrisoner != null && !walkedPrisoner.asLivingEntity().m_6084_())
            return false;

        return true;
    }

    @Override
    public void m_8056_() {
        this.walkState = STATE_PICKING_PRISONER;
        this.stateTicks = 0;
        this.extracted = false;
        this.stuckDetector.reset();
        // Gives 2400 + [0, 2400), so 2400 to 4799 ticks. The upper bound itself is never reached.
        this.walkDuration = MIN_WALK_DURATION + kidnapper.m_217043_().m_188503_(MAX_WALK_DURATION - MIN_WALK_DURATION);

        RenmeVioMod.LOGGER.debug(
                "[KidnapperWalkPrisonerGoal] {} starting walk behavior",
                kidnapper.getDamselName());
    }

    @Override
    public void m_8041_() {
        // =====================================
        // Restore an extracted prisoner if the goal is stopped
        // before the walk finished normally
        // =====================================
        if (walkedPrisoner != null && walkState != STATE_DONE && extracted) {
            // Only an extracted prisoner is put back; before extraction the prisoner never left
            // the cell. A finished walk reaches STATE_DONE after its own restore, so it is not
            // restored twice.
            restorePrisonerToCell();
        }

        // Apply cooldown to prevent immediate re-triggering
        walkCooldown = WALK_COOLDOWN_DURATION;

        // Clear dogwalking flag
        kidnapper.setDogwalking(false);

        // Clean up prisoner reference
        this.walkedPrisoner = null;
        // Every field is cleared so the next start begins from the picking step with no leftover
        // cell, navigator or bind copy. The cooldown above is applied on every stop, even when no
        // prisoner could be picked.
        this.walkedPrisonerId = null;
        this.originalBind = null;
        this.originCell = null;
        this.currentWaypoint = null;
        this.waypointNav = null;
        this.extracted = false;
        this.stuckDetector.reset();
        this.walkState = STATE_IDLE;

        // Drops any path left from the walk so the kidnapper does not keep heading for the last
        // waypoint.
        kidnapper.m_21573_().m_26573_();

        // Return to normal behavior
        if (kidnapper.getCurrentState() != KidnapperState.ALERT) {
            // ALERT is kept so that a stop during an alarm does not reset the kidnapper to IDLE.
            kidnapper.setCurrentState(KidnapperState.IDLE);
        }
    }

    @Override
    public void m_8037_() {
        stateTicks++;

        // Set dogwalking flag while a walk is in progress
        kidnapper.setDogwalking(walkState != STATE_IDLE && walkState != STATE_DONE);

        switch (walkState) {
            case STATE_PICKING_PRISONER -> tickPickPrisoner();
            case STATE_GOING_TO_CELL -> tickGoingToCell();
            case STATE_WALKING -> tickWalking();
            case STATE_RETURNING -> tickReturning();
            case STATE_RECOVERING -> tickRecovering();
            default -> {
            }
        }
    }

    // =====================================
    // STATE: PICKING PRISONER
    // =====================================

    private void tickPickPrisoner() {
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            walkState = STATE_DONE;
            return;
        }

        // Get list of nearby cells with prisoners
        List<CellDataV2> occupiedCells = kidnapper.getNearbyCellsWithPrisoners();
        // The list is fetched again because it may have changed since canUse checked it.
        if (occupiedCells.isEmpty()) {
            walkState = STATE_DONE;
            return;
        }

        // Pick a random cell from the list
        CellDataV2 cell = occupiedCells.get(kidnapper.m_217043_().m_188503_(occupiedCells.size()));
        List<UUID> prisonerIds = cell.getPrisonerIds();
        if (prisonerIds.isEmpty()) {
            walkState = STATE_DONE;
            return;
        }

        // Pick a random prisoner from the cell
        UUID prisonerId = prisonerIds.get(kidnapper.m_217043_().m_188503_(prisonerIds.size()));

        // Find the prisoner entity
        I_Kidnapped prisoner = findPrisoner(serverLevel, prisonerId);
        // Only online players and live damsels are found. An offline or unloaded prisoner ends the
        // walk before anything is changed.
        if (prisoner == null) {
            walkState = STATE_DONE;
            return;
        }

        // Verify prisoner is tied up
        if (!prisoner.isRenmeVio()) {
            walkState = STATE_DONE;
            return;
        }

        // Store prisoner and origin cell
        this.walkedPrisoner = prisoner;
        this.walkedPrisonerId = prisonerId;
        this.originCell = cell;
        // A copy is kept because the prisoner's bind is replaced by a DogBinder later, and this
        // stack is what gets put back on return.
        this.originalBind = prisoner.getCurrentBind().m_41777_(); // Store a copy of current bind

        RenmeVioMod.LOGGER.debug(
                "[KidnapperWalkPrisonerGoal] {} going to cell to pick up {}",
                kidnapper.getDamselName(), prisoner.getKidnappedName());

        // Use waypoints to reach cell if available
        if (!cell.getPathWaypoints().isEmpty()) {
            // Build path: waypoints + cell delivery point
            List<BlockPos> path = new ArrayList<>(cell.getPathWaypoints());
            // The cell's list is copied before the delivery point is appended, so the cell's own
            // waypoints are not changed.
            BlockPos deliveryPoint = getDeliveryOrSpawnPoint(cell);
            path.add(deliveryPoint);

            this.waypointNav = new WaypointNavigator(kidnapper, path, 0.8);
            RenmeVioMod.LOGGER.debug(
                    "[KidnapperWalkPrisonerGoal] Using {} waypoints to reach cell",
                    path.size());
        } else {
            this.waypointNav = null;
        }

        walkState = STATE_GOING_TO_CELL;
        stateTicks = 0;
        stuckDetector.reset();
    }

    // =====================================
    // STATE: GOING TO CELL
    // =====================================

    private void tickGoingToCell() {
        // Timeout protection for stuck navigation
        if (stateTicks > TRANSITION_STATE_TIMEOUT) {
            // This limit covers waypoint and direct navigation alike. Nothing has been extracted
            // yet, so ending here leaves the prisoner in the cell.
            RenmeVioMod.LOGGER.warn(
                    "[KidnapperWalkPrisonerGoal] {} timed out going to cell, aborting walk",
                    kidnapper.getDamselName());
            walkState = STATE_DONE;
            return;
        }

        if (originCell == null || walkedPrisoner == null) {
            walkState = STATE_DONE;
            return;
        }

        // Check if prisoner still valid
        if (!walkedPrisoner.asLivingEntity().m_6084_() || !walkedPrisoner.isRenmeVio()) {
            // A prisoner who died or was untied in the meantime is not fetched.
            walkState = STATE_DONE;
            return;
        }

        // Use waypoint navigation if available
        if (waypointNav != null && waypointNav.hasWaypoints()) {
            waypointNav.tick();

            if (waypointNav.isComplete()) {
                // Reached cell via waypoints - pick up prisoner
                pickUpPrisoner();
            } else if (stateTicks % 20 == 0) {
                // The navigator advances itself in tick(). The path is only re-requested once
                // every 20 ticks rather than on every tick.
                waypointNav.navigateToCurrentWaypoint();
            }
            return;
        }

        // Fallback: direct navigation to cell delivery point
        BlockPos deliveryPoint = getDeliveryOrSpawnPoint(originCell);
        double distToCell = kidnapper.m_20275_(
                deliveryPoint.m_123341_() + 0.5,
                deliveryPoint.m_123342_(),
                deliveryPoint.m_123343_() + 0.5);

        // 9.0 is a squared distance, so this means within 3 blocks.
        if (distToCell <= 9.0) { // Within 3 blocks
            pickUpPrisoner();
            return;
        }

        // Check if stuck
        stuckDetector.update(kidnapper);
        if (stuckDetector.isStuck()) {
            if (stuckDetector.shouldTeleport()) {
                // Once the detector stops offering detours, the kidnapper is moved straight to the
                // delivery point and picks up the prisoner at once.
                kidnapper.m_6021_(deliveryPoint.m_123341_() + 0.5, deliveryPoint.m_123342_(),
                        deliveryPoint.m_123343_() + 0.5);
                RenmeVioMod.LOGGER.debug(
                        "[KidnapperWalkPrisonerGoal] {} teleported to cell delivery point to unblock",
                        kidnapper.getDamselName());
                stuckDetector.reset();
                pickUpPrisoner();
            } else {
                // Attempt detour
                if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                    BlockPos detour = stuckDetector.tryDetour(
                            serverLevel, kidnapper.m_20183_(), 5);
                    if (detour != null) {
                        kidnapper.m_21573_().m_26519_(
                                detour.m_123341_() + 0.5, detour.m_123342_(),
                                detour.m_123343_() + 0.5, 0.8);
                    }
                }
            }
            return;
        }

        // Detour in progress - skip direct navigation
        if (stuckDetector.isInDetour()) {
            // The direct path request below would override a detour being walked, so it is
            // skipped.
            return;
        }

        // Navigate to cell delivery point in normal mode
        if (stateTicks % 20 == 0) {
            boolean pathFound = kidnapper.m_21573_().m_26519_(
                    deliveryPoint.m_123341_() + 0.5,
                    deliveryPoint.m_123342_(),
                    deliveryPoint.m_123343_() + 0.5,
                    0.8);

            if (!pathFound) {
                // A failed path request counts toward being stuck even if the kidnapper has not
                // yet stopped moving.
                stuckDetector.onPathFailed();
            }
        }
    }

    // =====================================
    // PICK UP PRISONER (transition to walking)
    // =====================================

    private void pickUpPrisoner() {
        if (walkedPrisoner == null || walkedPrisonerId == null) {
            walkState = STATE_DONE;
            return;
        }

        // =====================================
        // Extract the prisoner from the cell via PrisonerService
        // =====================================
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            walkState = STATE_DONE;
            return;
        }

        if (originCell == null) {
            walkState = STATE_DONE;
            return;
        }

        var prisonerEntity = walkedPrisoner.asLivingEntity();
        // Extraction comes first. If it fails, nothing about the prisoner has been changed and the
        // walk ends without a restore.
        boolean success = PrisonerService.get().extractFromCell(
                serverLevel, prisonerEntity, kidnapper, originCell);

        if (!success) {
            RenmeVioMod.LOGGER.warn(
                    "[KidnapperWalkPrisonerGoal] {} failed to extract {}, aborting walk",
                    kidnapper.getDamselName(), walkedPrisoner.getKidnappedName());
            walkState = STATE_DONE;
            return;
        }

        // Set only after success, so that stop() and finalizeCellReturn call returnToCell only for
        // a prisoner actually taken out.
        this.extracted = true; // Mark as extracted so the prisoner is returned to the cell later

        // Move prisoner to kidnapper's position
        prisonerEntity.m_6021_(
                kidnapper.m_20185_(),
                kidnapper.m_20186_(),
                kidnapper.m_20189_());

        // Bind prisoner with DogBinder for the walk
        ItemStack dogBinder = new ItemStack(ModItems.getBind(BindVariant.DOGBINDER));
        // The DogBinder replaces the bind only after extraction, and originalBind was copied
        // before this, so the original can be restored.
        walkedPrisoner.replaceBind(dogBinder, true);

        RenmeVioMod.LOGGER.debug(
                "[KidnapperWalkPrisonerGoal] {} taking {} for a walk",
                kidnapper.getDamselName(), walkedPrisoner.getKidnappedName());

        if (prisonerEntity instanceof ServerPlayer dialoguePlayer) {
            DialogueBridge.talkTo(kidnapper, dialoguePlayer, "dogwalk.start");
        }

        walkState = STATE_WALKING;
        stateTicks = 0;
        waypointTimer = 0;
        // The first waypoint is chosen now, so walking starts on the next tick instead of waiting
        // out the first interval.
        currentWaypoint = calculateWalkWaypoint();
    }

    // =====================================
    // STATE: WALKING
    // =====================================

    private void tickWalking() {
        // Safety: ensure prisoner reference exists
        if (walkedPrisoner == null) {
            walkState = STATE_DONE;
            return;
        }

        // Check if the captive was lost
        if (!kidnapper.hasCaptives()) {
            // The walk depends on the kidnapper holding the prisoner as a captive. Once it holds
            // none, the prisoner is treated as escaped.
            RenmeVioMod.LOGGER.debug(
                    "[KidnapperWalkPrisonerGoal] {} lost captive during walk, switching to recovery",
                    kidnapper.getDamselName());
            walkState = STATE_RECOVERING;
            stateTicks = 0;
            return;
        }

        // =====================================
        // Random waypoint wandering
        // =====================================
        waypointTimer++;
        // The threshold is re-rolled every tick from 200 to 399. A timer value t of at least 200
        // therefore passes with chance (t - 199) / 200, so new waypoints tend to come nearer the
        // short end.
        int waypointInterval = WAYPOINT_INTERVAL_MIN +
                kidnapper.m_217043_().m_188503_(WAYPOINT_INTERVAL_MAX - WAYPOINT_INTERVAL_MIN);

        // Pick new random waypoint after interval or if none is set
        if (waypointTimer >= waypointInterval || currentWaypoint == null) {
            waypointTimer = 0;
            currentWaypoint = calculateWalkWaypoint();
        }

        // Occasional dialogue during the walk
        if (stateTicks % 400 == 0 && kidnapper.m_217043_().m_188501_() < 0.5f) {
            // Every 400 ticks there is an even chance of a line, and only player prisoners get
            // dialogue.
            if (walkedPrisoner.asLivingEntity() instanceof ServerPlayer yankPlayer) {
                DialogueBridge.talkTo(kidnapper, yankPlayer, "dogwalk.during");
            }
        }

        // Navigate toward waypoint
        if (currentWaypoint != null) {
            double distSq = kidnapper.m_20275_(
                    currentWaypoint.m_123341_() + 0.5,
                    currentWaypoint.m_123342_(),
                    currentWaypoint.m_123343_() + 0.5);

            // 4.0 is 2 blocks squared. Closer than that, the kidnapper stops re-pathing and waits
            // for the next waypoint.
            if (distSq > 4.0 && stateTicks % 20 == 0) {
                kidnapper.m_21573_().m_26519_(
                        currentWaypoint.m_123341_() + 0.5,
                        currentWaypoint.m_123342_(),
                        currentWaypoint.m_123343_() + 0.5,
                        0.7);
            }
        }

        // Look at prisoner
        if (stateTicks % 40 == 0) { // Every 2 seconds
            kidnapper.m_21563_().m_24960_(
                    walkedPrisoner.asLivingEntity(), 30.0F, 30.0F);
        }

        // Check if walk duration is complete
        if (stateTicks >= walkDuration) {
            RenmeVioMod.LOGGER.debug(
                    "[KidnapperWalkPrisonerGoal] {} finished walking {}, returning to cell",
                    kidnapper.getDamselName(), walkedPrisoner.getKidnappedName());

            // Use waypoints to return to cell if available
            if (originCell != null && !originCell.getPathWaypoints().isEmpty()) {
                // The return path is built like the outbound one. Without cell waypoints, the
                // return falls back to direct navigation with the stuck detector.
                List<BlockPos> path = new ArrayList<>(originCell.getPathWaypoints());
                BlockPos deliveryPoint = getDeliveryOrSpawnPoint(originCell);
                path.add(deliveryPoint);

                this.waypointNav = new WaypointNavigator(kidnapper, path, 0.8);
                RenmeVioMod.LOGGER.debug(
                        "[KidnapperWalkPrisonerGoal] Using {} waypoints to return to cell",
                        path.size());
            } else {
                this.waypointNav = null;
            }

            walkState = STATE_RETURNING;
            stateTicks = 0;
            stuckDetector.reset();
        }
    }

    // =====================================
    // STATE: RECOVERING (recapture after escape)
    // =====================================

    private void tickRecovering() {
        if (walkedPrisonerId == null) {
            walkState = STATE_DONE;
            return;
        }

        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            walkState = STATE_DONE;
            return;
        }

        // Try to find the prisoner (might have escaped)
        I_Kidnapped prisoner = findPrisoner(serverLevel, walkedPrisonerId);

        // This state has no tick limit. It ends only when the prisoner is gone or dead, on
        // recapture, or when the goal is stopped.
        if (prisoner == null || !prisoner.asLivingEntity().m_6084_()) {
            // Prisoner is gone, give up
            RenmeVioMod.LOGGER.debug(
                    "[KidnapperWalkPrisonerGoal] {} lost prisoner during recovery, aborting walk",
                    kidnapper.getDamselName());
            if (walkedPrisoner != null) {
                finalizeCellReturn(serverLevel, walkedPrisoner.asLivingEntity(), false);
            }
            walkState = STATE_DONE;
            return;
        }

        // Check if prisoner is close enough to recapture
        var prisonerEntity = prisoner.asLivingEntity();
        double distSq = kidnapper.m_20280_(prisonerEntity);

        // 4.0 is a squared distance, so the kidnapper closes to 2 blocks before recapturing,
        // re-pathing every 10 ticks at full speed.
        if (distSq > 4.0) { // Within 2 blocks to recapture
            // Move toward prisoner
            if (stateTicks % 10 == 0) {
                kidnapper.m_21573_().m_5624_(prisonerEntity, 1.0);
            }

            // Look at prisoner
            kidnapper.m_21563_().m_24960_(prisonerEntity, 30.0F, 30.0F);
            return;
        }

        // Within range - recapture the prisoner
        ItemStack currentBind = prisoner.getCurrentBind();

        // A DogBinder is put on only if the prisoner has no bind or is not tied. An existing bind
        // is kept.
        if (currentBind.m_41619_() || !prisoner.isRenmeVio()) {
            // Prisoner escaped, rebind them
            ItemStack dogBinder = new ItemStack(ModItems.getBind(BindVariant.DOGBINDER));
            prisoner.putBindOn(dogBinder);
        }

        // Recapture using EntityDamsel-specific method if available
        boolean recaptured;
        // Damsels go through forceCapturedBy and other prisoners through getCapturedBy. If the
        // capture fails, the whole check repeats on the next tick.
        if (prisoner.asLivingEntity() instanceof EntityDamsel damsel) {
            recaptured = damsel.forceCapturedBy(kidnapper);
        } else {
            recaptured = prisoner.getCapturedBy(kidnapper);
        }

        if (recaptured) {
            RenmeVioMod.LOGGER.debug(
                    "[KidnapperWalkPrisonerGoal] {} recaptured {}, resuming walk",
                    kidnapper.getDamselName(), prisoner.getKidnappedName());

            // Update prisoner reference and resume walking
            this.walkedPrisoner = prisoner;
            // Recovery always resumes walking, even after an escape on the way back. Resetting
            // stateTicks restarts the full walk duration.
            walkState = STATE_WALKING;
            stateTicks = 0;
        }
    }

    // =====================================
    // STATE: RETURNING
    // =====================================

    private void tickReturning() {
        // Timeout protection for stuck return navigation
        if (stateTicks > TRANSITION_STATE_TIMEOUT) {
            // Unlike the outbound timeout, the prisoner is already extracted here, so the walk
            // cannot simply end; the prisoner is teleported back instead.
            RenmeVioMod.LOGGER.warn(
                    "[KidnapperWalkPrisonerGoal] {} timed out returning to cell, forcing restore via teleport",
                    kidnapper.getDamselName());
            // Force-restore prisoner via teleport
            restorePrisonerToCell();
            walkState = STATE_DONE;
            return;
        }

        if (walkedPrisoner == null || originCell == null) {
            walkState = STATE_DONE;
            return;
        }

        // Check if the captive was lost
        if (!kidnapper.hasCaptives()) {
            RenmeVioMod.LOGGER.debug(
                    "[KidnapperWalkPrisonerGoal] {} lost captive during return, switching to recovery",
                    kidnapper.getDamselName());
            walkState = STATE_RECOVERING;
            stateTicks = 0;
            return;
        }

        // Use waypoint navigation if available
        if (waypointNav != null && waypointNav.hasWaypoints()) {
            waypointNav.tick();

            if (waypointNav.isComplete()) {
                // Reached cell via waypoints - return prisoner
                restorePrisonerToCell();
                walkState = STATE_DONE;
            } else if (stateTicks % 20 == 0) {
                waypointNav.navigateToCurrentWaypoint();
            }
            return;
        }

        // Fallback: direct navigation to cell delivery point
        BlockPos deliveryPoint = getDeliveryOrSpawnPoint(originCell);
        double distToCell = kidnapper.m_20275_(
                deliveryPoint.m_123341_() + 0.5,
                deliveryPoint.m_123342_(),
                deliveryPoint.m_123343_() + 0.5);

        // Same 3-block squared radius as on the way to the cell.
        if (distToCell <= 9.0) { // Within 3 blocks
            restorePrisonerToCell();
            walkState = STATE_DONE;
            return;
        }

        // Check if stuck
        stuckDetector.update(kidnapper);
        if (stuckDetector.isStuck()) {
            if (stuckDetector.shouldTeleport()) {
                // A teleport ends the return at once. The restore then teleports the prisoner into
                // the cell rather than the prisoner being led there.
                kidnapper.m_6021_(deliveryPoint.m_123341_() + 0.5, deliveryPoint.m_123342_(),
                        deliveryPoint.m_123343_() + 0.5);
                RenmeVioMod.LOGGER.debug(
                        "[KidnapperWalkPrisonerGoal] {} teleported to delivery point for return",
                        kidnapper.getDamselName());
                stuckDetector.reset();
                restorePrisonerToCell();
                walkState = STATE_DONE;
            } else {
                // Attempt detour
                if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
                    BlockPos detour = stuckDetector.tryDetour(
                            serverLevel, kidnapper.m_20183_(), 5);
                    if (detour != null) {
                        kidnapper.m_21573_().m_26519_(
                                detour.m_123341_() + 0.5, detour.m_123342_(),
                                detour.m_123343_() + 0.5, 0.8);
                    }
                }
            }
            return;
        }

        // Detour in progress - skip direct navigation
        if (stuckDetector.isInDetour()) {
            return;
        }

        // Navigate to cell delivery point in normal mode
        if (stateTicks % 20 == 0) {
            boolean pathFound = kidnapper.m_21573_().m_26519_(
                    deliveryPoint.m_123341_() + 0.5,
                    deliveryPoint.m_123342_(),
                    deliveryPoint.m_123343_() + 0.5,
                    0.8);

            if (!pathFound) {
                stuckDetector.onPathFailed();
            }
        }
    }

    // =====================================
    // PRISONER RESTORATION
    // =====================================

    /**
     * Returns the prisoner to their cell and restores their original state.
     *
     * <p>
     * If the prisoner was extracted, uses PrisonerService.returnToCell();
     * otherwise falls back to re-registering the prisoner in the cell registry.
     * Bind restoration, teleport and dialogue only happen for living prisoners.
     * </p>
     */
    private void restorePrisonerToCell() {
        if (walkedPrisoner == null)
            return;
        if (!(kidnapper.m_9236_() instanceof ServerLevel serverLevel))
            return;

        // Check if alive before restoring; dead prisoners only get state cleanup.
        var prisonerEntity = walkedPrisoner.asLivingEntity();
        boolean isAlive = prisonerEntity.m_6084_();

        // Bind and position are only touched for a living prisoner. A dead one still gets its cell
        // bookkeeping finished.
        if (isAlive) {
            restoreBind();
            teleportPrisonerToCell(serverLevel, prisonerEntity);
        }
        // Runs after the bind and teleport, so the prisoner is already in the cell with its
        // original bind when it is handed back.
        finalizeCellReturn(serverLevel, prisonerEntity, isAlive);

        // Return-to-cell dialogue
        if (isAlive && prisonerEntity instanceof ServerPlayer dialoguePlayer) {
            DialogueBridge.talkTo(kidnapper, dialoguePlayer, "dogwalk.return");
        }

        RenmeVioMod.LOGGER.debug(
                "[KidnapperWalkPrisonerGoal] {} returned {} to cell{}",
                kidnapper.getDamselName(), walkedPrisoner.getKidnappedName(),
                (isAlive ? "" : " (dead - state cleanup only)"));
    }

    /**
     * Teleport the prisoner entity to the cell's spawn position
     * (or above the cell core if no spawn point is set).
     */
    private void teleportPrisonerToCell(ServerLevel serverLevel, LivingEntity prisonerEntity) {
        if (originCell == null)
            return;

        // The block above the cell core is used when the cell has no spawn point.
        BlockPos spawn = originCell.getSpawnPoint() != null
                ? originCell.getSpawnPoint()
                : originCell.getCorePos().m_7494_();

        BlockPos safeSpawn = findGroundPosition(serverLevel, spawn);
        prisonerEntity.m_6021_(
                safeSpawn.m_123341_() + 0.5,
                safeSpawn.m_123342_(),
                safeSpawn.m_123343_() + 0.5);
    }

    /**
     * Restore the prisoner's original bind in place of the DogBinder.
     */
    private void restoreBind() {
        // An empty copy is never put on, so a prisoner whose stored bind was empty keeps the
        // DogBinder.
        if (originalBind != null && !originalBind.m_41619_()) {
            walkedPrisoner.replaceBind(originalBind, true);
        }
    }

    /**
     * Complete the cell return workflow: use PrisonerService if the prisoner was
     * extracted, or fall back to minimal registration.
     */
    private void finalizeCellReturn(ServerLevel serverLevel, LivingEntity prisonerEntity,
            boolean isAlive) {
        // Only valid if we extracted the prisoner first (pickUpPrisoner succeeded).
        if (extracted && originCell != null) {
            PrisonerService.get().returnToCell(serverLevel, prisonerEntity, kidnapper, originCell);
            // Cleared so that a later restore in the same run cannot call returnToCell a second
            // time.
            extracted = false;
            return;
        }

        // Fallback: minimal restoration when the prisoner was not extracted
        if (originCell == null || walkedPrisonerId == null)
            return;

        // Release a living captive from the kidnapper before re-registering in the cell
        if (isAlive && walkedPrisoner.isCaptive()) {
            // A living captive is freed first so it is no longer held by the kidnapper once it is
            // re-registered in the cell.
            walkedPrisoner.free(false);
        }

        // Re-register prisoner in cell registry (in case it was cleared)
        CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
        // The stored id is assigned even when the prisoner is dead.
        registry.assignPrisoner(originCell.getId(), walkedPrisonerId);
    }

    // =====================================
    // HELPER METHODS
    // =====================================

    @Nullable
    private I_Kidnapped findPrisoner(ServerLevel level, UUID prisonerId) {
        // Check online players (kidnapped players)
        var player = level.m_7654_().m_6846_().m_11259_(prisonerId);
        // Online players are looked up before entities, and a player found dead is passed over.
        if (player != null && player.m_6084_() && player.m_9236_() == level) {
            return KidnappedHelper.getKidnappedState(player);
        }

        // Check entities (damsels)
        Entity entity = level.m_8791_(prisonerId);
        // Only an EntityDamsel counts as an entity prisoner. Any other entity with this UUID gives
        // null.
        if (entity instanceof EntityDamsel damsel &&
                entity.m_6084_()) {
            return damsel;
        }

        return null;
    }

    /**
     * Picks a point 10 to 30 blocks from the origin cell's core, or from the kidnapper when there
     * is no cell, and snaps it to ground near the same height.
     */
    private BlockPos calculateWalkWaypoint() {
        // Calculate a random position within walk radius of the cell core
        BlockPos center;
        if (originCell != null) {
            center = originCell.getCorePos();
        } else {
            center = kidnapper.m_20183_();
        }

        // Random angle and distance
        double angle = kidnapper.m_217043_().m_188500_() * Math.PI * 2;
        double distance = 10.0 + kidnapper.m_217043_().m_188500_() * (WALK_RADIUS - 10.0);

        // The cast truncates toward zero. For example, angle 0 with distance 25.7 gives offsets
        // (25, 0).
        int offsetX = (int) (Math.cos(angle) * distance);
        int offsetZ = (int) (Math.sin(angle) * distance);

        BlockPos rawPos = center.m_7918_(offsetX, 0, offsetZ);

        return findGroundPosition(kidnapper.m_9236_(), rawPos);
    }

    /**
     * Finds a valid ground position near y=pos.y.
     * If pos is in a wall, searches up and down for a free floor.
     */
    private BlockPos findGroundPosition(Level level, BlockPos pos) {
        // The mutable position is reused for every probe, so each hit is returned as a separate
        // immutable position.
        BlockPos.MutableBlockPos mutable = pos.m_122032_();

        // 1. Search DOWN to find the top of a solid block
        //    (moves out of walls/ceilings into open space)
        for (int y = 0; y > -10; y--) {
            // The downward scan covers the start height and 9 blocks below it. A hit returns the
            // block above the supporting block.
            mutable.m_142448_(pos.m_123342_() + y);
            if (level.m_8055_(mutable).m_60804_(level, mutable)) {
                // Found a solid block, check if space above is free
                if (level.m_8055_(mutable.m_7494_()).m_60795_()) {
                    return mutable.m_7494_().m_7949_(); // Return the free spot
                }
            }
        }

        // 2. If not found below, search UP
        for (int y = 1; y < 10; y++) {
            mutable.m_142448_(pos.m_123342_() + y);
            // The upward scan covers 1 to 9 blocks above the start and accepts an air block with a
            // supporting block directly under it.
            if (level.m_8055_(mutable.m_7495_()).m_60804_(level, mutable.m_7495_())) {
                if (level.m_8055_(mutable).m_60795_()) {
                    return mutable.m_7949_();
                }
            }
        }

        // If neither scan finds a spot, the input is returned unchanged and may still be inside a
        // wall.
        return pos; // Fallback
    }

    /**
     * Get delivery or spawn point for a cell.
     *
     * @param cell The cell to get point for
     * @return The cell's delivery/spawn point, or the kidnapper's position if cell is null
     */
    private BlockPos getDeliveryOrSpawnPoint(CellDataV2 cell) {
        // A null cell yields the kidnapper's own position, so callers navigate to where it already
        // stands.
        if (cell == null) {
            return kidnapper.m_20183_();
        }
        return KidnapperAIHelper.getDeliveryOrSpawnPoint(cell, kidnapper.m_9236_());
    }

}
