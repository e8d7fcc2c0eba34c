package com.renmevio.remake.client.gui.widgets;

import com.renmevio.remake.client.gui.util.GuiColors;
import com.renmevio.remake.items.base.BondageItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Reusable slot widget for bondage equipment.
 *
 * <p>Displays a colored icon for the slot type, the slot label and the
 * equipped item's name (truncated to fit), with optional adjust and
 * remove buttons.</p>
 */
@OnlyIn(Dist.CLIENT)
public class BondageSlotWidget extends AbstractWidget {

    private final BondageItemType slotType;
    /**
     * Read again on every render, click and narration, so the slot always reflects what the
     * supplier returns at that moment; nothing is cached.
     */
    private final Supplier<ItemStack> itemGetter;
    private Consumer<BondageSlotWidget> onClick;
    private Consumer<BondageSlotWidget> onAdjustClick;
    private Consumer<BondageSlotWidget> onRemoveClick;
    private boolean showAdjustButton = false;
    private boolean showRemoveButton = false;
    private boolean selected = false;

    // Layout constants
    private static final int ICON_SIZE = 16;
    /**
     * With PADDING 4 and 14-pixel buttons, remove starts 18 pixels in from the right side, and
     * adjust starts 36 in when both are shown or 18 when it is alone.
     */
    private static final int PADDING = 4;
    private static final int ADJUST_BUTTON_SIZE = 14;
    private static final int REMOVE_BUTTON_SIZE = 14;

    /**
     * Create a new bondage slot widget.
     *
     * @param x Screen X position
     * @param y Screen Y position
     * @param width Widget width
     * @param height Widget height
     * @param slotType The type of bondage item this slot holds
     * @param itemGetter Supplier that returns the currently equipped item
     */
    public BondageSlotWidget(
        int x,
        int y,
        int width,
        int height,
        BondageItemType slotType,
        Supplier<ItemStack> itemGetter
    ) {
        // The key is built from the lower-cased enum name, so GAG gives "slot.renmevio.gag".
        super(x, y, width, height, Component.m_237115_("slot.renmevio." + slotType.name().toLowerCase()));
        this.slotType = slotType;
        this.itemGetter = itemGetter;
    }

    /**
     * Set the click handler.
     */
    public void setOnClick(Consumer<BondageSlotWidget> onClick) {
        this.onClick = onClick;
    }

    /**
     * Set the adjust button click handler.
     */
    public void setOnAdjustClick(Consumer<BondageSlotWidget> onAdjustClick) {
        this.onAdjustClick = onAdjustClick;
    }

    /**
     * Enable or disable the adjust button.
     */
    public void setShowAdjustButton(boolean show) {
        this.showAdjustButton = show;
    }

    /**
     * Set the remove button click handler.
     */
    public void setOnRemoveClick(Consumer<BondageSlotWidget> onRemoveClick) {
        this.onRemoveClick = onRemoveClick;
    }

    /**
     * Enable or disable the remove button.
     */
    public void setShowRemoveButton(boolean show) {
        this.showRemoveButton = show;
    }

    /**
     * Set selected state.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Get the slot type.
     */
    public BondageItemType getSlotType() {
        return slotType;
    }

    /**
     * Get the currently equipped item.
     */
    public ItemStack getItem() {
        return itemGetter.get();
    }

    /**
     * Check if mouse is hovering over the adjust button.
     */
    private boolean isAdjustButtonHovered(double mouseX, double mouseY) {
        // A hidden button always reports false, so it never claims a click and never suppresses
        // the slot's hover colour or tooltip.
        if (!showAdjustButton || itemGetter.get().m_41619_()) return false;

        // Button is on the right side of the widget
        int buttonX = getAdjustButtonX();
        // Centred vertically: with f_93619_ at 30 the button starts 8 pixels down.
        int buttonY = this.m_252907_() + (f_93619_ - ADJUST_BUTTON_SIZE) / 2;

        // Ranges are half-open, so the pixel at buttonX + 14 is already outside, matching the end
        // coordinate used when the rectangle is filled.
        return mouseX >= buttonX && mouseX < buttonX + ADJUST_BUTTON_SIZE &&
               mouseY >= buttonY && mouseY < buttonY + ADJUST_BUTTON_SIZE;
    }

    /**
     * Check if mouse is hovering over the remove button.
     */
    private boolean isRemoveButtonHovered(double mouseX, double mouseY) {
        if (!showRemoveButton || itemGetter.get().m_41619_()) return false;

        int buttonX = getRemoveButtonX();
        int buttonY = this.m_252907_() + (f_93619_ - REMOVE_BUTTON_SIZE) / 2;

        return mouseX >= buttonX && mouseX < buttonX + REMOVE_BUTTON_SIZE &&
               mouseY >= buttonY && mouseY < buttonY + REMOVE_BUTTON_SIZE;
    }

