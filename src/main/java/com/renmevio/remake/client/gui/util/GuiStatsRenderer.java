package com.renmevio.remake.client.gui.util;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Shared stat bar renderer for status screens.
 */
@OnlyIn(Dist.CLIENT)
public final class GuiStatsRenderer {

    /**
     * These are the same values as GuiColors SUCCESS, WARNING and ERROR.
     */
    private static final int COLOR_GREEN = 0xFF4CAF50;
    private static final int COLOR_ORANGE = 0xFFFF9800;
    private static final int COLOR_RED = 0xFFF44336;

    private GuiStatsRenderer() {
    }

    /**
     * Render a colored stat bar with label and value percentage.
     *
     * @param graphics   GuiGraphics context
     * @param font       Font for text rendering
     * @param x          Left position
     * @param y          Top position
     * @param label      Stat label text (e.g., "Compliance:")
     * @param value      Stat value (0-100)
     * @param totalWidth Total width allocated for this stat bar
     */
    public static void renderStatBar(GuiGraphics graphics, Font font, int x,
            int y, String label, float value, int totalWidth) {
        // The 2px are a gap between the label text and the bar.
        int labelWidth = font.m_92895_(label) + 2;
        graphics.m_280056_(font, label, x, y, 0xFFAAAAAA, false);

        int barX = x + labelWidth;
        int barW = totalWidth - labelWidth;
        int barH = 6;

        // Background (black shadow)
        graphics.m_280509_(barX, y + 1, barX + barW, y + 1 + barH, 0xFF000000);

        // Fill based on value (0-100)
        int fillWidth = (int) (barW * (value / 100.0f));
        // Thresholds are 70 and above for green, 40 up to 70 for orange, and below 40 for red.
        int fillColor = getValueColorArgb(value);

        // A value of 0 or less gives no fill. Math.min keeps the fill inside the 1px frame. For
        // example, barW 50 at value 100 gives 50, capped to 48.
        if (fillWidth > 0) {
            graphics.m_280509_(barX + 1, y + 2,
                barX + 1 + Math.min(fillWidth, barW - 2), y + barH,
                fillColor);
        }
    }

    /**
     * Get the RGB color for a stat value.
     *
     * @param value Stat value (0-100)
     * @return RGB color (without alpha)
     */
    public static int getValueColor(float value) {
        // This uses the same thresholds as getValueColorArgb, but the alpha bits are zero. Only
        // the RGB part is returned.
        if (value >= 70) {
            return 0x4CAF50; // Green
        } else if (value >= 40) {
            return 0xFF9800; // Orange
        } else {
            return 0xF44336; // Red
        }
    }

    /**
     * Get the ARGB color for a stat value.
     *
     * @param value Stat value (0-100)
     * @return ARGB color (with alpha)
     */
    public static int getValueColorArgb(float value) {
        if (value >= 70) {
            return COLOR_GREEN;
        } else if (value >= 40) {
            return COLOR_ORANGE;
        } else {
            return COLOR_RED;
        }
    }
}
