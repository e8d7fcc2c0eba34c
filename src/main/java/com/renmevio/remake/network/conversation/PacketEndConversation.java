package com.renmevio.remake.network.conversation;

import com.renmevio.remake.client.gui.screens.ConversationScreen;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.conversation.ConversationManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent to end an active conversation with a PNJ.
 *
 * <p>Can be sent from client to server (when player closes GUI)
 * or from server to client (when server ends conversation).</p>
 *
 * <p>Network packet flow:</p>
 * <ul>
 *   <li>Client → Server: PNJ ID (to identify which conversation to end)</li>
 *   <li>Server → Client: PNJ ID (to confirm conversation ended, close GUI)</li>
 * </ul>
 */
public class PacketEndConversation {

    /**
     * Entity ID looked up in the sender's level on the server. An ID that no longer resolves to a
     * damsel is not rejected; see handleServer.
     */
    private final int entityId;
    private final boolean fromServer;

    /**
     * Create packet for ending conversation.
     *
     * @param entityId Entity ID of the PNJ
     * @param fromServer True if sent from server to client
     */
    public PacketEndConversation(int entityId, boolean fromServer) {
        this.entityId = entityId;
        this.fromServer = fromServer;
    }

    /**
     * Encode packet to buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        // Order must match decode exactly: int first, then boolean.
        buf.writeInt(entityId);
        buf.writeBoolean(fromServer);
    }

    /**
     * Decode packet from buffer.
     */
    public static PacketEndConversation decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        boolean fromServer = buf.readBoolean();
        return new PacketEndConversation(entityId, fromServer);
    }

    /**
     * Handle packet on receiving side.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // A non-null sender means the packet came from a client. On the client there is no
            // sender, which is how one handler serves both directions.
            ServerPlayer sender = ctx.get().getSender();

            if (sender != null) {
                // SERVER SIDE: Client wants to end conversation
                handleServer(sender);
            } else {
                // CLIENT SIDE: Server confirmed conversation ended
                handleClient();
            }
        });

        // Marked handled at once; the queued work runs later on the main thread.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Server-side handling: End conversation for player.
     */
    private void handleServer(ServerPlayer sender) {
        // SECURITY: Rate limit
        if (!PacketRateLimiter.allowPacket(sender, "action")) return;

        // End conversation
        RenmeVioMod.LOGGER.info("[PacketEndConversation] {} ended conversation with entity {}",
            sender.m_7755_().getString(), entityId);

        // Find DamselEntity (may be null if entity gone)
        EntityDamsel damsel = null;
        // A missing or non-damsel entity leaves damsel null, but the conversation is still ended
        // for the player, so a vanished partner cannot leave them stuck.
        Entity entity = sender.m_9236_().m_6815_(entityId);
        if (entity instanceof EntityDamsel d) {
            damsel = d;
        }

        ConversationManager.endConversation(sender, damsel);
    }

    /**
     * Client-side handling: Server confirmed conversation ended.
     */
    private void handleClient() {
        RenmeVioMod.LOGGER.info("[PacketEndConversation] Server ended conversation with entity {}",
            entityId);

        // Close ConversationScreen if open
        if (Minecraft.m_91087_().f_91080_ instanceof ConversationScreen) {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    // Getters
    public int getEntityId() { return entityId; }
    public boolean isFromServer() { return fromServer; }
}
