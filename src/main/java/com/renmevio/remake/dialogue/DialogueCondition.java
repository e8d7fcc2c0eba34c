package com.renmevio.remake.dialogue;

import com.renmevio.remake.personality.PersonalityType;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Conditions to determine if a dialogue should be used.
 *
 * <p>Conditions can be combined to create complex rules.
 * All specified conditions must match for a dialogue to be used.
 */
public class DialogueCondition {

    /**
     * A null or empty set places no restriction on personality.
     */
    @Nullable
    private final Set<PersonalityType> personalities;
    /**
     * Both mood bounds are inclusive and default to -100 and 100. A context mood outside that
     * range, such as 150, fails even the any() condition.
     */
    private final int moodMin;
    private final int moodMax;

    private DialogueCondition(Builder builder) {
        this.personalities = builder.personalities;
        this.moodMin = builder.moodMin;
        this.moodMax = builder.moodMax;
    }

    /**
     * Check if this condition matches the given context.
     *
     * @param context The current context
     * @return True if all conditions match
     */
    public boolean matches(DialogueContext context) {
        // Check personality
        if (personalities != null && !personalities.isEmpty()) {
            if (!personalities.contains(context.getPersonality())) {
                return false;
            }
        }

        // Check mood range
        if (
            context.getMood() < moodMin ||
            context.getMood() > moodMax
        ) {
            return false;
        }

        return true;
    }

    /**
     * Create a condition that matches any context.
     *
     * @return Always-true condition
     */
    public static DialogueCondition any() {
        return new Builder().build();
    }

    /**
     * Create a condition for specific personalities.
     *
     * @param types Personalities to match
     * @return Personality-based condition
     */
    public static DialogueCondition forPersonalities(PersonalityType... types) {
        return new Builder().personalities(types).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for DialogueCondition.
     */
    public static class Builder {

        private Set<PersonalityType> personalities = null;
        private int moodMin = -100;
        private int moodMax = 100;

        /**
         * The types are copied into a new EnumSet, so duplicates collapse. Calling this with no
         * arguments gives an empty set, which matches every personality.
         */
        public Builder personalities(PersonalityType... types) {
            this.personalities = EnumSet.noneOf(PersonalityType.class);
            for (PersonalityType type : types) {
                this.personalities.add(type);
            }
            return this;
        }

        /**
         * The given set is stored as the same object, so later changes to it alter this condition.
         */
        public Builder personalities(Set<PersonalityType> types) {
            this.personalities = types;
            return this;
        }

        /**
         * No-op.
         */
        public Builder trainingMin(Object level) {
            return this;
        }

        /**
         * No-op.
         */
        public Builder trainingMax(Object level) {
            return this;
        }

        public Builder moodMin(int min) {
            this.moodMin = min;
            return this;
        }

        public Builder moodMax(int max) {
            this.moodMax = max;
            return this;
        }

        /**
         * No ordering check is made. If min is greater than max, no mood matches.
         */
        public Builder moodRange(int min, int max) {
            this.moodMin = min;
            this.moodMax = max;
            return this;
        }

        /**
         * No-op.
         */
        public Builder resentmentMin(int min) {
            return this;
        }

        /**
         * No-op.
         */
        public Builder resentmentMax(int max) {
            return this;
        }

        /**
         * No-op.
         */
        public Builder resentmentRange(int min, int max) {
            return this;
        }

        public DialogueCondition build() {
            return new DialogueCondition(this);
        }
    }

    // ========== Getters ==========

    @Nullable
    public Set<PersonalityType> getPersonalities() { return personalities; }

    public int getMoodMin() { return moodMin; }
    public int getMoodMax() { return moodMax; }
}
