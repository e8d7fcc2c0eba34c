/*
 * Client-to-server notice that a player has closed a merchant's trading screen. The handler runs
 * on the server thread, looks the merchant up by UUID in the sender's level and tells it to stop
 * trading with that player, so the merchant's record of who is trading stays in step with the
 * screens players have open.
 */
package com.renmevio.remake.network.merchant;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapperMerchant;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from CLIENT to SERVER when closing the merchant trading screen.
 *
 * This allows the server to track that the player is no longer trading.
 */
public class PacketCloseMerchantScreen {

    private final UUID merchantUUID;

    public PacketCloseMerchantScreen(UUID merchantUUID) {
        this.merchantUUID = merchantUUID;
    }

    public void encode(FriendlyByteBuf buf) {
        // Writes only the merchant UUID, and decode reads back this single field in the same
        // order.
        buf.m_130077_(merchantUUID);
    }

    public static PacketCloseMerchantScreen decode(FriendlyByteBuf buf) {
        UUID uuid = buf.m_130259_();
        return new PacketCloseMerchantScreen(uuid);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            net.minecraft.server.level.ServerPlayer player = ctx
                .get()
                .getSender();
            // A null sender leaves no player to stop trading for, so the task ends here.
            if (player == null) return;

            handleServer(player);
        });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(net.minecraft.server.level.ServerPlayer player) {
        // Throttled under the same "action" key that PacketPurchaseTrade passes to the limiter.
        if (!PacketRateLimiter.allowPacket(player, "action"))
            return;

        Entity entity = ((ServerLevel) player.m_9236_()).m_8791_(merchantUUID);
        if (
            entity instanceof
                EntityKidnapperMerchant merchant
        ) {
            // The merchant is told which player stopped by that player's m_20148_ value.
            merchant.stopTrading(player.m_20148_());
        } else {
            RenmeVioMod.LOGGER.warn(
                "[PacketCloseMerchantScreen] Entity {} is not a merchant or not found",
                merchantUUID
            );
        }
    }
}
