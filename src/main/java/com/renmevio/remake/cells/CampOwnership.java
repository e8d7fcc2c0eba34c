package com.renmevio.remake.cells;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.entities.ai.maid.MaidState;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.labor.PacketSyncLaborProgress;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CampOwnership - Centralized registry for camp lifecycle management.
 *
 * <p>Tracks active camps and their owners (Slave Traders).
 * When a camp dies:
 * <ul>
 *   <li>All prisoners in that camp are freed</li>
 *   <li>All prisoners' collars are unlocked if owned by that trader</li>
 * </ul>
 *
 * <p>This is implemented as a SavedData for disk persistence.</p>
 */
public class CampOwnership extends SavedData {

    private static final String DATA_NAME = "renmevio_camp_ownership";

    /** Registered camps: campId -> CampData */
    private final Map<UUID, CampData> camps = new ConcurrentHashMap<>();

    /** Processed prisoners */
    private final Set<UUID> processedPrisoners = ConcurrentHashMap.newKeySet();

    /**
     * Camp data structure.
     */
    public static class CampData {
        private final UUID campId;
        private volatile UUID traderUUID; // Slave Trader who owns this camp
        private volatile UUID maidUUID; // Maid of this camp (null while dead)
        private volatile boolean isAlive = true;
        private volatile BlockPos center; // Center position for reference
        private final Set<UUID> linkedKidnapperUUIDs = ConcurrentHashMap.newKeySet(); // Linked kidnappers
        private volatile long maidDeathTime = -1L; // Time when maid died (-1 = alive)
        private final List<BlockPos> lootChestPositions = new ArrayList<>(); // Cached loot chest positions

        public CampData(UUID campId) {
            this.campId = campId;
        }

        public CampData(
            UUID campId,
            UUID traderUUID,
            @Nullable UUID maidUUID,
            BlockPos center
        ) {
            this.campId = campId;
            this.traderUUID = traderUUID;
            this.maidUUID = maidUUID;
            this.center = center;
            this.isAlive = true;
        }

        public UUID getCampId() {
            return campId;
        }

        public UUID getTraderUUID() {
            return traderUUID;
        }

        public UUID getMaidUUID() {
            return maidUUID;
        }

        public boolean isAlive() {
            return isAlive;
        }

        public BlockPos getCenter() {
            return center;
        }

        /**
         * CampData holds no link to its registry. Changes made through these setters are saved
         * only once the registry itself is marked dirty.
         */
        public void setTraderUUID(UUID traderUUID) {
            this.traderUUID = traderUUID;
        }

        public void setMaidUUID(UUID maidUUID) {
            this.maidUUID = maidUUID;
        }

        public void setAlive(boolean alive) {
            this.isAlive = alive;
        }

        public void setCenter(BlockPos center) {
            this.center = center;
        }

        public long getMaidDeathTime() {
            return maidDeathTime;
        }

        public void setMaidDeathTime(long time) {
            this.maidDeathTime = time;
        }

        public boolean isMaidDead() {
            return maidDeathTime >= 0;
        }

        /**
         * Check if maid can respawn (5 minutes / 6000 ticks after death).
         */
        public boolean canRespawnMaid(long currentTime) {
            // Example: a maid that died at tick 12000 can respawn from tick 18000 on, with the
            // 6000-tick delay. While maidDeathTime is -1 this is always false.
            return isMaidDead() && currentTime - maidDeathTime >= MAID_RESPAWN_DELAY;
        }

        public List<BlockPos> getLootChestPositions() {
            // This returns the live list, so callers can add to it without the duplicate check in
            // addLootChestPosition.
            return lootChestPositions;
        }

        public void addLootChestPosition(BlockPos pos) {
            // The duplicate check is a linear scan by BlockPos equality.
            if (!lootChestPositions.contains(pos)) {
                lootChestPositions.add(pos);
            }
        }

        public void addKidnapper(UUID kidnapperUUID) {
            linkedKidnapperUUIDs.add(kidnapperUUID);
        }

