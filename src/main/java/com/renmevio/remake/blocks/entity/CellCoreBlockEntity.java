/*
 * Keeps the per-block state of a cell core (cell id, spawn and delivery points, path waypoints,
 * disguise and interior face) and ties it to a CellRegistryV2 entry when the block loads on a
 * server. onLoad either creates and registers a new cell from a flood fill, copying this block's
 * points and waypoints into it and linking it to a camp, or reattaches to an existing cell and
 * pulls its waypoints back. Positions are saved as offsets from the core and turned back into
 * absolute positions against the core's position at load time. Every setter goes through
 * setChangedAndSync, and the update tag and data packet carry the full saved tag so the client can
 * reload it and redraw the disguise.
 */
package com.renmevio.remake.blocks.entity;

import com.renmevio.remake.blocks.BlockCellCore;
import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellOwnerType;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.FloodFillAlgorithm;
import com.renmevio.remake.cells.FloodFillResult;
import com.renmevio.remake.core.RenmeVioMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block Entity for the Cell Core block.
 * Stores cell ID and flood-fill results.
 * Stores core-relative offsets (persistent/movable); resolved to absolute
 * positions at runtime via current core position.
 * Backward compat: absolute positions (spawnPoint/deliveryPoint) from old saves.
 */
public class CellCoreBlockEntity extends BlockEntity {

    /** ModelProperty for disguise — used by getModelData() */
    public static final ModelProperty<BlockState> DISGUISE_PROPERTY =
        new ModelProperty<>();

    /**
     * Key into CellRegistryV2. onLoad acts only when this is non-null: it either links to the
     * matching cell or is replaced by the id of a newly created one.
     */
    @Nullable
    private UUID cellId;

    /** Absolute position — used at runtime after resolving from offset */
    @Nullable
    private BlockPos spawnPoint;

    /**
     * Absolute position, saved as an offset from the core like spawnPoint.
     */
    @Nullable
    private BlockPos deliveryPoint;

    /**
     * An explicit disguise. When null, resolveDisguise falls back to the most common solid
     * neighbour.
     */
    @Nullable
    private BlockState disguiseState;

    /** Direction pointing toward the cell interior */
    @Nullable
    private Direction interiorFace;

    /** Absolute positions — used at runtime after resolving from offsets */
    @Nullable
    private List<BlockPos> pathWaypoints;

    /**
     * Set only by setPendingPathWaypoints together with pathWaypoints, and never written to NBT.
     * onLoad uses it only when pathWaypoints is null or empty, then clears it.
     */
    @Nullable
    private transient List<BlockPos> pendingPathWaypoints;

