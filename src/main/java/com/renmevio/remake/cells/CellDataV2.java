package com.renmevio.remake.cells;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;

import org.jetbrains.annotations.Nullable;

/**
 * Cell data holder.
 *
 * Each CellDataV2 represents a single cell.
 * It stores all the geometry, features, ownership, prisoners and state for one cell.
 *
 * It supports serialization to/from NBT for persistence.
 */
public class CellDataV2 {

    // ========== IDENTIFICATION ==========

    /** Maximum number of prisoners per cell */
    private static final int MAX_PRISONERS = 4;

    /** Unique ID for this cell (persistent, survives recalculation) */
    private final UUID id;

    /** Current state of the cell (mutable) */
    private CellState state;

    /** Core position of the cell */
    private final BlockPos corePos;

    /** Spawn point position */
    @Nullable
    private BlockPos spawnPoint;

    /** Delivery point position */
    @Nullable
    private BlockPos deliveryPoint;

    /** Interior face direction */
    @Nullable
    private Direction interiorFace;

    // ========== OWNERSHIP ==========

    /** Owner UUID (null = unowned) */
    @Nullable
    private UUID ownerId;

    /** Owner type (PLAYER or CAMP) */
    private CellOwnerType ownerType = CellOwnerType.PLAYER;

    /** Optional custom name for the cell */
    @Nullable
    private String name;

    // ========== GEOMETRY (Flood Fill Results) ==========

    /** All interior positions */
    private final Set<BlockPos> interiorBlocks;

    /** All wall block positions (current state) */
    private final Set<BlockPos> wallBlocks;

    /** Positions that were broken (for repair) */
    private final Set<BlockPos> breachedPositions;

    /** Total wall count from the last flood fill (for % calculation) */
    private int totalWallCount;

    // ========== FEATURES ==========

    /** Bed positions within the cell */
    private final List<BlockPos> beds;

    /** Pet bed positions */
    private final List<BlockPos> petBeds;

    /** Anchor positions */
    private final List<BlockPos> anchors;

    /** Door positions */
    private final List<BlockPos> doors;

    /** Linked redstone positions */
    private final List<BlockPos> linkedRedstone;

    // ========== PRISONERS ==========

    /** UUIDs of prisoners confined in this cell (thread-safe) */
    private final List<UUID> prisonerIds = new CopyOnWriteArrayList<>();

    /** Prisoner imprisonment timestamps (thread-safe) */
    private final Map<UUID, Long> prisonerTimestamps =
        new ConcurrentHashMap<>();

    // ========== CACHED PATH DATA ==========

    /** Cached waypoints from last calculated path (thread-safe) */
    private final List<BlockPos> pathWaypoints;

    // ========== CONSTRUCTORS ==========

    /**
     * Create a new cell from flood fill results.
     *
     * @param corePos      Core position
     * @param floodResult  Flood fill calculation result
     */
    public CellDataV2(BlockPos corePos, FloodFillResult floodResult) {
        // Each call mints a fresh id, so rebuilding an existing cell should go through
        // updateGeometry, which keeps the id, rather than this constructor.
        this.id = UUID.randomUUID();
        this.state = CellState.INTACT;
        this.corePos = corePos.m_7949_();

        // Initialize with flood fill results
        this.interiorFace = floodResult.getInteriorFace();
        // Interior and wall positions are copied from the flood result as given, while later
        // single additions such as addWallBlock pass through m_7949_ first.
        this.interiorBlocks = ConcurrentHashMap.newKeySet();
        this.interiorBlocks.addAll(floodResult.getInterior());
        this.wallBlocks = ConcurrentHashMap.newKeySet();
        this.wallBlocks.addAll(floodResult.getWalls());
        this.breachedPositions = ConcurrentHashMap.newKeySet();
        // This is the denominator for getBreachPercentage. It is fixed here, and breaches move
        // positions out of wallBlocks without changing it.
        this.totalWallCount = floodResult.getWalls().size();

        // Initialize features from flood fill result
        this.beds = new CopyOnWriteArrayList<>(floodResult.getBeds());
        this.petBeds = new CopyOnWriteArrayList<>(floodResult.getPetBeds());
        this.anchors = new CopyOnWriteArrayList<>(floodResult.getAnchors());
        this.doors = new CopyOnWriteArrayList<>(floodResult.getDoors());
        this.linkedRedstone = new CopyOnWriteArrayList<>(floodResult.getLinkedRedstone());

        // Waypoints are never taken from the flood result; they start empty until setPathWaypoints
        // is called.
        this.pathWaypoints = new CopyOnWriteArrayList<>();
    }

