package com.renmevio.remake.armorstand;

import com.renmevio.remake.items.base.BondageItemType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache for synced armor stand bondage items.
 *
 * <p>
 * Stores bondage item data received from the server for rendering on armor
 * stands.
 * </p>
 */
@OnlyIn(Dist.CLIENT)
public class ArmorStandBondageClientCache {

    /**
     * Keyed by entity ID. The concurrent map lets callers read and write without extra locking.
     */
    private static final Map<Integer, BondageData> CACHE = new ConcurrentHashMap<>();

    /**
     * Container for all bondage items of one armor stand.
     */
    public static class BondageData {
        /**
         * One slot per BondageItemType, indexed by ordinal. Sizing from values() keeps the array
         * in step with the enum.
         */
        private final ItemStack[] items = new ItemStack[BondageItemType.values().length];

        public BondageData() {
            // Every slot starts as the empty stack, so getItem never returns null and hasAnyItems
            // can test every entry.
            for (int i = 0; i < items.length; i++) {
                items[i] = ItemStack.f_41583_;
            }
        }

        public ItemStack getItem(BondageItemType type) {
            return items[type.ordinal()];
        }

        public void setItem(BondageItemType type, ItemStack stack) {
            // A null stack is stored as the empty stack, which keeps the no-null rule.
            items[type.ordinal()] = stack != null ? stack : ItemStack.f_41583_;
        }

        public boolean hasAnyItems() {
            for (ItemStack item : items) {
                if (!item.m_41619_()) return true;
            }
            return false;
        }
    }

    /**
     * Get bondage data for an armor stand.
     *
     * @param entityId Armor stand entity ID
     * @return BondageData or null if not cached
     */
    public static BondageData getData(int entityId) {
        return CACHE.get(entityId);
    }

    /**
     * Get or create bondage data for an armor stand.
     *
     * @param entityId Armor stand entity ID
     * @return BondageData (created if necessary)
     */
    public static BondageData getOrCreateData(int entityId) {
        // At most one BondageData is created per ID, even if two callers ask at once.
        return CACHE.computeIfAbsent(entityId, id -> new BondageData());
    }

    /**
     * Update a bondage item slot.
     *
     * @param entityId   Armor stand entity ID
     * @param type       Bondage item type
     * @param stack      The item stack (or EMPTY to remove)
     */
    public static void updateItem(int entityId, BondageItemType type, ItemStack stack) {
        // The entry is created first, so sending an empty stack for an unknown stand creates one
        // and then removes it at once.
        BondageData data = getOrCreateData(entityId);
        data.setItem(type, stack);

        // Clean up if empty
        if (!data.hasAnyItems()) {
            // Once the last slot is cleared the entry is dropped, so getData returns null rather
            // than an all-empty BondageData.
            CACHE.remove(entityId);
        }
    }

    /**
     * Check if an armor stand has any cached bondage items.
     *
     * @param entityId Armor stand entity ID
     * @return true if has items
     */
    public static boolean hasItems(int entityId) {
        BondageData data = CACHE.get(entityId);
        // Entries are dropped once they are empty, so a missing entry means no items.
        return data != null && data.hasAnyItems();
    }

    /**
     * Get a specific item for an armor stand.
     *
     * @param entityId Armor stand entity ID
     * @param type     Bondage item type
     * @return ItemStack or EMPTY if not present
     */
    public static ItemStack getItem(int entityId, BondageItemType type) {
        BondageData data = CACHE.get(entityId);
        // An uncached stand reads as empty in every slot.
        if (data == null) return ItemStack.f_41583_;
        return data.getItem(type);
    }

    /**
     * Remove an entity from the cache.
     *
     * @param entityId Armor stand entity ID
     */
    public static void remove(int entityId) {
        CACHE.remove(entityId);
    }

    /**
     * Clear all cached data.
     */
    public static void clear() {
        CACHE.clear();
    }
}
