package com.renmevio.remake.personality;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * NPC needs system (Hunger & Rest).
 *
 * <p>Manages the hunger and rest needs for NPCs with automatic decay,
 * plus mood/efficiency/damage modifiers based on current state.
 *
 * <p><b>Hunger:</b> Decays over time, restored by feeding.
 *
 * <p><b>Rest:</b> Drains while working, recovers when not working.
 * Sleeping recovers rest fastest, sitting/kneeling moderately.
 *
 * <p><b>Thresholds:</b>
 * <ul>
 *   <li>&lt; 30%: Hungry/Tired state (tired: efficiency -30%)</li>
 *   <li>&lt; 10%: Starving/Exhausted state (exhausted: efficiency -60%)</li>
 *   <li>&gt;= 70%: Rested state (mood bonus)</li>
 * </ul>
 */
public class NpcNeeds {

    // =========================================================================
    // INNER ENUMS
    // =========================================================================

    /**
     * Types of needs that can become critical.
     */
    public enum NeedType {
        HUNGER,
        REST
    }

    /**
     * Types of rest recovery.
     * Determines how fast rest is recovered based on NPC state.
     */
    public enum RestType {
        SLEEPING,  // In bed: fastest recovery
        SITTING,   // Sitting/kneeling: moderate recovery
        IDLE       // Standing idle: slow recovery
    }

    // =========================================================================
    // CONSTANTS
    // =========================================================================

    /** Maximum value for all needs */
    public static final float MAX_VALUE = 100.0f;

    /** Low need threshold for soft effects (hungry/tired state) */
    public static final float LOW_THRESHOLD = 30.0f;

    /** Critical need threshold for hard effects (starving/exhausted state) */
    public static final float CRITICAL_THRESHOLD = 10.0f;

    /** Threshold for considering the NPC rested */
    public static final float RESTED_THRESHOLD = 70.0f;

    // =========================================================================
    // STATE FIELDS
    // =========================================================================

    /** Hunger level (0-100) - decreases over time, restored by eating */
    private float hunger = MAX_VALUE;

    /** Rest level (0-100) - drains while working, recovers when idle */
    private float rest = MAX_VALUE;

    // Previous states for transition detection
    private boolean wasHungry = false;
    /**
     * None of these flags are saved by save(). After load they start false, so an NPC loaded below
     * a threshold reports that transition again on its first tick.
     */
    private boolean wasStarving = false;
    private boolean wasTired = false;
    private boolean wasExhausted = false;

    // =========================================================================
    // TUNABLE CONSTANTS
    // =========================================================================

    /** Drain per work tick. */
    private static final float REST_DRAIN_WORK = 0.002f;

    /** Recovery per tick while sleeping. */
    private static final float REST_RECOVERY_SLEEPING = 0.028f;

    /** Recovery per tick while sitting/kneeling. */
    private static final float REST_RECOVERY_SITTING = 0.010f;

    /** Recovery per tick while idle. */
    private static final float REST_RECOVERY_IDLE = 0.0025f;

    // =========================================================================
    // GETTERS
    // =========================================================================

    /** Get hunger level (0-100). */
    public float getHunger() {
        return hunger;
    }

    /** Get rest level (0-100). */
    public float getRest() {
        return rest;
    }

    /** Check if hungry (hunger < 30%). */
    public boolean isHungry() {
        return hunger < LOW_THRESHOLD;
    }

    /** Check if starving (hunger < 10%). */
    public boolean isStarving() {
        return hunger < CRITICAL_THRESHOLD;
    }

    /** Check if tired (rest < 30%). */
    public boolean isTired() {
        return rest < LOW_THRESHOLD;
    }

    /** Check if exhausted (rest < 10%). */
    public boolean isExhausted() {
        return rest < CRITICAL_THRESHOLD;
    }

    /** Check if well-rested (rest >= 70%). */
    public boolean isRested() {
        return rest >= RESTED_THRESHOLD;
    }

    // =========================================================================
    // SETTERS / MODIFIERS
    // =========================================================================

    /** Set hunger to a specific value (clamped to 0-100). */
    public void setHunger(float value) {
        this.hunger = clamp(value);
    }

    /** Set rest to a specific value (clamped to 0-100). */
    public void setRest(float value) {
        this.rest = clamp(value);
    }

    /** Modify hunger by delta (positive or negative). */
    public void modifyHunger(float delta) {
        this.hunger = clamp(this.hunger + delta);
    }

