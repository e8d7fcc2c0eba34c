package com.renmevio.remake.entities;

import com.renmevio.remake.items.base.ItemCollar;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Manages kidnapper collar configuration via ItemCollar integration.
 *
 * <p>Provides unified access to:
 * <ul>
 *   <li>Kidnapping mode (enabled + ready)</li>
 *   <li>Cell assignment</li>
 *   <li>Master warning system</li>
 *   <li>Whitelist/blacklist for kidnapping targets</li>
 * </ul>
 */
public class KidnapperCollarConfig {

    /**
     * Filtering below is permissive while the mode and master checks default to false, so losing
     * the collar lifts every target restriction but also turns kidnapping mode off.
     */
    private final EntityKidnapper kidnapper;

    public KidnapperCollarConfig(EntityKidnapper kidnapper) {
        this.kidnapper = kidnapper;
    }

    /**
     * Get the ItemCollar instance from kidnapper's slot (null if no collar).
     */
    @Nullable
    public ItemCollar getCollarItem() {
        ItemStack collar = kidnapper.getCurrentCollar();
        if (collar.m_41619_()) return null;
        if (collar.m_41720_() instanceof ItemCollar collarItem) return collarItem;
        return null;
    }

    /**
     * Get the current collar ItemStack
     */
    public ItemStack getCollarStack() {
        return kidnapper.getCurrentCollar();
    }

    // ========== KIDNAPPING MODE ==========

    /**
     * Is kidnapping mode enabled in the collar?
     */
    public boolean isKidnappingModeEnabled() {
        // Both mode checks report false when there is no collar or its item is not an ItemCollar,
        // so a collarless kidnapper never counts as being in kidnapping mode.
        if (!kidnapper.hasCollar()) return false;
        ItemCollar collarItem = getCollarItem();
        if (collarItem == null) return false;
        return collarItem.isKidnappingModeEnabled(getCollarStack());
    }

    /**
     * Is kidnapping mode ready according to the collar?
     */
    public boolean isKidnappingModeReady() {
        if (!kidnapper.hasCollar()) return false;
        ItemCollar collarItem = getCollarItem();
        if (collarItem == null) return false;
        return collarItem.isKidnappingModeReady(getCollarStack());
    }

    // ========== CELL ASSIGNMENT ==========

    /**
     * Get the assigned cell UUID from collar (null if not assigned)
     */
    @Nullable
    public UUID getCellId() {
        // With no ItemCollar the cell getters answer null and false, the same as a collar with no
        // cell assigned.
        ItemCollar collarItem = getCollarItem();
        if (collarItem == null) return null;
        return collarItem.getCellId(getCollarStack());
    }

    /**
     * Does the collar have a cell assigned?
     */
    public boolean hasCellAssigned() {
        ItemCollar collarItem = getCollarItem();
        if (collarItem == null) return false;
        return collarItem.hasCellAssigned(getCollarStack());
    }

    // ========== MASTER INTEGRATION ==========

    /**
     * Should kidnapper warn owners before kidnapping?
     */
    public boolean shouldWarnMasters() {
        // Without an ItemCollar both master options read as false, so neither warning nor pole
        // tying happens by default.
        ItemCollar collarItem = getCollarItem();
        if (collarItem == null) return false;
        return collarItem.shouldWarnMasters(getCollarStack());
    }

    /**
     * Should kidnapper tie to pole when leaving captive?
     */
    public boolean shouldTieToPole() {
        ItemCollar collarItem = getCollarItem();
        if (collarItem == null) return false;
        return collarItem.shouldTieToPole(getCollarStack());
    }

    // ========== TARGET FILTERING ==========

    /**
     * Check if the given player is a valid kidnapping target.
     * Uses whitelist/blacklist from collar, or allows all if no lists exist.
     *
     * @param player Potential target
     * @return TRUE if player can be kidnapped
     */
    public boolean isValidKidnappingTarget(Player player) {
        ItemCollar collarItem = getCollarItem();
        if (collarItem == null) return true; // No collar = all targets valid

        ItemStack collar = getCollarStack();
        UUID playerUUID = player.m_20148_();

        // Check whitelist first (if exists, only whitelisted can be targets)
        List<UUID> whitelist = collarItem.getWhitelist(collar);
        // A non-empty whitelist decides alone and the blacklist is never consulted, so a player on
        // both lists is still a valid target.
        if (!whitelist.isEmpty()) {
            return whitelist.contains(playerUUID);
        }

        // Check blacklist (blocked players cannot be targets)
        if (collarItem.isBlacklisted(collar, playerUUID)) {
            return false;
        }

        // Default: all players are valid targets
        return true;
    }
}
