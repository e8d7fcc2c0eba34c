package com.renmevio.remake.network.item;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.AdjustmentHelper;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IAdjustable;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.state.PlayerCaptorManager;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet for adjusting gag/blindfold on a target by a captor using a remote.
 *
 * <p>This packet is sent from client to server when the captor adjusts a
 * bondage item on a bound entity. The server then applies the
 * adjustment to the target's equipped item.</p>
 *
 * <p>Security checks:</p>
 * <ul>
 *   <li>[x] 100-block max interaction range validated via server-side distance check</li>
 *   <li>[x] Dimension match validated via server-side level check</li>
 *   <li>[x] Target resolved from server-side PlayerCaptorManager (sender-scoped)</li>
 *   <li>[x] Fallback entity search validated by UUID match + collar ownership</li>
 *   <li>[x] Rate-limited via PacketRateLimiter (action type)</li>
 *   <li>[x] NaN/Infinity validation on float values</li>
 *   <li>[x] Float range validated (adjustmentValue in [-5.0, 5.0])</li>
 *   <li>[x] UUID validated -- stale UUIDs fail gracefully</li>
 * </ul>
 */
public class PacketAdjustRemote {

	/**
	 * Maximum distance for adjustment, in blocks.
	 */
	private static final double MAX_INTERACTION_RANGE = 100.0;

	/**
	 * A UUID, not an entity ID, because targets are matched against captives and nearby entities
	 * by UUID.
	 */
	private final UUID targetId;
	private final BondageItemType slotType;
	private final float adjustmentValue;
	private final float scaleValue;

	/**
	 * Create packet to adjust a target's item remotely.
	 *
	 * @param targetId The UUID of the target entity
	 * @param slotType The bondage item slot type (GAG, BLINDFOLD, etc.)
	 * @param adjustmentValue The new adjustment value
	 * @param scaleValue The new scale value
	 */
	public PacketAdjustRemote(
		UUID targetId,
		BondageItemType slotType,
		float adjustmentValue,
		float scaleValue
	) {
		this.targetId = targetId;
		this.slotType = slotType;
		this.adjustmentValue = adjustmentValue;
		this.scaleValue = scaleValue;
	}

	/**
	 * Encode packet to buffer.
	 */
	public void encode(FriendlyByteBuf buf) {
		// Order must match decode: UUID, enum, adjustment, then scale.
		buf.m_130077_(targetId);
		buf.m_130068_(slotType);
		buf.writeFloat(adjustmentValue);
		buf.writeFloat(scaleValue);
	}

	/**
	 * Decode packet from buffer.
	 */
	public static PacketAdjustRemote decode(FriendlyByteBuf buf) {
		UUID targetId = buf.m_130259_();
		BondageItemType slotType = buf.m_130066_(BondageItemType.class);
		float adjustmentValue = buf.readFloat();
		float scaleValue = buf.readFloat();
		return new PacketAdjustRemote(
			targetId,
			slotType,
			adjustmentValue,
			scaleValue
		);
	}

