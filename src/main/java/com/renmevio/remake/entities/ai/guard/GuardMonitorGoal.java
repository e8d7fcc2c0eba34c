package com.renmevio.remake.entities.ai.guard;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityLaborGuard;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.MessageDispatcher;
import com.renmevio.remake.util.RestraintApplicator;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI Goal that monitors the prisoner during WORKING phase.
 *
 * <p>Responsibilities:</p>
 * <ul>
 *   <li>Check distance every second (guard must stay near prisoner)</li>
 *   <li>Check activity/progress every 3 seconds</li>
 *   <li>Shock prisoner if idle too long (30 second threshold, 120 for combat tasks)</li>
 *   <li>Trigger escape if too far away</li>
 *   <li>Check if prisoner has completed the task</li>
 * </ul>
 *
 * <p>Technical: Runs with no movement flags since it only monitors.</p>
 */
public class GuardMonitorGoal extends Goal {

    private final EntityLaborGuard guard;

    // Distance thresholds
    private static final int DISTANCE_CHECK_INTERVAL = 20; // 1 second
    private static final int ACTIVITY_CHECK_INTERVAL = 60; // 3 seconds
    private static final int TASK_CHECK_INTERVAL = 100; // 5 seconds

    // Progress tracking for activity detection
    private int lastKnownProgress = -1;

    // Shock cooldown to prevent spam (400 ticks = 20 seconds minimum between shocks)
    private static final int SHOCK_COOLDOWN_TICKS = 400;
    private int shockCooldownTimer = 0;

    // Last progress timestamp (to calculate idle time)
    private long lastProgressTime = 0;

    // Activity delays based on task type
    private static final long INACTIVITY_THRESHOLD_TICKS = 600; // 30 seconds for non-combat tasks
    private static final long COMBAT_INACTIVITY_THRESHOLD_TICKS = 2400; // 120 seconds (2 min) for combat tasks

    // Counters
    private int distanceCounter = 0;
    private int activityCounter = 0;
    private int taskCounter = 0;

    // Return progress check counters
    private static final int RETURN_CHECK_INTERVAL = 300; // 15 seconds
    private int returnCheckCounter = 0;
    private double closestDistanceToCamp = Double.MAX_VALUE;
    @Nullable
    private BlockPos campPos = null;

    public GuardMonitorGoal(EntityLaborGuard guard) {
        this.guard = guard;
        // With no flags this goal runs alongside goals that move the guard, such as the monster
        // hunt.
        this.m_7021_(EnumSet.noneOf(Flag.class)); // No movement, just monitoring
    }

    @Override
    public boolean m_8036_() {
        if (guard.isRenmeVio()) return false;

        ServerPlayer prisoner = guard.getPrisoner();
        return prisoner != null && prisoner.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        // Same conditions as m_8036_, so the goal keeps ticking while the prisoner is alive
        return m_8036_();
    }

    @Override
    public boolean m_183429_() {
        // Tick-based intervals and the escape countdown expect one update per game tick
        return true;
    }

    @Override
    public void m_8056_() {
        // Reset state for this prisoner session
        escapeCountdown = -1;
        warningIssued = false;
        lastKnownProgress = -1;
        shockCooldownTimer = 0;
        // Starts the idle clock now, so a new session is not judged idle at once against an old
        // timestamp.
        lastProgressTime = guard.m_9236_().m_46467_();
        returnCheckCounter = 0;
        closestDistanceToCamp = Double.MAX_VALUE;
        campPos = null;
    }

    @Override
    public void m_8041_() {
        // Stopping cancels any countdown, so after a restart an escape can only come from a new
        // distance breach.
        escapeCountdown = -1;
        warningIssued = false;
    }

    // Flag to prevent repeated warning messages
    private boolean warningIssued = false;

    // Escape countdown (in ticks)
    private static final int ESCAPE_COUNTDOWN_TICKS = 300;
    /**
     * -1 means no countdown. Above 0 it is counting down, and at 0 the escape fires.
     */
    private int escapeCountdown = -1;

