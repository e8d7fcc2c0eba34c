package com.renmevio.remake.prison;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.labor.LaborTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SavedData for managing immersive prison prisoners.
 *
 * Each player can have one PrisonerRecord tracking their state.
 *
 * - State mutations go through PrisonerTransition
 * - Reverse indices (campId / cellId -> Set<playerId>) for fast lookups
 * - Backed by ConcurrentHashMap
 */
public class PrisonerManager extends SavedData {

    /**
     * The saved file is keyed by this name, so changing it means existing saves are no longer
     * found and an empty manager is created instead. All five maps are ConcurrentHashMaps, so no
     * key or value may be null. The two index maps are derived from the records and are never
     * written to NBT.
     */
    private static final String DATA_NAME = "renmevio_prisoner_manager";

    // =====================================
    // DATA STRUCTURES
    // =====================================

    /** All prisoner records, keyed by player UUID */
    private final Map<UUID, PrisonerRecord> prisoners = new ConcurrentHashMap<>();

    /** Labor records per prisoner */
    private final Map<UUID, LaborRecord> laborRecords = new ConcurrentHashMap<>();

    /** Ransom records for prisoners with ransom debt */
    private final Map<UUID, RansomRecord> ransomRecords = new ConcurrentHashMap<>();

    /**
     * Reverse index: campId -> Set<playerIds>
     * Enables O(1) lookup of all prisoners assigned to a camp.
     */
    private final Map<UUID, Set<UUID>> prisonersByCamp = new ConcurrentHashMap<>();

    /**
     * Reverse index: cellId -> Set<playerIds>
     * Enables O(1) lookup of all prisoners in a specific cell.
     */
    private final Map<UUID, Set<UUID>> prisonersByCell = new ConcurrentHashMap<>();

    /** Last check tick at which each prisoner was seen online. Kept in memory only. */
    private final Map<UUID, Long> lastSeenOnline = new ConcurrentHashMap<>();

    // =====================================
    // CONSTRUCTOR & FACTORY
    // =====================================

    public PrisonerManager() {
        super();
    }

    /**
     * Get the PrisonerManager instance for a server level.
     * Uses Minecraft's SavedData system for persistence.
     */
    public static PrisonerManager get(ServerLevel level) {
        // Fetches the instance stored under DATA_NAME in this level's data storage, loading it
        // through load() on first access or creating an empty one if nothing is saved. Each level
        // keeps its own instance, so callers that must share state go through the server overload.
        return level
            .m_8895_()
            .m_164861_(
                PrisonerManager::load,
                PrisonerManager::new,
                DATA_NAME
            );
    }

    /**
     * Get the PrisonerManager from the overworld.
     */
    public static PrisonerManager get(MinecraftServer server) {
        // Always resolves to the overworld, so every dimension sees the same prisoners.
        return get(server.m_129783_());
    }

    /**
     * Get the PrisonerManager for a player's server.
     * Returns null if the player has no server.
     */
    @Nullable
    public static PrisonerManager get(ServerPlayer player) {
        // A player not attached to a server yields null rather than an exception, so callers must
        // check.
        if (player.m_20194_() == null) return null;
        return get(player.m_20194_());
    }

    /**
     * Mark data as dirty for serialization.
     * Call after any state change.
     */
    public void markDirty() {
        // Records handed out by the getters are live objects. Changing them directly is only
        // persisted if this is called afterwards.
        m_77762_();
    }

    // =====================================
    // RECORD ACCESS
    // =====================================

    /**
     * Get or create a prisoner record.
     * Creates a FREE record if none exists.
     *
     * @param playerId The player UUID
     * @return The prisoner record (never null)
     */
    public PrisonerRecord getRecord(UUID playerId) {
        // Creates and stores a FREE record on first access, so even a failed transition leaves an
        // entry in the map that is saved with the rest.
        return prisoners.computeIfAbsent(playerId, id -> new PrisonerRecord());
    }

