/*
 * Conversation panel showing a heading, a work-in-progress badge and info line, four inactive
 * placeholder buttons and a close button. The constructor records each given topic at
 * effectiveness 1.0 and groups topics by category in enum order, dropping categories that end up
 * empty. updateEffectiveness, updateRapport and selectTopic change that state, and selectTopic
 * also notifies the server. Closing, by the close button or otherwise, always sends an
 * end-conversation packet for the entity.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.dialogue.conversation.ConversationTopic;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.conversation.PacketEndConversation;
import com.renmevio.remake.network.conversation.PacketSelectTopic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Conversation mode screen for deep topic discussions.
 *
 * This screen is a work-in-progress placeholder. The conversation system
 * (topic categories, effectiveness, complex topics) is not yet fully implemented.
 *
 * For now, this screen displays a "coming soon" message with disabled
 * placeholder buttons and a close button.
 */
@OnlyIn(Dist.CLIENT)
public class ConversationScreen extends BaseInteractionScreen {

    /**
     * Panel size handed to the base screen, which provides leftPos, topPos, panelWidth and
     * panelHeight.
     */
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 220;
    private static final int MARGIN = 12;
    private static final int BUTTON_HEIGHT = 22;
    private static final int BUTTON_SPACING = 4;
    private static final int CATEGORY_SPACING = 8;

    // Text colors - raw 0xAARRGGBB format
    private static final int TITLE_COLOR = 0xFFFFD700; // Gold
    private static final int CATEGORY_COLOR = 0xFF88AAFF; // Light blue
    private static final int TEXT_WHITE = 0xFFFFFFFF; // White
    private static final int TEXT_DIM = 0xFFAAAAAA; // Gray

    // Effectiveness colors
    private static final int EFF_100 = 0xFF55FF55; // Bright green
    private static final int EFF_80 = 0xFFAAFF55; // Slightly less bright green
    private static final int EFF_60 = 0xFFFFFF55; // Toned down yellow
    private static final int EFF_40 = 0xFFFFAA55; // Lighter orange
    private static final int EFF_20 = 0xFFFF5555; // Less bright red

    // Networking
    private final int entityId;
    private final String npcName;
    private final List<ConversationTopic> availableTopics;
    private final Map<ConversationTopic.Category, List<ConversationTopic>> topicsByCategory;

    // Effectiveness tracking (topic -> current effectiveness)
    private final Map<ConversationTopic, Float> topicEffectiveness;

    // Rapport level
    private int rapportLevel = 50;

