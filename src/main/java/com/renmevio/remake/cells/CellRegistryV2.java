package com.renmevio.remake.cells;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.CollarRegistry;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * V2 Cell Registry — Single source of truth for all cells in the world.
 *
 * Stored as SavedData. Maintains reverse indices for O(1)
 * lookups by wall position, interior position, and core position.
 */
public class CellRegistryV2 extends SavedData {

    private static final String DATA_NAME = "renmevio_cell_registry_v2";

    // ═══════════════════════════════════════════════════════════════════════════
    // Core Data
    // ═══════════════════════════════════════════════════════════════════════════

    /** Primary storage: CellID → CellData */
    private final Map<UUID, CellDataV2> cells = new ConcurrentHashMap<>();

    // ═══════════════════════════════════════════════════════════════════════════
    // Reverse Indices (rebuilt on load)
    // ═══════════════════════════════════════════════════════════════════════════

    /** Wall position → Cell ID (unbroken walls only) */
    private final Map<BlockPos, UUID> wallToCell = new ConcurrentHashMap<>();

    /** Interior position → Cell ID (for isInsideAnyCell) */
    private final Map<BlockPos, UUID> interiorToCell = new ConcurrentHashMap<>();

    /** Core position → Cell ID */
    private final Map<BlockPos, UUID> coreToCell = new ConcurrentHashMap<>();

    // ═══════════════════════════════════════════════════════════════════════════
    // Spatial Index
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Fast spatial lookup: ChunkPos → Set of Cell IDs whose core is in that
     * chunk.
     * Allows findCellsNear() to be O(cells in nearby chunks) instead of O(all
     * cells).
     */
    private final Map<ChunkPos, Set<UUID>> cellsByChunk = new ConcurrentHashMap<>();

    /**
     * Owner lookup: CampId → Set of Cell IDs.
     * Allows getCellsByCamp() to be O(1) instead of O(all cells).
     */
    private final Map<UUID, Set<UUID>> cellsByCamp = new ConcurrentHashMap<>();

    /** Breached wall position → Cell ID */
    private final Map<BlockPos, UUID> breachedToCell = new ConcurrentHashMap<>();

    /**
     * Cell reservations.
     * Prevents multiple kidnappers from using the same free cell simultaneously.
     * Key: Cell ID, Value: Reservation info (kidnapper UUID + expiry time)
     */
    private final Map<UUID, CellReservation> reservations = new ConcurrentHashMap<>();

    /**
     * Reservation data - holds reservation metadata for cell claiming.
     */
    private static class CellReservation {
        private final UUID kidnapperUUID;
        private final long expiryTime;

        public CellReservation(UUID kidnapperUUID, long expiryTime) {
            this.kidnapperUUID = kidnapperUUID;
            this.expiryTime = expiryTime;
        }

        public UUID getKidnapperUUID() {
            return kidnapperUUID;
        }

        public boolean isExpired(long currentTime) {
            // Expiry is inclusive: a reservation made at game time 1000 expires at 1600 and counts
            // as expired at exactly 1600, not only after it.
            return currentTime >= expiryTime;
        }
    }

    /** Reservation timeout in ticks (30 seconds) */
    private static final long RESERVATION_TIMEOUT_TICKS = 600;

    /** Time an offline prisoner may stay registered in a cell (30 minutes) */
    private static final long OFFLINE_TIMEOUT_MS = 1800000L;

    // ═══════════════════════════════════════════════════════════════════════════
    // Static Accessor
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Get the registry for a server level.
     * The registry is stored in the given level's SavedData.
     */
    public static CellRegistryV2 get(ServerLevel level) {
        // Loads the registry stored under DATA_NAME for this level, or builds an empty one when
        // none exists; each level gets its own independent instance.
        return level.m_8895_()
                .m_164861_(
                        CellRegistryV2::load,
                        CellRegistryV2::new,
                        DATA_NAME);
    }