        public void removeKidnapper(UUID kidnapperUUID) {
            linkedKidnapperUUIDs.remove(kidnapperUUID);
        }

        public Set<UUID> getLinkedKidnappers() {
            // This is a read-only view that still reflects later adds and removes.
            return Collections.unmodifiableSet(linkedKidnapperUUIDs);
        }

        public boolean hasKidnapper(UUID kidnapperUUID) {
            return linkedKidnapperUUIDs.contains(kidnapperUUID);
        }

        public int getKidnapperCount() {
            return linkedKidnapperUUIDs.size();
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // UUIDs are stored by the tag's own UUID encoding and read back with the matching
            // getter in load.
            tag.m_128362_("campId", campId);
            if (traderUUID != null) {
                tag.m_128362_("traderUUID", traderUUID);
            }
            if (maidUUID != null) {
                tag.m_128362_("maidUUID", maidUUID);
            }
            tag.m_128379_("isAlive", isAlive);
            if (center != null) {
                tag.m_128405_("centerX", center.m_123341_());
                tag.m_128405_("centerY", center.m_123342_());
                tag.m_128405_("centerZ", center.m_123343_());
            }
            // Empty kidnapper and loot lists are left out of the tag. load treats a missing key as
            // an empty list.
            if (!linkedKidnapperUUIDs.isEmpty()) {
                ListTag kidnapperList = new ListTag();
                for (UUID uuid : linkedKidnapperUUIDs) {
                    // Each UUID is wrapped in a compound because load reads the list as
                    // TAG_COMPOUND entries.
                    CompoundTag uuidTag = new CompoundTag();
                    uuidTag.m_128362_("uuid", uuid);
                    kidnapperList.add(uuidTag);
                }
                tag.m_128365_("linkedKidnappers", kidnapperList);
            }
            // Maid progression fields
            tag.m_128356_("maidDeathTime", maidDeathTime);
            // Loot chest positions
            if (!lootChestPositions.isEmpty()) {
                ListTag lootList = new ListTag();
                for (BlockPos pos : lootChestPositions) {
                    CompoundTag posTag = new CompoundTag();
                    posTag.m_128405_("x", pos.m_123341_());
                    posTag.m_128405_("y", pos.m_123342_());
                    posTag.m_128405_("z", pos.m_123343_());
                    lootList.add(posTag);
                }
                tag.m_128365_("lootChestPositions", lootList);
            }
            return tag;
        }

        public static CampData load(CompoundTag tag) {
            UUID campId = tag.m_128342_("campId");
            CampData data = new CampData(campId);
            if (tag.m_128441_("traderUUID")) {
                data.traderUUID = tag.m_128342_("traderUUID");
            }
            if (tag.m_128441_("maidUUID")) {
                data.maidUUID = tag.m_128342_("maidUUID");
            }
            // The flag is always written by save. A tag without it loads as a dead camp.
            data.isAlive = tag.m_128471_("isAlive");
            // Only centerX is checked. If it is present, all three coordinates are read.
            if (tag.m_128441_("centerX")) {
                data.center = new BlockPos(
                    tag.m_128451_("centerX"),
                    tag.m_128451_("centerY"),
                    tag.m_128451_("centerZ")
                );
            }
            if (tag.m_128441_("linkedKidnappers")) {
                ListTag kidnapperList = tag.m_128437_(
                    "linkedKidnappers",
                    Tag.TAG_COMPOUND
                );
                for (int i = 0; i < kidnapperList.size(); i++) {
                    CompoundTag uuidTag = kidnapperList.m_128728_(i);
                    // Entries without a "uuid" key are skipped rather than failing the whole load.
                    if (uuidTag.m_128441_("uuid")) {
                        data.linkedKidnapperUUIDs.add(uuidTag.m_128342_("uuid"));
                    }
                }
            }
            // Maid progression fields
            if (tag.m_128441_("maidDeathTime")) {
                data.maidDeathTime = tag.m_128454_("maidDeathTime");
            }
            // Loot chest positions
            if (tag.m_128441_("lootChestPositions")) {
                ListTag lootList = tag.m_128437_(
                    "lootChestPositions",
                    Tag.TAG_COMPOUND
                );
                for (int i = 0; i < lootList.size(); i++) {
                    CompoundTag posTag = lootList.m_128728_(i);
                    data.lootChestPositions.add(
                        new BlockPos(
                            posTag.m_128451_("x"),
                            posTag.m_128451_("y"),
                            posTag.m_128451_("z")
                        )
                    );
                }
            }
            return data;
        }
    }

