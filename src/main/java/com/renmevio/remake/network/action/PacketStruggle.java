/*
 * A data-less client request asking the server to run one struggle attempt for the sender.
 * Handling is queued to the server thread, passes the "struggle" rate limit, looks up the sender's
 * PlayerBindState, and calls struggle() on it.
 */
package com.renmevio.remake.network.action;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.state.PlayerBindState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketStruggle {

    /**
     * The packet itself is the signal, so encode and decode read and write no bytes.
     */
    public void encode(FriendlyByteBuf buf) {
        // No data needed
    }

    public static PacketStruggle decode(FriendlyByteBuf buf) {
        return new PacketStruggle();
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Rate limiting to prevent struggle spam
            if (!PacketRateLimiter.allowPacket(player, "struggle")) {
                return; // Drop excessive struggle packets
            }

            handleServer(player);
        });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(ServerPlayer player) {
        PlayerBindState state = PlayerBindState.getInstance(player);
        // With no bind state, a warning is logged and the attempt is dropped.
        if (state == null) {
            RenmeVioMod.LOGGER.warn("[PACKET] PacketStruggle received but PlayerBindState is null for {}", player.m_7755_().getString());
            return;
        }

        state.struggle();
    }
}
