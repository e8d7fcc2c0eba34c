package com.renmevio.remake.state.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;
import com.renmevio.remake.util.RestraintUtils;

/**
 * PlayerSpecialActions - Special action handlers for player bondage state
 *
 * <p>This component handles special player-specific actions:</p>
 * <ul>
 *   <li>Knife cutting mini-game target tracking</li>
 *   <li>Chloroform effect application</li>
 *   <li>Bondage item taking by another kidnapped entity</li>
 * </ul>
 */
public class PlayerSpecialActions {

    private final IPlayerBindStateHost host;

    /**
     * Knife cutting target - remembers which item the player is cutting for the minigame.
     */
    private BondageItemType knifeCutTarget = null;

    public PlayerSpecialActions(IPlayerBindStateHost host) {
        this.host = host;
    }

    // ======== KNIFE CUTTING ========

    /**
     * Set the current knife cutting target.
     */
    public void setKnifeCutTarget(BondageItemType target) {
        // The target stays until it is cleared or overwritten. Null means no cut in progress.
        this.knifeCutTarget = target;
    }

    /**
     * Get the knife cutting target.
     */
    public BondageItemType getKnifeCutTarget() {
        return knifeCutTarget;
    }

    /**
     * Clear the knife cutting target.
     */
    public void clearKnifeCutTarget() {
        this.knifeCutTarget = null;
    }

    // ======== CHLOROFORM ========

    /**
     * Apply chloroform effect.
     * Delegates to RestraintUtils for effect application.
     * @param duration Duration in ticks
     */
    public void applyChloroform(int duration) {
        // With no player, no effect is applied.
        if (host.getPlayer() == null) return;
        RestraintUtils.applyChloroformEffects(host.getPlayer(), duration);
    }

    // ======== BONDAGE ITEM THEFT ========

    /**
     * Take a bondage item from this kidnapped player by the given captor.
     * Currently only logs the attempt; no item is taken.
     *
     * @param taker The captor taking the item
     * @param slotIndex Variable representing the bondage slot to take (can be slot index or BondageItemType.ordinal())
     */
    public void takeBondageItemBy(I_Kidnapped taker, int slotIndex) {
        // Nothing is validated or moved. slotIndex appears only in the log line.
        RenmeVioMod.LOGGER.debug("[PlayerSpecialActions] {} taking bondage item from {} (slot {})",
            taker.getKidnappedName(), host.getPlayer().m_7755_().getString(), slotIndex);
    }
}
