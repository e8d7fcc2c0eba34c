package com.renmevio.remake.entities.ai.maid.goals;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.ai.WaypointNavigator;
import com.renmevio.remake.entities.ai.maid.MaidState;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.RansomRecord;
import com.renmevio.remake.prison.service.BondageService;
import com.renmevio.remake.prison.service.ItemService;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.CollarRegistry;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.KidnapperAIHelper;
import com.renmevio.remake.util.MessageDispatcher;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Leash goal for maid kidnapper: binds working prisoners and escorts them
 * back to cell.
 *
 * <p>When a prisoner's labor record is in the PENDING_RETURN phase, the maid
 * walks to the prisoner, binds them (bind from snapshot, or ropes), leashes them
 * via the existing kidnap system, escorts them to the cell, collects the
 * task items and equipment, pays earnings toward the ransom, and restores
 * the prisoner's original bondage snapshot.</p>
 *
 * <p>If the ransom is paid, the prisoner is released instead of having
 * their bondage restored.</p>
 *
 * <p>Uses the WaypointNavigator to follow cell pathfinding waypoints.</p>
 *
 * @see PrisonerState#WORKING Service active
 * @see LaborRecord.WorkPhase#PENDING_RETURN Signal for the maid
 * @see CellDataV2#getPathWaypoints() Custom path (reverse walk)
 * @see MaidState#RETURNING_PRISONER State for client sync
 */
public class MaidReturnGoal extends Goal {

    // ========== Constants ==========

    /** Maximum distance to detect a PENDING_RETURN prisoner (blocks). */
    private static final double DETECTION_RADIUS = 20.0;

    /** Distance at which the maid can leash a prisoner (blocks). */
    private static final double LEASH_REACH = 3.0;

    /** Distance to cell spawn point considered "arrived" (blocks). */
    private static final double CELL_REACH_DISTANCE = 4.0;

    /** Maximum return duration before giving up (ticks). */
    private static final int MAX_DURATION_TICKS = 6000; // 5 minutes

    /** Grace period passed to the prisoner release (ticks). */
    private static final long GRACE_PERIOD_TICKS = 6000; // 5 minutes

    /** Ticks the maid must be stuck before teleporting to target (ticks). */
    private static final int STUCK_TELEPORT_TICKS = 200; // 10s

    // ========== Internal enum ==========

    private enum Phase {
        /**
         * The escort runs in this order: approach until within LEASH_REACH, then walk to the cell
         * until arrival.
         */
        APPROACHING_PRISONER,
        WALKING_TO_CELL,
    }

    // ========== Fields ==========

    private final EntityMaid maid;

    /** Current return phase (transient, not persisted). */
    private Phase phase;

    /** UUID of the prisoner being returned. */
    private UUID targetPrisonerId;

    /** Position of the target cell (spawn point, the return destination). */
    private BlockPos targetCellPos;

    /** Tick counter for the goal. */
    private int ticksActive;

    /** Whether navigation was started. */
    private boolean navigationStarted;

    /** Stuck detection: consecutive ticks without meaningful movement. */
    private int stuckTicks;

    /** Last known position for stuck detection. */
    private BlockPos lastProgressPos;

    /** Whether the prisoner has been leashed. */
    private boolean leashed;

    /** Cached CellDataV2 for waypoint retrieval (found during canUse, reused in start). */
    private CellDataV2 targetCell;

    /** Waypoint navigator for following cell pathfinding waypoints. Null = direct walk. */
    private WaypointNavigator waypointNav;

    // ========== Constructor ==========

