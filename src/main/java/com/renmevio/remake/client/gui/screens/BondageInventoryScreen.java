/*
 * Builds a client-only panel with an auto-rotating preview of the local player beside one row per
 * bondage item type, and lets the player remove or adjust worn items. m_7856_ sizes everything
 * from the panel bounds held in BaseScreen's fields, creating slot rows whose item suppliers read
 * PlayerBindState each time they are asked. Each m_86600_ call works out again which rows show a
 * remove button, and each m_88315_ call draws resistance text while isRenmeVio is true. Removal
 * requests go to the server as PacketRemoveSelfItem, and adjustments open AdjustmentScreen.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.client.gui.widgets.BondageSlotWidget;
import com.renmevio.remake.client.gui.widgets.EntityPreviewWidget;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IHasResistance;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.item.PacketRemoveSelfItem;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Bondage inventory screen.
 * 3D entity preview on the left, one BondageSlotWidget per bondage slot on the right.
 */
@OnlyIn(Dist.CLIENT)
public class BondageInventoryScreen extends BaseScreen {

    /**
     * Preview of the local player. Its bounds also place the adjust button, so it must be created
     * before that button.
     */
    private EntityPreviewWidget preview;
    /**
     * One widget per entry of the type array in initSlots, in the same order. It stays null until
     * initSlots runs, which updateRemoveButtons checks for.
     */
    private BondageSlotWidget[] slotWidgets;
    private Button adjustButton;
    private Button closeButton;

    /**
     * Create a new BondageInventoryScreen.
     * Uses responsive sizing that adapts to window size.
     */
    public BondageInventoryScreen() {
        super(Component.m_237115_("gui.renmevio.bondage_inventory"));
    }

    @Override
    protected int getPreferredWidth() {
        // 50% of screen, min 320, max 450
        return GuiLayoutConstants.getResponsiveWidth(this.f_96543_, 0.5f, 320, 450);
    }

    @Override
    protected int getPreferredHeight() {
        // 60% of screen, min 250, max 350
        return GuiLayoutConstants.getResponsiveHeight(this.f_96544_, 0.6f, 250, 350);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Calculate dynamic layout based on panel size
        int totalWidth = imageWidth - 16;
        // Height left for content after 20 at the top, 20 at the bottom and 16 of padding are
        // taken off; imageHeight 300 gives 244.
        int totalHeight = imageHeight - 20 - 20 - 16;

        // Content starts 4 pixels below a 20-pixel band at the top of the panel.
        int contentY = topPos + 20 + 4;

        // Split: 35% preview, 65% slots
        int previewWidth = (int)(totalWidth * 0.35f);
        // The 8 subtracted is the gap between preview and slot column; imageWidth 400 gives
        // totalWidth 384, previewWidth 134 and slotsWidth 242.
        int slotsWidth = totalWidth - previewWidth - 8;
        int previewX = leftPos + 8;
        int slotsX = previewX + previewWidth + 8;

        // === Entity Preview ===
        this.preview = new EntityPreviewWidget(
                previewX,
                contentY,
                previewWidth,
                totalHeight - 20 - 4,
                f_96541_.f_91074_
        );
        // The preview is 24 shorter than the content area so the 20-pixel adjust button and a
        // 4-pixel gap fit beneath it.
        this.preview.setAutoRotate(true);
        this.preview.setAutoRotateSpeed(0.5f);
        // Passed to m_142416_ like every slot row and button below.
        this.m_142416_(this.preview);

        // === Slot Stacks ===
        initSlots(slotsX, contentY, slotsWidth, totalHeight);

        // === Adjustment Button (directly below the preview) ===
        int buttonY = this.preview.m_252907_() + this.preview.m_93694_() + 4;
        // The button's y comes from the preview's m_252907_ and m_93694_ values plus 4, so it sits
        // under the preview. Its click goes through openAdjustmentScreen, which checks
        // AdjustmentScreen.canOpen again.
        this.adjustButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.adjust"),
                btn -> openAdjustmentScreen()
            )
            .m_252987_(this.preview.m_252754_(), buttonY, previewWidth, 20)
            .m_253136_();
        this.m_142416_(this.adjustButton);
        // Must follow the button's creation, since it writes into adjustButton. m_86600_ does not
        // call it, so the enabled state stays as computed when the widgets were last built.
        updateAdjustButton();

