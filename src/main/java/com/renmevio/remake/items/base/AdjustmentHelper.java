package com.renmevio.remake.items.base;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Helper class for managing item adjustments and scaling.
 * Provides utility methods for getting and setting adjustment NBT values
 * stored in ItemStack NBT data.
 */
public class AdjustmentHelper {

	/** NBT key for adjustment value */
	public static final String NBT_ADJUSTMENT_Y = "AdjustY";

	/** NBT key for scale value */
	public static final String NBT_ADJUSTMENT_SCALE = "AdjustScale";

	/** Default value when no adjustment is set */
	public static final float DEFAULT_VALUE = 0.0f;

	/** Minimum adjustment value */
	public static final float MIN_VALUE = -4.0f;

	/** Maximum adjustment value */
	public static final float MAX_VALUE = 4.0f;

	/** Minimum scale value */
	public static final float MIN_SCALE = 0.5f;

	/** Maximum scale value */
	public static final float MAX_SCALE = 2.0f;

	/** Default scale value */
	public static final float DEFAULT_SCALE = 1.0f;

	/** Scale step for increment/decrement */
	public static final float SCALE_STEP = 0.1f;

	/**
	 * Get the adjustment value from an ItemStack.
	 * If no custom value is set, returns the item's default adjustment.
	 *
	 * @param stack The ItemStack to read from
	 * @return The adjustment value in pixels
	 */
	public static float getAdjustment(ItemStack stack) {
		// A value stored on the stack always wins over the item's IAdjustable default, even when
		// that stored value is 0.
		if (stack.m_41619_()) return DEFAULT_VALUE;
		CompoundTag tag = stack.m_41783_();
		if (tag != null && tag.m_128441_(NBT_ADJUSTMENT_Y)) {
			return tag.m_128457_(NBT_ADJUSTMENT_Y);
		}
		// Return item's default if implementing IAdjustable
		if (stack.m_41720_() instanceof IAdjustable adj) {
			return adj.getDefaultAdjustment();
		}
		return DEFAULT_VALUE;
	}

	/**
	 * Set the adjustment value on an ItemStack.
	 *
	 * @param stack The ItemStack to modify
	 * @param value The adjustment value in pixels (will be clamped to MIN/MAX)
	 */
	public static void setAdjustment(ItemStack stack, float value) {
		if (stack.m_41619_()) return;
		// Clamps to this class's fixed range, not to the item's getMinAdjustment/getMaxAdjustment,
		// so an item allowing more than ±4 is still cut to ±4 here; for example 5.5 is stored as
		// 4.0.
		float clamped = Mth.m_14036_(value, MIN_VALUE, MAX_VALUE);
		stack.m_41784_().m_128350_(NBT_ADJUSTMENT_Y, clamped);
	}

	/**
	 * Check if a custom adjustment value has been set.
	 *
	 * @param stack The ItemStack to check
	 * @return true if a custom adjustment exists
	 */
	public static boolean hasAdjustment(ItemStack stack) {
		if (stack.m_41619_()) return false;
		CompoundTag tag = stack.m_41783_();
		// True whenever the key exists, even if it holds the same value as the default.
		return tag != null && tag.m_128441_(NBT_ADJUSTMENT_Y);
	}

	/**
	 * Clear the custom adjustment value, reverting to defaults.
	 *
	 * @param stack The ItemStack to modify
	 */
	public static void clearAdjustment(ItemStack stack) {
		if (stack.m_41619_()) return;
		CompoundTag tag = stack.m_41783_();
		if (tag != null) {
			// Only the Y key is removed; a stored scale stays, and the tag is kept even if it is
			// now empty.
			tag.m_128473_(NBT_ADJUSTMENT_Y);
		}
	}

	/**
	 * Convert pixels to Minecraft render units.
	 * Conversion: pixels / 16.0 * -1
	 *
	 * @param pixels The adjustment value in pixels
	 * @return Y offset in Minecraft units
	 */
	public static double toMinecraftUnits(float pixels) {
		// The sign is flipped and 16 pixels make one unit: 4 pixels gives -0.25, and -2 pixels
		// gives 0.125.
		return -pixels / 16.0;
	}

	/**
	 * Check if an ItemStack is adjustable.
	 *
	 * @param stack The ItemStack to check
	 * @return true if the item implements IAdjustable and canBeAdjusted() returns true
	 */
	public static boolean isAdjustable(ItemStack stack) {
		if (stack.m_41619_()) return false;
		if (stack.m_41720_() instanceof IAdjustable adj) {
			return adj.canBeAdjusted();
		}
		return false;
	}

	/**
	 * Get the scale value from an ItemStack.
	 *
	 * @param stack The ItemStack to read from
	 * @return The scale value (default: 1.0)
	 */
	public static float getScale(ItemStack stack) {
		if (stack.m_41619_()) return DEFAULT_SCALE;
		CompoundTag tag = stack.m_41783_();
		if (tag != null && tag.m_128441_(NBT_ADJUSTMENT_SCALE)) {
			// Read without clamping, and unlike the Y adjustment there is no per-item default for
			// scale.
			return tag.m_128457_(NBT_ADJUSTMENT_SCALE);
		}
		return DEFAULT_SCALE;
	}

	/**
	 * Set the scale value on an ItemStack.
	 *
	 * @param stack The ItemStack to modify
	 * @param value The scale value (will be clamped to MIN_SCALE/MAX_SCALE)
	 */
	public static void setScale(ItemStack stack, float value) {
		if (stack.m_41619_()) return;
		// For example 2.5 is stored as 2.0 and 0.3 is stored as 0.5.
		float clamped = Mth.m_14036_(value, MIN_SCALE, MAX_SCALE);
		stack.m_41784_().m_128350_(NBT_ADJUSTMENT_SCALE, clamped);
	}
}
