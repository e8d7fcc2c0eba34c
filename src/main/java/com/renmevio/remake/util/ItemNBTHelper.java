package com.renmevio.remake.util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Centralized utility for ItemStack NBT operations:
 * - Boolean flags
 * - Integer counters
 * - String values
 * - UUIDs and UUID lists
 *
 * Usage:
 *   ItemNBTHelper.getBoolean(stack, "hasBeenStylized")
 *   ItemNBTHelper.setInt(stack, "TAMING_PROGRESS", 50)
 *   ItemNBTHelper.getUUIDList(stack, "trusted")
 */
public final class ItemNBTHelper {

    private ItemNBTHelper() {
        // Static utility class - no instantiation
    }

    // ===== Boolean Operations =====

    /**
     * Get a boolean value from ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key
     * @param defaultValue Value to return if key doesn't exist
     * @return The boolean value, or defaultValue if not present
     */
    public static boolean getBoolean(
        ItemStack stack,
        String key,
        boolean defaultValue
    ) {
        // An empty stack is treated as having no tag everywhere in this class. Getters return the
        // default, and setters and removes do nothing, so a write to an empty stack is silently
        // lost.
        if (stack.m_41619_()) return defaultValue;
        // Because of the m_128425_ type check, a key stored with another tag type counts as absent
        // and yields defaultValue.
        CompoundTag tag = stack.m_41783_();
        // Tag type 1 = Byte (used by getBoolean)
        if (tag != null && tag.m_128425_(key, 1)) {
            return tag.m_128471_(key);
        }
        return defaultValue;
    }

    /**
     * Get a boolean value from ItemStack NBT (default: false).
     * @param stack The ItemStack
     * @param key The NBT key
     * @return The boolean value, or false if not present
     */
    public static boolean getBoolean(ItemStack stack, String key) {
        return getBoolean(stack, key, false);
    }

    /**
     * Set a boolean value in ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key
     * @param value The boolean value
     */
    public static void setBoolean(ItemStack stack, String key, boolean value) {
        if (stack.m_41619_()) return;
        // Setters go through m_41784_, the same call getOrCreateTag uses, so they can add a tag to
        // a stack that had none.
        stack.m_41784_().m_128379_(key, value);
    }

    // ===== Integer Operations =====

    /**
     * Get an integer value from ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key
     * @param defaultValue Value to return if key doesn't exist
     * @return The integer value, or defaultValue if not present
     */
    public static int getInt(ItemStack stack, String key, int defaultValue) {
        if (stack.m_41619_()) return defaultValue;
        CompoundTag tag = stack.m_41783_();
        // Tag type 3 = Integer
        if (tag != null && tag.m_128425_(key, 3)) {
            return tag.m_128451_(key);
        }
        return defaultValue;
    }

    /**
     * Get an integer value from ItemStack NBT (default: 0).
     * @param stack The ItemStack
     * @param key The NBT key
     * @return The integer value, or 0 if not present
     */
    public static int getInt(ItemStack stack, String key) {
        return getInt(stack, key, 0);
    }

    /**
     * Set an integer value in ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key
     * @param value The integer value
     */
    public static void setInt(ItemStack stack, String key, int value) {
        if (stack.m_41619_()) return;
        stack.m_41784_().m_128405_(key, value);
    }

    // ===== String Operations =====

    /**
     * Get a string value from ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key
     * @param defaultValue Value to return if key doesn't exist
     * @return The string value, or defaultValue if not present
     */
    @Nullable
    public static String getString(
        ItemStack stack,
        String key,
        @Nullable String defaultValue
    ) {
        if (stack.m_41619_()) return defaultValue;
        CompoundTag tag = stack.m_41783_();
        // Tag type 8 = String
        if (tag != null && tag.m_128425_(key, 8)) {
            return tag.m_128461_(key);
        }
        return defaultValue;
    }

    /**
     * Get a string value from ItemStack NBT (default: null).
     * @param stack The ItemStack
     * @param key The NBT key
     * @return The string value, or null if not present
     */
    @Nullable
    public static String getString(ItemStack stack, String key) {
        // The default here is null, unlike the boolean and int getters, so callers must handle
        // null.
        return getString(stack, key, null);
    }

    /**
     * Set a string value in ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key
     * @param value The string value (removes key if null)
     */
    public static void setString(
        ItemStack stack,
        String key,
        @Nullable String value
    ) {
        if (stack.m_41619_()) return;
        // A null value removes the key instead of storing anything, so a later getString returns
        // the default.
        if (value == null) {
            remove(stack, key);
        } else {
            stack.m_41784_().m_128359_(key, value);
        }
    }

    // ===== UUID Operations =====

    /**
     * Check if a key exists and contains a valid UUID, then get it.
     * @param stack The ItemStack
     * @param key The NBT key
     * @return The UUID, or null if not present
     */
    @Nullable
    public static UUID getUUID(ItemStack stack, String key) {
        if (stack.m_41619_()) return null;
        CompoundTag tag = stack.m_41783_();
        // hasUUID uses this same check, so the two agree on whether a UUID is present.
        if (tag != null && tag.m_128403_(key)) {
            return tag.m_128342_(key);
        }
        return null;
    }

    /**
     * Set a UUID value in ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key
     * @param value The UUID (removes key if null)
     */
    public static void setUUID(
        ItemStack stack,
        String key,
        @Nullable UUID value
    ) {
        if (stack.m_41619_()) return;
        // As with setString, null removes the key.
        if (value == null) {
            remove(stack, key);
        } else {
            stack.m_41784_().m_128362_(key, value);
        }
    }

