package com.renmevio.remake.personality;

/**
 * Types of discipline that can be applied to NPCs.
 */
public enum DisciplineType {

    WHIP(-15),
    PADDLE(-5),
    PRAISE(10),
    SHOCK(-20),
    HAND(-3),
    SCOLD(-5),
    THREATEN(-8);

    /** Base mood change from this discipline type */
    public final int moodChange;

    DisciplineType(int moodChange) {
        this.moodChange = moodChange;
    }

    /** Whether this is a punishment (vs positive reinforcement). */
    public boolean isPunishment() {
        // Every type except PRAISE counts as punishment, including the verbal SCOLD and THREATEN.
        return this != PRAISE;
    }

    /** Whether this is a verbal (non-physical) action. */
    public boolean isVerbal() {
        return this == PRAISE || this == SCOLD || this == THREATEN;
    }

    public String getDialogueKey() {
        // The key is built from the constant name, e.g. THREATEN gives "action.threaten", so
        // renaming a constant changes its key.
        return "action." + name().toLowerCase();
    }
}