    /**
     * Get the CampOwnership instance stored in the given level.
     */
    public static CampOwnership get(ServerLevel level) {
        // The loader and the constructor must stay in step with m_7176_. DATA_NAME is the storage
        // key, so renaming it orphans the saved camps.
        return level
            .m_8895_()
            .m_164861_(
                CampOwnership::load,
                CampOwnership::new,
                DATA_NAME
            );
    }

    /**
     * Get the CampOwnership instance (always uses overworld).
     */
    public static CampOwnership get(MinecraftServer server) {
        // Always the overworld, so every dimension shares one registry. get(ServerLevel) with
        // another level would read a separate store.
        ServerLevel overworld = server.m_129783_();
        return get(overworld);
    }

    // === Camp Lifecycle ===

    /**
     * Register a new camp with its owning Slave Trader and Maid.
     */
    public void registerCamp(
        UUID campId,
        UUID traderUUID,
        @Nullable UUID maidUUID,
        BlockPos center
    ) {
        CampData data = new CampData(campId, traderUUID, maidUUID, center);
        // An existing camp with the same id is replaced outright, dropping its linked kidnappers,
        // loot chests and maid death time.
        camps.put(campId, data);
        m_77762_();
    }

    /**
     * Mark a camp as dead.
     * Frees all prisoners in this camp and removes all its cells from CellRegistry.
     *
     * @param campId The camp ID
     * @param level The server level (needed for cell cleanup and prisoner lookup)
     */
    public void markCampDead(UUID campId, ServerLevel level) {
        // Nothing else happens for an unknown camp. A camp that is already dead is not skipped, so
        // a second call repeats the prisoner and cell cleanup.
        CampData data = camps.get(campId);
        if (data == null) return;

        UUID traderUUID = data.getTraderUUID();
        // The logs show only the first 8 characters of each UUID string.
        RenmeVioMod.LOGGER.info(
            "[CampOwnership] Camp {} dying - freeing all prisoners",
            campId.toString().substring(0, 8)
        );

        // Get all prisoners in this camp via PrisonerManager index
        PrisonerManager manager = PrisonerManager.get(level);
        Set<UUID> prisonerIds = manager.getPrisonersInCamp(campId);

        RenmeVioMod.LOGGER.debug(
            "[CampOwnership] Found {} prisoners in camp {} via index",
            prisonerIds.size(),
            campId.toString().substring(0, 8)
        );

        for (UUID prisonerId : prisonerIds) {
            // Cancel any active ransom record
            if (manager.getRansomRecord(prisonerId) != null) {
                manager.setRansomRecord(prisonerId, null);
                RenmeVioMod.LOGGER.debug(
                    "[CampOwnership] Cancelled ransom for prisoner {}",
                    prisonerId.toString().substring(0, 8)
                );
            }

            ServerPlayer prisoner = level
                .m_7654_()
                .m_6846_()
                .m_11259_(prisonerId);
            // Online prisoners are freed here directly. Offline ones go through
            // PrisonerService.escape instead, and do not get the labor-tool removal, the chat
            // messages or the 6000-tick immunity.
            if (prisoner != null) {
                // Remove labor tools from inventory
                removeLaborTools(prisoner);

                // Player is online - free them
                freePrisonerOnCampDeath(prisoner, traderUUID, level);

                // Release from all cells in CellRegistry
                CellRegistryV2 cellRegistry = CellRegistryV2.get(level);
                // Cells are released per prisoner before the camp's cells are removed below, so a
                // prisoner is never left pointing at a cell that no longer exists in the registry.
                cellRegistry.releasePrisonerFromAllCells(prisonerId);
            } else {
                // Offline: PrisonerService handles cleanup + escape processing
                PrisonerService.get().escape(level, prisonerId, "camp death");
            }

            // Remove from processed set
            processedPrisoners.remove(prisonerId);
        }

        // Remove ALL cells for this camp from CellRegistry
        CellRegistryV2 cellRegistry = CellRegistryV2.get(level);
        // This runs after the prisoner loop on purpose. Removing the cells first would leave the
        // per-prisoner release above with nothing to release from.
        List<CellDataV2> campCells = cellRegistry.getCellsByCamp(campId);
        for (CellDataV2 cell : campCells) {
            cellRegistry.removeCell(cell.getId());
            RenmeVioMod.LOGGER.debug(
                "[CampOwnership] Removed cell {} from registry",
                cell.getId().toString().substring(0, 8)
            );
        }
        RenmeVioMod.LOGGER.info(
            "[CampOwnership] Removed {} cells for dead camp {}",
            campCells.size(),
            campId.toString().substring(0, 8)
        );

        // The camp is marked dead only after every prisoner and cell is handled. This one setDirty
        // also saves the processedPrisoners removals made in the loop.
        data.setAlive(false);
        m_77762_();

        RenmeVioMod.LOGGER.info(
            "[CampOwnership] Camp {} is now dead, {} prisoners freed",
            campId.toString().substring(0, 8),
            prisonerIds.size()
        );
    }