    /**
     * Get the X position of the adjust button.
     * If both buttons are shown, adjust is placed to the left of remove.
     */
    private int getAdjustButtonX() {
        // Must stay consistent with getRemoveButtonX: adjust ends PADDING before remove begins, so
        // the two never overlap.
        if (showRemoveButton) {
            return this.m_252754_() + f_93618_ - REMOVE_BUTTON_SIZE - PADDING - ADJUST_BUTTON_SIZE - PADDING;
        }
        return this.m_252754_() + f_93618_ - ADJUST_BUTTON_SIZE - PADDING;
    }

    /**
     * Get the X position of the remove button.
     */
    private int getRemoveButtonX() {
        return this.m_252754_() + f_93618_ - REMOVE_BUTTON_SIZE - PADDING;
    }

    @Override
    protected void m_87963_(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        Minecraft mc = Minecraft.m_91087_();
        ItemStack stack = itemGetter.get();
        boolean hasItem = !stack.m_41619_();
        boolean hovered = m_5953_(mouseX, mouseY);
        boolean adjustHovered = isAdjustButtonHovered(mouseX, mouseY);
        boolean removeHovered = isRemoveButtonHovered(mouseX, mouseY);
        boolean anyButtonHovered = adjustHovered || removeHovered;

        // Calculate colors
        int bgColor;
        // Order sets priority: selection outranks hover, and hover is not shown while the pointer
        // is on a button, so only that button lights up.
        if (selected) {
            bgColor = GuiColors.SLOT_SELECTED;  // Selected
        } else if (hovered && !anyButtonHovered) {
            bgColor = GuiColors.SLOT_HOVER;  // Hover
        } else if (hasItem) {
            bgColor = GuiColors.SLOT_FILLED;  // Occupied
        } else {
            bgColor = GuiColors.SLOT_EMPTY;  // Empty
        }

        // Draw background
        graphics.m_280509_(
            this.m_252754_(),
            this.m_252907_(),
            this.m_252754_() + f_93618_,
            this.m_252907_() + f_93619_,
            bgColor
        );

        // Draw border
        int borderColor = selected ? GuiColors.ACCENT_TAN : GuiColors.BORDER_LIGHT;
        // Four 1-pixel strips are drawn after the background so they sit on top of it.
        graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + f_93618_, this.m_252907_() + 1, borderColor);
        graphics.m_280509_(this.m_252754_(), this.m_252907_() + f_93619_ - 1, this.m_252754_() + f_93618_, this.m_252907_() + f_93619_, borderColor);
        graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + f_93619_, borderColor);
        graphics.m_280509_(this.m_252754_() + f_93618_ - 1, this.m_252907_(), this.m_252754_() + f_93618_, this.m_252907_() + f_93619_, borderColor);

        // Render slot type icon on the left
        int iconX = this.m_252754_() + PADDING;
        int iconY = this.m_252907_() + (f_93619_ - ICON_SIZE) / 2;

        // Colored square indicator
        int iconColor = getIconColor();
        graphics.m_280509_(iconX, iconY, iconX + ICON_SIZE, iconY + ICON_SIZE, iconColor);

        // Render slot type label
        String typeLabel = getSlotLabel();
        int labelX = iconX + ICON_SIZE + PADDING;
        int labelY = this.m_252907_() + PADDING;

        graphics.m_280056_(
            mc.f_91062_,
            typeLabel,
            labelX,
            labelY,
            GuiColors.TEXT_GRAY,
            false
        );

        // Get item display name or "Empty"
        Component itemText;
        int itemTextColor;

        if (hasItem) {
            itemText = stack.m_41786_();
            itemTextColor = GuiColors.TEXT_WHITE;
        } else {
            itemText = Component.m_237115_("gui.renmevio.empty")
                .m_130940_(ChatFormatting.ITALIC);
            itemTextColor = GuiColors.TEXT_DISABLED;
        }

        // Render item name below type label
        int textY = labelY + mc.f_91062_.f_92710_ + 2;
        // Room left after the icon and three paddings; f_93618_ at 150 gives 150 - 16 - 12 = 122.
        int maxTextWidth = f_93618_ - ICON_SIZE - PADDING * 3;

        // Adjust max text width if buttons are shown
        if (showAdjustButton && hasItem) {
            // Each button costs its size plus PADDING, but only when an item is present, since the
            // buttons are drawn only then; with both shown, 150 leaves 86.
            maxTextWidth -= ADJUST_BUTTON_SIZE + PADDING;
        }
        if (showRemoveButton && hasItem) {
            maxTextWidth -= REMOVE_BUTTON_SIZE + PADDING;
        }

        // Text wider than maxTextWidth is cut to fit rather than running under the buttons.
        String trimmedText = mc.f_91062_.m_92834_(
            itemText.getString(),
            maxTextWidth
        );

        graphics.m_280056_(
            mc.f_91062_,
            trimmedText,
            labelX,
            textY,
            itemTextColor,
            false
        );

        // Render adjust button if shown and item exists
        if (showAdjustButton && hasItem) {
            // Same position as the hit test, so the drawn button is exactly the clickable area.
            int buttonX = getAdjustButtonX();
            int buttonY = this.m_252907_() + (f_93619_ - ADJUST_BUTTON_SIZE) / 2;

            // Button background
            int btnBgColor = adjustHovered ? GuiColors.ACCENT_TAN : GuiColors.ACCENT_BROWN;
            graphics.m_280509_(buttonX, buttonY, buttonX + ADJUST_BUTTON_SIZE, buttonY + ADJUST_BUTTON_SIZE, btnBgColor);

            // Gear icon (simplified with text)
            graphics.m_280137_(mc.f_91062_, "\u2699", buttonX + ADJUST_BUTTON_SIZE / 2, buttonY + (ADJUST_BUTTON_SIZE - mc.f_91062_.f_92710_) / 2 + 1, GuiColors.TEXT_WHITE);
        }

        // Render remove button if shown and item exists
        if (showRemoveButton && hasItem) {
            int buttonX = getRemoveButtonX();
            int buttonY = this.m_252907_() + (f_93619_ - REMOVE_BUTTON_SIZE) / 2;

            // Button background (red)
            int btnBgColor = removeHovered ? GuiColors.BUTTON_REMOVE_HOVER : GuiColors.BUTTON_REMOVE;
            graphics.m_280509_(buttonX, buttonY, buttonX + REMOVE_BUTTON_SIZE, buttonY + REMOVE_BUTTON_SIZE, btnBgColor);

            // X icon
            graphics.m_280137_(mc.f_91062_, "X", buttonX + REMOVE_BUTTON_SIZE / 2, buttonY + (REMOVE_BUTTON_SIZE - mc.f_91062_.f_92710_) / 2 + 1, GuiColors.TEXT_WHITE);
        }

        // Tooltip on hover (but not when hovering over buttons)
        if (hovered && hasItem && !anyButtonHovered) {
            renderTooltip(graphics, mouseX, mouseY, stack);
        }
    }

    /**
     * Get icon color based on slot type.
     */
    private int getIconColor() {
        return GuiColors.getTypeColor(slotType.getName());
    }

    /**
     * Get the slot type label.
     */
    private String getSlotLabel() {
        // A switch expression over an enum must cover every constant, so adding a BondageItemType
        // value stops compilation here until it gets a label.
        return switch (slotType) {
            case BIND -> "BIND";
            case GAG -> "GAG";
            case BLINDFOLD -> "BLINDFOLD";
            case EARPLUGS -> "EARPLUGS";
            case COLLAR -> "COLLAR";
            case CLOTHES -> "CLOTHES";
            case MITTENS -> "MITTENS";
        };
    }

    /**
     * Render a tooltip with item details.
     */
    private void renderTooltip(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        ItemStack stack
    ) {
        Minecraft mc = Minecraft.m_91087_();

        List<Component> tooltip = new ArrayList<>();
        tooltip.add(stack.m_41786_());

        // Add slot type
        tooltip.add(
            Component.m_237113_(getSlotLabel())
                .m_130940_(ChatFormatting.GRAY)
        );

        graphics.m_280677_(
            mc.f_91062_,
            tooltip,
            Optional.empty(),
            mouseX,
            mouseY
        );
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks inside the widget are handled; remove is tested before adjust.
        if (m_5953_(mouseX, mouseY) && button == 0) {
            // Check if remove button was clicked (takes priority over adjust)
            if (isRemoveButtonHovered(mouseX, mouseY)) {
                // A hovered button without a handler returns false; the click does not fall
                // through to onClick.
                if (onRemoveClick != null) {
                    onRemoveClick.accept(this);
                    m_7435_(Minecraft.m_91087_().m_91106_());
                    return true;
                }
            }
            // Check if adjust button was clicked
            else if (isAdjustButtonHovered(mouseX, mouseY)) {
                if (onAdjustClick != null) {
                    onAdjustClick.accept(this);
                    m_7435_(Minecraft.m_91087_().m_91106_());
                    return true;
                }
            }
            // Otherwise, if clicking on the slot itself
            else if (onClick != null) {
                onClick.accept(this);
                m_7435_(Minecraft.m_91087_().m_91106_());
                return true;
            }
        }
        return false;
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        ItemStack stack = itemGetter.get();
        Component narration;

        // An empty stack narrates only the label; otherwise the item name is passed as a second
        // argument.
        if (stack.m_41619_()) {
            narration = Component.m_237110_(
                "gui.renmevio.slot_empty",
                getSlotLabel()
            );
        } else {
            narration = Component.m_237110_(
                "gui.renmevio.slot_item",
                getSlotLabel(),
                stack.m_41786_()
            );
        }

        output.m_169146_(NarratedElementType.TITLE, narration);
    }
}