    /**
     * Create a new MaidReturnGoal.
     *
     * @param maid The EntityMaid that owns this goal
     */
    public MaidReturnGoal(EntityMaid maid) {
        this.maid = maid;
        // Claims MOVE and LOOK so that no other goal using those flags steers or turns the maid
        // while this one runs.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    // ========== canUse ==========

    /**
     * Check if the goal can be used.
     *
     * <p>All conditions (ALL must be true):
     * <ol>
     *   <li>Maid is not tied/freed</li>
     *   <li>Maid has a master trader UUID</li>
     *   <li>Maid is not busy (getMaidState().isBusy() == false)</li>
     *   <li>Server level is available</li>
     *   <li>Maid has a camp UUID</li>
     *   <li>Manager has a prisoner in the camp with WORKING state and PENDING_RETURN phase</li>
     *   <li>The prisoner is online and within DETECTION_RADIUS</li>
     *   <li>The prisoner's record has a cell that still exists</li>
     * </ol>
     * </p>
     *
     * @return true if a prisoner needs to be returned to cell
     */
    @Override
    public boolean m_8036_() {
        // Condition 1: Not tied/freed
        if (maid.isFreed() || maid.isRenmeVio()) {
            return false;
        }

        // Condition 2: Has an owner
        if (maid.getMasterTraderUUID() == null) {
            return false;
        }

        // Condition 3: Not busy
        if (maid.getMaidState().isBusy()) {
            return false;
        }

        // Condition 4: Server level available
        if (!(maid.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        // Condition 5: Maid has a camp
        UUID campId = maid.getCampUUID();
        if (campId == null) {
            return false;
        }

        PrisonerManager manager = PrisonerManager.get(level);

        // Condition 6: Find a prisoner with PENDING_RETURN phase (unified state)
        Set<UUID> prisoners =
            manager.getPrisonersInCampWithState(
                campId,
                PrisonerState.WORKING
            );

        // The first qualifying prisoner in the set's iteration order wins. Any others wait for a
        // later canUse after this escort ends.
        for (UUID prisonerId : prisoners) {
            // Use unified LaborRecord for PENDING_RETURN phase
            LaborRecord labor = manager.getLaborRecord(prisonerId);
            if (labor.getPhase() != LaborRecord.WorkPhase.PENDING_RETURN) {
                continue;
            }

            // Condition 7: Prisoner is online
            ServerPlayer prisoner = level
                .m_7654_()
                .m_6846_()
                .m_11259_(prisonerId);
            if (prisoner == null || !prisoner.m_6084_()) {
                continue;
            }

            // Condition 7: Prisoner is within detection radius
            double distance = maid.m_20270_(prisoner);
            // A prisoner exactly 20 blocks away still qualifies.
            if (distance > DETECTION_RADIUS) {
                continue;
            }

            // Condition 8: Get cell from PrisonerRecord for waypoint caching and return destination
            PrisonerRecord prisonerRec = manager.getRecord(prisonerId);
            UUID cellId = prisonerRec.getCellId();
            if (cellId == null) {
                continue;
            }
            CellDataV2 cell =
                CellRegistryV2.get(level).getCell(cellId);
            if (cell == null) {
                continue;
            }

            // These fields are written only when a candidate qualifies. start() reads targetCell
            // and targetCellPos to build the path, so a later canUse that returns false leaves the
            // previous values in place.
            this.targetPrisonerId = prisonerId;
            this.targetCell = cell;
            this.targetCellPos =
                KidnapperAIHelper
                    .getDeliveryOrSpawnPoint(cell, level);
            return true;
        }

        return false;
    }

    // ========== start ==========

    @Override
    public void m_8056_() {
        // The goal instance is reused between runs, so all per-run state starts fresh here.
        this.ticksActive = 0;
        this.phase = Phase.APPROACHING_PRISONER;
        this.navigationStarted = false;
        this.stuckTicks = 0;
        this.lastProgressPos = null;
        this.leashed = false;

        // Initialize waypoint navigator for reverse walk (cell waypoints + target pos)
        if (targetCell != null && !targetCell.getPathWaypoints().isEmpty()) {
            // The cell's list is copied so that appending the destination changes only this path.
            // For example, 3 cell waypoints give a 4-entry path that ends at targetCellPos.
            List<BlockPos> fullPath = new ArrayList<>(targetCell.getPathWaypoints());
            fullPath.add(this.targetCellPos);
            this.waypointNav = new WaypointNavigator(this.maid, fullPath, 1.0);
            RenmeVioMod.LOGGER.debug(
                "[MaidReturnGoal] {} using {} waypoints for navigation to cell",
                maid.getDamselName(),
                fullPath.size()
            );
        } else {
            this.waypointNav = null;
        }

        maid.setMaidState(MaidState.RETURNING_PRISONER);

        RenmeVioMod.LOGGER.info(
            "[MaidReturnGoal] {} approaching prisoner {} for return escort",
            maid.getDamselName(),
            targetPrisonerId != null
                ? targetPrisonerId.toString().substring(0, 8)
                : "null"
        );
    }

    // ========== tick ==========

    @Override
    public void m_8037_() {
        this.ticksActive++;

        if (!(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Time cap: max 5 minutes
        if (this.ticksActive > MAX_DURATION_TICKS) {
            RenmeVioMod.LOGGER.warn("[MaidReturnGoal] Return timed out");
            return;
        }

        ServerPlayer prisoner = level
            .m_7654_()
            .m_6846_()
            .m_11259_(targetPrisonerId);
        // This tick is skipped; canContinueToUse ends the goal on the same condition.
        if (prisoner == null || !prisoner.m_6084_()) {
            RenmeVioMod.LOGGER.warn("[MaidReturnGoal] Prisoner offline or dead");
            return;
        }

        switch (this.phase) {
            case APPROACHING_PRISONER:
                tickApproachPrisoner(level, prisoner);
                break;
            case WALKING_TO_CELL:
                tickWalkToCell(level, prisoner);
                break;
        }
    }

    /**
     * Phase 1: Walk to the prisoner and leash them.
     */
    private void tickApproachPrisoner(
        ServerLevel level,
        ServerPlayer prisoner
    ) {
        // Look at prisoner
        maid.m_21563_()
            .m_24960_(prisoner, 30.0F, 30.0F);

        double distance = maid.m_20270_(prisoner);

        // Within leash reach - attach leash
        if (distance <= LEASH_REACH) {
            // The phase flips even if leashing failed. Navigation and stuck state are reset so the
            // walk to the cell re-paths at once and does not inherit stuck ticks from the
            // approach.
            performLeash(level, prisoner);
            // Immediately transition to walking to cell
            this.phase = Phase.WALKING_TO_CELL;
            this.navigationStarted = false;
            this.stuckTicks = 0;
            this.lastProgressPos = null;
            return;
        }

        // Navigate to prisoner
        if (!this.navigationStarted || this.ticksActive % 20 == 0) {
            maid.m_21573_()
                .m_5624_(prisoner, 1.0);
            this.navigationStarted = true;
        }

        // Stuck detection
        tickStuckDetection(prisoner.m_20183_());
    }

    /**
     * Phase 2: Walk the leashed prisoner back to the cell spawn point.
     * Follows cell pathfinding waypoints if any, otherwise walks directly to the cell.
     */
    private void tickWalkToCell(ServerLevel level, ServerPlayer prisoner) {
        // Without a destination this phase does nothing each tick until the time cap ends the
        // goal.
        if (this.targetCellPos == null) {
            return;
        }

        // Waypoint navigation mode: the path ends at the cell position
        if (waypointNav != null && waypointNav.hasWaypoints()) {
            // The navigator is advanced before the completion check, so arrival at the last
            // waypoint is handled on the same tick.
            waypointNav.tick();

            // The path's last entry is targetCellPos, so completion counts as arrival. No
            // CELL_REACH_DISTANCE check is made in this mode.
            if (waypointNav.isComplete()) {
                // All waypoints done — now at cell position. Collect items and return.
                collectAndReturn(level, prisoner);
                return;
            }

            // Navigate to current waypoint
            if (!this.navigationStarted || this.ticksActive % 20 == 0) {
                // The path to the current waypoint is re-issued on the first tick and then every
                // 20 ticks.
                waypointNav.navigateToCurrentWaypoint();
                this.navigationStarted = true;
            }

            // Make maid look at current waypoint
            BlockPos currentWp = waypointNav.getCurrentWaypoint();
            if (currentWp != null) {
                // The maid looks at the waypoint's block centre, one block above its base.
                maid.m_21563_()
                    .m_24946_(
                        currentWp.m_123341_() + 0.5,
                        currentWp.m_123342_() + 1,
                        currentWp.m_123343_() + 0.5
                    );
            }

            // Stuck detection
            tickStuckDetection(currentWp != null ? currentWp : this.targetCellPos);
            return;
        }

        // Direct walk mode (no waypoints)
        if (!this.navigationStarted || this.ticksActive % 40 == 0) {
            maid.m_21573_()
                .m_26519_(
                    this.targetCellPos.m_123341_() + 0.5,
                    this.targetCellPos.m_123342_(),
                    this.targetCellPos.m_123343_() + 0.5,
                    1.0
                );
            this.navigationStarted = true;
        }

        // Check if arrived at cell
        double cellDistance =
            maid
                .m_20182_()
                .m_82554_(
                    new Vec3(
                        this.targetCellPos.m_123341_() + 0.5,
                        this.targetCellPos.m_123342_(),
                        this.targetCellPos.m_123343_() + 0.5
                    )
                );

        // This is the straight-line 3D distance from the maid to the block centre. A maid 3 blocks
        // east and 2 blocks up is about 3.6 away, which counts as arrived.
        if (cellDistance <= CELL_REACH_DISTANCE) {
            collectAndReturn(level, prisoner);
            return;
        }

        // Stuck detection
        tickStuckDetection(this.targetCellPos);
    }

    /**
     * Perform the leash/binding operation on the prisoner.
     *
     * <p>Uses the LaborRecord's bondage snapshot to restore the bind,
     * falling back to ropes. Attaches the leash via the existing kidnap
     * mechanic. Despawns the guard (if any).</p>
     */
    private void performLeash(ServerLevel level, ServerPlayer prisoner) {
        // Without the capability nothing is bound, leashed, despawned or moved to RETURNING. The
        // caller still switches to WALKING_TO_CELL.
        I_Kidnapped cap = KidnappedHelper.getKidnappedState(prisoner);
        if (cap == null) {
            return;
        }

        // Read bondage snapshot from unified LaborRecord
        PrisonerManager manager = PrisonerManager.get(level);
        LaborRecord labor = manager.getLaborRecord(targetPrisonerId);

        CompoundTag snapshot = labor.getBondageSnapshot();
        // Ropes are used only when there is no snapshot or it lacks BindItem. A BindItem tag that
        // reads as an empty stack puts no bind on at all.
        if (snapshot != null && snapshot.m_128441_("BindItem")) {
            ItemStack bind = ItemStack.m_41712_(
                snapshot.m_128469_("BindItem")
            );
            if (!bind.m_41619_()) {
                cap.putBindOn(bind);
            }
        } else {
            // Fallback: simple rope binding
            cap.putBindOn(
                new ItemStack(
                    ModItems.getBind(BindVariant.ROPES)
                )
            );
        }

        // Attach leash via getCapturedBy
        boolean success = cap.getCapturedBy(maid);

        if (success) {
            this.leashed = true;
        } else {
            RenmeVioMod.LOGGER.warn(
                "[MaidReturnGoal] getCapturedBy failed for {} — fallback direct leash",
                prisoner.m_7755_().getString()
            );
            // If capture fails and the player lacks this interface, leashed stays false and stop()
            // will not free the prisoner.
            if (prisoner instanceof IPlayerLeashAccess access) {
                access.renmevio$attachLeash(maid);
                this.leashed = true;
            }
        }

        // Despawn the guard
        despawnGuard(level, labor);

        // Transition state: PENDING_RETURN -> RETURNING
        labor.startReturn(maid.m_20148_(), level.m_46467_());

        maidSay(prisoner, "maid.labor.leash", "Come with me. Back to your cell.");

        RenmeVioMod.LOGGER.info(
            "[MaidReturnGoal] {} bound and leashed prisoner {}, escorting to cell",
            maid.getDamselName(),
            prisoner.m_7755_().getString()
        );
    }

    /**
     * Track stuck detection: if the maid has not moved for STUCK_TELEPORT_TICKS,
     * teleport it directly to the specified position.
     */
    private void tickStuckDetection(BlockPos target) {
        BlockPos currentPos = maid.m_20183_();
        // Moving less than 2 blocks from the anchor counts as a stuck tick. Only a move of 2 or
        // more blocks re-anchors and resets the count.
        if (
            this.lastProgressPos != null &&
            currentPos.m_123333_(this.lastProgressPos) < 2
        ) {
            this.stuckTicks++;
        } else {
            // The first call after a reset only sets the anchor, with a count of zero.
            this.lastProgressPos = currentPos;
            this.stuckTicks = 0;
        }

        // After 200 ticks (10 s) without 2 blocks of progress, the maid is placed at the block
        // centre one block above the target.
        if (this.stuckTicks >= STUCK_TELEPORT_TICKS) {
            RenmeVioMod.LOGGER.info(
                "[MaidReturnGoal] {} stuck, teleporting to {}",
                maid.getDamselName(),
                target.m_123344_()
            );
            maid.m_6021_(
                target.m_123341_() + 0.5,
                target.m_123342_() + 1,
                target.m_123343_() + 0.5
            );
            // Clearing the anchor makes the next call re-anchor at the new position instead of
            // comparing against the old one.
            this.stuckTicks = 0;
            this.lastProgressPos = null;
        }
    }

    /**
     * Collect items from the prisoner and return them to the cell.
     *
     * <p>Calls collectTaskItems + reclaimEquipment and stores all items in
     * the camp chest. Unless the task failed, earnings are paid toward the
     * ransom. completeReturn then either frees the prisoner (ransom paid) or
     * returns them to the cell with their bondage restored.</p>
     */
    private void collectAndReturn(ServerLevel level, ServerPlayer prisoner) {
        PrisonerManager manager = PrisonerManager.get(level);

        // Read values from unified LaborRecord
        LaborRecord labor = manager.getLaborRecord(targetPrisonerId);
        LaborTask task = labor.getTask();
        UUID campId = manager.getRecord(targetPrisonerId).getCampId();

        // Collect items and store in camp chest
        if (task != null) {
            List<ItemStack> collected =
                ItemService.get().collectTaskItems(prisoner, task);
            List<ItemStack> tools =
                ItemService.get().reclaimEquipment(prisoner, task);

            // Items are stored only when both the camp and its chest position are known.
            if (campId != null) {
                BlockPos chestPos =
                    ItemService.get().findCampChest(level, campId);
                if (chestPos != null) {
                    ItemService.get().storeInChest(level, chestPos, collected);
                    ItemService.get().storeInChest(level, chestPos, tools);
                }
            }

            // Pay earnings (skip if task failed)
            if (!labor.isTaskFailed()) {
                RansomRecord ransom = manager.getRansomRecord(targetPrisonerId);
                if (ransom != null) {
                    labor.addEarnings(task.getValue());
                    ransom.addPayment(task.getValue(), null);
                    String earningsFallback = "Good work. " + task.getValue() + " emeralds have been deducted.";
                    String earningsText =
                        DialogueBridge.getDialogue(
                            maid,
                            prisoner,
                            "maid.labor.earnings"
                        );
                    if (earningsText != null) {
                        // The dialogue text carries a {value} placeholder that is filled with the
                        // task value.
                        earningsText = earningsText.replace("{value}",
                                String.valueOf(task.getValue()));
                        String mn = maid.getDamselName();
                        // A missing or empty maid name is shown as "Maid" in the chat prefix.
                        if (mn == null || mn.isEmpty()) {
                            mn = "Maid";
                        }
                        prisoner.m_213846_(
                            Component.m_237113_("<" + mn + "> ")
                                .m_130948_(
                                    Style.f_131099_.m_131148_(
                                        TextColor.m_131266_(
                                            0xFF69B4
                                        )
                                    )
                                )
                                .m_7220_(
                                    Component.m_237113_(
                                        earningsText
                                    )
                                        .m_130940_(ChatFormatting.WHITE)
                                )
                        );
                    } else {
                        maidSay(prisoner, "maid.labor.earnings", earningsFallback);
                    }
                }
            }
        }

        // This runs after the payment above, so a payment that covers the rest of the ransom frees
        // the prisoner on this same visit instead of returning them to the cell.
        completeReturn(level, prisoner);

        // Reset leash state (bondage already restored by completeReturn)
        this.leashed = false;
        // Clearing the target makes canContinueToUse return false on its next check, so the goal
        // ends. Because the id is now null, stop() skips both the leash release and the RETURNING
        // reset for a return that has already finished.
        this.targetPrisonerId = null;

        RenmeVioMod.LOGGER.info(
            "[MaidReturnGoal] {} collected items and returned prisoner to cell",
            maid.getDamselName()
        );
    }

    /**
     * Complete the return: teleport prisoner to cell, restore bondage, transition to REST.
     *
     * <p>If the RansomRecord is paid, the prisoner is freed instead
     * (no bondage restore, no cell return).</p>
     */
    private void completeReturn(ServerLevel level, ServerPlayer prisoner) {
        PrisonerManager manager = PrisonerManager.get(level);

        // Read values from unified LaborRecord and PrisonerRecord
        LaborRecord labor = manager.getLaborRecord(targetPrisonerId);
        PrisonerRecord record = manager.getRecord(targetPrisonerId);
        RansomRecord ransom = manager.getRansomRecord(targetPrisonerId);
        long currentTime = level.m_46467_();

        // Ransom was paid - free the prisoner instead of returning them
        if (ransom != null && ransom.isPaid()) {
            freePrisoner(level, prisoner, manager, currentTime);
            return;
        }

        // Teleport to cell.
        // Prefer the cell's spawn point; otherwise fall back to the return destination.
        UUID spawnCellId = record.getCellId();
        if (spawnCellId != null) {
            CellDataV2 spawnCell =
                CellRegistryV2.get(level).getCell(spawnCellId);
            if (spawnCell != null && spawnCell.getSpawnPoint() != null) {
                BlockPos spawn = spawnCell.getSpawnPoint();
                prisoner.m_6021_(
                    spawn.m_123341_() + 0.5,
                    spawn.m_123342_() + 0.1,
                    spawn.m_123343_() + 0.5
                );
            } else if (this.targetCellPos != null) {
                // Fall back to the return destination used by the maid movement goal.
                prisoner.m_6021_(
                    this.targetCellPos.m_123341_() + 0.5,
                    this.targetCellPos.m_123342_() + 1.0,
                    this.targetCellPos.m_123343_() + 0.5
                );
            }
        } else if (this.targetCellPos != null) {
            // No prisoner-owned cell anchor, but we still know the return destination.
            prisoner.m_6021_(
                this.targetCellPos.m_123341_() + 0.5,
                this.targetCellPos.m_123342_() + 1.0,
                this.targetCellPos.m_123343_() + 0.5
            );
        }

        // Restore original bondage from snapshot
        I_Kidnapped cap = KidnappedHelper.getKidnappedState(prisoner);
        // Bondage is restored only when both the capability and a snapshot exist. Otherwise the
        // bind put on for the escort stays.
        if (cap != null) {
            CompoundTag snapshot = labor.getBondageSnapshot();
            if (snapshot != null) {
                BondageService.get().restoreSnapshot(cap, snapshot);
            }
        }

        // Complete return and transition to REST state
        // NOTE: Collar NOT removed - prisoner remains bound in cell
        UUID cellId = record.getCellId();
        // The cell is looked up again here. If it is missing, the task is completed instead of
        // starting rest.
        if (cellId != null) {
            CellDataV2 cell = CellRegistryV2.get(level).getCell(cellId);
            if (cell != null) {
                // Position and bondage already handled above
                PrisonerService.get().returnToCell(level, prisoner, null, cell);
                // Rest starts only after returnToCell, and only for a cell that still exists.
                labor.startRest(currentTime);
                com.renmevio.remake.events.PlayerStateEventHandler.syncLaborState(prisoner);

                // Notify prisoner they can rest
                maidSay(prisoner, "maid.labor.cell_return", "Back to your cell. Rest before your next task.");

                RenmeVioMod.LOGGER.info(
                    "[MaidReturnGoal] Returned {} to cell (state={})",
                    prisoner.m_7755_().getString(), record.getState()
                );
            } else {
                // Cell was destroyed during labor
                labor.completeTask(currentTime);
                if (cap != null && cap.isCaptive()) {
                    cap.free(false);
                }
                RenmeVioMod.LOGGER.warn(
                    "[MaidReturnGoal] Cell {} destroyed for {} - resetting to PENDING_RETURN",
                    cellId.toString().substring(0, 8), prisoner.m_7755_().getString()
                );
            }
        } else {
            labor.completeTask(currentTime);
            if (cap != null && cap.isCaptive()) {
                cap.free(false);
            }
            RenmeVioMod.LOGGER.warn(
                "[MaidReturnGoal] No cellId for {} - resetting to PENDING_RETURN",
                prisoner.m_7755_().getString()
            );
        }

    }

    /**
     * Free the prisoner after the ransom was paid.
     * No bondage restoration, no cell return. Just despawn guard + cleanup.
     */
    private void freePrisoner(
        ServerLevel level,
        ServerPlayer prisoner,
        PrisonerManager manager,
        long currentTime
    ) {
        UUID prisonerId = prisoner.m_20148_();
        LaborRecord labor = manager.getLaborRecord(prisonerId);

        // Despawn guard
        despawnGuard(level, labor);

        // Get cellId before release
        PrisonerRecord record = manager.getRecord(prisonerId);
        UUID cellId = record.getCellId();

        // Release with grace period
        // prisonerId == kidnappedUuid == player.getUUID()
        manager.release(prisonerId, currentTime, GRACE_PERIOD_TICKS);
        com.renmevio.remake.events.PlayerStateEventHandler.syncLaborState(prisoner);

        // Unregister from cell
        if (cellId != null) {
            CellRegistryV2 cellRegistry = CellRegistryV2.get(level);
            // prisonerId == kidnappedUuid == player.getUUID()
            cellRegistry.releasePrisoner(cellId, prisonerId, level.m_7654_());
            RenmeVioMod.LOGGER.debug(
                "[MaidReturnGoal] Removed {} from cell registry",
                prisoner.m_7755_().getString()
            );
        }

        // Unregister from global collar registry
        CollarRegistry collarRegistry = CollarRegistry.get(level);
        collarRegistry.unregisterWearer(prisonerId);

        // Remove collar and free capability
        I_Kidnapped cap = KidnappedHelper.getKidnappedState(prisoner);
        if (cap != null) {
            // Force remove collar
            ItemStack collar = cap.getCurrentCollar();
            // The collar slot is cleared only when a collar is present.
            if (!collar.m_41619_()) {
                BondageInventoryHelper.setStackInSlot(
                    prisoner,
                    BondageItemType.COLLAR,
                    ItemStack.f_41583_
                );
                RenmeVioMod.LOGGER.debug(
                    "[MaidReturnGoal] Force-removed collar from {}",
                    prisoner.m_7755_().getString()
                );
            }

            // Untie and free
            cap.untie(true);
            cap.free(false);
        }

        // Notify the prisoner
        prisoner.m_213846_(
            Component.m_237113_(
                "Your debt is paid. You are FREE!"
            ).m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD)
        );

        RenmeVioMod.LOGGER.info(
            "[MaidReturnGoal] Released {} - ransom paid, collar removed, freed from cell",
            prisoner.m_7755_().getString()
        );
    }

    /**
     * Send a dialogue line from the maid to a player.
     * Falls back to {@code fallback} if DialogueBridge returns null.
     */
    private void maidSay(
        ServerPlayer player,
        String dialogueId,
        String fallback) {
        String text =
            DialogueBridge.getDialogue(
                maid, player, dialogueId);
        // A null dialogue result falls back to the given English line.
        if (text == null) {
            text = fallback;
        }
        MessageDispatcher.talkTo(maid, player, text);
    }

    /**
     * Despawn the guard associated with a prisoner.
     */
    private void despawnGuard(ServerLevel level, LaborRecord labor) {
        // A record without a guard needs no despawn.
        UUID guardId = labor.getGuardId();
        if (guardId == null) {
            return;
        }

        Entity guardEntity =
            level.m_8791_(guardId);

        if (guardEntity != null) {
            guardEntity.m_146870_(); // discard
            RenmeVioMod.LOGGER.debug(
                "[MaidReturnGoal] Despawned guard {}",
                guardId.toString().substring(0, 8)
            );
        } else {
            RenmeVioMod.LOGGER.debug(
                "[MaidReturnGoal] Guard {} not found for despawn (may have died)",
                guardId.toString().substring(0, 8)
            );
        }

        // The id is cleared even when the guard entity was not found, so later calls skip the
        // lookup.
        labor.setGuardId(null);
    }

    // ========== canContinueToUse ==========

    @Override
    public boolean m_8045_() {
        // collectAndReturn nulls the target after a finished return, which ends the goal here.
        if (this.targetPrisonerId == null) {
            return false;
        }

        // Abort if maid was tied up
        if (maid.isFreed() || maid.isRenmeVio()) {
            return false;
        }

        // Time cap
        if (this.ticksActive >= MAX_DURATION_TICKS) {
            return false;
        }

        // Check prisoner is still online
        if (maid.m_9236_() instanceof ServerLevel level) {
            ServerPlayer prisoner = level
                .m_7654_()
                .m_6846_()
                .m_11259_(targetPrisonerId);
            if (prisoner == null || !prisoner.m_6084_()) {
                return false;
            }
        }

        return true;
    }

    // ========== stop ==========

    /**
     * Clean up when the goal stops.
     *
     * <p>If interrupted while the prisoner is leashed, the captive prisoner is
     * released. If the labor record is still in the RETURNING phase, the task is
     * completed and the prisoner is teleported to the cell target position.</p>
     */
    @Override
    public void m_8041_() {
        // If prisoner was leashed and we're interrupted, release them
        // Only release captive prisoners. If interrupted during APPROACHING_PRISONER,
        // the prisoner hasn't been kidnapped by us yet — don't touch their state.
        if (this.leashed && this.targetPrisonerId != null && this.maid.m_9236_() instanceof ServerLevel level) {
            ServerPlayer prisoner = level.m_7654_().m_6846_().m_11259_(this.targetPrisonerId);
            if (prisoner != null) {
                I_Kidnapped cap = KidnappedHelper.getKidnappedState(prisoner);
                // Only a prisoner who is still captive is freed; a prisoner already released
                // elsewhere is left as is.
                if (cap != null && cap.isCaptive()) {
                    cap.free(false); // Release captive prisoner
                }
            }
        }

        // Reset an interrupted RETURNING phase so the prisoner is not
        // permanently stuck in WORKING state.
        if (this.targetPrisonerId != null && this.maid.m_9236_() instanceof ServerLevel level) {
            PrisonerManager manager = PrisonerManager.get(level);
            LaborRecord labor = manager.getLaborRecord(this.targetPrisonerId);
            // Only a successful performLeash moves the record to RETURNING. A finished return
            // never reaches here, because collectAndReturn has already nulled targetPrisonerId.
            if (labor != null && labor.getPhase() == LaborRecord.WorkPhase.RETURNING) {
                // Mark task complete, then teleport the prisoner to the cell target position.
                labor.completeTask(level.m_46467_());

                ServerPlayer strandedPrisoner = level.m_7654_().m_6846_().m_11259_(this.targetPrisonerId);
                if (strandedPrisoner != null && this.targetCellPos != null) {
                    // Unlike the other teleports, this one uses the destination's y with no
                    // offset.
                    strandedPrisoner.m_6021_(
                        this.targetCellPos.m_123341_() + 0.5,
                        this.targetCellPos.m_123342_(),
                        this.targetCellPos.m_123343_() + 0.5
                    );
                    RenmeVioMod.LOGGER.warn(
                        "[MaidReturnGoal] Interrupted during escort of {} — teleported to cell",
                        this.targetPrisonerId.toString().substring(0, 8)
                    );
                } else {
                    RenmeVioMod.LOGGER.warn(
                        "[MaidReturnGoal] Interrupted during escort of {} — PENDING_RETURN timeout will handle",
                        this.targetPrisonerId.toString().substring(0, 8)
                    );
                }
            }
        }

        // Pending navigation is stopped so the maid does not keep walking after the goal ends.
        this.maid.m_21573_()
            .m_26573_();
        this.maid.setMaidState(MaidState.IDLE);
        // All targets are cleared so that the next canUse chooses afresh and start() does not
        // reuse an old path.
        this.targetPrisonerId = null;
        this.targetCellPos = null;
        this.targetCell = null;
        this.waypointNav = null;
        this.phase = null;
        this.navigationStarted = false;
        this.leashed = false;

        RenmeVioMod.LOGGER.debug("[MaidReturnGoal] Stopped");
    }
}
