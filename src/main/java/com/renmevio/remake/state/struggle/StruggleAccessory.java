package com.renmevio.remake.state.struggle;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemShockCollar;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Generic StruggleState for accessory items with ILockable capability,
 * parameterized by BondageItemType.
 *
 * All accessory types use the same struggle mechanics:
 * - Resistance threshold (varies per item)
 * - Same success/failure behavior
 * - Same padlock destruction on success
 *
 * This class delegates resistance and lock-break operations to the ILockable
 * interface.
 */
public class StruggleAccessory extends StruggleState {

	/**
	 * The type of accessory this struggle state handles.
	 * Used for notifications and logging.
	 */
	private final BondageItemType accessoryType;

	/**
	 * Create a new StruggleAccessory for a specific accessory type.
	 *
	 * @param accessoryType The type of accessory this handles (not BIND)
	 */
	public StruggleAccessory(BondageItemType accessoryType) {
		// BIND is refused because bind resistance lives in PlayerBindState and is handled by
		// StruggleBinds, while this class keeps resistance on the item through ILockable.
		if (accessoryType == BondageItemType.BIND) {
			throw new IllegalArgumentException(
				"Use StruggleBinds for BIND type, not StruggleAccessory");
		}
		this.accessoryType = accessoryType;
	}

	// ========== ABSTRACT METHODS IMPLEMENTATIONS ==========

	/**
	 * Get current resistance from the ILockable item.
	 */
	@Override
	protected int getResistanceState(PlayerBindState state) {
		// An empty slot, or an item without ILockable, reads as resistance 0.
		ItemStack stack = getAccessoryStack(state);
		if (stack.m_41619_()) return 0;

		if (stack.m_41720_() instanceof ILockable lockable) {
			return lockable.getCurrentLockResistance(stack);
		}
		return 0;
	}

	/**
	 * Set resistance on the ILockable item.
	 */
	@Override
	protected void setResistanceState(PlayerBindState state, int resistance) {
		// Resistance is written through the equipped item's ILockable; if the slot holds no such
		// item the value is dropped.
		ItemStack stack = getAccessoryStack(state);
		if (stack.m_41619_()) return;

		if (stack.m_41720_() instanceof ILockable lockable) {
			lockable.setCurrentLockResistance(stack, resistance);
		}
	}

	/**
	 * Check if the accessory can be struggled out of.
	 * Delegates to ILockable.isLocked().
	 */
	@Override
	protected boolean canStruggle(PlayerBindState state) {
		Player player = state.getPlayer();
		if (player == null) return false;

		ItemStack stack = getAccessoryStack(state);
		if (stack.m_41619_()) return false;

		// Struggling is allowed only while the accessory is locked, so an unlocked accessory is
		// never struggled against here.
		if (stack.m_41720_() instanceof ILockable lockable) {
			return lockable.isLocked(stack);
		}
		return false;
	}

	/**
	 * Check if the accessory is locked.
	 * Delegates to ILockable.isLocked().
	 */
	@Override
	protected boolean isItemLocked(PlayerBindState state) {
		ItemStack stack = getAccessoryStack(state);
		if (stack.m_41619_()) return false;

		if (stack.m_41720_() instanceof ILockable lockable) {
			return lockable.isLocked(stack);
		}
		return false;
	}

	/**
	 * Called on successful struggle - break the padlock.
	 * Uses ILockable.breakLock() for unified lock destruction.
	 */
	@Override
	protected void successAction(PlayerBindState state) {
		Player player = state.getPlayer();
		if (player == null) return;

		ItemStack stack = getAccessoryStack(state);
		if (stack.m_41619_()) return;

		// Only the lock is broken; the accessory itself stays equipped in its slot.
		if (stack.m_41720_() instanceof ILockable lockable) {
			lockable.breakLock(stack);
			RenmeVioMod.LOGGER.info("[STRUGGLE] {} destroyed padlock on {} (type: {})",
				player.m_7755_().getString(),
				stack.m_41611_().getString(),
				accessoryType);
		}
	}

	/**
	 * Get the MessageCategory for success notifications.
	 */
	@Override
	protected SystemMessageManager.MessageCategory getSuccessCategory() {
		return SystemMessageManager.MessageCategory.STRUGGLE_SUCCESS;
	}

	/**
	 * Get the MessageCategory for failure notifications.
	 */
	@Override
	protected SystemMessageManager.MessageCategory getFailCategory() {
		return SystemMessageManager.MessageCategory.STRUGGLE_FAIL;
	}

	/**
	 * Show custom success message based on accessory type.
	 */
	@Override
	protected void notifySuccess(Player player, int newResistance) {
		// Use custom message with accessory type context
		String message = switch (accessoryType) {
			case GAG -> "You manage to loosen the gag's lock...";
			case BLINDFOLD -> "The blindfold's lock gives way...";
			case EARPLUGS -> "You feel the earplug lock breaking...";
			case COLLAR -> "The collar's lock snaps open...";
			case CLOTHES -> "The clothing lock breaks...";
			case MITTENS -> "The mitten lock comes undone...";
			// Covers any other type passed to the constructor, so every non-BIND type gets a
			// message.
			default -> "The lock breaks!";
		};
		// The new resistance is appended, for example "The collar's lock snaps open...
		// (Resistance: 0)".
		SystemMessageManager.sendToPlayer(player,
			message + " (Resistance: " + newResistance + ")", ChatFormatting.GREEN);
	}

	/**
	 * Show custom failure message based on accessory type.
	 */
	@Override
	protected void notifyFailure(Player player) {
		// Use custom message with accessory type context
		String message = switch (accessoryType) {
			case GAG -> "You struggle against the gag, but the lock holds.";
			case BLINDFOLD -> "The blindfold's lock refuses to budge.";
			case EARPLUGS -> "The earplug lock stays firmly shut.";
			case COLLAR -> "The collar's lock resists your efforts.";
			case CLOTHES -> "The clothing lock holds tight.";
			case MITTENS -> "The mitten lock won't give in.";
			default -> "The lock holds firm.";
		};
		SystemMessageManager.sendToPlayer(player, message, ChatFormatting.GRAY);
	}

	/**
	 * Override onAttempt to handle collar shock mechanic.
	 */
	@Override
	protected boolean onAttempt(PlayerBindState state) {
		Player player = state.getPlayer();

		// Check for collar shock mechanic
		ItemStack collar = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
		// A shock collar can veto the attempt: its notifyStruggle result is returned unchanged, so
		// false stops the struggle. No collar, or any other collar, lets it go on. This holds for
		// every accessory type, the collar included.
		if (!collar.m_41619_() && collar.m_41720_() instanceof ItemShockCollar shockCollar) {
			// Try shock - returns true if struggle should continue, false if blocked
			return shockCollar.notifyStruggle(player, collar);
		}
		return true; // Proceed with struggle
	}

	// ========== HELPER METHODS ==========

	/**
	 * Get the ItemStack for this accessory type from the player's state.
	 */
	private ItemStack getAccessoryStack(PlayerBindState state) {
		Player player = state.getPlayer();
		// Returning ItemStack.f_41583_ sends every caller down its empty-stack branch when there
		// is no player.
		if (player == null) return ItemStack.f_41583_;

		return BondageInventoryHelper.getItemStackFromSlot(player, accessoryType);
	}

	/**
	 * Get the accessory type this struggle state handles.
	 */
	public BondageItemType getAccessoryType() {
		return accessoryType;
	}
}
