package com.renmevio.remake.state;

import net.minecraft.world.entity.Entity;

/**
 * Interface representing an entity that can capture and bind other entities.
 */
public interface I_Kidnapper {
	// ========== CORE CAPTIVE MANAGEMENT ==========

	/**
	 * Add a captive to this kidnapper's management
	 */
	void addCaptive(I_Kidnapped captive);

	/**
	 * Remove a captive from this kidnapper's management
	 */
	void removeCaptive(I_Kidnapped captive, boolean separation);

	// ========== CAPTURE RULES ==========

	/**
	 * Check if this kidnapper can capture a specific entity
	 *
	 * @param target Entity to attempt to capture
	 * @return true if capture allowed, false if NPC refuses
	 */
	boolean canCapture(I_Kidnapped target);

	/**
	 * Check if this kidnapper can release a specific captive
	 *
	 * @param target Captive to attempt to release
	 * @return true if release allowed, false if NPC refuses to release
	 */
	boolean canRelease(I_Kidnapped target);

	/**
	 * Check if this kidnapper allows transferring captives to other kidnappers
	 *
	 * @return true if transfers allowed, false if blocked
	 */
	boolean allowCaptiveTransfer();

	/**
	 * Check if this kidnapper allows multiple captives simultaneously
	 *
	 * @return true if multiple captives allowed, false for single-captive mode
	 */
	boolean allowMultipleCaptives();

	// ========== EVENT CALLBACKS ==========

	/**
	 * Callback when a captive logs out
	 */
	void onCaptiveLogout(I_Kidnapped captive);

	/**
	 * Callback when a captive is released
	 */
	void onCaptiveReleased(I_Kidnapped captive);

	/**
	 * Callback when a captive struggles
	 */
	void onCaptiveStruggle(I_Kidnapped captive);

	// ========== UTILITY METHODS ==========

	/**
	 * Check if this kidnapper currently has any captives
	 */
	boolean hasCaptives();

	/**
	 * Get the entity object for this kidnapper
	 * @return Entity instance implementing this kidnapper
	 */
	Entity getEntity();
}
