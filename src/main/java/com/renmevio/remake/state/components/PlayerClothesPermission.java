package com.renmevio.remake.state.components;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Handles clothes permission logic for players.
 *
 * Only handles canTakeOffClothes, canChangeClothes, replaceClothes.
 * Uses composition pattern - works with IPlayerBindStateHost interface.
 */
public class PlayerClothesPermission {

    // ===== FIELDS =====

    /** The host implementing IPlayerBindStateHost */
    private final IPlayerBindStateHost host;

    // ===== CONSTRUCTOR =====

    /**
     * Creates a PlayerClothesPermission component.
     *
     * @param host The host implementing IPlayerBindStateHost
     */
    public PlayerClothesPermission(IPlayerBindStateHost host) {
        this.host = host;
    }

    // ===== CLOTHES PERMISSION =====

    /**
     * Checks if the player can take off their clothes.
     *
     * @param player The player taking off clothes
     * @return always true
     */
    public boolean canTakeOffClothes(Player player) {
        return true;
    }

    /**
     * Checks if the player can modify their clothes.
     *
     * @param modifyingPlayer The player wanting to modify the clothes (can be null)
     * @return always true
     */
    public boolean canChangeClothes(
        Player modifyingPlayer
    ) {
        return true;
    }

    /**
     * Checks whether the player can change their clothes.
     *
     * @return true if clothes can be changed
     */
    public boolean canChangeClothes() {
        // Check if the current clothes are locked and cannot be replaced
        ItemStack clothes =
            BondageInventoryHelper.getItemStackFromSlot(
                host.getPlayer(),
                BondageItemType.CLOTHES
            );
        // An empty clothes slot can always be changed.
        if (clothes.m_41619_()) return true;
        // Only ILockable items can block a change; any other item counts as unlocked.
        return !isLocked(clothes, false);
    }

    /**
     * Replaces clothes with new ones.
     *
     * @param newClothes The new clothes to equip
     * @return The old clothes
     */
    public ItemStack replaceClothes(
        ItemStack newClothes
    ) {
        return replaceClothes(newClothes, false);
    }

    /**
     * Replaces clothes with new ones.
     * The new clothes are only equipped if clothes were already worn.
     *
     * @param newClothes The new clothes to equip
     * @param force Not used
     * @return The old clothes
     */
    public ItemStack replaceClothes(
        ItemStack newClothes,
        boolean force
    ) {
        // The slot is emptied first, and what came out decides whether the new clothes go in.
        ItemStack old =
            BondageInventoryHelper.unequipItem(
                host.getPlayer(),
                BondageItemType.CLOTHES
            );
        // With nothing worn, the slot stays empty, newClothes is not equipped and an empty stack
        // is returned, so the caller still holds newClothes.
        if (!old.m_41619_()) {
            BondageInventoryHelper.setStackInSlot(
                host.getPlayer(),
                BondageItemType.CLOTHES,
                newClothes
            );

            // Clients are synced only when a swap actually took place.
            host.syncClothesConfig();
        }
        return old;
    }

    /**
     * Checks if an item is locked.
     *
     * @param stack The ItemStack to check
     * @param force If true, ignore the lock
     * @return true if the item is lockable and locked (and force is false)
     */
    private boolean isLocked(
        ItemStack stack,
        boolean force
    ) {
        // force skips the lock check entirely; every call in this class passes false.
        if (force) return false;
        if (stack.m_41619_()) return false;
        if (stack.m_41720_() instanceof ILockable lockable) {
            return lockable.isLocked(stack);
        }
        return false;
    }
}
