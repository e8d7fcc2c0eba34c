package com.renmevio.remake.network.bounty;

import com.renmevio.remake.bounty.Bounty;
import com.renmevio.remake.bounty.BountyManager;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S packet to request the list of active bounties.
 * The server responds with PacketSendBounties.
 */
public class PacketRequestBounties {
    /**
     * Create a packet to request bounties.
     */
    public PacketRequestBounties() {
        // No data needed
    }

    /**
     * Encode the packet to the buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        // No data to encode
    }

    /**
     * Decode the packet from the buffer.
     */
    public static PacketRequestBounties decode(FriendlyByteBuf buf) {
        return new PacketRequestBounties();
    }

    /**
     * Handle the packet on the server.
     * Sends back the list of active bounties.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The lookup and reply run later on the main thread, after setPacketHandled has already
        // returned.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Rate limit: UI packet
            if (!PacketRateLimiter.allowPacket(player, "ui")) {
                // Requests over the limit get no reply at all, so the client never receives a list
                // or opens the screen.
                return;
            }

            // Get bounties from BountyManager
            BountyManager manager = BountyManager.get(
                player.m_284548_()
            );
            // The same level is passed both to obtain the manager and to filter its bounties.
            List<Bounty> bounties = manager.getBounties(
                player.m_284548_()
            );

            // Check if player is admin (permission level 2+)
            boolean isAdmin = player.m_20310_(2);

            // Send back the bounty list
            ModNetwork.sendToPlayer(
                new PacketSendBounties(bounties, isAdmin),
                player
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
