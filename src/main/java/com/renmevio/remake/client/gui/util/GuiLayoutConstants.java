package com.renmevio.remake.client.gui.util;

import net.minecraft.util.Mth;

/**
 * Centralized layout constants for consistent spacing and sizing.
 *
 * <p>All spacing values are in pixels. Use these constants instead of
 * magic numbers throughout the GUI system.
 *
 * <p>Spacing follows an 8px base grid for visual consistency.
 */
public final class GuiLayoutConstants {

    /**
     * This class holds constants and static helpers only, so it is never instantiated.
     */
    private GuiLayoutConstants() {}

    // ========== SPACING (base 8px grid) ==========

    /** Extra small spacing: 2px */
    public static final int MARGIN_XS = 2;

    /** Small spacing: 4px */
    public static final int MARGIN_S = 4;

    /** Medium spacing: 8px (base unit) */
    public static final int MARGIN_M = 8;

    /** Large spacing: 16px */
    public static final int MARGIN_L = 16;

    /** Minimum margin from screen edge: 10px */
    public static final int SCREEN_EDGE_MARGIN = 10;

    // ========== LINE HEIGHTS ==========

    /** Standard text line height: 10px */
    public static final int LINE_HEIGHT = 10;

    /** Title line height: 20px */
    public static final int TITLE_HEIGHT = 20;

    /** Button/row height: 20px */
    public static final int BUTTON_HEIGHT = 20;

    // ========== BUTTON SIZES ==========

    /** Small button: 40px */
    public static final int BUTTON_WIDTH_S = 40;

    /** Medium button: 80px */
    public static final int BUTTON_WIDTH_M = 80;

    /** Large button: 120px */
    public static final int BUTTON_WIDTH_L = 120;

    /** Extra large button: 160px */
    public static final int BUTTON_WIDTH_XL = 160;

    // ========== SLOT SIZES ==========

    /** Standard slot size: 24x24 */
    public static final int SLOT_SIZE = 24;

    /** Slot height (synced with SLOT_SIZE) */
    public static final int SLOT_HEIGHT = 24;

    /** Padding between slots: 3px */
    public static final int SLOT_SPACING = 3;

    /** Standard icon size: 16x16 */
    public static final int ICON_SIZE = 16;

    // ========== SCROLLBAR ==========

    /** Scrollbar width: 6px */
    public static final int SCROLLBAR_WIDTH = 6;

    // ========== STATUS DISPLAY ==========

    /** Status icon size: 14px */
    public static final int STATUS_ICON_SIZE = 14;

    /** Status icon spacing: 4px */
    public static final int STATUS_ICON_SPACING = 4;

    // ========== ENTRY HEIGHTS ==========

    /** Entry height: 65px */
    public static final int ENTRY_HEIGHT = 65;

    /** Entry spacing: 4px */
    public static final int ENTRY_SPACING = 4;

    // ========== PREVIEW WIDTHS ==========

    /** Small preview panel width: 50px */
    public static final int PREVIEW_WIDTH_S = 50;

    /** Medium preview panel width: 100px */
    public static final int PREVIEW_WIDTH_M = 100;

    /** Large preview panel width: 120px */
    public static final int PREVIEW_WIDTH_L = 120;

    /** Standard preview height: 160px */
    public static final int PREVIEW_HEIGHT = 160;

    // ========== SLIDER DIMENSIONS ==========

    /** Slider thumb width: 8px */
    public static final int SLIDER_THUMB_WIDTH = 8;

    /** Slider thumb height: 20px */
    public static final int SLIDER_THUMB_HEIGHT = 20;

    /** Recommended slider track width: 4px */
    public static final int SLIDER_TRACK_WIDTH = 4;

    // ========== RESPONSIVE CALCULATION UTILITIES ==========

    /**
     * Calculate responsive width based on screen percentage.
     *
     * @param screenWidth Current screen width in pixels
     * @param percentTarget Target percentage (0.0-1.0), e.g., 0.55 for 55%
     * @param minWidth Minimum width in pixels (floor)
     * @param maxWidth Maximum width in pixels (ceiling)
     * @return Clamped width in pixels
     */
    public static int getResponsiveWidth(
        int screenWidth,
        float percentTarget,
        int minWidth,
        int maxWidth
    ) {
        // The int cast truncates toward zero. For example, 427 * 0.55 = 234.85, which becomes 234.
        int target = (int) (screenWidth * percentTarget);
        // This is the room left after keeping SCREEN_EDGE_MARGIN on both sides: 427 - 20 = 407.
        int available = screenWidth - (SCREEN_EDGE_MARGIN * 2);
        // The upper bound is the smaller of maxWidth and the available width, so a narrow screen
        // lowers the ceiling. For example, on a 200px screen the ceiling is at most 180 whatever
        // maxWidth says.
        return Mth.m_14045_(target, minWidth, Math.min(maxWidth, available));
    }

    /**
     * Calculate responsive height based on screen percentage.
     *
     * @param screenHeight Current screen height in pixels
     * @param percentTarget Target percentage (0.0-1.0), e.g., 0.65 for 65%
     * @param minHeight Minimum height in pixels (floor)
     * @param maxHeight Maximum height in pixels (ceiling)
     * @return Clamped height in pixels
     */
    public static int getResponsiveHeight(
        int screenHeight,
        float percentTarget,
        int minHeight,
        int maxHeight
    ) {
        // The int cast truncates the same way as getResponsiveWidth. For example, 240 * 0.65 =
        // 156.
        int target = (int) (screenHeight * percentTarget);
        // Here the margin is taken from top and bottom: 240 - 20 = 220.
        int available = screenHeight - (SCREEN_EDGE_MARGIN * 2);
        // The ceiling is the smaller of maxHeight and the available height.
        return Mth.m_14045_(target, minHeight, Math.min(maxHeight, available));
    }

    /**
     * Center an element horizontally within a container.
     *
     * @param containerWidth Width of the container
     * @param elementWidth Width of the element to center
     * @return X offset to center the element
     */
    public static int centerX(int containerWidth, int elementWidth) {
        // Integer division drops the half pixel, so an odd leftover puts the extra pixel on the
        // right: (100 - 41) / 2 = 29. An element wider than its container gives a negative offset.
        return (containerWidth - elementWidth) / 2;
    }

    /**
     * Center an element vertically within a container.
     *
     * @param containerHeight Height of the container
     * @param elementHeight Height of the element to center
     * @return Y offset to center the element
     */
    public static int centerY(int containerHeight, int elementHeight) {
        // An odd leftover puts the extra pixel below, and a taller element gives a negative
        // offset.
        return (containerHeight - elementHeight) / 2;
    }
}
