/*
 * Draws a top-right panel after the hotbar overlay. The panel shows the labor task description, a
 * progress bar and an emerald value, all read from ClientLaborState. One static smoothProgress is
 * moved on every render call. It eases toward the task's progress fraction while a task is active.
 * With no task it drops toward zero, and the panel keeps drawing until that value falls to 0.01 or
 * below. Every position in the panel comes from the layout constants plus the font's f_92710_.
 */
package com.renmevio.remake.client.gui.overlays;

import com.renmevio.remake.client.gui.util.GuiColors;
import com.renmevio.remake.client.gui.util.GuiRenderUtil;
import com.renmevio.remake.client.state.ClientLaborState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Labor Progress Overlay.
 *
 * <h3>Display:</h3>
 * <ul>
 *   <li>Task description</li>
 *   <li>Progress bar with progress text</li>
 *   <li>Emerald value preview</li>
 * </ul>
 *
 * <h3>Position:</h3>
 * <p>Top-right corner of screen.</p>
 *
 * <h3>Rendering Event:</h3>
 * <p>Uses {@link RenderGuiOverlayEvent.Post} for reliable rendering.</p>
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "renmevio", value = Dist.CLIENT)
public class LaborProgressOverlay {

    // =====================================================
    // Constants - Layout
    // =====================================================

    private static final int BAR_WIDTH = 150;
    /**
     * Pixel sizes: the bar is BAR_WIDTH by BAR_HEIGHT, PADDING is the inner gap around the
     * content, and MARGIN is the gap from the top and right screen edges.
     */
    private static final int BAR_HEIGHT = 10;
    private static final int PADDING = 6;
    private static final int MARGIN = 10;

    // =====================================================
    // State
    // =====================================================

    /** Smoothed progress value for animation */
    private static float smoothProgress = 0f;

    /** Animation speed */
    private static final float SMOOTH_SPEED = 0.1f;

    // =====================================================
    // Event Handlers
    // =====================================================

    /**
     * Renders the labor progress overlay.
     */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Only render over hotbar
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            // Only the hotbar's Post event continues, so the smoothing below advances once per
            // frame rather than once per overlay.
            return;
        }

        // Check if we have active labor
        if (!ClientLaborState.hasActiveTask()) {
            // Fade out
            smoothProgress = Math.max(0, smoothProgress - SMOOTH_SPEED);
            // The no-task fade is linear: 0.1 is subtracted per call and clamped at zero. From
            // 0.35 it goes 0.25, 0.15, 0.05, then 0, and only at that last step does the method
            // return without drawing.
            if (smoothProgress <= 0.01f) return;
        } else {
            // Animate progress
            float targetProgress = ClientLaborState.getProgressFraction();
            // Each call closes 10% of the remaining gap. From 0 toward 1 the values are 0.1, 0.19,
            // 0.271, so the speed depends on frame rate, not time.
            smoothProgress += (targetProgress - smoothProgress) * SMOOTH_SPEED;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Smoothing has already been updated above, so the animation state keeps moving even when
        // there is no player to draw for.
        if (mc.f_91074_ == null) return;

        GuiGraphics graphics = event.getGuiGraphics();

        int screenWidth = mc.m_91268_().m_85445_();

        // Calculate panel size
        int panelX = screenWidth - BAR_WIDTH - PADDING * 2 - MARGIN;
        int panelY = MARGIN;
        // panelX is screenWidth minus 172, and the panel is 162 wide, so its right edge sits
        // exactly MARGIN (10) pixels from the screen edge.
        int panelWidth = BAR_WIDTH + PADDING * 2;
        // The height is 12 of padding, plus 10 of bar, plus 6 of gaps, plus two text rows of
        // f_92710_ each: one for the description and one for the value line.
        int panelHeight = PADDING * 2 + BAR_HEIGHT + mc.f_91062_.f_92710_ * 2 + 6;

        // Background panel
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, GuiColors.withAlpha(-15066598, 220));
        GuiRenderUtil.drawBorder(graphics, panelX, panelY, panelWidth, panelHeight, -3308225);

        // Task description
        String description = ClientLaborState.getTaskDescription();
        graphics.m_280056_(mc.f_91062_, description, panelX + PADDING, panelY + PADDING, -1, false);

        // Progress bar
        int barX = panelX + PADDING;
        // The bar starts one text row plus a 4-pixel gap below the description's top.
        int barY = panelY + PADDING + mc.f_91062_.f_92710_ + 4;

        graphics.m_280509_(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, -12763843);
        // The cast truncates: at smoothProgress 0.5 the fill is 75 of 150 pixels.
        int fillWidth = (int) (BAR_WIDTH * smoothProgress);
        // The completion colour depends on the smoothed value reaching 1, not on the target
        // fraction.
        int fillColor = (smoothProgress >= 1f) ? -11751600 : -3308225;
        graphics.m_280509_(barX, barY, barX + fillWidth, barY + BAR_HEIGHT, fillColor);
        // The border is drawn after the fill so it stays on top of the fill's edges.
        GuiRenderUtil.drawBorder(graphics, barX, barY, BAR_WIDTH, BAR_HEIGHT, -11908534);

        // Progress text centered on bar
        String progressText = ClientLaborState.getProgressString();
        // The text is centred with barX + (150 - width) / 2, so a 30-pixel string starts at barX +
        // 60.
        int textWidth = mc.f_91062_.m_92895_(progressText);
        graphics.m_280056_(
            mc.f_91062_,
            progressText,
            barX + (BAR_WIDTH - textWidth) / 2,
            barY + (BAR_HEIGHT - mc.f_91062_.f_92710_) / 2 + 1,
            -1,
            false
        );

        // Value preview below bar
        String valueText = ClientLaborState.getValueEmeralds() + " emeralds";
        // The value line is placed 2 pixels under the bar's bottom edge and aligned with the
        // description's left edge.
        graphics.m_280056_(mc.f_91062_, valueText, panelX + PADDING, barY + BAR_HEIGHT + 2, -5592406, false);
    }

}
