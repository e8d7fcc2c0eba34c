/*
 * Shows a merchant's trades as a scrolling column of selectable rows and sends the chosen trade to
 * the server. Panel sizes and the scroll range are computed during setup. Each render first
 * repositions the rows for the current scroll offset and hides any row not wholly inside the list
 * area. The selected index is shared state: the inner row class reads it for highlighting, and the
 * Buy handler sends it in a purchase packet before closing the screen. The overridden close method
 * sends a close notice, so the server hears of every close through it, including after a purchase.
 * The player's gold is counted from the local inventory on each render.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.entities.MerchantTrade;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.merchant.PacketCloseMerchantScreen;
import com.renmevio.remake.network.merchant.PacketPurchaseTrade;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Merchant trading screen - uses base screen layout.
 *
 * Scrollable trade list with selection buttons.
 * Select a trade, then click "Buy" to purchase.
 */
@OnlyIn(Dist.CLIENT)
public class MerchantTradingScreen extends BaseScreen {

    private final UUID merchantUUID;
    private final List<MerchantTrade> trades;
    /**
     * Index into trades of the selected row, or -1 when nothing is selected. It is sent to the
     * server to identify the trade.
     */
    private int selectedTradeIndex = -1;

    private Button buyButton;
    private Button cancelButton;
    private static final int TRADE_BUTTON_HEIGHT = 30;
    private static final int TRADE_BUTTON_SPACING = 4;
    /**
     * Pixels the list is shifted up, kept between 0 and maxScrollOffset.
     */
    private int scrollOffset = 0;
    private int maxScrollOffset = 0;
    /**
     * Top and height of the visible list area, computed during setup and used by the reposition
     * step to decide which rows show.
     */
    private int tradeListStartY;
    private int tradeListHeight;

    public MerchantTradingScreen(UUID merchantUUID, List<MerchantTrade> trades) {
        super(Component.m_237115_("gui.renmevio.merchant.title"));
        this.merchantUUID = merchantUUID;
        this.trades = trades;
    }

    @Override
    protected int getPreferredWidth() {
        return GuiLayoutConstants.getResponsiveWidth(
            this.f_96543_,
            0.60f,
            320,
            500
        );
    }

    @Override
    protected int getPreferredHeight() {
        return GuiLayoutConstants.getResponsiveHeight(
            this.f_96544_,
            0.70f,
            300,
            450
        );
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Gold display (below title, always visible)
        int goldDisplayY = topPos + 25;

        // Trade list area starts below gold display
        tradeListStartY = goldDisplayY + 18;
        // Reserves 80 pixels of the panel for the header and the bottom buttons; the rest becomes
        // the list area.
        tradeListHeight = imageHeight - 80; // Space for buttons at bottom

        // Calculate max scroll offset
        int totalTradeListHeight =
            trades.size() * (TRADE_BUTTON_HEIGHT + TRADE_BUTTON_SPACING);
        // The scroll range is how far the rows overflow the area. Ten trades take 10 × 34 = 340
        // pixels, and a 300-pixel panel leaves a 220-pixel area, so the range is 120. A list that
        // fits gets 0.
        maxScrollOffset = Math.max(0, totalTradeListHeight - tradeListHeight);
        // Keeps any offset carried over from an earlier setup within the newly computed range.
        scrollOffset = Math.min(scrollOffset, maxScrollOffset);

        // Create trade selection buttons
        int tradeButtonWidth = imageWidth - 40;
        int tradeButtonX = leftPos + 20;

        for (int i = 0; i < trades.size(); i++) {
            final int tradeIndex = i;
            MerchantTrade trade = trades.get(i);

            // Each row carries its own index, which both the click handler and the reposition step
            // use.
            TradeButton button = new TradeButton(
                tradeButtonX,
                0, // Y set dynamically
                tradeButtonWidth,
                TRADE_BUTTON_HEIGHT,
                trade,
                tradeIndex,
                btn -> onTradeClicked(tradeIndex)
            );
            this.m_142416_(button);
        }

        // Bottom buttons
        int buttonY = topPos + imageHeight - 20 - 10;
        int buttonSpacing = 10;
        // Two 120-wide buttons plus the gap make 250 pixels, which are centred in the panel.
        int totalButtonWidth = 240 + buttonSpacing;
        int buttonStartX = leftPos + (imageWidth - totalButtonWidth) / 2;

        buyButton = Button.m_253074_(Component.m_237115_("gui.renmevio.merchant.buy"), b -> onBuyClicked())
            .m_252987_(buttonStartX, buttonY, 120, 20)
            .m_253136_();
        // Enabled here only when a trade is already selected; otherwise set by onTradeClicked.
        buyButton.f_93623_ = selectedTradeIndex >= 0; // Disabled until selection
        this.m_142416_(buyButton);

        cancelButton = Button.m_253074_(Component.m_237115_("gui.renmevio.cancel"), b -> this.m_7379_())
            .m_252987_(buttonStartX + 120 + buttonSpacing, buttonY, 120, 20)
            .m_253136_();
        this.m_142416_(cancelButton);
    }

