package com.renmevio.remake.compat.mca.personality;

/**
 * MCA personalities with gameplay modifiers.
 *
 * Each personality has three key aspects:
 * - Struggle: How easily the villager struggles when tied
 * - Compliance: How readily the villager cooperates/serves
 * - Flee: How fast they flee
 *
 * Also affects:
 * - Mood changes from bondage events
 */
public enum MCAPersonality {

    // ========================================
    // HIGH STRUGGLE
    // ========================================
    ATHLETIC("athletic", 1.5f, 0.8f, 1.2f,    -3),
    CONFIDENT("confident", 1.3f, 1.0f, 1.0f,   -4),

    // ========================================
    // LOW STRUGGLE + HIGH COMPLIANCE
    // ========================================
    FRIENDLY("friendly", 0.7f, 1.2f, 0.8f,     -2),
    FLIRTY("flirty", 0.5f, 1.5f, 0.6f,          2),
    WITTY("witty", 0.9f, 1.1f, 1.1f,            -2),

    // ========================================
    // LOW STRUGGLE + LOW COMPLIANCE
    // ========================================
    SHY("shy", 0.8f, 0.7f, 1.4f,               -3),
    SENSITIVE("sensitive", 0.7f, 0.6f, 1.5f,    -6),
    GLOOMY("gloomy", 0.6f, 0.8f, 0.9f,         -4),

    // ========================================
    // MODERATE STRUGGLE
    // ========================================
    GREEDY("greedy", 1.0f, 0.5f, 1.0f,         -2),
    ODD("odd", 1.1f, 1.0f, 1.2f,                0),

    // ========================================
    // VERY LOW STRUGGLE
    // ========================================
    LAZY("lazy", 0.5f, 1.0f, 0.6f,              0),

    // ========================================
    // MODERATE TO HIGH STRUGGLE
    // ========================================
    GRUMPY("grumpy", 1.2f, 0.3f, 0.7f,         -3),
    PEPPY("peppy", 1.0f, 1.2f, 1.3f,           -1),

    // ========================================
    // FALLBACK
    // ========================================
    UNKNOWN("unknown", 1.0f, 1.0f, 1.0f,       -3);

    /**
     * Each id must equal MCA's personality enum name in lowercase, because MCAPersonalityManager
     * builds the lookup string that way.
     */
    private final String mcaId;
    private final float struggleMultiplier;
    private final float complianceMultiplier;
    private final float fleeSpeedMultiplier;
    private final int baseMoodTied;

    /**
     * Argument order is id, struggle, compliance, flee speed, mood when tied. The section labels
     * above group the constants by struggle only.
     */
    MCAPersonality(String mcaId, float struggle, float compliance, float fleeSpeed, int moodTied) {
        this.mcaId = mcaId;
        this.struggleMultiplier = struggle;
        this.complianceMultiplier = compliance;
        this.fleeSpeedMultiplier = fleeSpeed;
        this.baseMoodTied = moodTied;
    }

    /**
     * Get the MCA internal ID for this personality.
     */
    public String getMcaId() {
        return mcaId;
    }

    /**
     * Get the struggle multiplier.
     */
    public float getStruggleMultiplier() {
        return struggleMultiplier;
    }

    /**
     * Get the compliance multiplier.
     * Higher = more cooperative.
     */
    public float getComplianceMultiplier() {
        return complianceMultiplier;
    }

    /**
     * Get the flee speed multiplier.
     * Higher = runs faster when trying to escape.
     */
    public float getFleeSpeedMultiplier() {
        return fleeSpeedMultiplier;
    }

    /**
     * Get the base mood change when this personality is tied.
     * Negative = unhappy, positive = OK with it.
     */
    public int getBaseMoodTied() {
        return baseMoodTied;
    }

    /**
     * Does this personality generally enjoy bondage?
     */
    public boolean enjoysBondage() {
        // Only FLIRTY (2) is positive, so it is the only personality that returns true. ODD and
        // LAZY sit at 0.
        return baseMoodTied > 0;
    }

    /**
     * Is this an unpredictable personality?
     */
    public boolean isUnpredictable() {
        // MCAMoodManager replaces its fixed tables with random rolls for this personality.
        return this == ODD;
    }

    /**
     * Get personality from MCA ID string.
     */
    public static MCAPersonality fromMcaId(String id) {
        // null or any unmatched id gives UNKNOWN. Its neutral multipliers and mood of -3 also
        // apply to non-MCA entities.
        if (id == null) return UNKNOWN;
        for (MCAPersonality p : values()) {
            // The match is case-insensitive, so "SENSITIVE" and "sensitive" both resolve.
            if (p.mcaId.equalsIgnoreCase(id)) {
                return p;
            }
        }
        return UNKNOWN;
    }
}
