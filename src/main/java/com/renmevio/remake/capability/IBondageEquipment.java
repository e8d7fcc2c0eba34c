package com.renmevio.remake.capability;

import com.renmevio.remake.items.base.BondageItemType;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;

import org.jetbrains.annotations.Nullable;

/**
 * Capability interface for bondage equipment storage.
 *
 * <p>This capability provides a 7-slot equipment system for bondage items.
 *
 * <p>The capability also stores a leash pole position and a captor UUID
 * for prisoners.
 */
@AutoRegisterCapability
public interface IBondageEquipment {

    // ===== 7-Slot System =====
    int SLOT_COUNT = 7;

    /**
     * Get equipment in a specific slot.
     *
     * @param type the slot type to query
     * @return the stack in that slot
     */
    ItemStack getStackInSlot(BondageItemType type);

    /**
     * Set equipment in a specific slot.
     *
     * @param type the slot type to set
     * @param stack the stack to place in the slot
     */
    void setStackInSlot(BondageItemType type, ItemStack stack);

    /**
     * Check if a slot type is equipped.
     */
    boolean isTypeEquipped(BondageItemType type);

    // ===== Index-Based Access =====

    /**
     * Get stack by slot index (0-6).
     */
    ItemStack getStackInSlotIndex(int slot);

    /**
     * Set stack by slot index (0-6).
     */
    void setStackInSlotIndex(int slot, ItemStack stack);

    // ===== Leash Pole Position =====

    /**
     * Check if this entity was leashed to a pole.
     */
    boolean wasLeashedToPole();

    /**
     * Get the saved pole position.
     *
     * @return the pole position, or null if none was saved
     */
    @Nullable
    BlockPos getSavedPolePosition();

    /**
     * Get the saved pole dimension.
     */
    @Nullable
    ResourceKey<Level> getSavedPoleDimension();

    /**
     * Save the leash pole position.
     */
    void savePoleLeash(BlockPos pos, ResourceKey<Level> dimension);

    /**
     * Clear saved pole data.
     */
    void clearSavedPoleLeash();

    // ===== Saved Captor =====

    /**
     * Check if this prisoner has a saved captor UUID.
     */
    boolean hasSavedCaptor();

    /**
     * Get the saved captor UUID.
     *
     * @return the captor UUID, or null if none was saved
     */
    @Nullable
    UUID getSavedCaptorUUID();

    /**
     * Save the captor UUID.
     */
    void saveCaptorUUID(UUID captorUUID);

    /**
     * Clear the saved captor UUID.
     */
    void clearSavedCaptor();
}