    /**
     * Create an empty cell (for loading from NBT).
     *
     * @param id       Cell UUID from NBT
     * @param corePos  Core position from NBT
     */
    public CellDataV2(UUID id, BlockPos corePos) {
        // The id comes from saved data, so a reloaded cell keeps the identity it was saved with.
        this.id = id;
        this.state = CellState.INTACT;
        this.corePos = corePos.m_7949_();

        // Initialize empty collections
        this.interiorBlocks = ConcurrentHashMap.newKeySet();
        this.wallBlocks = ConcurrentHashMap.newKeySet();
        this.breachedPositions = ConcurrentHashMap.newKeySet();
        // This stays zero until load reads the saved count, and getBreachPercentage reports 0
        // while it is zero.
        this.totalWallCount = 0;

        // Initialize feature lists
        this.beds = new CopyOnWriteArrayList<>();
        this.petBeds = new CopyOnWriteArrayList<>();
        this.anchors = new CopyOnWriteArrayList<>();
        this.doors = new CopyOnWriteArrayList<>();
        this.linkedRedstone = new CopyOnWriteArrayList<>();

        this.pathWaypoints = new CopyOnWriteArrayList<>();
    }

    // ========== GETTERS ==========

    public UUID getId() {
        return id;
    }

    public CellState getState() {
        return state;
    }

    public void setState(CellState state) {
        this.state = state;
    }

    public BlockPos getCorePos() {
        return corePos;
    }

    public @Nullable BlockPos getSpawnPoint() {
        return spawnPoint;
    }

    public void setSpawnPoint(@Nullable BlockPos spawnPoint) {
        // Null clears the point. Otherwise the stored value is the result of m_7949_, not the
        // caller's object.
        this.spawnPoint = spawnPoint != null ? spawnPoint.m_7949_() : null;
    }

    public @Nullable BlockPos getDeliveryPoint() {
        return deliveryPoint;
    }

    public void setDeliveryPoint(@Nullable BlockPos deliveryPoint) {
        this.deliveryPoint = deliveryPoint != null ? deliveryPoint.m_7949_() : null;
    }

    public @Nullable Direction getInteriorFace() {
        return interiorFace;
    }

    // ========== OWNERSHIP GETTERS/SETTERS ==========

    public @Nullable UUID getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(@Nullable UUID ownerId) {
        this.ownerId = ownerId;
    }

    public CellOwnerType getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(CellOwnerType ownerType) {
        this.ownerType = ownerType;
    }

    public @Nullable String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    // ========== OWNERSHIP CHECKS ==========

    /**
     * Check if a player owns this cell.
     */
    public boolean isOwnedBy(UUID playerUuid) {
        // A null player or an unowned cell (null ownerId) always yields false.
        return playerUuid != null && playerUuid.equals(ownerId);
    }

    /**
     * Check if a player can manage this cell.
     */
    public boolean canPlayerManage(UUID playerUuid, boolean isOp) {
        // The op check comes first, so ops can manage camp cells. Non-ops are refused on camp
        // cells even when ownerId equals their UUID.
        if (isOp) return true;
        if (isCampOwned()) return false; // Only OP can manage camp cells
        return isOwnedBy(playerUuid);
    }

    /**
     * Check if this cell has an owner.
     */
    public boolean hasOwner() {
        return ownerId != null;
    }

    /**
     * Check if this cell is owned by a camp.
     */
    public boolean isCampOwned() {
        return ownerType == CellOwnerType.CAMP;
    }

    /**
     * Check if this cell is owned by a player.
     */
    public boolean isPlayerOwned() {
        // ownerType defaults to PLAYER, so an unowned cell still reports true here; use hasOwner
        // to test for an owner.
        return ownerType == CellOwnerType.PLAYER;
    }

