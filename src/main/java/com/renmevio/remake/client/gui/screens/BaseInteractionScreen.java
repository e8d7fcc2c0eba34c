package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiTextureHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * BASE INTERACTION SCREEN - Shared styled panel for interaction GUIs.
 *
 * <p>Provides consistent styled panel rendering, centering, and title display.
 * Uses beveled panels via {@link GuiTextureHelper#renderBeveledPanel}.</p>
 *
 * <p>Subclasses pass the panel size to the constructor and implement:</p>
 * <ul>
 *   <li>{@link #renderContent(GuiGraphics, int, int, float)} - Draw inside the panel</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public abstract class BaseInteractionScreen extends Screen {

    /** Left position of the panel (centered on screen) */
    protected int leftPos;
    /** Top position of the panel (centered on screen) */
    protected int topPos;
    /** Panel width, set in constructor */
    protected final int panelWidth;
    /** Panel height, set in constructor */
    protected final int panelHeight;

    /**
     * @param title       Screen title
     * @param panelWidth  Panel width in pixels
     * @param panelHeight Panel height in pixels
     */
    protected BaseInteractionScreen(Component title, int panelWidth, int panelHeight) {
        // Panel size is fixed at construction. Only the position is recomputed in the init step.
        super(title);
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
    }

    // =========================================================================
    // LAYOUT
    // =========================================================================

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel; integer division rounds down. A panel wider than the screen gives a
        // negative leftPos. Example: screen 427, panel 200 gives 113.
        leftPos = (f_96543_ - panelWidth) / 2;
        topPos = (f_96544_ - panelHeight) / 2;
    }

    /**
     * Renders the screen background, the beveled panel, the subclass content
     * and then the widgets.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first so the panel draws on top
        this.m_280273_(graphics);

        // Beveled panel
        GuiTextureHelper.renderBeveledPanel(graphics, leftPos, topPos, panelWidth, panelHeight);

        // Subclass content
        renderContent(graphics, mouseX, mouseY, partialTick);

        // Called last so the widgets draw above both the panel and the subclass content.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Subclass rendering (content inside the panel).
     * Called by {@link #m_88315_} after the background panel is drawn.
     */
    protected abstract void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    // =========================================================================
    // HELPERS
    // =========================================================================

    /** X position for content inside the panel, with left margin. */
    protected int getContentX(int margin) {
        // Measured from the panel's left edge, not the screen's.
        return leftPos + margin;
    }

    /** Available content width inside the panel (panel width minus 2*margin). */
    protected int getContentWidth(int margin) {
        // Example: width 200 with margin 10 gives 180. A margin over half the width gives a
        // negative result.
        return panelWidth - margin * 2;
    }

    /** Render a centered title text at the top of the panel with consistent styling. */
    protected void renderTitle(GuiGraphics graphics, Component title, int y, int color) {
        // Centred on the panel's middle, which is not necessarily the screen's middle.
        graphics.m_280653_(this.f_96547_, title, leftPos + panelWidth / 2, y, color);
    }

    /** These interaction panels don't pause the game */
    @Override
    public boolean m_7043_() {
        // The game keeps running behind these panels.
        return false;
    }
}