    private void onTradeClicked(int index) {
        selectedTradeIndex = index;
        // Any selection enables Buy; the index is checked again when buying.
        buyButton.f_93623_ = true; // Enable buy button
    }

    private void onBuyClicked() {
        // Sends nothing if the index is outside the list.
        if (selectedTradeIndex >= 0 && selectedTradeIndex < trades.size()) {
            // Send purchase packet to server
            ModNetwork.sendToServer(
                new PacketPurchaseTrade(merchantUUID, selectedTradeIndex)
            );
            // Close screen
            this.m_7379_();
        }
    }

    /**
     * Cancel, a purchase and other close requests all pass through here, so the close notice goes
     * out first. After a purchase it follows the purchase packet.
     */
    @Override
    public void m_7379_() {
        // Notify server that screen is closed
        ModNetwork.sendToServer(new PacketCloseMerchantScreen(merchantUUID));
        super.m_7379_();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Only scroll when the trade list overflows
        if (maxScrollOffset > 0) {
            // Each scroll unit moves 20 pixels, and a positive delta lowers the offset toward the
            // top of the list. Offset 30 with delta 1 becomes 10, and one more unit clamps at 0.
            int scrollAmount = (int) (delta * 20);
            scrollOffset = Math.max(
                0,
                Math.min(maxScrollOffset, scrollOffset - scrollAmount)
            );
            return true;
        }
        // When the list fits, scrolling is left to the base handling.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        // Reposition trade buttons for the current scroll offset
        updateTradeButtonPositions();

        // Rows must be repositioned before the base render draws the widgets, or they would draw
        // at the old offset or at their placeholder y of 0.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Render centered title
        graphics.m_280653_(
            this.f_96547_,
            this.f_96539_,
            leftPos + imageWidth / 2,
            topPos + 8,
            0xFF2196F3
        );

        // Render gold display (always visible, below title)
        Player player = Minecraft.m_91087_().f_91074_;
        // Skips the gold line when no local player is present.
        if (player != null) {
            // Counted from the inventory on every render, so the figures update while the screen
            // is open.
            int goldIngots = countItemInInventory(player, Items.f_42417_);
            int goldNuggets = countItemInInventory(
                player,
                Items.f_42587_
            );

            Component goldText = Component.m_237113_("Your Gold: ")
                .m_7220_(
                    Component.m_237113_(goldIngots + "x ").m_130938_(style ->
                        style.m_178520_(0xFFFFD700)
                    )
                )
                .m_7220_(Component.m_237113_("⚜ ").m_130938_(style ->
                    style.m_178520_(0xFFFFD700)
                ))
                .m_7220_(
                    Component.m_237113_("+ " + goldNuggets + "x ").m_130938_(
                        style -> style.m_178520_(0xFFFFA500)
                    )
                )
                .m_7220_(Component.m_237113_("✦").m_130938_(style ->
                    style.m_178520_(0xFFFFA500)
                ));

            graphics.m_280653_(
                this.f_96547_,
                goldText,
                leftPos + imageWidth / 2,
                topPos + 25,
                0xFFFFFFFF
            );
        }
    }

    /**
     * Update trade button positions based on scroll offset.
     */
    private void updateTradeButtonPositions() {
        int tradeButtonWidth = imageWidth - 40;
        int tradeButtonX = leftPos + 20;

        // Update position for each trade button
        for (int i = 0; i < this.f_169369_.size(); i++) {
            if (this.f_169369_.get(i) instanceof TradeButton tradeButton) {
                int tradeIndex = tradeButton.getTradeIndex();
                // A row's position comes from its index, so index 3 with offset 40 sits 3 × 34 −
                // 40 = 62 pixels below the list top.
                int y =
                    tradeListStartY +
                    tradeIndex * (TRADE_BUTTON_HEIGHT + TRADE_BUTTON_SPACING) -
                    scrollOffset;

                tradeButton.m_264152_(tradeButtonX, y);

                // Hide buttons outside visible area
                boolean isVisible =
                    y >= tradeListStartY &&
                    y + TRADE_BUTTON_HEIGHT <= tradeListStartY + tradeListHeight;
                // Only rows wholly inside the area are shown; a row cut by either edge is hidden
                // entirely.
                tradeButton.f_93624_ = isVisible;
            }
        }
    }

