package com.renmevio.remake.items.base;

import java.util.Random;

/**
 * ItemColor - Enum defining color variants for items
 */
public enum ItemColor {
    /**
     * Model ids run 1 to 18 in declaration order. Hex values are 0xRRGGBB with no alpha byte.
     */
    BLACK("black", 0x1D1D21, 1),
    BLUE("blue", 0x3C44AA, 2),
    BROWN("brown", 0x835432, 3),
    CYAN("cyan", 0x169C9C, 4),
    GRAY("gray", 0x474F52, 5),
    GREEN("green", 0x5E7C16, 6),
    LIGHT_BLUE("light_blue", 0x3AB3DA, 7),
    LIME("lime", 0x80C71F, 8),
    MAGENTA("magenta", 0xC74EBD, 9),
    ORANGE("orange", 0xF9801D, 10),
    PINK("pink", 0xF38BAA, 11),
    PURPLE("purple", 0x8932B8, 12),
    RED("red", 0xB02E26, 13),
    SILVER("silver", 0x9D9D97, 14),
    WHITE("white", 0xF9FFFE, 15),
    YELLOW("yellow", 0xFED83D, 16),
    CAUTION("caution", 0xFFCC00, 17),
    CLEAR("clear", 0xCCCCCC, 18);
    
    /**
     * Shared unseeded Random. Pass a Random to getRandomStandard(Random) for repeatable picks.
     */
    private static final Random RANDOM = new Random();
    
    // Standard colors (excludes CAUTION and CLEAR)
    private static final ItemColor[] STANDARD_COLORS = {
        BLACK, BLUE, BROWN, CYAN, GRAY, GREEN, LIGHT_BLUE, LIME,
        MAGENTA, ORANGE, PINK, PURPLE, RED, SILVER, WHITE, YELLOW
    };
    
    private final String name;
    private final int hexColor;
    private final int modelId;
    
    ItemColor(String name, int hexColor, int modelId) {
        this.name = name;
        this.hexColor = hexColor;
        this.modelId = modelId;
    }
    
    // ============================================================================================================================================================================================================
    // Getters
    // ============================================================================================================================================================================================================
    
    public String getName() {
        return name;
    }
    
    public int getHexColor() {
        return hexColor;
    }
    
    public int getModelId() {
        return modelId;
    }
    
    // ============================================================================================================================================================================================================
    // Static Methods
    // ============================================================================================================================================================================================================
    
    /**
     * Get a random standard color (excludes CAUTION and CLEAR)
     */
    public static ItemColor getRandomStandard() {
        // Each of the 16 standard colors is equally likely, and CAUTION and CLEAR are never
        // returned. A color added to the enum is not picked until it is also listed in
        // STANDARD_COLORS.
        return STANDARD_COLORS[RANDOM.nextInt(STANDARD_COLORS.length)];
    }
    
    /**
     * Get a random standard color using provided Random instance
     */
    public static ItemColor getRandomStandard(Random random) {
        return STANDARD_COLORS[random.nextInt(STANDARD_COLORS.length)];
    }
    
    /**
     * Get ItemColor from name (case-sensitive)
     * 
     * @param name The color name (e.g., "black", "blue")
     * @return The matching ItemColor or null if not found
     */
    public static ItemColor fromName(String name) {
        // Null, empty and unmatched names all return null. Matching is exact, so "Black" is not
        // found.
        if (name == null || name.isEmpty()) {
            return null;
        }
        
        for (ItemColor ic : values()) {
            if (ic.name.equals(name)) {
                return ic;
            }
        }
        return null;
    }
    
    /**
     * Check if this is a special color (CAUTION, CLEAR)
     */
    public boolean isSpecial() {
        // Exactly the two colors left out of STANDARD_COLORS.
        return this == CAUTION || this == CLEAR;
    }
    
    // ============================================================================================================================================================================================================
    // Color Utility Methods
    // ============================================================================================================================================================================================================
    
    /**
     * Get red component as float (0.0-1.0)
     */
    public float getRed() {
        // Example for RED, 0xB02E26: red 0xB0 = 176 gives 176 / 255 ≈ 0.69, green 0x2E = 46 gives
        // ≈ 0.18, blue 0x26 = 38 gives ≈ 0.15.
        return ((hexColor >> 16) & 0xFF) / 255.0f;
    }
    
    /**
     * Get green component as float (0.0-1.0)
     */
    public float getGreen() {
        return ((hexColor >> 8) & 0xFF) / 255.0f;
    }
    
    /**
     * Get blue component as float (0.0-1.0)
     */
    public float getBlue() {
        return (hexColor & 0xFF) / 255.0f;
    }
}
