package com.renmevio.remake.personality;

import java.util.Random;

/**
 * PersonalityType - Types de personnalité pour les NPCs
 *
 * Chaque NPC a un personality type
 * qui affecte ses comportements (probabilité de struggle, mood, etc.)
 *
 * Used by both Damsels and Kidnappers.
 *
 * Struggle timer modifiers (default 5 min base):
 * - FIERCE: 0.3x = checks struggle VERY often (~1.5 min)
 * - DEFIANT: 0.5x = checks struggle often (~2.5 min)
 * - PROUD: 0.6x = checks struggle (~3.5 min)
 * - CALM/CURIOUS/PLAYFUL: 1.0x = normal timing (~5 min)
 * - TIMID: 1.5x = checks slightly less (~7.5 min)
 * - GENTLE: 2.0x = checks less often (~10 min)
 * - SUBMISSIVE: 3.0x = checks much less often (~15 min)
 * - MASOCHIST: 4.0x = checks rarely (~20 min)
 * - SADIST: 0.8x = checks often (~4 min)
 */
public enum PersonalityType {

    /**
     * TIMID - Easily scared, gives up fast
     * Weight: 0.15 (common)
     */
    TIMID(0.7f, 1.5f, 0.75f, 0.15f),

    /**
     * GENTLE - Kind-hearted, rarely causes trouble
     * Weight: 0.12 (common)
     */
    GENTLE(0.5f, 1.2f, 0.8f, 0.12f),

    /**
     * SUBMISSIVE - Accepts situation, slow to escape
     * Weight: 0.05 (rare)
     */
    SUBMISSIVE(0.3f, 1.0f, 0.9f, 0.05f),

    /**
     * CALM - Rational approach, balanced (default)
     * Weight: 0.20 (most common)
     */
    CALM(1.0f, 1.0f, 0.6f, 0.20f),

    /**
     * CURIOUS - Always looking for opportunities to escape
     * Weight: 0.10 (common)
     */
    CURIOUS(0.8f, 0.9f, 0.7f, 0.10f),

    /**
     * PROUD - Refuses humiliation
     * Weight: 0.10 (common)
     */
    PROUD(1.3f, 0.7f, 0.3f, 0.10f),

    /**
     * FIERCE - Constantly struggling, rebellious
     * Weight: 0.08 (less common)
     */
    FIERCE(1.5f, 0.3f, 0.2f, 0.08f),

    /**
     * DEFIANT - Rebellious, hard to subdue
     * Weight: 0.07 (rare)
     */
    DEFIANT(1.4f, 0.5f, 0.1f, 0.07f),

    /**
     * PLAYFUL - Unpredictable, mood swings
     * Weight: 0.08 (less common)
     */
    PLAYFUL(0.9f, 1.1f, 0.6f, 0.08f),

    /**
     * MASOCHIST - Reluctantly enjoys being tied (low struggle)
     * Weight: 0.03 (very rare)
     */
    MASOCHIST(0.4f, 0.8f, 0.85f, 0.03f),

    /**
     * SADIST - Reluctantly likes tying others (for kidnappers)
     * Weight: 0.02 (very rare)
     */
    SADIST(1.2f, 0.6f, 0.4f, 0.02f);

    /** Struggle chance modifier (higher = more likely to break free) */
    public final float struggleModifier;

    /** Flee behavior modifier */
    public final float flightModifier;

    /** Base compliance (likelihood to follow after being tied) */
    public final float baseCompliance;

    /** Spawn weight for random selection (higher = more common) */
    public final float spawnWeight;

    /**
     * Argument order is struggle chance modifier, flee modifier, base compliance, spawn weight.
     * The struggle timer interval is a separate per-type value in getStruggleTimerMultiplier.
     */
    PersonalityType(float struggleModifier, float flightModifier, float baseCompliance, float spawnWeight) {
        this.struggleModifier = struggleModifier;
        this.flightModifier = flightModifier;
        this.baseCompliance = baseCompliance;
        this.spawnWeight = spawnWeight;
    }

    /**
     * Get struggle timer multiplier based on personality.
     * Lower = more frequent struggle checks.
     *
     * @return Multiplier for struggle timer (0.3 = very frequent, 4.0 = very rare)
     */
    public float getStruggleTimerMultiplier() {
        // This is a switch expression with no default, so adding a constant fails to compile until
        // it gets a case here.
        return switch (this) {
            case FIERCE -> 0.3f; // Struggles very frequently
            case DEFIANT -> 0.5f; // Struggles frequently
            case PROUD -> 0.6f; // Struggles often
            case CURIOUS -> 1.0f; // Normal timing
            case CALM -> 1.0f; // Normal timing
            case PLAYFUL -> 1.0f; // Normal timing
            case SADIST -> 0.8f; // Struggles fairly often
            case TIMID -> 1.5f; // Less confident
            case GENTLE -> 2.0f; // Slow to struggle
            case SUBMISSIVE -> 3.0f; // Rarely struggles
            case MASOCHIST -> 4.0f; // Enjoys being tied
        };
    }

    // ==================== WEIGHTED RANDOM SELECTION ====================

    private static final Random RANDOM = new Random();

    // Calculate total weight once
    private static float totalWeight = -1;

    /**
     * Get a random personality based on spawn weights.
     * Excludes SADIST from random selection (reserved for kidnappers).
     */
    public static PersonalityType randomForDamsel() {
        // Sums all weights except SADIST on the first call and caches the result: 0.98. Each
        // damsel type's chance is weight / 0.98, e.g. CALM about 20.4%.
        if (totalWeight < 0) {
            totalWeight = 0;
            for (PersonalityType type : values()) {
                if (type != SADIST) {
                    totalWeight += type.spawnWeight;
                }
            }
        }

        // Walks the constants in declaration order, skipping SADIST, until the cumulative weight
        // passes the roll.
        float random = RANDOM.nextFloat() * totalWeight;
        float cumulative = 0;

        for (PersonalityType type : values()) {
            if (type == SADIST)
                continue; // Reserved for kidnappers
            cumulative += type.spawnWeight;
            if (random < cumulative) {
                return type;
            }
        }

        // Reached only if float rounding leaves the roll at or above the final cumulative sum.
        return CALM; // Fallback
    }

    /**
     * Get a kidnapper personality (includes SADIST with higher weight).
     * Kidnappers have a bias toward FIERCE, SADIST, PROUD.
     */
    public static PersonalityType randomForKidnapper() {
        // Uses fixed thresholds and ignores spawnWeight: FIERCE 25%, SADIST 20%, PROUD 15%,
        // DEFIANT 15%, CALM 10%, PLAYFUL 7%, CURIOUS 8%. TIMID, GENTLE, SUBMISSIVE and MASOCHIST
        // are never chosen here.
        float random = RANDOM.nextFloat();

        // Kidnapper-specific distribution
        if (random < 0.25f)
            return FIERCE;
        if (random < 0.45f)
            return SADIST;
        if (random < 0.60f)
            return PROUD;
        if (random < 0.75f)
            return DEFIANT;
        if (random < 0.85f)
            return CALM;
        if (random < 0.92f)
            return PLAYFUL;
        return CURIOUS;
    }
}