    /** Modify rest by delta (positive or negative). */
    public void modifyRest(float delta) {
        this.rest = clamp(this.rest + delta);
    }

    /**
     * Drain rest from doing work.
     * Called when NPC performs a work action.
     *
     * @param workIntensity Multiplier based on work type (1.0 = normal)
     */
    public void drainFromWork(float workIntensity) {
        // For example, an intensity of 2.0 drains 0.004 per call. At 1.0, a full bar empties after
        // 50,000 calls.
        this.rest = clamp(this.rest - REST_DRAIN_WORK * workIntensity);
    }

    /**
     * Recover rest based on rest type.
     * Called when NPC is idle/sleeping.
     *
     * @param restType The type of rest the NPC is getting
     */
    public void recoverRest(RestType restType) {
        // Full recovery from 0 to 100 takes about 3,572 calls while sleeping, 10,000 while sitting
        // and 40,000 while idle.
        float recovery = switch (restType) {
            case SLEEPING -> REST_RECOVERY_SLEEPING;
            case SITTING  -> REST_RECOVERY_SITTING;
            case IDLE     -> REST_RECOVERY_IDLE;
        };
        this.rest = clamp(this.rest + recovery);
    }

    /**
     * Feed the NPC.
     * Increases hunger based on food value.
     *
     * @param nutritionValue Food value in hunger points (1-20 typical)
     */
    public void feed(float nutritionValue) {
        // Each nutrition point adds 5 hunger, so 4 gives +20. A value of 20 or more fills the bar
        // from 0, with the excess clamped away.
        modifyHunger(nutritionValue * 5.0f);
    }

    // =========================================================================
    // EFFECT MODIFIERS
    // =========================================================================

    /**
     * Get the efficiency multiplier based on needs state.
     * Applied to work speed, task quality, etc.
     *
     * @return Multiplier (0.4 when exhausted, 0.7 when tired, 1.0 otherwise)
     */
    public float getEfficiencyModifier() {
        // Exhausted is checked before tired because rest below 10 is always also below 30. The
        // speed and damage modifiers use the same order.
        if (isExhausted()) {
            return 0.4f; // -60%
        }
        if (isTired()) {
            return 0.7f; // -30%
        }
        return 1.0f;
    }

    /**
     * Get the speed multiplier based on needs state.
     *
     * @return Multiplier (0.6 when exhausted, 0.8 when tired, 1.0 otherwise)
     */
    public float getSpeedModifier() {
        if (isExhausted()) {
            return 0.6f;
        }
        if (isTired()) {
            return 0.8f;
        }
        return 1.0f;
    }

    /**
     * Get the damage multiplier based on needs state.
     *
     * @return Multiplier (0.7 when exhausted, 0.9 when tired, 1.0 otherwise)
     */
    public float getDamageModifier() {
        if (isExhausted()) {
            return 0.7f;
        }
        if (isTired()) {
            return 0.9f;
        }
        return 1.0f;
    }

    // =========================================================================
    // TICK
    // =========================================================================

    /** Hunger decay per tick. */
    private static final float HUNGER_DECAY = 0.001f;

    /**
     * This one instance is returned to every caller on ticks with no transition. Its fields are
     * public, so callers must not set them, or later empty results would report transitions.
     */
    private static final NeedTransitions EMPTY_TRANSITIONS = new NeedTransitions();

