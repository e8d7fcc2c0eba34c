package com.renmevio.remake.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * MerchantTrade - Represents a single trade offer
 *
 * <p>Stores item, price in ingots and nuggets. Supports NBT serialization.</p>
 *
 * <p><b>Payment system:</b></p>
 * <ul>
 *   <li>ingotPrice: amount of gold ingots required</li>
 *   <li>nuggetPrice: amount of gold nuggets required</li>
 * </ul>
 */
public class MerchantTrade {

    private final ItemStack item;
    private final int ingotPrice;
    private final int nuggetPrice;

    /**
     * Create a new trade.
     *
     * @param item Item to sell
     * @param ingotPrice Price in gold ingots (0 for free)
     * @param nuggetPrice Price in gold nuggets (0 for free)
     */
    public MerchantTrade(ItemStack item, int ingotPrice, int nuggetPrice) {
        // Stored as a copy so later edits to the caller's stack cannot change the offer. getItem
        // copies again on the way out.
        this.item = item.m_41777_();
        // Negative prices clamp to 0, so (-3, 5) becomes 0 ingots and 5 nuggets. load passes
        // through this too.
        this.ingotPrice = Math.max(0, ingotPrice);
        this.nuggetPrice = Math.max(0, nuggetPrice);
    }

    /**
     * Check if player can afford this trade.
     *
     * @param ingots Ingots provided by player
     * @param nuggets Nuggets provided by player
     * @return true if payment is sufficient
     */
    public boolean canAfford(ItemStack ingots, ItemStack nuggets) {
        // A stack of any other item counts as 0, so a zero price is still met by an empty or wrong
        // slot.
        int availableIngots = ingots.m_150930_(Items.f_42417_)
            ? ingots.m_41613_()
            : 0;
        int availableNuggets = nuggets.m_150930_(Items.f_42587_)
            ? nuggets.m_41613_()
            : 0;

        // Each currency is checked on its own, and surplus nuggets never make up for ingots. A
        // price of 1 ingot with 0 ingots and 64 nuggets offered fails.
        return availableIngots >= ingotPrice && availableNuggets >= nuggetPrice;
    }

    /**
     * Consume payment from input stacks.
     * Call after canAfford() returns true.
     *
     * @param ingots Ingot stack to consume from
     * @param nuggets Nugget stack to consume from
     */
    public void consumePayment(
        ItemStack ingots,
        ItemStack nuggets
    ) {
        // No amount check here, and stacks of the wrong item are left untouched.
        if (ingots.m_150930_(Items.f_42417_)) {
            ingots.m_41774_(ingotPrice);
        }
        if (nuggets.m_150930_(Items.f_42587_)) {
            nuggets.m_41774_(nuggetPrice);
        }
    }

    /**
     * Get the item being sold (returns a copy).
     */
    public ItemStack getItem() {
        return item.m_41777_();
    }

    /**
     * Get the item display name.
     */
    public Component getItemName() {
        return item.m_41786_();
    }

    /**
     * Get ingot price.
     */
    public int getIngotPrice() {
        return ingotPrice;
    }

    /**
     * Get nugget price.
     */
    public int getNuggetPrice() {
        return nuggetPrice;
    }

    /**
     * Get price display text.
     * Shows both ingots and nuggets if both are set.
     *
     * @return Formatted price component (e.g., "5 gold + 3 nuggets" or "10 gold")
     */
    public Component getPriceDisplay() {
        // Since the constructor clamps negatives, "Free" is reached only when both prices are 0.
        // For example, (0, 4) shows "4 nuggets".
        if (ingotPrice > 0 && nuggetPrice > 0) {
            return Component.m_237113_(
                ingotPrice + " gold + " + nuggetPrice + " nuggets"
            );
        } else if (ingotPrice > 0) {
            return Component.m_237113_(ingotPrice + " gold");
        } else if (nuggetPrice > 0) {
            return Component.m_237113_(nuggetPrice + " nuggets");
        }
        return Component.m_237113_("Free");
    }

    // ========== NBT SERIALIZATION ==========

    /**
     * Save trade to NBT.
     *
     * @return CompoundTag with trade data
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        // Save item
        CompoundTag itemTag = new CompoundTag();
        item.m_41739_(itemTag);
        // The key names "Item", "IngotPrice" and "NuggetPrice" must match those read in load.
        tag.m_128365_("Item", itemTag);

        // Save prices
        tag.m_128405_("IngotPrice", ingotPrice);
        tag.m_128405_("NuggetPrice", nuggetPrice);

        return tag;
    }

    /**
     * Load trade from NBT.
     *
     * @param tag CompoundTag with trade data
     * @return Loaded MerchantTrade
     */
    public static MerchantTrade load(CompoundTag tag) {
        ItemStack item = ItemStack.m_41712_(tag.m_128469_("Item"));
        int ingotPrice = tag.m_128451_("IngotPrice");
        int nuggetPrice = tag.m_128451_("NuggetPrice");

        // Goes through the constructor, so loaded prices get the same clamp and the item is copied
        // again.
        return new MerchantTrade(item, ingotPrice, nuggetPrice);
    }

    @Override
    public String toString() {
        return (
            item.m_41786_().getString() +
            " for " +
            getPriceDisplay().getString()
        );
    }
}
