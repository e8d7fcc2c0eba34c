package com.renmevio.remake.personality;

/**
 * Home types with different comfort levels.
 */
public enum HomeType {

    NONE(0),
    /**
     * CELL shares comfort 0 with NONE, so hasComfort() is false for it.
     */
    CELL(0),
    PET_BED(1),
    BED(2);

    /** Comfort level (0=none, 1=basic, 2=good) */
    public final int comfortLevel;

    HomeType(int comfortLevel) {
        this.comfortLevel = comfortLevel;
    }

    /** Whether this home type provides sleep/comfort. */
    public boolean hasComfort() {
        return comfortLevel > 0;
    }
}
