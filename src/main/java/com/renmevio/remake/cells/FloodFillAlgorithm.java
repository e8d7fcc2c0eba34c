package com.renmevio.remake.cells;

import com.renmevio.remake.v2.blocks.PetBedBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * Server-side flood fill algorithm for cell core interior detection.
 * Explores 6-connected neighbors from any passable face of the core.
 *
 * Uses BFS (breadth-first search). Boundary: solid blocks, doors.
 */
public final class FloodFillAlgorithm {

    /** Maximum allowed interior volume (blocks). */
    static final int MAX_VOLUME = 1200;

    /** Minimum interior volume to be considered a valid enclosure. */
    static final int MIN_VOLUME = 2;

    /** Maximum bounding box X dimension. */
    static final int MAX_X = 12;
    /** Maximum bounding box Y dimension. */
    static final int MAX_Y = 8;
    /** Maximum bounding box Z dimension. */
    static final int MAX_Z = 12;

    private FloodFillAlgorithm() {
        // Static utility, no instantiation
    }

    /**
     * Run the flood fill algorithm from the given core position.
     * Tries all 6 directions from the core and returns the smallest
     * valid interior found.
     *
     * @param level The server level
     * @param corePos The core block position (in the wall)
     * @return FloodFillResult with interior blocks and detected features
     */
    public static FloodFillResult tryFill(Level level, BlockPos corePos) {
        // Stays null until some face yields a region that passes every check; still null after the
        // loop means every face failed.
        Set<BlockPos> bestInterior = null;
        Direction bestDirection = null;

        // Try each face of the core as a potential interior entry point
        for (Direction dir : Direction.values()) {
            // The start is the core's neighbour on this face, so the core can sit inside the wall
            // and be entered from either side.
            BlockPos start = corePos.m_121945_(dir);
            BlockState startState = level.m_8055_(start);

            // Only try passable blocks as start (air, non-solid blocks, etc.)
            if (!isPassable(startState)) {
                continue;
            }

            // Each face runs its own BFS, so one room reached from two faces is explored twice (at
            // most six fills per call).
            Set<BlockPos> interior = bfs(level, start, corePos);

            if (interior == null) {
                // Exceeded volume/bounds limits — skip this direction
                continue;
            }

            // Minimum area check
            if (interior.size() < MIN_VOLUME) {
                continue;
            }

            // Keep the smallest valid interior
            if (bestInterior == null || interior.size() < bestInterior.size()) {
                bestInterior = interior;
                bestDirection = dir;
            }
        }

        // Diagnostics run only when nothing qualified, so a successful call never pays for the
        // second pass.
        if (bestInterior == null) {
            // Determine the most useful error message based on what was encountered:
            // - No passable start found at all → not_enclosed
            // - Volume exceeded in some direction (tooLarge) → not_enclosed (room too big)
            // - Region fits the volume but exceeded bounds → out_of_bounds
            // - Found passable start but too small → too_small

            boolean anyPassable = false;
            // Several flags can be set at once; the checks below decide the message by priority:
            // too large, then out of bounds, then too small.
            boolean hadTooLarge = false;
            boolean hadBoundsError = false;
            boolean hadTooSmall = false;

            for (Direction dir : Direction.values()) {
                BlockPos start = corePos.m_121945_(dir);
                BlockState startState = level.m_8055_(start);

                if (!isPassable(startState)) {
                    continue;
                }
                anyPassable = true;

                // Re-run this direction without the bounds check
                Set<BlockPos> result = bfsDiagnostic(level, start, corePos);
                // Same traversal as bfs minus the bounds check. So a non-null result with at least
                // MIN_VOLUME blocks means bfs must have failed on bounds.
                if (result == null) {
                    // null = exceeded volume
                    hadTooLarge = true;
                } else if (result.size() < MIN_VOLUME) {
                    hadTooSmall = true;
                } else {
                    // Fits the volume, so the bounds must have been exceeded
                    hadBoundsError = true;
                }
            }

            if (!anyPassable) {
                return FloodFillResult.failure("msg.renmevio.cell_core.not_enclosed");
            }

            // If at least one direction hit the volume limit → room too big → not_enclosed
            if (hadTooLarge) {
                return FloodFillResult.failure("msg.renmevio.cell_core.not_enclosed");
            }

            // Bounds exceeded → out_of_bounds is a more helpful error than too_small
            if (hadBoundsError) {
                return FloodFillResult.failure("msg.renmevio.cell_core.out_of_bounds");
            }

            // All passable regions were too small
            if (hadTooSmall) {
                return FloodFillResult.failure("msg.renmevio.cell_core.too_small");
            }

            return FloodFillResult.failure("msg.renmevio.cell_core.not_enclosed");
        }

        // Detect features
        Set<BlockPos> walls = findWalls(level, bestInterior, corePos);
        // Walls are computed before feature detection because doors, anchors and wall-mounted
        // redstone are looked for only there.
        List<BlockPos> beds = new ArrayList<>();
        List<BlockPos> petBeds = new ArrayList<>();
        List<BlockPos> anchors = new ArrayList<>();
        List<BlockPos> doors = new ArrayList<>();
        List<BlockPos> linkedRedstone = new ArrayList<>();

        detectFeatures(level, bestInterior, walls, beds, petBeds, anchors, doors, linkedRedstone);

        return FloodFillResult.success(
            bestInterior, walls, bestDirection,
            beds, petBeds, anchors, doors, linkedRedstone
        );
    }

