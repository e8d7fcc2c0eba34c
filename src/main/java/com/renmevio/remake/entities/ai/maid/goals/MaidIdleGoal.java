package com.renmevio.remake.entities.ai.maid.goals;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Maid Idle Goal.
 *
 * <p><b>Purpose:</b> When the maid has no current job, handles:
 * <ul>
 *   <li>Monitor active worker prisoners for task completion</li>
 *   <li>Check for inactivity and apply escalating shock</li>
 *   <li>Patrol the camp area randomly</li>
 *   <li>Follow master trader when too far away</li>
 * </ul>
 *
 * <p><b>Activation:</b>
 * <ul>
 *   <li>Active when: maid is NOT freed, NOT tied AND not busy</li>
 * </ul>
 *
 * @see com.renmevio.remake.prison.LaborRecord for activity tracking
 */
public class MaidIdleGoal extends Goal {

    /** Interval for checking worker status (ticks) */
    private static final int MONITOR_INTERVAL_TICKS = 100;

    /** Interval for random patrol checks (ticks) */
    private static final int PATROL_INTERVAL_TICKS = 1200; // ~60 seconds

    /** Distance to follow master trader */
    private static final double TRADER_FOLLOW_DISTANCE = 10.0;

    /** The maid entity */
    private final EntityMaid maid;

    /** Random for patrol behavior */
    private final Random random = new Random();

    /** Counter for monitoring interval */
    private int monitorCounter = 0;

    /** Counter for patrol interval */
    private int patrolCounter = 0;

    /** Current patrol target */
    private BlockPos patrolTarget;

    /** Whether the maid is currently patrolling */
    private boolean isPatrolling;

    public MaidIdleGoal(EntityMaid maid) {
        this.maid = maid;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Only handle when not freed and not tied
        if (maid.isFreed() || maid.isRenmeVio()) {
            return false;
        }

        // Check if maid is busy with another goal
        if (maid.getMaidState().isBusy()) {
            return false;
        }

        return true;
    }

