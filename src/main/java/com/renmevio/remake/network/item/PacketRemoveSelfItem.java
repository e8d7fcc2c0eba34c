package com.renmevio.remake.network.item;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.PlayerBindState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S Packet: Slave removes their own equipment slot item.
 *
 * When a slave is not tied up and has no mittens, they can remove
 * non-locked equipment from their own slots.
 *
 * The server validates that the slave is not tied up, not blocked
 * by mittens, and the item is not locked.
 */
public class PacketRemoveSelfItem {

    /**
     * Sent as an enum, so both sides must share the same BondageItemType constants.
     */
    private final BondageItemType slotType;

    public PacketRemoveSelfItem(BondageItemType slotType) {
        this.slotType = slotType;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(slotType);
    }

    public static PacketRemoveSelfItem decode(FriendlyByteBuf buf) {
        return new PacketRemoveSelfItem(
            buf.m_130066_(BondageItemType.class)
        );
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Rate limiting
            if (!PacketRateLimiter.allowPacket(player, "action")) {
                return;
            }

            PlayerBindState state = PlayerBindState.getInstance(player);
            if (state == null) return;

            // Validate: player must NOT be tied up
            if (state.isRenmeVio()) {
                RenmeVioMod.LOGGER.debug(
                    "[PacketRemoveSelfItem] {} cannot remove item - still tied up",
                    player.m_7755_().getString()
                );
                return;
            }

            // Mittens block removal of every slot except the mittens themselves
            boolean isMittensSlot = (slotType == BondageItemType.MITTENS);
            if (state.hasMittens() && !isMittensSlot) {
                RenmeVioMod.LOGGER.debug(
                    "[PacketRemoveSelfItem] {} cannot remove {} - has mittens",
                    player.m_7755_().getString(),
                    slotType
                );
                return;
            }

            // Validate: slot must be occupied
            ItemStack itemStack =
                BondageInventoryHelper.getItemStackFromSlot(player, slotType);
            if (itemStack.m_41619_()) {
                RenmeVioMod.LOGGER.debug(
                    "[PacketRemoveSelfItem] {} - slot {} is empty",
                    player.m_7755_().getString(),
                    slotType
                );
                return;
            }

            // Validate: item must NOT be locked
            Item heldItem = itemStack.m_41720_();
            // Items that do not implement ILockable are always removable here.
            if (
                heldItem instanceof ILockable lockable &&
                lockable.isLocked(itemStack)
            ) {
                RenmeVioMod.LOGGER.debug(
                    "[PacketRemoveSelfItem] {} cannot remove {} - item is locked",
                    player.m_7755_().getString(),
                    slotType
                );
                return;
            }

            // All validation passed - remove the item
            ItemStack removed = BondageInventoryHelper.unequipItem(
                player,
                slotType
            );
            // An empty result from unequipItem means nothing changed, so there is no give, drop or
            // sync.
            if (!removed.m_41619_()) {
                // Try to give to player's inventory, drop if full
                if (
                    !player
                        .m_150109_()
                        .m_36054_(removed.m_41777_())
                ) {
                    // Reached only when the inventory refused its copy; this drops a separate copy
                    // of the same stack.
                    player.m_36176_(removed.m_41777_(), false);
                }

                RenmeVioMod.LOGGER.info(
                    "[PacketRemoveSelfItem] {} removed their own {} ({})",
                    player.m_7755_().getString(),
                    slotType,
                    removed
                        .m_41611_()
                        .getString()
                );

                // Sync to all clients
                SyncManager.syncAll(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