    /**
     * Get the camp ID if this is a camp cell.
     *
     * @return The camp ID, or null if not a camp cell
     */
    public @Nullable UUID getCampId() {
        // For camp cells, ownerId holds the camp's UUID.
        return isCampOwned() ? ownerId : null;
    }

    public Set<BlockPos> getInteriorBlocks() {
        // These are read-only views over the live concurrent sets, so they reflect later breaches,
        // repairs and recalculations.
        return Collections.unmodifiableSet(interiorBlocks);
    }

    public Set<BlockPos> getWallBlocks() {
        return Collections.unmodifiableSet(wallBlocks);
    }

    public Set<BlockPos> getBreachedPositions() {
        return Collections.unmodifiableSet(breachedPositions);
    }

    public int getTotalWallCount() {
        return totalWallCount;
    }

    // ========== GEOMETRY QUERIES ==========

    /**
     * Check if the given position is inside this cell's interior.
     */
    public boolean isContainedInCell(BlockPos pos) {
        return interiorBlocks.contains(pos);
    }

    /**
     * Check if the given position is a wall block of this cell.
     */
    public boolean isWallBlock(BlockPos pos) {
        return wallBlocks.contains(pos);
    }

    /**
     * Record a breach in the walls (block was broken).
     *
     * @param pos Position that was broken
     */
    public void addBreach(BlockPos pos) {
        // Only positions currently counted as walls are recorded. Breaking a non-wall block, or
        // breaking the same spot again, changes nothing, and each breach moves exactly one
        // position from walls to breached.
        if (wallBlocks.remove(pos)) {
            breachedPositions.add(pos.m_7949_());
        }
    }

    /**
     * Record a repair (block was placed back).
     *
     * @param pos Position that was repaired
     */
    public void repairBreach(BlockPos pos) {
        // Only positions recorded as breached are restored. Placing a block at any other position
        // does not create a wall.
        if (breachedPositions.remove(pos)) {
            wallBlocks.add(pos.m_7949_());
        }
    }

    /**
     * Get the breach percentage (0.0 = intact, 1.0 = fully breached).
     */
    public float getBreachPercentage() {
        // Guards against division by zero for cells with no recorded walls. For example, 3
        // breached positions out of a total of 12 gives 0.25.
        if (totalWallCount == 0) return 0f;
        return (float) breachedPositions.size() / totalWallCount;
    }

    // ========== FEATURE ACCESSORS ==========

    /**
     * Get all bed positions.
     */
    public List<BlockPos> getBeds() {
        return Collections.unmodifiableList(beds);
    }

    /**
     * Get all pet bed positions.
     */
    public List<BlockPos> getPetBeds() {
        return Collections.unmodifiableList(petBeds);
    }

    /**
     * Get all anchor positions.
     */
    public List<BlockPos> getAnchors() {
        return Collections.unmodifiableList(anchors);
    }

    /**
     * Get all door positions.
     */
    public List<BlockPos> getDoors() {
        return Collections.unmodifiableList(doors);
    }

    /**
     * Get all linked redstone component positions.
     */
    public List<BlockPos> getLinkedRedstone() {
        return Collections.unmodifiableList(linkedRedstone);
    }

    // ========== PRISONER MANAGEMENT ==========

    /**
     * Get unmodifiable list of prisoner UUIDs.
     */
    public List<UUID> getPrisonerIds() {
        return Collections.unmodifiableList(prisonerIds);
    }

    /**
     * Check if a specific player is imprisoned in this cell.
     *
     * @param prisonerId UUID to check
     * @return true if prisoner is in this cell
     */
    public boolean hasPrisoner(UUID prisonerId) {
        return prisonerIds.contains(prisonerId);
    }

    /**
     * Check if cell is at maximum capacity.
     *
     * @return true if no more prisoners can be added
     */
    public boolean isFull() {
        // The cell counts as full once it holds MAX_PRISONERS (4) prisoners.
        return prisonerIds.size() >= MAX_PRISONERS;
    }

    /**
     * Check if cell has any prisoners.
     *
     * @return true if at least one prisoner is imprisoned
     */
    public boolean isOccupied() {
        return !prisonerIds.isEmpty();
    }

    /**
     * Get current number of imprisoned players.
     *
     * @return Prisoner count
     */
    public int getPrisonerCount() {
        return prisonerIds.size();
    }

