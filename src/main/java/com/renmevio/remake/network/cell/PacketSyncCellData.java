/*
 * Sends one cell's layout from server to client so the client can highlight it. The public
 * constructor snapshots a CellDataV2 into an EnumMap of marker sets plus a waypoint list. encode
 * writes each marker type's serialized name as its key, and decode resolves those names back
 * through MarkerType.fromString. handleClientImpl then rebuilds a fresh CellDataV2 from the result
 * and passes it to CellHighlightHandler.updateCachedCell.
 */
package com.renmevio.remake.network.cell;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.MarkerType;
import com.renmevio.remake.client.events.CellHighlightHandler;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Server -> Client packet to sync cell data for highlighting.
 *
 * <p>Syncs all marker positions and path waypoints in a single packet,
 * then updates the client's cached cell.</p>
 */
public class PacketSyncCellData extends AbstractClientPacket {

    private final UUID cellId;
    private final BlockPos spawnPoint;
    /**
     * When built by the public constructor, the map holds only non-empty sets, and DELIVERY, if
     * present, holds exactly one position. A type with no positions has no key.
     */
    private final Map<MarkerType, Set<BlockPos>> positions;
    private final List<BlockPos> pathWaypoints;
    private final String name;
    private final UUID ownerId;  // may be null

    /**
     * Create a packet with cell data.
     */
    public PacketSyncCellData(CellDataV2 cell) {
        this.cellId = cell.getId();
        // The cell's core position is what travels as spawnPoint.
        this.spawnPoint = cell.getCorePos();
        this.positions = new EnumMap<>(MarkerType.class);
        // The waypoint list is copied here, and each marker collection is copied below. Later
        // changes to the source cell therefore do not alter the packet.
        this.pathWaypoints = new ArrayList<>(cell.getPathWaypoints());
        this.name = cell.getName();
        this.ownerId = cell.getOwnerId();

        // Extract non-empty marker positions from cell
        if (!cell.getWallBlocks().isEmpty()) {
            positions.put(MarkerType.WALL, new HashSet<>(cell.getWallBlocks()));
        }
        if (!cell.getAnchors().isEmpty()) {
            positions.put(MarkerType.ANCHOR, new HashSet<>(cell.getAnchors()));
        }
        if (!cell.getDoors().isEmpty()) {
            positions.put(MarkerType.DOOR, new HashSet<>(cell.getDoors()));
        }
        if (!cell.getBeds().isEmpty()) {
            positions.put(MarkerType.BED, new HashSet<>(cell.getBeds()));
        }
        // The delivery point is a single nullable position, wrapped in a one-element set so it
        // fits the same per-type map.
        BlockPos delivery = cell.getDeliveryPoint();
        if (delivery != null) {
            Set<BlockPos> deliverySet = new HashSet<>();
            deliverySet.add(delivery);
            positions.put(MarkerType.DELIVERY, deliverySet);
        }
    }

    /**
     * Private constructor for decode.
     */
    private PacketSyncCellData(UUID cellId, BlockPos spawnPoint,
                               Map<MarkerType, Set<BlockPos>> positions,
                               List<BlockPos> pathWaypoints, String name, UUID ownerId) {
        this.cellId = cellId;
        this.spawnPoint = spawnPoint;
        // The decoded map and list are taken as they are, without copying.
        this.positions = positions;
        this.pathWaypoints = pathWaypoints;
        this.name = name;
        this.ownerId = ownerId;
    }

    // ========================================
    // Encode / Decode
    // ========================================

    public void encode(FriendlyByteBuf buf) {
        // Write cell ID and spawn point
        buf.m_130077_(this.cellId);
        buf.m_130064_(this.spawnPoint);

        // Write name (nullable)
        buf.writeBoolean(this.name != null);
        if (this.name != null) {
            buf.m_130072_(this.name, 64);
        }

        // Write owner UUID (nullable)
        buf.writeBoolean(this.ownerId != null);
        if (this.ownerId != null) {
            buf.m_130077_(this.ownerId);
        }

        // Count non-empty types
        int typeCount = 0;
        // Counts with the same test the writing loop uses to skip, so the number written equals
        // the number of type entries that follow. For example, WALL with 12 positions and DELIVERY
        // with 1 gives 2. That count is followed by WALL's name, 12 and twelve positions, then
        // DELIVERY's name, 1 and one position.
        for (MarkerType type : MarkerType.values()) {
            if (positions.containsKey(type) && !positions.get(type).isEmpty()) {
                typeCount++;
            }
        }
        buf.writeInt(typeCount);

        // Write positions per type
        for (MarkerType type : MarkerType.values()) {
            Set<BlockPos> typePositions = positions.get(type);
            if (typePositions == null || typePositions.isEmpty()) {
                continue;
            }

            // Types are keyed by serialized name rather than by their place in values(), so decode
            // finds each one by name.
            buf.m_130072_(type.getSerializedName(), 32);
            buf.writeInt(typePositions.size());
            for (BlockPos pos : typePositions) {
                buf.m_130064_(pos);
            }
        }

        // Write path waypoints
        buf.writeInt(this.pathWaypoints.size());
        for (BlockPos wp : this.pathWaypoints) {
            buf.m_130064_(wp);
        }
    }

