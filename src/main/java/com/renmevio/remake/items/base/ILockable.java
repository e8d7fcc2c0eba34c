package com.renmevio.remake.items.base;

import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.util.ItemNBTHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for lockable items.
 * Allows items to be locked with padlocks and unlocked with the correct key.
 *
 * Lock state, key UUID, jammed state and lock resistance are stored in the stack's NBT.
 */
public interface ILockable {

	// NBT Keys (centralized to avoid duplication)
	String NBT_LOCKED = "locked";
	/**
	 * Lockable is separate from locked; the tooltip shows nothing for a locked stack unless
	 * lockable is also set.
	 */
	String NBT_LOCKABLE = "lockable";
	String NBT_LOCKED_BY_KEY_UUID = "lockedByKeyUUID";
	String NBT_JAMMED = "jammed";
	String NBT_LOCK_RESISTANCE = "lockResistance";

	/**
	 * Set the locked state of this item.
	 *
	 * @param stack The item stack to modify
	 * @param locked true to lock, false to unlock
	 * @return The modified item stack
	 */
	default ItemStack setLocked(ItemStack stack, boolean locked) {
		ItemNBTHelper.setBoolean(stack, NBT_LOCKED, locked);
		return stack;
	}

	/**
	 * Check if this item is currently locked.
	 *
	 * @param stack The item stack to check
	 * @return true if the item is locked
	 */
	default boolean isLocked(ItemStack stack) {
		return ItemNBTHelper.getBoolean(stack, NBT_LOCKED);
	}

	/**
	 * Set whether this item can be locked with a padlock.
	 *
	 * @param stack The item stack to modify
	 * @param lockable true if this item can be locked
	 * @return The modified item stack
	 */
	default ItemStack setLockable(ItemStack stack, boolean lockable) {
		ItemNBTHelper.setBoolean(stack, NBT_LOCKABLE, lockable);
		return stack;
	}

	/**
	 * Check if this item can be locked with a padlock.
	 *
	 * @param stack The item stack to check
	 * @return true if this item can be locked
	 */
	default boolean isLockable(ItemStack stack) {
		return ItemNBTHelper.getBoolean(stack, NBT_LOCKABLE);
	}

	/**
	 * Append lock-related tooltip information.
	 *
	 * @param stack The item stack
	 * @param tooltip The tooltip list to append to
	 */
	default void appendLockTooltip(ItemStack stack, List<Component> tooltip) {
		if (isLockable(stack)) {
			if (isLocked(stack)) {
				// Only one line is added, and the red locked line takes precedence over the gold
				// lockable line.
				tooltip.add(Component.m_237115_("item.renmevio.tooltip.locked")
					.m_130940_(ChatFormatting.RED));
			} else {
				tooltip.add(Component.m_237115_("item.renmevio.tooltip.lockable")
					.m_130940_(ChatFormatting.GOLD));
			}
		}
	}

	/**
	 * Whether the lock is dropped when this item is unlocked.
	 *
	 * @return true if the lock should drop on unlock
	 */
	default boolean dropLockOnUnlock() {
		return true;
	}

	/**
	 * Whether a padlock can be attached to this item.
	 *
	 * @return true if a padlock can be attached
	 */
	default boolean canAttachPadlock() {
		return true;
	}

	/**
	 * Get the UUID of the key that locked this item.
	 * Returns null if not locked or if locked without a specific key.
	 *
	 * @param stack The item stack to check
	 * @return The UUID of the key used to lock this item, or null if none
	 */
	@Nullable
	default UUID getLockedByKeyUUID(ItemStack stack) {
		return ItemNBTHelper.getUUID(stack, NBT_LOCKED_BY_KEY_UUID);
	}

	/**
	 * Set the UUID of the key that locked this item.
	 * Also sets the locked state: locked if a UUID is given, unlocked if null.
	 *
	 * @param stack The item stack to modify
	 * @param keyUUID The UUID of the key, or null to clear
	 */
	default void setLockedByKeyUUID(ItemStack stack, @Nullable UUID keyUUID) {
		if (stack.m_41619_()) return;
		ItemNBTHelper.setUUID(stack, NBT_LOCKED_BY_KEY_UUID, keyUUID);
		// Keeps the locked flag in step with the UUID: a key locks the item, and null unlocks it
		// and clears the key.
		ItemNBTHelper.setBoolean(stack, NBT_LOCKED, keyUUID != null);
	}

