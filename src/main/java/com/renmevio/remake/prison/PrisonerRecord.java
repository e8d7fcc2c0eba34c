package com.renmevio.remake.prison;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * Record tracking a single prisoner's state.
 *
 * This is the core data structure for the immersive prison system.
 * The record is stored in PrisonerManager (SavedData).
 */
public class PrisonerRecord {

    // =====================================
    // FIELDS
    // =====================================

    /** Current state of the prisoner */
    private PrisonerState state;

    /** Game time when the current state started */
    private long stateTimestamp;

    /** UUID of the captor NPC (null if not applicable) */
    @Nullable
    private UUID captorId;

    /** UUID of the assigned camp (null if not imprisoned) */
    @Nullable
    private UUID campId;

    /** UUID of the assigned cell (null if not in cell) */
    @Nullable
    private UUID cellId;

    /** Protection expiry time (0 if not protected) */
    private long protectionExpiry;

    // =====================================
    // CONSTRUCTOR
    // =====================================

    /**
     * Create a new PrisonerRecord in FREE state.
     */
    public PrisonerRecord() {
        // A fresh record has timestamp 0, so getTimeInState counts from tick 0: at currentTime
        // 24000 it reports 24000. A protectionExpiry of 0 never protects, because game time is not
        // negative.
        this.state = PrisonerState.FREE;
        this.stateTimestamp = 0;
        this.captorId = null;
        this.campId = null;
        this.cellId = null;
        this.protectionExpiry = 0;
    }

    /**
     * Create a new PrisonerRecord with initial state.
     */
    public PrisonerRecord(PrisonerState initialState, long timestamp) {
        // The initial state is stored as given, with no captor, camp or cell attached.
        this.state = initialState;
        this.stateTimestamp = timestamp;
        this.captorId = null;
        this.campId = null;
        this.cellId = null;
        this.protectionExpiry = 0;
    }

    // =====================================
    // GETTERS
    // =====================================

    public PrisonerState getState() {
        return state;
    }

    public long getStateTimestamp() {
        return stateTimestamp;
    }

    @Nullable
    public UUID getCaptorId() {
        return captorId;
    }

    @Nullable
    public UUID getCampId() {
        return campId;
    }

    @Nullable
    public UUID getCellId() {
        return cellId;
    }

    public long getProtectionExpiry() {
        return protectionExpiry;
    }

    // =====================================
    // SETTERS (raw, use PrisonerTransition for validated changes)
    // =====================================

    public void setState(PrisonerState state, long timestamp) {
        // Raw setter with no validation and no index update. PrisonerManager's indices only follow
        // changes made through its own methods.
        this.state = state;
        this.stateTimestamp = timestamp;
    }

    public void setCaptorId(@Nullable UUID captorId) {
        this.captorId = captorId;
    }

    public void setCampId(@Nullable UUID campId) {
        this.campId = campId;
    }

    public void setCellId(@Nullable UUID cellId) {
        this.cellId = cellId;
    }

    public void setProtectionExpiry(long protectionExpiry) {
        this.protectionExpiry = protectionExpiry;
    }

    // =====================================
    // CONVENIENCE METHODS
    // =====================================

    /**
     * Check if this prisoner is currently protected.
     * Checks both the state and the expiry time.
     *
     * @param currentTime Current game time
     * @return true if protected
     */
    public boolean isProtected(long currentTime) {
        // Either condition grants protection, so a record that has already left PROTECTED still
        // counts as protected until the expiry passes. Example: with state FREE and expiry 6000,
        // the record is protected at time 5999 and not at 6000.
        return state == PrisonerState.PROTECTED ||
               currentTime < protectionExpiry;
    }

    /**
     * Check if this prisoner can be targeted for capture.
     * FREE and not protected = can be captured.
     *
     * @param currentTime Current game time
     * @return true if can be captured
     */
    public boolean isTargetable(long currentTime) {
        // Requires both the FREE state and an expired protection time. PrisonerState.isTargetable
        // alone ignores the time.
        return state.isTargetable() && !isProtected(currentTime);
    }

    /**
     * Check if this prisoner is captive.
     */
    public boolean isCaptive() {
        return state.isCaptive();
    }

    /**
     * Check if this prisoner is imprisoned.
     */
    public boolean isImprisoned() {
        return state.isImprisoned();
    }

    /**
     * Get time spent in current state.
     *
     * @param currentTime Current game time
     * @return Ticks spent in current state
     */
    public long getTimeInState(long currentTime) {
        // Not clamped: a currentTime earlier than stateTimestamp gives a negative result.
        return currentTime - stateTimestamp;
    }

    // =====================================
    // SERIALIZATION
    // =====================================

    /**
     * Save to NBT.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        // The state is stored by constant name, so renaming a PrisonerState constant changes how
        // old saves load.
        tag.m_128359_("state", state.name());
        tag.m_128356_("stateTimestamp", stateTimestamp);

        // Null IDs are left out of the tag, and load leaves them null when the key is absent.
        if (captorId != null) {
            tag.m_128362_("captorId", captorId);
        }

        if (campId != null) {
            tag.m_128362_("campId", campId);
        }

        if (cellId != null) {
            tag.m_128362_("cellId", cellId);
        }

        tag.m_128356_("protectionExpiry", protectionExpiry);

        return tag;
    }

    /**
     * Load from NBT.
     */
    public static PrisonerRecord load(CompoundTag tag) {
        PrisonerRecord record = new PrisonerRecord();

        try {
            // An unrecognised state name loads as FREE instead of aborting the whole load.
            record.state = PrisonerState.valueOf(tag.m_128461_("state"));
        } catch (IllegalArgumentException e) {
            record.state = PrisonerState.FREE;
        }

        // A missing key reads as 0.
        record.stateTimestamp = tag.m_128454_("stateTimestamp");

        if (tag.m_128441_("captorId")) {
            record.captorId = tag.m_128342_("captorId");
        }

        if (tag.m_128441_("campId")) {
            record.campId = tag.m_128342_("campId");
        }

        if (tag.m_128441_("cellId")) {
            record.cellId = tag.m_128342_("cellId");
        }

        record.protectionExpiry = tag.m_128454_("protectionExpiry");

        return record;
    }

    // =====================================
    // UTILITY
    // =====================================

    /**
     * Reset the record to FREE state.
     */
    public void reset(long currentTime) {
        this.state = PrisonerState.FREE;
        // Unlike the no-argument constructor, this sets the timestamp to currentTime, so time in
        // state restarts here.
        this.stateTimestamp = currentTime;
        this.captorId = null;
        this.campId = null;
        this.cellId = null;
        this.protectionExpiry = 0;
    }

    /**
     * Create a copy of this record.
     */
    public PrisonerRecord copy() {
        PrisonerRecord copy = new PrisonerRecord();
        copy.state = this.state;
        copy.stateTimestamp = this.stateTimestamp;
        // UUIDs are immutable, so sharing them between the original and the copy is enough.
        copy.captorId = this.captorId;
        copy.campId = this.campId;
        copy.cellId = this.cellId;
        copy.protectionExpiry = this.protectionExpiry;
        return copy;
    }

    @Override
    public String toString() {
        // Only the first 8 characters of each UUID are shown.
        return String.format("PrisonerRecord{state=%s, campId=%s, cellId=%s}",
            state,
            campId != null ? campId.toString().substring(0, 8) : "null",
            cellId != null ? cellId.toString().substring(0, 8) : "null");
    }
}
