package com.renmevio.remake.entities.ai.kidnapper;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.state.CollarRegistry;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.tasks.ItemTask;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * AI Goal: Kidnapper waits for the player to complete a retrieval job.
 *
 * Active when: isWaitingForJobToBeCompleted() and the kidnapper is neither
 * tied up nor leaving.
 *
 * Behavior:
 * - Stands still, observes the player
 * - Sends reminders every 30 seconds (600 ticks)
 * - Checks every tick whether the worker is nearby carrying the required item
 * - If completed: consumes the item, removes collar, releases worker, -> GET_OUT
 * - If the worker lost the collar: abandons the job, -> GET_OUT
 * - If timeout: shock + warning, 3rd failure kills the worker
 *
 * @see ItemTask for job data structure
 */
public class KidnapperWaitForJobGoal extends Goal {

    /** The kidnapper entity executing this goal */
    private final EntityKidnapper kidnapper;

    /**
     * Minimum job completion time in ticks (3 minutes)
     *
     * What: Minimum time before the job times out
     * Effect: Gives player reasonable time to collect items
     */
    private static final int MIN_JOB_TIME = 3600; // 3 minutes

    /**
     * Maximum job completion time in ticks (5 minutes)
     *
     * What: Upper bound of the random timeout
     * Effect: Final deadline for job completion
     */
    private static final int MAX_JOB_TIME = 6000; // 5 minutes

    /**
     * Reminder interval in ticks (30 seconds)
     *
     * What: How often kidnapper reminds player of the job
     * Effect: Keeps player aware of the task
     */
    private static final int REMINDER_INTERVAL = 600; // 30 seconds

    /**
     * Counter for wait duration
     */
    private int waitTimer;

    /**
     * Max duration for current wait
     */
    private int waitDuration;

    /**
     * Timer for sending reminders
     */
    private int reminderTimer;

    /**
     * The current job being performed
     */
    private ItemTask currentJob;

    /**
     * Track failed attempts (3 strikes system)
     */
    private int failCount;

    /**
     * Maximum failures before killing
     */
    private static final int MAX_FAILURES = 3;

