package com.renmevio.remake.items.base;

/**
 * Interface for items that can be adjusted by players.
 *
 * <p>Adjustments are stored in ItemStack NBT and affect the item's Y position
 * when rendered.</p>
 *
 * @see AdjustmentHelper
 */
public interface IAdjustable {

	/**
	 * Check if this item can be adjusted.
	 * Allows some items to be adjustable and others not.
	 *
	 * @return true if this specific item can be adjusted
	 */
	boolean canBeAdjusted();

	/**
	 * Get the default Y offset in pixels.
	 * This is the starting adjustment value before any user customization.
	 *
	 * @return The default Y offset in pixels
	 */
	default float getDefaultAdjustment() {
		// AdjustmentHelper.getAdjustment uses this only when the stack has no stored value.
		return 0.0f;
	}

	/**
	 * Get the minimum allowed adjustment in pixels.
	 * Most negative value the player can set.
	 *
	 * @return The minimum adjustment value
	 */
	default float getMinAdjustment() {
		return AdjustmentHelper.MIN_VALUE;
	}

	/**
	 * Get the maximum allowed adjustment in pixels.
	 * Most positive value the player can set.
	 *
	 * @return The maximum adjustment value
	 */
	default float getMaxAdjustment() {
		// AdjustmentHelper.setAdjustment clamps to its own ±4, so a larger override here is still
		// cut to 4 when stored through it.
		return AdjustmentHelper.MAX_VALUE;
	}

	/**
	 * Get the increment/decrement step for each adjustment.
	 *
	 * @return The step size in pixels
	 */
	default float getAdjustmentStep() {
		// With the default ±4 range, this gives 16 steps from 0 to either end.
		return 0.25f;
	}
}
