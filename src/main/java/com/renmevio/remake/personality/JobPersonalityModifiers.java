package com.renmevio.remake.personality;

import java.util.EnumMap;
import java.util.Map;

/**
 * Lookup tables for job efficiency, preferences, and mood modifiers per personality.
 *
 * <p>Modifier values: 1.0 = neutral, 1.2 = 20% bonus (fast), 0.7 = 30% penalty (slow).
 */
public final class JobPersonalityModifiers {

    private JobPersonalityModifiers() {}

    /** Compact descriptor for a personality's job traits (currently unused). */
    private record JobModEntry(
        float efficiencyMod,
        NpcCommand preferredJob,
        NpcCommand dislikedJob,
        float moodModifier
    ) {}

    // =========================================================================
    // LOOKUP TABLES (filled in the static initializer below)
    // =========================================================================

    /**
     * Job efficiency modifiers (multipliers for work speed).
     * Modifier of 1.2 = 20% faster, 0.7 = 30% slower.
     */
    private static final Map<PersonalityType, Map<NpcCommand, Float>> EFFICIENCY_TABLE =
        new EnumMap<>(PersonalityType.class);

    /** Preferred job per personality (mood bonus when doing this) */
    private static final Map<PersonalityType, NpcCommand> PREFERRED_JOBS =
        new EnumMap<>(PersonalityType.class);

    /** Disliked job per personality (mood penalty) */
    private static final Map<PersonalityType, NpcCommand> DISLIKED_JOBS =
        new EnumMap<>(PersonalityType.class);

    // =========================================================================
    // TABLE POPULATION (personality → job → efficiency, preferred, disliked)
    // =========================================================================

    static {
        // GENTLE: Prefers breeding and farming, dislikes mining
        putEfficiency(PersonalityType.GENTLE, NpcCommand.BREED, 1.3f);
        putEfficiency(PersonalityType.GENTLE, NpcCommand.FARM, 1.2f);
        putEfficiency(PersonalityType.GENTLE, NpcCommand.MINE, 0.7f);
        // Each personality has at most one preferred and one disliked job. A second put for the
        // same personality would replace the first.
        PREFERRED_JOBS.put(PersonalityType.GENTLE, NpcCommand.BREED);
        DISLIKED_JOBS.put(PersonalityType.GENTLE, NpcCommand.MINE);

        // FIERCE: Prefers guarding and mining, dislikes cooking
        putEfficiency(PersonalityType.FIERCE, NpcCommand.GUARD, 1.3f);
        putEfficiency(PersonalityType.FIERCE, NpcCommand.MINE, 1.2f);
        putEfficiency(PersonalityType.FIERCE, NpcCommand.COOK, 0.7f);
        PREFERRED_JOBS.put(PersonalityType.FIERCE, NpcCommand.GUARD);
        DISLIKED_JOBS.put(PersonalityType.FIERCE, NpcCommand.COOK);

        // CURIOUS: Prefers collecting, dislikes patrolling
        putEfficiency(PersonalityType.CURIOUS, NpcCommand.COLLECT, 1.3f);
        putEfficiency(PersonalityType.CURIOUS, NpcCommand.PATROL, 0.8f);
        PREFERRED_JOBS.put(PersonalityType.CURIOUS, NpcCommand.COLLECT);
        DISLIKED_JOBS.put(PersonalityType.CURIOUS, NpcCommand.PATROL);

        // PLAYFUL: Prefers breeding and collecting, dislikes sorting
        putEfficiency(PersonalityType.PLAYFUL, NpcCommand.BREED, 1.2f);
        putEfficiency(PersonalityType.PLAYFUL, NpcCommand.COLLECT, 1.1f);
        putEfficiency(PersonalityType.PLAYFUL, NpcCommand.SORT, 0.8f);
        PREFERRED_JOBS.put(PersonalityType.PLAYFUL, NpcCommand.BREED);
        DISLIKED_JOBS.put(PersonalityType.PLAYFUL, NpcCommand.SORT);

        // PROUD: Prefers guarding and patrolling, dislikes collecting
        putEfficiency(PersonalityType.PROUD, NpcCommand.GUARD, 1.2f);
        putEfficiency(PersonalityType.PROUD, NpcCommand.PATROL, 1.1f);
        putEfficiency(PersonalityType.PROUD, NpcCommand.COLLECT, 0.7f);
        PREFERRED_JOBS.put(PersonalityType.PROUD, NpcCommand.GUARD);
        DISLIKED_JOBS.put(PersonalityType.PROUD, NpcCommand.COLLECT);

        // TIMID: Prefers fishing and farming, dislikes guarding
        putEfficiency(PersonalityType.TIMID, NpcCommand.FISH, 1.2f);
        putEfficiency(PersonalityType.TIMID, NpcCommand.FARM, 1.1f);
        putEfficiency(PersonalityType.TIMID, NpcCommand.GUARD, 0.7f);
        PREFERRED_JOBS.put(PersonalityType.TIMID, NpcCommand.FISH);
        DISLIKED_JOBS.put(PersonalityType.TIMID, NpcCommand.GUARD);

        // SUBMISSIVE: Prefers sorting and transferring, dislikes mining
        putEfficiency(PersonalityType.SUBMISSIVE, NpcCommand.SORT, 1.2f);
        putEfficiency(PersonalityType.SUBMISSIVE, NpcCommand.TRANSFER, 1.1f);
        PREFERRED_JOBS.put(PersonalityType.SUBMISSIVE, NpcCommand.SORT);
        // Preference and efficiency are independent tables. SUBMISSIVE dislikes MINE but has no
        // efficiency entry for it, so its mining speed stays at 1.0.
        DISLIKED_JOBS.put(PersonalityType.SUBMISSIVE, NpcCommand.MINE);

        // CALM: Prefers cooking and farming, dislikes mining
        putEfficiency(PersonalityType.CALM, NpcCommand.COOK, 1.1f);
        putEfficiency(PersonalityType.CALM, NpcCommand.FARM, 1.1f);
        PREFERRED_JOBS.put(PersonalityType.CALM, NpcCommand.COOK);
        DISLIKED_JOBS.put(PersonalityType.CALM, NpcCommand.MINE);

        // DEFIANT: Slow at most work, dislikes sorting
        putEfficiency(PersonalityType.DEFIANT, NpcCommand.MINE, 1.1f);
        putEfficiency(PersonalityType.DEFIANT, NpcCommand.FARM, 0.7f);
        putEfficiency(PersonalityType.DEFIANT, NpcCommand.SORT, 0.6f);
        // DEFIANT's preferred MINE carries only a 1.1 bonus, while FARM and SORT fall to 0.7 and
        // 0.6.
        PREFERRED_JOBS.put(PersonalityType.DEFIANT, NpcCommand.MINE);
        DISLIKED_JOBS.put(PersonalityType.DEFIANT, NpcCommand.SORT);

        // MASOCHIST: Prefers hard labor (mining)
        putEfficiency(PersonalityType.MASOCHIST, NpcCommand.MINE, 1.2f);
        putEfficiency(PersonalityType.MASOCHIST, NpcCommand.FARM, 1.1f);
        PREFERRED_JOBS.put(PersonalityType.MASOCHIST, NpcCommand.MINE);
        // MASOCHIST dislikes FISH with no matching efficiency penalty, so fishing costs mood but
        // not speed.
        DISLIKED_JOBS.put(PersonalityType.MASOCHIST, NpcCommand.FISH);

        // SADIST: Prefers guarding, dislikes breeding
        putEfficiency(PersonalityType.SADIST, NpcCommand.GUARD, 1.3f);
        putEfficiency(PersonalityType.SADIST, NpcCommand.BREED, 0.7f);
        PREFERRED_JOBS.put(PersonalityType.SADIST, NpcCommand.GUARD);
        DISLIKED_JOBS.put(PersonalityType.SADIST, NpcCommand.BREED);
    }