    /**
     * Add a prisoner to this cell.
     * Records the imprisonment timestamp.
     *
     * @param prisonerId UUID of prisoner to add
     * @return true if added successfully, false if full or duplicate
     */
    public boolean addPrisoner(UUID prisonerId) {
        // A prisoner already in this cell is rejected, so the timestamp of the first imprisonment
        // is never overwritten.
        if (isFull() || prisonerIds.contains(prisonerId)) {
            return false;
        }
        prisonerIds.add(prisonerId);
        // Wall-clock milliseconds, recorded at the moment of insertion.
        prisonerTimestamps.put(prisonerId, System.currentTimeMillis());
        return true;
    }

    /**
     * Remove a prisoner from this cell.
     * Removes the timestamp when the prisoner is released.
     *
     * @param prisonerId UUID of prisoner to remove
     * @return true if removed, false if not found
     */
    public boolean removePrisoner(UUID prisonerId) {
        boolean removed = prisonerIds.remove(prisonerId);
        // The timestamp is dropped only when the id was actually present, which keeps both
        // collections in step.
        if (removed) {
            prisonerTimestamps.remove(prisonerId);
        }
        return removed;
    }

    /**
     * Get imprisonment timestamp for a prisoner.
     *
     * @param prisonerId UUID of prisoner
     * @return Timestamp in milliseconds, or null if not a prisoner
     */
    @Nullable
    public Long getPrisonerTimestamp(UUID prisonerId) {
        return prisonerTimestamps.get(prisonerId);
    }

    // ========== PATH WAYPOINTS ==========

    /**
     * Get unmodifiable list of path waypoints.
     */
    public List<BlockPos> getPathWaypoints() {
        return Collections.unmodifiableList(pathWaypoints);
    }

    /**
     * Set path waypoints (clears existing waypoints).
     *
     * @param waypoints New path waypoints
     */
    public void setPathWaypoints(List<BlockPos> waypoints) {
        // The caller's list is copied, not retained. An empty list clears the cached path.
        pathWaypoints.clear();
        pathWaypoints.addAll(waypoints);
    }

    // ========== FEATURE MANAGEMENT ==========

    /**
     * Add a wall block.
     */
    public void addWallBlock(BlockPos pos) {
        // totalWallCount is not changed here, so added walls do not enter the breach denominator
        // until the next updateGeometry.
        wallBlocks.add(pos.m_7949_());
    }

    /**
     * Add a bed position.
     */
    public void addBed(BlockPos pos) {
        beds.add(pos.m_7949_());
    }

    /**
     * Add an anchor position.
     */
    public void addAnchor(BlockPos pos) {
        anchors.add(pos.m_7949_());
    }

    /**
     * Add a door position.
     */
    public void addDoor(BlockPos pos) {
        doors.add(pos.m_7949_());
    }

    // ========== RECALCULATION ==========

    /**
     * Update cell geometry from new flood fill result.
     * Preserves: id, corePos, ownerId, ownerType, name, prisoners, pathWaypoints, spawnPoint
     * Updates: interior, walls, features, geometry
     *
     * @param floodResult New flood fill result
     */
    public void updateGeometry(FloodFillResult floodResult) {
        // Every breach is forgotten and the wall total is reset from the new result. Id, owner,
        // name, prisoners, waypoints, spawn and delivery points are left untouched.
        this.interiorBlocks.clear();
        this.interiorBlocks.addAll(floodResult.getInterior());
        this.wallBlocks.clear();
        this.wallBlocks.addAll(floodResult.getWalls());
        this.breachedPositions.clear();
        this.totalWallCount = floodResult.getWalls().size();
        // A null face in the new result keeps the previous face instead of clearing it.
        if (floodResult.getInteriorFace() != null) {
            this.interiorFace = floodResult.getInteriorFace();
        }

        // Update features
        this.beds.clear();
        this.beds.addAll(floodResult.getBeds());
        this.petBeds.clear();
        this.petBeds.addAll(floodResult.getPetBeds());
        this.anchors.clear();
        this.anchors.addAll(floodResult.getAnchors());
        this.doors.clear();
        this.doors.addAll(floodResult.getDoors());
        this.linkedRedstone.clear();
        this.linkedRedstone.addAll(floodResult.getLinkedRedstone());

        // A recalculated cell is treated as intact regardless of its prior state.
        this.state = CellState.INTACT;
    }