    /**
     * Check if a UUID key exists in ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key
     * @return true if the key exists with a valid UUID
     */
    public static boolean hasUUID(ItemStack stack, String key) {
        if (stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128403_(key);
    }

    // ===== UUID List Operations =====

    /**
     * Get a list of UUIDs from ItemStack NBT.
     * Stored as: key -> ListTag of CompoundTags, each with "UUID" key.
     *
     * @param stack The ItemStack
     * @param key The NBT key (e.g., "trusted")
     * @return List of UUIDs (empty list if key doesn't exist)
     */
    public static List<UUID> getUUIDList(ItemStack stack, String key) {
        // A new list is built on every call. Changing it does not alter the stack until it is
        // passed to setUUIDList.
        List<UUID> result = new ArrayList<>();
        if (stack.m_41619_()) return result;

        CompoundTag tag = stack.m_41783_();
        // Tag type 9 = List
        if (tag == null || !tag.m_128425_(key, 9)) {
            return result;
        }

        // Tag type 10 = Compound
        ListTag listTag = tag.m_128437_(key, 10);
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag entry = listTag.m_128728_(i);
            // Entries without a "UUID" key are skipped without error.
            if (entry.m_128403_("UUID")) {
                result.add(entry.m_128342_("UUID"));
            }
        }

        return result;
    }

    /**
     * Set a list of UUIDs in ItemStack NBT.
     *
     * @param stack The ItemStack
     * @param key The NBT key (e.g., "trusted")
     * @param uuids The list of UUIDs (removes key if null/empty)
     */
    public static void setUUIDList(
        ItemStack stack,
        String key,
        List<UUID> uuids
    ) {
        if (stack.m_41619_()) return;

        // An empty list removes the key instead of writing an empty ListTag. Absent and empty
        // therefore read the same: both give an empty list.
        if (uuids == null || uuids.isEmpty()) {
            remove(stack, key);
            return;
        }

        // Entries are written in list order, duplicates included. Only addToUUIDList guards
        // against duplicates.
        ListTag listTag = new ListTag();
        for (UUID uuid : uuids) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("UUID", uuid);
            listTag.add(entry);
        }

        stack.m_41784_().m_128365_(key, listTag);
    }

    /**
     * Add a UUID to an existing list (or create new list).
     *
     * @param stack The ItemStack
     * @param key The NBT key
     * @param uuid The UUID to add
     * @return true if added, false if already present
     */
    public static boolean addToUUIDList(
        ItemStack stack,
        String key,
        UUID uuid
    ) {
        // An empty stack or a null uuid returns false and writes nothing.
        if (stack.m_41619_() || uuid == null) return false;

        // Each add rewrites the whole list, so any stored entries that lacked "UUID" and were
        // skipped on read are dropped from storage too.
        List<UUID> list = getUUIDList(stack, key);
        if (list.contains(uuid)) {
            return false;
        }

        list.add(uuid);
        setUUIDList(stack, key, list);
        return true;
    }

    /**
     * Remove a UUID from an existing list.
     *
     * @param stack The ItemStack
     * @param key The NBT key
     * @param uuid The UUID to remove
     * @return true if removed, false if not found
     */
    public static boolean removeFromUUIDList(
        ItemStack stack,
        String key,
        UUID uuid
    ) {
        if (stack.m_41619_() || uuid == null) return false;

        List<UUID> list = getUUIDList(stack, key);
        // List.remove removes only the first match, so a duplicate written through setUUIDList is
        // still present after one removal. Removing the last entry deletes the key through
        // setUUIDList.
        if (list.remove(uuid)) {
            setUUIDList(stack, key, list);
            return true;
        }
        return false;
    }

    /**
     * Check if a UUID is present in a list.
     *
     * @param stack The ItemStack
     * @param key The NBT key
     * @param uuid The UUID to check
     * @return true if present
     */
    public static boolean isInUUIDList(
        ItemStack stack,
        String key,
        UUID uuid
    ) {
        if (stack.m_41619_() || uuid == null) return false;
        return getUUIDList(stack, key).contains(uuid);
    }

    // ===== Generic Operations =====

    /**
     * Check if a key exists in ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key
     * @return true if the key exists
     */
    public static boolean contains(ItemStack stack, String key) {
        if (stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        // This checks for presence with any tag type, unlike the typed getters.
        return tag != null && tag.m_128441_(key);
    }

    /**
     * Remove a key from ItemStack NBT.
     * @param stack The ItemStack
     * @param key The NBT key to remove
     */
    public static void remove(ItemStack stack, String key) {
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(key);
        }
    }

    /**
     * Get the raw CompoundTag from ItemStack (may be null).
     * Use sparingly - prefer typed getters above.
     * @param stack The ItemStack
     * @return The CompoundTag, or null if empty
     */
    @Nullable
    public static CompoundTag getTag(ItemStack stack) {
        if (stack.m_41619_()) return null;
        // Returns null both for an empty stack and for a stack without a tag.
        return stack.m_41783_();
    }

    /**
     * Get or create the raw CompoundTag from ItemStack.
     * Use sparingly - prefer typed setters above.
     * @param stack The ItemStack
     * @return The CompoundTag (creates if needed), or null if empty
     */
    @Nullable
    public static CompoundTag getOrCreateTag(ItemStack stack) {
        if (stack.m_41619_()) return null;
        // Returns null only for an empty stack.
        return stack.m_41784_();
    }
}
