package com.renmevio.remake.network.bounty;

import com.renmevio.remake.bounty.BountyManager;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S packet to delete a bounty.
 */
public class PacketDeleteBounty {
    /**
     * The ID is free-form as sent by the client. Whether the sender may cancel that bounty is left
     * to BountyManager.cancelBounty.
     */
    private final String bountyId;

    /**
     * Create a packet to delete a bounty.
     *
     * @param bountyId The ID string of the bounty to delete
     */
    public PacketDeleteBounty(String bountyId) {
        this.bountyId = bountyId;
    }

    /**
     * Encode the packet to the buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(bountyId);
    }

    /**
     * Decode the packet from the buffer.
     */
    public static PacketDeleteBounty decode(FriendlyByteBuf buf) {
        return new PacketDeleteBounty(buf.m_130136_(256));
    }

    /**
     * Handle the packet on the server.
     * The bounty is cancelled via BountyManager.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The work runs later on the main thread, so setPacketHandled below executes before this
        // lambda does.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Rate limit: action packet
            if (!PacketRateLimiter.allowPacket(player, "action")) {
                // Packets over the limit are dropped silently, and the player gets no message.
                return;
            }

            BountyManager manager = BountyManager.get(player.m_284548_());

            // Cancel the bounty via BountyManager
            boolean success = manager.cancelBounty(player, bountyId);

            // Only failure is reported to the player; success sends nothing here.
            if (!success) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Cannot delete this bounty."
                );
            }

            // This is logged for both outcomes, including failed deletes.
            RenmeVioMod.LOGGER.debug(
                "[BOUNTY] Delete request from {}: bounty={}, success={}",
                player.m_7755_().getString(),
                bountyId,
                success
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