    /**
     * Get the registry for a server (stored on the overworld).
     */
    public static CellRegistryV2 get(MinecraftServer server) {
        // Pins the registry to the same level that the PrisonerManager lookups below use, so calls
        // through this overload and the prisoner state stay on one level.
        return get(server.m_129783_());
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Cell Management
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Create and register a new cell from scan results.
     *
     * @param corePos The core block position
     * @param result  Scan result from FloodFillScanner
     * @param ownerId Optional owner (null for unclaimed)
     * @return The created cell
     */
    public CellDataV2 createCell(BlockPos corePos, FloodFillResult result, @Nullable UUID ownerId) {
        // The owner must be set before the indices are filled, because addToSpatialIndex reads the
        // owner to decide camp membership.
        CellDataV2 cell = new CellDataV2(corePos, result);
        if (ownerId != null) {
            cell.setOwnerId(ownerId);
        }

        // Add to main storage
        cells.put(cell.getId(), cell);

        // Update core index
        coreToCell.put(corePos.m_7949_(), cell.getId());

        // Update wall index
        for (BlockPos pos : cell.getWallBlocks()) {
            wallToCell.put(pos.m_7949_(), cell.getId());
        }

        // Update interior index
        for (BlockPos pos : cell.getInteriorBlocks()) {
            interiorToCell.put(pos.m_7949_(), cell.getId());
        }

        // Update spatial index
        addToSpatialIndex(cell);

        m_77762_();
        return cell;
    }

    /**
     * Register an existing cell (for migration or import).
     */
    public void registerExistingCell(CellDataV2 cell) {
        // An existing entry with the same id is replaced without clearing its old index entries.
        // Breached positions are not put into breachedToCell here.
        cells.put(cell.getId(), cell);
        coreToCell.put(cell.getCorePos().m_7949_(), cell.getId());

        for (BlockPos pos : cell.getWallBlocks()) {
            wallToCell.put(pos.m_7949_(), cell.getId());
        }

        for (BlockPos pos : cell.getInteriorBlocks()) {
            interiorToCell.put(pos.m_7949_(), cell.getId());
        }

        // Update spatial index
        addToSpatialIndex(cell);

        m_77762_();
    }

    /**
     * Remove a cell from the registry.
     */
    public void removeCell(UUID cellId) {
        // Removing from cells first means any index entry not yet cleared resolves to null through
        // the lookup methods.
        CellDataV2 cell = cells.remove(cellId);
        if (cell == null)
            return;

        // Clean up indices
        coreToCell.remove(cell.getCorePos());

        for (BlockPos pos : cell.getWallBlocks()) {
            wallToCell.remove(pos);
        }

        // Breach positions must be cleared as well, or getCellIdAtBreach would keep returning a
        // deleted cell's id.
        for (BlockPos pos : cell.getBreachedPositions()) {
            breachedToCell.remove(pos);
        }

        for (BlockPos pos : cell.getInteriorBlocks()) {
            interiorToCell.remove(pos);
        }

        // Remove from spatial index
        removeFromSpatialIndex(cell);

        // Remove any reservation for this cell
        reservations.remove(cellId);

        m_77762_();
    }

    /**
     * Re-scan a cell and update its geometry.
     */
    public void rescanCell(UUID cellId, FloodFillResult newResult) {
        CellDataV2 cell = cells.get(cellId);
        if (cell == null)
            return;

        // Remove old indices
        for (BlockPos pos : cell.getWallBlocks()) {
            wallToCell.remove(pos);
        }
        // Repaired breaches may sit in wallToCell, so both maps are cleared for the old breach
        // positions. Afterwards only the new walls and interior are indexed; no breach entries
        // remain for this cell.
        for (BlockPos pos : cell.getBreachedPositions()) {
            wallToCell.remove(pos); // Clear possible old breach mapping
            breachedToCell.remove(pos);
        }
        for (BlockPos pos : cell.getInteriorBlocks()) {
            interiorToCell.remove(pos);
        }

        // Remove from spatial index (positions changing)
        removeFromSpatialIndex(cell);

        // Update cell geometry
        cell.updateGeometry(newResult);

        // Add new indices
        for (BlockPos pos : cell.getWallBlocks()) {
            wallToCell.put(pos.m_7949_(), cellId);
        }
        for (BlockPos pos : cell.getInteriorBlocks()) {
            interiorToCell.put(pos.m_7949_(), cellId);
        }

        // Re-add to spatial index
        addToSpatialIndex(cell);

        m_77762_();
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Lookup Methods
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Get a cell by ID.
     */
    @Nullable
    public CellDataV2 getCell(UUID cellId) {
        return cells.get(cellId);
    }

    /**
     * Get a cell by core block position.
     */
    @Nullable
    public CellDataV2 getCellAtCore(BlockPos corePos) {
        UUID cellId = coreToCell.get(corePos);
        return cellId != null ? cells.get(cellId) : null;
    }

    /**
     * Get a cell by interior position (position inside the cell).
     * O(1) lookup using interior index.
     */
    @Nullable
    public CellDataV2 getCellContaining(BlockPos pos) {
        // Matches interior positions only; walls and the core return null. When cells share an
        // interior position, the last one indexed owns it.
        UUID cellId = interiorToCell.get(pos);
        return cellId != null ? cells.get(cellId) : null;
    }

    /**
     * Get a cell by wall position (position on a wall block).
     * O(1) lookup using wall index.
     */
    @Nullable
    public CellDataV2 getCellByWall(BlockPos pos) {
        UUID cellId = wallToCell.get(pos);
        return cellId != null ? cells.get(cellId) : null;
    }

    /**
     * Get the cell ID for an unbroken wall position.
     */
    @Nullable
    public UUID getCellIdAtWall(BlockPos pos) {
        return wallToCell.get(pos);
    }

    /**
     * Check if a position is inside any cell.
     * O(1) lookup using interior index.
     */
    public boolean isInsideAnyCell(BlockPos pos) {
        return interiorToCell.containsKey(pos);
    }

    /**
     * Get all cells.
     */
    public Collection<CellDataV2> getAllCells() {
        // This is a read-only live view, not a snapshot: it reflects cells added or removed later.
        return Collections.unmodifiableCollection(cells.values());
    }

    /**
     * Get cell count.
     */
    public int getCellCount() {
        return cells.size();
    }

    /**
     * Get all cells belonging to a specific camp.
     * O(1) lookup using camp index, then retrieval.
     */
    public List<CellDataV2> getCellsByCamp(UUID campId) {
        Set<UUID> cellIds = cellsByCamp.get(campId);
        if (cellIds == null) {
            return Collections.emptyList();
        }

        // The result is a fresh list, and ids whose cell is gone are skipped.
        List<CellDataV2> result = new ArrayList<>();
        for (UUID cellId : cellIds) {
            CellDataV2 cell = cells.get(cellId);
            if (cell != null) {
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * Find cells within a radius of a position.
     * Uses spatial index to only check nearby chunks.
     *
     * @param center The center position
     * @param radius The search radius in blocks
     * @return List of cells with core position within radius
     */
    public List<CellDataV2> findCellsNear(BlockPos center, double radius) {
        List<CellDataV2> nearby = new ArrayList<>();
        double radiusSq = radius * radius;

        // Calculate which chunks to check
        int chunkRadius = (int) Math.ceil(radius / 16.0) + 1;
        ChunkPos centerChunk = new ChunkPos(center);

        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                ChunkPos checkChunk = new ChunkPos(centerChunk.f_45578_ + dx, centerChunk.f_45579_ + dz);
                Set<UUID> cellsInChunk = cellsByChunk.get(checkChunk);
                if (cellsInChunk != null) {
                    for (UUID cellId : cellsInChunk) {
                        CellDataV2 cell = cells.get(cellId);
                        // Only the core position is measured, against the squared radius; walls
                        // and interior inside the radius do not count.
                        if (cell != null && cell.getCorePos().m_123331_(center) <= radiusSq) {
                            nearby.add(cell);
                        }
                    }
                }
            }
        }

        return nearby;
    }

    /**
     * Find a cell containing a specific prisoner.
     * O(cells) - use sparingly, consider maintaining prisoner->cell index if needed.
     *
     * @param prisonerId The prisoner UUID to search for
     * @return The cell containing this prisoner, or null if not found
     */
    @Nullable
    public CellDataV2 findCellByPrisoner(UUID prisonerId) {
        // Returns the first match in map iteration order.
        for (CellDataV2 cell : cells.values()) {
            if (cell.hasPrisoner(prisonerId)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Get cell by its custom name.
     * O(cells) - consider adding name index if needed for performance.
     *
     * @param name The cell name to search for
     * @return The first cell with matching name, or null if not found
     */
    @Nullable
    public CellDataV2 getCellByName(String name) {
        // A null or empty name never matches, so unnamed cells cannot be found this way.
        if (name == null || name.isEmpty()) {
            return null;
        }

        for (CellDataV2 cell : cells.values()) {
            if (name.equals(cell.getName())) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Get all cells owned by a specific player.
     *
     * @param ownerId The player UUID
     * @return List of owned cells (empty if none found)
     */
    public List<CellDataV2> getCellsByOwner(UUID ownerId) {
        if (ownerId == null) {
            return Collections.emptyList();
        }

        return cells.values().stream()
                .filter(c -> ownerId.equals(c.getOwnerId()))
                .collect(Collectors.toList());
    }

    /**
     * Count how many cells a player owns.
     *
     * @param ownerId The player UUID
     * @return Number of cells owned by this player
     */
    public int getCellCountOwnedBy(UUID ownerId) {
        if (ownerId == null) {
            return 0;
        }
        return (int) cells.values().stream()
                .filter(c -> ownerId.equals(c.getOwnerId()))
                .count();
    }

    /**
     * Get next cell ID in sequence for round-robin.
     *
     * @param currentId Current cell ID (null to start from first)
     * @return Next cell ID, or null if no cells
     */
    @Nullable
    public UUID getNextCellId(@Nullable UUID currentId) {
        if (cells.isEmpty())
            return null;

        // Get all cell IDs as list for ordered access
        List<UUID> ids = new ArrayList<>(cells.keySet());

        if (currentId == null) {
            return ids.get(0);
        }

        int index = ids.indexOf(currentId);
        if (index < 0 || index >= ids.size() - 1) {
            return ids.get(0); // Wrap around
        }

        return ids.get(index + 1);
    }

    /**
     * Get all prisoner IDs in a camp's cells.
     *
     * @param campId The camp UUID
     * @return List of all prisoner UUIDs across all camp cells
     */
    public List<UUID> getPrisonersInCamp(UUID campId) {
        if (campId == null) {
            return Collections.emptyList();
        }

        return getCellsByCamp(campId).stream()
                .flatMap(cell -> cell.getPrisonerIds().stream())
                .collect(Collectors.toList());
    }

    /**
     * Get total prisoner count across all cells in a camp.
     *
     * @param campId The camp UUID
     * @return Total number of prisoners in this camp's cells
     */
    public int getPrisonerCountInCamp(UUID campId) {
        if (campId == null) {
            return 0;
        }

        return getCellsByCamp(campId).stream()
                .mapToInt(CellDataV2::getPrisonerCount)
                .sum();
    }

    /**
     * Find available (not full) cell in a camp.
     *
     * @param campId The camp UUID
     * @return Available camp cell, or null if all cells full or none exist
     */
    @Nullable
    public CellDataV2 findAvailableCellInCamp(UUID campId) {
        if (campId == null) {
            return null;
        }

        // Returns the first non-full cell in the camp set's iteration order.
        for (CellDataV2 cell : getCellsByCamp(campId)) {
            if (!cell.isFull()) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Check if a camp has any cells.
     *
     * @param campId The camp UUID
     * @return True if camp has at least one cell
     */
    public boolean hasCampCells(UUID campId) {
        if (campId == null) {
            return false;
        }
        Set<UUID> cellIds = cellsByCamp.get(campId);
        return cellIds != null && !cellIds.isEmpty();
    }

    /**
     * Update camp index when a cell's owner changes.
     * Should be called whenever cell.setOwnerId() is called.
     *
     * @param cell The cell that was modified
     * @param oldOwnerId The previous owner (can be null)
     */
    public void updateCampIndex(CellDataV2 cell, @Nullable UUID oldOwnerId) {
        // Remove from old camp index
        if (oldOwnerId != null) {
            Set<UUID> oldCampCells = cellsByCamp.get(oldOwnerId);
            if (oldCampCells != null) {
                oldCampCells.remove(cell.getId());
                if (oldCampCells.isEmpty()) {
                    cellsByCamp.remove(oldOwnerId);
                }
            }
        }

        // Add to new camp index
        if (cell.isCampOwned() && cell.getOwnerId() != null) {
            // The cell is added only when the new owner is a camp; other owners leave it out of
            // cellsByCamp.
            cellsByCamp.computeIfAbsent(cell.getOwnerId(), k -> ConcurrentHashMap.newKeySet())
                    .add(cell.getId());
        }

        m_77762_();
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Prisoner Assignment
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Assign a prisoner to a cell.
     * Synchronized to prevent race conditions.
     *
     * @param cellId     The cell to assign to
     * @param prisonerId The prisoner UUID
     * @return true if assignment successful
     */
    public synchronized boolean assignPrisoner(UUID cellId, UUID prisonerId) {
        CellDataV2 cell = cells.get(cellId);
        if (cell == null || cell.isFull()) {
            return false;
        }

        // Check if prisoner already in another cell
        CellDataV2 existingCell = findCellByPrisoner(prisonerId);
        if (existingCell != null) {
            if (existingCell.getId().equals(cellId)) {
                // Returns true without changing anything or flagging a save when the prisoner is
                // already in this cell.
                return true; // Already in this cell
            }
            // Prisoner is in a different cell — reject to prevent dual-cell state
            return false;
        }

        if (cell.addPrisoner(prisonerId)) {
            m_77762_();
            return true;
        }

        return false;
    }

    /**
     * Release a prisoner from their cell.
     * Releases the prisoner in PrisonerManager if the cell is camp-owned and
     * the prisoner is still IMPRISONED.
     *
     * @param cellId     The cell to release from
     * @param prisonerId The prisoner UUID
     * @param server     The server (needed to get PrisonerManager)
     * @return true if release successful
     */
    public boolean releasePrisoner(UUID cellId, UUID prisonerId, MinecraftServer server) {
        CellDataV2 cell = cells.get(cellId);
        if (cell == null)
            return false;

        if (cell.removePrisoner(prisonerId)) {
            // If camp-owned, release the prisoner in PrisonerManager
            if (cell.isCampOwned() && cell.getCampId() != null) {
                PrisonerManager manager = PrisonerManager
                        .get(server.m_129783_());

                // Don't override state if actively being extracted
                PrisonerState currentState = manager.getState(prisonerId);
                boolean isBeingExtracted = (currentState == PrisonerState.WORKING);

                // Only an IMPRISONED prisoner is released in PrisonerManager; any other state,
                // including WORKING, is left as it is.
                if (!isBeingExtracted && currentState == PrisonerState.IMPRISONED) {
                    // The release time is overworld game time, in ticks.
                    manager.release(prisonerId, server.m_129783_().m_46467_());
                }
            }

            m_77762_();
            return true;
        }

        return false;
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Prisoner Notifications
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Assign a prisoner to a cell with notification to owner.
     * Sends a PRISONER_ARRIVED message to the cell owner.
     *
     * @param cellId      The cell to assign to
     * @param prisonerId  The prisoner UUID
     * @param server      The server (for player lookup)
     * @param prisonerName The prisoner's name (for message)
     * @return true if assignment successful
     */
    public boolean assignPrisonerWithNotification(UUID cellId, UUID prisonerId,
            MinecraftServer server, String prisonerName) {
        CellDataV2 cell = cells.get(cellId);
        if (cell == null || cell.isFull()) {
            return false;
        }

        // Prisoner is in a different cell — reject to prevent dual-cell state
        CellDataV2 existingCell = findCellByPrisoner(prisonerId);
        if (existingCell != null && !existingCell.getId().equals(cellId)) {
            return false;
        }

        if (cell.addPrisoner(prisonerId)) {
            m_77762_();

            // Notify owner of arrival
            if (cell.hasOwner()) {
                // notifyOwner only reaches an owner who is currently online.
                notifyOwner(server, cell.getOwnerId(),
                    SystemMessageManager.MessageCategory.PRISONER_ARRIVED,
                    prisonerName);
            }
            return true;
        }
        return false;
    }

    /**
     * Release a prisoner from their cell with notification to owner.
     * Sends a PRISONER_RELEASED or PRISONER_ESCAPED message to the cell owner.
     *
     * @param cellId       The cell to release from
     * @param prisonerId   The prisoner UUID
     * @param server       The server (for player lookup)
     * @param prisonerName The prisoner's name (for message)
     * @param escaped      true if prisoner escaped, false if voluntarily released
     * @return true if release successful
     */
    public boolean releasePrisonerWithNotification(UUID cellId, UUID prisonerId,
            MinecraftServer server, String prisonerName, boolean escaped) {
        CellDataV2 cell = cells.get(cellId);
        if (cell == null)
            return false;

        if (cell.removePrisoner(prisonerId)) {
            // Update PrisonerManager only for camp-owned cells
            if (cell.isCampOwned() && cell.getCampId() != null) {
                PrisonerManager manager =
                    PrisonerManager.get(server.m_129783_());
                PrisonerState currentState =
                    manager.getState(prisonerId);

                // Only an IMPRISONED prisoner is released in PrisonerManager; other states are
                // untouched.
                if (currentState == PrisonerState.IMPRISONED) {
                    manager.release(prisonerId, server.m_129783_().m_46467_());
                }
            }

            m_77762_();

            // Notify owner
            if (cell.hasOwner()) {
                // Use category-based message lookup
                SystemMessageManager.MessageCategory category = escaped
                    ? SystemMessageManager.MessageCategory.PRISONER_ESCAPED
                    : SystemMessageManager.MessageCategory.PRISONER_RELEASED;

                notifyOwner(server, cell.getOwnerId(), category, prisonerName);
            }
            return true;
        }
        return false;
    }

    /**
     * Release a prisoner from ALL cells.
     * Does NOT send notification.
     *
     * @param prisonerId The prisoner UUID to release
     * @return Number of cells the prisoner was removed from
     */
    public int releasePrisonerFromAllCells(UUID prisonerId) {
        // Does not touch PrisonerManager. The count can exceed 1 if the prisoner was listed in
        // several cells, and a save is flagged only when something was removed.
        int count = 0;
        for (CellDataV2 cell : cells.values()) {
            if (cell.removePrisoner(prisonerId)) {
                count++;
            }
        }
        if (count > 0) {
            m_77762_();
        }
        return count;
    }

    /**
     * Periodic cleanup: remove prisoners who escaped while offline.
     *
     * A prisoner is considered "escaped" if:
     * 1. They are offline AND their timestamp is older than OFFLINE_TIMEOUT_MS
     * 2. They are online but no longer near the cell (> maxDistance blocks)
     * 3. They no longer have a collar registered
     * 4. They are no longer captive
     *
     * @param level The server level
     * @param collarRegistry The collar registry to check collar status
     * @param maxDistance Maximum blocks from cell before considered escaped
     * @return Number of prisoners removed
     */
    public int cleanupEscapedPrisoners(ServerLevel level,
            CollarRegistry collarRegistry,
            double maxDistance) {
        int removed = 0;

        for (CellDataV2 cell : cells.values()) {
            // Removals are collected first and applied after the scan of this cell, so the
            // prisoner set is not changed while it is being iterated.
            List<UUID> toRemove = new ArrayList<>();

            for (UUID prisonerId : cell.getPrisonerIds()) {
                boolean shouldRemove = false;
                String reason = null;

                // Check if prisoner is online
                ServerPlayer prisoner =
                    level.m_7654_().m_6846_().m_11259_(prisonerId);

                // A null result means the player is not online anywhere on the server, not only on
                // this level.
                if (prisoner == null) {
                    // Offline - check timestamp against timeout
                    Long timestamp = cell.getPrisonerTimestamp(prisonerId);
                    // A prisoner with no timestamp is treated as stamped now, so the offline
                    // duration is 0 and they are kept. Example: 31 minutes offline is 1,860,000
                    // ms, which exceeds 1,800,000, so the prisoner is removed and the reason reads
                    // "31 minutes".
                    long ts = (timestamp != null) ? timestamp : System.currentTimeMillis();
                    long offlineDuration = System.currentTimeMillis() - ts;

                    if (offlineDuration > OFFLINE_TIMEOUT_MS) {
                        shouldRemove = true;
                        reason = "offline for too long (" + (offlineDuration / 60000) + " minutes)";
                    }
                } else {
                    // Online - check distance from cell
                    double distSq = prisoner.m_20183_().m_123331_(cell.getCorePos());
                    // Squared distances are compared; with maxDistance 50, removal happens when
                    // distSq exceeds 2500.
                    if (distSq > maxDistance * maxDistance) {
                        shouldRemove = true;
                        reason = "too far from cell (" + (int) Math.sqrt(distSq) + " blocks)";
                    }

                    // Check if still has collar
                    if (!shouldRemove && !collarRegistry.hasOwners(prisonerId)) {
                        shouldRemove = true;
                        reason = "no collar registered";
                    }

                    // Check if still captive
                    if (!shouldRemove) {
                        I_Kidnapped state =
                            KidnappedHelper.getKidnappedState(prisoner);
                        if (state == null || !state.isCaptive()) {
                            shouldRemove = true;
                            reason = "no longer captive";
                        }
                    }
                }

                if (shouldRemove) {
                    toRemove.add(prisonerId);
                    RenmeVioMod.LOGGER.info(
                        "[CellRegistryV2] Removing escaped prisoner {} from cell {} - reason: {}",
                        prisonerId.toString().substring(0, 8),
                        cell.getId().toString().substring(0, 8),
                        reason);
                }
            }

            // Remove escaped prisoners
            for (UUID id : toRemove) {
                cell.removePrisoner(id);

                // Mark as escaped in PrisonerManager if camp-owned
                if (cell.isCampOwned() && cell.getCampId() != null) {
                    PrisonerManager manager =
                        PrisonerManager.get(level.m_7654_().m_129783_());

                    // Only mark if still in IMPRISONED state
                    PrisonerState currentState = manager.getState(id);
                    // The prisoner leaves the cell either way. The escape is recorded only for
                    // camp cells where the state is still IMPRISONED.
                    if (currentState == PrisonerState.IMPRISONED) {
                        PrisonerService.get()
                            .escape(level, id, "offline_cleanup");
                    }
                }

                removed++;
            }
        }

        if (removed > 0) {
            m_77762_();
        }

        return removed;
    }

    /**
     * Helper to send notification to cell owner.
     * Uses category-based message lookup.
     * Handles offline players gracefully.
     */
    private void notifyOwner(MinecraftServer server, UUID ownerId,
            SystemMessageManager.MessageCategory category,
            String prisonerName) {
        if (server == null || ownerId == null)
            return;

        ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
        if (owner != null) {
            // The category's template takes prisonerName as its single format argument.
            SystemMessageManager.sendToPlayer(owner, category, prisonerName);
        }
        // If player is offline, the message will be lost.
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Breach Handling
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Add a breach to a cell.
     */
    public void addBreach(UUID cellId, BlockPos pos) {
        CellDataV2 cell = cells.get(cellId);
        if (cell == null)
            return;

        // The wall index entry is removed even if pos was not one of this cell's walls.
        cell.addBreach(pos);

        // Move from wall index to breach index
        wallToCell.remove(pos);
        breachedToCell.put(pos.m_7949_(), cellId);

        m_77762_();
    }

    /**
     * Repair a breach.
     */
    public void repairBreach(UUID cellId, BlockPos pos) {
        CellDataV2 cell = cells.get(cellId);
        if (cell == null)
            return;

        // pos is put back into the wall index unconditionally, even if it was never breached.
        cell.repairBreach(pos);

        // Move from breach index back to wall index
        breachedToCell.remove(pos);
        wallToCell.put(pos.m_7949_(), cellId);

        m_77762_();
    }

    /**
     * Get the cell ID for a breached position.
     */
    @Nullable
    public UUID getCellIdAtBreach(BlockPos pos) {
        return breachedToCell.get(pos);
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Kidnapping Reservation System
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Reserve a cell for a kidnapping operation.
     * Prevents multiple kidnappers from using the same free cell.
     *
     * @param cellId The cell to reserve
     * @param kidnapperUUID The kidnapper trying to reserve
     * @param gameTime Current game time
     * @return true if reservation successful, false if already reserved by another
     */
    public boolean reserveCell(UUID cellId, UUID kidnapperUUID, long gameTime) {
        // Clean up expired reservations first
        cleanupExpiredReservations(gameTime);

        // Reservations use game ticks, while prisoner timestamps use wall-clock milliseconds. With
        // gameTime 1000 the expiry is 1600.
        long expiryTime = gameTime + RESERVATION_TIMEOUT_TICKS;
        CellReservation existing = reservations.get(cellId);

        if (existing != null) {
            // Already reserved by this kidnapper - refresh expiry and succeed
            if (existing.getKidnapperUUID().equals(kidnapperUUID)) {
                // A repeat reserve by the same kidnapper pushes the expiry forward from the
                // current time rather than keeping the old one.
                reservations.put(cellId, new CellReservation(kidnapperUUID, expiryTime));
                return true;
            }
            // Reserved by another and not expired
            if (!existing.isExpired(gameTime)) {
                return false;
            }
            // Expired - take over
        }

        // Create new reservation
        reservations.put(cellId, new CellReservation(kidnapperUUID, expiryTime));
        return true;
    }

    /**
     * Consume a cell reservation.
     * Called when kidnapping is completed or cancelled.
     *
     * @param cellId The cell to release
     * @param kidnapperUUID The kidnapper who made the reservation
     * @return true if a reservation existed and belonged to this kidnapper
     */
    public boolean consumeReservation(UUID cellId, UUID kidnapperUUID) {
        // The reservation is removed whoever holds it; if another kidnapper held it, it is still
        // dropped and false is returned.
        CellReservation reservation = reservations.remove(cellId);

        if (reservation == null) {
            return false;
        }

        return reservation.getKidnapperUUID().equals(kidnapperUUID);
    }

    /**
     * Check if a cell is reserved by another kidnapper.
     *
     * @param cellId The cell to check
     * @param kidnapperUUID The kidnapper checking (can be null to check if reserved by anyone)
     * @param gameTime Current game time
     * @return true if reserved by someone else
     */
    public boolean isReservedByOther(UUID cellId, @Nullable UUID kidnapperUUID, long gameTime) {
        CellReservation reservation = reservations.get(cellId);

        if (reservation == null) {
            return false;
        }

        // Expired reservations can be claimed by anyone
        if (reservation.isExpired(gameTime)) {
            // This check has a side effect: it deletes the expired reservation it finds.
            reservations.remove(cellId);
            return false;
        }

        // Same kidnapper can re-claim their own reservation
        return kidnapperUUID == null || !reservation.getKidnapperUUID().equals(kidnapperUUID);
    }

    /**
     * Cancel a reservation (called when kidnapper stops or fails).
     *
     * @param cellId The cell to release
     * @param kidnapperUUID The kidnapper who made the reservation
     */
    public void cancelReservation(UUID cellId, UUID kidnapperUUID) {
        CellReservation existing = reservations.get(cellId);
        if (existing != null && existing.getKidnapperUUID().equals(kidnapperUUID)) {
            reservations.remove(cellId);
        }
    }

    /**
     * Clean up expired reservations.
     */
    private void cleanupExpiredReservations(long gameTime) {
        reservations.entrySet().removeIf(entry -> entry.getValue().isExpired(gameTime));
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Spatial Index Helpers
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Add a cell to the spatial and camp indices.
     * Called when creating or registering a cell.
     */
    private void addToSpatialIndex(CellDataV2 cell) {
        // Spatial index (by chunk)
        ChunkPos chunkPos = new ChunkPos(cell.getCorePos());
        // Cells are grouped by their core's chunk only; a cell whose walls span several chunks
        // appears under one chunk.
        cellsByChunk.computeIfAbsent(chunkPos, k -> ConcurrentHashMap.newKeySet())
                .add(cell.getId());

        // Camp index (by camp owner)
        if (cell.getOwnerType() == CellOwnerType.CAMP && cell.getOwnerId() != null) {
            // Camp membership is keyed by owner id and set only for CAMP-owned cells with an
            // owner.
            cellsByCamp.computeIfAbsent(cell.getOwnerId(), k -> ConcurrentHashMap.newKeySet())
                    .add(cell.getId());
        }
    }

    /**
     * Remove a cell from the spatial and camp indices.
     * Called when removing or updating a cell.
     */
    private void removeFromSpatialIndex(CellDataV2 cell) {
        // Remove from spatial index
        ChunkPos chunkPos = new ChunkPos(cell.getCorePos());
        Set<UUID> cellsInChunk = cellsByChunk.get(chunkPos);
        if (cellsInChunk != null) {
            cellsInChunk.remove(cell.getId());
            // Empty sets are dropped so the maps hold only chunks and camps that still have cells.
            if (cellsInChunk.isEmpty()) {
                cellsByChunk.remove(chunkPos);
            }
        }

        // Remove from camp index
        if (cell.getOwnerType() == CellOwnerType.CAMP && cell.getOwnerId() != null) {
            Set<UUID> cellsInCamp = cellsByCamp.get(cell.getOwnerId());
            if (cellsInCamp != null) {
                cellsInCamp.remove(cell.getId());
                if (cellsInCamp.isEmpty()) {
                    cellsByCamp.remove(cell.getOwnerId());
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Index Rebuild
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Rebuild all indices from cell data.
     * Called after loading from NBT. Also rebuilds spatial indices.
     */
    private void rebuildIndices() {
        // Every index is cleared before refilling so no entry survives from before load.
        // Reservations are not touched.
        wallToCell.clear();
        interiorToCell.clear();
        coreToCell.clear();
        breachedToCell.clear();
        cellsByChunk.clear();
        cellsByCamp.clear();

        for (CellDataV2 cell : cells.values()) {
            coreToCell.put(cell.getCorePos(), cell.getId());

            for (BlockPos pos : cell.getWallBlocks()) {
                wallToCell.put(pos, cell.getId());
            }

            // Breaches are restored from cell data here, unlike in registerExistingCell and
            // rescanCell.
            for (BlockPos pos : cell.getBreachedPositions()) {
                breachedToCell.put(pos, cell.getId());
            }

            for (BlockPos pos : cell.getInteriorBlocks()) {
                interiorToCell.put(pos, cell.getId());
            }

            // Rebuild spatial indices
            addToSpatialIndex(cell);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // NBT Serialization
    // ═══════════════════════════════════════════════════════════════════════════

    @Override
    @NotNull
    public CompoundTag m_7176_(@NotNull CompoundTag tag) {
        // Only cells are written. Reservations and every index are kept in memory only:
        // reservations are gone after a reload, and the indices are rebuilt in load.
        ListTag cellList = new ListTag();

        for (CellDataV2 cell : cells.values()) {
            // The saved order follows the map's iteration order, which is not guaranteed to match
            // creation order.
            cellList.add(cell.save());
        }

        tag.m_128365_("cells", cellList);
        return tag;
    }

    /**
     * Load from NBT.
     */
    public static CellRegistryV2 load(CompoundTag tag) {
        CellRegistryV2 registry = new CellRegistryV2();

        if (tag.m_128441_("cells")) {
            // Only compound elements are read; a list stored with another element type reads as
            // empty.
            ListTag cellList = tag.m_128437_("cells", 10); // 10 = CompoundTag

            for (int i = 0; i < cellList.size(); i++) {
                CellDataV2 cell = CellDataV2.load(cellList.m_128728_(i));
                // Cells that fail to load are skipped, and the indices are rebuilt only after all
                // cells are in.
                if (cell != null) {
                    registry.cells.put(cell.getId(), cell);
                }
            }
        }

        // Rebuild indices
        registry.rebuildIndices();

        return registry;
    }

    // ═══════════════════════════════════════════════════════════════════════════
    // Debug
    // ═══════════════════════════════════════════════════════════════════════════

    /**
     * Get debug string for this registry.
     */
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CellRegistryV2:\n");
        sb.append("  Total cells: ").append(cells.size()).append("\n");
        sb.append("  Wall index: ").append(wallToCell.size()).append("\n");
        sb.append("  Interior index: ").append(interiorToCell.size()).append("\n");
        sb.append("  Core index: ").append(coreToCell.size()).append("\n");

        for (CellDataV2 cell : cells.values()) {
            sb.append("  ").append(cell.toString()).append("\n");
        }

        return sb.toString();
    }
}