    /**
     * BFS flood fill from start position.
     * Returns null if volume or bounds limits are exceeded.
     *
     * @param level Server level
     * @param startPos Starting position (must be passable)
     * @param corePos Core position (blocked)
     * @return Set of interior BlockPos, or null if limits exceeded
     */
    private static Set<BlockPos> bfs(Level level, BlockPos startPos, BlockPos corePos) {
        // visited is also the returned interior; blocks are marked on enqueue, so each enters the
        // queue at most once.
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();

        // The start is added without a passability check; tryFill only passes passable starts.
        visited.add(startPos);
        queue.add(startPos);

        // Track bounding box
        int minX = startPos.m_123341_(), maxX = startPos.m_123341_();
        int minY = startPos.m_123342_(), maxY = startPos.m_123342_();
        int minZ = startPos.m_123343_(), maxZ = startPos.m_123343_();

        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();

            for (Direction dir : Direction.values()) {
                BlockPos neighbor = current.m_121945_(dir);

                // Never cross the core
                if (neighbor.equals(corePos)) {
                    // Excluding the core keeps the fill from leaking through it to the other side
                    // and keeps it out of the interior.
                    continue;
                }

                // Already visited
                if (visited.contains(neighbor)) {
                    // Checked before reading the block so already-included blocks cost no lookup.
                    continue;
                }

                // Check that the position is loaded
                if (!level.m_46749_(neighbor)) {
                    // Treat unloaded positions as boundary (stop exploration here)
                    continue;
                }

                BlockState state = level.m_8055_(neighbor);

                if (!isPassable(state)) {
                    // Solid wall — boundary
                    continue;
                }

                // Passable — include in interior
                visited.add(neighbor);

                // Volume check
                if (visited.size() > MAX_VOLUME) {
                    // Fails as soon as the count reaches MAX_VOLUME + 1 (1201), without finishing
                    // the region.
                    return null; // Exceeded
                }

                // Update bounding box
                minX = Math.min(minX, neighbor.m_123341_());
                maxX = Math.max(maxX, neighbor.m_123341_());
                minY = Math.min(minY, neighbor.m_123342_());
                maxY = Math.max(maxY, neighbor.m_123342_());
                minZ = Math.min(minZ, neighbor.m_123343_());
                maxZ = Math.max(maxZ, neighbor.m_123343_());

                // Bounds check (incremental — stop as soon as bounds exceeded)
                if (maxX - minX + 1 > MAX_X ||
                    maxY - minY + 1 > MAX_Y ||
                    maxZ - minZ + 1 > MAX_Z) {
                    // Span is inclusive: x from 10 to 21 is 12 blocks and allowed; one block at x
                    // = 22 makes 13 and fails.
                    return null; // Exceeded
                }

                queue.add(neighbor);
            }
        }

