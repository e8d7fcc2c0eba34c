package com.renmevio.remake.personality;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.v2.blocks.PetBedBlock;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Prison cell quality levels.
 *
 * <p>Determines happiness modifier for NPCs based on their cell's conditions.
 *
 * <ul>
 *   <li>LUXURY: Bed + carpet + good light (happiness: +5)</li>
 *   <li>STANDARD: Average quality (happiness: 0)</li>
 *   <li>DUNGEON: No bed + dark (happiness: -5)</li>
 * </ul>
 *
 * @see CellDataV2
 */
public enum CellQuality {

    LUXURY(5f),
    STANDARD(0f),
    DUNGEON(-5f);

    public final float moodModifier;

    CellQuality(float moodModifier) {
        this.moodModifier = moodModifier;
    }

    /** Radius to scan for furniture (beds, carpet). */
    public static final int DETECTION_RADIUS = 5;

    /** Light level threshold for comfortable cells. */
    public static final int LIGHT_LUXURY_THRESHOLD = 10;

    /** Light level threshold for dungeon (very dark) cells. */
    public static final int LIGHT_DUNGEON_THRESHOLD = 5;

    /**
     * Evaluate the quality of a cell at the given position.
     *
     * <p>Uses a two-path approach:
     * <ul>
     *   <li><b>CellDataV2 path:</b> reads stored bed/petBed lists and scans the
     *       interior footprint for carpet blocks only.</li>
     *   <li><b>Fallback path:</b> when no CellDataV2 is available, falls back to
     *       a bounding-box scan for beds, pet beds and carpet.</li>
     * </ul>
     *
     * @param homePos Center position of the cell
     * @param level   Server level
     * @param cell    The CellDataV2 registered for this cell (may be null)
     * @return Cell quality assessment
     */
    public static CellQuality evaluate(BlockPos homePos, Level level, @Nullable CellDataV2 cell) {
        // A missing position or level gives the neutral STANDARD (modifier 0) instead of failing.
        if (homePos == null || level == null) {
            return STANDARD;
        }

        boolean hasBed = false;
        boolean hasPetBed = false;
        boolean hasCarpet = false;

        if (cell != null) {
            // V2 path: read stored bed/petBed lists, scan interior for carpet only
            hasBed = !cell.getBeds().isEmpty();
            // On this path beds come only from the stored lists. Bed blocks standing in the world
            // are not scanned, so an unregistered bed does not count.
            hasPetBed = !cell.getPetBeds().isEmpty();

            // Scan interior footprint for carpet blocks only
            BlockPos corner1 = homePos.m_7918_(-DETECTION_RADIUS, -1, -DETECTION_RADIUS);
            // The carpet scan uses y offsets -1 and 0 only, narrower than the -1 to 2 of the
            // fallback path.
            BlockPos corner2 = homePos.m_7918_(DETECTION_RADIUS, 0, DETECTION_RADIUS);

            for (BlockPos pos : BlockPos.m_121940_(corner1, corner2)) {
                if (level.m_8055_(pos).m_60734_() instanceof CarpetBlock) {
                    hasCarpet = true;
                    // Only the presence of a carpet matters, so the first one found ends the scan.
                    break;
                }
            }
        } else {
            // Fallback path: bounding-box scan around the position
            BlockPos corner1 = homePos.m_7918_(-DETECTION_RADIUS, -1, -DETECTION_RADIUS);
            BlockPos corner2 = homePos.m_7918_(DETECTION_RADIUS, 2, DETECTION_RADIUS);

            for (BlockPos pos : BlockPos.m_121940_(corner1, corner2)) {
                BlockState state = level.m_8055_(pos);
                Block block = state.m_60734_();

                if (block instanceof BedBlock) {
                    hasBed = true;
                }

                if (block instanceof PetBedBlock) {
                    hasPetBed = true;
                }

                if (block instanceof CarpetBlock) {
                    hasCarpet = true;
                }

                // Early exit: found bed and carpet, no need to keep scanning
                if (hasBed && hasCarpet) {
                    // Stopping here cannot change the result. Once a bed is found, hasPetBed no
                    // longer affects either branch below, so a pet bed missed after this point is
                    // harmless.
                    break;
                }
            }
        }

        // Get block light level at cell center
        int lightLevel = level.m_45517_(LightLayer.BLOCK, homePos);

        // Determine quality
        if (hasBed && hasCarpet && lightLevel > LIGHT_LUXURY_THRESHOLD) {
            // Both light checks are strict. Block light 11 or more counts as luxurious; exactly 10
            // stays STANDARD. A pet bed does not count as a bed here.
            return LUXURY;
        } else if (!hasBed && !hasPetBed && lightLevel < LIGHT_DUNGEON_THRESHOLD) {
            // DUNGEON needs block light of 4 or less and neither kind of bed. A pet bed alone
            // keeps a dark cell at STANDARD.
            return DUNGEON;
        }

        return STANDARD;
    }

    /**
     * Convenience overload: evaluate without CellDataV2 (triggers fallback path).
     *
     * @param homePos Center position of the cell
     * @param level   Server level
     * @return Cell quality assessment
     */
    public static CellQuality evaluate(BlockPos homePos, Level level) {
        // Passing a null cell forces the block-scan fallback for beds and pet beds.
        return evaluate(homePos, level, null);
    }
}
