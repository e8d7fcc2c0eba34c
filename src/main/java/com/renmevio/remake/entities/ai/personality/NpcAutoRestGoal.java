package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.NpcNeeds;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Auto-rest goal for NPCs.
 *
 * NPCs automatically go home and rest when exhausted.
 *
 * Features:
 * - Navigates to PersonalityState.getHomePos()
 * - Priority adjusted by rest level (critical rest = interrupt work)
 * - Sets pose based on home type (BED = sitting, CELL = kneeling, etc)
 * - Saves & restores active command after rest
 * - Stops when rest >= RESTED_THRESHOLD (70%)
 */
public class NpcAutoRestGoal extends Goal {

    private final EntityDamsel npc;

    // Saved state (to restore after resting)
    private NpcCommand previousCommand;
    private UUID previousCommandingPlayer;
    private BlockPos previousCommandTarget;
    private BlockPos homePos;
    private BlockPos navigationTarget; // Walking target from getHomeNavigationTarget()
    private Path homePath; // Path this goal set, so one set by another movement goal is replaced
    /**
     * Stop resets the phase to CHECKING, so every new run first re-measures the distance.
     */
    private RestPhase phase = RestPhase.CHECKING;

    // Timers
    private int restTimer = 0;

    // Constants
    private static final float TIRED_THRESHOLD = 30.0f; // < 30% = start resting (triggers this goal)
    private static final float RESTED_THRESHOLD = 70.0f; // >= 70% = done resting
    private static final float CRITICAL_THRESHOLD = 10.0f; // < 10% = high priority
    /**
     * Compared with the squared distance to the block centre (x+0.5, y, z+0.5); 4.0 means within 2
     * blocks.
     */
    private static final double ARRIVAL_DISTANCE_SQ = 4.0; // 2 blocks
    private static final int REST_TICK_INTERVAL = 20; // Check rest progress every 20 ticks (1 second)

    private enum RestPhase {
        CHECKING, // Checking if should rest
        MOVING_TO_HOME, // Walking to home position
        RESTING, // At home, applying pose and resting
        DONE, // Rest complete, cleaning up
    }