    /**
     * Count total items of a specific type in player inventory.
     */
    private int countItemInInventory(Player player, Item item) {
        int count = 0;
        // Adds up the sizes of every matching stack in f_35974_, so several partial stacks count
        // together.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    // ===== CUSTOM TRADE BUTTON CLASS =====

    /**
     * Custom button for trade selection.
     * Displays item, long name, and price.
     */
    private class TradeButton extends Button {

        /**
         * The row's trade, used only for drawing; the purchase is identified by tradeIndex.
         */
        private final MerchantTrade trade;
        private final int tradeIndex;

        public TradeButton(
            int x,
            int y,
            int width,
            int height,
            MerchantTrade trade,
            int tradeIndex,
            OnPress onPress
        ) {
            // Built with an empty label because the row draws its own contents.
            super(x, y, width, height, Component.m_237119_(), onPress, f_252438_);
            this.trade = trade;
            this.tradeIndex = tradeIndex;
        }

        public int getTradeIndex() {
            return tradeIndex;
        }

        @Override
        public void m_87963_(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float partialTick
        ) {
            // Reads the outer screen's selection, so each row can highlight itself without holding
            // selection state of its own.
            boolean selected = (tradeIndex == selectedTradeIndex);
            boolean hovered = this.m_274382_();

            // Background
            int bgColor = selected ? 0xFF8B4513 : (hovered ? 0xFF777777 : 0xFF3D3D3D);
            // Selection takes priority over hover for the background colour.
            graphics.m_280509_(
                this.m_252754_(),
                this.m_252907_(),
                this.m_252754_() + this.f_93618_,
                this.m_252907_() + this.f_93619_,
                bgColor
            );

            // Border
            int borderColor = selected ? 0xFFCD853F : 0xFF4A4A4A;
            // The border is four 1-pixel fills, one along each edge, drawn in the selection colour
            // when the row is selected.
            graphics.m_280509_(
                this.m_252754_(),
                this.m_252907_(),
                this.m_252754_() + this.f_93618_,
                this.m_252907_() + 1,
                borderColor
            ); // Top
            graphics.m_280509_(
                this.m_252754_(),
                this.m_252907_() + this.f_93619_ - 1,
                this.m_252754_() + this.f_93618_,
                this.m_252907_() + this.f_93619_,
                borderColor
            ); // Bottom
            graphics.m_280509_(
                this.m_252754_(),
                this.m_252907_(),
                this.m_252754_() + 1,
                this.m_252907_() + this.f_93619_,
                borderColor
            ); // Left
            graphics.m_280509_(
                this.m_252754_() + this.f_93618_ - 1,
                this.m_252907_(),
                this.m_252754_() + this.f_93618_,
                this.m_252907_() + this.f_93619_,
                borderColor
            ); // Right

            // Item icon (left side)
            ItemStack itemStack = trade.getItem();
            // The icon sits at the left, and the name and price text start 28 pixels in, to its
            // right.
            graphics.m_280480_(itemStack, this.m_252754_() + 5, this.m_252907_() + 7);

            // Item long name (human-readable)
            Component itemName = trade.getItemName();
            // Cuts the name to the row width minus 140 pixels, so long names are trimmed instead
            // of overrunning the row.
            String itemText = MerchantTradingScreen.this.f_96547_.m_92834_(
                itemName.getString(),
                this.f_93618_ - 140
            );
            graphics.m_280488_(
                MerchantTradingScreen.this.f_96547_,
                itemText,
                this.m_252754_() + 28,
                this.m_252907_() + 5,
                0xFFFFFFFF
            );

            // Price (below item name)
            Component priceText = trade.getPriceDisplay();
            // The price sits on a second line, 12 pixels below the name.
            graphics.m_280430_(
                MerchantTradingScreen.this.f_96547_,
                priceText,
                this.m_252754_() + 28,
                this.m_252907_() + 17,
                0xFFAAAAAA
            );
        }
    }
}
