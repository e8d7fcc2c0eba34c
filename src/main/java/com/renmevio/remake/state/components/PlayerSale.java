package com.renmevio.remake.state.components;

import com.renmevio.remake.util.tasks.ItemTask;

/**
 * PlayerSale - Sale state management for player prisoners
 *
 * <p>This component holds whether the prisoner is up for sale and at
 * which price.</p>
 */
public class PlayerSale {

    private boolean forSale = false;
    private ItemTask salePrice = null;

    /**
     * Check if this player is up for sale
     */
    public boolean isForSell() {
        // Both the flag and a price are needed. putForSale refuses null, so the two are set
        // together.
        return forSale && salePrice != null;
    }

    /**
     * Get the current sale price
     */
    public ItemTask getSalePrice() {
        return salePrice;
    }

    /**
     * Put the player up for sale at a specific price
     * @param price The price to sell at
     */
    public void putForSale(ItemTask price) {
        // A null price leaves any existing sale unchanged.
        if (price == null) return;
        this.forSale = true;
        this.salePrice = price;
    }

    /**
     * Cancel the current sale
     */
    public void cancelSale() {
        this.forSale = false;
        this.salePrice = null;
    }
}
