package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.ai.kidnapper.KidnapperState;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Handles kidnapper alert broadcasting about escaped captives.
 *
 * <p>Contains alert broadcasting logic:
 * <ul>
 *   <li>broadcastAlert() - Broadcast alert to nearby kidnappers</li>
 *   <li>receiveAlertBroadcast() - Receive and respond to alerts</li>
 * </ul></p>
 *
 * @see IAlertHost for the host interface implemented by EntityKidnapper
 */
public class KidnapperAlertManager {

	// Alert cooldown to prevent spam broadcasts
	private static final int ALERT_COOLDOWN_DURATION = 100; // 5 seconds in
															// ticks
	private static final double BROADCAST_RADIUS_HORIZONTAL = 50.0;
	/**
	 * These radii are passed to the bounding-box query: 50 blocks on both horizontal axes and 20
	 * vertically, around the host's box.
	 */
	private static final double BROADCAST_RADIUS_VERTICAL = 20.0;

	private final IAlertHost host;
	private final EntityKidnapper entity;

	// Alert state
	@Nullable
	private LivingEntity alertTarget; // The captive who escaped and needs recapture
	/**
	 * The cooldown is not saved, so a reload resets it to 0 and the next alert is accepted.
	 */
	private int alertCooldown = 0; // Cooldown to prevent spam

	/**
	 * Create a new KidnapperAlertManager.
	 *
	 * @param entity The parent EntityKidnapper
	 * @param host   The alert host interface
	 */
	public KidnapperAlertManager(EntityKidnapper entity, IAlertHost host) {
		this.entity = entity;
		this.host = host;
	}

	/**
	 * Get the current alert target (captive who escaped).
	 *
	 * @return The captive to recapture, or null if no alert
	 */
	@Nullable
	public LivingEntity getAlertTarget() {
		return alertTarget;
	}

	/**
	 * Set the alert target.
	 *
	 * @param target The captive who escaped
	 */
	public void setAlertTarget(@Nullable LivingEntity target) {
		this.alertTarget = target;
	}

	// =========================================================================
	// SECTION: Alert Broadcasting
	// =========================================================================

	/**
	 * Broadcast alert to other kidnappers in detection range.
	 *
	 * @param escapee The captive who escaped
	 */
	public void broadcastAlert(LivingEntity escapee) {
		// Does nothing outside a ServerLevel, or for a null escapee.
		if (!(host.level() instanceof ServerLevel serverLevel)) return;
		if (escapee == null) return;

		// Find other kidnappers in range that can receive alerts
		List<EntityKidnapper> nearby = serverLevel.m_6443_(
				EntityKidnapper.class,
				host.getBoundingBox().m_82377_(
						BROADCAST_RADIUS_HORIZONTAL,
						BROADCAST_RADIUS_VERTICAL,
						BROADCAST_RADIUS_HORIZONTAL),
				k -> k != entity && k.getCurrentState().canReceiveAlerts());

		RenmeVioMod.LOGGER.info(
				"[KidnapperAlertManager] {} broadcasting alert about {} to {} kidnappers",
				host.getDamselName(),
				escapee.m_7755_().getString(),
				nearby.size());

		for (EntityKidnapper other : nearby) {
			// Each receiver applies its own cooldown, captive and tied-up checks, so not every
			// listed kidnapper switches to ALERT.
			other.receiveAlertBroadcast(escapee, entity);
		}
	}

	/**
	 * Receive alert from another kidnapper.
	 *
	 * @param escapee  The captive who escaped
	 * @param messenger The kidnapper who sent the alert
	 */
	public void receiveAlertBroadcast(
			LivingEntity escapee,
			EntityKidnapper messenger) {
		// An alert that is ignored here, or by the checks below, does not start the cooldown.
		if (alertCooldown > 0) return;

		// Don't alert if we have captives ourselves or are tied up
		if (host.hasCaptives() || host.isRenmeVio()) return;

		setAlertTarget(escapee);
		host.setCurrentState(KidnapperState.ALERT);
		// For 100 calls of tick(), which is 5 seconds if tick() runs once per entity tick, further
		// alerts are dropped even if they name a different escapee.
		this.alertCooldown = ALERT_COOLDOWN_DURATION;

		RenmeVioMod.LOGGER.info(
				"[KidnapperAlertManager] {} received alert from {} about {}",
				host.getDamselName(),
				messenger.getDamselName(),
				escapee.m_7755_().getString());
	}

	// =========================================================================
	// SECTION: Tick
	// =========================================================================

	/**
	 * Tick the alert cooldown.
	 * Call this from the entity's tick method.
	 */
	public void tick() {
		// The cooldown stops at 0 and never goes negative.
		if (alertCooldown > 0) alertCooldown--;
	}

	// =========================================================================
	// SECTION: NBT Persistence
	// =========================================================================

	/**
	 * Save alert state to NBT.
	 * Note: We don't save alert/cooldown because these are transient.
	 *
	 * @param tag The NBT tag to save to
	 */
	public void saveToNBT(CompoundTag tag) {
		// No persistent alert state needed
	}

	/**
	 * Load alert state from NBT.
	 * Note: We don't load alert/cooldown because these are transient.
	 *
	 * @param tag The NBT tag to load from
	 */
	public void loadFromNBT(CompoundTag tag) {
		// No persistent alert state needed
	}
}
