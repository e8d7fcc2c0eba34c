package com.renmevio.remake.client.gui.util;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Helper utilities for GUI rendering.
 *
 * <p>Provides vanilla texture rendering (chest slots), beveled borders,
 * and common rendering patterns.
 */
@OnlyIn(Dist.CLIENT)
public final class GuiTextureHelper {

    /**
     * This class holds static helpers only and is never instantiated.
     */
    private GuiTextureHelper() {
    }

    // ========== VANILLA TEXTURE LOCATIONS ==========

    /** Generic 54-slot container (double chest layout) */
    public static final ResourceLocation CHEST_BACKGROUND = ResourceLocation
        .fromNamespaceAndPath(
            "minecraft",
            "textures/gui/container/generic_54.png"
        );

    /** Player inventory background */
    public static final ResourceLocation INVENTORY_BACKGROUND = ResourceLocation.fromNamespaceAndPath(
        "minecraft",
        "textures/gui/container/inventory.png"
    );

    // ========== CHEST TEXTURE CONSTANTS ==========
    // From generic_54.png layout

    /** Standard chest width */
    public static final int CHEST_WIDTH = 176;

    /** Height of one slot row (18px) */
    public static final int CHEST_ROW_HEIGHT = 18;

    /** Height of the header section */
    public static final int CHEST_HEADER_HEIGHT = 17;

    /** Height of player inventory section */
    public static final int CHEST_PLAYER_INV_HEIGHT = 96;

    /** Standard inventory slot size (18px) */
    public static final int SLOT_SIZE = 18;

    // ========== VANILLA CHEST RENDERING ==========

    /**
     * Render vanilla chest slot background.
     * Uses generic_54.png for authentic Minecraft container look.
     *
     * @param graphics GuiGraphics context
     * @param x Left position
     * @param y Top position
     * @param rows Number of slot rows (1-6 for generic_54)
     */
    public static void renderChestBackground(
        GuiGraphics graphics,
        int x,
        int y,
        int rows
    ) {
        // Clamp rows to valid range
        rows = Math.min(6, Math.max(1, rows));

        // UV coordinates in generic_54.png
        // Header: (0, 0) to (176, 17)
        graphics.m_280218_(CHEST_BACKGROUND, x, y, 0, 0, CHEST_WIDTH, CHEST_HEADER_HEIGHT);

        // Each slot row: (0, 17) to (176, 35)
        for (int i = 0; i < rows; i++) {
            // Every row reuses the same 18px strip at v=17 and stacks below the 17px header. The
            // player section below is read from v=125, which is 17 + 6 * 18, the end of the sixth
            // row. It is placed directly under however many rows were drawn.
            graphics.m_280218_(
                CHEST_BACKGROUND,
                x,
                y + CHEST_HEADER_HEIGHT + i * CHEST_ROW_HEIGHT,
                0,
                17,
                CHEST_WIDTH,
                CHEST_ROW_HEIGHT
            );
        }

        // Player inventory section
        // Player inv: (0, 125) to (176, 221)
        graphics.m_280218_(
            CHEST_BACKGROUND,
            x,
            y + CHEST_HEADER_HEIGHT + rows * CHEST_ROW_HEIGHT,
            0,
            125,
            CHEST_WIDTH,
            CHEST_PLAYER_INV_HEIGHT
        );
    }

    /**
     * Get total height for chest GUI with given rows.
     *
     * @param rows Number of slot rows
     * @return Total height in pixels
     */
    public static int getChestHeight(int rows) {
        // Rows are not clamped here, so this matches renderChestBackground only for 1-6 rows. For
        // example, 3 rows gives 17 + 54 + 96 = 167.
        return CHEST_HEADER_HEIGHT + rows * CHEST_ROW_HEIGHT + CHEST_PLAYER_INV_HEIGHT; // header + slots + player inv
    }

    // ========== BEVELED BORDERS ==========

    /**
     * Draw beveled border effect (3D raised look).
     *
     * @param graphics GuiGraphics context
     * @param x Left position
     * @param y Top position
     * @param width Width of the area
     * @param height Height of the area
     */
    public static void renderBeveledPanel(
        GuiGraphics graphics,
        int x,
        int y,
        int width,
        int height
    ) {
        // Main background (slightly translucent)
        graphics.m_280509_(x, y, x + width, y + height, 0xC0101010);

        // Top + left highlight (light = raised edge)
        graphics.m_280509_(x, y, x + width, y + 2, 0xFF373737);
        graphics.m_280509_(x, y, x + 2, y + height, 0xFF373737);

        // Bottom + right shadow (dark = depth)
        graphics.m_280509_(x, y + height - 2, x + width, y + height, 0xFF000000);
        // The shadow strips are drawn after the highlight strips, so the top-right and bottom-left
        // corners end up black. With 2px strips the area needs to be at least 4px each way.
        graphics.m_280509_(
            x + width - 2,
            y,
            x + width,
            y + height,
            0xFF000000
        );

        // Inner fill
        graphics.m_280509_(
            x + 2,
            y + 2,
            x + width - 2,
            y + height - 2,
            GuiColors.BG_MEDIUM
        );
    }

