package com.renmevio.remake.state.components;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.hosts.IPlayerBindStateHost;
import com.renmevio.remake.util.RestraintUtils;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Handles player lifecycle events (connection, death) for PlayerBindState.
 *
 * Resets state on connection, applies bind speed reduction based on
 * pose type (WRAP/LATEX_SACK get full immobilization), and cleans up registries
 * (CellRegistry, PrisonerManager) on death.
 */
public class PlayerLifecycle {

	private final IPlayerBindStateHost host;

	public PlayerLifecycle(IPlayerBindStateHost host) {
		this.host = host;
	}

	// ======== CONNECTION HANDLING ========

	public void resetNewConnection(Player player) {
		// Captor and struggle flag are cleared on every connection, so a returning player keeps no
		// captor from before.
		host.setOnline(true);
		host.setCaptor(null);
		host.setStrugglingClient(false);

		// Apply bind speed reduction on connection
		boolean fullImmobilization = false;
		// The speed reduction is reapplied on each connection. WRAP and LATEX_SACK binds fully
		// immobilize; otherwise only the bind mode's legs flag counts.
		ItemStack bind = getCurrentBind();
		if (!bind.m_41619_() && bind.m_41720_() instanceof ItemBind itemBind) {
			PoseType poseType = itemBind.getPoseType();
			fullImmobilization = poseType == PoseType.WRAP || poseType == PoseType.LATEX_SACK;
		}

		RestraintUtils.updateBindSpeedReduction(player, hasLegsBound(bind), fullImmobilization);
	}

	// ======== DEATH HANDLING ========

	public boolean onDeathKidnapped(Level world) {
		Player player = host.getPlayer();
		// The player is marked offline before the registries are touched.
		host.setOnline(false);

		// Clean up registries when the prisoner dies
		if (world instanceof ServerLevel serverLevel) {
			// Registry cleanup runs only on a server level. Elsewhere the player is only marked
			// offline.
			UUID playerId = player.m_20148_();
			cleanupRegistries(serverLevel, playerId);
		}

		RenmeVioMod.LOGGER.debug("[PlayerLifecycle] {} died while kidnapped", player.m_7755_().getString());
		// Always true, so death never gets cancelled here.
		return true; // Allow normal death handling
	}

	/**
	 * Clean up all registries when a prisoner dies.
	 *
	 * <p>This removes the prisoner from:</p>
	 * <ul>
	 *   <li>CellRegistryV2 - cell assignment cleared</li>
	 *   <li>PrisonerManager - marked as escaped (if imprisoned or working)</li>
	 * </ul>
	 *
	 * @param serverLevel The server level
	 * @param playerId The prisoner's UUID
	 */
	private void cleanupRegistries(ServerLevel serverLevel, UUID playerId) {
		String playerName = host.getPlayer().m_7755_().getString();

		// 1. Release from CellRegistryV2
		CellRegistryV2 cellRegistry = CellRegistryV2.get(serverLevel);
		// The player is released from every cell, not just one. The count is used only for
		// logging.
		int cellsRemoved = cellRegistry.releasePrisonerFromAllCells(playerId);
		if (cellsRemoved > 0) {
			RenmeVioMod.LOGGER.debug("[PlayerLifecycle] Removed {} from {} cells on death", playerName, cellsRemoved);
		}

		// 2. Mark as escaped in PrisonerManager (if imprisoned)
		PrisonerManager manager = PrisonerManager.get(serverLevel);
		PrisonerState state = manager.getState(playerId);
		// Only IMPRISONED or WORKING prisoners go through escape, with reason "player_death".
		// Other states are left untouched.
		if (state == PrisonerState.IMPRISONED || state == PrisonerState.WORKING) {
			PrisonerService.get().escape(serverLevel, playerId, "player_death");
		}
	}

	// ======== HELPER METHODS ========

	private ItemStack getCurrentBind() {
		return BondageInventoryHelper.getItemStackFromSlot(host.getPlayer(),
			BondageItemType.BIND);
	}

	/**
	 * Check if the equipped bind affects legs.
	 */
	private boolean hasLegsBound(ItemStack bind) {
		if (bind.m_41619_()) return false;
		if (!(bind.m_41720_() instanceof ItemBind)) return false;

		// The mode is read from the stack, so two stacks of the same bind item can differ.
		BindMode mode = ItemBind.getBindMode(bind);
		return mode.hasLegsBound();
	}

}
