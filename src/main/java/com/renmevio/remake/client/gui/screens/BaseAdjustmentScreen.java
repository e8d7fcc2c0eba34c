package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.widgets.AdjustmentSlider;
import com.renmevio.remake.client.gui.widgets.EntityPreviewWidget;
import com.renmevio.remake.items.base.AdjustmentHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Base Adjustment Screen - Common logic for gag/blindfold adjustment GUIs.
 *
 * <p>Subclasses implement:
 * - {@link #getTargetEntity()} - Entity to preview
 * - {@link #getGag()} - Current gag ItemStack
 * - {@link #getBlindfold()} - Current blindfold ItemStack
 * - {@link #sendAdjustment(Mode, float, float)} - Send changes to server
 * - {@link #getExtraInfo()} - Extra info text (optional)</p>
 */
@OnlyIn(Dist.CLIENT)
public abstract class BaseAdjustmentScreen extends BaseScreen {

    // =========================================================================
    // ENUMS
    // =========================================================================

    /**
     * Adjustment mode - which item(s) to adjust.
     */
    protected enum Mode {
        /**
         * GAG is the starting mode. The init step moves to BLINDFOLD only when there is a
         * blindfold but no gag.
         */
        GAG,
        BLINDFOLD,
        /**
         * BOTH writes the same position and scale to each item present. Its displayed values come
         * from the gag, or from the blindfold when there is no gag.
         */
        BOTH
    }

    // =========================================================================
    // STATE
    // =========================================================================

    protected Mode currentMode = Mode.GAG;
    /**
     * Position offset within the slider range of -4 to 4. The "0" button resets it to 0.
     */
    protected float currentValue = 0.0f;
    /**
     * Scale factor, kept between 0.5 and 2.0 by applyScale. 1.0 is the default and the "1x"
     * target.
     */
    protected float currentScaleValue = 1.0f;

    // =========================================================================
    // WIDGETS
    // =========================================================================

    /** Entity preview widget on the left */
    protected EntityPreviewWidget preview;

    /** Vertical slider on the right */
    protected AdjustmentSlider slider;

    // Mode tabs
    protected Button gagButton;
    protected Button blindfoldButton;
    protected Button bothButton;

    // Action buttons
    protected Button resetButton;
    protected Button decrementButton;
    protected Button incrementButton;

    // Scale buttons
    protected Button scaleDecrementButton;
    protected Button scaleIncrementButton;
    protected Button scaleResetButton;

    // Done button
    protected Button doneButton;

    // Colors
    private static final int TAB_SELECTED = 0xFF8B4513;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    protected BaseAdjustmentScreen(Component title) {
        super(title);
    }

    // =========================================================================
    // LAYOUT
    // =========================================================================

    @Override
    protected int getPreferredWidth() {
        return 320;
    }

    @Override
    protected int getPreferredHeight() {
        return 290;
    }

    // =========================================================================
    // ABSTRACT METHODS
    // =========================================================================

    /**
     * Get the entity to preview in the left panel.
     * @return The entity to render
     */
    protected abstract LivingEntity getTargetEntity();

    /**
     * Get the current gag ItemStack.
     * @return The gag ItemStack or an empty stack
     */
    protected abstract ItemStack getGag();

    /**
     * Get the current blindfold ItemStack.
     * @return The blindfold ItemStack or an empty stack
     */
    protected abstract ItemStack getBlindfold();

    /**
     * Send adjustment to server.
     *
     * @param mode Which item(s) to adjust
     * @param value New position adjustment (-4 to +4)
     * @param scale New scale factor (0.5 to 2.0)
     */
    protected abstract void sendAdjustment(Mode mode, float value, float scale);

    /**
     * Get extra info text to display below the title.
     * Override if additional info is needed.
     * @return Extra info text or null if none
     */
    protected String getExtraInfo() {
        return null;
    }

    // =========================================================================
    // INITIALIZATION
    // =========================================================================

    @Override
    protected void m_7856_() {
        // The super call sets leftPos, topPos, imageWidth and imageHeight, and every setup step
        // below reads them. It must run first.
        super.m_7856_();

        // Auto-select mode based on available items
        if (getGag().m_41619_() && !getBlindfold().m_41619_()) {
            // Switches only when the gag slot is empty and a blindfold exists, so the first tab
            // shown has an item.
            currentMode = Mode.BLINDFOLD;
        }

        // Load current values from the selected item
        loadCurrentValue();

        // Setup components
        setupPreview();
        // Must follow loadCurrentValue, because the slider is built with currentValue as its
        // starting position.
        setupSlider();
        setupModeTabs();
        // Order matters. The action row is placed under gagButton, and the scale row under
        // incrementButton, so each call reads a field set by the one before.
        setupActionButtons();
        setupScaleButtons();
        setupDoneButton();

        // Update enabled states
        updateButtonStates();
    }

    /**
     * Setup the entity preview widget on the left panel.
     */
    private void setupPreview() {
        int previewX = leftPos + 16;
        // 20 px title band plus an 8 px gap.
        int previewY = topPos + 20 + 8; // After title
        int previewWidth = 120;
        int previewHeight = 140;

        LivingEntity entity = getTargetEntity();
        if (entity != null) {
            preview = new EntityPreviewWidget(
                previewX, previewY,
                previewWidth, previewHeight,
                entity
            );
            // Disable auto-rotation
            preview.setAutoRotate(false);
            m_142416_(preview);
        }
    }

    /**
     * Setup the vertical adjustment slider.
     */
    private void setupSlider() {
        int sliderWidth = 40;
        // Right-aligned with a 26 px inset. In the 320 px panel that gives leftPos + 254.
        int sliderX = leftPos + imageWidth - sliderWidth - 16 - 10;
        int sliderY = topPos + 20 + 8;
        int sliderHeight = AdjustmentSlider.getRecommendedHeight(120);

        slider = new AdjustmentSlider(
            sliderX, sliderY,
            sliderWidth, sliderHeight,
            -4.0f,
            4.0f,
            currentValue,
            this::onSliderChanged
        );
        m_142416_(slider);
    }

    /**
     * Setup mode tab buttons.
     */
    private void setupModeTabs() {
        // Below the 140 px preview with a 10 px gap: topPos + 170.
        int tabY = topPos + 20 + 140 + 10;
        int tabWidth = 60;
        // Three 60 px tabs plus gaps: 188 px. Centred in 320 px, they start at leftPos + 66.
        int totalTabsWidth = tabWidth * 3 + 8;
        int tabStartX = leftPos + (imageWidth - totalTabsWidth) / 2;

        gagButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.tab.gag"),
                b -> setMode(Mode.GAG)
            )
            .m_252987_(tabStartX, tabY, tabWidth, 20)
            .m_253136_();
        m_142416_(gagButton);

        blindfoldButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.tab.blindfold"),
                b -> setMode(Mode.BLINDFOLD)
            )
            .m_252987_(tabStartX + tabWidth + 4, tabY, tabWidth, 20)
            .m_253136_();
        m_142416_(blindfoldButton);

        bothButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.tab.both"),
                b -> setMode(Mode.BOTH)
            )
            .m_252987_(tabStartX + (tabWidth + 4) * 2, tabY, tabWidth, 20)
            .m_253136_();
        m_142416_(bothButton);
    }

    /**
     * Setup action buttons (Reset, -0.25, +0.25).
     */
    private void setupActionButtons() {
        // 4 px below the 20 px tab row.
        int actionY = gagButton.m_252907_() + 20 + 4;
        int buttonWidth = 45;
        // 3 × 45 + 8 = 143 px. (320 − 143) / 2 rounds down to an 88 px offset.
        int totalWidth = buttonWidth * 3 + 8;
        int actionStartX = leftPos + (imageWidth - totalWidth) / 2;

        resetButton = Button.m_253074_(
                Component.m_237113_("0"),
                b -> resetValue()
            )
            .m_252987_(actionStartX, actionY, buttonWidth, 20)
            .m_253136_();
        m_142416_(resetButton);

        // The slider makes the step itself, so the label text does not set the step size.
        decrementButton = Button.m_253074_(
                Component.m_237113_("-0.25"),
                b -> slider.decrement()
            )
            .m_252987_(actionStartX + buttonWidth + 4, actionY, buttonWidth, 20)
            .m_253136_();
        m_142416_(decrementButton);

        incrementButton = Button.m_253074_(
                Component.m_237113_("+0.25"),
                b -> slider.increment()
            )
            .m_252987_(actionStartX + (buttonWidth + 4) * 2, actionY, buttonWidth, 20)
            .m_253136_();
        m_142416_(incrementButton);
    }

    /**
     * Setup scale buttons.
     */
    private void setupScaleButtons() {
        int scaleY = incrementButton.m_252907_() + 20 + 4;
        int buttonWidth = 45;
        int totalWidth = buttonWidth * 3 + 8;
        int scaleStartX = leftPos + (imageWidth - totalWidth) / 2;

        scaleResetButton = Button.m_253074_(
                Component.m_237113_("1x"),
                b -> applyScale(1.0f)
            )
            .m_252987_(scaleStartX, scaleY, buttonWidth, 20)
            .m_253136_();
        m_142416_(scaleResetButton);

        // applyScale clamps the result, so repeated presses stop at 0.5 and 2.0. Float drift from
        // 0.1 steps is hidden by the one-decimal display.
        scaleDecrementButton = Button.m_253074_(
                Component.m_237113_("-0.1"),
                b -> applyScale(currentScaleValue - 0.1f)
            )
            .m_252987_(scaleStartX + buttonWidth + 4, scaleY, buttonWidth, 20)
            .m_253136_();
        m_142416_(scaleDecrementButton);

        scaleIncrementButton = Button.m_253074_(
                Component.m_237113_("+0.1"),
                b -> applyScale(currentScaleValue + 0.1f)
            )
            .m_252987_(scaleStartX + (buttonWidth + 4) * 2, scaleY, buttonWidth, 20)
            .m_253136_();
        m_142416_(scaleIncrementButton);
    }

    /**
     * Setup the Done button at the bottom.
     */
    private void setupDoneButton() {
        int doneX = leftPos + (imageWidth - 120) / 2;
        // 8 px bottom margin. With height 290 this is topPos + 262.
        int doneY = topPos + imageHeight - 20 - 8;

        doneButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.done"),
                b -> m_7379_()
            )
            .m_252987_(doneX, doneY, 120, 20)
            .m_253136_();
        m_142416_(doneButton);
    }

    // =========================================================================
    // STATE MANAGEMENT
    // =========================================================================

    /**
     * Load current values from the selected item(s).
     * Uses hybrid behavior: BOTH shows gag values if available, else blindfold.
     */
    protected void loadCurrentValue() {
        ItemStack stack = switch (currentMode) {
            case GAG -> getGag();
            case BLINDFOLD -> getBlindfold();
            case BOTH -> {
                // When "BOTH" selected, display gag values if gag exists, else blindfold
                ItemStack gag = getGag();
                // With neither item, this yields the empty blindfold stack, and the defaults below
                // apply.
                yield gag.m_41619_() ? getBlindfold() : gag;
            }
        };

        if (!stack.m_41619_()) {
            currentValue = AdjustmentHelper.getAdjustment(stack);
            currentScaleValue = AdjustmentHelper.getScale(stack);
        } else {
            // With no item, defaults are shown instead of the previous mode's values.
            currentValue = 0.0f;
            currentScaleValue = 1.0f;
        }

        // Update slider to match
        if (slider != null) {
            slider.setValue(currentValue);
        }
    }

    /**
     * Handle slider value change.
     */
    private void onSliderChanged(float newValue) {
        // Kept so that applyScale can resend the current position together with a new scale.
        currentValue = newValue;
        applyAdjustment(newValue);

        // Refresh preview to show new position
        if (preview != null) {
            preview.refresh();
        }
    }

    /**
     * Apply adjustment value to selected item(s).
     *
     * @param value New adjustment value
     */
    protected void applyAdjustment(float value) {
        // Position and scale are always written and sent together. Empty slots are skipped, and
        // nothing is sent for them.
        switch (currentMode) {
            case GAG -> {
                ItemStack gag = getGag();
                if (!gag.m_41619_()) {
                    AdjustmentHelper.setAdjustment(gag, value);
                    AdjustmentHelper.setScale(gag, currentScaleValue);
                    sendAdjustment(Mode.GAG, value, currentScaleValue);
                }
            }
            case BLINDFOLD -> {
                ItemStack blind = getBlindfold();
                if (!blind.m_41619_()) {
                    AdjustmentHelper.setAdjustment(blind, value);
                    AdjustmentHelper.setScale(blind, currentScaleValue);
                    sendAdjustment(Mode.BLINDFOLD, value, currentScaleValue);
                }
            }
            // Sends up to two packets, one for each item present, both with the same values.
            case BOTH -> {
                ItemStack gag = getGag();
                ItemStack blind = getBlindfold();
                if (!gag.m_41619_()) {
                    AdjustmentHelper.setAdjustment(gag, value);
                    AdjustmentHelper.setScale(gag, currentScaleValue);
                    sendAdjustment(Mode.GAG, value, currentScaleValue);
                }
                if (!blind.m_41619_()) {
                    AdjustmentHelper.setAdjustment(blind, value);
                    AdjustmentHelper.setScale(blind, currentScaleValue);
                    sendAdjustment(Mode.BLINDFOLD, value, currentScaleValue);
                }
            }
        }
    }

    /**
     * Apply scale value to selected item(s).
     *
     * @param scale New scale value
     */
    protected void applyScale(float scale) {
        // Clamped, e.g. 2.0 + 0.1 stays 2.0 and 0.5 − 0.1 stays 0.5.
        currentScaleValue = Mth.m_14036_(scale,
            0.5f, 2.0f);
        // Apply to all selected items with current position
        applyAdjustment(currentValue);
        // Refresh preview
        if (preview != null) {
            preview.refresh();
        }
    }

    /**
     * Set the editing mode.
     *
     * @param mode New editing mode (GAG, BLINDFOLD, or BOTH)
     */
    protected void setMode(Mode mode) {
        currentMode = mode;
        // Reloads values before refreshing the tabs, so the slider and scale label show the newly
        // selected item.
        loadCurrentValue();
        updateButtonStates();
    }

    /**
     * Reset adjustment to default (0).
     */
    protected void resetValue() {
        if (slider != null) {
            // Resets position only, through the slider. Scale keeps its value and has its own "1x"
            // button.
            slider.setValue(0.0f);
        }
    }

    /**
     * Update button enabled states based on available items.
     */
    protected void updateButtonStates() {
        // A tab is disabled when its item is missing. BOTH stays enabled while at least one item
        // exists.
        boolean hasGag = !getGag().m_41619_();
        boolean hasBlind = !getBlindfold().m_41619_();

        // Null checks allow this to run before the tabs have been created.
        if (gagButton != null) {
            gagButton.f_93623_ = hasGag;
        }
        if (blindfoldButton != null) {
            blindfoldButton.f_93623_ = hasBlind;
        }
        if (bothButton != null) {
            bothButton.f_93623_ = hasGag || hasBlind;
        }
    }

    // =========================================================================
    // RENDERING
    // =========================================================================

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Mode indicator (underline on active tab)
        renderModeIndicator(graphics);

        // Extra info from subclasses
        String extraInfo = getExtraInfo();
        if (extraInfo != null) {
            // Drawn at topPos + 18, between the title at +8 and the preview at +28.
            graphics.m_280137_(this.f_96547_, extraInfo,
                leftPos + imageWidth / 2, topPos + 20 - 2, 0xFFCD853F);
        }

        // Scale value display
        if (scaleResetButton != null) {
            // "%.1fx" prints one decimal, e.g. 1.2999 shows as "1.3x". The label sits 10 px above
            // the scale row.
            String scaleLabel = Component.m_237115_("gui.renmevio.adjustment.scale").getString() +
                ": " + String.format("%.1fx", currentScaleValue);
            graphics.m_280137_(this.f_96547_, scaleLabel,
                leftPos + imageWidth / 2, scaleResetButton.m_252907_() - 10, 0xFFAAAAAA);
        }

        // Item info at bottom
        String itemInfo = getCurrentItemInfo();
        // Drawn at topPos + imageHeight − 46, above the Done button at −28.
        graphics.m_280137_(this.f_96547_, itemInfo,
            leftPos + imageWidth / 2, topPos + imageHeight - 20 - 16 - 10, 0xFFAAAAAA);
    }

    /**
     * Render underline indicator on the currently selected mode tab.
     */
    private void renderModeIndicator(GuiGraphics graphics) {
        Button selectedButton = switch (currentMode) {
            case GAG -> gagButton;
            case BLINDFOLD -> blindfoldButton;
            case BOTH -> bothButton;
        };

        if (selectedButton != null) {
            // 2 px bar directly under the tab, inset 2 px on each side.
            int indicatorY = selectedButton.m_252907_() + selectedButton.m_93694_();
            graphics.m_280509_(
                selectedButton.m_252754_() + 2,
                indicatorY,
                selectedButton.m_252754_() + selectedButton.m_5711_() - 2,
                indicatorY + 2,
                TAB_SELECTED
            );
        }
    }

    /**
     * Get display text for currently selected item(s).
     *
     * @return Item name(s) to display
     */
    protected String getCurrentItemInfo() {
        return switch (currentMode) {
            case GAG -> {
                ItemStack gag = getGag();
                yield gag.m_41619_() ?
                    Component.m_237115_("gui.renmevio.adjustment.no_gag").getString() :
                    gag.m_41786_().getString();
            }
            case BLINDFOLD -> {
                ItemStack blind = getBlindfold();
                yield blind.m_41619_() ?
                    Component.m_237115_("gui.renmevio.adjustment.no_blindfold").getString() :
                    blind.m_41786_().getString();
            }
            // BOTH shows a fixed label instead of both item names.
            case BOTH -> Component.m_237115_("gui.renmevio.adjustment.both").getString();
        };
    }
}