    /**
     * Get an existing prisoner record without creating one.
     *
     * @param playerId The player UUID
     * @return The record, or null if none exists
     */
    @Nullable
    public PrisonerRecord getPrisoner(UUID playerId) {
        PrisonerRecord record = prisoners.get(playerId);
        // Never return FREE records - they're not actually "prisoners"
        if (record != null && record.getState() == PrisonerState.FREE) {
            return null;
        }
        // PROTECTED records are returned, since only FREE is filtered out.
        return record;
    }

    /**
     * Get or create a labor record.
     *
     * @param playerId The player UUID
     * @return The labor record (never null)
     */
    public LaborRecord getLaborRecord(UUID playerId) {
        // Unlike getWorkPhase, this stores a new record when none exists.
        return laborRecords.computeIfAbsent(playerId, id -> new LaborRecord());
    }

    /**
     * Set a labor record for a player.
     *
     * @param playerId The player UUID
     * @param record The labor record to set
     */
    public void setLaborRecord(UUID playerId, LaborRecord record) {
        // The map rejects null, so labor data is cleared only through release or escape.
        laborRecords.put(playerId, record);
        m_77762_();
    }

    /**
     * Get a ransom record.
     *
     * @param playerId The player UUID
     * @return The ransom record, or null if none
     */
    @Nullable
    public RansomRecord getRansomRecord(UUID playerId) {
        return ransomRecords.get(playerId);
    }

    /**
     * Set a ransom record for a player.
     *
     * @param playerId The player UUID
     * @param record The ransom record (or null to clear)
     */
    public void setRansomRecord(UUID playerId, @Nullable RansomRecord record) {
        // Null removes the entry, so getRansomRecord returns null again.
        if (record == null) {
            ransomRecords.remove(playerId);
        } else {
            ransomRecords.put(playerId, record);
        }
        m_77762_();
    }

    /**
     * Get or create a ransom record.
     *
     * @param playerId The player UUID
     * @return The ransom record (never null)
     */
    public RansomRecord getOrCreateRansomRecord(UUID playerId) {
        return ransomRecords.computeIfAbsent(
            playerId,
            id -> new RansomRecord()
        );
    }

    /**
     * Check if a record exists for this player.
     * Returns false if the record is FREE (not a real prisoner).
     */
    public boolean hasRecord(UUID playerId) {
        PrisonerRecord record = prisoners.get(playerId);
        // Same rule as getPrisoner: a stored FREE record counts as no record.
        return record != null && record.getState() != PrisonerState.FREE;
    }

    /**
     * Get the state of a player.
     * Returns FREE if no record exists.
     */
    public PrisonerState getState(UUID playerId) {
        PrisonerRecord record = prisoners.get(playerId);
        // Unlike getRecord, this never creates an entry.
        return record != null ? record.getState() : PrisonerState.FREE;
    }

    /**
     * Check if a player is captive (CAPTURED, IMPRISONED, or WORKING).
     */
    public boolean isCaptive(UUID playerId) {
        return getState(playerId).isCaptive();
    }

    /**
     * Check if a player is imprisoned (CAPTURED, IMPRISONED, or WORKING).
     */
    public boolean isImprisoned(UUID playerId) {
        return getState(playerId).isImprisoned();
    }

    /**
     * Check if a player is targetable (FREE and not protected).
     */
    public boolean isTargetable(UUID playerId, long currentTime) {
        PrisonerRecord record = prisoners.get(playerId);
        if (record == null) return true; // No record = free to capture

        // The record also refuses while its protection expiry lies in the future.
        return record.isTargetable(currentTime);
    }

    /**
     * Check if a player is protected.
     */
    public boolean isProtected(UUID playerId, long currentTime) {
        PrisonerRecord record = prisoners.get(playerId);
        // No record means not protected, and nothing is created.
        if (record == null) return false;

        return record.isProtected(currentTime);
    }

    // =====================================
    // QUERIES
    // =====================================

    /**
     * Get all prisoners in a specific camp.
     * O(1) lookup via reverse index.
     *
     * @param campId The camp UUID
     * @return Set of player UUIDs assigned to this camp
     */
    public Set<UUID> getPrisonersInCamp(UUID campId) {
        Set<UUID> prisoners = prisonersByCamp.get(campId);
        // Returns a copy so callers can iterate while transitions change the index. The empty case
        // is an immutable set, so the result must not be added to.
        return prisoners != null ? new HashSet<>(prisoners) : Collections.emptySet();
    }