    @Override
    public void m_8037_() {
        if (!(guard.m_9236_() instanceof ServerLevel level)) return;

        ServerPlayer prisoner = guard.getPrisoner();
        if (prisoner == null || !prisoner.m_6084_()) return;

        // Update cooldowns
        if (shockCooldownTimer > 0) {
            shockCooldownTimer--;
        }

        // Check escape countdown first (blocking issue)
        if (escapeCountdown > 0) {
            // Starting from 300, the reminders fire at 200 and 100, and the escape fires at 0. The
            // value 300 is skipped because the decrement comes first.
            escapeCountdown--;

            // Warning dialogue every 5 seconds (100 ticks)
            if (escapeCountdown % 100 == 0 && escapeCountdown > 0) {
                guardSay(prisoner, "guard.labor.escape_warning", "Get back here! NOW!");
                shockPrisoner(prisoner, "Return to the guard NOW!", 1.0f); // Light shock as reminder
            }

            // Escape triggered when countdown reaches 0
            if (escapeCountdown == 0) {
                triggerEscape(level, prisoner, "fled from guard");
                // Returns at once, because triggerEscape removes the guard.
                return;
            }
        }

        // Distance check (every second)
        distanceCounter++;
        // The counters are never reset in m_8056_, so the first check after a restart can come
        // early. A prisoner back in range is only seen on the next distance check, up to 20 ticks
        // later.
        if (distanceCounter >= DISTANCE_CHECK_INTERVAL) {
            distanceCounter = 0;
            checkDistance(level, prisoner);
        }

        // Activity check (every 3 seconds)
        activityCounter++;
        if (activityCounter >= ACTIVITY_CHECK_INTERVAL) {
            activityCounter = 0;
            checkActivity(level, prisoner);
        }

        // Task completion check (every 5 seconds)
        taskCounter++;
        if (taskCounter >= TASK_CHECK_INTERVAL) {
            taskCounter = 0;
            checkTaskProgress(level, prisoner);
        }

        // Return progress check (every 15 seconds, only during PENDING_RETURN)
        returnCheckCounter++;
        if (returnCheckCounter >= RETURN_CHECK_INTERVAL) {
            returnCheckCounter = 0;
            checkReturnProgress(level, prisoner);
        }
    }

