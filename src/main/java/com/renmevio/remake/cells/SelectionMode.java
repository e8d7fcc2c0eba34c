package com.renmevio.remake.cells;

/**
 * Modes for position selection.
 */
public enum SelectionMode {
    /**
     * Declaration order fixes ordinal() and values(); reordering changes both.
     */
    SET_SPAWN,
    SET_DELIVERY,
    SET_DISGUISE,
}
