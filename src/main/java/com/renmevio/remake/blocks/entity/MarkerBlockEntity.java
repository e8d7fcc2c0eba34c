package com.renmevio.remake.blocks.entity;

import com.renmevio.remake.blocks.BlockCellCore;
import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.MarkerType;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityKidnapperMerchant;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.entities.ModEntities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Marker Block Entity - Part of Cell V2 system.
 *
 * Stores cell ID and marker type reference.
 * When broken, clears its cell reference (removing the whole cell if it is the spawn point).
 *
 * Special abilities:
 * - LOOT markers auto-bind to nearest alive camp on load
 * - SPAWNER markers auto-spawn kidnappers once
 * - TRADER_SPAWN markers auto-spawn trader with camp
 * - MAID_SPAWN markers auto-spawn a maid linked to nearest trader
 *
 * @see MarkerType
 * @see CellDataV2
 * @see CellRegistryV2
 */
public class MarkerBlockEntity extends BlockEntity {

    /**
     * null means the marker is linked to no cell.
     */
    @Nullable
    private UUID cellId;
    /**
     * WALL is used until a type is set or loaded.
     */
    private MarkerType markerType = MarkerType.WALL;

    /** Track if this marker has already spawned an entity (for single-spawn markers) */
    private boolean hasSpawned = false;

