package com.renmevio.remake.items.base;

import com.renmevio.remake.util.ModGameRules;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Interface for bondage items that have a resistance value (pts).
 * This represents the amount of "struggle points" needed to break the item.
 * This interface only deals with the struggle counter (pts), not escape mechanics.
 *
 * Resistance is stored per stack in NBT.
 */
public interface IHasResistance {

	// NBT keys
	String NBT_CURRENT_RESISTANCE = "currentResistance";
	/**
	 * Read only by getCurrentResistance, which removes it and copies a positive value to the new
	 * key.
	 */
	String NBT_CURRENT_RESISTANCE_LEGACY = "currentresistance"; // For backwards compatibility migration
	String NBT_CAN_STRUGGLE = "canBeStruggledOut";

	/**
	 * Get the game rule key for this item's resistance.
	 *
	 * @return Resistance key string
	 */
	String getResistanceId();

	/**
	 * Notify this item that the given entity is struggling.
	 *
	 * @param entity The struggling entity
	 */
	void notifyStruggle(LivingEntity entity);

	/**
	 * Get the base resistance value for this item from the entity's game rules.
	 *
	 * @param entity The entity wearing the item
	 * @return Base resistance value (pts)
	 */
	default int getBaseResistance(LivingEntity entity) {
		// Looked up again on every call through getResistanceId, so it follows the game rules of
		// the entity's level at that moment.
		return ModGameRules.getResistance(entity.m_9236_().m_46469_(), getResistanceId());
	}

	/**
	 * Get the current resistance from this ItemStack.
	 *
	 * @param stack The ItemStack to read resistance from
	 * @param entity The entity wearing (for base resistance lookup)
	 * @return The current resistance value from NBT, or base resistance if not set
	 */
	default int getCurrentResistance(ItemStack stack, LivingEntity entity) {
		// Returns 0 without reading NBT or game rules when this first check fails.
		if (stack.m_41619_()) return 0;

		CompoundTag nbt = stack.m_41783_();
		if (nbt != null) {
			// Check new key first
			if (nbt.m_128441_(NBT_CURRENT_RESISTANCE)) {
				// A negative stored value is not returned; because the legacy branch is skipped,
				// it falls through to the base resistance.
				int value = nbt.m_128451_(NBT_CURRENT_RESISTANCE);
				// Return the value even if it's 0 (but only if explicitly set)
				if (value >= 0) return value;
			}
			// Migration: check legacy key and migrate if found
			else if (nbt.m_128441_(NBT_CURRENT_RESISTANCE_LEGACY)) {
				int value = nbt.m_128451_(NBT_CURRENT_RESISTANCE_LEGACY);
				// This read changes the stack: the legacy key is removed even when its value is 0
				// or below, and such a value yields the base resistance instead.
				nbt.m_128473_(NBT_CURRENT_RESISTANCE_LEGACY);
				// Only migrate if value > 0, otherwise return base
				if (value > 0) {
					nbt.m_128405_(NBT_CURRENT_RESISTANCE, value);
					return value;
				}
			}
		}
		// Tag null or key not found: return base resistance
		return getBaseResistance(entity);
	}

	/**
	 * Set the current resistance value on this ItemStack.
	 *
	 * @param stack The ItemStack to modify
	 * @param value The new resistance value
	 * @return The modified stack (same instance)
	 */
	default ItemStack setCurrentResistance(ItemStack stack, int value) {
		if (!stack.m_41619_()) {
			// Written without clamping; a negative value later reads back as the base resistance.
			stack.m_41784_().m_128405_(NBT_CURRENT_RESISTANCE, value);
		}
		return stack;
	}

	/**
	 * Reset current resistance to default (removes NBT key).
	 *
	 * @param stack The ItemStack to modify
	 * @return The modified stack (same instance)
	 */
	default ItemStack resetCurrentResistance(ItemStack stack) {
		if (!stack.m_41619_()) {
			CompoundTag nbt = stack.m_41783_();
			if (nbt != null && nbt.m_128441_(NBT_CURRENT_RESISTANCE)) {
				nbt.m_128473_(NBT_CURRENT_RESISTANCE);
				// Clean up empty tags
				if (nbt.m_128456_()) {
					stack.m_41751_(null);
				}
			}
		}
		return stack;
	}

	/**
	 * Decrease the current resistance by 1 point (minimum 0).
	 *
	 * @param stack The ItemStack to modify
	 * @param entity The entity wearing (for base resistance lookup if needed)
	 * @return The new resistance value after decreasing
	 */
	default int decreaseResistance(ItemStack stack, LivingEntity entity) {
		int current = getCurrentResistance(stack, entity);
		// The first decrease writes the key: with a base of 100 the stack stores 99, and at 0 it
		// stays at 0.
		int newValue = Math.max(0, current - 1);
		setCurrentResistance(stack, newValue);
		return newValue;
	}

	/**
	 * Check if this item can be struggled out of.
	 *
	 * @param stack The ItemStack to check
	 * @return true if struggle escape is allowed
	 */
	default boolean canBeStruggledOut(ItemStack stack) {
		if (stack.m_41619_()) return true; // Default: can struggle

		CompoundTag nbt = stack.m_41783_();
		if (nbt != null && nbt.m_128441_(NBT_CAN_STRUGGLE)) {
			return nbt.m_128471_(NBT_CAN_STRUGGLE);
		}
		return true; // Default: can struggle
	}

	/**
	 * Set whether this item can be struggled out of.
	 *
	 * @param stack The ItemStack to modify
	 * @param canStruggle true if struggle escape is allowed
	 * @return The modified stack (same instance)
	 */
	default ItemStack setCanBeStruggledOut(ItemStack stack, boolean canStruggle) {
		if (!stack.m_41619_()) {
			stack.m_41784_().m_128379_(NBT_CAN_STRUGGLE, canStruggle);
		}
		return stack;
	}

	/**
	 * Check if this item can be escaped.
	 *
	 * @param stack The ItemStack to check
	 * @param entity The entity wearing (for base resistance lookup)
	 * @return true if struggling is allowed and resistance is 0 or below
	 */
	default boolean canEscape(ItemStack stack, LivingEntity entity) {
		// A stack with no stored resistance reads its base, so a fresh item can be escaped only if
		// that base is 0 or below; this read may also migrate the legacy key.
		return canBeStruggledOut(stack) && getCurrentResistance(stack, entity) <= 0;
	}
}
