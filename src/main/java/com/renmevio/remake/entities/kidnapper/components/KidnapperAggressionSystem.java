package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Manages Kidnapper aggression and escape tracking.
 *
 * <p>Contains escaped target tracking, combat memory, and robbery immunity.</p>
 *
 * @see IAggressionHost for the host interface implemented by EntityKidnapper
 */
public class KidnapperAggressionSystem {

	// Timing constants
	private static final long ESCAPED_TARGET_MEMORY = 600; // 30 seconds in ticks
	/**
	 * Immunity is stored as an absolute expiry tick: granted at game tick 1000, it lasts until
	 * tick 3400.
	 */
	private static final long ROBBED_IMMUNITY_DURATION = 2400; // 2 minutes in
																// ticks
	private static final int FIGHT_BACK_MEMORY = 100; // 5 seconds in ticks

	private final IAggressionHost host;

	// Escaped target state
	@Nullable
	private LivingEntity escapedTarget = null;
	/**
	 * Level game time at the last escape; it is only meaningful while escapedTarget is non-null.
	 */
	private long escapedTargetTime = 0;

	// Combat memory state
	@Nullable
	private LivingEntity lastAttacker = null;
	/**
	 * Stored as an int cast of the long game time. Both sides of the age check are cast the same
	 * way, so the int subtraction gives the right age.
	 */
	private int lastAttackTime = 0;

	// Robbery immunity: player UUID -> expiration tick
	private final Map<UUID, Long> robbedImmunity = new HashMap<>();

	/**
	 * Create a new KidnapperAggressionSystem.
	 *
	 * @param host The aggression host interface
	 */
	public KidnapperAggressionSystem(IAggressionHost host) {
		this.host = host;
	}

	// === Escaped Target Tracking ===

	/**
	 * Called when a captive escapes from this Kidnapper.
	 * Remembers the escapee for pursuit behavior.
	 *
	 * @param escaped The entity that escaped (I_Kidnapped or LivingEntity)
	 */
	public void onCaptiveEscaped(@Nullable Object escaped) {
		// Accepts an I_Kidnapped that is also a LivingEntity, or a plain LivingEntity. Anything
		// else, including null, is ignored without a memory or dialogue.
		LivingEntity escapee = null;
		if (escaped instanceof I_Kidnapped kidnapped) {
			if (kidnapped instanceof LivingEntity living) {
				escapee = living;
			}
		} else if (escaped instanceof LivingEntity) {
			escapee = (LivingEntity) escaped;
		}

		if (escapee != null) {
			// Remember the last escapee for pursuit behavior
			this.escapedTarget = escapee;
			// A new escape overwrites any earlier escapee and restarts the 600-tick window; only
			// the latest one is remembered.
			this.escapedTargetTime = getCurrentTick();

			RenmeVioMod.LOGGER.debug(
					"[KidnapperAggressionSystem] {} remembering escapee: {}",
					host.getDamselName(),
					escapee.m_7755_().getString());

			// Captive escaped dialogue (20 block radius)
			host.talkToPlayersInRadius(
					EntityDialogueManager.DialogueCategory.CAPTURE_ESCAPE,
					20);
		}
	}

	/**
	 * Get the recently escaped captive (for pursuit).
	 * Returns null if no recent escape or memory has expired.
	 */
	@Nullable
	public LivingEntity getEscapedTarget() {
		if (escapedTarget == null) return null;

		// Check if memory has expired
		long currentTick = getCurrentTick();
		// The window is inclusive. After an escape at tick 1000, the target is still returned at
		// 1600 and is cleared at 1601.
		if (currentTick - escapedTargetTime > ESCAPED_TARGET_MEMORY) {
			escapedTarget = null;
			escapedTargetTime = 0;
			return null;
		}

		// Verify target is still valid
		if (!escapedTarget.m_6084_() || escapedTarget.m_213877_()) {
			// A dead or removed escapee is dropped at once, so pursuit does not wait out the
			// timer.
			escapedTarget = null;
			escapedTargetTime = 0;
			return null;
		}

		return escapedTarget;
	}

	/**
	 * Clear the escaped target (after recapture or timeout).
	 */
	public void clearEscapedTarget() {
		this.escapedTarget = null;
		this.escapedTargetTime = 0;
	}

	// === Combat Memory ===