    /**
     * Release a prisoner because their camp is dying,
     * with 5 minutes of immunity from kidnappers.
     */
    private void freePrisonerOnCampDeath(
        ServerPlayer prisoner,
        UUID traderUUID,
        ServerLevel level
    ) {
        // Get state
        I_Kidnapped state = KidnappedHelper.getKidnappedState(prisoner);
        // Without a kidnapped state, the collar stays locked and no immunity is given. The caller
        // still releases the cells.
        if (state == null) return;

        // Suppress kidnap alerts while freeing the prisoner
        ItemCollar.runWithSuppressedAlert(() -> {
            // Unlock collar if owned by this trader
            unlockCollarIfOwnedBy(prisoner, state, traderUUID);

            // Free the prisoner
            state.untie(true);
            state.cancelSale();
        });

        // Sync to client
        ModNetwork.sendToPlayer(new PacketSyncLaborProgress(), prisoner);

        // Notify prisoner
        prisoner.m_213846_(
            Component.m_237113_("Your captor has died. You are FREE!").m_130944_(
                ChatFormatting.GREEN,
                ChatFormatting.BOLD
            )
        );

        // Add 5 minute (6000 tick) immunity from kidnappers
        PrisonerManager manager = PrisonerManager.get(level);
        // 6000 ticks at 20 ticks per second is the 5 minutes named in the message below. The
        // window starts at the current game time.
        manager.release(
            prisoner.m_20148_(),
            level.m_46467_(),
            6000L
        );
        prisoner.m_213846_(
            Component.m_237113_(
                "You have 5 minutes of protection from kidnappers."
            ).m_130940_(ChatFormatting.AQUA)
        );

        RenmeVioMod.LOGGER.info(
            "[CampOwnership] Freed prisoner {} on camp death (no alert)",
            prisoner.m_7755_().getString()
        );
    }

