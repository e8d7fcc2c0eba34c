package com.renmevio.remake.dialogue.conversation;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.dialogue.IDialogueSpeaker;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.conversation.PacketOpenConversation;
import com.renmevio.remake.personality.PersonalityState;
import com.renmevio.remake.personality.PersonalityType;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Manages conversations between players and NPCs (owned damsels, Masters).
 *
 * <p>One conversation per player, kept server side. Each selected topic changes the
 * NPC's mood (TopicEffect, scaled by personality and by how worn-out the topic is) and
 * makes the NPC answer with the dialogue "conversation.&lt;topic&gt;". DialogueTickHandler
 * ends conversations whose NPC is gone or too far.</p>
 */
public class ConversationManager {

    /** Effectiveness lost per use of the same topic. */
    private static final float EFFECTIVENESS_PENALTY = 0.2f;
    /** Lowest effectiveness a topic can fall to. */
    private static final float MIN_EFFECTIVENESS = 0.2f;
    /** Conversations idle for longer than this are dropped (5 minutes). */
    private static final long STALE_AFTER_MS = 5L * 60L * 1000L;

    /** Active conversations, by player UUID. */
    private static final Map<UUID, ConversationState> CONVERSATIONS = new ConcurrentHashMap<>();

    /**
     * Open a conversation between a player and an NPC.
     *
     * @return true if the conversation opened, false if the NPC cannot talk now
     */
    public static boolean openConversation(IDialogueSpeaker speaker, ServerPlayer player) {
        if (speaker == null || player == null) {
            return false;
        }
        LivingEntity entity = speaker.asEntity();
        if (entity == null || !entity.m_6084_()) {
            return false;
        }
        // A gagged NPC cannot hold a conversation
        if (speaker.isDialogueGagged()) {
            return false;
        }

        ConversationState state = new ConversationState(entity.m_20148_(), entity.m_9236_().m_46472_());
        CONVERSATIONS.put(player.m_20148_(), state);

        List<ConversationTopic> topics = Arrays.asList(ConversationTopic.values());
        ModNetwork.sendToPlayer(
            new PacketOpenConversation(entity.m_19879_(), speaker.getDialogueName(), topics),
            player);

        RenmeVioMod.LOGGER.debug("[ConversationManager] {} opened a conversation with {}",
            player.m_7755_().getString(), speaker.getDialogueName());
        return true;
    }

    /**
     * Apply a topic chosen by the player: mood change and the NPC's answer.
     */
    public static void handleTopicSelection(IDialogueSpeaker speaker, ServerPlayer player, ConversationTopic topic) {
        if (speaker == null || player == null || topic == null) {
            return;
        }
        LivingEntity entity = speaker.asEntity();
        ConversationState state = CONVERSATIONS.get(player.m_20148_());
        // A topic only counts inside a conversation with this NPC
        if (state == null || entity == null || !state.getSpeakerEntityId().equals(entity.m_20148_())) {
            RenmeVioMod.LOGGER.debug("[ConversationManager] {} selected {} outside a conversation",
                player.m_7755_().getString(), topic.name());
            return;
        }

        float effectiveness = state.useTopic(topic);

        TopicEffect effect = TopicEffect.forTopic(topic);
        PersonalityType personality = speaker.getSpeakerPersonality();
        if (personality != null) {
            effect = effect.withPersonalityModifier(personality, topic);
        }
        effect = effect.withEffectiveness(effectiveness);

        if (entity instanceof EntityDamsel damsel) {
            PersonalityState personalityState = damsel.getPersonalityState();
            if (personalityState != null) {
                personalityState.modifyMood(effect.moodChange());
            }
        }

        // The answer is asked for by the player, so the ambient-chatter cooldown does not block it
        speaker.setDialogueCooldown(0);
        DialogueBridge.talkTo(speaker, player, "conversation." + topic.name().toLowerCase(Locale.ROOT));

        RenmeVioMod.LOGGER.debug("[ConversationManager] {} -> {}: {} (effectiveness {}, mood {})",
            player.m_7755_().getString(), speaker.getDialogueName(), topic.name(),
            effectiveness, effect.moodChange());
    }

    /**
     * End the player's conversation; the damsel, if still there, says goodbye.
     */
    public static void endConversation(ServerPlayer player, @Nullable EntityDamsel damsel) {
        ConversationState state = CONVERSATIONS.remove(player.m_20148_());
        if (state != null && damsel != null && damsel.m_6084_()
                && state.getSpeakerEntityId().equals(damsel.m_20148_())) {
            damsel.setDialogueCooldown(0);
            DialogueBridge.talkTo(damsel, player, "conversation.goodbye");
        }
    }

    /**
     * End the player's conversation.
     */
    public static void endConversation(ServerPlayer player) {
        CONVERSATIONS.remove(player.m_20148_());
    }

    /**
     * @return the player's conversation, or null if none
     */
    @Nullable
    public static ConversationState getConversationState(ServerPlayer player) {
        return CONVERSATIONS.get(player.m_20148_());
    }

    /**
     * Drop conversations that have been idle for too long.
     */
    public static void cleanupStaleConversations() {
        long now = System.currentTimeMillis();
        CONVERSATIONS.entrySet().removeIf(entry -> now - entry.getValue().lastActivity > STALE_AFTER_MS);
    }

    /**
     * State of one conversation: the NPC, where it is, and how often each topic was used.
     */
    public static class ConversationState {

        private final UUID speakerEntityId;
        private final ResourceKey<Level> speakerDimension;
        private final Map<ConversationTopic, Integer> topicUses = new EnumMap<>(ConversationTopic.class);
        private volatile long lastActivity;

        ConversationState(UUID speakerEntityId, ResourceKey<Level> speakerDimension) {
            this.speakerEntityId = speakerEntityId;
            this.speakerDimension = speakerDimension;
            this.lastActivity = System.currentTimeMillis();
        }

        public UUID getSpeakerEntityId() {
            return speakerEntityId;
        }

        public ResourceKey<Level> getSpeakerDimension() {
            return speakerDimension;
        }

        /**
         * Count a use of a topic.
         *
         * @return the topic's effectiveness for this use: 1.0, 0.8, 0.6, 0.4, then 0.2
         */
        synchronized float useTopic(ConversationTopic topic) {
            int uses = topicUses.getOrDefault(topic, 0);
            topicUses.put(topic, uses + 1);
            lastActivity = System.currentTimeMillis();
            return Math.max(MIN_EFFECTIVENESS, 1.0f - EFFECTIVENESS_PENALTY * uses);
        }
    }
}
