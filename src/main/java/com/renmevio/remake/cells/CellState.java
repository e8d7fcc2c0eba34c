package com.renmevio.remake.cells;

/**
 * State of the cell/rescue system.
 */
public enum CellState {
    /**
     * Normal detention state.
     */
    INTACT("intact"),

    /**
     * Cell has been compromised but prisoner is still contained.
     */
    BREACHED("breached"),

    /**
     * Complete breach. This is a terminal state.
     */
    COMPROMISED("compromised");

    private final String serializedName;

    CellState(String serializedName) {
        this.serializedName = serializedName;
    }

    /**
     * Get the serialized name for NBT storage.
     *
     * @return String representation for NBT
     */
    public String getSerializedName() {
        return serializedName;
    }

    /**
     * Parse a CellState from its serialized name.
     *
     * @param name The serialized name
     * @return The matching state, or INTACT if not found
     */
    public static CellState fromString(String name) {
        for (CellState state : values()) {
            // Matching ignores case, so "BREACHED" and "breached" both parse.
            if (state.serializedName.equalsIgnoreCase(name)) {
                return state;
            }
        }
        // Unknown names fall back to INTACT instead of throwing. A null name also lands here,
        // because equalsIgnoreCase(null) is false.
        return INTACT;
    }
}
