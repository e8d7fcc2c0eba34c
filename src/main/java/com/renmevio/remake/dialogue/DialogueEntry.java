package com.renmevio.remake.dialogue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A single dialogue entry with condition and variants.
 *
 * <p>Each entry has:
 * <ul>
 *   <li>ID: Unique identifier (e.g., "capture.start")</li>
 *   <li>Condition: When this dialogue can be used</li>
 *   <li>Variants: List of possible messages (one is randomly selected)</li>
 * </ul>
 */
public class DialogueEntry {

    /**
     * One shared, unseeded generator serves every entry.
     */
    private static final Random RANDOM = new Random();

    private final String id;
    private final DialogueCondition condition;
    private final List<DialogueVariant> variants;

    public DialogueEntry(
        String id,
        DialogueCondition condition,
        List<DialogueVariant> variants
    ) {
        this.id = id;
        this.condition = condition;
        // The caller's list is copied, so later changes to it do not reach this entry. getVariants
        // returns this internal list itself, so changes made through it do.
        this.variants = new ArrayList<>(variants);
    }

    public DialogueEntry(String id, DialogueCondition condition) {
        this(id, condition, new ArrayList<>());
    }

    // ========== Getters ==========

    public String getId() {
        return id;
    }

    public DialogueCondition getCondition() {
        return condition;
    }

    public List<DialogueVariant> getVariants() {
        return variants;
    }

    // ========== Mutation ==========

    public DialogueEntry addVariant(DialogueVariant variant) {
        variants.add(variant);
        return this;
    }

    public DialogueEntry addVariant(String text) {
        variants.add(new DialogueVariant(text));
        return this;
    }

    public DialogueEntry addVariant(String text, int weight) {
        variants.add(new DialogueVariant(text, weight));
        return this;
    }

    // ========== Logic ==========

    /**
     * Check if this entry matches the given context.
     *
     * @param context The current dialogue context
     * @return True if condition matches
     */
    public boolean matches(DialogueContext context) {
        return condition.matches(context);
    }

    /**
     * Select a weighted random variant.
     *
     * @return One of the variants, selected by weight, or null if there are none
     */
    public DialogueVariant selectVariant() {
        // Returning null here is what makes getFormattedDialogue return null for an entry without
        // variants.
        if (variants.isEmpty()) {
            return null;
        }

        // Calculate total weight
        int totalWeight = 0;
        for (DialogueVariant variant : variants) {
            totalWeight += variant.getWeight();
        }

        // When every weight is zero, or the sum is not positive, every variant gets an equal
        // chance.
        if (totalWeight <= 0) {
            // No positive total weight, pick uniformly at random
            return variants.get(RANDOM.nextInt(variants.size()));
        }

        // Weighted random selection
        int roll = RANDOM.nextInt(totalWeight);
        int cumulative = 0;

        for (DialogueVariant variant : variants) {
            cumulative += variant.getWeight();
            if (roll < cumulative) {
                return variant;
            }
        }

        // Fallback (shouldn't happen)
        return variants.get(0);
    }

    /**
     * Get a formatted dialogue string with variables substituted.
     *
     * @param context The dialogue context for variable substitution
     * @return Formatted dialogue string, or null if no variants
     */
    public String getFormattedDialogue(DialogueContext context) {
        // Variables are substituted before the action wrapping and gag transform, so substituted
        // names are transformed too.
        DialogueVariant variant = selectVariant();
        if (variant == null) {
            return null;
        }

        // Substitute variables
        String text = context.substituteVariables(variant.getText());

        // Add action markers if needed
        if (variant.isAction()) {
            // This wrapping is what exempts action variants from the gag transform below.
            text = "*" + text + "*";
        }

        // Apply gag transformation if gagged
        if (
            context.isGagged() &&
            !(text.startsWith("*") && text.endsWith("*"))
        ) {
            // Don't transform actions (already in *)
            text = GagTalkManager.transformToGaggedSpeech(text);
        }

        return text;
    }

    /**
     * Check if this entry has any variants.
     *
     * @return True if there's at least one variant
     */
    public boolean hasVariants() {
        return !variants.isEmpty();
    }

    // ========== Builder ==========

    /**
     * Create a new entry with a condition that matches any context.
     *
     * @param id The entry ID
     * @return New DialogueEntry
     */
    public static DialogueEntry any(String id) {
        // The new entry has no variants, so it yields null dialogue until one is added.
        return new DialogueEntry(id, DialogueCondition.any());
    }

    /**
     * Create a new entry with a specific condition.
     *
     * @param id The entry ID
     * @param condition The condition
     * @return New DialogueEntry
     */
    public static DialogueEntry withCondition(
        String id,
        DialogueCondition condition
    ) {
        return new DialogueEntry(id, condition);
    }

    @Override
    public String toString() {
        return "DialogueEntry{id='" + id + "', variants=" + variants.size() + "}";
    }
}