    /**
     * Unlock prisoner's collar if the given UUID is among its owners.
     */
    private void unlockCollarIfOwnedBy(
        ServerPlayer prisoner,
        I_Kidnapped state,
        UUID ownerUUID
    ) {
        ItemStack collar = state.getCurrentCollar();
        if (collar.m_41619_()) return;

        // The lock key is cleared only when the collar is both an ItemCollar listing this owner
        // and an ILockable. Other collars are left as they are.
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            List<UUID> owners = collarItem.getOwners(collar);
            if (owners.contains(ownerUUID)) {
                // Direct unlock for camp death
                if (collar.m_41720_() instanceof ILockable lockable) {
                    lockable.setLockedByKeyUUID(collar, null);
                }
                RenmeVioMod.LOGGER.debug(
                    "[CampOwnership] Unlocked collar for {} (owner {} died)",
                    prisoner.m_7755_().getString(),
                    ownerUUID.toString().substring(0, 8)
                );
            }
        }
    }

    /**
     * Mark a camp's maid as dead.
     * Starts the 5-minute respawn countdown.
     *
     * @param campId The camp ID
     * @param currentTime Current game time in ticks
     * @param level The server level (needed for prisoner reassignment)
     */
    public void markMaidDead(
        UUID campId,
        long currentTime,
        ServerLevel level
    ) {
        CampData data = camps.get(campId);
        // A dead camp ignores maid deaths, so it never enters the respawn countdown.
        if (data == null || !data.isAlive()) return;

        // Captured before the UUID is cleared on the next lines, because reassignment has to match
        // prisoners who still hold the old maid's id.
        UUID deadMaidId = data.getMaidUUID();
        data.setMaidDeathTime(currentTime);
        data.setMaidUUID(null);

        // Reassign all prisoners with this maid to no maid (wait for respawn)
        // Pass UUID directly to avoid re-lookup after data mutation
        if (deadMaidId != null) {
            reassignPrisonersFromMaid(deadMaidId, null, level);
        }

        m_77762_();
        RenmeVioMod.LOGGER.info(
            "[CampOwnership] Maid died for camp {} - respawn available in 5 minutes",
            campId.toString().substring(0, 8)
        );
    }

    /**
     * Assign a new maid to a camp after respawn.
     *
     * @param campId The camp ID
     * @param newMaidUUID The new maid's UUID
     * @param level The server level (needed for prisoner reassignment)
     */
    public void assignNewMaid(UUID campId, UUID newMaidUUID, ServerLevel level) {
        CampData data = camps.get(campId);
        if (data == null) return;

        // With no maid present this is null. The reassignment then matches this camp's prisoners
        // whose labor record has no maid.
        UUID oldMaidId = data.getMaidUUID(); // Usually null, but capture before overwrite
        data.setMaidUUID(newMaidUUID);
        // -1 is the "maid alive" sentinel checked by isMaidDead. Any value of 0 or more counts as
        // dead.
        data.setMaidDeathTime(-1L); // Reset death time

        // Reassign this camp's prisoners that were waiting for a maid (oldMaidId is usually null here)
        PrisonerManager manager = PrisonerManager.get(level);
        for (UUID prisonerId : manager.getPrisonersInCamp(campId)) {
            LaborRecord labor = manager.getLaborRecord(prisonerId);
            if (labor != null && Objects.equals(oldMaidId, labor.getMaidId())) {
                labor.setMaidId(newMaidUUID);
            }
        }

        m_77762_();
        RenmeVioMod.LOGGER.info(
            "[CampOwnership] New maid {} assigned to camp {}",
            newMaidUUID.toString().substring(0, 8),
            campId.toString().substring(0, 8)
        );
    }

    /**
     * Check if a camp's maid can respawn.
     *
     * @param campId The camp ID
     * @param currentTime Current game time in ticks
     * @return true if maid can be respawned
     */
    public boolean canRespawnMaid(UUID campId, long currentTime) {
        CampData data = camps.get(campId);
        if (data == null || !data.isAlive()) return false;
        return data.canRespawnMaid(currentTime);
    }

    /**
     * Get all camps with dead maids that can be respawned.
     *
     * @param currentTime Current game time in ticks
     * @return List of camp IDs that need maid respawn
     */
    public List<UUID> getCampsNeedingMaidRespawn(long currentTime) {
        List<UUID> result = new ArrayList<>();
        for (CampData data : camps.values()) {
            if (data.isAlive() && data.canRespawnMaid(currentTime)) {
                result.add(data.getCampId());
            }
        }
        return result;
    }

    /**
     * Check if a camp is alive.
     */
    public boolean isCampAlive(UUID campId) {
        CampData data = camps.get(campId);
        return data != null && data.isAlive();
    }

    /**
     * Get camp data by camp ID.
     */
    @Nullable
    public CampData getCamp(UUID campId) {
        return camps.get(campId);
    }

    /**
     * Get camp data by trader UUID.
     */
    @Nullable
    public CampData getCampByTrader(UUID traderUUID) {
        for (CampData camp : camps.values()) {
            // Calling equals on the argument skips camps with no trader. The argument itself must
            // not be null. With several matches, whichever comes first in the unordered map wins.
            if (traderUUID.equals(camp.getTraderUUID())) {
                return camp;
            }
        }
        return null;
    }

    /**
     * Get camp data by maid UUID.
     */
    @Nullable
    public CampData getCampByMaid(UUID maidUUID) {
        for (CampData camp : camps.values()) {
            // Same rule as getCampByTrader: camps whose maid is null (dead) are never matched.
            if (maidUUID.equals(camp.getMaidUUID())) {
                return camp;
            }
        }
        return null;
    }

    /**
     * Find all camps within a radius of a position.
     */
    public List<CampData> findCampsNear(BlockPos center, double radius) {
        List<CampData> nearby = new ArrayList<>();
        // Squared distances are compared so no square root is needed. For example, radius 32 gives
        // 1024.
        double radiusSq = radius * radius;
        for (CampData camp : camps.values()) {
            if (
                camp.getCenter() != null &&
                camp.getCenter().m_123331_(center) <= radiusSq
            ) {
                nearby.add(camp);
            }
        }
        return nearby;
    }

    /**
     * Find nearest alive camp within radius.
     */
    @Nullable
    public CampData findNearestAliveCamp(BlockPos pos, double radius) {
        CampData nearest = null;
        // The search starts at radius squared with a strict less-than, so a camp exactly on the
        // radius is not returned. findCampsNear, by contrast, includes it.
        double nearestDistSq = radius * radius;
        for (CampData camp : camps.values()) {
            if (camp.isAlive() && camp.getCenter() != null) {
                double distSq = camp.getCenter().m_123331_(pos);
                if (distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    nearest = camp;
                }
            }
        }
        return nearest;
    }

    /**
     * Remove a camp completely (cleanup).
     */
    @Nullable
    public CampData removeCamp(UUID campId) {
        CampData removed = camps.remove(campId);
        if (removed != null) {
            m_77762_();
        }
        return removed;
    }

    /**
     * Get all registered camps.
     */
    public Collection<CampData> getAllCamps() {
        // This is a read-only view. Camps registered or removed later show up in it.
        return Collections.unmodifiableCollection(camps.values());
    }

    /**
     * Get all alive camps.
     */
    public List<CampData> getAliveCamps() {
        List<CampData> alive = new ArrayList<>();
        for (CampData camp : camps.values()) {
            if (camp.isAlive()) {
                alive.add(camp);
            }
        }
        return alive;
    }

    // === Kidnapper Linking ===

    /**
     * Link a kidnapper to a camp.
     */
    public void linkKidnapperToCamp(UUID campId, UUID kidnapperUUID) {
        CampData data = camps.get(campId);
        if (data != null) {
            data.addKidnapper(kidnapperUUID);
            m_77762_();
        }
    }

    /**
     * Unlink a kidnapper from a camp.
     */
    public void unlinkKidnapperFromCamp(UUID campId, UUID kidnapperUUID) {
        CampData data = camps.get(campId);
        if (data != null) {
            data.removeKidnapper(kidnapperUUID);
            m_77762_();
        }
    }

    /**
     * Check if a kidnapper is linked to a camp.
     */
    public boolean isKidnapperLinked(UUID campId, UUID kidnapperUUID) {
        CampData data = camps.get(campId);
        return data != null && data.hasKidnapper(kidnapperUUID);
    }

    /**
     * Find the camp that a kidnapper is linked to.
     */
    @Nullable
    public CampData findCampByKidnapper(UUID kidnapperUUID) {
        for (CampData camp : camps.values()) {
            if (camp.hasKidnapper(kidnapperUUID)) {
                return camp;
            }
        }
        return null;
    }

    /**
     * Alert all defending entities of a camp to attack an aggressor.
     *
     * <p>Alerts:</p>
     * <ul>
     *   <li>All linked kidnappers</li>
     *   <li>The camp's Slave Trader (if alive)</li>
     *   <li>The camp's Maid (if alive)</li>
     * </ul>
     *
     * @param campId The camp ID
     * @param attacker The attacking player
     * @param level The server level
     */
    public void alertCampToDefend(
        UUID campId,
        Player attacker,
        ServerLevel level
    ) {
        CampData camp = getCamp(campId);
        if (camp == null) return;

        int alertedCount = 0;

        // Alert the camp's Slave Trader
        UUID traderUUID = camp.getTraderUUID();
        if (traderUUID != null) {
            // Only entities loaded in this level can be found. An unloaded trader, maid or
            // kidnapper is silently skipped.
            Entity traderEntity = level.m_8791_(traderUUID);
            if (traderEntity instanceof EntitySlaveTrader trader) {
                // Dead or tied-up defenders are not alerted and not counted.
                if (trader.m_6084_() && !trader.isRenmeVio()) {
                    trader.m_6710_(attacker);
                    trader.setLastAttacker(attacker);
                    alertedCount++;
                }
            }
        }

        // Alert the camp's Maid
        UUID maidUUID = camp.getMaidUUID();
        if (maidUUID != null) {
            Entity maidEntity = level.m_8791_(maidUUID);
            if (maidEntity instanceof EntityMaid maid) {
                if (maid.m_6084_() && !maid.isRenmeVio()) {
                    maid.m_6710_(attacker);
                    // The maid is switched to DEFENDING, while the trader and kidnappers get a
                    // last attacker instead.
                    maid.setMaidState(MaidState.DEFENDING);
                    alertedCount++;
                }
            }
        }

        // Alert all linked kidnappers
        Set<UUID> kidnapperUUIDs = camp.getLinkedKidnappers();
        for (UUID kidnapperUUID : kidnapperUUIDs) {
            Entity entity = level.m_8791_(kidnapperUUID);
            if (entity instanceof EntityKidnapper kidnapper) {
                if (kidnapper.m_6084_() && !kidnapper.isRenmeVio()) {
                    kidnapper.m_6710_(attacker);
                    kidnapper.setLastAttacker(attacker);
                    alertedCount++;
                }
            }
        }

        RenmeVioMod.LOGGER.info(
            "[CampOwnership] Camp {} alerted {} NPCs to defend against {}",
            campId.toString().substring(0, 8),
            alertedCount,
            attacker.m_7755_().getString()
        );
    }

    // === Processed Prisoner Tracking ===

    /**
     * Mark a prisoner as processed.
     */
    public void markPrisonerProcessed(UUID prisonerId) {
        processedPrisoners.add(prisonerId);
        m_77762_();
    }

    /**
     * Check if a prisoner has been processed.
     */
    public boolean isPrisonerProcessed(UUID prisonerId) {
        return processedPrisoners.contains(prisonerId);
    }

    /**
     * Remove processed mark.
     */
    public void unmarkPrisonerProcessed(UUID prisonerId) {
        // Marked dirty only when something was actually removed.
        if (processedPrisoners.remove(prisonerId)) {
            m_77762_();
        }
    }

    /**
     * Get all processed prisoners.
     */
    public Set<UUID> getProcessedPrisoners() {
        // This is a read-only view over the live concurrent set.
        return Collections.unmodifiableSet(processedPrisoners);
    }

    /**
     * Reassign all prisoners from one maid to another (or null).
     * Called when a maid is assigned/removed from a prison.
     *
     * @param oldMaidId The old maid UUID (prisoners with this maid will be reassigned, null = prisoners with no maid)
     * @param newMaidId The new maid UUID (null to set prisoners to no maid)
     * @param level The server level (needed for prisoner lookup)
     */
    public void reassignPrisonersFromMaid(
        @Nullable UUID oldMaidId,
        @Nullable UUID newMaidId,
        ServerLevel level
    ) {
        PrisonerManager manager = PrisonerManager.get(level);
        for (UUID playerId : manager.getAllPrisonerIds()) {
            LaborRecord labor = manager.getLaborRecord(playerId);
            if (labor == null) continue;

            UUID assignedMaid = labor.getMaidId();
            // Handle both cases:
            // - oldMaidId == null: reassign prisoners with NO maid (respawn after death)
            // - oldMaidId != null: reassign prisoners with specific maid
            boolean shouldReassign =
                (oldMaidId == null && assignedMaid == null) ||
                (oldMaidId != null && oldMaidId.equals(assignedMaid));

            if (shouldReassign) {
                labor.setMaidId(newMaidId);

                // Reset prisoner to IDLE if their maid was removed
                if (
                    newMaidId == null &&
                    labor.getPhase() != LaborRecord.WorkPhase.IDLE
                ) {
                    labor.setPhase(
                        LaborRecord.WorkPhase.IDLE,
                        level.m_46467_()
                    );
                    RenmeVioMod.LOGGER.info(
                        "[CampOwnership] Prisoner {} labor reset to IDLE - maid died during escort",
                        playerId.toString().substring(0, 8)
                    );
                }
            }
        }
        // Marked dirty even when no record matched.
        m_77762_();
    }

    // === Persistence ===

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag tag) {
        // Save camps
        ListTag campList = new ListTag();
        for (CampData camp : camps.values()) {
            campList.add(camp.save());
        }
        // Both lists are always written, even when empty.
        tag.m_128365_("camps", campList);

        // Save processed prisoners
        ListTag processedList = new ListTag();
        for (UUID uuid : processedPrisoners) {
            CompoundTag uuidTag = new CompoundTag();
            uuidTag.m_128362_("uuid", uuid);
            processedList.add(uuidTag);
        }
        tag.m_128365_("processedPrisoners", processedList);

        return tag;
    }

    public static CampOwnership load(CompoundTag tag) {
        CampOwnership registry = new CampOwnership();

        // Load camps
        if (tag.m_128441_("camps")) {
            ListTag campList = tag.m_128437_("camps", Tag.TAG_COMPOUND);
            for (int i = 0; i < campList.size(); i++) {
                CampData camp = CampData.load(campList.m_128728_(i));
                // Camps are keyed by the campId stored inside each entry, so a duplicated id keeps
                // the last one.
                registry.camps.put(camp.getCampId(), camp);
            }
        }

        // Load processed prisoners
        if (tag.m_128441_("processedPrisoners")) {
            ListTag processedList = tag.m_128437_(
                "processedPrisoners",
                Tag.TAG_COMPOUND
            );
            for (int i = 0; i < processedList.size(); i++) {
                CompoundTag uuidTag = processedList.m_128728_(i);
                // Entries without a "uuid" key are skipped.
                if (uuidTag.m_128441_("uuid")) {
                    registry.processedPrisoners.add(uuidTag.m_128342_("uuid"));
                }
            }
        }

        return registry;
    }

    // ===== Camp Death Cleanup Methods =====

    /** Maid respawn delay: 5 minutes = 6000 ticks */
    public static final long MAID_RESPAWN_DELAY = 6000L;

    /**
     * Remove all labor tools from a player's inventory.
     * Called when their camp dies.
     */
    private void removeLaborTools(ServerPlayer player) {
        Inventory inventory =
            player.m_150109_();
        int removedCount = 0;

        // This walks every inventory container slot, including armor and offhand, not just the
        // main grid.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            // Empty stacks and stacks with no tag cannot carry the LaborTool flag.
            if (stack.m_41619_() || !stack.m_41782_()) continue;

            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128471_("LaborTool")) {
                // The stack is cleared by replacing the slot with the empty stack. It is not
                // dropped.
                inventory.m_6836_(i, ItemStack.f_41583_);
                removedCount++;
            }
        }

        if (removedCount > 0) {
            RenmeVioMod.LOGGER.debug(
                "[CampOwnership] Removed {} labor tools from {} on camp death",
                removedCount,
                player.m_7755_().getString()
            );
        }
    }
}
