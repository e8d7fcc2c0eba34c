package com.renmevio.remake.cells;

/**
 * Types of markers in a Cell (Prison).
 *
 * Marker classification:
 * <ul>
 *   <li><b>Cell markers</b> (position-linked):
 *       WALL, ANCHOR, BED, DOOR, DELIVERY.</li>
 *   <li><b>Structure markers</b>:
 *       ENTRANCE, PATROL, LOOT, SPAWNER, TRADER_SPAWN, MAID_SPAWN,
 *       MERCHANT_SPAWN.</li>
 * </ul>
 */
public enum MarkerType {

    // ===== CELL MARKERS =====
    @Deprecated WALL("wall", true),
    @Deprecated ANCHOR("anchor", true),
    @Deprecated BED("bed", true),
    @Deprecated DOOR("door", true),
    @Deprecated DELIVERY("delivery", true),

    // ===== STRUCTURE MARKERS =====
    ENTRANCE("entrance", false),
    PATROL("patrol", false),
    LOOT("loot", false),
    SPAWNER("spawner", false),
    TRADER_SPAWN("trader_spawn", false),
    MAID_SPAWN("maid_spawn", false),
    MERCHANT_SPAWN("merchant_spawn", false);

    /**
     * Matched case-insensitively by fromString.
     */
    private final String serializedName;
    private final boolean cellMarker;

    MarkerType(String serializedName, boolean cellMarker) {
        this.serializedName = serializedName;
        this.cellMarker = cellMarker;
    }

    public String getSerializedName() {
        return serializedName;
    }

    /**
     * Is this a cell-level marker?
     */
    public boolean isCellMarker() {
        return cellMarker;
    }

    /**
     * Is this a structure-level marker?
     */
    public boolean isStructureMarker() {
        return !cellMarker;
    }

    /**
     * Is this a position-linked marker?
     * Alias for isCellMarker().
     */
    public boolean isLinkedPosition() {
        // Same value as isCellMarker(), so the two can never disagree.
        return cellMarker;
    }

    public static MarkerType fromString(String name) {
        for (MarkerType type : values()) {
            // equalsIgnoreCase returns false for null, so a null name falls through to the
            // default.
            if (type.serializedName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        // Unknown or null names silently become ENTRANCE rather than raising an error.
        return ENTRANCE; // Default to ENTRANCE
    }

    /**
     * Cycle to the next structure marker type.
     * Cycles: ENTRANCE -> PATROL -> LOOT -> SPAWNER -> TRADER_SPAWN -> MAID_SPAWN -> MERCHANT_SPAWN -> ENTRANCE
     */
    public MarkerType nextStructureType() {
        return switch (this) {
            case ENTRANCE -> PATROL;
            case PATROL -> LOOT;
            case LOOT -> SPAWNER;
            case SPAWNER -> TRADER_SPAWN;
            case TRADER_SPAWN -> MAID_SPAWN;
            case MAID_SPAWN -> MERCHANT_SPAWN;
            case MERCHANT_SPAWN -> ENTRANCE;
            // Reached only by cell markers, which jump to ENTRANCE.
            default -> ENTRANCE;
        };
    }

    /**
     * Get all structure marker types.
     */
    public static MarkerType[] structureTypes() {
        // A new array is built on each call, so callers may modify it. Its order matches the
        // nextStructureType cycle.
        return new MarkerType[] { ENTRANCE, PATROL, LOOT, SPAWNER, TRADER_SPAWN, MAID_SPAWN, MERCHANT_SPAWN };
    }
}