        // Always contains at least startPos, so size is 1 or more.
        return visited;
    }

    /**
     * BFS flood fill for diagnostic purposes.
     * Same as bfs() but without the bounds check, allowing tryFill to
     * distinguish "too_small" from "out_of_bounds".
     *
     * <p>Returns null only when the volume limit is exceeded.
     */
    private static Set<BlockPos> bfsDiagnostic(Level level, BlockPos startPos, BlockPos corePos) {
        // With no bounds check, a long open corridor runs until it fills or passes MAX_VOLUME.
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();

        visited.add(startPos);
        queue.add(startPos);

        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();

            for (Direction dir : Direction.values()) {
                BlockPos neighbor = current.m_121945_(dir);

                if (neighbor.equals(corePos) || visited.contains(neighbor)) continue;
                if (!level.m_46749_(neighbor)) continue;

                BlockState state = level.m_8055_(neighbor);
                if (!isPassable(state)) continue;

                visited.add(neighbor);

                if (visited.size() > MAX_VOLUME) return null;

                queue.add(neighbor);
            }
        }

        return visited;
    }

    /**
     * Find boundary blocks surrounding the interior.
     * These are the blocks that form the walls of the enclosure.
     */
    private static Set<BlockPos> findWalls(Level level, Set<BlockPos> interior, BlockPos corePos) {
        // Walls come from adjacency alone. Every non-interior neighbour counts, including unloaded
        // positions where the fill stopped.
        Set<BlockPos> walls = new HashSet<>();

        // The core itself is a wall
        walls.add(corePos);

        for (BlockPos pos : interior) {
            for (Direction dir : Direction.values()) {
                BlockPos neighbor = pos.m_121945_(dir);
                // The core is excluded here because it is already added above.
                if (!interior.contains(neighbor) && !neighbor.equals(corePos)) {
                    // Adjacent non-interior, non-core block is a wall
                    walls.add(neighbor);
                }
            }
        }

        return walls;
    }

    /**
     * Scan interior and walls for special features.
     */
    private static void detectFeatures(Level level,
            Set<BlockPos> interior, Set<BlockPos> walls,
            List<BlockPos> beds, List<BlockPos> petBeds,
            List<BlockPos> anchors, List<BlockPos> doors,
            List<BlockPos> linkedRedstone) {

        // Scan interior for beds + pet beds
        for (BlockPos pos : interior) {
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();

            // Beds: only record the HEAD part to avoid duplicates
            if (block instanceof BedBlock) {
                // A bed spans two blocks; only the head is recorded, so a bed whose head lies
                // outside the interior is not found.
                if (state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                    beds.add(pos.m_7949_());
                }
            }

            // PetBedBlock: interior only
            if (block instanceof PetBedBlock) {
                petBeds.add(pos.m_7949_());
            }
        }

        // Scan walls for doors, anchors, buttons, levers
        for (BlockPos pos : walls) {
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();

            // Doors: only record the lower half to avoid duplicates
            if (block instanceof DoorBlock) {
                // A door whose lower half is not a wall block is not recorded.
                if (state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER) {
                    doors.add(pos.m_7949_());
                }
            }

            // TrapDoorBlock
            if (block instanceof TrapDoorBlock) {
                // Trapdoors and fence gates are single blocks, so no half filter is needed.
                doors.add(pos.m_7949_());
            }

            // FenceGateBlock
            if (block instanceof FenceGateBlock) {
                doors.add(pos.m_7949_());
            }

            // Anchors (chains)
            if (block instanceof ChainBlock) {
                anchors.add(pos.m_7949_());
            }

            // Redstone-linked: buttons and levers on walls
            if (block instanceof ButtonBlock || block instanceof LeverBlock) {
                // Walls and interior are disjoint by construction, so this scan and the interior
                // scan below never record the same position twice.
                linkedRedstone.add(pos.m_7949_());
            }
        }

        // Also scan interior for buttons/levers
        for (BlockPos pos : interior) {
            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();
            if (block instanceof ButtonBlock || block instanceof LeverBlock) {
                linkedRedstone.add(pos.m_7949_());
            }
        }
    }

    /**
     * Check if a block is passable (can be part of the interior).
     * Passable if: air, beds, or blocks that don't pass the solidity check.
     * Doors, trapdoors and fence gates are never passable.
     */
    private static boolean isPassable(BlockState state) {
        // Air is always passable
        if (state.m_60795_()) {
            // Air is accepted before any block-type checks.
            return true;
        }

        Block block = state.m_60734_();

        // Doors, trapdoors and fence gates form the boundary
        if (block instanceof DoorBlock || block instanceof TrapDoorBlock || block instanceof FenceGateBlock) {
            // Checked before solidity so these blocks always stop the fill, whatever their state.
            return false; // Doors are boundaries, not interior
        }

        // Beds are passable (they ARE interior features)
        if (block instanceof BedBlock) {
            // Accepted before the solidity check so beds become interior and detectFeatures can
            // find them there.
            return true;
        }

        // Non-solid blocks are passable
        return !state.m_280296_();
    }
}
