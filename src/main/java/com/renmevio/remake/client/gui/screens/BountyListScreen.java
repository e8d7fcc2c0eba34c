package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.bounty.Bounty;
import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.client.gui.widgets.BountyEntryWidget;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.bounty.PacketDeleteBounty;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Bounty List Screen
 * Display list of active bounties with delete option.
 *
 * Responsive design: adapts to different window sizes.
 */
@OnlyIn(Dist.CLIENT)
public class BountyListScreen extends BaseScreen {

    /**
     * The caller's list is kept and mutated by onDeleteClicked, so it must support remove.
     */
    private final List<Bounty> bounties;
    /**
     * Only decides whether the delete button is enabled on this client.
     */
    private final boolean isAdmin;

    private BountyList bountyList;
    private Button closeButton;
    private Button deleteButton;

    /**
     * Create a BountyListScreen.
     *
     * @param bounties The list of bounties to display
     * @param isAdmin  Whether the current player is an admin
     */
    public BountyListScreen(List<Bounty> bounties, boolean isAdmin) {
        super(Component.m_237115_("gui.renmevio.bounties.title"));
        this.bounties = bounties;
        this.isAdmin = isAdmin;
    }

    @Override
    protected int getPreferredWidth() {
        // 70% of screen, min 350, max 500
        return GuiLayoutConstants.getResponsiveWidth(this.f_96543_, 0.7f, 350, 500);
    }

    @Override
    protected int getPreferredHeight() {
        // 80% of screen, min 250, max 400
        return GuiLayoutConstants.getResponsiveHeight(this.f_96544_, 0.8f, 250, 400);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int listTop = topPos + 20 + 20;
        int listBottom = topPos + imageHeight - 40 - 20;
        // The list spans topPos + 40 to the panel bottom - 60; with imageHeight 250 that is 150
        // px. Delete sits 10 px below it and close 24 px lower, ending 6 px above the panel
        // bottom.
        int listHeight = listBottom - listTop;

        bountyList = new BountyList(f_96541_, imageWidth - 20,
            listHeight, listTop, listBottom);
        // Places the list with 10 px margins on both sides, because its width is imageWidth - 20.
        bountyList.m_93507_(leftPos + 10);

        for (Bounty bounty : bounties) {
            bountyList.addEntryPublic(new BountyEntryWidget(bounty, this::onEntrySelected));
        }
        this.m_142416_(bountyList);

        // Bottom buttons
        int buttonWidth = 160;
        int buttonX = leftPos + (imageWidth - buttonWidth) / 2;
        int buttonY = listBottom + 10;

        deleteButton = Button.m_253074_(
            Component.m_237115_("gui.renmevio.bounties.delete"),
            btn -> onDeleteClicked()
        ).m_252987_(buttonX, buttonY, buttonWidth, 20).m_253136_();
        // Stays disabled until an entry is selected and passes the ownership check.
        deleteButton.f_93623_ = false; // Disabled by default
        this.m_142416_(deleteButton);

        closeButton = Button.m_253074_(
            Component.m_237115_("gui.renmevio.close"),
            btn -> m_7379_()
        ).m_252987_(buttonX, buttonY + 20 + 4,
            buttonWidth, 20).m_253136_();
        this.m_142416_(closeButton);
    }

    private void onEntrySelected(BountyEntryWidget entry) {
        bountyList.m_6987_(entry);
        updateDeleteButton();
    }

    private void updateDeleteButton() {
        BountyEntryWidget selected = bountyList.m_93511_();
        if (selected == null) {
            deleteButton.f_93623_ = false;
            return;
        }

        Bounty bounty = selected.getBounty();
        if (f_96541_.f_91074_ == null) {
            deleteButton.f_93623_ = false;
            return;
        }

        UUID playerId = f_96541_.f_91074_.m_20148_();
        // Can delete if: is client (creator) OR is admin
        deleteButton.f_93623_ = isAdmin || bounty.isClient(playerId);

        // Update selection state
        for (BountyEntryWidget widget : bountyList.m_6702_()) {
            widget.setSelected(widget == selected);
        }
    }

    private void onDeleteClicked() {
        BountyEntryWidget selected = bountyList.m_93511_();
        if (selected == null) return;

        Bounty bounty = selected.getBounty();

        // Send delete packet to server
        ModNetwork.sendToServer(new PacketDeleteBounty(bounty.getId()));

        // Remove from local list immediately
        bounties.remove(bounty);
        // The local list is updated without waiting for a server reply, so the count and the empty
        // message change at once.
        bountyList.removeEntryPublic(selected);
        bountyList.m_6987_(null);
        // Selection was just cleared, so this disables the delete button.
        updateDeleteButton();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Show bounty count at top-left of the content area
        String countText = bounties.size() + " bounti" + (bounties.size() != 1 ? "es" : "y");
        graphics.m_280488_(f_96547_, countText,
            leftPos + 8, topPos + 20 + 2,
            0xFFAAAAAA);

        // Empty message if no bounties
        if (bounties.isEmpty()) {
            graphics.m_280653_(f_96547_,
                Component.m_237115_("gui.renmevio.bounties.noEntries"),
                leftPos + imageWidth / 2, topPos + imageHeight / 2,
                0xFF666666);
        }

        // Render tooltip for hovered entry
        BountyEntryWidget hovered = bountyList.getEntryAtPositionPublic(mouseX, mouseY);
        // Null when the mouse is not over an entry.
        if (hovered != null) {
            graphics.m_280153_(f_96547_, hovered.getBounty().getReward(), mouseX, mouseY);
        }
    }

    /**
     * Custom bounty list that provides public access to protected methods.
     */
    class BountyList extends ContainerObjectSelectionList<BountyEntryWidget> {
        public BountyList(Minecraft minecraft, int width, int height, int top, int bottom) {
            // Each entry row is 55 px tall.
            super(minecraft, width, height, top, bottom, 55);
            this.f_93394_ = false; // Remove background
            this.m_93488_(false);  // No render background
            this.m_93496_(false);  // No render header/footer separators
        }

        public void addEntryPublic(BountyEntryWidget entry) {
            this.m_7085_(entry);
        }

        public void removeEntryPublic(BountyEntryWidget entry) {
            this.m_93502_(entry);
        }

        public BountyEntryWidget getEntryAtPositionPublic(double x, double y) {
            return super.m_93412_(x, y);
        }

        @Override
        public int m_5759_() {
            return this.f_93388_ - 20; // Leave margin for scrollbar
        }

        @Override
        protected int m_5756_() {
            return this.getLeft() + this.f_93388_ - 6; // Scrollbar at right edge
        }

        /**
         * The right edge is derived from the current width, so this must run after the width is
         * set in the constructor.
         */
        public void m_93507_(int left) {
            this.f_93393_ = left; // Left edge
            this.f_93392_ = left + this.f_93388_; // Right edge
        }

        @Override
        public int m_5747_() {
            // Uses the same leftPos + 10 that init passes to m_93507_; keep both in step.
            return BountyListScreen.this.leftPos + 10; // Entry rendering start X
        }
    }
}