    /**
     * Both counters advance every tick, before the level check, so the monitoring and patrol
     * intervals are measured in calls to this method.
     */
    @Override
    public void m_8037_() {
        monitorCounter++;
        patrolCounter++;

        if (!(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // === Worker Monitoring (every MONITOR_INTERVAL_TICKS) ===
        if (monitorCounter >= MONITOR_INTERVAL_TICKS) {
            monitorCounter = 0;
            monitorWorkers(level);
        }

        // === Patrol Behavior ===
        if (isPatrolling) {
            tickPatrol(level);
        } else if (patrolCounter >= PATROL_INTERVAL_TICKS) {
            patrolCounter = 0;
            maybeStartPatrol(level);
        } else {
            // Default: follow master trader if set
            followTrader();
        }
    }

    /**
     * Monitor active WORKING prisoners for task completion and inactivity.
     *
     * <ul>
     *   <li>Prisoners with a living guard are left to that guard</li>
     *   <li>Task completed → complete the task, notify player "Walk back to camp"</li>
     *   <li>Movement detected → reset inactivity timer (with 2-block threshold)</li>
     *   <li>Inactivity > 30 seconds → apply shock, increment shockLevel</li>
     *   <li>Shock level 3 → task failed</li>
     * </ul>
     */
    private void monitorWorkers(ServerLevel level) {
        // Without a camp there are no workers to look up, so monitoring does nothing.
        UUID campUUID = maid.getCampUUID();
        if (campUUID == null) {
            return;
        }

        // Get all WORKING prisoners
        PrisonerManager manager = PrisonerManager.get(level);
        long currentTime = level.m_46467_();

        Set<UUID> workingPrisoners =
            manager.getPrisonersInCampWithState(campUUID, PrisonerState.WORKING);

        for (UUID prisonerUUID : workingPrisoners) {
            LaborRecord labor = manager.getLaborRecord(prisonerUUID);

            // The prisoner state can be WORKING while the labor phase is something else. Only the
            // WORKING phase is checked for progress and inactivity.
            if (labor.getPhase() != LaborRecord.WorkPhase.WORKING) {
                continue;
            }

            // Skip prisoners with a living guard; clear stale reference if guard is dead or removed
            if (labor.getGuardId() != null) {
                Entity guard = level.m_8791_(labor.getGuardId());
                if (guard != null && guard.m_6084_()) {
                    continue;
                }
                RenmeVioMod.LOGGER.warn(
                    "[MaidIdleGoal] Guard {} for prisoner {} is missing/dead - clearing stale reference",
                    labor.getGuardId().toString().substring(0, 8),
                    prisonerUUID.toString().substring(0, 8)
                );
                labor.setGuardId(null);
                manager.markDirty();
            }

            // Get the prisoner player
            ServerPlayer prisoner = level.m_7654_().m_6846_().m_11259_(prisonerUUID);
            // Offline prisoners are skipped, and their last activity time is not refreshed while
            // they are away.
            if (prisoner == null) {
                continue; // Offline
            }

            LaborTask task = labor.getTask();
            if (task == null) {
                continue;
            }

            // Check task progress
            task.checkProgress(prisoner, level);

            if (task.isComplete()) {
                // Task done - update labor record
                labor.completeTask(currentTime);
                prisoner.m_213846_(Component.m_237113_("Task complete! Walk back to camp.")
                    .m_130940_(ChatFormatting.GREEN));

                RenmeVioMod.LOGGER.info("[MaidIdleGoal] {} completed task",
                    prisoner.m_7755_().getString());
                // A completed task is not checked for inactivity, so standing still after
                // finishing causes no shock.
                continue;
            }

            // Check for inactivity
            checkActivity(prisoner, labor, currentTime);
        }
    }

    /**
     * Check if prisoner has been moving and apply shock escalation if inactive.
     *
     * <p>30 seconds inactivity = shock increment, 3 shocks = task failed.
     */
    private void checkActivity(ServerPlayer prisoner, LaborRecord labor, long currentTime) {
        BlockPos currentPos = prisoner.m_20183_();

        // Check if has moved (using 2-block threshold)
        boolean hasMoved = labor.hasMovedFrom(
            currentPos.m_123341_(),
            currentPos.m_123342_(),
            currentPos.m_123343_(),
            2 // 2-block threshold
        );

        if (hasMoved) {
            // Reset activity timer and position
            labor.updateActivity(currentTime,
                currentPos.m_123341_(),
                currentPos.m_123342_(),
                currentPos.m_123343_());
            // Reset shock level on movement
            labor.resetShockLevel();
        } else {
            // Check inactivity threshold
            long inactiveTime = currentTime - labor.getLastActivityTime();
            // Checks happen every 100 ticks, so the first shock comes once idle time passes 600,
            // at about 700 ticks. Each shock restarts the timer, so three shocks and a failed task
            // follow after about 2100 still ticks.
            long inactiveThreshold = 600L; // 30 seconds in ticks

            if (inactiveTime > inactiveThreshold) {
                // Increment shock level
                labor.incrementShockLevel();
                // Reset activity timer
                labor.updateActivity(currentTime,
                    currentPos.m_123341_(),
                    currentPos.m_123342_(),
                    currentPos.m_123343_());

                int shockLevel = labor.getShockLevel();

                if (shockLevel >= 3) {
                    // 3 shocks = task failed
                    labor.failTask(currentTime);
                    prisoner.m_213846_(Component.m_237113_("Task failed due to inactivity! You will be returned to your cell.")
                        .m_130940_(ChatFormatting.RED));
                } else {
                    // Apply shock warning
                    prisoner.m_213846_(Component.m_237113_("Warning: Work or face punishment! (" + shockLevel + "/3)")
                        .m_130940_(ChatFormatting.YELLOW));
                    // Apply shock
                    I_Kidnapped cap = KidnappedHelper.getKidnappedState(prisoner);
                    if (cap != null) {
                        cap.shockKidnapped("Get back to work!", shockLevel);
                    }
                }
            }
        }
    }

    /**
     * Chance to start a patrol around the camp.
     */
    private void maybeStartPatrol(ServerLevel level) {
        // 20% chance to patrol
        if (random.nextFloat() > 0.2f) {
            return;
        }

        // Find a random cell to patrol to
        UUID campUUID = maid.getCampUUID();
        if (campUUID == null) {
            return;
        }

        CellRegistryV2 registry = CellRegistryV2.get(level);
        List<CellDataV2> cells = registry.getCellsByCamp(campUUID);

        // A camp with no registered cells gives nothing to patrol to, and isPatrolling stays
        // false.
        if (cells.isEmpty()) {
            return;
        }

        // Pick a random cell
        CellDataV2 targetCell = cells.get(random.nextInt(cells.size()));
        patrolTarget = targetCell.getCorePos();
        isPatrolling = true;

        RenmeVioMod.LOGGER.debug("[MaidIdleGoal] Starting patrol to cell");
    }

    /**
     * Tick patrol behavior - move toward target and stop when close.
     */
    private void tickPatrol(ServerLevel level) {
        if (patrolTarget == null) {
            isPatrolling = false;
            return;
        }

        // Navigate to patrol target
        if (maid.m_21573_().m_26571_()) {
            boolean started = maid.m_21573_().m_26519_(
                patrolTarget.m_123341_() + 0.5,
                patrolTarget.m_123342_(),
                patrolTarget.m_123343_() + 0.5,
                0.8
            );
            Path path = maid.m_21573_().m_26570_();
            if (!started || path == null || !path.m_77403_()) {
                isPatrolling = false;
                patrolTarget = null;
                RenmeVioMod.LOGGER.debug("[MaidIdleGoal] Patrol target unreachable, ending patrol");
                return;
            }
        }

        // Check if reached
        double distance = maid.m_20182_().m_82554_(
            new Vec3(patrolTarget.m_123341_() + 0.5, patrolTarget.m_123342_(), patrolTarget.m_123343_() + 0.5)
        );

        if (distance < 3.0) {
            isPatrolling = false;
            patrolTarget = null;
            RenmeVioMod.LOGGER.debug("[MaidIdleGoal] Patrol complete");
        }
    }

    /**
     * Follow the master trader if set and too far.
     */
    private void followTrader() {
        EntitySlaveTrader trader = maid.getMasterTrader();
        if (trader == null) {
            return;
        }

        double distance = maid.m_20270_(trader);

        // The trader is followed only when more than 10 blocks away, so inside that range the
        // maid's other movement is left alone.
        if (distance > TRADER_FOLLOW_DISTANCE) {
            maid.m_21573_().m_5624_(trader, 0.6);
        }
    }

    @Override
    public boolean m_8045_() {
        // This uses the same freed, tied and busy conditions as m_8036_.
        return m_8036_();
    }

    @Override
    public void m_8041_() {
        // An unfinished patrol is dropped so it is not resumed when the goal runs again. The
        // counters are kept.
        isPatrolling = false;
        patrolTarget = null;
    }
}
