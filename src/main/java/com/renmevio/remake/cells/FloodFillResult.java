/*
 * Holds the immutable outcome of a cell-interior flood fill. A success carries the interior cells,
 * the wall cells around them, the core face the fill entered through, and the feature positions
 * found. A failure carries only a message key. Both factories go through the private constructor,
 * which wraps every collection in a read-only view. A failure stores empty collections and a null
 * face, so callers should check isSuccess before reading the contents.
 */
package com.renmevio.remake.cells;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * Result of a flood fill algorithm execution.
 * Contains the interior blocks and detected features.
 */
public class FloodFillResult {

    private final boolean success;
    @Nullable private final String errorKey;
    private final Set<BlockPos> interior;
    private final Set<BlockPos> walls;
    /**
     * On a success this is the face of the core whose neighbour started the chosen fill; failure()
     * always leaves it null.
     */
    @Nullable private final Direction interiorFace;
    private final List<BlockPos> beds;
    private final List<BlockPos> petBeds;
    private final List<BlockPos> anchors;
    private final List<BlockPos> doors;
    private final List<BlockPos> linkedRedstone;

    private FloodFillResult(boolean success, @Nullable String errorKey,
                            Set<BlockPos> interior, Set<BlockPos> walls,
                            @Nullable Direction interiorFace,
                            List<BlockPos> beds, List<BlockPos> petBeds,
                            List<BlockPos> anchors, List<BlockPos> doors,
                            List<BlockPos> linkedRedstone) {
        this.success = success;
        this.errorKey = errorKey;
        // unmodifiableSet and unmodifiableList return views, not copies, so the caller should not
        // change the collections it passes in after construction.
        this.interior = Collections.unmodifiableSet(interior);
        this.walls = Collections.unmodifiableSet(walls);
        this.interiorFace = interiorFace;
        this.beds = Collections.unmodifiableList(beds);
        this.petBeds = Collections.unmodifiableList(petBeds);
        this.anchors = Collections.unmodifiableList(anchors);
        this.doors = Collections.unmodifiableList(doors);
        this.linkedRedstone = Collections.unmodifiableList(linkedRedstone);
    }

    public static FloodFillResult success(Set<BlockPos> interior, Set<BlockPos> walls,
                                          Direction interiorFace,
                                          List<BlockPos> beds, List<BlockPos> petBeds,
                                          List<BlockPos> anchors, List<BlockPos> doors,
                                          List<BlockPos> linkedRedstone) {
        return new FloodFillResult(true, null, interior, walls, interiorFace,
                beds, petBeds, anchors, doors, linkedRedstone);
    }

    /**
     * The key is a translation key such as "msg.renmevio.cell_core.too_small". The empty
     * collections mean the getters on a failure return empty results rather than null.
     */
    public static FloodFillResult failure(String errorKey) {
        return new FloodFillResult(false, errorKey,
                Collections.emptySet(), Collections.emptySet(), null,
                Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList());
    }

    // Accessors

    public boolean isSuccess() { return success; }
    /**
     * This is null for every result built by success() and non-null for failure() unless null is
     * passed in.
     */
    @Nullable public String getErrorKey() { return errorKey; }
    public Set<BlockPos> getInterior() { return interior; }
    public Set<BlockPos> getWalls() { return walls; }
    @Nullable public Direction getInteriorFace() { return interiorFace; }
    public List<BlockPos> getBeds() { return beds; }
    public List<BlockPos> getPetBeds() { return petBeds; }
    public List<BlockPos> getAnchors() { return anchors; }
    public List<BlockPos> getDoors() { return doors; }
    public List<BlockPos> getLinkedRedstone() { return linkedRedstone; }
}
