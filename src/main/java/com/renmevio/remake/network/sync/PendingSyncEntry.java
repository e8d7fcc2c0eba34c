package com.renmevio.remake.network.sync;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Entry for a pending network sync.
 *
 * Stores sync data until the target player becomes available.
 * Uses factory methods to ensure type safety and clear creation semantics.
 */
public class PendingSyncEntry {

    /**
     * Each entry holds data for one SyncType only; the factories set the other type-specific
     * fields to null, 0 or false, and those defaults are what their getters then return. FULL has
     * no factory here.
     */
    private final SyncType type;
    private final UUID targetPlayerUUID;
    /**
     * Tick value supplied by the caller at creation; isExpired measures age against it, so both
     * must come from the same counter.
     */
    private final long creationTick;
    /**
     * Not final: starts at 0 and only grows through incrementRetryCount.
     */
    private int retryCount;

    // Type-specific data
    private final ItemStack[] inventoryData;
    private final byte stateFlags;
    private final UUID masterUUID;
    private final UUID transportUUID;
    private final boolean isEnslaved;

    /**
     * Create a pending entry for inventory sync.
     */
    public static PendingSyncEntry forInventory(
        UUID targetUUID,
        ItemStack[] inventory,
        long currentTick
    ) {
        return new PendingSyncEntry(
            SyncType.INVENTORY,
            targetUUID,
            currentTick,
            inventory,
            (byte) 0,
            null,
            null,
            false
        );
    }

    /**
     * Create a pending entry for bind state sync.
     */
    public static PendingSyncEntry forBindState(
        UUID targetUUID,
        byte flags,
        long currentTick
    ) {
        return new PendingSyncEntry(
            SyncType.BIND_STATE,
            targetUUID,
            currentTick,
            null,
            flags,
            null,
            null,
            false
        );
    }

    /**
     * Create a pending entry for enslavement sync.
     */
    public static PendingSyncEntry forEnslavement(
        UUID targetUUID,
        UUID masterUUID,
        UUID transportUUID,
        boolean isEnslaved,
        long currentTick
    ) {
        return new PendingSyncEntry(
            SyncType.ENSLAVEMENT,
            targetUUID,
            currentTick,
            null,
            (byte) 0,
            masterUUID,
            transportUUID,
            isEnslaved
        );
    }

    /**
     * Private so every entry comes through a factory that fixes the type and the fields it uses.
     */
    private PendingSyncEntry(
        SyncType type,
        UUID targetUUID,
        long creationTick,
        ItemStack[] inventoryData,
        byte stateFlags,
        UUID masterUUID,
        UUID transportUUID,
        boolean isEnslaved
    ) {
        this.type = type;
        this.targetPlayerUUID = targetUUID;
        this.creationTick = creationTick;
        this.retryCount = 0;
        // The array reference is stored, not copied, so later changes by the caller show through
        // this entry.
        this.inventoryData = inventoryData;
        this.stateFlags = stateFlags;
        this.masterUUID = masterUUID;
        this.transportUUID = transportUUID;
        this.isEnslaved = isEnslaved;
    }

    // Getters

    public SyncType getType() {
        return type;
    }

    public UUID getTargetPlayerUUID() {
        return targetPlayerUUID;
    }

    public long getCreationTick() {
        return creationTick;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * No upper bound here; the limit applies only in isExpired.
     */
    public void incrementRetryCount() {
        this.retryCount++;
    }

    /**
     * Check if this entry has expired based on timeout and retry limits.
     */
    public boolean isExpired(long currentTick, int maxTicks, int maxRetries) {
        // Either limit expires the entry. Created at tick 100 with maxTicks 200: tick 300 is still
        // live, tick 301 is expired. With maxRetries 3 it expires after the third increment;
        // maxRetries 0 makes every entry expired.
        return (
            currentTick - creationTick > maxTicks || retryCount >= maxRetries
        );
    }

    // Type-specific data getters

    /**
     * Get inventory data. Only valid for SyncType.INVENTORY.
     */
    public ItemStack[] getInventoryData() {
        return inventoryData;
    }

    /**
     * Get state flags. Only valid for SyncType.BIND_STATE.
     */
    public byte getStateFlags() {
        return stateFlags;
    }

    /**
     * Get master UUID. Only valid for SyncType.ENSLAVEMENT.
     */
    public UUID getMasterUUID() {
        return masterUUID;
    }

    /**
     * Get transport UUID. Only valid for SyncType.ENSLAVEMENT.
     */
    public UUID getTransportUUID() {
        return transportUUID;
    }

    /**
     * Get enslaved flag. Only valid for SyncType.ENSLAVEMENT.
     */
    public boolean isEnslaved() {
        return isEnslaved;
    }
}