    /**
     * Get all prisoners in a specific cell.
     * O(1) lookup via reverse index.
     *
     * @param cellId The cell UUID
     * @return Set of player UUIDs in this cell
     */
    public Set<UUID> getPrisonersInCell(UUID cellId) {
        Set<UUID> prisoners = prisonersByCell.get(cellId);
        return prisoners != null ? new HashSet<>(prisoners) : Collections.emptySet();
    }

    /**
     * Get count of prisoners in a camp.
     */
    public int getPrisonerCountInCamp(UUID campId) {
        Set<UUID> prisoners = prisonersByCamp.get(campId);
        // Empty sets are removed from the index, so a missing key and zero prisoners give the same
        // result.
        return prisoners != null ? prisoners.size() : 0;
    }

    /**
     * Get count of prisoners in a cell.
     */
    public int getPrisonerCountInCell(UUID cellId) {
        Set<UUID> prisoners = prisonersByCell.get(cellId);
        return prisoners != null ? prisoners.size() : 0;
    }

    /**
     * Get all prisoner IDs (state != FREE).
     */
    public Set<UUID> getAllPrisonerIds() {
        // Scans every record, so the cost grows with every player ever given a record, not only
        // current prisoners.
        return prisoners
            .keySet()
            .stream()
            .filter(id -> prisoners.get(id).getState() != PrisonerState.FREE)
            .collect(Collectors.toSet());
    }

