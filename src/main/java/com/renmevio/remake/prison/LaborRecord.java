package com.renmevio.remake.prison;

import com.renmevio.remake.labor.LaborTask;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * Tracks a prisoner's labor activity.
 *
 * <p>LaborRecord stores:</p>
 * <ul>
 *   <li>Current labor task</li>
 *   <li>Current work phase (pending extraction, extracting, working, returning, resting)</li>
 *   <li>Accumulated earnings</li>
 *   <li>Work statistics (tasks completed, shock level)</li>
 *   <li>Activity timestamp and last position</li>
 *   <li>Bondage snapshot</li>
 * </ul>
 *
 * @see LaborTask for task definition
 * @see WorkPhase for phase states
 */
public class LaborRecord {

    /**
     * Work cycle phases for labor tracking.
     */
    public enum WorkPhase {
        /** Not participating in labor */
        IDLE,
        /** Task assigned, waiting for maid to extract */
        PENDING_EXTRACTION,
        /** Being extracted to mine by maid */
        EXTRACTING,
        /** Actively mining at labor zone */
        WORKING,
        /** Task complete, waiting for maid to return */
        PENDING_RETURN,
        /** Being escorted back to prison by maid */
        RETURNING,
        /** Resting between tasks (cooldown) */
        RESTING
    }

    // ========== Fields ==========

    /** Current labor task (null if IDLE) */
    @Nullable
    private LaborTask task = null;

    /** Current work phase */
    private WorkPhase phase = WorkPhase.IDLE;

    /** Assigned maid for extraction (null if none) */
    @Nullable
    private UUID maidId = null;

    /** Maid currently escorting this prisoner */
    @Nullable
    private UUID escortMaidId = null;

    /** Guard assigned to oversee labor */
    @Nullable
    private UUID guardId = null;

    /** Total earned this assignment */
    private int totalEarned = 0;

    /** Tasks completed this assignment */
    private int completedTasks = 0;

    /** Shock level (0-3) for fail chain tracking */
    private int shockLevel = 0;

    /** Whether current task failed */
    private boolean taskFailed = false;

    /** Last activity timestamp */
    private long lastActivityTime = 0;

    /** Last known position for movement detection */
    private int lastPosX, lastPosY, lastPosZ;

    /** Phase start time */
    private long phaseStartTime = 0;

    /**
     * Snapshot of prisoner's bondage state, stored as a copied CompoundTag.
     */
    @Nullable
    private CompoundTag bondageSnapshot = null;

    // ========== Getters ==========

    @Nullable
    public LaborTask getTask() {
        return task;
    }

    public WorkPhase getPhase() {
        return phase;
    }

    @Nullable
    public UUID getMaidId() {
        return maidId;
    }

    @Nullable
    public UUID getEscortMaidId() {
        return escortMaidId;
    }

    @Nullable
    public UUID getGuardId() {
        return guardId;
    }

    public int getTotalEarned() {
        return totalEarned;
    }

    public int getCompletedTasks() {
        return completedTasks;
    }

    public int getShockLevel() {
        return shockLevel;
    }

