package com.renmevio.remake.client.gui.overlays;

import com.renmevio.remake.client.gui.util.GuiColors;
import com.renmevio.remake.client.gui.util.GuiRenderUtil;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Status Overlay.
 *
 * <p>Displays current bondage states (icons) in a corner.</p>
 *
 * <h3>Icons displayed when active:</h3>
 * <ul>
 *   <li>Bonds (rope) - brown</li>
 *   <li>Gag - light red</li>
 *   <li>Blindfold - dark gray</li>
 *   <li>Earplugs - gold</li>
 *   <li>Collar - green</li>
 *   <li>Mittens - orange</li>
 * </ul>
 *
 * <h3>Position:</h3>
 * <p>Top-left corner by default.</p>
 *
 * <h3>Rendering Event:</h3>
 * <p>Uses {@link RenderGuiOverlayEvent.Post} for reliable rendering.</p>
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "renmevio", value = Dist.CLIENT)
public class StatusOverlay {

    // =====================================================
    // Constants - Layout
    // =====================================================

    private static final int ICON_SIZE = 16;
    private static final int PADDING = 2;
    private static final int MARGIN = 5;

    // =====================================================
    // State
    // =====================================================

    /** Toggle for showing overlay */
    private static boolean visible = true;

    // =====================================================
    // Colors for Each Bondage Type
    // =====================================================

    private static final int COLOR_BOUND = 0xFF8B4513; // Brown/rope
    private static final int COLOR_GAGGED = 0xFFFF6B6B; // Light red
    private static final int COLOR_BLIND = 0xFF333333; // Dark gray
    private static final int COLOR_DEAF = 0xFFFFD93D; // Gold
    private static final int COLOR_COLLAR = 0xFF6BCB77; // Green
    private static final int COLOR_MITTENS = 0xFFFF9F43; // Orange

    // =====================================================
    // Public API
    // =====================================================

    /**
     * Toggle overlay visibility.
     */
    public static void toggleVisibility() {
        // The flag lives only in this static field. It is true whenever the class is loaded and is
        // not saved anywhere here.
        visible = !visible;
    }

    /**
     * Set overlay visibility.
     */
    public static void setVisible(boolean vis) {
        visible = vis;
    }

    /**
     * Check if overlay is visible.
     */
    public static boolean isVisible() {
        return visible;
    }

    // =====================================================
    // Event Handlers
    // =====================================================

    /**
     * Renders the status overlay for local player.
     */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Only render over hotbar
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }

        // The check sits after the overlay filter, so a hidden overlay costs one comparison per
        // overlay event.
        if (!visible) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) return;

        // Check if any bondage is active
        boolean hasBondage =
            state.isRenmeVio() ||
            state.isGagged() ||
            state.isBlindfolded() ||
            state.hasEarplugs() ||
            state.hasCollar() ||
            state.hasMittens();

        if (!hasBondage) return;

        GuiGraphics graphics = event.getGuiGraphics();

        // Position in top-left corner
        int startX = MARGIN;
        int startY = MARGIN;

        // Count active bondages for background panel
        int activeCount = countActiveIcons(state);
        // This is always true at this point, because the check at 483 tests the same six
        // conditions.
        if (activeCount > 0) {
            // Background panel
            int totalWidth = Math.min(activeCount, 3) * (ICON_SIZE + PADDING) + PADDING;
            // The panel uses at most three columns and rounds rows up. With 4 icons, (4 + 2) / 3
            // gives 2 rows, so the panel is 3 * 18 + 2 = 56 wide and 2 * 18 + 2 = 38 high.
            int totalHeight = ((activeCount + 2) / 3) * (ICON_SIZE + PADDING) + PADDING;

            graphics.m_280509_(
                startX - PADDING,
                startY - PADDING,
                startX + totalWidth,
                startY + totalHeight,
                GuiColors.withAlpha(-15066598, 180)
            );
        }

        // Render icons for each active bondage
        int iconIndex = 0;

        // Indices are handed out in this order and fill the grid row by row. Any condition added
        // here must also be added to countActiveIcons, or its icon lands outside the background
        // panel.
        if (state.isRenmeVio()) {
            renderIcon(graphics, startX, startY, iconIndex++, COLOR_BOUND, "B");
        }
        if (state.isGagged()) {
            renderIcon(graphics, startX, startY, iconIndex++, COLOR_GAGGED, "G");
        }
        if (state.isBlindfolded()) {
            renderIcon(graphics, startX, startY, iconIndex++, COLOR_BLIND, "X");
        }
        if (state.hasEarplugs()) {
            renderIcon(graphics, startX, startY, iconIndex++, COLOR_DEAF, "D");
        }
        if (state.hasCollar()) {
            renderIcon(graphics, startX, startY, iconIndex++, COLOR_COLLAR, "C");
        }
        if (state.hasMittens()) {
            renderIcon(graphics, startX, startY, iconIndex++, COLOR_MITTENS, "M");
        }
    }

    // =====================================================
    // Rendering Helpers
    // =====================================================

    /**
     * Counts the number of active bondage icons.
     */
    private static int countActiveIcons(PlayerBindState state) {
        int count = 0;
        if (state.isRenmeVio()) count++;
        if (state.isGagged()) count++;
        if (state.isBlindfolded()) count++;
        if (state.hasEarplugs()) count++;
        if (state.hasCollar()) count++;
        if (state.hasMittens()) count++;
        return count;
    }

    /**
     * Renders a single bondage icon at the specified position.
     *
     * @param graphics GuiGraphics instance
     * @param startX Base X position
     * @param startY Base Y position
     * @param index Icon index (0-5)
     * @param color Icon color (ARGB)
     * @param letter Letter to display
     */
    private static void renderIcon(
        GuiGraphics graphics,
        int startX,
        int startY,
        int index,
        int color,
        String letter
    ) {
        // Grid layout: 3 icons per row
        int col = index % 3;
        // Index 4 gives col 1 and row 1, which places the icon at x = 5 + 18 = 23 and y = 23.
        int row = index / 3;

        int x = startX + col * (ICON_SIZE + PADDING);
        int y = startY + row * (ICON_SIZE + PADDING);

        // Icon background (filled square)
        graphics.m_280509_(x, y, x + ICON_SIZE, y + ICON_SIZE, color);

        // Border
        GuiRenderUtil.drawBorder(graphics, x, y, ICON_SIZE, ICON_SIZE, GuiColors.darken(color, 0.3f));

        // Letter
        Minecraft mc = Minecraft.m_91087_();
        // The letter is centred by its measured width. The same vertical offset is used as for the
        // bar text in the other overlays.
        int textWidth = mc.f_91062_.m_92895_(letter);
        graphics.m_280056_(
            mc.f_91062_,
            letter,
            x + (ICON_SIZE - textWidth) / 2,
            y + (ICON_SIZE - mc.f_91062_.f_92710_) / 2 + 1,
            -1,
            false
        );
    }
}
