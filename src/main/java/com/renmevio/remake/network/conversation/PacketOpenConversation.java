package com.renmevio.remake.network.conversation;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.conversation.ConversationTopic;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to client to open ConversationScreen.
 *
 * <p>This is sent when a player starts a conversation with a PNJ.
 * The server sends:</p>
 * <ul>
 *   <li>PNJ entity ID (to identify which conversation)</li>
 *   <li>PNJ name (for display)</li>
 *   <li>List of available topics</li>
 * </ul>
 */
public class PacketOpenConversation {

    private final int entityId;
    private final String npcName;
    /**
     * Topics are stored as enum constant names, not ordinals, so they are matched by name when
     * read back.
     */
    private final List<String> availableTopics;

    /**
     * Create packet for opening conversation UI.
     *
     * @param entityId Entity ID of the PNJ
     * @param npcName Display name of the PNJ
     * @param topics List of available conversation topics
     */
    public PacketOpenConversation(int entityId, String npcName, List<ConversationTopic> topics) {
        this.entityId = entityId;
        this.npcName = npcName;
        // Copies the names into a new list, so later changes to the caller's topic list do not
        // reach the packet.
        this.availableTopics = new ArrayList<>();
        for (ConversationTopic topic : topics) {
            this.availableTopics.add(topic.name());
        }
    }

    /**
     * Private constructor for decoding.
     */
    private PacketOpenConversation(int entityId, String npcName, List<String> topicNames, boolean internal) {
        this.entityId = entityId;
        this.npcName = npcName;
        this.availableTopics = topicNames;
    }

    /**
     * Encode packet to buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        // The limit of 64 here must match the 64 used when reading in decode.
        buf.m_130072_(npcName, 64);

        // The count is written before the names so decode knows how many strings follow.
        buf.writeInt(availableTopics.size());
        for (String topic : availableTopics) {
            buf.m_130072_(topic, 64);
        }
    }

    /**
     * Decode packet from buffer.
     */
    public static PacketOpenConversation decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        String npcName = buf.m_130136_(64);

        int topicCount = buf.readInt();
        List<String> topics = new ArrayList<>(topicCount);
        for (int i = 0; i < topicCount; i++) {
            topics.add(buf.m_130136_(64));
        }

        return new PacketOpenConversation(entityId, npcName, topics, true);
    }

    /**
     * Handle packet on CLIENT side.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Receipt is only logged; no screen is opened.
            handleClient();
        });

        ctx.get().setPacketHandled(true);
    }

    /**
     * Client-side handling: Log that conversation packet was received.
     * Conversation system is disabled.
     */
    private void handleClient() {
        RenmeVioMod.LOGGER.info("[PacketOpenConversation] Conversation system disabled - ignoring request");
    }

    // Getters
    public int getEntityId() { return entityId; }
    public String getNpcName() { return npcName; }
    public List<String> getAvailableTopics() { return availableTopics; }
}
