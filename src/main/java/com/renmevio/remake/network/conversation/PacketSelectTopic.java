package com.renmevio.remake.network.conversation;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.IDialogueSpeaker;
import com.renmevio.remake.dialogue.conversation.ConversationManager;
import com.renmevio.remake.dialogue.conversation.ConversationTopic;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from client to server when player selects a conversation topic.
 *
 * <p>Network packet flow:</p>
 * <ul>
 *   <li>Client → Server: PNJ ID + selected topic</li>
 * </ul>
 */
public class PacketSelectTopic {

    /** Maximum distance for interaction (in blocks) */
    private static final double MAX_DISTANCE = 6.0;

    private final int entityId;
    /**
     * Kept as raw text because the client may send any string. It becomes a topic only on the
     * server, after the entity and distance checks.
     */
    private final String topicName;

    /**
     * Create packet for topic selection.
     *
     * @param entityId Entity ID of the PNJ
     * @param topic The selected conversation topic
     */
    public PacketSelectTopic(int entityId, ConversationTopic topic) {
        this.entityId = entityId;
        // Pairs with valueOf in handleServer. Renaming a topic constant makes the old name arrive
        // as unknown and be dropped.
        this.topicName = topic.name();
    }

    /**
     * Private constructor for decoding.
     */
    private PacketSelectTopic(int entityId, String topicName) {
        this.entityId = entityId;
        this.topicName = topicName;
    }

    /**
     * Encode packet to buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        // The limit of 64 must match the 64 used in decode.
        buf.m_130072_(topicName, 64);
    }

    /**
     * Decode packet from buffer.
     */
    public static PacketSelectTopic decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        String topicName = buf.m_130136_(64);
        return new PacketSelectTopic(entityId, topicName);
    }

    /**
     * Handle packet on SERVER side.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            handleServer(sender);
        });

        ctx.get().setPacketHandled(true);
    }

    /**
     * Server-side handling: Process topic selection.
     *
     * Uses {@link IDialogueSpeaker} interface for type-agnostic handling.
     */
    private void handleServer(ServerPlayer sender) {
        // SECURITY: Rate limit
        if (!PacketRateLimiter.allowPacket(sender, "action")) return;

        // Find the entity
        Entity entity = sender.m_9236_().m_6815_(entityId);
        if (entity == null) {
            RenmeVioMod.LOGGER.warn("[PacketSelectTopic] Entity {} not found", entityId);
            return;
        }

        // Check if it's a dialogue speaker
        if (!(entity instanceof IDialogueSpeaker speaker)) {
            RenmeVioMod.LOGGER.warn("[PacketSelectTopic] Entity {} is not a dialogue speaker", entityId);
            return;
        }

        // SECURITY: Check distance
        double distance = sender.m_20270_(entity);
        // A 6-block limit, the same as the 6 in PacketRequestConversation. Exactly 6.0 still
        // passes.
        if (distance > MAX_DISTANCE) {
            RenmeVioMod.LOGGER.warn("[PacketSelectTopic] Player {} too far from entity {} ({})",
                sender.m_7755_().getString(), entityId, distance);
            return;
        }

        // Parse the topic
        ConversationTopic topic;
        // Parsed only after the entity and distance checks, so an unknown name is logged only for
        // a player standing near a speaker. valueOf throws IllegalArgumentException when no
        // constant has that name.
        try {
            topic = ConversationTopic.valueOf(topicName);
        } catch (IllegalArgumentException e) {
            RenmeVioMod.LOGGER.warn("[PacketSelectTopic] Unknown topic: {}", topicName);
            return;
        }

        // Handle the topic selection
        RenmeVioMod.LOGGER.info("[PacketSelectTopic] {} selected topic {} for {}",
            sender.m_7755_().getString(), topic.name(), speaker.getDialogueName());

        // Reached only with an existing speaker within 6 blocks and a known topic.
        ConversationManager.handleTopicSelection(speaker, sender, topic);
    }

    // Getters
    public int getEntityId() { return entityId; }
    public String getTopicName() { return topicName; }
}