    private static void putEfficiency(PersonalityType type, NpcCommand cmd, float mod) {
        // The inner map is created on the first entry for a personality. A personality never
        // passed here has no inner map at all.
        EFFICIENCY_TABLE.computeIfAbsent(type, k -> new EnumMap<>(NpcCommand.class))
            .put(cmd, mod);
    }

    // =========================================================================
    // PUBLIC API
    // =========================================================================

    /**
     * Get the job efficiency modifier for this personality.
     *
     * @param personality The NPC's personality
     * @param command The job/work command
     * @return Efficiency multiplier (1.0 = normal)
     */
    public static float getEfficiencyModifier(
        PersonalityType personality,
        NpcCommand command
    ) {
        Map<NpcCommand, Float> personalityMods =
            EFFICIENCY_TABLE.get(personality);
        // A personality with no efficiency entries gets a neutral 1.0 for every command.
        if (personalityMods == null) {
            return 1.0f;
        }

        // Commands not listed for the personality are neutral (1.0).
        return personalityMods.getOrDefault(command, 1.0f);
    }

    /**
     * Get the preferred job for this personality.
     *
     * @param personality The NPC's personality
     * @return The command this personality prefers (mood bonus when working)
     */
    public static NpcCommand getPreferredJob(PersonalityType personality) {
        // A personality without a listed preference defaults to FARM and gets +0.1 mood while
        // farming.
        return PREFERRED_JOBS.getOrDefault(personality, NpcCommand.FARM);
    }

    /**
     * Get the disliked job for this personality.
     *
     * @param personality The NPC's personality
     * @return The command this personality dislikes (mood penalty when working)
     */
    public static NpcCommand getDislikedJob(PersonalityType personality) {
        // The default of NONE means no work command matches the dislike for unlisted
        // personalities.
        return DISLIKED_JOBS.getOrDefault(personality, NpcCommand.NONE);
    }

    /**
     * Get the mood modifier for working a specific job based on personality.
     *
     * @param personality The NPC's personality
     * @param command     The job/work command
     * @return Mood change (+0.1 for preferred, -0.1 for disliked, 0 for neutral)
     */
    public static float getJobMoodModifier(
        PersonalityType personality,
        NpcCommand command
    ) {
        // The preferred job is checked first, so a command listed as both preferred and disliked
        // gives +0.1. These ±0.1 mood values are separate from the 1.0-based efficiency
        // multipliers.
        if (command == getPreferredJob(personality)) {
            return 0.1f; // Bonus when doing preferred job
        } else if (command == getDislikedJob(personality)) {
            return -0.1f; // Penalty when doing disliked job
        }
        return 0f; // Neutral
    }
}
