package com.renmevio.remake.util.tasks;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * ItemTask - Represents an "Apporte-moi X items" order from a slave.
 *
 * Stores the item as a registry ID string (e.g., "minecraft:cobblestone")
 * and resolves the Item lazily.
 *
 * Examples:
 * - "minecraft:cobblestone" x16 (simple gathering job)
 * - "minecraft:iron_ingot" x5 (craftable job)
 * - "minecraft:diamond" x1 (rare job)
 */
public class ItemTask {

    // ========== DATA ==========

    /** Item registry ID (e.g., "minecraft:cobblestone") */
    private final String itemId;

    /** Quantity requested (at least 1) */
    private final int amount;

    /** Cached item reference (transient) */
    @Nullable
    private transient Item cachedItem;

    // ========== CONSTRUCTORS ==========

    /**
     * Create an ItemTask from a registry ID string.
     * Used by JobLoader and when loading from NBT.
     *
     * @param itemId Registry ID (e.g., "minecraft:cobblestone")
     * @param amount Quantity requested
     */
    public ItemTask(String itemId, int amount) {
        // Callers such as JobLoader pass literal ids; the id is not checked here, so a bad one
        // only shows up later as a null from getItem.
        this.itemId = itemId;
        // Zero or negative amounts become 1, so getAmount never returns less than 1 and
        // isCompletedBy can never accept an empty count.
        this.amount = Math.max(1, amount); // At least 1
        this.cachedItem = null; // Will be resolved on demand
    }

    /**
     * Create an ItemTask from an Item object.
     *
     * @param item The item
     * @param amount Quantity
     */
    public ItemTask(Item item, int amount) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // With no registry key, the stored id falls back to "minecraft:air", while cachedItem
        // still keeps the item that was passed in.
        this.itemId = key != null ? key.toString() : "minecraft:air";
        this.amount = Math.max(1, amount);
        this.cachedItem = item;
    }

    /**
     * Create an ItemTask from an ItemStack (uses stack size as amount).
     *
     * @param stack The item stack
     */
    public ItemTask(ItemStack stack) {
        this(stack.m_41720_(), stack.m_41613_());
    }

    // ========== GETTERS ==========

    /**
     * Get the item registry ID.
     *
     * @return e.g., "minecraft:cobblestone"
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Get the requested quantity.
     *
     * @return Quantity (always >= 1)
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Get the Item object.
     * Resolves from registry if needed.
     *
     * @return The item, or null if invalid/missing
     */
    @Nullable
    public Item getItem() {
        // A null lookup result is not cached, so an id that fails to resolve is looked up again on
        // every call.
        if (cachedItem == null) {
            ResourceLocation loc = ResourceLocation.m_135820_(itemId);
            // A null loc leaves cachedItem null, and the method returns null.
            if (loc != null) {
                cachedItem = ForgeRegistries.ITEMS.getValue(loc);
            }
        }
        return cachedItem;
    }

    /**
     * Create an ItemStack for this job.
     *
     * @return A new ItemStack, or empty if item is invalid
     */
    public ItemStack createStack() {
        Item item = getItem();
        if (item == null) {
            return ItemStack.f_41583_;
        }
        return new ItemStack(item, amount);
    }

    /**
     * Get the display name for UI.
     *
     * @return Display name (e.g., "Cobblestone")
     */
    public String getDisplayName() {
        Item item = getItem();
        if (item == null) {
            // Unresolvable ids show the raw registry id instead of a name.
            return itemId; // Fallback to ID
        }
        return new ItemStack(item).m_41786_().getString();
    }

    // ========== VALIDATION ==========

    /**
     * Check if a delivered item matches this task.
     *
     * @param stack Item stack being delivered
     * @return True if the item type matches (quantity not checked here)
     */
    public boolean matchesItem(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        Item item = getItem();
        if (item == null) {
            return false;
        }

        // Only the item type is compared, by reference; count is left to isCompletedBy.
        return stack.m_41720_() == item;
    }

    /**
     * Check if a delivered stack completes this task.
     *
     * @param stack Item stack being delivered
     * @return True if type matches AND quantity is sufficient
     */
    public boolean isCompletedBy(ItemStack stack) {
        // Example: a task for 16 cobblestone is completed by a stack of 20, but not by a stack of
        // 15.
        return matchesItem(stack) && stack.m_41613_() >= amount;
    }

    /**
     * Consume items from a stack for this task.
     * Modifies the stack in place.
     *
     * @param stack The stack to consume from
     * @return True if the task was completed (enough items)
     */
    public boolean consumeFrom(ItemStack stack) {
        // Partial deliveries are refused. The stack is untouched unless it already holds the full
        // amount, so a task is all or nothing.
        if (!isCompletedBy(stack)) {
            return false;
        }

        stack.m_41774_(amount);
        return true;
    }

    // ========== NBT SERIALIZATION ==========

    /**
     * Save this task to NBT.
     *
     * @return CompoundTag
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("item", itemId);
        tag.m_128405_("amount", amount);
        return tag;
    }

    /**
     * Load an ItemTask from NBT.
     *
     * @param tag CompoundTag to load from
     * @return ItemTask, or null if tag is invalid
     */
    @Nullable
    public static ItemTask load(CompoundTag tag) {
        // A tag without "item" gives null rather than a task, and callers must handle that.
        if (tag == null || !tag.m_128441_("item")) {
            return null;
        }

        String itemId = tag.m_128461_("item");
        // A missing "amount" key defaults to 1. A stored 0 or negative value is raised to 1 by the
        // constructor.
        int amount = tag.m_128441_("amount") ? tag.m_128451_("amount") : 1;

        return new ItemTask(itemId, amount);
    }

    // ========== UTILITY ==========

    /**
     * Get a display string for UI labels.
     *
     * @return e.g., "16x Cobblestone"
     */
    public String toDisplayString() {
        return amount + "x " + getDisplayName();
    }

    @Override
    public String toString() {
        return "ItemTask{" + amount + "x " + itemId + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof ItemTask other) {
            // Only itemId and amount count, and cachedItem is ignored. The same id with different
            // amounts, as in the sale pool, is not equal.
            return this.amount == other.amount && this.itemId.equals(other.itemId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal tasks always hash equal.
        return 31 * itemId.hashCode() + amount;
    }
}
