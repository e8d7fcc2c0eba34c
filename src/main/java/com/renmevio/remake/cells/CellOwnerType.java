package com.renmevio.remake.cells;

/**
 * Cell ownership type.
 */
public enum CellOwnerType {
    /** Personal cell owned by a player */
    PLAYER("player"),
    /** Cell owned by a camp */
    CAMP("camp");

    private final String serializedName;

    /**
     * These names are what save writes for ownerType. Renaming one makes older saves load as
     * PLAYER.
     */
    CellOwnerType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String getSerializedName() {
        return serializedName;
    }

    /**
     * Deserialize from string.
     *
     * @param name The serialized name
     * @return The matching CellOwnerType, or PLAYER if not found
     */
    public static CellOwnerType fromString(String name) {
        // Matching ignores case. A null or unknown name matches nothing and falls through to
        // PLAYER.
        for (CellOwnerType type : values()) {
            if (type.serializedName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return PLAYER; // Default to PLAYER
    }
}
