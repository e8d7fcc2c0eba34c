package com.renmevio.remake.network.item;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.AdjustmentHelper;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IAdjustable;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.PlayerBindState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet for adjusting the sender's own gag or blindfold.
 *
 * <p>Security checks:</p>
 * <ul>
 *   <li>[x] Rate-limited via PacketRateLimiter (action type)</li>
 *   <li>[x] No target resolution -- operates on the player's own PlayerBindState</li>
 *   <li>[x] Null-checks on PlayerBindState and sender</li>
 *   <li>[x] Slot type validated by switch/default (only GAG and BLINDFOLD are actionable)</li>
 *   <li>[x] NaN/Infinity validation on float values</li>
 *   <li>[x] Float range validated (adjustmentValue in [-5.0, 5.0])</li>
 * </ul>
 */
public class PacketAdjustItem {

	private final BondageItemType slotType;
	private final float adjustmentValue;
	private final float scaleValue;

	/**
	 * Create packet to adjust an item.
	 *
	 * @param slotType The bondage item slot type (GAG, BLINDFOLD, etc.)
	 * @param adjustmentValue The new adjustment value
	 * @param scaleValue The new scale value
	 */
	public PacketAdjustItem(
		BondageItemType slotType,
		float adjustmentValue,
		float scaleValue
	) {
		this.slotType = slotType;
		this.adjustmentValue = adjustmentValue;
		this.scaleValue = scaleValue;
	}

	/**
	 * Encode packet to buffer.
	 */
	public void encode(FriendlyByteBuf buf) {
		// Order must match decode: enum, adjustment, then scale.
		buf.m_130068_(slotType);
		buf.writeFloat(adjustmentValue);
		buf.writeFloat(scaleValue);
	}

	/**
	 * Decode packet from buffer.
	 */
	public static PacketAdjustItem decode(FriendlyByteBuf buf) {
		BondageItemType slotType = buf.m_130066_(BondageItemType.class);
		float adjustmentValue = buf.readFloat();
		float scaleValue = buf.readFloat();
		return new PacketAdjustItem(slotType, adjustmentValue, scaleValue);
	}

	/**
	 * Handle packet on server side.
	 */
	public void handle(Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player == null) return;
			// The rate limit runs before handleServer, so a rejected packet never touches bind
			// state.
			if (!PacketRateLimiter.allowPacket(player, "action")) return;

			handleServer(player);
		});
		ctx.get().setPacketHandled(true);
	}

	/**
	 * Server-side handling.
	 */
	private void handleServer(ServerPlayer player) {
		// The packet carries no target, so it can only change the sender's own items.
		PlayerBindState state = PlayerBindState.getInstance(player);
		if (state == null) {
			RenmeVioMod.LOGGER.warn(
				"[PACKET] PacketAdjustItem received but PlayerBindState is null for {}",
				player.m_7755_().getString()
			);
			return;
		}

		// SECURITY: Validate float values - NaN/Infinity checks
		if (
			Float.isNaN(adjustmentValue) ||
			Float.isInfinite(adjustmentValue) ||
			Float.isNaN(scaleValue) ||
			Float.isInfinite(scaleValue)
		) {
			// This check must come before the range test. NaN fails both comparisons below and
			// would pass as in range. The scale gets no other check, so this is its only guard.
			RenmeVioMod.LOGGER.warn(
				"SECURITY: Invalid adjustment value from {}: adj={}, scale={}",
				player.m_7755_().getString(),
				adjustmentValue,
				scaleValue
			);
			return;
		}

		// SECURITY: Range validation
		if (adjustmentValue < -5.0F || adjustmentValue > 5.0F) {
			// Bounds are inclusive: -5.0 and 5.0 are accepted.
			RenmeVioMod.LOGGER.debug(
				"[PACKET] Adjustment value out of bounds from {}: {}",
				player.m_7755_().getString(),
				adjustmentValue
			);
			return;
		}

		// Get the appropriate item stack
		ItemStack stack;
		switch (slotType) {
			case GAG -> stack = state.getCurrentGag();
			case BLINDFOLD -> stack = state.getCurrentBlindfold();
			// Any slot other than GAG or BLINDFOLD becomes the empty stack and stops at the check
			// below.
			default -> stack = ItemStack.f_41583_;
		}

		// Nothing worn in that slot: logged at debug level only, with no message to the player.
		if (stack.m_41619_()) {
			RenmeVioMod.LOGGER.debug(
				"[PACKET] PacketAdjustItem: No {} equipped for {}",
				slotType,
				player.m_7755_().getString()
			);
			return;
		}

		// Check if item is adjustable
		if (!(stack.m_41720_() instanceof IAdjustable)) {
			RenmeVioMod.LOGGER.warn(
				"[PACKET] PacketAdjustItem: Item {} is not adjustable",
				stack.m_41720_()
			);
			return;
		}

		// Apply adjustment
		AdjustmentHelper.setAdjustment(stack, adjustmentValue);
		AdjustmentHelper.setScale(stack, scaleValue);

		// Log
		RenmeVioMod.LOGGER.debug(
			"[PACKET] Applied adjustment {} scale {} to {} for {}",
			adjustmentValue,
			scaleValue,
			slotType,
			player.m_7755_().getString()
		);

		// Sync inventory to client
		SyncManager.syncInventory(player);
	}
}