    /**
     * Constructor.
     *
     * @param kidnapper The kidnapper entity
     */
    public KidnapperWaitForJobGoal(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
        this.waitTimer = 0;
        this.waitDuration = 0;
        this.reminderTimer = 0;
        this.currentJob = null;
        this.failCount = 0;

        // MOVE flag prevents movement while waiting
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Goal can be used when kidnapper is waiting for job completion.
     *
     * SAFETY: Must check !isRenmeVio() to abort if kidnapper gets captured.
     */
    @Override
    public boolean m_8036_() {
        // Must be waiting for job completion
        if (!kidnapper.isWaitingForJobToBeCompleted()) {
            return false;
        }

        // Safety: abort if kidnapper's job was interrupted by captivity
        if (kidnapper.isRenmeVio()) return false;

        // Safety: abort if kidnapper is leaving
        if (kidnapper.isGetOutState()) return false;

        // Safety: abort if kidnapper is selling a captive
        if (kidnapper.isSellingCaptive()) return false;

        return true;
    }

    /**
     * Continue until job is completed or timeout.
     */
    @Override
    public boolean m_8045_() {
        // Still waiting for job
        if (!kidnapper.isWaitingForJobToBeCompleted()) {
            return false;
        }

        // Safety: abort if kidnapper's job was interrupted by captivity
        if (kidnapper.isRenmeVio()) return false;

        // Safety: abort if kidnapper is leaving
        if (kidnapper.isGetOutState()) return false;

        // Selling a captive is not rechecked here, so it only blocks starting, not continuing.
        return true;
    }

    /**
     * Start waiting for job.
     */
    @Override
    public void m_8056_() {
        this.waitTimer = 0;
        // The spread of 6000 - 3600 = 2400 ticks is passed as the random bound and added to
        // MIN_JOB_TIME, so every window starts from 3600 ticks.
        this.waitDuration = MIN_JOB_TIME
                + kidnapper.m_217043_().m_188503_(MAX_JOB_TIME - MIN_JOB_TIME);
        this.reminderTimer = 0;
        // The job is read once at start; if it is null, announcing and completion checks do
        // nothing, so only the timeout or a lost collar can end the wait.
        this.currentJob = kidnapper.getCurrentJob();

        // Stop any movement
        kidnapper.m_21573_().m_26573_();

        // Announce the job
        announceJob();

        // Dividing by 20 turns ticks into seconds for the log, e.g. 4800 ticks prints as 240s.
        RenmeVioMod.LOGGER.debug(
            "[KidnapperWaitForJobGoal] {} waiting for job completion ({}s timeout)",
            kidnapper.getDamselName(),
            waitDuration / 20
        );
    }

    /**
     * Clean up.
     */
    @Override
    public void m_8041_() {
        // failCount is left alone on stop and start, and is only reset by completion,
        // abandonment or a kill, so strikes carry over when the goal restarts.
        this.waitTimer = 0;
        this.currentJob = null;
    }

    /**
     * Main wait loop.
     */
    @Override
    public void m_8037_() {
        // Both counters advance every tick; only reminderTimer is reset by reminders, while
        // waitTimer runs until the timeout or a failure handler resets it.
        waitTimer++;
        reminderTimer++;

        Player worker = kidnapper.getJobWorker();

        // Verify worker still has the job collar (handles death/escape scenarios).
        // An offline worker (null) is not treated as having lost the collar and
        // falls through to the keep-waiting logic.
        if (worker != null && !workerHasJobCollar(worker)) {
            RenmeVioMod.LOGGER.debug(
                "[KidnapperWaitForJobGoal] {} - worker {} no longer has collar (died/escaped?), abandoning job",
                kidnapper.getDamselName(), worker.m_7755_().getString()
            );
            jobAbandoned();
            return;
        }

        // Look at the worker (only if online and close enough)
        if (worker != null && kidnapper.m_20270_(worker) <= 8.0) {
            kidnapper.m_21563_().m_24960_(worker, 30.0F, 30.0F);
        } else {
            // Look at any nearby player while waiting (offline worker or far away)
            List<Player> nearbyPlayers = kidnapper.m_9236_().m_45976_(
                Player.class,
                kidnapper.m_20191_().m_82400_(8.0)
            );
            if (!nearbyPlayers.isEmpty()) {
                kidnapper.m_21563_().m_24960_(nearbyPlayers.get(0), 30.0F, 30.0F);
            }
        }

        // Send periodic reminders
        if (reminderTimer >= REMINDER_INTERVAL) {
            remindWorker();
            reminderTimer = 0;
        }

        // Check if job completed (runtime inventory check)
        if (checkJobCompleted()) {
            jobCompleted();
            return;
        }

        // Check for timeout
        if (waitTimer >= waitDuration) {
            jobFailed();
            return;
        }
    }

    /**
     * Check if the worker still has their job collar equipped.
     * Returns false if the collar was removed (death, escape, admin command).
     * Failure to get state returns false (safe default).
     */
    private boolean workerHasJobCollar(Player worker) {
        I_Kidnapped state = KidnappedHelper.getKidnappedState(worker);
        // A missing state counts as no collar, which makes the caller abandon the job.
        if (state == null) return false;
        return state.hasCollar();
    }

    /**
     * Job was abandoned because the worker lost their collar (died or escaped).
     * Clear all job state so the kidnapper can move on.
     */
    private void jobAbandoned() {
        RenmeVioMod.LOGGER.debug(
            "[KidnapperWaitForJobGoal] {} - job abandoned, clearing state",
            kidnapper.getDamselName()
        );
        // The collar registry is intentionally not touched here.
        kidnapper.clearCurrentJob();
        kidnapper.setGetOutState(true);
        // Abandonment wipes earlier strikes, so the next job starts at zero failures.
        failCount = 0;
    }

    /**
     * Announce the job to the worker.
     */
    private void announceJob() {
        Player worker = kidnapper.getJobWorker();
        // Without a worker or a job the announcement is skipped silently; the wait still runs.
        if (worker == null || currentJob == null) {
            return;
        }

        // Send dialogue (chat) - use specific item display string
        String jobDialogue = EntityDialogueManager.getJobAssignmentDialogue(
            currentJob.toDisplayString()
        );
        kidnapper.talkTo(worker, jobDialogue);

        // Send system message (chat box)
        SystemMessageManager.sendJobAssigned(worker, currentJob.toDisplayString());

        RenmeVioMod.LOGGER.debug(
            "[KidnapperWaitForJobGoal] Job assigned: {} must fetch {}",
            worker.m_7755_().getString(),
            currentJob.toDisplayString()
        );
    }

    /**
     * Remind the worker about their task.
     */
    private void remindWorker() {
        Player worker = kidnapper.getJobWorker();
        if (worker == null) {
            return;
        }

        // Send reminder dialogue
        kidnapper.talkTo(worker, EntityDialogueManager.DialogueCategory.JOB_HURRY);
    }

    /**
     * Check if the job has been completed.
     *
     * Runtime inventory check: scans the worker's inventory when close enough.
     *
     * @return true if the worker is physically carrying the required item
     */
    private boolean checkJobCompleted() {
        Player worker = kidnapper.getJobWorker();
        if (worker == null || currentJob == null) {
            return false;
        }

        // Only check when worker is close enough (bring item to kidnapper)
        if (kidnapper.m_20270_(worker) > 5.0F) {
            return false;
        }

        // Check main hand
        ItemStack mainHand = worker.m_21205_();
        // Order is main hand, off hand, then inventory slots; jobCompleted scans in the same order
        // so it consumes from the stack that passed here.
        if (currentJob.isCompletedBy(mainHand)) {
            return true;
        }

        // Check off hand
        ItemStack offHand = worker.m_21206_();
        if (currentJob.isCompletedBy(offHand)) {
            return true;
        }

        // Check full inventory
        for (int i = 0; i < worker.m_150109_().m_6643_(); i++) {
            ItemStack stack = worker.m_150109_().m_8020_(i);
            if (currentJob.isCompletedBy(stack)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Handle job completion. The item must still be physically held by the worker.
     * Consumes the required item from their inventory, then proceeds with release.
     */
    private void jobCompleted() {
        Player worker = kidnapper.getJobWorker();
        if (worker == null || currentJob == null) {
            return;
        }

        // Consume the required item from the worker's inventory
        ItemStack mainHand = worker.m_21205_();
        // The first matching stack is the only one consumed, even if several stacks would satisfy
        // the job.
        if (currentJob.isCompletedBy(mainHand)) {
            currentJob.consumeFrom(mainHand);
        } else {
            ItemStack offHand = worker.m_21206_();
            if (currentJob.isCompletedBy(offHand)) {
                currentJob.consumeFrom(offHand);
            } else {
                // Scan full inventory
                for (int i = 0; i < worker.m_150109_().m_6643_(); i++) {
                    ItemStack stack = worker.m_150109_().m_8020_(i);
                    if (currentJob.isCompletedBy(stack)) {
                        currentJob.consumeFrom(stack);
                        break;
                    }
                }
            }
        }

        // Send completion dialogue
        kidnapper.talkTo(worker, EntityDialogueManager.DialogueCategory.JOB_COMPLETE);

        // Send system message to the worker
        SystemMessageManager.sendToPlayer(worker, SystemMessageManager.MessageCategory.SLAVE_JOB_COMPLETE);

        // Remove collar from worker
        I_Kidnapped workerState = KidnappedHelper.getKidnappedState(worker);
        if (workerState != null) {
            // The registry entry is dropped together with the collar so that wearer tracking
            // matches the removal.
            unregisterJobCollar(worker);
            workerState.takeCollarOff(true);
            RenmeVioMod.LOGGER.debug("[KidnapperWaitForJobGoal] Removed collar from {}",
                worker.m_7755_().getString());
        }

        // Release worker
        if (kidnapper.m_9236_() instanceof ServerLevel serverLevel) {
            PrisonerManager manager = PrisonerManager.get(serverLevel);
            manager.escape(
                worker.m_20148_(),
                serverLevel.m_46467_(),
                "job complete"
            );
        }

        RenmeVioMod.LOGGER.debug(
            "[KidnapperWaitForJobGoal] {} completed job",
            worker.m_7755_().getString()
        );

        // Clear job state and leave
        kidnapper.clearCurrentJob();
        // Leaving ends the goal; the strike counter goes back to zero after a success.
        kidnapper.setGetOutState(true);
        failCount = 0; // Reset fail counter on success
    }

    /**
     * Handle job failure - 3 strikes system
     * 1st and 2nd failure: shock + warning
     * 3rd failure: kill the worker
     */
    private void jobFailed() {
        Player worker = kidnapper.getJobWorker();
        // The strike is counted before the disconnect check, so a disconnected worker still adds
        // to failCount.
        failCount++;
        // The fallback name is used only for logging when the worker is offline.
        String workerName = worker != null ? worker.m_7755_().getString() : "worker";

        RenmeVioMod.LOGGER.debug(
            "[KidnapperWaitForJobGoal] {} failed job (attempt {}/{})",
            workerName,
            failCount,
            MAX_FAILURES
        );

        // With no worker online nobody is shocked or killed; the job is dropped and the kidnapper
        // leaves.
        if (worker == null) {
            RenmeVioMod.LOGGER.debug(
                "[KidnapperWaitForJobGoal] Worker disconnected, clearing job and unregistering collar"
            );
            kidnapper.clearCurrentJob();
            kidnapper.setGetOutState(true);
            return;
        }

        I_Kidnapped workerState = KidnappedHelper.getKidnappedState(worker);

        // This uses >= so that any count from MAX_FAILURES upward kills, even if failCount ever
        // goes past 3.
        if (failCount >= MAX_FAILURES) {
            // 3rd failure - KILL
            RenmeVioMod.LOGGER.debug(
                "[KidnapperWaitForJobGoal] {} killed {} after {} failures",
                kidnapper.getDamselName(),
                workerName,
                failCount
            );

            kidnapper.talkTo(worker, EntityDialogueManager.DialogueCategory.JOB_KILL);

            // Send death message to the worker
            SystemMessageManager.sendToPlayer(worker, SystemMessageManager.MessageCategory.SLAVE_JOB_KILLED);

            // The collar is unregistered and taken off before the lethal damage is applied.
            unregisterJobCollar(worker);
            if (workerState != null) {
                workerState.takeCollarOff(true);
            }

            // Kill the worker with damage attributed to the kidnapper
            worker.m_6469_(worker.m_269291_().m_269333_(kidnapper), Float.MAX_VALUE);

            // Clear job and leave
            kidnapper.clearCurrentJob();
            kidnapper.setGetOutState(true);
            failCount = 0;

        } else if (failCount == 2) {
            // 2nd failure - SHOCK + final warning
            RenmeVioMod.LOGGER.debug(
                "[KidnapperWaitForJobGoal] {} warning {} - next failure is death",
                kidnapper.getDamselName(),
                workerName
            );

            // Shock the worker with stronger intensity (3.0)
            if (workerState != null) {
                // The second strike shocks at 3.0, stronger than the 2.0 used for the first.
                workerState.shockKidnapped("Job failure", 3.0F);
            }

            kidnapper.talkTo(worker, EntityDialogueManager.DialogueCategory.JOB_LAST_CHANCE);

            // Send last chance system message to the worker
            SystemMessageManager.sendToPlayer(worker, SystemMessageManager.MessageCategory.SLAVE_JOB_LAST_CHANCE);

            // Give worker another chance
            waitTimer = 0;
            // This gives a fresh window drawn like the first one (3600 ticks plus the random
            // part), and reminders restart, so the next one comes 600 ticks later.
            waitDuration = MIN_JOB_TIME + kidnapper.m_217043_().m_188503_(MAX_JOB_TIME - MIN_JOB_TIME);
            reminderTimer = 0;

        } else {
            // 1st failure - SHOCK + first warning
            if (workerState != null) {
                workerState.shockKidnapped("Job failure", 2.0F);
            }

            kidnapper.talkTo(worker, EntityDialogueManager.DialogueCategory.JOB_FAILED);

            // Send failed warning system message to the worker
            SystemMessageManager.sendToPlayer(worker, SystemMessageManager.MessageCategory.SLAVE_JOB_FAILED);

            // Give worker another chance (always under 5 minutes)
            waitTimer = 0;
            waitDuration = MIN_JOB_TIME + kidnapper.m_217043_().m_188503_(MAX_JOB_TIME - MIN_JOB_TIME);
            reminderTimer = 0;

            // Remind worker of the task
            remindWorker();
        }
    }

    /**
     * Unregister the job collar from CollarRegistry when worker is released/killed.
     *
     * @param worker The worker whose collar should be unregistered
     */
    private void unregisterJobCollar(Player worker) {
        // With a null worker nothing is unregistered, and the registry is only reached on a
        // ServerLevel.
        if (worker == null || this.kidnapper.m_9236_().m_5776_()) {
            return;
        }

        if (!(this.kidnapper.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        CollarRegistry collarRegistry = CollarRegistry.get(serverLevel);
        // If there is no registry, the unregister step is skipped and callers still remove the
        // collar.
        if (collarRegistry == null) {
            return;
        }

        // Remove from wearer tracking - the collar is either removed or destroyed
        collarRegistry.unregisterWearer(worker.m_20148_());
        RenmeVioMod.LOGGER.debug("[KidnapperWaitForJobGoal] Unregistered job collar for {}",
            worker.m_7755_().getString());
    }
}
