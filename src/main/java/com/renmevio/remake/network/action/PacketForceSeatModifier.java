package com.renmevio.remake.network.action;

import com.renmevio.remake.events.ForcedSeatingHandler;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server when force seat key is pressed/released.
 */
public class PacketForceSeatModifier {

    /**
     * true when the key is pressed, false when released. The server keeps the latest value per
     * player UUID.
     */
    private final boolean pressed;

    public PacketForceSeatModifier(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * Encode packet data to buffer.
     */
    public static void encode(PacketForceSeatModifier packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.pressed);
    }

    /**
     * Decode packet from buffer.
     */
    public static PacketForceSeatModifier decode(FriendlyByteBuf buf) {
        return new PacketForceSeatModifier(buf.readBoolean());
    }

    /**
     * Handle packet on server side.
     */
    public static void handle(PacketForceSeatModifier packet, Supplier<NetworkEvent.Context> ctx) {
        // The state change runs on the server thread, while setPacketHandled is called straight
        // away, outside the queued task.
        ctx.get()
            .enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) {
                    // Rate limiting
                    if (packet.pressed && !PacketRateLimiter.allowPacket(player, "action")) {
                        // Releases are always applied. A dropped press leaves the previously
                        // stored pressed value in place until a later packet is accepted.
                        return;
                    }

                    // Update force seat state
                    ForcedSeatingHandler.setForceSeatPressed(player.m_20148_(), packet.pressed);
                }
            });
        ctx.get().setPacketHandled(true);
    }
}