    /**
     * Tick hunger and rest updates.
     * Handles automatic decay/recovery and detects state transitions.
     *
     * @param entity The NPC entity (currently unused)
     * @param personality The NPC's personality (currently unused)
     * @param isWorking Whether the NPC is currently working
     * @param restType The type of rest if not working
     * @return NeedTransitions indicating any state changes that occurred
     */
    public NeedTransitions tick(
        LivingEntity entity,
        PersonalityType personality,
        boolean isWorking,
        RestType restType
    ) {
        // Decay hunger over time
        hunger = clamp(hunger - HUNGER_DECAY);

        // Update rest based on activity
        if (isWorking) {
            // Hunger has already dropped 0.001 this tick regardless of activity, so falling from
            // 100 to the hungry line at 30 takes 70,000 ticks. Working drains rest at the base
            // rate with no intensity factor, so 100 to 30 takes 35,000 working ticks.
            rest = clamp(rest - REST_DRAIN_WORK);
        } else {
            // restType is read only when not working and must then be non-null, because switching
            // on a null enum throws NullPointerException.
            recoverRest(restType);
        }

        // Detect state transitions
        // Most ticks return no transitions - use EMPTY to avoid allocation
        boolean transitionOccurred = false;
        // The result object is allocated only when the first transition is found.
        NeedTransitions transitions = null;

        if (isHungry() && !wasHungry) {
            if (transitions == null) transitions = new NeedTransitions();
            transitions.becameHungry = true;
            transitionOccurred = true;
        }
        // If hunger is set below 10 between ticks (e.g. setHunger(5)), both becameHungry and
        // becameStarving are set in the same result.
        if (isStarving() && !wasStarving) {
            if (transitions == null) transitions = new NeedTransitions();
            transitions.becameStarving = true;
            transitionOccurred = true;
        }
        if (isTired() && !wasTired) {
            if (transitions == null) transitions = new NeedTransitions();
            transitions.becameTired = true;
            transitionOccurred = true;
        }
        if (isExhausted() && !wasExhausted) {
            if (transitions == null) transitions = new NeedTransitions();
            transitions.becameExhausted = true;
            transitionOccurred = true;
        }

        // Update state tracking
        wasHungry = isHungry();
        // The flags are re-derived every tick. Rising back over a threshold re-arms it, so
        // dropping below again reports the transition again.
        wasStarving = isStarving();
        wasTired = isTired();
        wasExhausted = isExhausted();

        // Return shared EMPTY instance when no transitions (0 allocation)
        return transitionOccurred ? transitions : EMPTY_TRANSITIONS;
    }

    /**
     * Container for state transitions detected during tick.
     */
    public static class NeedTransitions {

        public boolean becameHungry = false;
        public boolean becameStarving = false;
        public boolean becameTired = false;
        public boolean becameExhausted = false;

        /** Check if any transition occurred. */
        public boolean hasAny() {
            // This is always false for the shared empty result.
            return (
                becameHungry ||
                becameStarving ||
                becameTired ||
                becameExhausted
            );
        }
    }

    // =========================================================================
    // MOOD IMPACT
    // =========================================================================

    /**
     * Get the mood impact based on current needs state.
     *
     * @return Mood modifier (-40 to +10)
     */
    public float getMoodImpact() {
        float impact = 0;

        // Hunger effects on mood
        if (isStarving()) {
            // The total ranges from -40 (starving and exhausted) to +10. The well-fed bonus needs
            // hunger strictly above 80, while the rest bonus applies from 70 inclusive.
            impact -= 20;
        } else if (isHungry()) {
            impact -= 10;
        } else if (hunger > 80) {
            impact += 5; // Well-fed = slight mood bonus
        }

        // Rest effects on mood
        if (isExhausted()) {
            impact -= 20;
        } else if (isTired()) {
            impact -= 10;
        } else if (isRested()) {
            impact += 5; // Well-rested = slight mood bonus
        }

        return impact;
    }

    /**
     * Get the most critical need (the one with the lower value).
     *
     * @return The most critical need type
     */
    public NeedType getMostCriticalNeed() {
        // Ties go to HUNGER, including when both needs are full.
        if (rest < hunger) return NeedType.REST;
        return NeedType.HUNGER;
    }

    // =========================================================================
    // NBT PERSISTENCE
    // =========================================================================

    /** Save needs to NBT. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Only the two levels are saved. The transition flags are not.
        tag.m_128350_("Hunger", hunger);
        tag.m_128350_("Rest", rest);
        return tag;
    }

    /** Load needs from NBT. */
    public static NpcNeeds load(CompoundTag tag) {
        NpcNeeds needs = new NpcNeeds();
        if (tag.m_128441_("Hunger")) {
            // Loaded values are clamped to 0–100. A missing key keeps the default of 100.
            needs.hunger = clamp(tag.m_128457_("Hunger"));
        }
        if (tag.m_128441_("Rest")) {
            // If both "Rest" and "Dignity" are present, "Rest" wins.
            needs.rest = clamp(tag.m_128457_("Rest"));
        } else if (tag.m_128441_("Dignity")) {
            // Older data stored rest under "Dignity"
            needs.rest = clamp(tag.m_128457_("Dignity"));
        }
        return needs;
    }

    /** Clamp value to valid range (0-100). */
    private static float clamp(float value) {
        // Both bounds are inclusive: -5 becomes 0 and 120 becomes 100.
        return Math.max(0, Math.min(100, value));
    }
}
