package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.trader.PacketBuyCaptive;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Screen for the Slave Trader NPC - Buy captured NPCs.
 *
 * <p>This screen allows players to buy captured NPC "slaves" from the trader.</p>
 *
 * <p>Design decisions:</p>
 * <ul>
 *   <li>50% screen width</li>
 *   <li>Buy button per row</li>
 *   <li>Price shown per captive</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public class SlaveTraderScreen extends BaseScreen {

    /** Entity ID of the trader */
    private final int traderEntityId;

    /** Display name of the trader */
    private final String traderName;

    /** List of captives available for purchase */
    private final List<CaptiveOffer> offers;

    // =========================================================================
    // DATA CLASS
    // =========================================================================

    /**
     * Represents a captive available for purchase.
     */
    public static class CaptiveOffer {
        /** Entity UUID of the captive */
        public final UUID captiveId;

        /** Display name of the captive */
        public final String captiveName;

        /** Price description (e.g., "50 Emeralds") */
        public final String priceDescription;

        /** Raw price amount */
        public final int priceAmount;

        /** Item ID for payment */
        public final String priceItemId;

        public CaptiveOffer(UUID captiveId, String captiveName,
                            String priceDescription, int priceAmount,
                            String priceItemId) {
            this.captiveId = captiveId;
            this.captiveName = captiveName;
            this.priceDescription = priceDescription;
            this.priceAmount = priceAmount;
            this.priceItemId = priceItemId;
        }
    }

    // =========================================================================
    // CONSTANTS
    // =========================================================================

    /** Height of each captive row */
    private static final int ROW_HEIGHT = 28;

    /** Width of the Buy button */
    private static final int BUY_BUTTON_WIDTH = 50;

    /** Height of the Buy button */
    private static final int BUY_BUTTON_HEIGHT = 18;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    /**
     * Create a new SlaveTraderScreen.
     *
     * @param traderEntityId Entity ID of the trader
     * @param traderName Display name of the trader
     * @param offers List of captive offers
     */
    public SlaveTraderScreen(int traderEntityId, String traderName,
                              List<CaptiveOffer> offers) {
        super(Component.m_237115_("gui.renmevio.slave_trader"));
        this.traderEntityId = traderEntityId;
        this.traderName = traderName;
        // A null list becomes an empty one, so the size and isEmpty checks below never need their
        // own null test, and the screen shows the no-captives message.
        this.offers = offers != null ? offers : new ArrayList<>();
    }

    // =========================================================================
    // SIZE OVERRIDES
    // =========================================================================

    @Override
    protected int getPreferredWidth() {
        return GuiLayoutConstants.getResponsiveWidth(
            this.f_96543_, 0.50f,
            320,
            400
        );
    }

    @Override
    protected int getPreferredHeight() {
        // At least one row is reserved even with no offers, so the empty message has room. For
        // example, 3 offers give 3 * 28 = 84, plus the base of 120 makes 204, capped at 400 and
        // floored at 180.
        int offerHeight = Math.max(1, offers.size()) * ROW_HEIGHT;
        int baseHeight = 120;
        return GuiLayoutConstants.getResponsiveHeight(
            this.f_96544_, 0.80f,
            180,
            Math.min(400, baseHeight + offerHeight)
        );
    }

    // =========================================================================
    // WIDGET INITIALIZATION
    // =========================================================================

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // This must stay equal to contentTop in the render method, or the Buy buttons drift off
        // the rows they belong to.
        int contentTop = topPos + 20 + 15;

        int centerX = leftPos + imageWidth / 2;

        // === OFFER ROWS ===
        int y = contentTop;
        for (int i = 0; i < offers.size(); i++) {
            CaptiveOffer offer = offers.get(i);

            // Buy button for this row
            int buttonX = leftPos + imageWidth - BUY_BUTTON_WIDTH - 15;
            // Centres the button vertically in its row: (28 - 18) / 2 = 5 px below the row top.
            int buttonY = y + (ROW_HEIGHT - BUY_BUTTON_HEIGHT) / 2;

            // The lambda captures this copy because the loop variable i is not effectively final.
            final int index = i;
            Button buyBtn = Button.m_253074_(
                Component.m_237115_("gui.renmevio.buy"),
                b -> onBuy(index)
            )
            .m_252987_(buttonX, buttonY, BUY_BUTTON_WIDTH, BUY_BUTTON_HEIGHT)
            .m_253136_();
            this.m_142416_(buyBtn);

            y += ROW_HEIGHT;
        }

        // === CLOSE BUTTON ===
        int closeY = topPos + imageHeight - 20 - 10;

        Button closeBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.close"),
            b -> this.m_7379_()
        )
        .m_252987_(centerX - 40, closeY, 80, 20)
        .m_253136_();
        this.m_142416_(closeBtn);
    }

    // =========================================================================
    // BUTTON HANDLERS
    // =========================================================================

    /**
     * Handle buy button.
     *
     * @param offerIndex Index of the offer being bought
     */
    private void onBuy(int offerIndex) {
        // An out-of-range index returns without sending anything or closing the screen.
        if (offerIndex < 0 || offerIndex >= offers.size()) return;

        final CaptiveOffer offer = offers.get(offerIndex);

        // UUID strings are always 36 characters, so taking the first 8 cannot throw.
        RenmeVioMod.LOGGER.info("[SlaveTraderScreen] Attempting to buy captive {} from trader {}",
            offer.captiveId.toString().substring(0, 8), traderEntityId);

        // Only the trader and captive IDs are sent. The price fields of the offer never leave the
        // client.
        ModNetwork.sendToServer(
            new PacketBuyCaptive(traderEntityId, offer.captiveId)
        );

        // Close screen
        this.m_7379_();
    }

    // =========================================================================
    // RENDERING
    // =========================================================================

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY,
                       float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        int contentTop = topPos + 20 + 15;

        int leftX = leftPos + 15;

        // === TRADER NAME ===
        graphics.m_280488_(this.f_96547_, traderName,
            leftX, topPos + 20 + 2, 0xFFFFFFFF);

        // === OFFERS ===
        if (offers.isEmpty()) {
            graphics.m_280430_(this.f_96547_,
                Component.m_237115_("gui.renmevio.no_captives_available")
                    .m_130940_(ChatFormatting.GRAY),
                leftX, contentTop + 10, 0xFFAAAAAA);
        } else {
            // Rows are drawn in list order with the same step as the buttons, so offer i lines up
            // with the button that calls onBuy(i).
            int y = contentTop;
            for (CaptiveOffer offer : offers) {
                renderOfferRow(graphics, offer, leftX, y);
                y += ROW_HEIGHT;
            }
        }
    }

    /**
     * Render a single offer row.
     */
    private void renderOfferRow(GuiGraphics graphics, CaptiveOffer offer,
                                 int x, int y) {
        // Captive name
        graphics.m_280488_(this.f_96547_, offer.captiveName,
            x, y + 2, 0xFFFFFFFF);

        // Price description
        graphics.m_280488_(this.f_96547_, offer.priceDescription,
            x, y + 14, 0xFFAAAAAA);
    }

    // =========================================================================
    // BEHAVIOR
    // =========================================================================

    @Override
    public boolean m_7043_() {
        return false;
    }
}