    /**
     * Get all prisoners with a specific state.
     */
    public Set<UUID> getPrisonersInState(PrisonerState state) {
        // Full scan of all records, which includes stored FREE records when state is FREE.
        return prisoners
            .entrySet()
            .stream()
            .filter(e -> e.getValue().getState() == state)
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet());
    }

    /**
     * Get prisoners in a camp filtered by state.
     */
    public Set<UUID> getPrisonersInCampWithState(
        UUID campId,
        PrisonerState state
    ) {
        Set<UUID> campPrisoners = prisonersByCamp.get(campId);
        if (campPrisoners == null) return Collections.emptySet();

        return campPrisoners
            .stream()
            .filter(id -> {
                PrisonerRecord record = prisoners.get(id);
                // Skips an index entry whose record is missing.
                return record != null && record.getState() == state;
            })
            .collect(Collectors.toSet());
    }

    // =====================================
    // STATE TRANSITIONS
    // =====================================

    /**
     * Capture a player.
     *
     * @param playerId The player UUID
     * @param captorId The captor entity UUID
     * @param currentTime Current game time
     * @return true if transition was valid
     */
    public boolean capture(UUID playerId, UUID captorId, long currentTime) {
        // getRecord creates the record if needed, so a first capture works for a player who has
        // never been seen before.
        PrisonerRecord record = getRecord(playerId);

        if (!PrisonerTransition.capture(record, captorId, currentTime, playerId)) {
            return false;
        }
        lastSeenOnline.remove(playerId);

        m_77762_();
        return true;
    }

    /**
     * Imprison a captured player in a cell.
     *
     * @param playerId The player UUID
     * @param campId The camp UUID
     * @param cellId The cell UUID
     * @param currentTime Current game time
     * @return true if transition was valid
     */
    public boolean imprison(
        UUID playerId,
        UUID campId,
        UUID cellId,
        long currentTime
    ) {
        PrisonerRecord record = getRecord(playerId);

        // The indices and labor data change only after the transition is accepted, so a rejected
        // imprison leaves them untouched.
        if (
            !PrisonerTransition.imprison(
                record,
                campId,
                cellId,
                currentTime,
                playerId
            )
        ) {
            return false;
        }

        // Update reverse indices
        addToIndex(prisonersByCamp, campId, playerId);
        addToIndex(prisonersByCell, cellId, playerId);

        // Initialize labor record in IDLE phase
        LaborRecord labor = getLaborRecord(playerId);
        // An existing labor record is reused, and its phase is reset to IDLE at the time of
        // imprisonment.
        labor.setPhase(LaborRecord.WorkPhase.IDLE, currentTime);

        m_77762_();
        return true;
    }

    /**
     * Extract a prisoner from their cell for labor.
     *
     * @param playerId The player UUID
     * @param currentTime Current game time
     * @return true if transition was valid
     */
    public boolean extract(UUID playerId, long currentTime) {
        PrisonerRecord record = getRecord(playerId);

        if (!PrisonerTransition.extract(record, currentTime, playerId)) {
            return false;
        }

        // Labor record already initialized by imprison() (phase=IDLE)
        // getLaborRecord() ensures it exists if called later

        // Remove from cell index (they're no longer in the cell)
        UUID cellId = record.getCellId();
        // The cell ID is read after the transition. Only the cell index is cleared, so the
        // prisoner stays listed under the camp while working.
        if (cellId != null) {
            removeFromIndex(prisonersByCell, cellId, playerId);
        }

        m_77762_();
        return true;
    }

    /**
     * Return a prisoner to a cell after labor.
     *
     * Transitions the state via PrisonerTransition, assigns the given
     * cellId to the record, re-indexes the prisoner in that cell and
     * marks data as dirty.
     *
     * @param playerId The player UUID
     * @param cellId The cell UUID to assign the prisoner to
     * @param currentTime Current game time
     * @return true if successful, false if the transition was invalid
     */
    public boolean returnToCell(UUID playerId, UUID cellId, long currentTime) {
        PrisonerRecord record = getRecord(playerId);

        if (!PrisonerTransition.returnToCell(record, currentTime, playerId)) {
            return false;
        }

        // The cell comes from the caller, so a prisoner may return to a different cell than the
        // one left. The entry for the old cell was already dropped in extract.
        record.setCellId(cellId);

        // Update cell index
        addToIndex(prisonersByCell, cellId, playerId);

        m_77762_();
        return true;
    }

    /**
     * Release a prisoner (already unbound, just update state).
     *
     * @param playerId The player UUID
     * @param currentTime Current game time
     * @param gracePeriodTicks Duration of protection in ticks
     * @return true if transition was valid
     */
    public boolean release(
        UUID playerId,
        long currentTime,
        long gracePeriodTicks
    ) {
        PrisonerRecord record = getRecord(playerId);

        // Capture IDs before the transition
        UUID campId = record.getCampId();
        UUID cellId = record.getCellId();

        // The transition may clear the record's camp and cell IDs, which is why they were read
        // first. Without that, the index entries could not be found for removal.
        if (
            !PrisonerTransition.release(
                record,
                currentTime,
                gracePeriodTicks,
                playerId
            )
        ) {
            return false;
        }

        // Remove from indices
        if (campId != null) {
            removeFromIndex(prisonersByCamp, campId, playerId);
        }
        if (cellId != null) {
            removeFromIndex(prisonersByCell, cellId, playerId);
        }

        // Clear labor and ransom records
        laborRecords.remove(playerId);
        ransomRecords.remove(playerId);

        m_77762_();
        return true;
    }

    /**
     * Release with the default grace period of 6000 ticks.
     */
    public boolean release(UUID playerId, long currentTime) {
        // 6000 ticks is five minutes at the standard 20 ticks per second.
        return release(playerId, currentTime, 6000L);
    }

    /**
     * Same as {@link #extract}.
     */
    public boolean transitionToWorking(UUID playerId, long currentTime) {
        return extract(playerId, currentTime);
    }

    /**
     * Handle prisoner escape.
     *
     * @param playerId The player UUID
     * @param currentTime Current game time
     * @param reason Reason for escape
     * @return true if transition was valid
     */
    public boolean escape(UUID playerId, long currentTime, String reason) {
        // Mirrors release, except that no grace period is passed. The indices, labor data and
        // ransom data are cleared the same way.
        PrisonerRecord record = getRecord(playerId);

        // Capture IDs before the transition
        UUID campId = record.getCampId();
        UUID cellId = record.getCellId();

        if (
            !PrisonerTransition.escape(record, currentTime, playerId, reason)
        ) {
            return false;
        }

        // Remove from indices
        if (campId != null) {
            removeFromIndex(prisonersByCamp, campId, playerId);
        }
        if (cellId != null) {
            removeFromIndex(prisonersByCell, cellId, playerId);
        }

        // Clear labor and ransom records
        laborRecords.remove(playerId);
        ransomRecords.remove(playerId);

        m_77762_();
        return true;
    }

    /**
     * Expire protection and return to FREE state.
     *
     * @param playerId The player UUID
     * @param currentTime Current game time
     * @return true if was protected and now free
     */
    public boolean expireProtection(UUID playerId, long currentTime) {
        // Looks up the record without creating one, so an unknown player returns false and adds no
        // entry.
        PrisonerRecord record = prisoners.get(playerId);
        if (record == null || record.getState() != PrisonerState.PROTECTED) {
            return false;
        }

        PrisonerTransition.forceTransition(
            record,
            PrisonerState.FREE,
            currentTime
        );
        m_77762_();
        return true;
    }

    // =====================================
    // RANSOM OPERATIONS
    // =====================================

    /**
     * Create a ransom record for a prisoner.
     *
     * @param playerId The prisoner's player UUID
     * @param totalDebt Amount demanded
     * @param currentTime Current game time
     */
    public void createRansom(UUID playerId, int totalDebt, long currentTime) {
        // An existing record is reused rather than replaced, and only setTotalDebt is applied to
        // it.
        RansomRecord ransom = getOrCreateRansomRecord(playerId);
        ransom.setTotalDebt(totalDebt);
        m_77762_();
    }

    /**
     * Add a ransom payment from a contributor.
     *
     * @param playerId The prisoner's player UUID
     * @param amount Amount paid
     * @param contributorId Contributor's player UUID (may be null)
     * @return true if now fully paid
     */
    public boolean addRansomPayment(
        UUID playerId,
        int amount,
        @Nullable UUID contributorId
    ) {
        RansomRecord ransom = ransomRecords.get(playerId);
        // Without a ransom record the payment is dropped and false is returned, the same result as
        // a partial payment.
        if (ransom == null) return false;

        boolean paid = ransom.addPayment(amount, contributorId);
        // The data is marked dirty whether or not the debt is now settled.
        m_77762_();
        return paid;
    }

    /**
     * Increase ransom debt.
     *
     * @param playerId The prisoner's player UUID
     * @param amount Amount to add to debt
     */
    public void increaseDebt(UUID playerId, int amount) {
        RansomRecord ransom = ransomRecords.get(playerId);
        // With no record, nothing changes and nothing is marked dirty.
        if (ransom != null) {
            ransom.increaseDebt(amount);
            m_77762_();
        }
    }

    // =====================================
    // LABOR TASK OPERATIONS
    // =====================================

    /**
     * Assign a labor task to a prisoner.
     *
     * @param playerId The prisoner's player UUID
     * @param task The labor task to assign
     * @param maidId The maid entity UUID
     * @param currentTime Current game time
     * @return true if task was assigned successfully
     */
    public boolean assignTask(
        UUID playerId,
        LaborTask task,
        UUID maidId,
        long currentTime
    ) {
        // Creates and stores a labor record if none exists, even when the task is then refused.
        LaborRecord labor = getLaborRecord(playerId);
        if (!labor.canAssignTask()) {
            return false;
        }

        labor.assignTask(task, maidId, currentTime);
        m_77762_();
        return true;
    }

    /**
     * Get the work phase of a prisoner.
     *
     * @param playerId The prisoner's player UUID
     * @return Current phase, or IDLE if no labor record
     */
    public LaborRecord.WorkPhase getWorkPhase(UUID playerId) {
        LaborRecord labor = laborRecords.get(playerId);
        // Reads without creating, so a player who was never imprisoned reports IDLE.
        return labor != null ? labor.getPhase() : LaborRecord.WorkPhase.IDLE;
    }

    // =====================================
    // INDEX MANAGEMENT
    // =====================================

    private void addToIndex(
        Map<UUID, Set<UUID>> index,
        UUID key,
        UUID value
    ) {
        // Null keys are ignored, so callers may pass a record's camp or cell ID unchecked. The
        // per-key set is concurrent to match the outer map.
        if (key == null) return;
        index
            .computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet())
            .add(value);
    }

    private void removeFromIndex(
        Map<UUID, Set<UUID>> index,
        UUID key,
        UUID value
    ) {
        if (key == null) return;
        Set<UUID> set = index.get(key);
        if (set != null) {
            set.remove(value);
            // Empty sets are dropped so that counts fall to zero through the null branch and the
            // map keeps no keys for empty camps or cells.
            if (set.isEmpty()) {
                index.remove(key);
            }
        }
    }

    // =====================================
    // MAINTENANCE
    // =====================================

    /**
     * Ticks since the prisoner was last seen online by a check, noting this check when online. A
     * prisoner not seen since capture or startup counts as offline from this check.
     */
    public long getOfflineTime(UUID playerId, boolean online, long currentTime) {
        if (online) lastSeenOnline.put(playerId, currentTime);
        return currentTime - lastSeenOnline.computeIfAbsent(playerId, id -> currentTime);
    }

    /**
     * Cleanup offline players.
     * Escapes prisoners who have been offline too long.
     *
     * @param server The Minecraft server (to check if players are online)
     * @param currentTime Current game time
     * @param offlineTimeoutTicks How long a prisoner may stay offline
     */
    public void cleanupOfflinePlayers(
        MinecraftServer server,
        long currentTime,
        long offlineTimeoutTicks
    ) {
        // IDs are collected first and escaped only after the scan over prisoners has finished.
        List<UUID> toCleanup = new ArrayList<>();

        for (Map.Entry<UUID, PrisonerRecord> entry : prisoners.entrySet()) {
            UUID playerId = entry.getKey();
            PrisonerRecord record = entry.getValue();

            // Only check prisoners (not FREE)
            if (record.getState() == PrisonerState.FREE) continue;

            // Skip players who are online
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            long offlineTime = getOfflineTime(playerId, player != null, currentTime);
            if (player != null) continue;

            // Check offline timeout
            if (offlineTime > offlineTimeoutTicks) {
                toCleanup.add(playerId);
            }
        }

        // Escape offline prisoners (not a formal release)
        for (UUID playerId : toCleanup) {
            // Only the first 8 characters of the UUID are logged.
            RenmeVioMod.LOGGER.info(
                "[PrisonerManager] Cleaning up offline prisoner: {}",
                playerId.toString().substring(0, 8)
            );
            escape(playerId, currentTime, "offline timeout");
        }
    }

    /**
     * Tick protection expiry for all prisoners.
     * Call periodically.
     */
    public void tickProtectionExpiry(long currentTime) {
        List<UUID> toExpire = new ArrayList<>();

        for (Map.Entry<UUID, PrisonerRecord> entry : prisoners.entrySet()) {
            PrisonerRecord record = entry.getValue();
            // Uses >= so that protection ending exactly at currentTime expires now. This matches
            // PrisonerRecord.isProtected, which treats currentTime < expiry as protected.
            if (
                record.getState() == PrisonerState.PROTECTED &&
                currentTime >= record.getProtectionExpiry()
            ) {
                toExpire.add(entry.getKey());
            }
        }

        // Expiry runs after the scan, on the collected IDs.
        for (UUID playerId : toExpire) {
            expireProtection(playerId, currentTime);
        }
    }

    // =====================================
    // SERIALIZATION
    // =====================================

    @Override
    @NotNull
    public CompoundTag m_7176_(@NotNull CompoundTag tag) {
        // Save prisoner records
        ListTag prisonerList = new ListTag();
        // Every record is written, FREE ones included. Each entry pairs the player UUID with the
        // record's own tag.
        for (Map.Entry<UUID, PrisonerRecord> entry : prisoners.entrySet()) {
            CompoundTag prisonerTag = new CompoundTag();
            prisonerTag.m_128362_("id", entry.getKey());
            prisonerTag.m_128365_("record", entry.getValue().save());
            prisonerList.add(prisonerTag);
        }
        tag.m_128365_("prisoners", prisonerList);

        // Save labor records
        ListTag laborList = new ListTag();
        for (Map.Entry<UUID, LaborRecord> entry : laborRecords.entrySet()) {
            CompoundTag laborTag = new CompoundTag();
            laborTag.m_128362_("id", entry.getKey());
            laborTag.m_128365_("record", entry.getValue().save());
            laborList.add(laborTag);
        }
        tag.m_128365_("laborRecords", laborList);

        // Save ransom records
        ListTag ransomList = new ListTag();
        for (Map.Entry<UUID, RansomRecord> entry : ransomRecords.entrySet()) {
            CompoundTag ransomTag = new CompoundTag();
            ransomTag.m_128362_("id", entry.getKey());
            ransomTag.m_128365_("record", entry.getValue().save());
            ransomList.add(ransomTag);
        }
        tag.m_128365_("ransomRecords", ransomList);

        return tag;
    }

    /**
     * Load from NBT.
     * Rebuilds indices automatically.
     */
    public static PrisonerManager load(CompoundTag tag) {
        // Sections missing from the tag are skipped, leaving that map empty.
        PrisonerManager manager = new PrisonerManager();

        // Load prisoner records
        if (tag.m_128441_("prisoners")) {
            // 10 is the NBT compound tag type. A list of another element type reads as empty.
            ListTag prisonerList = tag.m_128437_("prisoners", 10);
            for (int i = 0; i < prisonerList.size(); i++) {
                CompoundTag prisonerTag = prisonerList.m_128728_(i);
                UUID id = prisonerTag.m_128342_("id");
                PrisonerRecord record = PrisonerRecord.load(
                    prisonerTag.m_128469_("record")
                );
                // A repeated id replaces the earlier record.
                manager.prisoners.put(id, record);

                // Rebuild indices
                if (record.getCampId() != null) {
                    manager.addToIndex(
                        manager.prisonersByCamp,
                        record.getCampId(),
                        id
                    );
                }
                if (record.getCellId() != null) {
                    manager.addToIndex(
                        manager.prisonersByCell,
                        record.getCellId(),
                        id
                    );
                }
            }
        }

        // Load labor records
        if (tag.m_128441_("laborRecords")) {
            ListTag laborList = tag.m_128437_("laborRecords", 10);
            for (int i = 0; i < laborList.size(); i++) {
                CompoundTag laborTag = laborList.m_128728_(i);
                UUID id = laborTag.m_128342_("id");
                LaborRecord record = LaborRecord.load(
                    laborTag.m_128469_("record")
                );
                manager.laborRecords.put(id, record);
            }
        }

        // Load ransom records
        if (tag.m_128441_("ransomRecords")) {
            ListTag ransomList = tag.m_128437_("ransomRecords", 10);
            for (int i = 0; i < ransomList.size(); i++) {
                CompoundTag ransomTag = ransomList.m_128728_(i);
                UUID id = ransomTag.m_128342_("id");
                RansomRecord record = RansomRecord.load(
                    ransomTag.m_128469_("record")
                );
                manager.ransomRecords.put(id, record);
            }
        }

        return manager;
    }

    // =====================================
    // DEBUG
    // =====================================

    /**
     * Get a debug string representation.
     */
    public String toDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PrisonerManager:\n");
        sb.append("  Total records: ").append(prisoners.size()).append("\n");
        // getAllPrisonerIds and the per-state loop each rescan every record, one full scan per
        // state.
        sb.append("  Active prisoners: ").append(getAllPrisonerIds().size()).append("\n");

        for (PrisonerState state : PrisonerState.values()) {
            int count = getPrisonersInState(state).size();
            if (count > 0) {
                sb.append("  - ").append(state).append(": ").append(count).append("\n");
            }
        }

        return sb.toString();
    }
}
