package com.renmevio.remake.compat.mca.personality;

/**
 * 5 RenmeVio-specific traits.
 *
 * Traits affect the villager's individual response to being tied up,
 * which stacks with their MCA personality.
 *
 * - NONE: Default state, no special modifiers
 * - MASO: Enjoys bondage
 * - REBELLIOUS: Refuses cooperation
 * - BROKEN: Fully submissive
 * - TRAINED: Basic compliance
 */
public enum RenmeVioTrait {

    /**
     * Default trait - villager has not developed any specific response.
     * No modifiers applied.
     */
    NONE("none",
         1.0f,   // struggle multiplier
         1.0f,   // compliance multiplier
         0),     // mood modifier when tied

    /**
     * Masochistic - enjoys being tied.
     */
    MASO("maso",
         0.3f,   // struggle: low
         2.0f,   // compliance: cooperates eagerly
         5),     // mood: OK with being tied

    /**
     * Rebellious - fights against bondage despite personality.
     */
    REBELLIOUS("rebellious",
         1.8f,   // struggle: extra resistant
         0.3f,   // compliance: refuses to help
         -5),    // mood: increased unhappiness

    /**
     * Broken - has given up struggling.
     */
    BROKEN("broken",
         0.1f,   // struggle: barely fights back
         3.0f,   // compliance: follows commands
         0),     // mood: resigned acceptance

    /**
     * Trained - shows basic compliance.
     * Less compliant than BROKEN.
     */
    TRAINED("trained",
         0.5f,   // struggle: reduced but still present
         1.5f,   // compliance: follows commands
         1);     // mood: slightly accepting

    private final String id;
    private final float struggleMultiplier;
    private final float complianceMultiplier;
    /**
     * Added to MCAPersonality's baseMoodTied; its sign alone decides enjoysBondage.
     */
    private final int moodModifier;

    RenmeVioTrait(String id, float struggle, float compliance, int mood) {
        this.id = id;
        this.struggleMultiplier = struggle;
        this.complianceMultiplier = compliance;
        this.moodModifier = mood;
    }

    /**
     * Get the string ID.
     */
    public String getId() {
        return id;
    }

    /**
     * Get the struggle multiplier.
     */
    public float getStruggleMultiplier() {
        return struggleMultiplier;
    }

    /**
     * Get the compliance multiplier.
     */
    public float getComplianceMultiplier() {
        return complianceMultiplier;
    }

    /**
     * Get the mood modifier.
     * Added to the personality's mood change when tied.
     */
    public int getMoodModifier() {
        return moodModifier;
    }

    /**
     * Does this trait enjoy bondage?
     */
    public boolean enjoysBondage() {
        // True only for MASO (5) and TRAINED (1). BROKEN's 0 counts as not enjoying.
        return moodModifier > 0;
    }

    /**
     * Is this the broken state?
     */
    public boolean isBroken() {
        return this == BROKEN;
    }

    /**
     * Parse trait from string ID.
     */
    public static RenmeVioTrait fromId(String id) {
        // null and unknown ids fall back to NONE.
        if (id == null) return NONE;
        for (RenmeVioTrait t : values()) {
            if (t.id.equalsIgnoreCase(id)) {
                return t;
            }
        }
        return NONE;
    }

    // ========================================
    // COMBINED MODIFIERS (personality + trait)
    // ========================================

    /**
     * Get the combined struggle modifier from personality + trait.
     *
     * @param personality MCA personality
     * @param trait RenmeVio trait
     * @return Combined multiplier
     */
    public static float getCombinedStruggle(MCAPersonality personality, RenmeVioTrait trait) {
        // Multiplied, so a trait scales the personality value rather than replacing it. The
        // highest is ATHLETIC 1.5 × REBELLIOUS 1.8 = 2.7; the lowest is FLIRTY or LAZY 0.5 ×
        // BROKEN 0.1 = 0.05.
        return personality.getStruggleMultiplier() * trait.getStruggleMultiplier();
    }

    /**
     * Get the combined compliance modifier from personality + trait.
     *
     * @param personality MCA personality
     * @param trait RenmeVio trait
     * @return Combined multiplier
     */
    public static float getCombinedCompliance(MCAPersonality personality, RenmeVioTrait trait) {
        // Ranges from GRUMPY 0.3 × REBELLIOUS 0.3 = 0.09 up to FLIRTY 1.5 × BROKEN 3.0 = 4.5.
        return personality.getComplianceMultiplier() * trait.getComplianceMultiplier();
    }

    /**
     * Get the combined mood modifier from personality + trait when tied.
     *
     * @param personality MCA personality
     * @param trait RenmeVio trait
     * @return Combined mood value
     */
    public static int getCombinedMoodTied(MCAPersonality personality, RenmeVioTrait trait) {
        // Added, not multiplied. Ranges from SENSITIVE -6 + REBELLIOUS -5 = -11 up to FLIRTY 2 +
        // MASO 5 = 7.
        return personality.getBaseMoodTied() + trait.getMoodModifier();
    }
}