    /**
     * Check if prisoner is within allowed distance of guard.
     *
     * <p>If farther than 20 blocks: warning then escape countdown (15 seconds to return).</p>
     * <p>If within range while countdown active: cancel countdown.</p>
     */
    private void checkDistance(ServerLevel level, ServerPlayer prisoner) {
        // The 20.0 limit is in the same units the log below reports as blocks.
        double distance = guard.m_20270_(prisoner);

        // If too far: start escape countdown
        if (distance > 20.0) {
            // The countdown is only started once, so staying far away does not restart it.
            if (escapeCountdown < 0) {
                // First time exceeding distance - start countdown
                escapeCountdown = ESCAPE_COUNTDOWN_TICKS; // 15 seconds to return
                warningIssued = true;
                guardSay(prisoner, "guard.labor.escape_warning", "Where do you think you're going?!");
                // Light shock as warning - "stay close to guard"
                shockPrisoner(prisoner, "Return to the guard immediately!", 1.0f);

                // Warning message
                prisoner.m_213846_(Component.m_237113_(
                    "You are too far from your guard! Return within 15 seconds or escape will be triggered!")
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));

                RenmeVioMod.LOGGER.info("[GuardMonitorGoal] Prisoner {} is {} blocks from guard - escape countdown started",
                    prisoner.m_7755_().getString(), String.format("%.1f", distance));
            }
        } else {
            // Prisoner returned within range - cancel escape countdown
            if (escapeCountdown >= 0) {
                escapeCountdown = -1;
                warningIssued = false;
                guardSay(prisoner, "guard.labor.returned", "Don't try that again.");
                prisoner.m_213846_(Component.m_237113_(
                    "You returned to your guard. Stay close!")
                    .m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

    /**
     * Check if prisoner is working (not idle too long).
     *
     * <p>Only checks during the WORKING phase.
     * Combat tasks get 120 second delay, others get 30 second delay.</p>
     */
    private void checkActivity(ServerLevel level, ServerPlayer prisoner) {
        UUID prisonerId = prisoner.m_20148_();
        PrisonerManager manager = PrisonerManager.get(level);
        LaborRecord labor = manager.getLaborRecord(prisonerId);

        // Only check during WORKING phase
        if (labor.getPhase() != LaborRecord.WorkPhase.WORKING) return;

        long currentTime = level.m_46467_();

        long timeSinceProgress = currentTime - lastProgressTime;

        // Standard delay is 30 seconds, unless it's a combat task (then 120 seconds)
        LaborTask task = labor.getTask();
        long threshold = (task != null && task.isCombatTask())
            ? COMBAT_INACTIVITY_THRESHOLD_TICKS
            : INACTIVITY_THRESHOLD_TICKS;

        // Prisoner idle too long and cooldown expired
        if (timeSinceProgress > threshold && shockCooldownTimer <= 0) {
            // Check if progress has been made via checkProgress()
            // This handles cases where updateActivity() is not called
            if (task != null) {
                task.checkProgress(prisoner, level);
                int currentProgress = task.getProgress();

                // If progress was made, update timer and skip punishment
                if (lastKnownProgress >= 0 && currentProgress > lastKnownProgress) {
                    lastProgressTime = currentTime;
                    labor.resetShockLevel();
                    lastKnownProgress = currentProgress;
                    return;
                }
            }

            // No progress detected - escalate punishment
            int shockLevel = labor.getShockLevel();
            // The level is read before escalatePunishment raises it, so each call acts one step
            // higher than the last.
            escalatePunishment(prisoner, labor, currentTime, shockLevel);
        }
    }

    /**
     * Check if prisoner has completed the task.
     */
    private void checkTaskProgress(ServerLevel level, ServerPlayer prisoner) {
        UUID prisonerId = prisoner.m_20148_();
        PrisonerManager manager = PrisonerManager.get(level);
        LaborRecord labor = manager.getLaborRecord(prisonerId);

        if (labor.getPhase() != LaborRecord.WorkPhase.WORKING) return;

        LaborTask task = labor.getTask();
        if (task == null) return;

        long currentTime = level.m_46467_();
        task.checkProgress(prisoner, level);

        if (task.isComplete()) {
            labor.completeTask(currentTime);

            // Dialogue when task complete, with directions to camp
            UUID campId = guard.getCampId();
            if (campId != null) {
                List<CellDataV2> campCells = CellRegistryV2.get(level).getCellsByCamp(campId);
                if (!campCells.isEmpty()) {
                    // The first cell's core is used as the camp position, the same as in
                    // checkReturnProgress.
                    BlockPos campCenter = campCells.get(0).getCorePos();
                    String direction = getCardinalDirection(prisoner.m_20183_(), campCenter);
                    // The square root is cast to int, so 12.9 blocks is reported as 12.
                    int distance = (int) Math.sqrt(prisoner.m_20183_().m_123331_(campCenter));
                    guardSay(prisoner, "guard.labor.task_complete", "Good work. Now walk back to camp.");
                    guard.guardSay(prisoner, "Camp is " + distance + " blocks to the " + direction + ". Follow me.");
                } else {
                    guardSay(prisoner, "guard.labor.task_complete", "Good work. Now walk back to camp.");
                }
            } else {
                guardSay(prisoner, "guard.labor.task_complete", "Good work. Now walk back to camp.");
            }

            RenmeVioMod.LOGGER.info("[GuardMonitorGoal] {} completed task", prisoner.m_7755_().getString());
        } else {
            // Check if checkProgress() detected new progress
            int currentProgress = task.getProgress();

            // Besides resetting the shock level, this also records activity with the prisoner's
            // current block position.
            if (lastKnownProgress >= 0 && currentProgress > lastKnownProgress) {
                // Progress was made! Reset shock level and activity timer
                lastProgressTime = currentTime;
                labor.resetShockLevel();
                labor.updateActivity(currentTime,
                    prisoner.m_20183_().m_123341_(),
                    prisoner.m_20183_().m_123342_(),
                    prisoner.m_20183_().m_123343_());
            }

            // The baseline moves up on every check, so each gain is only counted once.
            lastKnownProgress = currentProgress;
        }
    }

    /**
     * Checks if prisoner is making progress returning to camp during PENDING_RETURN.
     * If they are more than 10 blocks farther than their closest approach, shocks them to redirect.
     */
    private void checkReturnProgress(ServerLevel level, ServerPlayer prisoner) {
        UUID prisonerId = prisoner.m_20148_();
        PrisonerManager manager = PrisonerManager.get(level);
        LaborRecord labor = manager.getLaborRecord(prisonerId);

        // Only check during PENDING_RETURN phase
        if (labor.getPhase() != LaborRecord.WorkPhase.PENDING_RETURN) {
            // Reset tracking when phase changes
            closestDistanceToCamp = Double.MAX_VALUE;
            campPos = null;
            return;
        }

        // Get camp position
        if (campPos == null) {
            UUID campId = guard.getCampId();
            if (campId != null) {
                List<CellDataV2> campCells = CellRegistryV2.get(level).getCellsByCamp(campId);
                if (!campCells.isEmpty()) {
                    campPos = campCells.get(0).getCorePos();
                }
            }
            // With no camp found, campPos stays null and the lookup runs again on the next check.
            if (campPos == null) return; // Can't check without camp
        }

        double currentDist = Math.sqrt(prisoner.m_20183_().m_123331_(campPos));

        // Making progress toward camp - update tracking
        if (currentDist < closestDistanceToCamp) {
            closestDistanceToCamp = currentDist;
            return;
        }

        // Moving away from camp - shock + dialogue
        if (currentDist > closestDistanceToCamp + 10) {
            shockPrisoner(prisoner, "Walk back to camp!", 1.0f);
            guardSay(prisoner, "guard.labor.return_warning", "Wrong way! Get back to camp NOW!");

            String direction = getCardinalDirection(prisoner.m_20183_(), campPos);
            int dist = (int) currentDist;
            guard.guardSay(prisoner, "Camp is " + dist + " blocks to the " + direction + ".");
        }
    }

    /**
     * Escalates punishment based on shock level.
     *
     * <p>Shock levels:</p>
     * <ul>
     *   <li>Level 0: Warning dialogue or flag the guard to whip</li>
     *   <li>Level 1: Warning (Light Shock)</li>
     *   <li>Level 2: Binds tightened (Heavy Shock)</li>
     *   <li>Level 3+: Task FAILED (Severe Shock)</li>
     * </ul>
     */
    private void escalatePunishment(ServerPlayer prisoner, LaborRecord labor, long currentTime, int shockLevel) {
        // Each level moves up only through incrementShockLevel. A progress reset elsewhere brings
        // it back to level 0.
        switch (shockLevel) {
            case 0:
                // Level 0: Warning only - 50% dialogue, 50% flag for whipping
                if (guard.m_217043_().m_188499_()) {
                    guardSay(prisoner, "guard.labor.warning", "I'm watching you. Get to work!");
                } else {
                    guard.setNeedsWhip(true);
                }
                labor.incrementShockLevel();
                shockCooldownTimer = SHOCK_COOLDOWN_TICKS;
                break;

            case 1:
                // Level 1: Warning shock
                shockPrisoner(prisoner, "Get back to work!", 1.0f); // Light shock
                guardSay(prisoner, "guard.labor.shock_1",
                    "Warning (1/3): Work or face punishment!");
                labor.incrementShockLevel();
                shockCooldownTimer = SHOCK_COOLDOWN_TICKS;
                break;

            case 2:
                // Level 2: Final warning shock
                shockPrisoner(prisoner, "Last warning!", 2.0f); // Heavy shock

                // Apply punishment: Tighten Binds
                I_Kidnapped cap = KidnappedHelper.getKidnappedState(prisoner);
                if (cap != null) {
                    RestraintApplicator.tightenBind(cap, prisoner);
                }

                guardSay(prisoner, "guard.labor.shock_2",
                    "Warning (2/3): Your binds have been tightened!");
                labor.incrementShockLevel();
                shockCooldownTimer = SHOCK_COOLDOWN_TICKS;
                break;

            default:
                // Level 3+: Task FAILED - no escape
                shockPrisoner(prisoner, "Task failed!", 3.0f); // Severe shock
                // The shock level is not reset here.
                labor.failTask(currentTime);

                guardSay(prisoner, "guard.labor.task_failed",
                    "Task failed due to inactivity! You will be returned to your cell.");

                RenmeVioMod.LOGGER.info("[GuardMonitorGoal] {} task failed due to inactivity (shock level 3)",
                    prisoner.m_7755_().getString());
                break;
        }
    }

    /**
     * Shocks the prisoner with a warning message.
     *
     * <p>Intensity scale:</p>
     * <ul>
     *   <li>1.0f = Light shock (warning)</li>
     *   <li>2.0f = Heavy shock (punishment)</li>
     *   <li>3.0f = Severe shock (task fail)</li>
     * </ul>
     */
    private void shockPrisoner(ServerPlayer prisoner, String message, float intensity) {
        // A dead prisoner is not shocked, and a prisoner without a kidnapped state is skipped
        // quietly.
        if (!prisoner.m_6084_()) return;

        I_Kidnapped cap = KidnappedHelper.getKidnappedState(prisoner);

        if (cap != null) {
            cap.shockKidnapped(message, intensity);
        }
    }

    /**
     * Sends guard dialogue to prisoner, using the fallback text if none is found.
     */
    private void guardSay(ServerPlayer prisoner, String dialogueId, String fallback) {
        String text = DialogueBridge.getDialogue(guard, prisoner, dialogueId);
        if (text == null) text = fallback;
        MessageDispatcher.talkTo(guard, prisoner, text);
    }

    /**
     * Gets cardinal direction from one position to another.
     */
    private static String getCardinalDirection(BlockPos from, BlockPos to) {
        int dx = to.m_123341_() - from.m_123341_();
        int dz = to.m_123343_() - from.m_123343_();

        String ns = "";
        String ew = "";

        // Offsets of 2 or less on an axis are ignored. With dx = 10 and dz = -1 the result is
        // "east", with dx = -5 and dz = -5 it is "north-west", and within 2 on both axes it is
        // "nearby". Negative z counts as north.
        if (Math.abs(dz) > 2) {
            ns = dz < 0 ? "north" : "south";
        }
        if (Math.abs(dx) > 2) {
            ew = dx > 0 ? "east" : "west";
        }

        if (!ns.isEmpty() && !ew.isEmpty()) {
            return ns + "-" + ew;
        } else if (!ns.isEmpty()) {
            return ns;
        } else if (!ew.isEmpty()) {
            return ew;
        } else {
            return "nearby";
        }
    }

    /**
     * Triggers escape for the prisoner.
     */
    private void triggerEscape(ServerLevel level, ServerPlayer prisoner, String reason) {
        RenmeVioMod.LOGGER.info("[GuardMonitorGoal] Escape triggered for {} - reason: {}",
            prisoner.m_7755_().getString(), reason);

        // Unassign guard from worker
        PrisonerManager manager = PrisonerManager.get(level);
        LaborRecord labor = manager.getLaborRecord(prisoner.m_20148_());
        // The guard is unassigned before the escape is applied and before this guard is removed.
        labor.setGuardId(null);

        // Apply escape consequence
        PrisonerService.get().escape(level, prisoner.m_20148_(), reason);

        // Remove guard (they failed)
        guard.m_146870_();
    }
}