	/**
	 * Check if a key with the given UUID can unlock this item.
	 * An item locked without a key UUID cannot be unlocked by any key.
	 *
	 * @param stack The item stack to check
	 * @param keyUUID The UUID of the key being tested
	 * @return true if the key can unlock this item
	 */
	default boolean matchesKey(ItemStack stack, UUID keyUUID) {
		// A stack locked through setLocked alone has no UUID, so no key matches it.
		if (keyUUID == null) return false;
		UUID lockedBy = getLockedByKeyUUID(stack);
		return lockedBy != null && lockedBy.equals(keyUUID);
	}

	/**
	 * Get the escape resistance of a padlock on this item.
	 * Higher values mean more struggle attempts required.
	 *
	 * @return The lock resistance value from config, or 250 if unavailable
	 */
	default int getLockResistance() {
		// Any exception while reading the config, such as before SERVER is set, gives 250.
		try {
			return ModConfig.SERVER.padlockResistance.get();
		} catch (Exception e) {
			return 250; // Safe fallback
		}
	}

	/**
	 * Check if the lock on this item is jammed.
	 *
	 * @param stack The item stack to check
	 * @return true if the lock is jammed
	 */
	default boolean isJammed(ItemStack stack) {
		return ItemNBTHelper.getBoolean(stack, NBT_JAMMED);
	}

	/**
	 * Set the jammed state of the lock on this item.
	 *
	 * @param stack The item stack to modify
	 * @param jammed true to jam the lock, false to clear
	 */
	default void setJammed(ItemStack stack, boolean jammed) {
		// Clearing removes the key instead of storing false, so unjammed stacks carry no jammed
		// entry.
		if (jammed) {
			ItemNBTHelper.setBoolean(stack, NBT_JAMMED, true);
		} else {
			ItemNBTHelper.remove(stack, NBT_JAMMED);
		}
	}

	/**
	 * Get the current lock resistance remaining.
	 * Defaults to the lock's base resistance if not set but locked.
	 *
	 * @param stack The item stack to check
	 * @return The current lock resistance
	 */
	default int getCurrentLockResistance(ItemStack stack) {
		if (stack.m_41619_()) return 0;

		// A locked stack with no stored value reports the full base resistance; an unlocked one
		// returns the stored int as it is.
		if (isLocked(stack) && !ItemNBTHelper.contains(stack, NBT_LOCK_RESISTANCE)) {
			return getLockResistance();
		}

		return ItemNBTHelper.getInt(stack, NBT_LOCK_RESISTANCE);
	}

	/**
	 * Set the current lock resistance.
	 *
	 * @param stack The item stack to modify
	 * @param resistance The new resistance value
	 */
	default void setCurrentLockResistance(ItemStack stack, int resistance) {
		ItemNBTHelper.setInt(stack, NBT_LOCK_RESISTANCE, resistance);
	}

	/**
	 * Initialize lock resistance to the lock's base resistance.
	 *
	 * @param stack The item stack being locked
	 */
	default void initializeLockResistance(ItemStack stack) {
		// Overwrites any partly worn-down value with the full base.
		setCurrentLockResistance(stack, getLockResistance());
	}

	/**
	 * Clear the stored lock resistance.
	 *
	 * @param stack The item stack being unlocked
	 */
	default void clearLockResistance(ItemStack stack) {
		ItemNBTHelper.remove(stack, NBT_LOCK_RESISTANCE);
	}

	/**
	 * Completely remove the lock from this item.
	 * Clears all lock-related NBT and resets lockable state.
	 *
	 * @param stack The item stack to modify
	 */
	default void breakLock(ItemStack stack) {
		if (stack.m_41619_()) return;

		// Clearing the UUID also sets locked to false; lockable is then cleared, so isLockable
		// returns false afterwards, and the jammed and resistance entries are removed.
		setLockedByKeyUUID(stack, null);
		setLockable(stack, false);
		setJammed(stack, false);
		clearLockResistance(stack);
	}
}
