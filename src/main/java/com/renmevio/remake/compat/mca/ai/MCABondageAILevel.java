package com.renmevio.remake.compat.mca.ai;

/**
 * AI modification levels for bound MCA villagers.
 *
 * <p>Levels are ordered from least to most restrictive.
 * Each level represents a different degree of AI override based on bondage state.
 */
public enum MCABondageAILevel {

    /**
     * Level 0: No modification.
     * Villager behaves normally.
     */
    NONE,

    /**
     * Level 1: Collar only - speed reduction only.
     * Villager can still walk but moves slower.
     */
    BASIC,

    /**
     * Level 2: Ropes (arms, legs, or torso bound) - follow captor behavior.
     * Villager has speed reduction.
     * Villager follows captor if too far away.
     * Modified panic behavior.
     */
    MODIFIED,

    /**
     * Level 3: Full bondage (arms + legs bound, or blindfolded+gagged).
     * Original AI goals replaced with float and stay goals.
     */
    OVERRIDE;

    /**
     * Check if this level has speed reduction.
     */
    public boolean hasSpeedReduction() {
        // Only NONE lacks the reduction.
        return this != NONE;
    }

    /**
     * Check if this level has custom goals injected.
     */
    public boolean hasCustomGoals() {
        return this == MODIFIED || this == OVERRIDE;
    }

    /**
     * Check if MCA's brain management is suspended.
     * In OVERRIDE level, MCA's brain is suspended.
     */
    public boolean suspendsMCABrain() {
        return this == OVERRIDE;
    }

    /**
     * Gets the next level up (more restrictive).
     */
    public MCABondageAILevel nextLevel() {
        // Stays at OVERRIDE at the top instead of wrapping around to NONE.
        return switch (this) {
            case NONE -> BASIC;
            case BASIC -> MODIFIED;
            case MODIFIED -> OVERRIDE;
            case OVERRIDE -> OVERRIDE; // Already at max
        };
    }

    /**
     * Gets the previous level (less restrictive).
     */
    public MCABondageAILevel previousLevel() {
        // Stays at NONE at the bottom instead of wrapping around to OVERRIDE.
        return switch (this) {
            case NONE -> NONE; // Already at min
            case BASIC -> NONE;
            case MODIFIED -> BASIC;
            case OVERRIDE -> MODIFIED;
        };
    }
}
