package com.renmevio.remake.dialogue.conversation;

/**
 * Topics a player can bring up in a conversation with an NPC.
 *
 * Sent over the network by constant name. The mood effect of each topic is in TopicEffect;
 * the NPC's answer is the dialogue "conversation.&lt;topic in lower case&gt;".
 */
public enum ConversationTopic {
    // === POSITIVE ===
    COMPLIMENT(Category.POSITIVE),
    COMFORT(Category.POSITIVE),
    PRAISE(Category.POSITIVE),
    // === NEGATIVE ===
    SCOLD(Category.NEGATIVE),
    THREATEN(Category.NEGATIVE),
    // === SPECIAL ===
    TEASE(Category.SPECIAL),
    // === ATTENTION ===
    HOW_ARE_YOU(Category.ATTENTION),
    WHATS_WRONG(Category.ATTENTION);

    /**
     * Groups of topics, in the order the conversation screen lists them.
     */
    public enum Category {
        POSITIVE,
        NEGATIVE,
        SPECIAL,
        ATTENTION
    }

    private final Category category;

    ConversationTopic(Category category) {
        this.category = category;
    }

    /**
     * @return the topic's category, never null
     */
    public Category getCategory() {
        return category;
    }

}