    public NpcAutoRestGoal(EntityDamsel npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.noneOf(Flag.class)); // No flags, allow multiple goals
    }

    @Override
    public boolean m_8036_() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return false;

        // Check if auto-rest is enabled
        if (!state.isAutoRestEnabled()) {
            return false;
        }

        // Check if NPC is exhausted
        NpcNeeds needs = state.getNeeds();
        // Rest exactly at TIRED_THRESHOLD (30) counts as not tired.
        if (needs.getRest() >= TIRED_THRESHOLD) {
            return false; // Not tired enough
        }

        // Must have a home to rest at
        if (!state.hasHome()) {
            return false; // No home = can't auto-rest (wild NPC)
        }

        // Check if already at home
        if (state.getActiveCommand() == NpcCommand.IDLE) {
            // The goal is skipped only when the NPC already holds IDLE near home. Any other
            // command starts it, even when the NPC is standing at home.
            net.minecraft.core.BlockPos currentHome = state.getHomePos();
            if (currentHome != null) {
                // This check measures to homePos, while the ticking phases measure to
                // navigationTarget.
                if (npc.m_20275_(currentHome.m_123341_() + 0.5, currentHome.m_123342_(), currentHome.m_123343_() + 0.5) < ARRIVAL_DISTANCE_SQ) {
                    return false; // Already at home, no need to navigate
                }
            }
        }

        return true;
    }

    @Override
    public boolean m_8045_() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return false;

        // Stop immediately if auto-rest was disabled mid-goal
        if (!state.isAutoRestEnabled()) {
            return false;
        }

        // Stop if fully rested
        if (state.getNeeds().getRest() >= RESTED_THRESHOLD) {
            return false; // Fully rested
        }

        // Continue until done or fully rested
        return phase != RestPhase.DONE;
    }

    @Override
    public void m_8056_() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;

        // Save current command state
        this.previousCommand = state.getActiveCommand();
        this.previousCommandingPlayer = state.getCommandingPlayer();
        this.previousCommandTarget = state.getCommandTarget();
        // Home position
        this.homePos = state.getHomePos();
        // The NPC walks to navigationTarget and is teleported onto homePos only when the two
        // differ.
        this.navigationTarget = NpcGoalHelper.getHomeNavigationTarget(npc);

        RenmeVioMod.LOGGER.debug("[NpcAutoRestGoal] {} starting auto-rest, saving command: {}",
            npc.getDamselName(), previousCommand);

        this.phase = RestPhase.CHECKING;
        this.restTimer = 0;
    }

    @Override
    public void m_8041_() {
        // Always free NPC from cell first
        NpcGoalHelper.ensureOutsideCell(npc);

        PersonalityState state = npc.getPersonalityState();
        if (state != null) {
            // Restore previous command state
            // Don't restore GO_HOME
            if (previousCommand != null && previousCommand != NpcCommand.GO_HOME &&
                state.getActiveCommand() == NpcCommand.IDLE) {
                // Restored only while the command is still IDLE, so a command given during the
                // rest is kept. A saved GO_HOME is not restored.
                state.setActiveCommand(previousCommand, previousCommandingPlayer, previousCommandTarget);
                RenmeVioMod.LOGGER.debug("[NpcAutoRestGoal] {} restored command: {}",
                    npc.getDamselName(), previousCommand);
            }
        }

        // Reset pose
        npc.setSitting(false);
        // Both pose flags are cleared whichever one applyRestPose set, or if it set none.
        npc.setKneeling(false);

        // Clear state
        this.phase = RestPhase.CHECKING;
        this.previousCommand = null;
        this.previousCommandingPlayer = null;
        this.previousCommandTarget = null;
        this.homePos = null;
        this.navigationTarget = null;
        this.restTimer = 0;

        // Reset flags
        this.m_7021_(EnumSet.noneOf(Flag.class));

        // Stop navigation
        npc.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() {
        return true; // Need ticks for navigation and rest timer
    }

    @Override
    public void m_8037_() {
        switch (phase) {
            case CHECKING -> tickChecking();
            case MOVING_TO_HOME -> tickMoving();
            case RESTING -> tickResting();
            case DONE -> {
                // Idle, waiting for cleanup
            }
        }
    }

    /**
     * Checking phase: Determine if we should rest or already at home.
     */
    private void tickChecking() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null || homePos == null) {
            phase = RestPhase.DONE;
            return;
        }

        // Use navigationTarget instead of homePos for distance checks
        double distanceSq = npc.m_20275_(
            navigationTarget.m_123341_() + 0.5,
            navigationTarget.m_123342_(),
            navigationTarget.m_123343_() + 0.5);

        // Already at home?
        if (distanceSq < ARRIVAL_DISTANCE_SQ) {
            // At home, start resting immediately
            phase = RestPhase.RESTING;
            // Both arrival paths do the same steps in this order: stop navigation, teleport if
            // needed, set IDLE with homePos, apply the pose.
            restTimer = 0;

            // Stop navigation explicitly
            npc.m_21573_().m_26573_();

            // If the walking target differs from home, teleport NPC onto the home position
            if (homePos != null && !navigationTarget.equals(homePos)) {
                // The teleport comes before IDLE and the pose, so the pose takes effect at
                // homePos.
                NpcGoalHelper.teleportTo(npc, homePos);
            }

            // Set IDLE command so NPC stays still
            state.setActiveCommand(NpcCommand.IDLE, null, homePos);
            // IDLE near home also makes the start check skip this NPC on later runs.
            applyRestPose();

            RenmeVioMod.LOGGER.debug("[NpcAutoRestGoal] {} already at home, starting rest",
                npc.getDamselName());
        } else {
            // Not at home, start moving
            phase = RestPhase.MOVING_TO_HOME;

            // Set blocking flags before navigation
            this.m_7021_(EnumSet.of(Flag.MOVE));

            // MOVE, added just above, is removed on arrival in tickMoving, or by stop if the walk
            // is cut short.
            npc.m_21573_().m_26519_(
                navigationTarget.m_123341_() + 0.5,
                navigationTarget.m_123342_(),
                navigationTarget.m_123343_() + 0.5,
                1.0 // Speed multiplier (walking)
            );
            homePath = npc.m_21573_().m_26570_();

            // The square root is taken only for the log, to show the distance in blocks.
            RenmeVioMod.LOGGER.debug("[NpcAutoRestGoal] {} walking home to rest (distance: {})",
                npc.getDamselName(), Math.sqrt(distanceSq));
        }
    }

    /**
     * Moving phase: Walk to home position.
     */
    private void tickMoving() {
        if (homePos == null) {
            phase = RestPhase.DONE;
            return;
        }

        double distanceSq = npc.m_20275_(
            navigationTarget.m_123341_() + 0.5,
            navigationTarget.m_123342_(),
            navigationTarget.m_123343_() + 0.5);

        // Arrived at home?
        if (distanceSq < ARRIVAL_DISTANCE_SQ) {
            // Arrived! Start resting
            phase = RestPhase.RESTING;
            restTimer = 0;

            // Stop navigation explicitly
            npc.m_21573_().m_26573_();

            // If the walking target differs from home, teleport NPC onto the home position
            if (homePos != null && !navigationTarget.equals(homePos)) {
                NpcGoalHelper.teleportTo(npc, homePos);
            }

            // Remove move flag now that we're done
            this.m_7021_(EnumSet.noneOf(Flag.class));

            // Set active command to IDLE (stay at home)
            PersonalityState state = npc.getPersonalityState();
            if (state != null) {
                state.setActiveCommand(NpcCommand.IDLE, null, homePos);
                applyRestPose();
            }

            RenmeVioMod.LOGGER.debug("[NpcAutoRestGoal] {} arrived home, starting rest",
                npc.getDamselName());
        } else {
            // Recompute path if navigation finished before arrival or another goal redirected it
            if (npc.m_21573_().m_26571_() || npc.m_21573_().m_26570_() != homePath) {
                npc.m_21573_().m_26519_(
                    navigationTarget.m_123341_() + 0.5,
                    navigationTarget.m_123342_(),
                    navigationTarget.m_123343_() + 0.5,
                    1.0
                );
                homePath = npc.m_21573_().m_26570_();
            }
        }
    }

    /**
     * Resting phase: wait until rested.
     */
    private void tickResting() {
        // The counter goes up, so with REST_TICK_INTERVAL 20 the check runs on ticks 20, 40, 60
        // and so on.
        restTimer++;

        // Check rest every REST_TICK_INTERVAL ticks (1 second)
        if (restTimer % REST_TICK_INTERVAL != 0) {
            return;
        }

        PersonalityState state = npc.getPersonalityState();
        if (state == null) {
            phase = RestPhase.DONE;
            return;
        }

        // Check if fully rested
        NpcNeeds needs = state.getNeeds();
        // This phase never raises rest itself. The value has to rise elsewhere for the goal to
        // finish.
        float currentRest = needs.getRest();

        if (currentRest >= RESTED_THRESHOLD) {
            // Fully rested, done!
            RenmeVioMod.LOGGER.debug("[NpcAutoRestGoal] {} finished resting (rest: {})",
                npc.getDamselName(), currentRest);
            phase = RestPhase.DONE;
            return;
        }
    }

    /**
     * Apply pose based on home block type.
     */
    private void applyRestPose() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;

        // Only BED/PET_BED and CELL get a pose; any other home type rests standing.
        switch (state.getHomeType()) {
            case BED, PET_BED -> {
                npc.setSitting(true);
            }
            case CELL -> {
                npc.setKneeling(true); // Roleplay: sleeping on floor in cell
            }
            default -> {
                // Standing rest (default pose)
            }
        }
    }

    /**
     * Get adjusted goal priority based on rest level.
     */
    public int getAdjustedPriority() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) {
            return 2; // Default priority
        }

        float rest = state.getNeeds().getRest();

        // Returns 1 only below CRITICAL_THRESHOLD (10). Every other case returns 2.
        if (rest < CRITICAL_THRESHOLD) {
            return 1; // Critical - interrupt everything
        } else if (rest < TIRED_THRESHOLD) {
            return 2; // Normal - regular priority
        }

        return 2; // Not tired - default priority
    }
}
