package com.renmevio.remake.state.struggle;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemShockCollar;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.ModGameRules;
import com.renmevio.remake.util.time.Timer;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * StruggleState specialization for bind struggles.
 *
 * Bind-specific behavior:
 * - Struggling depends on whether the bind can be struggled out of
 * - Success: drops the bind, frees player or breaks leash
 */
public class StruggleBinds extends StruggleState {

	// ========== ABSTRACT METHODS IMPLEMENTATIONS ==========

	/**
	 * Get current resistance from PlayerBindState.
	 */
	@Override
	protected int getResistanceState(PlayerBindState state) {
		// Unlike accessories, bind resistance is stored in PlayerBindState, not on the item.
		return state.getCurrentBindResistance();
	}

	/**
	 * Set resistance on PlayerBindState.
	 */
	@Override
	protected void setResistanceState(PlayerBindState state, int resistance) {
		state.setCurrentBindResistance(resistance);
	}

	/**
	 * Check if the player can struggle based on bondage item properties.
	 * Delegates to ItemBind.canBeStruggledOut().
	 */
	@Override
	protected boolean canStruggle(PlayerBindState state) {
		Player player = state.getPlayer();
		if (player == null) return false;

		ItemStack bindStack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.BIND);

		// Only ItemBind stacks can be struggled out of, and the item decides through
		// canBeStruggledOut.
		if (!bindStack.m_41619_() && bindStack.m_41720_() instanceof ItemBind itemBind) {
			return itemBind.canBeStruggledOut(bindStack);
		}
		return false;
	}

	/**
	 * Check if player's bind is locked.
	 */
	@Override
	protected boolean isItemLocked(PlayerBindState state) {
		Player player = state.getPlayer();
		if (player == null) return false;

		ItemStack bindStack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.BIND);

		if (!bindStack.m_41619_() && bindStack.m_41720_() instanceof ItemBind itemBind) {
			return itemBind.isLocked(bindStack);
		}
		return false;
	}

	/**
	 * Called on successful struggle - drops bind items and untie target.
	 */
	@Override
	protected void successAction(PlayerBindState state) {
		// Drop all bondage items and untie target
		dropBondageItems(state);
		// Order matters: dropBondageItems reads the bind slot, so it must run before untieTarget
		// unequips the bind, or nothing would be dropped.
		untieTarget(state);
	}

	/**
	 * Override onAttempt for the collar shock mechanic.
	 */
	@Override
	protected boolean onAttempt(PlayerBindState state) {
		Player player = state.getPlayer();

		// Check for collar shock mechanic
		ItemStack collar = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
		if (!collar.m_41619_() && collar.m_41720_() instanceof ItemShockCollar shockCollar) {
			// Try shock - returns true if struggle should continue, false if blocked
			return shockCollar.notifyStruggle(player, collar);
		}
		return true; // Proceed with struggle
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

	// ========== PRIVATE HELPER METHODS ==========

	/**
	 * Drop bondage items when struggle succeeds.
	 * If the bind is lockable, the padlock on the dropped copy is destroyed.
	 */
	private void dropBondageItems(PlayerBindState state) {
		Player player = state.getPlayer();
		if (player == null || player.m_9236_() == null) return;

		ItemStack stack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.BIND);
		if (!stack.m_41619_()) {
			ItemStack toDrop = stack.m_41777_();

			// Destroy the padlock on the dropped bind
			if (toDrop.m_41720_() instanceof ILockable lockable && lockable.isLockable(toDrop)) {
				lockable.breakLock(toDrop);
				RenmeVioMod.LOGGER.info("[STRUGGLE] Padlock destroyed on {} during struggle",
					toDrop.m_41611_().getString());
			}

			// The item appears at the player's current position.
			ItemEntity itemEntity = new ItemEntity(player.m_9236_(),
				player.m_20185_(), player.m_20186_(), player.m_20189_(), toDrop);
			player.m_9236_().m_7967_(itemEntity);
			RenmeVioMod.LOGGER.debug("[STRUGGLE] Dropped {} from {}",
				toDrop.m_41611_().getString(), player.m_7755_().getString());
		}
	}

	/**
	 * Untie the target from captor or breaks leash.
	 */
	private void untieTarget(PlayerBindState state) {
		Player player = state.getPlayer();
		if (player == null) return;

		// Captives are freed through state.free(); only a player who is not captive has a leash
		// detached and dropped, so a captive's leash is left to free().
		if (state.isCaptive()) {
			state.free();
		} else {
			if (player instanceof IPlayerLeashAccess access && access.renmevio$isLeashed()) {
				access.renmevio$detachLeash();
				access.renmevio$dropLeash();
			}
		}

		// The bind is unequipped in both branches, after the drop has already been spawned.
		BondageInventoryHelper.unequipItem(player, BondageItemType.BIND);

		RenmeVioMod.LOGGER.info("[STRUGGLE] {} has struggled out of their binds and leash",
			player.m_7755_().getString());
	}

// ========== SPECIALIZED METHODS ==========

	/**
	 * Successfully struggle out of the bind (external call).
	 * Drops items, unties target, etc.
	 */
	public void successActionExternal(PlayerBindState state) {
		successAction(state);
	}

	/**
	 * Set struggle cooldown on the internal timer.
	 * Used to manage cooldown from external systems.
	 */
	public void setExternalCooldown(int seconds, Level level) {
		// A new timer replaces any running cooldown; the time is not added to what remains.
		this.struggleCooldownTimer = new Timer(seconds, level);
	}

	/**
	 * Check if cooldown is active.
	 * Used for external cooldown queries.
	 */
	public boolean isCooldownActive() {
		// A null timer means no cooldown has ever been set.
		return struggleCooldownTimer != null && !struggleCooldownTimer.isExpired();
	}

	/**
	 * Get remaining cooldown seconds.
	 * Used for cooldown queries.
	 */
	public int getRemainingCooldownSeconds() {
		if (struggleCooldownTimer != null && !struggleCooldownTimer.isExpired()) {
			return struggleCooldownTimer.getSecondsRemaining();
		}
		return 0;
	}

	/**
	 * Tighten the ropes on a bound player.
	 *
	 * @param tightener The player tightening the ropes
	 * @param state The bind state of the prisoner
	 */
	public void tighten(Player tightener, PlayerBindState state) {
		// Tightening does nothing unless the target is tied, has a level and wears an ItemBind.
		if (state == null || !state.isRenmeVio())
			return;

		Player target = state.getPlayer();
		if (target == null || target.m_9236_() == null)
			return;

		ItemStack bindStack = BondageInventoryHelper.getItemStackFromSlot(target, BondageItemType.BIND);
		if (bindStack.m_41619_() || !(bindStack.m_41720_() instanceof ItemBind iBind)) {
			return;
		}

		// Reset resistance from game rules
		int baseResistance = ModGameRules.getResistance(target.m_9236_().m_46469_(), iBind.getResistanceId());
		// Resistance is reset to the game-rule base for binds, not raised further, so
		// tightening twice gives the same value.
		setResistanceState(state, baseResistance);

		RenmeVioMod.LOGGER.info("[STRUGGLE] {} tightened {}'s binds (resistance restored to {})",
			tightener.m_7755_().getString(),
			target.m_7755_().getString(),
			baseResistance);

		// The target is told through the tightened message; the tightener gets a separate yellow
		// line naming the target.
		SystemMessageManager.sendBindsTightened(tightener, target);
		// Also send to tightener for their own feedback
		SystemMessageManager.sendToPlayer(tightener, "You tightened " + target.m_7755_().getString() + "'s binds!", ChatFormatting.YELLOW);
	}
}
