package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.client.gui.util.GuiRenderUtil;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Base Screen - Simplified base for all RenmeVio GUIs.
 *
 * <p>Provides:</p>
 * <ul>
 *   <li>Centered panel calculation</li>
 *   <li>Background rendering with border</li>
 *   <li>Title rendering</li>
 *   <li>Utility methods for subclasses</li>
 * </ul>
 *
 * <p>Subclasses should override:</p>
 * <ul>
 *   <li>{@link #m_7856_()} - Setup widgets</li>
 *   <li>{@link #m_88315_(GuiGraphics, int, int, float)} - Custom rendering</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public abstract class BaseScreen extends Screen {

    // =========================================================================
    // FIELDS
    // =========================================================================

    /** Left edge of the main panel */
    protected int leftPos;

    /** Top edge of the main panel */
    protected int topPos;

    /** Width of the main panel */
    protected int imageWidth;

    /** Height of the main panel */
    protected int imageHeight;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    protected BaseScreen(Component title) {
        super(title);
    }

    // =========================================================================
    // LAYOUT
    // =========================================================================

    /**
     * Get the preferred width for this screen.
     * Override in subclass to customize.
     *
     * @return preferred width in pixels
     */
    protected int getPreferredWidth() {
        // BaseAdjustmentScreen overrides this with a fixed 320, and its layout arithmetic assumes
        // that width.
        return GuiLayoutConstants.getResponsiveWidth(this.f_96543_, 0.6f, 300, 450);
    }

    /**
     * Get the preferred height for this screen.
     * Override in subclass to customize.
     *
     * @return preferred height in pixels
     */
    protected int getPreferredHeight() {
        return GuiLayoutConstants.getResponsiveHeight(this.f_96544_, 0.7f, 220, 400);
    }

    /**
     * Size must be computed before position, since centering reads imageWidth and imageHeight.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Calculate panel dimensions
        this.imageWidth = getPreferredWidth();
        this.imageHeight = getPreferredHeight();
        // Integer division rounds down. A panel larger than the screen gives a negative offset.
        this.leftPos = (this.f_96543_ - imageWidth) / 2;
        this.topPos = (this.f_96544_ - imageHeight) / 2;
    }

    // =========================================================================
    // RENDERING
    // =========================================================================

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Modern background
        this.m_280273_(graphics);

        // Main bordered panel (dark fill with visible border)
        graphics.m_280509_(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF2D2D2D);
        // Drawn after the fill, so the border stays visible over the panel edges.
        GuiRenderUtil.drawBorder(graphics, leftPos, topPos, imageWidth, imageHeight, 0xFF4A4A4A);

        // Title
        graphics.m_280653_(this.f_96547_, this.f_96539_,
            this.f_96543_ / 2, topPos + 8, 0xFFFFFFFF);

        // Call super (renders widgets)
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // =========================================================================
    // BEHAVIOR
    // =========================================================================

    /**
     * Does this screen pause the game?
     * Override to return false for non-pausing screens.
     */
    @Override
    public boolean m_7043_() {
        // Overrides the pausing default, so the world keeps ticking while this screen is open.
        return false;
    }

    // =========================================================================
    // UTILITIES
    // =========================================================================

    /**
     * Truncate text to fit within a maximum pixel width.
     * Uses "..." suffix when text is truncated.
     *
     * @param text      the original text
     * @param maxWidth  maximum width in pixels
     * @return truncated text or original if it fits
     */
    protected String truncateText(String text, int maxWidth) {
        // Text that already fits is returned unchanged, without an ellipsis.
        if (this.f_96547_.m_92895_(text) <= maxWidth) return text;

        String ellipsis = "...";
        int ellipsisWidth = this.f_96547_.m_92895_(ellipsis);
        int availableWidth = maxWidth - ellipsisWidth;

        // When the ellipsis alone uses all the room, only "..." is returned, which may still
        // exceed maxWidth.
        if (availableWidth <= 0) return ellipsis;

        // Cut to leave room for the ellipsis. With maxWidth 100 and a 9 px ellipsis, the text is
        // trimmed to 91 px.
        return this.f_96547_.m_92834_(text, availableWidth) + ellipsis;
    }
}