    // ========== SERIALIZATION ==========

    /**
     * Save cell data to NBT.
     *
     * @return CompoundTag with all cell data
     */
    public CompoundTag save() {
        // Nullable fields and empty prisoner and waypoint collections are omitted from the tag.
        // load checks each key before reading it.
        CompoundTag tag = new CompoundTag();

        // Identification
        tag.m_128362_("id", id);
        tag.m_128359_("state", state.getSerializedName());
        tag.m_128365_("corePos", NbtUtils.m_129224_(corePos));

        // Spawn point
        if (spawnPoint != null) {
            tag.m_128365_("spawnPoint", NbtUtils.m_129224_(spawnPoint));
        }

        // Delivery point
        if (deliveryPoint != null) {
            tag.m_128365_("deliveryPoint", NbtUtils.m_129224_(deliveryPoint));
        }

        // Interior face
        if (interiorFace != null) {
            tag.m_128359_("interiorFace", interiorFace.m_7912_());
        }

        // Ownership
        if (ownerId != null) {
            tag.m_128362_("ownerId", ownerId);
        }
        // Always written, even for unowned cells, so the PLAYER default round-trips explicitly.
        tag.m_128359_("ownerType", ownerType.getSerializedName());

        // Name
        if (name != null) {
            tag.m_128359_("name", name);
        }

        // Geometry
        tag.m_128365_("interior", saveBlockPosSet(interiorBlocks));
        tag.m_128365_("walls", saveBlockPosSet(wallBlocks));
        tag.m_128365_("breached", saveBlockPosSet(breachedPositions));
        tag.m_128405_("totalWallCount", totalWallCount);

        // Features
        tag.m_128365_("beds", saveBlockPosList(beds));
        tag.m_128365_("petBeds", saveBlockPosList(petBeds));
        tag.m_128365_("anchors", saveBlockPosList(anchors));
        tag.m_128365_("doors", saveBlockPosList(doors));
        tag.m_128365_("linkedRedstone", saveBlockPosList(linkedRedstone));

        // Prisoners
        if (!prisonerIds.isEmpty()) {
            ListTag prisonerList = new ListTag();
            for (UUID uuid : prisonerIds) {
                CompoundTag prisonerTag = new CompoundTag();
                // Each entry stores the id with its timestamp. A prisoner without a recorded
                // timestamp is saved with the current time.
                prisonerTag.m_128362_("id", uuid);
                // Save imprisonment timestamp
                prisonerTag.m_128356_("timestamp",
                    prisonerTimestamps.getOrDefault(uuid, System.currentTimeMillis()));
                prisonerList.add(prisonerTag);
            }
            tag.m_128365_("prisoners", prisonerList);
        }

        // Path waypoints
        if (!pathWaypoints.isEmpty()) {
            tag.m_128365_("pathWaypoints", saveBlockPosList(pathWaypoints));
        }

        return tag;
    }