    public boolean isTaskFailed() {
        return taskFailed;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public long getPhaseStartTime() {
        return phaseStartTime;
    }

    @Nullable
    public CompoundTag getBondageSnapshot() {
        return bondageSnapshot;
    }

    // ========== Setters ==========

    public void setTask(@Nullable LaborTask task) {
        this.task = task;
    }

    /**
     * Also restarts the phase timer, even when the phase is unchanged.
     */
    public void setPhase(WorkPhase phase, long currentTime) {
        this.phase = phase;
        this.phaseStartTime = currentTime;
    }

    public void setMaidId(@Nullable UUID maidId) {
        this.maidId = maidId;
    }

    public void setEscortMaidId(@Nullable UUID escortMaidId) {
        this.escortMaidId = escortMaidId;
    }

    public void setGuardId(@Nullable UUID guardId) {
        this.guardId = guardId;
    }

    public void setTotalEarned(int totalEarned) {
        this.totalEarned = totalEarned;
    }

    public void addEarnings(int amount) {
        this.totalEarned += amount;
    }

    public void incrementCompletedTasks() {
        this.completedTasks++;
    }

    /**
     * Clamps to 0..3, so 5 becomes 3 and -1 becomes 0; repeated increments at 3 stay at 3.
     */
    public void setShockLevel(int shockLevel) {
        this.shockLevel = Math.max(0, Math.min(3, shockLevel));
    }

    public void incrementShockLevel() {
        setShockLevel(shockLevel + 1);
    }

    public void resetShockLevel() {
        this.shockLevel = 0;
    }

    public void setTaskFailed(boolean taskFailed) {
        this.taskFailed = taskFailed;
    }

    public void updateActivity(long currentTime, int x, int y, int z) {
        this.lastActivityTime = currentTime;
        this.lastPosX = x;
        this.lastPosY = y;
        this.lastPosZ = z;
    }

    public void setBondageSnapshot(@Nullable CompoundTag snapshot) {
        // A null argument clears the snapshot.
        this.bondageSnapshot = snapshot != null ? snapshot.m_6426_() : null;
    }

    // ========== State Queries ==========

    /**
     * Check if prisoner has an active labor task.
     */
    public boolean hasTask() {
        return task != null;
    }

    /**
     * Check if prisoner is being extracted or returned (escort in progress).
     */
    public boolean isBeingEscorted() {
        // Only the two moving phases count; PENDING_EXTRACTION and PENDING_RETURN are waiting
        // states even if an escort ID is set.
        return phase == WorkPhase.EXTRACTING || phase == WorkPhase.RETURNING;
    }

    /**
     * Check if prisoner can be assigned a new task.
     * Must be IDLE or RESTING.
     */
    public boolean canAssignTask() {
        return phase == WorkPhase.IDLE || phase == WorkPhase.RESTING;
    }

    /**
     * Check if prisoner has moved more than the threshold on any axis
     * since the last activity update.
     */
    public boolean hasMovedFrom(int x, int y, int z, int threshold) {
        // Checked per axis, with a strict comparison: with threshold 2, moving 2 blocks on X is
        // not movement but 3 is. Before the first updateActivity, the last position is 0,0,0.
        int dx = Math.abs(x - lastPosX);
        int dy = Math.abs(y - lastPosY);
        int dz = Math.abs(z - lastPosZ);
        return dx > threshold || dy > threshold || dz > threshold;
    }

    /**
     * Get time spent in current phase.
     */
    public long getTimeInPhase(long currentTime) {
        // After reset or on a fresh record, phaseStartTime is 0, so this returns currentTime
        // itself.
        return currentTime - phaseStartTime;
    }

    // ========== State Transitions ==========

    /**
     * Assign a new labor task.
     * Transitions from IDLE/RESTING to PENDING_EXTRACTION.
     * Resets shock level and failed state for new task.
     */
    public void assignTask(LaborTask task, UUID maidId, long currentTime) {
        // Silently does nothing unless the phase is IDLE or RESTING, so callers cannot tell from
        // this call whether the task was taken.
        if (!canAssignTask()) {
            return;
        }
        this.task = task;
        this.maidId = maidId;
        this.phase = WorkPhase.PENDING_EXTRACTION;
        this.phaseStartTime = currentTime;
        // Reset shock state for new task
        this.taskFailed = false;
        // The shock level survives RESTING and finishRest, and is zeroed only here or by reset.
        this.shockLevel = 0;
    }

    /**
     * Start extraction process.
     * Transitions from PENDING_EXTRACTION to EXTRACTING.
     */
    public void startExtraction(UUID escortMaidId, long currentTime) {
        this.escortMaidId = escortMaidId;
        this.phase = WorkPhase.EXTRACTING;
        this.phaseStartTime = currentTime;
    }

    /**
     * Transfer to working state.
     * Transitions from EXTRACTING to WORKING.
     */
    public void startWorking(long currentTime) {
        this.phase = WorkPhase.WORKING;
        this.phaseStartTime = currentTime;
        // Starts the inactivity clock at arrival, so time spent being escorted does not count as
        // idle time.
        this.lastActivityTime = currentTime;
        this.escortMaidId = null; // Escort is done once at mine
    }

    /**
     * Mark task as mined (success state).
     * Transitions from WORKING to PENDING_RETURN.
     */
    public void completeTask(long currentTime) {
        this.phase = WorkPhase.PENDING_RETURN;
        this.phaseStartTime = currentTime;
    }

    /**
     * Mark task as failed (fail state).
     * Transitions from WORKING to PENDING_RETURN with failure flag.
     */
    public void failTask(long currentTime) {
        // Any phase moves to PENDING_RETURN here; the failure flag is what later tells startRest
        // not to count the task.
        this.taskFailed = true;
        this.phase = WorkPhase.PENDING_RETURN;
        this.phaseStartTime = currentTime;
    }

    /**
     * Start return process.
     * Transitions from PENDING_RETURN to RETURNING.
     */
    public void startReturn(UUID escortMaidId, long currentTime) {
        this.escortMaidId = escortMaidId;
        this.phase = WorkPhase.RETURNING;
        this.phaseStartTime = currentTime;
    }

    /**
     * Start rest/cooldown period.
     * Transitions from RETURNING to RESTING.
     * Increments completed tasks unless the task failed.
     */
    public void startRest(long currentTime) {
        // Must run before the fields below are cleared. A failed task counts nothing, and
        // taskFailed stays true through RESTING until finishRest or the next assignTask.
        if (!taskFailed) {
            incrementCompletedTasks();
        }
        // maidId and totalEarned are kept across rest; only reset clears them.
        this.task = null;
        this.phase = WorkPhase.RESTING;
        this.phaseStartTime = currentTime;
        this.escortMaidId = null;
        this.guardId = null;
        this.bondageSnapshot = null;
    }

    /**
     * Finish rest and return to idle.
     */
    public void finishRest(long currentTime) {
        this.phase = WorkPhase.IDLE;
        this.phaseStartTime = currentTime;
        this.taskFailed = false;
        // Note: shockLevel is NOT reset here
    }

    /**
     * Fully reset the record.
     */
    public void reset() {
        // The last position fields are not cleared, so hasMovedFrom still compares against the
        // position from before the reset.
        this.task = null;
        this.phase = WorkPhase.IDLE;
        this.maidId = null;
        this.escortMaidId = null;
        this.guardId = null;
        this.totalEarned = 0;
        this.completedTasks = 0;
        this.shockLevel = 0;
        this.taskFailed = false;
        this.lastActivityTime = 0;
        this.phaseStartTime = 0;
        this.bondageSnapshot = null;
    }

    // ========== NBT Serialization ==========

    /**
     * Save labor record to NBT.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        // Task
        if (task != null) {
            tag.m_128365_("task", task.save());
        }

        // State
        tag.m_128359_("phase", phase.name());
        // Absent IDs are omitted rather than written, and load checks for the key before reading
        // each one.
        if (maidId != null) {
            tag.m_128362_("maidId", maidId);
        }
        if (escortMaidId != null) {
            tag.m_128362_("escortMaidId", escortMaidId);
        }
        if (guardId != null) {
            tag.m_128362_("guardId", guardId);
        }

        // Stats
        tag.m_128405_("totalEarned", totalEarned);
        tag.m_128405_("completedTasks", completedTasks);
        tag.m_128405_("shockLevel", shockLevel);
        tag.m_128379_("taskFailed", taskFailed);

        // Activity tracking
        tag.m_128356_("lastActivityTime", lastActivityTime);
        tag.m_128405_("lastPosX", lastPosX);
        tag.m_128405_("lastPosY", lastPosY);
        tag.m_128405_("lastPosZ", lastPosZ);
        tag.m_128356_("phaseStartTime", phaseStartTime);

        // Bondage snapshot
        if (bondageSnapshot != null) {
            tag.m_128365_("bondageSnapshot", bondageSnapshot.m_6426_());
        }

        return tag;
    }

    /**
     * Load labor record from NBT.
     */
    public static LaborRecord load(CompoundTag tag) {
        LaborRecord record = new LaborRecord();

        // Task
        if (tag.m_128441_("task")) {
            record.task = LaborTask.load(tag.m_128469_("task"));
        }

        // State
        try {
            // An unrecognised phase name falls back to IDLE instead of failing the whole load.
            record.phase = WorkPhase.valueOf(tag.m_128461_("phase"));
        } catch (IllegalArgumentException e) {
            record.phase = WorkPhase.IDLE;
        }

        if (tag.m_128441_("maidId")) {
            record.maidId = tag.m_128342_("maidId");
        }
        if (tag.m_128441_("escortMaidId")) {
            record.escortMaidId = tag.m_128342_("escortMaidId");
        }
        if (tag.m_128441_("guardId")) {
            record.guardId = tag.m_128342_("guardId");
        }

        // Stats
        record.totalEarned = tag.m_128451_("totalEarned");
        record.completedTasks = tag.m_128451_("completedTasks");
        // Stored values are read back as they are, without the 0..3 clamp that setShockLevel
        // applies.
        record.shockLevel = tag.m_128451_("shockLevel");
        record.taskFailed = tag.m_128471_("taskFailed");

        // Activity tracking
        record.lastActivityTime = tag.m_128454_("lastActivityTime");
        record.lastPosX = tag.m_128451_("lastPosX");
        record.lastPosY = tag.m_128451_("lastPosY");
        record.lastPosZ = tag.m_128451_("lastPosZ");
        record.phaseStartTime = tag.m_128454_("phaseStartTime");

        // Bondage snapshot
        if (tag.m_128441_("bondageSnapshot")) {
            record.bondageSnapshot = tag.m_128469_("bondageSnapshot").m_6426_();
        }

        return record;
    }

    @Override
    public String toString() {
        return String.format(
                "LaborRecord{phase=%s, task=%s, earned=%d}",
                phase,
                task != null ? task.getDescription() : "none",
                totalEarned);
    }
}
