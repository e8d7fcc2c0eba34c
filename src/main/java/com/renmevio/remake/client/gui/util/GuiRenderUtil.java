package com.renmevio.remake.client.gui.util;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Small drawing helpers shared by the screens and overlays.
 */
@OnlyIn(Dist.CLIENT)
public final class GuiRenderUtil {

    private GuiRenderUtil() {}

    /**
     * Draw a 1-pixel ARGB outline on the inside edge of the rectangle [x, x+width) x [y, y+height).
     * Callers fill the rectangle first, so the border stays visible over the panel edges.
     */
    public static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int argbColor) {
        if (width <= 0 || height <= 0) return;
        // Top and bottom rows span the full width; the sides fill the rows between them.
        graphics.m_280509_(x, y, x + width, y + 1, argbColor);
        if (height > 1) {
            graphics.m_280509_(x, y + height - 1, x + width, y + height, argbColor);
        }
        if (height > 2) {
            graphics.m_280509_(x, y + 1, x + 1, y + height - 1, argbColor);
            if (width > 1) {
                graphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, argbColor);
            }
        }
    }
}
