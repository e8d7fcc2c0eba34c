package com.renmevio.remake.client.gui.util;

/**
 * Centralized color palette for consistent dark bondage furniture
 * theme.
 *
 * <p>All colors use ARGB format (0xAARRGGBB).
 */
public class GuiColors {

    // ========== BACKGROUND COLORS ==========
    // Dark grays

    /** Primary dark background - darkest */
    public static final int BG_DARK = 0xFF1A1A1A;

    /** Secondary background - panels, frames */
    public static final int BG_MEDIUM = 0xFF2D2D2D;

    /** Tertiary background - hover states, slots */
    public static final int BG_LIGHT = 0xFF3D3D3D;

    // ========== ACCENT COLORS ==========
    // Browns and tans for leather/metal accents

    /** Primary brand - dark leather brown */
    public static final int ACCENT_BROWN = 0xFF8B4513;

    /** Secondary brand - lighter leather/tan */
    public static final int ACCENT_TAN = 0xFFCD853F;

    /** Rope accent - warm brown */
    public static final int ACCENT_ROPE = 0xFFD2691E;

    // ========== TEXT COLORS ==========

    /** Primary text - white */
    public static final int TEXT_WHITE = 0xFFFFFFFF;

    /** Secondary text - gray */
    public static final int TEXT_GRAY = 0xFFAAAAAA;

    /** Disabled/inactive text */
    public static final int TEXT_DISABLED = 0xFF666666;

    // ========== FEEDBACK COLORS ==========

    /** Success/positive action - green */
    public static final int SUCCESS = 0xFF4CAF50;

    /** Warning/caution - orange */
    public static final int WARNING = 0xFFFF9800;

    /** Error/negative/destructive - red */
    public static final int ERROR = 0xFFF44336;

    /** Info/neutral action - blue */
    public static final int INFO = 0xFF2196F3;

    // ========== BORDER COLORS ==========

    /** Dark border (shadow side) */
    public static final int BORDER_DARK = 0xFF0A0A0A;

    /** Light border (highlight side) */
    public static final int BORDER_LIGHT = 0xFF4A4A4A;

    // ========== SLOT COLORS ==========

    /** Empty slot background */
    public static final int SLOT_EMPTY = 0xFF555555;

    /** Filled slot */
    public static final int SLOT_FILLED = 0xFF666666;

    /** Slot hover highlight */
    public static final int SLOT_HOVER = 0xFF777777;

    /** Slot selected/active */
    public static final int SLOT_SELECTED = ACCENT_BROWN;

    // ========== BIND TYPE COLORS ==========
    // Used for active bind badges

    public static final int TYPE_BIND = 0xFF8B4513; // Leather brown
    public static final int TYPE_GAG = 0xFFFF6B6B; // Red (danger)
    public static final int TYPE_BLINDFOLD = 0xFF333333; // Black
    public static final int TYPE_EARPLUGS = 0xFFFFD93D; // Yellow
    public static final int TYPE_COLLAR = 0xFF6BCB77; // Green
    public static final int TYPE_CLOTHES = 0xFF4D96FF; // Blue
    public static final int TYPE_MITTENS = 0xFFFF9F43; // Orange

    // ========== HOVER OVERLAY COLORS ==========
    // Overlays for button hover/action feedback
    // These are applied on top of slots/panels when user interacts

    /** Hover overlay for Remove action (dark red) */
    public static final int HOVER_REMOVE = 0xFF5D2020;

    /** Hover overlay for Lock action (dark amber) */
    public static final int HOVER_LOCK = 0xFF5D4520;

    /** Hover overlay for Unlock action (dark green) */
    public static final int HOVER_UNLOCK = 0xFF205D20;

    // ========== BUTTON COLORS ==========

    /** Button remove */
    public static final int BUTTON_REMOVE = 0xFFCC4444;

    /** Button remove hover */
    public static final int BUTTON_REMOVE_HOVER = 0xFFFF6B6B;

    // ========== UTILITY METHODS ==========

    /**
     * Get color for a bind type slot.
     *
     * @param type Bind type ("bind", "gag", "blindfold", etc.)
     * @return Mod color for that type
     */
    public static int getTypeColor(String type) {
        // Matching ignores case, so "GAG" and "gag" give the same color. Any other name falls back
        // to TEXT_WHITE, and a null type throws NullPointerException.
        return switch (type.toLowerCase()) {
            case "bind" -> TYPE_BIND;
            case "gag" -> TYPE_GAG;
            case "blindfold" -> TYPE_BLINDFOLD;
            case "earplugs" -> TYPE_EARPLUGS;
            case "collar" -> TYPE_COLLAR;
            case "clothes" -> TYPE_CLOTHES;
            case "mittens" -> TYPE_MITTENS;
            default -> TEXT_WHITE;
        };
    }

    /**
     * Apply alpha to a color (preserving RGB).
     *
     * @param color Original color (can include alpha)
     * @param alpha New alpha value (0-255)
     * @return Color with new alpha
     */
    public static int withAlpha(int color, int alpha) {
        // The alpha argument is not masked, so it must be in 0-255 to land in bits 24-31. For
        // example, withAlpha(0xFF8B4513, 0x80) gives 0x808B4513.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Lighten a color by a percentage.
     *
     * @param color Original color
     * @param factor 0.0-1.0 (0 = no change, 1 = white)
     * @return Lightened color
     */
    public static int lighten(int color, float factor) {
        // The >> shift is arithmetic, and every 0xFF.. color is a negative int, so the & 0xFF mask
        // is what keeps alpha in 0-255.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        // Each channel moves toward 255 by factor times the remaining distance, and the int cast
        // rounds down. For example, ACCENT_BROWN red is 139; with 0.3 that is 139 + 116 * 0.3 =
        // 173.8, stored as 173. Factor is not clamped, so it must stay in 0-1 or a channel can
        // leave 0-255 and spill into its neighbour.
        r = (int) (r + (255 - r) * factor);
        g = (int) (g + (255 - g) * factor);
        b = (int) (b + (255 - b) * factor);

        // Alpha goes back unchanged, so lightened colors keep their opacity.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Darken a color by a percentage.
     *
     * @param color Original color
     * @param factor 0.0-1.0 (0 = no change, 1 = black)
     * @return Darkened color
     */
    public static int darken(int color, float factor) {
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        // Each channel is scaled by (1 - factor) and rounded down. For example, BG_LIGHT channel
        // 0x3D (61) with 0.3 gives 42.7, stored as 42. Factor must stay in 0-1 for channels to
        // remain in range.
        r = (int) (r * (1 - factor));
        g = (int) (g * (1 - factor));
        b = (int) (b * (1 - factor));

        // Alpha is preserved here as well.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