    public static PacketSyncCellData decode(FriendlyByteBuf buf) {
        // Read cell ID and spawn point
        UUID cellId = buf.m_130259_();
        BlockPos spawnPoint = buf.m_130135_();

        // Read name (nullable)
        String name = buf.readBoolean() ? buf.m_130136_(64) : null;

        // Read owner UUID (nullable)
        UUID ownerId = buf.readBoolean() ? buf.m_130259_() : null;

        // Read positions per type
        Map<MarkerType, Set<BlockPos>> positions = new EnumMap<>(MarkerType.class);
        int typeCount = buf.readInt();
        for (int i = 0; i < typeCount; i++) {
            // Resolve the marker type from its serialized name
            String typeName = buf.m_130136_(32);
            // The entry is stored under whatever fromString returns for the name that encode
            // wrote.
            MarkerType type = MarkerType.fromString(typeName);
            int posCount = buf.readInt();
            // A HashSet drops any position repeated in the stream.
            Set<BlockPos> typePositions = new HashSet<>();
            for (int j = 0; j < posCount; j++) {
                typePositions.add(buf.m_130135_());
            }
            positions.put(type, typePositions);
        }

        // Read path waypoints
        int waypointCount = buf.readInt();
        // Pre-sized to the received count.
        List<BlockPos> pathWaypoints = new ArrayList<>(waypointCount);
        for (int i = 0; i < waypointCount; i++) {
            pathWaypoints.add(buf.m_130135_());
        }

        return new PacketSyncCellData(cellId, spawnPoint, positions, pathWaypoints, name, ownerId);
    }

    // ========================================
    // Handler (Client-side only)
    // ========================================

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        // Here positions.size() counts marker types, not individual positions.
        RenmeVioMod.LOGGER.debug("[PacketSyncCellData] Received cell sync: {} at {} with {} position types, {} waypoints",
            cellId.toString().substring(0, 8),
            spawnPoint.m_123344_(),
            positions.size(),
            pathWaypoints.size());

        // Create a temporary CellDataV2 from the packet data
        CellDataV2 cell = new CellDataV2(cellId, spawnPoint);
        // Name and owner may be null; both are passed through as received.
        cell.setName(name);
        cell.setOwnerId(ownerId);

        // Add position data from cell
        for (BlockPos pos : positions.getOrDefault(MarkerType.WALL, Collections.emptySet())) {
            cell.addWallBlock(pos);
        }
        for (BlockPos pos : positions.getOrDefault(MarkerType.ANCHOR, Collections.emptySet())) {
            cell.addAnchor(pos);
        }
        for (BlockPos pos : positions.getOrDefault(MarkerType.DOOR, Collections.emptySet())) {
            cell.addDoor(pos);
        }
        for (BlockPos pos : positions.getOrDefault(MarkerType.BED, Collections.emptySet())) {
            cell.addBed(pos);
        }
        Set<BlockPos> delivery = positions.getOrDefault(MarkerType.DELIVERY, Collections.emptySet());
        if (!delivery.isEmpty()) {
            // Only one delivery position is used; if a decoded set holds more than one, whichever
            // the HashSet iterates first is taken.
            cell.setDeliveryPoint(delivery.iterator().next());
        }

        // Set path waypoints
        cell.setPathWaypoints(pathWaypoints);

        // Update the client's cached cell
        CellHighlightHandler.updateCachedCell(cell);
    }

    // ========================================
    // Getters
    // ========================================

    public UUID getCellId() {
        return cellId;
    }

    public BlockPos getSpawnPoint() {
        return spawnPoint;
    }

    /**
     * Returns an unmodifiable view of the positions map.
     */
    public Map<MarkerType, Set<BlockPos>> getPositions() {
        // Only the map is wrapped, so the inner sets reached through it are the packet's own and
        // can still be modified.
        return Collections.unmodifiableMap(positions);
    }
}
