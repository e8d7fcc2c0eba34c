package com.renmevio.remake.personality;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Job experience tracking for NPCs.
 *
 * <p>Tracks how much experience an NPC has with each job type,
 * which affects their efficiency over time.
 */
public class JobExperience {

    /**
     * Job experience levels.
     */
    public enum JobLevel {

        NOVICE(0, 9, 1.0f, 1.0f, 0),
        APPRENTICE(10, 24, 1.1f, 1.05f, 1),
        SKILLED(25, 49, 1.25f, 1.15f, 2),
        /**
         * The Integer.MAX_VALUE upper bound leaves EXPERT open-ended.
         */
        EXPERT(50, Integer.MAX_VALUE, 1.5f, 1.3f, 4);

        /** Experience range for this level */
        public final int minExp;
        public final int maxExp;

        /** Speed multiplier at this level */
        public final float speedMultiplier;

        /** Yield multiplier at this level */
        public final float yieldMultiplier;

        /** Bonus range blocks */
        public final int rangeBonus;

        JobLevel(
            int minExp,
            int maxExp,
            float speedMultiplier,
            float yieldMultiplier,
            int rangeBonus
        ) {
            this.minExp = minExp;
            this.maxExp = maxExp;
            this.speedMultiplier = speedMultiplier;
            this.yieldMultiplier = yieldMultiplier;
            this.rangeBonus = rangeBonus;
        }

        /**
         * Get the job level for a given experience amount.
         *
         * @param exp Experience points
         * @return The corresponding job level
         */
        public static JobLevel fromExperience(int exp) {
            // Checks run from the highest minExp down, so only lower bounds decide the level and
            // maxExp is not read here. For example, 30 exp gives SKILLED, and any value below 10,
            // including negatives, gives NOVICE.
            if (exp >= EXPERT.minExp) return EXPERT;
            if (exp >= SKILLED.minExp) return SKILLED;
            if (exp >= APPRENTICE.minExp) return APPRENTICE;
            return NOVICE;
        }
    }

    /** Experience per job type */
    private final Map<NpcCommand, Integer> jobExperience = new EnumMap<>(
        NpcCommand.class
    );

    /**
     * Get experience for a specific job.
     *
     * @param command The work command
     * @return Experience points (0 if none)
     */
    public int getExperience(NpcCommand command) {
        // An absent job reads as 0, which maps to NOVICE with all multipliers at 1.0 and no range
        // bonus.
        return jobExperience.getOrDefault(command, 0);
    }

    /**
     * Get the job level for a work type.
     *
     * @param command The work command
     * @return The job level
     */
    public JobLevel getJobLevel(NpcCommand command) {
        return JobLevel.fromExperience(getExperience(command));
    }

    /**
     * Add one experience point for a job.
     *
     * @param command The work command
     */
    public void addExperience(NpcCommand command) {
        // Each call adds exactly one point. A job never worked starts at 1 after its first call.
        jobExperience.merge(command, 1, Integer::sum);
    }

    /**
     * Get the effective speed multiplier for a job.
     *
     * @param command The work command
     * @return Speed multiplier (1.0 to 1.5)
     */
    public float getSpeedMultiplier(NpcCommand command) {
        return getJobLevel(command).speedMultiplier;
    }

    /**
     * Get the effective yield multiplier for a job.
     *
     * @param command The work command
     * @return Yield multiplier (1.0 to 1.3)
     */
    public float getYieldMultiplier(NpcCommand command) {
        return getJobLevel(command).yieldMultiplier;
    }

    /**
     * Get the range bonus for a job.
     *
     * @param command The work command
     * @return Range bonus in blocks (0 to 4)
     */
    public int getRangeBonus(NpcCommand command) {
        return getJobLevel(command).rangeBonus;
    }

    // =========================================================================
    // NBT PERSISTENCE
    // =========================================================================

    /**
     * Save experience to NBT.
     *
     * @return CompoundTag with all job experience
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<NpcCommand, Integer> entry : jobExperience.entrySet()) {
            // Keys are the NpcCommand constant names. Renaming a constant leaves its saved
            // experience under a name that load() no longer reads.
            tag.m_128405_(entry.getKey().name(), entry.getValue());
        }
        return tag;
    }

    /**
     * Load experience from NBT.
     *
     * @param tag CompoundTag with job experience
     * @return New JobExperience with loaded data
     */
    public static JobExperience load(CompoundTag tag) {
        JobExperience exp = new JobExperience();
        // Only keys matching current constants are read. Unknown keys are ignored, and missing
        // jobs stay absent, which reads back as 0 exp.
        for (NpcCommand cmd : NpcCommand.values()) {
            if (tag.m_128441_(cmd.name())) {
                exp.jobExperience.put(cmd, tag.m_128451_(cmd.name()));
            }
        }
        return exp;
    }
}