    /**
     * The block entity type always comes from ModBlockEntities.CELL_CORE, whatever state is passed
     * in.
     */
    public CellCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CELL_CORE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // Registry work runs only on a ServerLevel and only for a core that already carries a
        // cellId, so a fresh core with no id does nothing here.
        if (f_58857_ instanceof ServerLevel serverLevel) {
            if (cellId != null) {
                CellRegistryV2 registry = CellRegistryV2.get(serverLevel);

                // A new cell is built only when neither the stored id nor this core position is
                // known to the registry. If either one matches, the else branch reattaches
                // instead.
                if (registry.getCell(cellId) == null && registry.getCellAtCore(f_58858_) == null) {
                    FloodFillResult result = FloodFillAlgorithm.tryFill(serverLevel, f_58858_);

                    CellDataV2 newCell;
                    if (result.isSuccess()) {
                        // On a successful fill the registry builds the cell from the result, and
                        // the fill's interior face overwrites the stored one only when it is
                        // non-null.
                        newCell = registry.createCell(f_58858_, result, null);

                        if (result.getInteriorFace() != null) {
                            this.interiorFace = result.getInteriorFace();
                        }
                    } else {
                        // On a failed fill a bare cell with a random id is still registered, so
                        // the core is never left without a registry entry.
                        newCell = new CellDataV2(UUID.randomUUID(), f_58858_);
                        registry.registerExistingCell(newCell);

                        RenmeVioMod.LOGGER.warn("[CellCoreBlockEntity] Flood-fill failed at {}: {}. Created minimal cell.",
                            f_58858_.m_123344_(), result.getErrorKey());
                    }

                    // The old cellId is dropped here, so the saved id now points at the new cell.
                    cellId = newCell.getId();

                    // Copied as they are, including null.
                    newCell.setSpawnPoint(spawnPoint);
                    newCell.setDeliveryPoint(deliveryPoint);

                    // Live waypoints win over pending ones. Pending ones are cleared only when
                    // they are the list actually used.
                    List<BlockPos> waypointsToTransfer = null;
                    if (pathWaypoints != null && !pathWaypoints.isEmpty()) {
                        waypointsToTransfer = pathWaypoints;
                    } else if (pendingPathWaypoints != null && !pendingPathWaypoints.isEmpty()) {
                        waypointsToTransfer = pendingPathWaypoints;
                        pendingPathWaypoints = null;
                    }
                    if (waypointsToTransfer != null) {
                        newCell.setPathWaypoints(waypointsToTransfer);
                        RenmeVioMod.LOGGER.info("[CellCoreBlockEntity] Transferred {} pathWaypoints to cell {}",
                            waypointsToTransfer.size(), cellId.toString().substring(0, 8));
                    }

                    // Every cell created here is owned by a camp, either the nearest alive camp
                    // within the 40.0 passed in or a synthetic camp id derived from this position.
                    newCell.setOwnerType(CellOwnerType.CAMP);
                    CampOwnership ownership = CampOwnership.get(serverLevel);
                    CampOwnership.CampData nearestCamp = ownership.findNearestAliveCamp(f_58858_, 40.0);

                    if (nearestCamp != null) {
                        newCell.setOwnerId(nearestCamp.getCampId());
                        RenmeVioMod.LOGGER.info("[CellCoreBlockEntity] Created cell {} linked to camp {} at {}",
                            cellId.toString().substring(0, 8),
                            nearestCamp.getCampId().toString().substring(0, 8),
                            f_58858_.m_123344_());
                    } else {
                        UUID structureCampId = generateStructureCampId(f_58858_);
                        newCell.setOwnerId(structureCampId);
                        RenmeVioMod.LOGGER.info("[CellCoreBlockEntity] Created cell {} with structure camp ID {} at {}",
                            cellId.toString().substring(0, 8), structureCampId.toString().substring(0, 8),
                            f_58858_.m_123344_());
                    }

                    // Runs after setOwnerId so the camp index sees the final owner.
                    registry.updateCampIndex(newCell, null);

                    registry.m_77762_();

                    // The new cellId and any interior face taken from the fill must be saved and
                    // sent to clients.
                    setChangedAndSync();
                } else {
                    // getCell is tried first. The lookup by core position is used only when the
                    // stored id is unknown, and in that case the registry's id replaces it.
                    CellDataV2 existingCell = registry.getCell(cellId);
                    if (existingCell == null) {
                        existingCell = registry.getCellAtCore(f_58858_);
                        if (existingCell != null) {
                            cellId = existingCell.getId();
                            setChangedAndSync();
                        }
                    }

                    // The cell's waypoints are copied into a new list only when this block has
                    // none of its own, so local waypoints are never overwritten.
                    if (existingCell != null
                            && (pathWaypoints == null || pathWaypoints.isEmpty())) {

                        List<BlockPos> cellWaypoints = existingCell.getPathWaypoints();
                        if (!cellWaypoints.isEmpty()) {
                            pathWaypoints = new ArrayList<>(cellWaypoints);
                            m_6596_();
                        }
                    }
                }
            }
        }
    }

    /** Derives a stable camp ID from the 128-block grid cell containing the position. */
    private static UUID generateStructureCampId(BlockPos pos) {
        // Java integer division truncates toward zero. With x=300 and z=-50, gridX is 256 and
        // gridZ is 0, and any x from -127 to 127 gives 0.
        int gridX = (pos.m_123341_() / 128) * 128;
        int gridZ = (pos.m_123343_() / 128) * 128;

        // gridX fills the high 32 bits and gridZ the low 32. Continuing the example, mostSigBits
        // is 256<<32.
        long mostSigBits = ((long) gridX << 32) | (gridZ & 0xFFFFFFFFL);
        // The sign bit is always set, and it is ORed with gridX^gridZ. For the example, 256^0
        // gives 0x8000000000000100.
        long leastSigBits = 0x8000000000000000L | (gridX ^ gridZ);

        return new UUID(mostSigBits, leastSigBits);
    }

    @Nullable
    public UUID getCellId() {
        return cellId;
    }

    /**
     * Like the other setters, this only takes effect in storage and on clients once f_58857_ is
     * set; otherwise setChangedAndSync does nothing.
     */
    public void setCellId(@Nullable UUID cellId) {
        this.cellId = cellId;
        setChangedAndSync();
    }

    @Nullable
    public BlockPos getSpawnPoint() {
        return spawnPoint;
    }

    public void setSpawnPoint(@Nullable BlockPos spawnPoint) {
        this.spawnPoint = spawnPoint;
        setChangedAndSync();
    }

    @Nullable
    public BlockPos getDeliveryPoint() {
        return deliveryPoint;
    }

    public void setDeliveryPoint(@Nullable BlockPos deliveryPoint) {
        this.deliveryPoint = deliveryPoint;
        setChangedAndSync();
    }

    @Nullable
    public BlockState getDisguiseState() {
        return disguiseState;
    }

    public void setDisguiseState(@Nullable BlockState disguiseState) {
        this.disguiseState = disguiseState;
        setChangedAndSync();
        // The disguise feeds getModelData, so the model data has to be refreshed as well as the
        // block synced.
        requestModelDataUpdate();
    }

    @Nullable
    public Direction getInteriorFace() {
        return interiorFace;
    }

    public void setInteriorFace(@Nullable Direction interiorFace) {
        this.interiorFace = interiorFace;
        setChangedAndSync();
    }

    @Nullable
    public List<BlockPos> getPathWaypoints() {
        return pathWaypoints;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setPathWaypoints(@Nullable List<BlockPos> pathWaypoints) {
        this.pathWaypoints = pathWaypoints;
        setChangedAndSync();
    }

    /**
     * Unlike setPathWaypoints, this does not call setChangedAndSync. Both fields hold the same
     * list instance.
     */
    public void setPendingPathWaypoints(List<BlockPos> waypoints) {
        this.pendingPathWaypoints = waypoints;
        this.pathWaypoints = waypoints;
    }

    @NotNull
    @Override
    public ModelData getModelData() {
        // An explicit disguise takes priority. Otherwise the neighbour scan runs on every call.
        BlockState disguise = resolveDisguise();
        if (disguise != null) {
            return ModelData.builder()
                .with(DISGUISE_PROPERTY, disguise)
                .build();
        }
        // Returned when there is no disguise and no qualifying neighbour, or when f_58857_ is
        // null.
        return ModelData.EMPTY;
    }

    @Nullable
    public BlockState resolveDisguise() {
        if (disguiseState != null) return disguiseState;
        if (f_58857_ != null) return detectMostCommonNeighbor();
        return null;
    }

    @Nullable
    private BlockState detectMostCommonNeighbor() {
        if (f_58857_ == null) return null;

        // Each of the six directions is checked. Neighbouring cell cores are skipped, and a state
        // counts when m_60804_ is true or its block is a SlabBlock.
        Map<BlockState, Integer> counts = new HashMap<>();
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = f_58858_.m_121945_(dir);
            BlockState neighbor = f_58857_.m_8055_(neighborPos);
            if (neighbor.m_60734_() instanceof BlockCellCore) continue;
            if (neighbor.m_60804_(f_58857_, neighborPos) || neighbor.m_60734_() instanceof SlabBlock) {
                counts.merge(neighbor, 1, Integer::sum);
            }
        }

        if (counts.isEmpty()) return null;

        BlockState mostCommon = null;
        int maxCount = 0;
        for (Map.Entry<BlockState, Integer> entry : counts.entrySet()) {
            // The strict comparison keeps the first entry reached at the top count, and HashMap
            // order decides ties. With three identical stone states and two dirt, stone is
            // returned.
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                mostCommon = entry.getKey();
            }
        }
        return mostCommon;
    }

    // ========== NBT Serialization ==========
    // Saves offsets (core-relative) for spawnPoint/deliveryPoint/pathWaypoints.
    // Loads offsets if present; spawnPoint/deliveryPoint fall back to absolute for backward compat.

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (cellId != null) {
            tag.m_128362_("cellId", cellId);
        }
        if (spawnPoint != null) {
            // Example: with the core at (100,64,100) and spawn at (103,65,98), the stored offset
            // is (3,1,-2).
            tag.m_128365_("spawnOffset", NbtUtils.m_129224_(toOffset(spawnPoint, f_58858_)));
        }
        if (deliveryPoint != null) {
            tag.m_128365_("deliveryOffset", NbtUtils.m_129224_(toOffset(deliveryPoint, f_58858_)));
        }
        // An empty list writes nothing, so it loads back as null rather than empty.
        if (pathWaypoints != null && !pathWaypoints.isEmpty()) {
            ListTag list = new ListTag();
            for (BlockPos wp : pathWaypoints) {
                list.add(NbtUtils.m_129224_(toOffset(wp, f_58858_)));
            }
            tag.m_128365_("pathWaypointOffsets", list);
        }
        if (disguiseState != null) {
            tag.m_128365_("disguiseState", NbtUtils.m_129202_(disguiseState));
        }
        if (interiorFace != null) {
            tag.m_128359_("interiorFace", interiorFace.m_7912_());
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Every field is reassigned on load, so a tag missing a key clears that field instead of
        // keeping a stale value.
        cellId = tag.m_128441_("cellId") ? tag.m_128342_("cellId") : null;

        // Load spawnPoint: prefer offset, fallback to absolute (old saves)
        if (tag.m_128441_("spawnOffset")) {
            BlockPos offset = NbtUtils.m_129239_(tag.m_128469_("spawnOffset"));
            // The offset is resolved against f_58858_ as it is at load time. The stored (3,1,-2)
            // with a core at (0,70,0) gives (3,71,-2).
            spawnPoint = fromOffset(offset, f_58858_);
        } else if (tag.m_128441_("spawnPoint")) {
            // Older tags hold an absolute spawnPoint, which is used unchanged.
            spawnPoint = NbtUtils.m_129239_(tag.m_128469_("spawnPoint"));
        } else {
            spawnPoint = null;
        }

        // Load deliveryPoint: same pattern
        if (tag.m_128441_("deliveryOffset")) {
            BlockPos offset = NbtUtils.m_129239_(tag.m_128469_("deliveryOffset"));
            deliveryPoint = fromOffset(offset, f_58858_);
        } else if (tag.m_128441_("deliveryPoint")) {
            deliveryPoint = NbtUtils.m_129239_(tag.m_128469_("deliveryPoint"));
        } else {
            deliveryPoint = null;
        }

        // Load pathWaypoints: offsets only
        if (tag.m_128441_("pathWaypointOffsets")) {
            // Elements are read as NBT compound tags (type 10), which is what each saved waypoint
            // is.
            ListTag list = tag.m_128437_("pathWaypointOffsets", 10);
            pathWaypoints = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                BlockPos offset = NbtUtils.m_129239_(list.m_128728_(i));
                pathWaypoints.add(fromOffset(offset, f_58858_));
            }
        } else {
            // Only offsets are read, so an absolute "pathWaypoints" list is ignored and onLoad may
            // refill the waypoints from the registry.
            pathWaypoints = null; // Old "pathWaypoints" ListTag of absolute — skip gracefully
        }

        // disguiseState
        if (tag.m_128441_("disguiseState")) {
            // The state is read through the block registry lookup, so its properties are restored
            // as well as the block.
            disguiseState = NbtUtils.m_247651_(
                BuiltInRegistries.f_256975_.m_255303_(),
                tag.m_128469_("disguiseState")
            );
        } else if (tag.m_128441_("disguiseBlock")) {
            // Backward compat: old Block-based format -> convert to default BlockState
            ResourceLocation oldId = ResourceLocation.m_135820_(tag.m_128461_("disguiseBlock"));
            // A block equal to Blocks.f_50016_ yields no disguise. Any other block gives its
            // default state, with properties lost.
            if (oldId != null) {
                Block block = BuiltInRegistries.f_256975_.m_7745_(oldId);
                disguiseState = block != Blocks.f_50016_ ? block.m_49966_() : null;
            }
        } else {
            disguiseState = null;
        }

        // A missing key means null. The string is the one written through m_7912_.
        interiorFace = tag.m_128441_("interiorFace")
            ? Direction.m_122402_(tag.m_128461_("interiorFace")) : null;
    }

    /** Converts an absolute position to an offset relative to the core. */
    private static BlockPos toOffset(BlockPos absolute, BlockPos origin) {
        // Component-wise subtraction. fromOffset adds the components back, so a round trip against
        // the same origin returns the same position.
        return new BlockPos(
            absolute.m_123341_() - origin.m_123341_(),
            absolute.m_123342_() - origin.m_123342_(),
            absolute.m_123343_() - origin.m_123343_()
        );
    }

    /** Resolves an offset back to an absolute position using the current origin. */
    private static BlockPos fromOffset(BlockPos offset, BlockPos origin) {
        return origin.m_7918_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());
    }

    /**
     * Does nothing while f_58857_ is null, for example before the entity is placed in a level.
     */
    private void setChangedAndSync() {
        if (f_58857_ != null) {
            m_6596_();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The full save data is added to the update tag, so clients get the same keys as disk.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // The packet is built from this entity, carrying the tag from m_5995_.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // A null tag is ignored. Otherwise the packet goes through handleUpdateTag so both sync
        // paths behave the same.
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            handleUpdateTag(tag);
        }
    }

    public void handleUpdateTag(CompoundTag tag) {
        // Loading resolves offsets against this client-side entity's f_58858_.
        m_142466_(tag);
        requestModelDataUpdate();
        if (f_58857_ != null && f_58857_.m_5776_()) {
            // The redraw is scheduled through Minecraft.m_6937_ instead of being run inline.
            Minecraft.m_91087_().m_6937_(this::markRenderDirty);
        }
    }

    private void markRenderDirty() {
        // Checked again because it runs later, when f_58857_ may have changed, and returns early
        // unless f_58857_.m_5776_() holds.
        if (f_58857_ == null || !f_58857_.m_5776_()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91060_ != null) {
            mc.f_91060_.m_109544_(f_58857_, f_58858_,
                m_58900_(), m_58900_(), 8);
        }
    }
}
