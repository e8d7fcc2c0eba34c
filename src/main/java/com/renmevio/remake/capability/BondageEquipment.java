package com.renmevio.remake.capability;

import com.renmevio.remake.items.base.BondageItemType;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Implementation of IBondageEquipment using ItemStackHandler.
 * Manages a 7-slot inventory for bondage items.
 *
 * This class handles BOTH item storage AND complete pole data storage.
 * It stores the pole position, dimension, and captor UUID directly.
 *
 * Responsibilities:
 * - Item storage (via ItemStackHandler)
 * - Saved position storage (pole position, dimension)
 * - Captor UUID storage
 * - Mutation operations (setStackInSlotIndex, savePoleLeash, etc.)
 */
public class BondageEquipment implements IBondageEquipment {

    /**
     * There are seven slots, indexed 0 to 6. BondageItemType.getSlotIndex must map into this
     * range, because the accessors below ignore out-of-range indices.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(7) {
        @Override
        protected void onContentsChanged(int slot) {
            super.onContentsChanged(slot);
        }
    };

    // ==================== Pole Data ====================

    /** Position of last pole this entity was tied to (null if never on pole) */
    @Nullable
    private BlockPos savedPolePosition;

    /** Dimension of last pole this entity was tied to (null if never on pole) */
    @Nullable
    private ResourceKey<Level> savedPoleDimension;

    /** UUID of the captor who tied this entity (null if not on pole) */
    @Nullable
    private UUID savedCaptorUUID;

    /**
     * Get the internal items handler for direct manipulation.
     *
     * <p>Package-private: only {@link BondageEquipmentProvider} (same package)
     * needs direct handler access for serialization (serializeNBT / deserializeNBT).
     * All other mutations must go through interface methods
     * ({@link #setStackInSlotIndex}, {@link #savePoleLeash}).</p>
     */
    ItemStackHandler getInventory() {
        return inventory;
    }

    // ==================== Slot Access ====================

    @Override
    public ItemStack getStackInSlot(BondageItemType type) {
        // A null type reads as empty instead of throwing, and the setter ignores it.
        if (type == null) return ItemStack.f_41583_;
        return getStackInSlotIndex(type.getSlotIndex());
    }

    @Override
    public void setStackInSlot(BondageItemType type, ItemStack stack) {
        if (type == null) return;
        setStackInSlotIndex(type.getSlotIndex(), stack);
    }

    @Override
    public boolean isTypeEquipped(BondageItemType type) {
        if (type == null) return false;
        return !getStackInSlot(type).m_41619_();
    }

    @Override
    public ItemStack getStackInSlotIndex(int slotIndex) {
        // An out-of-range index reads as empty, and writes to it are dropped with no error.
        if (slotIndex < 0 || slotIndex >= 7) {
            return ItemStack.f_41583_;
        }
        return inventory.getStackInSlot(slotIndex);
    }

    @Override
    public void setStackInSlotIndex(int slotIndex, ItemStack stack) {
        if (slotIndex < 0 || slotIndex >= 7) {
            return;
        }
        inventory.setStackInSlot(slotIndex, stack);
    }

    // ==================== Pole Data Methods ====================

    @Override
    public boolean wasLeashedToPole() {
        // Both position and dimension must be set. A position alone does not count as leashed.
        return savedPolePosition != null && savedPoleDimension != null;
    }

    @Override
    @Nullable
    public BlockPos getSavedPolePosition() {
        return savedPolePosition;
    }

    @Override
    @Nullable
    public ResourceKey<Level> getSavedPoleDimension() {
        return savedPoleDimension;
    }

    @Override
    public void savePoleLeash(BlockPos pos, ResourceKey<Level> dimension) {
        // Pole data and the captor UUID are independent; saving or clearing one never touches the
        // other.
        this.savedPolePosition = pos;
        this.savedPoleDimension = dimension;
    }

    @Override
    public void clearSavedPoleLeash() {
        this.savedPolePosition = null;
        this.savedPoleDimension = null;
    }

    /**
     * Set the saved pole position directly (for NBT deserialization).
     * Package-private: only called by {@link BondageEquipmentProvider}.
     */
    void setSavedPolePosition(@Nullable BlockPos pos) {
        // These setters do no checks and accept null, so the provider can restore each field on
        // its own.
        this.savedPolePosition = pos;
    }

    /**
     * Set the saved pole dimension directly (for NBT deserialization).
     * Package-private: only called by {@link BondageEquipmentProvider}.
     */
    void setSavedPoleDimension(
        @Nullable ResourceKey<Level> dimension
    ) {
        this.savedPoleDimension = dimension;
    }

    // ==================== Captor Methods ====================

    @Override
    public boolean hasSavedCaptor() {
        // This is independent of wasLeashedToPole; a captor can be saved with no pole data and the
        // other way round.
        return savedCaptorUUID != null;
    }

    @Override
    @Nullable
    public UUID getSavedCaptorUUID() {
        return savedCaptorUUID;
    }

    @Override
    public void saveCaptorUUID(UUID captorUUID) {
        this.savedCaptorUUID = captorUUID;
    }

    @Override
    public void clearSavedCaptor() {
        this.savedCaptorUUID = null;
    }

    /**
     * Set the saved captor UUID directly (for NBT deserialization).
     * Package-private: only called by {@link BondageEquipmentProvider}.
     */
    void setSavedCaptorUUID(@Nullable UUID uuid) {
        this.savedCaptorUUID = uuid;
    }

}