    public MarkerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MARKER.get(), pos, state);
    }

    @Nullable
    public UUID getCellId() {
        return this.cellId;
    }

    public void setCellId(@Nullable UUID cellId) {
        this.cellId = cellId;
        this.setChangedAndSync();
    }

    public MarkerType getMarkerType() {
        return this.markerType;
    }

    public void setMarkerType(MarkerType type) {
        this.markerType = type;
        this.setChangedAndSync();
    }

    /**
     * Delete cell from registry (only if this marker is the spawn point)
     * Returns true if the marker was still linked to an existing cell
     */
    public boolean deleteCell() {
        // On the client, or with no cellId, nothing happens and the method returns false.
        if (this.cellId != null && this.f_58857_ instanceof ServerLevel serverLevel) {
            CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
            CellDataV2 cell = registry.getCell(this.cellId);
            if (cell == null) {
                // Cell already gone, just clear the marker reference
                this.cellId = null;
                this.setChangedAndSync();
                return false;
            }

            // Only delete cell if this is the spawn point
            // (coreBlock == spawnPoint, so check corePos)
            boolean isSpawnPoint = cell.getCorePos().equals(this.f_58858_) ||
                                   (cell.getSpawnPoint() != null && cell.getSpawnPoint().equals(this.f_58858_));

            // Both branches return true, so the result says only that a cell was found, not
            // whether it was removed.
            if (isSpawnPoint) {
                registry.removeCell(this.cellId);
                RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Spawn point destroyed - removed entire cell {}",
                        this.cellId.toString().substring(0, 8));
                this.cellId = null;
                this.setChangedAndSync();
                return true;
            } else {
                // Secondary marker destroyed - just clear this marker's cell reference
                RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Secondary marker {} cleared from cell {}",
                        this.f_58858_.m_123344_(), this.cellId.toString().substring(0, 8));
                this.cellId = null;
                this.setChangedAndSync();
                return true;
            }
        }
        return false;
    }

    /**
     * Called when block is loaded in the level
     * - For CELL markers: spawn point converts to a CellCore, secondary markers are removed
     * - For LOOT markers: binds to nearest alive camp
     * - For SPAWNER markers: spawns kidnappers (once)
     * - For TRADER_SPAWN markers: spawns trader with camp (once)
     * - For MAID_SPAWN markers: spawns maid linked to nearest trader
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ instanceof ServerLevel serverLevel) {
            if (markerType.isCellMarker()) {
                // Spawn point marker (cachedCellPositions != null) is converted to a CellCore
                // Secondary markers (doors, beds, etc.) should NEVER be converted
                if (cachedCellPositions != null) {
                    // cachedCellPositions is only set by load when the saved tag held
                    // cellPositions. saveAdditional writes that key only for the core or
                    // spawn-point marker and only when at least one position was saved, so any
                    // other cell marker takes the removal branch.
                    convertToCellCore(serverLevel);
                } else {
                    // Secondary marker (no cellPositions) - just remove the marker block
                    RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Removing secondary cell marker {} at {}",
                            markerType.getSerializedName(), this.f_58858_.m_123344_());
                    serverLevel.m_7471_(this.f_58858_, false);
                }
                // Cell markers return here, so they never bind loot or spawn entities.
                return;
            }
            // Special handling for markers that bind to nearby camps
            if (markerType == MarkerType.LOOT) {
                CampOwnership ownership = CampOwnership.get(serverLevel);
                // Binding needs an alive camp within 50 blocks and a chest directly below. It runs
                // on every load, because LOOT markers have no hasSpawned guard.
                CampOwnership.CampData nearestCamp = ownership.findNearestAliveCamp(this.f_58858_, 50.0);
                if (nearestCamp != null) {
                    // Check for chest below the marker (loot marker is placed on top of chest)
                    BlockPos chestPos = this.f_58858_.m_7495_();
                    if (serverLevel.m_7702_(chestPos) instanceof ChestBlockEntity) {
                        nearestCamp.addLootChestPosition(chestPos);
                        // This marks the camp data dirty so the added chest position gets saved.
                        ownership.m_77762_();
                        RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Registered LOOT chest at {} for camp {}",
                                chestPos.m_123344_(), nearestCamp.getCampId().toString().substring(0, 8));
                    }
                }
            }
            // ================================================================
            // SPAWN MARKERS
            // ================================================================
            // Log spawn marker state
            if (markerType == MarkerType.SPAWNER || markerType == MarkerType.TRADER_SPAWN ||
                markerType == MarkerType.MAID_SPAWN || markerType == MarkerType.MERCHANT_SPAWN) {
                RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] onLoad() SPAWN marker at {}: type={}, hasSpawned={}",
                        this.f_58858_.m_123344_(), markerType.getSerializedName(), hasSpawned);
            }

            // Spawn kidnapper if this is a SPAWNER marker and hasn't spawned yet
            if (markerType == MarkerType.SPAWNER && !hasSpawned) {
                RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] onLoad() Triggering spawnKidnapper at {}",
                        this.f_58858_.m_123344_());
                spawnKidnapper(serverLevel);
            }

            // Spawn trader with camp if this is a TRADER_SPAWN marker and hasn't spawned yet
            if (markerType == MarkerType.TRADER_SPAWN && !hasSpawned) {
                RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] onLoad() Triggering spawnTrader at {}",
                        this.f_58858_.m_123344_());
                spawnTrader(serverLevel);
            }

            // Spawn maid linked to nearest trader if this is a MAID_SPAWN marker and hasn't spawned yet
            if (markerType == MarkerType.MAID_SPAWN && !hasSpawned) {
                RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] onLoad() Triggering spawnMaid at {}",
                        this.f_58858_.m_123344_());
                spawnMaid(serverLevel);
            }

            // Spawn merchant if this is a MERCHANT_SPAWN marker and hasn't spawned yet
            if (markerType == MarkerType.MERCHANT_SPAWN && !hasSpawned) {
                RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] onLoad() Triggering spawnMerchant at {}",
                        this.f_58858_.m_123344_());
                spawnMerchant(serverLevel);
            }
        }
    }

    /**
     * Convert this spawn point marker to a CellCore block.
     * Called in onLoad when the marker has cached cell positions.
     * Safety check: skip if a CellCore already exists at the target position
     * to prevent duplicate cell creation on world reload.
     */
    private void convertToCellCore(ServerLevel serverLevel) {
        // Find position for Core: first solid block or slab at or up to 3 blocks below the marker
        BlockPos corePos = null;
        // The scan starts at yOff 0, the marker's own position, then goes down to 3 blocks below
        // it. The first solid block or slab wins.
        for (int yOff = 0; yOff <= 3; yOff++) {
            BlockPos candidate = this.f_58858_.m_6625_(yOff);
            BlockState candidateState = serverLevel.m_8055_(candidate);
            if (candidateState.m_60804_(serverLevel, candidate) ||
                candidateState.m_60734_() instanceof SlabBlock) {
                corePos = candidate;
                break;
            }
        }
        if (corePos == null) {
            // If nothing solid is found, the core replaces the marker block itself.
            corePos = this.f_58858_;
        }

        // Safety: skip if a CellCore already exists at the target position
        if (serverLevel.m_8055_(corePos).m_60734_() instanceof BlockCellCore) {
            RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Skipping Core placement at {} — already exists (marker at {})",
                    corePos.m_123344_(), this.f_58858_.m_123344_());
            // Clean up the marker block if it's not at the same position as the Core
            if (!corePos.equals(this.f_58858_)) {
                // This is skipped when the existing core sits at the marker position, because
                // removing there would destroy that core.
                serverLevel.m_7471_(this.f_58858_, false);
            }
            return;
        }

        // Place Cell Core block
        serverLevel.m_7731_(corePos, ModBlocks.CELL_CORE.get().m_49966_(), 3);

        // Get the newly created CellCoreBlockEntity and configure it
        if (serverLevel.m_7702_(corePos) instanceof CellCoreBlockEntity coreBE) {
            // Never create a cell without an ID
            UUID coreId = this.cellId != null ? this.cellId : UUID.randomUUID();
            // A marker without a cellId still gets a core, under a fresh random id.
            coreBE.setCellId(coreId);

            // Link to spawn point (the marker's position)
            coreBE.setSpawnPoint(this.f_58858_);

            // Store delivery point - convert relative position to world position if provided
            // Need to ADD relative offset to marker position since cellPositions stores offsets
            if (cachedCellPositions != null && cachedCellPositions.m_128441_(MarkerType.DELIVERY.getSerializedName())) {
                // Tag type 10 selects compound entries; a list stored with another element type
                // yields an empty list.
                ListTag deliveryList = cachedCellPositions.m_128437_(MarkerType.DELIVERY.getSerializedName(), 10);
                if (deliveryList.size() > 0) {
                    // Only the first entry is used. Offsets are relative to the marker, not to
                    // corePos, matching savePositionList. For example, a marker at (100,64,200)
                    // plus offset (2,0,-3) gives (102,64,197).
                    BlockPos deliveryOffset = NbtUtils.m_129239_(deliveryList.m_128728_(0));
                    BlockPos deliveryWorld = this.f_58858_.m_121955_(deliveryOffset);
                    coreBE.setDeliveryPoint(deliveryWorld);
                }
            }

            // Store pending path waypoints (relative → absolute conversion)
            if (cachedCellPositions != null && cachedCellPositions.m_128441_("pathWaypoints")) {
                ListTag waypointsList = cachedCellPositions.m_128437_("pathWaypoints", 10);
                List<BlockPos> waypoints = new ArrayList<>();
                for (int i = 0; i < waypointsList.size(); i++) {
                    BlockPos offset = NbtUtils.m_129239_(waypointsList.m_128728_(i));
                    waypoints.add(this.f_58858_.m_121955_(offset));
                }
                // Waypoints keep their saved order.
                coreBE.setPendingPathWaypoints(waypoints);
            }

            RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Converted spawn marker to Cell Core at {} (marker was at {}, cellId={})",
                    corePos.m_123344_(), this.f_58858_.m_123344_(),
                    this.cellId != null ? this.cellId.toString().substring(0, 8) : "null");
        }

        // Remove the marker block only if Core was placed at a different position
        if (!corePos.equals(this.f_58858_)) {
            // When corePos equals the marker position, setBlock has already replaced the marker
            // with the core, and removing it would delete the new core. If the placed block
            // carries no CellCoreBlockEntity, nothing was configured above, but the marker is
            // still removed.
            serverLevel.m_7471_(this.f_58858_, false);
        }
    }

    /**
     * Spawn an EntityKidnapper at this marker's position.
     * Uses position-based ID generation for camp association.
     */
    private void spawnKidnapper(ServerLevel serverLevel) {
        EntityKidnapper kidnapper = ModEntities.KIDNAPPER.get().m_20615_(serverLevel);
        if (kidnapper != null) {
            // The entity is centred on the block with +0.5 and stands one block up, on top of the
            // marker.
            double x = this.f_58858_.m_123341_() + 0.5;
            double y = this.f_58858_.m_123342_() + 1.0;
            double z = this.f_58858_.m_123343_() + 0.5;

            // Random yaw in [0,360) with level pitch.
            kidnapper.m_7678_(x, y, z, serverLevel.f_46441_.m_188501_() * 360.0f, 0.0f);
            kidnapper.m_6518_(serverLevel, serverLevel.m_6436_(this.f_58858_),
                    MobSpawnType.STRUCTURE, null, null);

            // Set camp/structure UUID based on position (128-block grid)
            UUID structureCampId = generateStructureCampId(this.f_58858_);
            // The id comes from the 128-block square, so a trader spawned later in the same square
            // gets this same camp id.
            kidnapper.setAssociatedStructure(structureCampId);

            serverLevel.m_7967_(kidnapper);

            // Mark as spawned
            hasSpawned = true;
            // hasSpawned is set only when entity creation succeeded; if creation returned null,
            // the next load tries again.
            this.setChangedAndSync();

            RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Spawned kidnapper at {} for camp {}",
                    this.f_58858_.m_123344_(), structureCampId.toString().substring(0, 8));
        }
    }

    /**
     * Spawn an EntitySlaveTrader with camp at this marker's position.
     * Registers the camp in CampOwnership.
     * Links nearby existing kidnappers to the camp.
     * Spawns additional kidnappers around the camp.
     */
    private void spawnTrader(ServerLevel serverLevel) {
        EntitySlaveTrader trader = ModEntities.SLAVE_TRADER.get().m_20615_(serverLevel);
        if (trader != null) {
            double x = this.f_58858_.m_123341_() + 0.5;
            double y = this.f_58858_.m_123342_() + 1.0;
            double z = this.f_58858_.m_123343_() + 0.5;

            trader.m_7678_(x, y, z, serverLevel.f_46441_.m_188501_() * 360.0f, 0.0f);
            trader.m_6518_(serverLevel, serverLevel.m_6436_(this.f_58858_),
                    MobSpawnType.STRUCTURE, null, null);

            // Set camp UUID based on position (128-block grid like SPAWNER markers)
            UUID campId = generateStructureCampId(this.f_58858_);
            trader.setCampUUID(campId);
            trader.setSpawnPos(this.f_58858_);

            serverLevel.m_7967_(trader);

            // Register the camp in CampOwnership with this spawn position
            CampOwnership ownership = CampOwnership.get(serverLevel);
            // The camp is keyed to the trader's UUID, so the trader is created and added first.
            // Registration runs before the linking steps below.
            ownership.registerCamp(campId, trader.m_20148_(), null, this.f_58858_);

            // Link nearby existing kidnappers to this camp
            linkNearbyKidnappers(serverLevel, campId, this.f_58858_);

            // Link nearby scanned cells to this camp
            linkNearbyCellsToCamp(serverLevel, campId, this.f_58858_);

            // Spawn up to 10 additional kidnappers around the camp
            spawnCampKidnappers(serverLevel, campId, this.f_58858_);

            // Mark as spawned
            hasSpawned = true;
            this.setChangedAndSync();

            RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Spawned SlaveTrader at {} for camp {}",
                    this.f_58858_.m_123344_(), campId.toString().substring(0, 8));
        }
    }

    /**
     * Link existing kidnappers within 100 blocks horizontally (50 vertically) to this camp.
     * This covers kidnappers that spawned from earlier SPAWNER markers.
     * Re-links kidnappers from camps that are no longer alive.
     */
    private void linkNearbyKidnappers(ServerLevel serverLevel, UUID campId, BlockPos center) {
        CampOwnership ownership = CampOwnership.get(serverLevel);
        // Inflating the single-block box gives about 201 x 101 x 201 blocks around center.
        AABB searchBox = new AABB(center).m_82377_(100, 50, 100);

        // The filter keeps maids out even though they match the EntityKidnapper query.
        List<EntityKidnapper> nearbyKidnappers = serverLevel.m_6443_(
                EntityKidnapper.class,
                searchBox,
                kidnapper -> !(kidnapper instanceof EntityMaid)
        );

        int linked = 0;
        for (EntityKidnapper kidnapper : nearbyKidnappers) {
            UUID existingCamp = kidnapper.getAssociatedStructure();

            // Link if no camp, or re-link if camp is orphaned (not alive)
            if (existingCamp == null) {
                // No camp at all - link to new camp
                kidnapper.setAssociatedStructure(campId);
                // The entity field and the camp record are set together so both sides agree.
                ownership.linkKidnapperToCamp(campId, kidnapper.m_20148_());
                linked++;
            } else if (!existingCamp.equals(campId) && !ownership.isCampAlive(existingCamp)) {
                // Has camp but it's orphaned (not alive) - re-link to new camp
                kidnapper.setAssociatedStructure(campId);
                ownership.linkKidnapperToCamp(campId, kidnapper.m_20148_());
                linked++;
                RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Re-linked kidnapper {} from orphan camp {} to {}",
                        kidnapper.getDamselName(),
                        existingCamp.toString().substring(0, 8),
                        campId.toString().substring(0, 8));
            }
        }

        RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Linked {} existing kidnappers to camp {}",
                linked, campId.toString().substring(0, 8));
    }

    /**
     * Link nearby camp-owned cells to this camp.
     *
     * Checks cells within 50 blocks whose ownerId is:
     * - the cell's own id
     * - expectedStructureCampId (generateStructureCampId() for THIS marker's position)
     * - a camp that is not alive
     * Cells already owned by this camp only get their index updated.
     */
    private void linkNearbyCellsToCamp(ServerLevel serverLevel, UUID campId, BlockPos center) {
        CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
        // Radius 50 here, half the horizontal range used for kidnappers.
        List<CellDataV2> nearbyCells = registry.findCellsNear(center, 50);

        // The structure camp UUID generated for THIS marker's position
        UUID expectedStructureCampId = generateStructureCampId(center);

        RenmeVioMod.LOGGER.info("[MarkerBlockEntity] linkNearbyCellsToCamp: found {} cells near {}, expectedStructureCampId={}, targetCampId={}",
                nearbyCells.size(), center.m_123344_(), expectedStructureCampId.toString().substring(0, 8), campId.toString().substring(0, 8));

        int linked = 0;
        for (CellDataV2 cell : nearbyCells) {
            // Cells that are not camp-owned are never touched, whatever their ownerId is.
            if (cell.isCampOwned()) {
                UUID currentOwnerId = cell.getOwnerId();
                RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Checking cell {} at {} (currentOwnerId={}, expectedStructureCampId={}, targetCampId={})",
                        cell.getId().toString().substring(0, 8),
                        cell.getCorePos().m_123344_(),
                        currentOwnerId != null ? currentOwnerId.toString().substring(0, 8) : "null",
                        expectedStructureCampId.toString().substring(0, 8),
                        campId.toString().substring(0, 8));

                // Determine if this cell should be linked to THIS camp:
                // 1. ownerId == cellId (CELL marker localOwner mode)
                // 2. ownerId == expectedStructureCampId (structure UUID for this position)
                // 3. ownerId is a camp that is not alive
                // Cells without an owner are left alone.
                boolean needsLink = false;
                boolean updateIndexOnly = false;

                // Checked in order: this camp, the cell's own id, this square's structure id, then
                // a dead camp. A cell owned by another live camp is kept as is.
                if (currentOwnerId != null) {
                    if (currentOwnerId.equals(campId)) {
                        // Already correctly linked to this camp, but might need index update
                        updateIndexOnly = true;
                        RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Cell {} already has correct ownerId, updating index only", cell.getId().toString().substring(0, 8));
                    } else if (currentOwnerId.equals(cell.getId())) {
                        // localOwner mode: ownerId == cellId
                        needsLink = true;
                        RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Cell {} needs link (reason: ownerId equals cellId)", cell.getId().toString().substring(0, 8));
                    } else if (currentOwnerId.equals(expectedStructureCampId)) {
                        // Structure UUID for this marker's position - accept and re-link
                        needsLink = true;
                        RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Cell {} needs link (reason: ownerId equals expectedStructureCampId)", cell.getId().toString().substring(0, 8));
                    } else {
                        // ownerId is another UUID - check if it's an orphan (camp not alive)
                        CampOwnership ownership = CampOwnership.get(serverLevel);
                        if (!ownership.isCampAlive(currentOwnerId)) {
                            // Orphan UUID - re-link to this camp
                            needsLink = true;
                            RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Cell {} needs link (reason: orphan camp {} not registered)",
                                    cell.getId().toString().substring(0, 8),
                                    currentOwnerId.toString().substring(0, 8));
                        }
                    }
                }

                if (needsLink) {
                    UUID oldOwnerId = currentOwnerId;
                    cell.setOwnerId(campId);
                    // Passing the old owner moves the cell out of that owner's index bucket.
                    registry.updateCampIndex(cell, oldOwnerId);
                    linked++;
                    RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Linked cell {} to camp {} (changed ownerId)",
                            cell.getId().toString().substring(0, 8), campId.toString().substring(0, 8));
                } else if (updateIndexOnly) {
                    // Already linked but index may need update
                    // Pass null as oldOwnerId to re-index without removing from another bucket
                    registry.updateCampIndex(cell, null);
                    // Index-only updates are counted too, so the logged total can exceed the
                    // number of owner changes.
                    linked++;
                    RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Linked cell {} to camp {} (index update only)",
                            cell.getId().toString().substring(0, 8), campId.toString().substring(0, 8));
                }
            }
        }

        RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Linked {} cells to camp {}",
                linked, campId.toString().substring(0, 8));
    }

    /**
     * Spawn additional kidnappers around the camp.
     *
     * @param serverLevel ServerLevel
     * @param campId Camp UUID
     * @param center Camp center position
     */
    private void spawnCampKidnappers(ServerLevel serverLevel, UUID campId, BlockPos center) {
        CampOwnership ownership = CampOwnership.get(serverLevel);
        int spawned = 0;
        // Aims for 10 kidnappers in at most 50 attempts. Attempts that find no spot are dropped,
        // so fewer may spawn.
        int targetCount = 10;

        for (int attempt = 0; attempt < 50 && spawned < targetCount; attempt++) {
            // Random position 40-100 blocks from center
            double angle = serverLevel.f_46441_.m_188500_() * Math.PI * 2;
            // The distance falls in [40,100); for example, a random value of 0.5 gives 70 blocks.
            double distance = 40 + serverLevel.f_46441_.m_188500_() * 60;

            // The int cast truncates toward zero. At angle 0 and distance 70, this gives center X
            // + 70 with Z unchanged.
            int targetX = center.m_123341_() + (int) (Math.cos(angle) * distance);
            int targetZ = center.m_123343_() + (int) (Math.sin(angle) * distance);

            // Find valid spawn position
            BlockPos spawnPos = findValidSpawnPosition(serverLevel, targetX, targetZ, center.m_123342_());
            // The search is centred on the camp's Y, not on the terrain height at the target
            // column.
            if (spawnPos == null) continue;

            // Create and spawn kidnapper
            EntityKidnapper kidnapper = ModEntities.KIDNAPPER.get().m_20615_(serverLevel);
            if (kidnapper != null) {
                // There is no +1 on Y, because spawnPos is already the free block above the
                // ground.
                kidnapper.m_7678_(
                        spawnPos.m_123341_() + 0.5,
                        spawnPos.m_123342_(),
                        spawnPos.m_123343_() + 0.5,
                        serverLevel.f_46441_.m_188501_() * 360.0f,
                        0.0f
                );
                kidnapper.m_6518_(serverLevel, serverLevel.m_6436_(spawnPos),
                        MobSpawnType.STRUCTURE, null, null);
                kidnapper.setAssociatedStructure(campId);
                serverLevel.m_7967_(kidnapper);

                // Link to camp
                ownership.linkKidnapperToCamp(campId, kidnapper.m_20148_());
                spawned++;
            }
        }

        RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Spawned {} new kidnappers for camp {}",
                spawned, campId.toString().substring(0, 8));
    }

    /**
     * Find a valid spawn position near the given XZ coordinates.
     */
    @Nullable
    private BlockPos findValidSpawnPosition(ServerLevel level, int x, int z, int baseY) {
        // Tries baseY, then +1, -1, +2, -2 and so on out to ±20, at most 41 positions, preferring
        // the position above at each distance.
        for (int yOffset = 0; yOffset <= 20; yOffset++) {
            BlockPos above = new BlockPos(x, baseY + yOffset, z);
            if (isValidSpawnPosition(level, above)) return above;

            // This avoids checking baseY twice at offset 0.
            if (yOffset > 0) {
                BlockPos below = new BlockPos(x, baseY - yOffset, z);
                if (isValidSpawnPosition(level, below)) return below;
            }
        }
        return null;
    }

    /**
     * Check if a position is valid for spawning.
     */
    private boolean isValidSpawnPosition(ServerLevel level, BlockPos pos) {
        // Needs solid ground below, two non-solid blocks for body and head, and no fluid in either
        // of them.
        if (!level.m_8055_(pos.m_7495_()).m_280296_()) return false;
        if (level.m_8055_(pos).m_280296_() || level.m_8055_(pos.m_7494_()).m_280296_()) return false;
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()) return false;
        return true;
    }

    /**
     * Spawn a EntityMaid at this marker's position.
     * Links it to the nearest alive camp's EntitySlaveTrader.
     */
    private void spawnMaid(ServerLevel serverLevel) {
        EntityMaid maid = ModEntities.MAID.get().m_20615_(serverLevel);
        if (maid != null) {
            double x = this.f_58858_.m_123341_() + 0.5;
            double y = this.f_58858_.m_123342_() + 1.0;
            double z = this.f_58858_.m_123343_() + 0.5;

            maid.m_7678_(x, y, z, serverLevel.f_46441_.m_188501_() * 360.0f, 0.0f);
            maid.m_6518_(serverLevel, serverLevel.m_6436_(this.f_58858_),
                    MobSpawnType.STRUCTURE, null, null);
            // The maid is added before the camp search, so it exists even when no camp is found,
            // and hasSpawned is set either way.
            serverLevel.m_7967_(maid);

            // Find nearest alive camp to link with
            CampOwnership ownership = CampOwnership.get(serverLevel);
            // Radius 50 here, against 100 for merchants.
            CampOwnership.CampData nearestCamp = ownership.findNearestAliveCamp(this.f_58858_, 50.0);

            if (nearestCamp != null) {
                // Set maid's masterTraderUUID
                maid.setMasterTraderUUID(nearestCamp.getTraderUUID());

                // Record the maid in the camp data
                nearestCamp.setMaidUUID(maid.m_20148_());

                // Also set maid UUID in the trader for bidirectional link
                Entity traderEntity = serverLevel.m_8791_(nearestCamp.getTraderUUID());
                // Only a trader loaded in this level is found by UUID. Otherwise the link is set
                // only on the maid and in the camp record.
                if (traderEntity instanceof EntitySlaveTrader trader) {
                    trader.setMaidUUID(maid.m_20148_());
                }

                RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Spawned Maid at {} linked to trader {}",
                        this.f_58858_.m_123344_(), nearestCamp.getTraderUUID().toString().substring(0, 8));
            } else {
                // No trader found - maid is spawned without trader link
                RenmeVioMod.LOGGER.warn("[MarkerBlockEntity] Spawned Maid at {} but no trader found nearby",
                        this.f_58858_.m_123344_());
            }

            // Mark as spawned
            hasSpawned = true;
            this.setChangedAndSync();
        }
    }

    /**
     * Spawn an EntityKidnapperMerchant at this marker's position.
     */
    private void spawnMerchant(ServerLevel serverLevel) {
        EntityKidnapperMerchant merchant =
            ModEntities.KIDNAPPER_MERCHANT.get().m_20615_(serverLevel);
        if (merchant != null) {
            double x = this.f_58858_.m_123341_() + 0.5;
            double y = this.f_58858_.m_123342_() + 1.0;
            double z = this.f_58858_.m_123343_() + 0.5;

            merchant.m_7678_(x, y, z, serverLevel.f_46441_.m_188501_() * 360.0f, 0.0f);
            merchant.m_6518_(serverLevel, serverLevel.m_6436_(this.f_58858_),
                MobSpawnType.STRUCTURE, null, null);
            serverLevel.m_7967_(merchant);

            // Find nearest alive camp to link with
            CampOwnership ownership = CampOwnership.get(serverLevel);
            // Searches twice the radius used for maids and loot chests.
            CampOwnership.CampData nearestCamp = ownership.findNearestAliveCamp(this.f_58858_, 100.0);

            if (nearestCamp != null) {
                merchant.setAssociatedStructure(nearestCamp.getCampId());
                RenmeVioMod.LOGGER.info("[MarkerBlockEntity] Spawned Merchant at {} linked to camp {}",
                    this.f_58858_.m_123344_(), nearestCamp.getCampId().toString().substring(0, 8));
            } else {
                RenmeVioMod.LOGGER.warn("[MarkerBlockEntity] Spawned Merchant at {} but no camp found nearby",
                    this.f_58858_.m_123344_());
            }

            hasSpawned = true;
            this.setChangedAndSync();
        }
    }

    /**
     * Reset the spawned flag
     */
    public void resetHasSpawned() {
        // Takes effect on the next onLoad; nothing spawns at once.
        this.hasSpawned = false;
        this.setChangedAndSync();
    }

    /**
     * Check if this marker has already spawned its entity
     */
    public boolean hasSpawned() {
        return hasSpawned;
    }

    /**
     * Check if this marker type is a spawn marker
     */
    public boolean isSpawnMarker() {
        // Keep this in step with the spawn types handled in onLoad.
        return markerType == MarkerType.SPAWNER ||
               markerType == MarkerType.TRADER_SPAWN ||
               markerType == MarkerType.MAID_SPAWN ||
               markerType == MarkerType.MERCHANT_SPAWN;
    }

    /**
     * Generate a deterministic UUID based on position (128-block grid).
     */
    private UUID generateStructureCampId(BlockPos pos) {
        // Integer division truncates toward zero, so the square around 0 spans -127..127 on each
        // axis while every other square spans 128 blocks. For example, x=300 gives 256, x=-200
        // gives -128, and both x=-10 and x=10 give 0.
        int gridX = (pos.m_123341_() / 128) * 128;
        int gridZ = (pos.m_123343_() / 128) * 128;
        // X fills the high 32 bits and Z the low 32 bits. Masking Z stops a negative gridZ from
        // sign-extending over the X half. For example, gridX=256 and gridZ=0 give
        // 0x0000010000000000.
        long mostSigBits = ((long) gridX << 32) | (gridZ & 0xFFFFFFFFL);
        // The top bit is always set, and the int XOR is widened to long before the OR. The same
        // 128-block square always yields the same UUID, which is how SPAWNER and TRADER_SPAWN
        // markers in one square share a camp id. For example, gridX=256 and gridZ=0 give
        // 0x8000000000000100.
        long leastSigBits = 0x8000000000000000L | (gridX ^ gridZ);
        return new UUID(mostSigBits, leastSigBits);
    }

    /** Cached cellPositions loaded from NBT, used to restore the CellCore on load */
    private CompoundTag cachedCellPositions = null;

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // cellId is cleared when absent, while markerType and hasSpawned keep their current
        // values.
        if (tag.m_128441_("cellId")) {
            this.cellId = tag.m_128342_("cellId");
        } else {
            this.cellId = null;
        }
        if (tag.m_128441_("markerType")) {
            this.markerType = MarkerType.fromString(tag.m_128461_("markerType"));
        }
        // hasSpawned is only written when true, so its absence leaves the default false.
        if (tag.m_128441_("hasSpawned")) {
            this.hasSpawned = tag.m_128471_("hasSpawned");
        }

        // DEBUG: Log loaded state
        RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] load() at {}: markerType={}, hasSpawned={}, cellId={}",
                this.f_58858_ != null ? this.f_58858_.m_123344_() : "unknown",
                markerType.getSerializedName(),
                this.hasSpawned,
                this.cellId != null ? this.cellId.toString().substring(0, 8) : "null");

        // Cache cellPositions if present (for CellCore restoration when this spawn point loads)
        if (tag.m_128441_("cellPositions")) {
            // This is kept for onLoad, which reads it after load; it is never cleared here.
            this.cachedCellPositions = tag.m_128469_("cellPositions");
            RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] load(): Found cellPositions in NBT for cell {}: {}",
                    this.cellId != null ? this.cellId.toString().substring(0, 8) : "null",
                    this.cachedCellPositions.m_128431_());
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        // Save cellId if present
        if (cellId != null) {
            tag.m_128362_("cellId", cellId);

            // If this marker is the spawn point (coreBlock), save all cell positions
            if (this.f_58857_ instanceof ServerLevel serverLevel) {
                // cellPositions is written only on the server, where the registry exists, and only
                // by the marker at the cell's core or spawn point.
                CellRegistryV2 registry = CellRegistryV2.get(serverLevel);
                CellDataV2 cell = registry.getCell(this.cellId);

                if (cell != null && (cell.getCorePos().equals(this.f_58858_) ||
                    (cell.getSpawnPoint() != null && cell.getSpawnPoint().equals(this.f_58858_)))) {
                    // This marker is the spawn point - save all cell positions relative to marker
                    CompoundTag positionsTag = saveCellPositionsRelative(cell);
                    // An empty tag is left out, so on the next load this marker has no
                    // cachedCellPositions.
                    if (!positionsTag.m_128456_()) {
                        tag.m_128365_("cellPositions", positionsTag);
                        RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] Saved cellPositions for cell {} at {}: {}",
                                cellId.toString().substring(0, 8), this.f_58858_.m_123344_(), positionsTag.m_128431_());
                    }
                } else if (cell == null) {
                    RenmeVioMod.LOGGER.debug("[MarkerBlockEntity] saveAdditional: cell {} not found in registry",
                            cellId.toString().substring(0, 8));
                }
            }
        }

        tag.m_128359_("markerType", markerType.getSerializedName());

        // Save spawned state
        if (hasSpawned) {
            tag.m_128379_("hasSpawned", true);
        }
    }

    /**
     * Save all cell positions to NBT as relative offsets from marker position.
     * Called when this marker is the spawn point.
     */
    private CompoundTag saveCellPositionsRelative(CellDataV2 cell) {
        CompoundTag positionsTag = new CompoundTag();

        // Save delivery point as relative (single point saved as 1-element list)
        savePositionList(positionsTag, MarkerType.DELIVERY.getSerializedName(),
                cell.getDeliveryPoint() != null ? List.of(cell.getDeliveryPoint()) : List.of());

        // Save conditional markers
        savePositionList(positionsTag, MarkerType.BED.getSerializedName(), cell.getBeds());
        savePositionList(positionsTag, MarkerType.ANCHOR.getSerializedName(), cell.getAnchors());
        savePositionList(positionsTag, MarkerType.DOOR.getSerializedName(), cell.getDoors());

        // Save path waypoints as relative offsets
        savePositionList(positionsTag, "pathWaypoints", cell.getPathWaypoints());

        return positionsTag;
    }

    /** Save a list of positions as relative offsets to NBT. Skips empty lists. */
    private void savePositionList(CompoundTag tag, String key, Collection<BlockPos> positions) {
        // Empty collections write no key, so readers treat a missing key as empty.
        if (positions.isEmpty()) return;
        ListTag list = new ListTag();
        for (BlockPos pos : positions) {
            // The offset is the position minus the marker position. For example, (102,64,197) with
            // the marker at (100,64,200) is saved as (2,0,-3).
            BlockPos relative = pos.m_121996_(this.f_58858_);
            list.add(NbtUtils.m_129224_(relative));
        }
        tag.m_128365_(key, list);
    }

    /**
     * Set changed and sync to client
     */
    protected void setChangedAndSync() {
        // The level is null before the entity is placed in a level, for example during load, so
        // nothing is marked or synced then.
        if (this.f_58857_ != null) {
            this.m_6596_();
            // Old and new state are the same, so no block changes. Flag 3 combines block update
            // with send-to-clients, which triggers the data packet below.
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    // =========================================================================
    // NETWORK SYNC (Client-Server)
    // =========================================================================

    @Override
    public CompoundTag m_5995_() {
        // Only cellId and markerType reach the client; hasSpawned and cellPositions stay on the
        // server.
        CompoundTag tag = super.m_5995_();
        if (cellId != null) {
            tag.m_128362_("cellId", cellId);
        }
        tag.m_128359_("markerType", markerType.getSerializedName());
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void handleUpdateTag(CompoundTag tag) {
        // A tag without cellId leaves the current value in place.
        if (tag.m_128441_("cellId")) {
            this.cellId = tag.m_128342_("cellId");
        }
        if (tag.m_128441_("markerType")) {
            this.markerType = MarkerType.fromString(tag.m_128461_("markerType"));
        }
    }
}