	/**
	 * Get the last entity that attacked this Kidnapper (for fight back
	 * detection).
	 *
	 * @return The last attacker, or null if none recent
	 */
	@Nullable
	public LivingEntity getLastAttacker() {
		if (lastAttacker == null) return null;

		// Memory expires after FIGHT_BACK_MEMORY ticks
		int currentTick = (int) getCurrentTick();
		// A stale attacker is hidden but not cleared. After an attack at tick 100, it is returned
		// through tick 200.
		if (currentTick - lastAttackTime > FIGHT_BACK_MEMORY) return null;

		return lastAttacker;
	}

	/**
	 * Record that an entity attacked this Kidnapper.
	 *
	 * @param attacker The attacking entity
	 */
	public void setLastAttacker(LivingEntity attacker) {
		this.lastAttacker = attacker;
		this.lastAttackTime = (int) getCurrentTick();
	}

	// === Robbery Immunity ===

	/**
	 * Grant robbery immunity to a player for a duration.
	 *
	 * @param playerUUID The player's UUID
	 */
	public void grantRobbedImmunity(UUID playerUUID) {
		long expirationTime = getCurrentTick() + ROBBED_IMMUNITY_DURATION;
		robbedImmunity.put(playerUUID, expirationTime);
		RenmeVioMod.LOGGER.debug(
				"[KidnapperAggressionSystem] {} granted robbery immunity to player {}",
				host.getDamselName(),
				playerUUID);
	}

	/**
	 * Check if a player is currently immune to robbery.
	 *
	 * @param playerUUID The player's UUID
	 * @return true if immune, false otherwise
	 */
	public boolean hasRobbedImmunity(UUID playerUUID) {
		Long expirationTime = robbedImmunity.get(playerUUID);
		if (expirationTime == null) return false;

		long currentTick = getCurrentTick();
		// Immunity ends exactly at the expiry tick (>=), unlike the inclusive escape window.
		// Expired entries are removed only when they are queried.
		if (currentTick >= expirationTime) {
			robbedImmunity.remove(playerUUID);
			return false;
		}

		return true;
	}

	/**
	 * Clear robbery immunity for a specific player.
	 *
	 * @param playerUUID The player's UUID
	 */
	public void clearRobbedImmunity(UUID playerUUID) {
		robbedImmunity.remove(playerUUID);
	}

	/**
	 * Clear all robbery immunities.
	 */
	public void clearAllRobbedImmunities() {
		robbedImmunity.clear();
	}

	// === Helpers ===

	/**
	 * Get the current game tick from the host's level.
	 */
	private long getCurrentTick() {
		// With no level the tick is 0, so timers started now compare against 0.
		if (host.level() != null) {
			return host.level().m_46467_();
		}
		return 0;
	}

	// === NBT Persistence ===

	/**
	 * Save aggression state to NBT.
	 *
	 * @param tag The NBT tag to write to
	 */
	public void saveToNBT(CompoundTag tag) {
		// Save robbery immunity
		if (!robbedImmunity.isEmpty()) {
			// Only robbery immunity is saved. The escaped target and last attacker do not survive
			// a reload, and an empty map writes no tag.
			CompoundTag immunityTag = new CompoundTag();
			for (Map.Entry<UUID, Long> entry : robbedImmunity.entrySet()) {
				// Expiry values are absolute game ticks, so they keep their meaning only while the
				// level's game time carries on from the save.
				immunityTag.m_128356_(entry.getKey().toString(), entry.getValue());
			}
			tag.m_128365_("RobbedImmunity", immunityTag);
		}
	}

	/**
	 * Load aggression state from NBT.
	 *
	 * @param tag The NBT tag to read from
	 */
	public void loadFromNBT(CompoundTag tag) {
		// Load robbery immunity
		if (tag.m_128441_("RobbedImmunity")) {
			CompoundTag immunityTag = tag.m_128469_("RobbedImmunity");
			// Loaded entries are added to the existing map, not swapped in for it. A key that is
			// not a UUID is skipped with a warning, and the rest still load.
			for (String key : immunityTag.m_128431_()) {
				try {
					UUID playerUUID = UUID.fromString(key);
					long expirationTime = immunityTag.m_128454_(key);
					robbedImmunity.put(playerUUID, expirationTime);
				} catch (IllegalArgumentException e) {
					RenmeVioMod.LOGGER.warn(
							"[KidnapperAggressionSystem] Invalid UUID in robbery immunity: {}",
							key);
				}
			}
		}
	}
}