    /**
     * Draw a beveled equipment panel (for left side equipment slots).
     *
     * @param graphics GuiGraphics context
     * @param x Left position
     * @param y Top position
     * @param slots Number of gear slots
     */
    public static void renderEquipmentPanel(
        GuiGraphics graphics,
        int x,
        int y,
        int slots
    ) {
        // 26 is a 4px inset, plus an 18px slot, plus 4px on the right. The height adds 4px of
        // padding above and below the slots; for example, 4 slots gives 8 + 72 = 80.
        int width = 26;
        int height = 8 + slots * SLOT_SIZE;

        // Panel with 1px bevel
        graphics.m_280509_(x, y, x + width, y + height, 0xC0101010);
        // The bevel here is 1px, unlike the 2px in renderBeveledPanel.
        graphics.m_280509_(x, y, x + width, y + 1, 0xFF373737);
        graphics.m_280509_(x, y, x + 1, y + height, 0xFF373737);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, 0xFF000000);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, 0xFF000000);
        // The inner fill starts 1px in so that all four bevel edges stay visible.
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, GuiColors.BG_MEDIUM);

        // Slot backgrounds (inset)
        for (int i = 0; i < slots; i++) {
            // The 4px inset matches the padding in width and height. Slots are stacked at an 18px
            // pitch with no gap between them.
            int slotX = x + 4;
            int slotY = y + 4 + i * SLOT_SIZE;
            renderSlotBackground(graphics, slotX, slotY);
        }
    }

    // ========== SLOT RENDERING ==========

    /**
     * Render a single inventory slot background.
     * Standard 18x18 slot with border.
     *
     * @param graphics GuiGraphics context
     * @param x Slot left edge
     * @param y Slot top edge
     */
    public static void renderSlotBackground(GuiGraphics graphics, int x, int y) {
        // Outer border
        graphics.m_280509_(
            x,
            y,
            x + SLOT_SIZE,
            y + SLOT_SIZE,
            0xFF373737
        );

        // Inner fill
        graphics.m_280509_(
            x + 1,
            y + 1,
            x + SLOT_SIZE - 1,
            y + SLOT_SIZE - 1,
            0xFF8B8B8B
        );
    }

    // ========== PROGRESS/XP BARS ==========

    /**
     * Draw a styled progress bar with border and fill.
     *
     * @param graphics GuiGraphics context
     * @param x Left position
     * @param y Top position
     * @param width Total bar width (including borders)
     * @param progress Progress value (0.0 to 1.0)
     * @param fillColor Color of the filled portion
     */
    public static void renderProgressBar(
        GuiGraphics graphics,
        int x,
        int y,
        int width,
        float progress,
        int fillColor
    ) {
        // Border (1px dark frame)
        graphics.m_280509_(x, y, x + width, y + 5, 0xFF000000);

        // Background
        graphics.m_280509_(
            x + 1,
            y + 1,
            x + width - 1,
            y + 4,
            0xFF2E2E2E
        );

        // Fill (based on progress)
        int fillWidth = (int) ((width - 2) * Math.min(1.0f, Math.max(0, progress)));
        // Progress is limited to 0-1 before scaling, so the fill stays inside the 1px frame. For
        // example, width 100 at 0.5 gives 98 * 0.5 = 49. A zero-width fill is skipped.
        if (fillWidth > 0) {
            graphics.m_280509_(x + 1, y + 1, x + 1 + fillWidth, y + 4, fillColor);
        }
    }

    /**
     * Draw the player XP bar (vanilla green).
     *
     * @param graphics GuiGraphics context
     * @param x Left position
     * @param y Top position
     * @param width Bar width
     * @param progress XP progress (0.0 to 1.0)
     */
    public static void renderXpBar(
        GuiGraphics graphics,
        int x,
        int y,
        int width,
        float progress
    ) {
        // This is a fixed-color variant, so the frame and clamping are the same as
        // renderProgressBar.
        renderProgressBar(graphics, x, y, width, progress, 0xFF80FF20);
    }

    // ========== MISC RENDERING ==========

    /**
     * Draw a horizontal separator line.
     *
     * @param graphics GuiGraphics context
     * @param x Left position
     * @param y Y position
     * @param width Line width
     */
    public static void renderSeparator(
        GuiGraphics graphics,
        int x,
        int y,
        int width
    ) {
        // The light 1px line sits above the dark one, so the separator is 2px tall.
        graphics.m_280509_(x, y, x + width, y + 1, 0xFF373737);
        graphics.m_280509_(x, y + 1, x + width, y + 2, 0xFF000000);
    }
}
