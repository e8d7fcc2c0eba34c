package com.renmevio.remake.dialogue.conversation;

import com.renmevio.remake.personality.PersonalityType;

/**
 * Immutable value object representing the mood effect of a dialogue topic.
 *
 * <h3>Usage:</h3>
 * <pre>
 * // Simple: get effect for topic
 * TopicEffect effect = TopicEffect.forTopic(ConversationTopic.COMPLIMENT);
 *
 * // With personality: applies multipliers
 * TopicEffect adjusted = effect.withPersonalityModifier(PersonalityType.PLAYFUL, ConversationTopic.TEASE);
 *
 * // With effectiveness: scales the mood change
 * TopicEffect scaled = effect.withEffectiveness(0.15f);
 * </pre>
 */
public record TopicEffect(float moodChange) {
        // ========== Static Factories ==========

        /**
         * Get the effect for a conversation topic.
         *
         * @param topic The conversation topic
         * @return The topic's base effect
         */
        public static TopicEffect forTopic(ConversationTopic topic) {
                // Any topic not listed here falls to neutral, a zero change. A new topic has no
                // mood effect until it is mapped in this switch.
                return switch (topic) {
                        // === POSITIVE ===
                        case COMPLIMENT -> compliment();
                        case COMFORT -> comfort();
                        case PRAISE -> praise();
                        // === NEGATIVE ===
                        case SCOLD -> scold();
                        case THREATEN -> threaten();
                        // === SPECIAL ===
                        case TEASE -> tease();
                        // === ATTENTION ===
                        case HOW_ARE_YOU -> howAreYou();
                        case WHATS_WRONG -> whatsWrong();
                        // === EVERYTHING ELSE ===
                        default -> neutral();
                };
        }

        // ========== Factory Methods ==========

        /**
         * Compliments - small mood boost.
         */
        public static TopicEffect compliment() {
                return new TopicEffect(5f);
        }

        /**
         * Comfort - larger mood boost, helps when damsel is scared/sad.
         */
        public static TopicEffect comfort() {
                return new TopicEffect(10f);
        }

        /**
         * Praise - small mood boost, encourages good behavior.
         */
        public static TopicEffect praise() {
                return new TopicEffect(3f);
        }

        /**
         * Scold - mood penalty, discourages bad behavior.
         */
        public static TopicEffect scold() {
                return new TopicEffect(-5f);
        }

        /**
         * Threaten - larger mood penalty, for serious discipline.
         */
        public static TopicEffect threaten() {
                return new TopicEffect(-8f);
        }

        /**
         * Tease - slight mood boost, but personality-dependent.
         */
        public static TopicEffect tease() {
                return new TopicEffect(1f);
        }

        /**
         * How are you - small mood boost for attention.
         */
        public static TopicEffect howAreYou() {
                return new TopicEffect(1f);
        }

        /**
         * What's wrong - small mood boost for caring.
         */
        public static TopicEffect whatsWrong() {
                return new TopicEffect(2f);
        }

        /**
         * Neutral - no effect.
         */
        public static TopicEffect neutral() {
                return new TopicEffect(0f);
        }

        // ========== Modifiers ==========

        /**
         * Apply personality-based modifiers to this effect.
         *
         * <p>Personalities affect how topics land:
         * <ul>
         *   <li>PLAYFUL: Teasing works better (3x mood boost)</li>
         *   <li>TIMID: Comfort works better (1.5x mood boost)</li>
         *   <li>PROUD: Compliments land weaker (0.5x mood)</li>
         *   <li>MASOCHIST: Scolding/threatening gives gratification (-0.5x mood)</li>
         *   <li>GENTLE: Gentle topics work better (+30% mood boost)</li>
         *   <li>SUBMISSIVE: Praise works better (1.5x mood boost)</li>
         * </ul>
         *
         * @param personality The damsel's personality type
         * @param topic The topic being discussed (for context-specific modifiers)
         * @return New TopicEffect with modifiers applied
         */
        public TopicEffect withPersonalityModifier(PersonalityType personality, ConversationTopic topic) {
                // At most one multiplier applies per call. Pairs of personality and topic that are
                // not matched below keep 1.0, so the value comes back unchanged.
                float moodMult = 1.0f;

                switch (personality) {
                        case MASOCHIST -> {
                                // Masochists enjoy discipline
                                if (topic == ConversationTopic.SCOLD || topic == ConversationTopic.THREATEN) {
                                        // Scold becomes -5 × -0.5 = +2.5, and threaten becomes -8
                                        // × -0.5 = +4.0.
                                        moodMult = -0.5f; // Penalty turns into a small boost (gratification)
                                }
                        }
                        case SUBMISSIVE -> {
                                // Submissives need validation
                                if (topic == ConversationTopic.PRAISE) {
                                        // Praise becomes 3 × 1.5 = 4.5.
                                        moodMult = 1.5f; // Praise works 50% better
                                }
                        }
                        case PLAYFUL -> {
                                // Playful personalities enjoy teasing
                                if (topic == ConversationTopic.TEASE) {
                                        moodMult = 3.0f; // Teasing is 3x more effective
                                }
                        }
                        case TIMID -> {
                                // Timid personalities need comfort
                                if (topic == ConversationTopic.COMFORT) {
                                        // Comfort becomes 10 × 1.5 = 15.
                                        moodMult = 1.5f; // Comfort works 50% better
                                }
                        }
                        case GENTLE -> {
                                // Gentle personalities value kind topics
                                if (topic == ConversationTopic.COMPLIMENT || topic == ConversationTopic.COMFORT) {
                                        // Compliment becomes 5 × 1.3 = 6.5, and comfort becomes 10
                                        // × 1.3 = 13.
                                        moodMult = 1.3f; // 30% better results
                                }
                        }
                        case PROUD -> {
                                // Proud personalities resist compliments
                                if (topic == ConversationTopic.COMPLIMENT) {
                                        // Compliment becomes 5 × 0.5 = 2.5.
                                        moodMult = 0.5f; // Compliments land at half strength
                                }
                        }
                        // Other personalities - no modifier (they respond normally)
                }

                // This multiplies the current moodChange, not the topic's base value. Applying it
                // twice compounds the multiplier. Up to float rounding, the order relative to
                // withEffectiveness does not change the result.
                return new TopicEffect(moodChange * moodMult);
        }

        /**
         * Scale this effect by an effectiveness coefficient.
         *
         * @param effectiveness The topic effectiveness coefficient
         * @return New TopicEffect with effectiveness applied
         */
        public TopicEffect withEffectiveness(float effectiveness) {
                // For example, 10 × 0.15 = 1.5. An effectiveness of 0 removes the effect, and a
                // negative value flips its sign.
                return new TopicEffect(moodChange * effectiveness);
        }

        // ========== Queries ==========

        public boolean hasEffect() {
                // This is an exact comparison. Any nonzero product, however small, counts as an
                // effect, while -0.0f equals 0f and does not.
                return moodChange != 0f;
        }

        /**
         * Get a human-readable description of the effect (for debugging).
         */
        public String toDebugString() {
                if (moodChange != 0f) {
                        // Positive values get an explicit "+" and negatives already carry "-". So
                        // 2.5 becomes "Mood:+2.5" and -5 becomes "Mood:-5.0".
                        return "Mood:" + (moodChange > 0 ? "+" : "") + moodChange;
                }
                // With no effect, the result is an empty string rather than "Mood:+0.0".
                return "";
        }
}