        // === Close Button (centered, standard width for readability) ===
        int closeButtonWidth = 160;
        // Centred: with imageWidth 400 the 160-wide button starts 120 pixels in.
        int closeButtonX = leftPos + (imageWidth - closeButtonWidth) / 2;
        int closeButtonY = topPos + imageHeight - 20 - 6;
        this.closeButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.close"),
                btn -> m_7379_()
            )
            .m_252987_(closeButtonX, closeButtonY, closeButtonWidth, 20)
            .m_253136_();
        this.m_142416_(this.closeButton);
    }

    private void initSlots(int x, int y, int width, int totalHeight) {
        // Fixed row order. The array length sets both the number of rows and each row's height.
        BondageItemType[] itemTypes = {BondageItemType.BIND, BondageItemType.GAG, BondageItemType.BLINDFOLD,
                BondageItemType.COLLAR, BondageItemType.EARPLUGS, BondageItemType.CLOTHES, BondageItemType.MITTENS};
        slotWidgets = new BondageSlotWidget[itemTypes.length];

        // Rows share totalHeight but are capped at 24. totalHeight 244 over 7 rows gives 34 - 2 =
        // 32, capped to 24, while 150 gives 21 - 2 = 19.
        int slotHeight = Math.min(24, (totalHeight / itemTypes.length) - 2);
        int spacing = 2;

        for (int i = 0; i < itemTypes.length; i++) {
            // type is captured per iteration, so each row's supplier queries its own slot on every
            // call and the row follows the worn item without a rebuild.
            BondageItemType type = itemTypes[i];
            // Each row starts slotHeight plus 2 below the previous one; with 24-pixel rows the
            // seventh starts 156 below y.
            int slotY = y + (i * (slotHeight + spacing));

            // Create widget with supplier
            BondageSlotWidget slot = new BondageSlotWidget(
                x, slotY, width, slotHeight,
                type,
                () -> getItemForSlot(type)
            );

            // Configure optional features
            if (type == BondageItemType.GAG || type == BondageItemType.BLINDFOLD) {
                // Only gag and blindfold rows get an adjust button, and it opens the same
                // AdjustmentScreen as the main adjust button.
                slot.setShowAdjustButton(true);
                slot.setOnAdjustClick(this::onAdjustClicked);
            }

            // Every row gets the remove callback. Whether its button is visible is decided on each
            // m_86600_ call by updateRemoveButtons.
            slot.setOnRemoveClick(this::onRemoveClicked);

            slotWidgets[i] = slot;
            this.m_142416_(slot);
        }
    }

    /**
     * Get the ItemStack for a slot type from the local player's PlayerBindState.
     */
    private ItemStack getItemForSlot(BondageItemType type) {
        Player player = f_96541_.f_91074_;
        // With no local player or no bind state every row receives ItemStack.f_41583_.
        if (player == null) return ItemStack.f_41583_;

        var cap = PlayerBindState.getInstance(player);
        if (cap == null) return ItemStack.f_41583_;

        // Each type maps to the matching getCurrent accessor of PlayerBindState.
        return switch (type) {
            case BIND -> cap.getCurrentBind();
            case GAG -> cap.getCurrentGag();
            case BLINDFOLD -> cap.getCurrentBlindfold();
            case COLLAR -> cap.getCurrentCollar();
            case EARPLUGS -> cap.getCurrentEarplugs();
            case CLOTHES -> cap.getCurrentClothes();
            case MITTENS -> cap.getCurrentMittens();
        };
    }

    /**
     * The row argument is ignored, so gag and blindfold rows act the same.
     */
    private void onAdjustClicked(BondageSlotWidget slot) {
        openAdjustmentScreen();
    }

    /**
     * Checked again at click time: nothing is sent when m_41619_ is true or an ILockable item
     * reports locked. The isRenmeVio and mittens rules are not checked here; they only hide the
     * button.
     */
    private void onRemoveClicked(BondageSlotWidget slot) {
        BondageItemType type = slot.getSlotType();
        ItemStack item = slot.getItem();

        // Check if locked and cannot be removed
        if (item.m_41619_()) return;
        if (item.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(item)) return;
        }

        // Send removal packet for ALL item types
        ModNetwork.sendToServer(new PacketRemoveSelfItem(type));
    }

    private void openAdjustmentScreen() {
        // Checked again because the adjust button's enabled flag is only computed at layout time.
        if (AdjustmentScreen.canOpen()) {
            f_96541_.m_91152_(new AdjustmentScreen());
        }
    }

    private void updateAdjustButton() {
        // Copies AdjustmentScreen.canOpen into the button's f_93623_.
        adjustButton.f_93623_ = AdjustmentScreen.canOpen();
    }


    @Override
    public void m_86600_() {
        super.m_86600_();
        // Remove buttons are recomputed here, so bind-state changes show while the screen stays
        // open.
        updateRemoveButtons();
    }

    /**
     * Updates the removal buttons.
     *
     * Rules:
     * - Tied up = NO removal allowed
     * - Mittens active = Block removal EXCEPT Mittens slot
     * - Normal case = Allow removal
     * - Locked items cannot be removed
     */
    private void updateRemoveButtons() {
        Player player = f_96541_.f_91074_;
        // The slotWidgets check covers calls made before the rows exist.
        if (player == null || slotWidgets == null) return;

        var cap = PlayerBindState.getInstance(player);
        if (cap == null) return;

        boolean isHandcuffed = cap.isRenmeVio();
        boolean hasMittens = cap.hasMittens();

        for (BondageSlotWidget slot : slotWidgets) {
            BondageItemType type = slot.getSlotType();
            ItemStack item = slot.getItem();

            boolean isMittensSlot = (type == BondageItemType.MITTENS);
            // isRenmeVio hides every remove button. Otherwise worn mittens leave only the mittens
            // row removable, and with neither, every filled row is. With mittens and a gag worn,
            // the gag row is hidden and the mittens row is shown unless locked.
            boolean shouldShow = !isHandcuffed && (!hasMittens || isMittensSlot);

            if (shouldShow && !item.m_41619_()) {
                boolean isLocked = item.m_41720_() instanceof ILockable lockable
                        && lockable.isLocked(item);
                // A locked item hides the button even where the rules above allow removal.
                slot.setShowRemoveButton(!isLocked);
            } else {
                slot.setShowRemoveButton(false);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn after super so the text lies over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Render resistance info (if tied up)
        var cap = PlayerBindState.getInstance(f_96541_.f_91074_);

        // Shown only while isRenmeVio is true, the same state that hides every remove button.
        if (cap != null && cap.isRenmeVio()) {
            renderResistanceInfo(graphics, cap);
        }
    }

    private void renderResistanceInfo(GuiGraphics graphics,
            PlayerBindState cap) {
        ItemStack bindStack = cap.getCurrentBind();
        if (bindStack.m_41619_()) return;

        if (bindStack.m_41720_() instanceof IHasResistance iHas) {
            int current = iHas.getCurrentResistance(bindStack, f_96541_.f_91074_);
            int max = iHas.getBaseResistance(f_96541_.f_91074_);

            String txt = "Resistance: " + current + "/" + max;
            // Red when current is below 30% of max, else green; with max 100, 29 is red and 30 is
            // green.
            int color = current < (max * 0.3) ? 0xFFF44336 : 0xFF4CAF50;

            // The text is placed at imageHeight - 36 from the top, 10 pixels above the close
            // button's top edge at imageHeight - 26.
            graphics.m_280137_(f_96547_, txt,
                    leftPos + imageWidth / 2, // Centered horizontally
                    topPos + imageHeight - 20 - 16, // Just above close button
                    color);
        }
    }

    /**
     * A static check that needs no instance: true whenever Minecraft.m_91087_() has a non-null
     * f_91074_, the same field getItemForSlot reads.
     */
    public static boolean canOpen() {
        return Minecraft.m_91087_().f_91074_ != null;
    }
}
