package com.renmevio.remake.network.sync;

/**
 * Types of synchronization data.
 */
public enum SyncType {
    /** Sync bondage inventory */
    INVENTORY,
    /** Sync bind state flags */
    BIND_STATE,
    /** Sync enslavement ownership data */
    ENSLAVEMENT,
    /** Sync all data types */
    FULL,
}