    public ConversationScreen(
        int entityId,
        String npcName,
        List<ConversationTopic> topics
    ) {
        super(
            Component.m_237110_("gui.renmevio.conversation.title", npcName),
            PANEL_WIDTH,
            PANEL_HEIGHT
        );

        this.entityId = entityId;
        this.npcName = npcName;
        this.availableTopics = topics;

        // Initialize effectiveness (all at 100% initially)
        this.topicEffectiveness = new LinkedHashMap<>();
        for (ConversationTopic topic : topics) {
            this.topicEffectiveness.put(topic, 1.0f);
        }

        // Group topics by category
        this.topicsByCategory = new LinkedHashMap<>();
        // Every category gets a list first, so the get in the next loop never returns null.
        for (ConversationTopic.Category category : ConversationTopic.Category.values()) {
            this.topicsByCategory.put(category, new ArrayList<>());
        }
        for (ConversationTopic topic : topics) {
            this.topicsByCategory.get(topic.getCategory()).add(topic);
        }

        // Remove empty categories
        this.topicsByCategory.entrySet()
            .removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Update effectiveness for a topic.
     */
    public void updateEffectiveness(ConversationTopic topic, float effectiveness) {
        // Adds or overwrites the value with no range check.
        topicEffectiveness.put(topic, effectiveness);
    }

    /**
     * Update rapport level.
     */
    public void updateRapport(int rapport) {
        // Stored as given, with no clamping.
        this.rapportLevel = rapport;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        rebuildButtons();
    }

    private void rebuildButtons() {
        this.m_169413_();

        // Placeholder buttons sit 26 pixels apart (22 high plus 4 spacing): at topPos+40, 66, 92
        // and 118.
        int y = topPos + 40; // Start below title and "work in progress" message
        int contentX = getContentX(MARGIN);
        int contentWidth = getContentWidth(MARGIN);

        // Show disabled placeholder buttons until the conversation system is implemented
        Button placeholderBtn1 = Button.m_253074_(
            Component.m_237115_("gui.renmevio.conversation.wip.small_talk").m_130940_(ChatFormatting.GRAY),
            b -> {}
        ).m_252987_(contentX, y, contentWidth, BUTTON_HEIGHT).m_253136_();
        // Setting f_93623_ to false leaves the button drawn but disabled; its handler is empty
        // anyway.
        placeholderBtn1.f_93623_ = false;
        this.m_142416_(placeholderBtn1);
        y += BUTTON_HEIGHT + BUTTON_SPACING;

        Button placeholderBtn2 = Button.m_253074_(
            Component.m_237115_("gui.renmevio.conversation.wip.deep_topics").m_130940_(ChatFormatting.GRAY),
            b -> {}
        ).m_252987_(contentX, y, contentWidth, BUTTON_HEIGHT).m_253136_();
        placeholderBtn2.f_93623_ = false;
        this.m_142416_(placeholderBtn2);
        y += BUTTON_HEIGHT + BUTTON_SPACING;

        Button placeholderBtn3 = Button.m_253074_(
            Component.m_237115_("gui.renmevio.conversation.wip.flirting").m_130940_(ChatFormatting.GRAY),
            b -> {}
        ).m_252987_(contentX, y, contentWidth, BUTTON_HEIGHT).m_253136_();
        placeholderBtn3.f_93623_ = false;
        this.m_142416_(placeholderBtn3);
        y += BUTTON_HEIGHT + BUTTON_SPACING;

        Button placeholderBtn4 = Button.m_253074_(
            Component.m_237115_("gui.renmevio.conversation.wip.requests").m_130940_(ChatFormatting.GRAY),
            b -> {}
        ).m_252987_(contentX, y, contentWidth, BUTTON_HEIGHT).m_253136_();
        placeholderBtn4.f_93623_ = false;
        this.m_142416_(placeholderBtn4);

        // Close button at the bottom
        int closeBtnY = topPos + panelHeight - 28;
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.renmevio.close"),
            btn -> m_7379_()
        ).m_252987_(leftPos + panelWidth / 2 - 40, closeBtnY, 80, 20).m_253136_());
    }

    /**
     * Checked from the highest band down: 0.85 gives EFF_80, 0.5 gives EFF_40, and anything below
     * 0.4 gives EFF_20.
     */
    private int getEffectivenessColor(float effectiveness) {
        if (effectiveness >= 1.0f) return EFF_100;
        if (effectiveness >= 0.8f) return EFF_80;
        if (effectiveness >= 0.6f) return EFF_60;
        if (effectiveness >= 0.4f) return EFF_40;
        return EFF_20;
    }

    private String getEffectivenessSymbol(float effectiveness) {
        // Truncates rather than rounds: 0.999 shows as "99%".
        return ((int)(effectiveness * 100)) + "%";
    }

    private void selectTopic(ConversationTopic topic) {
        // After sending the packet, local effectiveness drops by 0.2 with a floor of 0.2, so
        // repeated picks go 1.0, 0.8, 0.6, 0.4, 0.2, 0.2 (give or take float rounding). A topic
        // missing from the map is treated as 1.0.
        ModNetwork.sendToServer(new PacketSelectTopic(entityId, topic));

        // Update local effectiveness
        float current = topicEffectiveness.getOrDefault(topic, 1.0f);
        float penalty = 0.2f;
        float newEff = Math.max(0.2f, current - penalty);
        topicEffectiveness.put(topic, newEff);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Render title
        renderTitle(
            graphics,
            Component.m_237115_("gui.renmevio.conversation.heading"),
            topPos + 8,
            TITLE_COLOR
        );

        // Render "Work In Progress" badge
        Component wipBadge = Component.m_237115_("gui.renmevio.conversation.wip_badge")
            .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD);
        // The badge and the info line below it are both anchored at the panel's horizontal middle.
        graphics.m_280653_(
            this.f_96547_,
            wipBadge,
            leftPos + panelWidth / 2,
            topPos + 18,
            0xFFFFAA00 // Orange color
        );

        // Render info message
        Component infoText = Component.m_237115_("gui.renmevio.conversation.status.coming_soon")
            .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        graphics.m_280653_(
            this.f_96547_,
            infoText,
            leftPos + panelWidth / 2,
            topPos + 30,
            TEXT_DIM
        );
    }

    @Override
    public void m_7379_() {
        // Sent on every close, including through the close button, with the flag always false.
        ModNetwork.sendToServer(new PacketEndConversation(entityId, false));
        super.m_7379_();
    }

    public int getEntityId() {
        return entityId;
    }
}