	/**
	 * Handle packet on server side.
	 */
	public void handle(Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer sender = ctx.get().getSender();
			if (sender == null) return;
			// Rate-limited before any target lookup.
			if (!PacketRateLimiter.allowPacket(sender, "action")) return;

			handleServer(sender);
		});
		ctx.get().setPacketHandled(true);
	}

	/**
	 * Server-side handling.
	 */
	private void handleServer(ServerPlayer sender) {
		PlayerBindState senderState = PlayerBindState.getInstance(sender);
		// A missing sender state drops the packet silently.
		if (senderState == null) return;

		// SECURITY: Validate float values - NaN/Infinity checks
		if (
			Float.isNaN(adjustmentValue) ||
			Float.isInfinite(adjustmentValue) ||
			Float.isNaN(scaleValue) ||
			Float.isInfinite(scaleValue)
		) {
			RenmeVioMod.LOGGER.warn(
				"SECURITY: Invalid adjustment value from {}: adj={}, scale={}",
				sender.m_7755_().getString(),
				adjustmentValue,
				scaleValue
			);
			// Must precede the range test, since NaN passes both comparisons.
			return; // Reject packet
		}

		// SECURITY: Range validation
		if (adjustmentValue < -5.0F || adjustmentValue > 5.0F) {
			// Inclusive bounds: -5.0 and 5.0 pass.
			RenmeVioMod.LOGGER.debug(
				"[PACKET] Adjustment value out of bounds from {}: {}",
				sender.m_7755_().getString(),
				adjustmentValue
			);
			return; // Reject packet
		}

		// Find the target entity through sender's captor manager
		I_Kidnapped target = null;

		// Check if it's in sender's captive list
		PlayerCaptorManager captorManager = senderState.getCaptorManager();
		// The sender's own captives are searched first. Only they can match here, so the UUID
		// alone is enough.
		if (captorManager != null) {
			for (I_Kidnapped captive : captorManager.getCaptives()) {
				LivingEntity entity = captive.asLivingEntity();
				// Captives with no living entity are skipped instead of failing the search.
				if (entity != null && entity.m_20148_().equals(targetId)) {
					target = captive;
					break;
				}
			}
		}

		// Otherwise look for a nearby target wearing a collar owned by the sender
		if (target == null) {
			// The fallback needs a UUID match plus a collar owned by the sender, within the range
			// limit of the sender.
			target = findCollarOwnedEntity(sender);
		}

		if (target == null) {
			// Both lookups failed; one message covers both cases.
			SystemMessageManager.sendToPlayer(
				sender,
				SystemMessageManager.MessageCategory.ERROR,
				"Target not found or not under your control!"
			);
			return;
		}

		// Get the target entity
		LivingEntity targetEntity = target.asLivingEntity();
		if (targetEntity == null) {
			RenmeVioMod.LOGGER.warn(
				"[PACKET] PacketAdjustRemote: Target entity is null"
			);
			return;
		}
		String targetName = target.getKidnappedName();

		// Check same dimension
		if (sender.m_9236_() != targetEntity.m_9236_()) {
			// Checked before distance, because distance between entities in different levels means
			// nothing.
			SystemMessageManager.sendToPlayer(
				sender,
				SystemMessageManager.MessageCategory.ERROR,
				targetName + " is in a different dimension!"
			);
			return;
		}

		// Check distance (100 block range)
		double distance = sender.m_20270_(targetEntity);
		// Strictly greater, so 100.0 passes and 100.4 is rejected. The message truncates to int,
		// so a rejected 100.4 reads "Distance: 100".
		if (distance > MAX_INTERACTION_RANGE) {
			SystemMessageManager.sendToPlayer(
				sender,
				SystemMessageManager.MessageCategory.ERROR,
				targetName +
					" is too far away! (Distance: " +
					(int) distance +
					" blocks, Max: " +
					(int) MAX_INTERACTION_RANGE +
					")"
			);
			return;
		}

		// Get the appropriate item stack
		ItemStack stack;
		switch (slotType) {
			case GAG -> stack = target.getCurrentGag();
			case BLINDFOLD -> stack = target.getCurrentBlindfold();
			// Other slots map to the empty stack and end with the "has no" message below.
			default -> stack = ItemStack.f_41583_;
		}

		if (stack.m_41619_()) {
			// The slot shows in lowercase, so GAG reads as "gag".
			SystemMessageManager.sendToPlayer(
				sender,
				SystemMessageManager.MessageCategory.ERROR,
				"Target has no " + slotType.name().toLowerCase() + "!"
			);
			return;
		}

		// Check if item is adjustable
		if (!(stack.m_41720_() instanceof IAdjustable)) {
			RenmeVioMod.LOGGER.warn(
				"[PACKET] PacketAdjustRemote: Item {} is not adjustable",
				stack.m_41720_()
			);
			return;
		}

		// Apply adjustment
		AdjustmentHelper.setAdjustment(stack, adjustmentValue);
		AdjustmentHelper.setScale(stack, scaleValue);

		// Notify sender
		SystemMessageManager.sendToPlayer(
			sender,
			"Adjusted " +
				targetName +
				"'s " +
				slotType.name().toLowerCase() +
				" to " +
				adjustmentValue,
			ChatFormatting.GREEN
		);

		// Log
		RenmeVioMod.LOGGER.debug(
			"[PACKET] {} adjusted {}'s {} to {}",
			sender.m_7755_().getString(),
			targetName,
			slotType,
			adjustmentValue
		);

		// Sync inventory to client
		if (targetEntity instanceof ServerPlayer targetPlayer) {
			// Only player targets are synced here; non-player targets get no sync from this
			// packet.
			SyncManager.syncInventory(targetPlayer);
		}
	}

	/**
	 * Find a nearby entity with the target UUID whose collar is owned by the sender.
	 *
	 * @param sender The sending player
	 * @return The I_Kidnapped instance, or null if not found/not owned
	 */
	private I_Kidnapped findCollarOwnedEntity(ServerPlayer sender) {
		// Search only entities near the sender (not the entire world)
		AABB searchBox = sender.m_20191_().m_82400_(MAX_INTERACTION_RANGE);
		List<LivingEntity> nearbyEntities = sender.m_9236_().m_45976_(
			LivingEntity.class, searchBox
		);

		for (LivingEntity entity : nearbyEntities) {
			// Skipping the sender keeps a player from targeting themselves through their own UUID.
			if (entity == sender) continue;
			// Match by UUID first (cheap check, avoids expensive KidnappedHelper lookup)
			if (!entity.m_20148_().equals(targetId)) continue;

			I_Kidnapped kidnapped = KidnappedHelper.getKidnappedState(entity);
			// A state without a collar cannot prove ownership and is skipped.
			if (kidnapped != null && kidnapped.hasCollar()) {
				ItemStack collarStack = kidnapped.getCurrentCollar();
				// Only an ItemCollar can report ownership; any other collar item is skipped.
				if (!(collarStack.m_41720_() instanceof ItemCollar collar)) continue;
				if (!collar.isOwner(collarStack, sender)) continue;

				return kidnapped;
			}
		}

		// Null when no nearby entity has the UUID or its collar is not owned by the sender.
		return null;
	}
}