    /**
     * Load cell data from NBT.
     *
     * @param tag NBT data containing cell data
     * @return CellDataV2 instance, or null if invalid data
     */
    @Nullable
    public static CellDataV2 load(CompoundTag tag) {
        // Without an id or core position the cell cannot be rebuilt, so the entry yields null and
        // the caller must skip it.
        if (!tag.m_128441_("id") || !tag.m_128441_("corePos")) {
            return null;
        }

        UUID id = tag.m_128342_("id");
        BlockPos corePos = NbtUtils.m_129239_(tag.m_128469_("corePos"));

        CellDataV2 cell = new CellDataV2(id, corePos);
        cell.state = CellState.fromString(tag.m_128461_("state"));

        // Spawn point
        if (tag.m_128441_("spawnPoint")) {
            // Loaded positions are assigned directly and bypass the setters' m_7949_ call.
            cell.spawnPoint = NbtUtils.m_129239_(tag.m_128469_("spawnPoint"));
        }

        // Delivery point
        if (tag.m_128441_("deliveryPoint")) {
            cell.deliveryPoint = NbtUtils.m_129239_(tag.m_128469_("deliveryPoint"));
        }

        // Interior face
        if (tag.m_128441_("interiorFace")) {
            cell.interiorFace = Direction.m_122402_(tag.m_128461_("interiorFace"));
        }

        // Ownership
        if (tag.m_128441_("ownerId")) {
            cell.ownerId = tag.m_128342_("ownerId");
        }
        // A missing key keeps the PLAYER default, and an unrecognised value also falls back to
        // PLAYER through fromString.
        if (tag.m_128441_("ownerType")) {
            cell.ownerType = CellOwnerType.fromString(tag.m_128461_("ownerType"));
        }

        // Name
        if (tag.m_128441_("name")) {
            cell.name = tag.m_128461_("name");
        }

        // Geometry
        loadBlockPosSet(tag, "interior", cell.interiorBlocks);
        loadBlockPosSet(tag, "walls", cell.wallBlocks);
        loadBlockPosSet(tag, "breached", cell.breachedPositions);
        cell.totalWallCount = tag.m_128451_("totalWallCount");

        // Features
        loadBlockPosList(tag, "beds", cell.beds);
        loadBlockPosList(tag, "petBeds", cell.petBeds);
        loadBlockPosList(tag, "anchors", cell.anchors);
        loadBlockPosList(tag, "doors", cell.doors);
        loadBlockPosList(tag, "linkedRedstone", cell.linkedRedstone);

        // Prisoners (10 = compound tag type)
        if (tag.m_128441_("prisoners")) {
            ListTag prisonerList = tag.m_128437_("prisoners", 10);
            for (int i = 0; i < prisonerList.size(); i++) {
                CompoundTag prisonerTag = prisonerList.m_128728_(i);
                UUID prisonerId = prisonerTag.m_128342_("id");
                // Loaded ids are appended without the MAX_PRISONERS and duplicate checks that
                // addPrisoner applies.
                cell.prisonerIds.add(prisonerId);
                // Load imprisonment timestamp, defaulting to current time if missing
                long timestamp = prisonerTag.m_128441_("timestamp")
                    ? prisonerTag.m_128454_("timestamp")
                    : System.currentTimeMillis();
                cell.prisonerTimestamps.put(prisonerId, timestamp);
            }
        }

        // Path waypoints
        loadBlockPosList(tag, "pathWaypoints", cell.pathWaypoints);

        return cell;
    }

    // ========== SERIALIZATION HELPERS ==========

    private static ListTag saveBlockPosSet(Set<BlockPos> positions) {
        // Set iteration order is unspecified, so saved wall and interior order can differ between
        // saves. The list helpers below preserve insertion order.
        ListTag list = new ListTag();
        for (BlockPos pos : positions) {
            list.add(NbtUtils.m_129224_(pos));
        }
        return list;
    }

    private static ListTag saveBlockPosList(List<BlockPos> positions) {
        ListTag list = new ListTag();
        for (BlockPos pos : positions) {
            list.add(NbtUtils.m_129224_(pos));
        }
        return list;
    }

    /**
     * Entries are appended to the target, which is empty because load always passes a freshly
     * constructed cell. A missing key leaves the target unchanged.
     */
    private static void loadBlockPosSet(CompoundTag parent, String key, Set<BlockPos> target) {
        if (parent.m_128441_(key)) {
            ListTag list = parent.m_128437_(key, 10);
            for (int i = 0; i < list.size(); i++) {
                target.add(NbtUtils.m_129239_(list.m_128728_(i)));
            }
        }
    }

    private static void loadBlockPosList(CompoundTag parent, String key, List<BlockPos> target) {
        if (parent.m_128441_(key)) {
            ListTag list = parent.m_128437_(key, 10);
            for (int i = 0; i < list.size(); i++) {
                target.add(NbtUtils.m_129239_(list.m_128728_(i)));
            }
        }
    }

    // ========== DEBUG ==========

    @Override
    public String toString() {
        // Only the first 8 characters of the UUID are shown, which is enough to tell cells apart
        // in logs.
        return "CellDataV2{" +
                "id=" + id.toString().substring(0, 8) + "..." +
                ", state=" + state +
                ", core=" + corePos.m_123344_() +
                ", interior=" + interiorBlocks.size() +
                ", walls=" + wallBlocks.size() +
                ", prisoners=" + prisonerIds.size() +
                '}';
    }
}
