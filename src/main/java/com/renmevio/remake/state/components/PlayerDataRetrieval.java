package com.renmevio.remake.state.components;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Handles data retrieval methods for players.
 *
 * Only handles get methods for bind state data.
 * Uses composition pattern - works with IPlayerBindStateHost interface.
 */
public class PlayerDataRetrieval {

    // ===== FIELDS =====

    /** The host implementing IPlayerBindStateHost */
    private final IPlayerBindStateHost host;

    // ===== CONSTRUCTOR =====

    /**
     * Creates a PlayerDataRetrieval component.
     *
     * @param host The host implementing IPlayerBindStateHost
     */
    public PlayerDataRetrieval(IPlayerBindStateHost host) {
        this.host = host;
    }

    // ===== BONDAGE ITEMS =====

    /**
     * Retrieves the player's current bind.
     *
     * @return The player's current bind
     */
    public ItemStack getCurrentBind() {
        // Each getter reads one slot through BondageInventoryHelper and passes its result through
        // unchanged, including for an empty slot.
        return BondageInventoryHelper.getItemStackFromSlot(
            host.getPlayer(),
            BondageItemType.BIND
        );
    }

    /**
     * Retrieves the player's current gag.
     * Delegates to BondageInventoryHelper.
     *
     * @return The player's current gag
     */
    public ItemStack getCurrentGag() {
        return BondageInventoryHelper.getItemStackFromSlot(
            host.getPlayer(),
            BondageItemType.GAG
        );
    }

    /**
     * Retrieves the player's current blindfold.
     *
     * @return The player's current blindfold
     */
    public ItemStack getCurrentBlindfold() {
        return BondageInventoryHelper.getItemStackFromSlot(
            host.getPlayer(),
            BondageItemType.BLINDFOLD
        );
    }

    /**
     * Retrieves the player's current earplugs.
     *
     * @return The player's current earplugs
     */
    public ItemStack getCurrentEarplugs() {
        return BondageInventoryHelper.getItemStackFromSlot(
            host.getPlayer(),
            BondageItemType.EARPLUGS
        );
    }

    /**
     * Retrieves the player's current clothes.
     *
     * @return The player's current clothes
     */
    public ItemStack getCurrentClothes() {
        return BondageInventoryHelper.getItemStackFromSlot(
            host.getPlayer(),
            BondageItemType.CLOTHES
        );
    }

    /**
     * Retrieves the player's current mittens.
     *
     * @return The player's current mittens
     */
    public ItemStack getCurrentMittens() {
        return BondageInventoryHelper.getItemStackFromSlot(
            host.getPlayer(),
            BondageItemType.MITTENS
        );
    }

    /**
     * Retrieves the player's current collar.
     *
     * @return The player's current collar
     */
    public ItemStack getCurrentCollar() {
        return BondageInventoryHelper.getItemStackFromSlot(
            host.getPlayer(),
            BondageItemType.COLLAR
        );
    }

    // ===== NAME METHODS =====

    /**
     * Retrieves the player's name or nickname.
     *
     * PRIORITY SYSTEM:
     * 1. Collar nickname (if set)
     * 2. Player name (fallback)
     *
     * @return The displayed name (nickname or real name)
     */
    public String getNameFromCollar() {
        // The player is dereferenced on the fallback path without a null check, so this needs a
        // host with a player.
        Player player = host.getPlayer();
        ItemStack collar = getCurrentCollar();

        if (
            !collar.m_41619_() &&
            collar.m_41720_() instanceof ItemCollar collarItem
        ) {
            String nickname = collarItem.getNickname(collar);
            // A null or empty nickname counts as unset and falls back to the real name.
            if (nickname != null && !nickname.isEmpty()) {
                return nickname;
            }
        }

        // Fallback: player's real name
        return player.m_7755_().getString();
    }

    /**
     * Checks if the player has a named collar.
     *
     * @return true if a collar with a nickname is worn
     */
    public boolean hasNamedCollar() {
        ItemStack collar = getCurrentCollar();

        if (!collar.m_41619_()) {
            // Uses the same nickname rule as getNameFromCollar, so this is true exactly when that
            // method returns a nickname.
            if (collar.m_41720_() instanceof ItemCollar collarItem) {
                String nickname = collarItem.getNickname(collar);
                return nickname != null && !nickname.isEmpty();
            }
        }

        return false;
    }

    // ===== ARM STATE =====

    /**
     * Checks if the player wears clothes with short arms.
     *
     * @return always false (long sleeves)
     */
    public boolean hasClothesWithSmallArms() {
        // For now, always long sleeves
        return false;
    }

    /**
     * Returns the associated LivingEntity.
     *
     * @return The player associated
     */
    public LivingEntity asLivingEntity() {
        // Returns the host's player as is, or null when the host has none.
        return host.getPlayer();
    }
}
