package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.blocks.entity.MarkerBlockEntity;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.MarkerType;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Cell Management Component for EntityKidnapper.
 *
 * <p>Handles all cell-related functionality including:
 * <ul>
 *   <li>Cell detection via CellRegistryV2</li>
 *   <li>Patrol markers (3D patrol points)</li>
 *   <li>Breach detection reactions</li>
 * </ul>
 */
public class KidnapperCellManager {

    private final ICellHost host;

    public KidnapperCellManager(ICellHost host) {
        this.host = host;
    }

    // ========== CELL REGISTRY INTEGRATION (CellRegistryV2) ==========

    /**
     * Find the cell containing a specific prisoner.
     *
     * @param prisonerId The UUID of the prisoner to search for
     * @return CellDataV2 containing the prisoner, or null if not found
     */
    @Nullable
    public CellDataV2 findCellContainingPrisoner(UUID prisonerId) {
        // Off the server there is no registry to ask, so the lookup returns null instead of
        // failing.
        if (host.level() instanceof ServerLevel serverLevel) {
            CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
            return registry.findCellByPrisoner(prisonerId);
        }
        return null;
    }

    /**
     * Get nearby occupied cells.
     * Used to find cells with captives to guard.
     *
     * @return List of occupied cells within 32 blocks
     */
    public List<CellDataV2> getNearbyCellsWithPrisoners() {
        // Never returns null: the list is empty on the client or when no nearby cell holds a
        // prisoner.
        List<CellDataV2> result = new ArrayList<>();
        if (host.level() instanceof ServerLevel serverLevel) {
            CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
            // 32.0 is the search radius handed to the registry; cells without prisoners are
            // filtered out only after the query.
            List<CellDataV2> nearbyCells = registry.findCellsNear(host.blockPosition(), 32.0);
            for (CellDataV2 cell : nearbyCells) {
                if (cell.isOccupied()) {
                    result.add(cell);
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Check if a position is inside a cell using registry data.
     *
     * @param pos The position to check
     * @param cell The cell to check against
     * @return true if the position is inside the cell
     */
    public boolean isInsideCell(BlockPos pos, CellDataV2 cell) {
        // Use wall bounding box with a 1-block margin
        java.util.Set<BlockPos> walls = cell.getWallBlocks();
        // A cell with no recorded walls falls back to a sphere around its core position.
        if (walls.isEmpty()) {
            // Fallback: use 5-block radius from core position
            BlockPos spawn = cell.getCorePos();
            // The distance is squared, so 25.0 is a 5-block radius: an offset of 3 and 4 gives 9 +
            // 16 = 25 and still counts as inside.
            double distSq = pos.m_123331_(spawn);
            return distSq <= 25.0; // 5 block radius
        }

        // Bounds start at the opposite extremes so the first wall sets them. The walls set is
        // non-empty here, so no bound keeps its starting value. Every side gets a 1-block margin
        // except the top, which gets 3: walls spanning y 64..68 accept y 63..71.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos wall : walls) {
            minX = Math.min(minX, wall.m_123341_());
            minY = Math.min(minY, wall.m_123342_());
            minZ = Math.min(minZ, wall.m_123343_());
            maxX = Math.max(maxX, wall.m_123341_());
            maxY = Math.max(maxY, wall.m_123342_());
            maxZ = Math.max(maxZ, wall.m_123343_());
        }

        // Check if pos is within the wall bounds plus margin
        return pos.m_123341_() >= minX - 1 && pos.m_123341_() <= maxX + 1 &&
               pos.m_123342_() >= minY - 1 && pos.m_123342_() <= maxY + 3 && // Allow for ceiling
               pos.m_123343_() >= minZ - 1 && pos.m_123343_() <= maxZ + 1;
    }

    // ---------------------------------------------------------------
    //  Patrol markers
    // ---------------------------------------------------------------

    /**
     * Return all PATROL marker block entities within {@code radius} blocks
     * of the kidnapper, searched across loaded chunks.
     *
     * @param radius Search radius in blocks
     * @return List of patrol marker positions (empty if none found)
     */
    public List<BlockPos> getNearbyPatrolMarkers(int radius) {
        List<BlockPos> result = new ArrayList<>();
        if (!(host.level() instanceof ServerLevel serverLevel)) return result;

        BlockPos center = host.blockPosition();
        // Rounds the block radius up to whole chunks. Radius 16 gives 1, radius 17 gives 2, and
        // radius 0 scans only the centre chunk.
        int chunkRadius = (radius + 15) >> 4;
        // A shift by 4 floors toward negative infinity, so x = -1 maps to chunk -1 rather than 0.
        int centerCX = center.m_123341_() >> 4;
        int centerCZ = center.m_123343_() >> 4;

        for (int cx = centerCX - chunkRadius; cx <= centerCX + chunkRadius; cx++) {
            for (int cz = centerCZ - chunkRadius; cz <= centerCZ + chunkRadius; cz++) {
                LevelChunk chunk = serverLevel.m_7726_().m_7131_(cx, cz);
                // Null chunks are skipped, and markers inside them are not reported.
                if (chunk == null) continue;
                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (be instanceof MarkerBlockEntity marker
                            && marker.getMarkerType() == MarkerType.PATROL) {
                        BlockPos pos = be.m_58899_();
                        // The square of chunks overshoots the circle, so each marker is checked
                        // again against the exact squared radius. The double cast keeps radius *
                        // radius from overflowing int.
                        if (center.m_123331_(pos) <= (double) radius * radius) {
                            result.add(pos);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Called when a breach in a cell wall is detected near the kidnapper.
     * If the breached cell is occupied or is the kidnapper's structure, investigate immediately.
     *
     * @param breachPos The position where the breach was detected
     * @param cellId The UUID of the cell that was breached
     */
    public void onCellBreach(BlockPos breachPos, UUID cellId) {
        // A breach with no cell id never triggers a reaction.
        if (cellId == null) return;

        // 1. Check if this is one of our cells (has a prisoner)
        boolean shouldReact = false;
        CellDataV2 cell = null;

        // Either condition alone is enough: the cell holds a prisoner, or its id equals the
        // kidnapper's associated structure. The structure test runs even when the registry cannot
        // be read.
        if (host.level() instanceof ServerLevel serverLevel) {
            CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
            cell = registry.getCell(cellId);

            if (cell != null && cell.isOccupied()) {
                shouldReact = true;
            }
        }

        // 2. Fallback: Check if it's the kidnapper's structure
        if (host.getAssociatedStructure() != null && host.getAssociatedStructure().equals(cellId)) {
            shouldReact = true;
        }

        if (shouldReact) {
            // The reaction runs in this order: path to the centre of the breached block at speed
            // 1.2, switch to ALERT, then shout to players within 20 blocks.
            RenmeVioMod.LOGGER.info("[KidnapperCellManager] {} detected wall breach at {}, investigating",
                host.getDamselName(), breachPos.m_123344_());

            // Move towards the breach
            host.getNavigation().m_26519_(
                breachPos.m_123341_() + 0.5,
                breachPos.m_123342_(),
                breachPos.m_123343_() + 0.5,
                1.2 // Run speed
            );

            // Transition to ALERT state to scan and react
            host.setCurrentState(KidnapperState.ALERT);

            // Shout warning
            host.talkToPlayersInRadius(EntityDialogueManager.DialogueCategory.CAPTURE_ESCAPE, 20);
        }
    }

    // ===== NBT PERSISTENCE =====

    /**
     * Save cell manager data to NBT.
     *
     * @param tag The compound tag to save to
     */
    public void saveToNBT(CompoundTag tag) {
        // No cell-specific NBT data to persist currently
    }

    /**
     * Load cell manager data from NBT.
     *
     * @param tag The compound tag to load from
     */
    public void loadFromNBT(CompoundTag tag) {
        // No cell-specific NBT data to load currently
    }
}
