/*
 * Builds a fixed column of request buttons for one pet entity. Each request button sends a
 * PacketPetRequest carrying the entity id and a PetRequest value to the server, then closes the
 * screen. m_7856_ lays the buttons out from top to bottom by advancing a running y offset. It uses
 * addRequestButton for full-width rows and builds the paired half-width walk and tie rows inline.
 * renderContent only draws the title and a subtitle, and Cancel is the one control that closes
 * without sending anything.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.dialogue.conversation.PetRequest;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.master.PacketPetRequest;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Request menu for a pet.
 * Offers basic requests, walk modes, contextual actions (Tie/Untie), End conversation and Cancel.
 * Each request is sent to the server and closes the screen.
 */
@OnlyIn(Dist.CLIENT)
public class PetRequestScreen extends BaseInteractionScreen {

    /**
     * Network id of the pet, sent with every request so each packet names its target.
     */
    private final int entityId;
    private final String masterName;

    private static final int PANEL_WIDTH = 200;
    private static final int PANEL_HEIGHT = 220;
    private static final int MARGIN = 10;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING = 4;

    private static final int COLOR_WHITE = 0xFFFFFF;
    private static final int COLOR_TITLE = 0x8B008B;

    public PetRequestScreen(int entityId, String masterName) {
        super(Component.m_237110_("gui.renmevio.pet_request.title", masterName),
              PANEL_WIDTH, PANEL_HEIGHT);
        this.entityId = entityId;
        this.masterName = masterName;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int contentX = getContentX(MARGIN);
        int contentWidth = getContentWidth(MARGIN);
        // Rows start 35 pixels below the panel top, under the subtitle drawn at 22. Each following
        // row adds BUTTON_HEIGHT + BUTTON_SPACING = 24, so Food sits at +35, Sleep at +59, the
        // walk modes at +83 and Tie/Untie at +107.
        int btnY = topPos + 35; // After title + subtitle

        // --- Basic requests ---
        addRequestButton(contentX, btnY, contentWidth,
            PetRequest.REQUEST_FOOD,
            "gui.renmevio.pet_request.food",
            "gui.renmevio.pet_request.food.tooltip");
        btnY += BUTTON_HEIGHT + BUTTON_SPACING;

        addRequestButton(contentX, btnY, contentWidth,
            PetRequest.REQUEST_SLEEP,
            "gui.renmevio.pet_request.sleep",
            "gui.renmevio.pet_request.sleep.tooltip");
        btnY += BUTTON_HEIGHT + BUTTON_SPACING;

        // Two buttons share a row with one spacing between them. For example, a content width of
        // 180 gives halfWidth 88, so the right button starts at contentX + 92 and ends at contentX
        // + 180. An odd remainder is dropped by integer division, which leaves the row one pixel
        // short.
        int halfWidth = (contentWidth - BUTTON_SPACING) / 2;

        // --- Walk modes ---
        Button walkPassiveBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.pet_request.walk_passive"),
            btn -> sendRequest(PetRequest.REQUEST_WALK_PASSIVE))
            .m_252987_(contentX, btnY, halfWidth, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.renmevio.pet_request.walk_passive.tooltip")))
            .m_253136_();
        m_142416_(walkPassiveBtn);

        Button walkActiveBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.pet_request.walk_active"),
            btn -> sendRequest(PetRequest.REQUEST_WALK_ACTIVE))
            .m_252987_(contentX + halfWidth + BUTTON_SPACING, btnY, halfWidth, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.renmevio.pet_request.walk_active.tooltip")))
            .m_253136_();
        m_142416_(walkActiveBtn);
        btnY += BUTTON_HEIGHT + BUTTON_SPACING;

        // --- Contextual actions ---
        Button tieBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.pet_request.tie"),
            btn -> sendRequest(PetRequest.REQUEST_TIE))
            .m_252987_(contentX, btnY, halfWidth, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.renmevio.pet_request.tie.tooltip")))
            .m_253136_();
        m_142416_(tieBtn);

        Button untieBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.pet_request.untie"),
            btn -> sendRequest(PetRequest.REQUEST_UNTIE))
            .m_252987_(contentX + halfWidth + BUTTON_SPACING, btnY, halfWidth, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.renmevio.pet_request.untie.tooltip")))
            .m_253136_();
        m_142416_(untieBtn);

        // --- Separator + End ---
        btnY += BUTTON_HEIGHT + BUTTON_SPACING + 10;
        // The extra 10 pixels added before this row open a gap that separates End from the pet
        // requests and place it at +141.
        addRequestButton(contentX, btnY, contentWidth,
            PetRequest.END_CONVERSATION,
            "gui.renmevio.pet_request.end",
            "gui.renmevio.pet_request.end.tooltip");
        // Another 10-pixel gap puts Cancel at +175, so with its 20-pixel height the column ends at
        // +195, inside the 220-pixel PANEL_HEIGHT.
        btnY += BUTTON_HEIGHT + BUTTON_SPACING + 10;

        // --- Cancel ---
        Button cancelBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.pet_request.cancel"),
            btn -> m_7379_())
            .m_252987_(contentX, btnY, contentWidth, BUTTON_HEIGHT)
            .m_253136_();
        // Cancel has no tooltip, and its action only closes the screen, so no packet is sent.
        m_142416_(cancelBtn);
    }

    /**
     * Full-width button whose press goes through sendRequest, so it both sends the given request
     * and closes the screen.
     */
    private void addRequestButton(int x, int y, int width,
            PetRequest request, String translationKey, String tooltipKey) {
        Button btn = Button.m_253074_(
            Component.m_237115_(translationKey),
            b -> sendRequest(request))
            .m_252987_(x, y, width, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_(tooltipKey)))
            .m_253136_();
        m_142416_(btn);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the title in COLOR_TITLE at MARGIN below the panel top, then the subtitle centred
        // on the panel at +22, above the first button row at +35.
        renderTitle(graphics, this.f_96539_, topPos + MARGIN, COLOR_TITLE);

        // Subtitle
        graphics.m_280653_(f_96547_,
            Component.m_237115_("gui.renmevio.pet_request.subtitle"),
            leftPos + panelWidth / 2, topPos + 22, COLOR_WHITE);
    }

    /**
     * Sends first and closes afterwards. Every request button, End conversation included, goes
     * through here, so each press sends one packet.
     */
    private void sendRequest(PetRequest request) {
        ModNetwork.sendToServer(new PacketPetRequest(entityId, request));
        m_7379_();
    }
}
