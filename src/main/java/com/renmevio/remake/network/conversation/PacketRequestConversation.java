package com.renmevio.remake.network.conversation;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.IDialogueSpeaker;
import com.renmevio.remake.dialogue.conversation.ConversationManager;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server when player wants to talk to a PNJ.
 *
 * <p>The server validates the request and opens the conversation
 * through the {@link ConversationManager}.</p>
 *
 * <p>Network packet flow:</p>
 * <ul>
 *   <li>Client → Server: PNJ ID</li>
 * </ul>
 */
public class PacketRequestConversation {

    /** Maximum distance for interaction (in blocks) */
    private static final double MAX_DISTANCE = 6.0;

    private final int entityId;

    /**
     * Create packet for conversation request.
     *
     * @param entityId Entity ID of the PNJ to talk to
     */
    public PacketRequestConversation(int entityId) {
        this.entityId = entityId;
    }

    /**
     * Encode packet to buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        // Only the entity ID is sent; all other checks are done on the server.
        buf.writeInt(entityId);
    }

    /**
     * Decode packet from buffer.
     */
    public static PacketRequestConversation decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        return new PacketRequestConversation(entityId);
    }

    /**
     * Handle packet on SERVER side.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // Without a sending player the packet is dropped.
            if (sender == null) return;

            handleServer(sender);
        });

        ctx.get().setPacketHandled(true);
    }

    /**
     * Server-side handling: Validate and open conversation.
     *
     * Uses {@link IDialogueSpeaker} interface for type-agnostic handling.
     */
    private void handleServer(ServerPlayer sender) {
        // SECURITY: Rate limit
        if (!PacketRateLimiter.allowPacket(sender, "action")) return;

        // Find the entity
        Entity entity = sender.m_9236_().m_6815_(entityId);
        // An unknown ID is logged and dropped, with nothing sent back.
        if (entity == null) {
            RenmeVioMod.LOGGER.warn("[PacketRequestConversation] Entity {} not found", entityId);
            return;
        }

        // Check if it's a dialogue speaker
        if (!(entity instanceof IDialogueSpeaker speaker)) {
            RenmeVioMod.LOGGER.warn("[PacketRequestConversation] Entity {} is not a dialogue speaker", entityId);
            return;
        }

        // SECURITY: Check distance
        double distance = sender.m_20270_(entity);
        // The check is strictly greater, so exactly 6.0 blocks passes, the same limit as in
        // PacketSelectTopic.
        if (distance > MAX_DISTANCE) {
            RenmeVioMod.LOGGER.warn("[PacketRequestConversation] Player {} too far from entity {} ({})",
                sender.m_7755_().getString(), entityId, distance);
            return;
        }

        // Open conversation
        RenmeVioMod.LOGGER.info("[PacketRequestConversation] {} requesting conversation with {}",
            sender.m_7755_().getString(), speaker.getDialogueName());

        // A false result is only logged; this handler sends the client nothing.
        boolean success = ConversationManager.openConversation(speaker, sender);
        if (!success) {
            RenmeVioMod.LOGGER.warn("[PacketRequestConversation] Failed to open conversation with {}",
                speaker.getDialogueName());
        }
    }

    // Getters
    public int getEntityId() { return entityId; }
}
