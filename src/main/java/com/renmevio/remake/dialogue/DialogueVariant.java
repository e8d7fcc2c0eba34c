package com.renmevio.remake.dialogue;

/**
 * A single variant of a dialogue line with weight for random selection.
 *
 * The text may contain {variable} placeholders for substitution.
 */
public class DialogueVariant {

    /** Raw text with {variable} placeholders */
    private final String text;

    /** Weight for random selection (higher = more likely) */
    private final int weight;

    /** If true, text is an *action* */
    private final boolean isAction;

    /**
     * No validation; the weight is stored as given.
     */
    public DialogueVariant(String text, int weight, boolean isAction) {
        this.text = text;
        this.weight = weight;
        this.isAction = isAction;
    }

    public DialogueVariant(String text, int weight) {
        this(text, weight, false);
    }

    public DialogueVariant(String text) {
        // 10 is the same default weight the loader uses when "weight" is absent.
        this(text, 10, false);
    }

    /**
     * Gets the raw text (before variable substitution).
     */
    public String getText() {
        return text;
    }

    /**
     * Gets the weight for random selection.
     */
    public int getWeight() {
        return weight;
    }

    /**
     * Checks if this is an action (roleplay text).
     */
    public boolean isAction() {
        return isAction;
    }
}
