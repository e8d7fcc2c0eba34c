package com.renmevio.remake.prison;

/**
 * State of an immersive prison prisoner.
 *
 * - FREE:        Player can be captured
 * - CAPTURED:    Player is captive but no cell assigned yet
 * - IMPRISONED:  Player is in a cell
 * - WORKING:     Player is outside the cell doing labor
 * - PROTECTED:   Temporary immunity from capture
 */
public enum PrisonerState {

    /**
     * Player is free and can be targeted for capture.
     */
    FREE(false, false, false),

    /**
     * Player is captured but not yet assigned a cell.
     */
    CAPTURED(true, false, true),

    /**
     * Player is imprisoned in a cell.
     */
    IMPRISONED(true, false, true),

    /**
     * Player is working outside their cell.
     */
    WORKING(true, false, true),

    /**
     * Temporary immunity.
     * Player is free but cannot be captured.
     */
    PROTECTED(false, true, false);

    // =====================================
    // STATE PROPERTIES
    // =====================================

    private final boolean imprisoned;
    /**
     * Named with a trailing underscore because protected is a Java keyword.
     */
    private final boolean protected_;
    private final boolean captive;

    /**
     * The arguments are in the order imprisoned, protected_, captive. The constants pass them by
     * position, so reordering them here changes every state's flags. Constant names are written to
     * saves by PrisonerRecord, so renaming one makes old records load as FREE.
     */
    PrisonerState(boolean imprisoned, boolean protected_, boolean captive) {
        this.imprisoned = imprisoned;
        this.protected_ = protected_;
        this.captive = captive;
    }

    /**
     * Returns true if the player is in prison (CAPTURED, IMPRISONED, or WORKING).
     */
    public boolean isImprisoned() {
        return imprisoned;
    }

    /**
     * Returns true if the player has temporary protection.
     * Only PROTECTED state grants protection.
     */
    public boolean isProtected() {
        // Only PROTECTED sets this flag. A FREE record with a future expiry still reports false
        // here, unlike PrisonerRecord.isProtected.
        return protected_;
    }

    /**
     * Returns true if the player is currently captive
     * (CAPTURED, IMPRISONED, or WORKING).
     */
    public boolean isCaptive() {
        return captive;
    }

    /**
     * Returns true if the player can be captured.
     * Only FREE state allows capture.
     */
    public boolean isTargetable() {
        // Tests the state only. PrisonerRecord.isTargetable adds the protection expiry check.
        return this == FREE;
    }

    /**
     * Returns true if the player is in a cell.
     */
    public boolean isInCell() {
        // Only IMPRISONED counts as in a cell; WORKING does not.
        return this == IMPRISONED;
    }

    /**
     * Returns true if the player is doing labor.
     */
    public boolean isWorking() {
        return this == WORKING;
    }
}
