package com.renmevio.remake.client.state;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side registry of slaves owned by the local player.
 */
@OnlyIn(Dist.CLIENT)
public class CollarRegistryClient {

    /** Set of slave UUIDs owned by the local player */
    private static final Set<UUID> ownedSlaves = ConcurrentHashMap.newKeySet();

    /**
     * Replace the entire slave set.
     */
    public static void setSlaves(Set<UUID> slaveUUIDs) {
        // Clear and addAll are two separate steps. A concurrent reader may briefly see an empty or
        // partly filled set.
        ownedSlaves.clear();
        ownedSlaves.addAll(slaveUUIDs);
    }

    /**
     * Update slave set with a delta.
     */
    public static void updateSlaves(Set<UUID> toAdd, Set<UUID> toRemove) {
        // Removal runs before addition, so a UUID present in both sets ends up owned.
        ownedSlaves.removeAll(toRemove);
        ownedSlaves.addAll(toAdd);
    }

    /**
     * Add a single slave.
     */
    public static void addSlave(UUID slaveUUID) {
        ownedSlaves.add(slaveUUID);
    }

    /**
     * Remove a single slave.
     */
    public static void removeSlave(UUID slaveUUID) {
        ownedSlaves.remove(slaveUUID);
    }

    /**
     * Clear all slaves.
     */
    public static void clear() {
        ownedSlaves.clear();
    }

    /**
     * Get all owned slave UUIDs (unmodifiable view).
     */
    public static Set<UUID> getSlaves() {
        // This is a live read-only view, so later changes show through it. Copy it to get a fixed
        // snapshot.
        return Collections.unmodifiableSet(ownedSlaves);
    }

    /**
     * Check if a slave is owned by the local player.
     */
    public static boolean ownsSlave(UUID slaveUUID) {
        return ownedSlaves.contains(slaveUUID);
    }

    /**
     * Get the number of owned slaves.
     */
    public static int getSlaveCount() {
        return ownedSlaves.size();
    }

    /**
     * Check if player owns any slaves.
     */
    public static boolean hasSlaves() {
        return !ownedSlaves.isEmpty();
    }
}
