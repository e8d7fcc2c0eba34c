package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * Manages Kidnapper camp association.
 *
 * <p>Contains camp structure tracking:
 * <ul>
 *   <li>Associated structure UUID</li>
 *   <li>Hunter role assignment</li>
 * </ul></p>
 *
 * @see ICampHost for the host interface implemented by EntityKidnapper
 */
public class KidnapperCampManager {

	private final ICampHost host;

	// Camp state
	@Nullable
	private UUID associatedStructure; // UUID of the camp this kidnapper belongs
										// to
	private boolean isHunter = false; // Hunter role in camp

	/**
	 * Create a new KidnapperCampManager.
	 *
	 * @param host The camp host interface
	 */
	public KidnapperCampManager(ICampHost host) {
		this.host = host;
	}

	// =========================================================================
	// SECTION: Associated Structure
	// =========================================================================

	/**
	 * Get the associated structure UUID.
	 *
	 * @return The structure UUID, or null if not associated
	 */
	@Nullable
	public UUID getAssociatedStructure() {
		return associatedStructure;
	}

	/**
	 * Set the associated structure.
	 * Randomly determines the hunter role when first associated.
	 *
	 * @param structureId The structure UUID, or null to clear
	 */
	public void setAssociatedStructure(@Nullable UUID structureId) {
		// The hunter role is rolled only when going from no camp to a camp. Moving to another camp
		// keeps the role, while clearing with null and then setting again rolls a new one.
		if (structureId != null && this.associatedStructure == null) {
			// First time associating, randomly determine hunter role
			isHunter = host.getRandom().m_188499_();
			RenmeVioMod.LOGGER.debug(
					"[KidnapperCampManager] {} assigned to camp, isHunter: {}",
					host.getDamselName(),
					isHunter);
		}
		// Stored even when null, which clears the association; the hunter flag is left as it was.
		this.associatedStructure = structureId;
	}

	// =========================================================================
	// SECTION: Hunter Role
	// =========================================================================

	/**
	 * Check if this kidnapper is a hunter.
	 *
	 * @return true if hunter
	 */
	public boolean isHunter() {
		return isHunter;
	}

	/**
	 * Set the hunter role directly.
	 *
	 * @param hunter true for hunter
	 */
	public void setHunter(boolean hunter) {
		// This overrides the rolled role. A later first association, after a clear, would roll it
		// again.
		this.isHunter = hunter;
	}

	// =========================================================================
	// SECTION: NBT Persistence
	// =========================================================================

	/**
	 * Save camp state to NBT.
	 *
	 * @param tag The NBT tag to write to
	 */
	public void saveToNBT(CompoundTag tag) {
		if (associatedStructure != null) {
			tag.m_128362_(
					"AssociatedStructure",
					associatedStructure);
		}
		// IsHunter is always written, while AssociatedStructure is written only when set.
		tag.m_128379_("IsHunter", isHunter);
	}

	/**
	 * Load camp state from NBT.
	 *
	 * @param tag The NBT tag to read from
	 */
	public void loadFromNBT(CompoundTag tag) {
		if (tag.m_128441_("AssociatedStructure")) {
			// Assigned directly rather than through setAssociatedStructure, so loading never
			// re-rolls the hunter role.
			associatedStructure = tag.m_128342_("AssociatedStructure");
		}
		if (tag.m_128441_("IsHunter")) {
			// If IsHunter is absent, the current value is kept.
			isHunter = tag.m_128471_("IsHunter");
		}
	}
}
