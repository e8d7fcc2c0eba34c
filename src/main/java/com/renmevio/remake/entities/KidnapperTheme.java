package com.renmevio.remake.entities;

import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.GagVariant;

import java.util.Random;

/**
 * Kidnapper Theme System
 * Defines equipment combinations with weighted random selection.
 *
 * Each theme specifies which bind, gag(s), and blindfold(s) to use.
 * Themes that support color can have colored variants.
 *
 * Uses GagVariant and BlindfoldVariant for proper variety of items.
 */
public enum KidnapperTheme {

    // ==================== ROPE THEMES ====================
    ROPE(
        BindVariant.ROPES,
        new GagVariant[]{GagVariant.ROPES_GAG, GagVariant.CLOTH_GAG, GagVariant.CLEAVE_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.CLASSIC},
        true, 30
    ),
    SHIBARI(
        BindVariant.SHIBARI,
        new GagVariant[]{GagVariant.ROPES_GAG, GagVariant.CLOTH_GAG, GagVariant.RIBBON_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.CLASSIC},
        true, 15
    ),

    // ==================== TAPE THEME ====================
    TAPE(
        BindVariant.DUCT_TAPE,
        new GagVariant[]{GagVariant.TAPE_GAG, GagVariant.WRAP_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.MASK},
        true, 20
    ),

    // ==================== LEATHER THEMES ====================
    LEATHER(
        BindVariant.LEATHER_STRAPS,
        new GagVariant[]{GagVariant.BALL_GAG, GagVariant.BALL_GAG_STRAP, GagVariant.PANEL_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.MASK},
        false, 15
    ),
    CHAIN(
        BindVariant.CHAIN,
        new GagVariant[]{GagVariant.CHAIN_PANEL_GAG, GagVariant.BALL_GAG_STRAP},
        new BlindfoldVariant[]{BlindfoldVariant.MASK},
        false, 10
    ),

    // ==================== SPECIAL THEMES (Rare) ====================
    MEDICAL(
        BindVariant.MEDICAL_STRAPS,
        new GagVariant[]{GagVariant.TUBE_GAG, GagVariant.SPONGE_GAG, GagVariant.BALL_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.MASK},
        false, 8
    ),
    BEAM(
        BindVariant.BEAM_CUFFS,
        new GagVariant[]{GagVariant.BEAM_PANEL_GAG, GagVariant.LATEX_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.MASK},
        false, 5
    ),
    LATEX(
        BindVariant.LATEX_SACK,
        new GagVariant[]{GagVariant.LATEX_GAG, GagVariant.TUBE_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.MASK},
        false, 3
    ),
    ASYLUM(
        BindVariant.STRAITJACKET,
        new GagVariant[]{GagVariant.BITE_GAG, GagVariant.SPONGE_GAG, GagVariant.BALL_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.MASK},
        false, 5
    ),

    // ==================== RIBBON/WRAP ====================
    RIBBON(
        BindVariant.RIBBON,
        new GagVariant[]{GagVariant.RIBBON_GAG, GagVariant.CLOTH_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.CLASSIC},
        false, 8
    ),
    WRAP(
        BindVariant.WRAP,
        new GagVariant[]{GagVariant.WRAP_GAG, GagVariant.TAPE_GAG},
        new BlindfoldVariant[]{BlindfoldVariant.MASK},
        false, 5
    );

    /**
     * Separate from the selector's Random; getRandomWeighted(Random) does not use it.
     */
    private static final Random RANDOM = new Random();

    private final BindVariant bind;
    private final GagVariant[] gags;
    private final BlindfoldVariant[] blindfolds;
    private final boolean supportsColor;
    private final int weight;

    /**
     * A weight of 0 makes a theme unselectable. Only ROPE, SHIBARI and TAPE pass true for
     * supportsColor, so only those themes ever get colored items.
     */
    KidnapperTheme(BindVariant bind, GagVariant[] gags, BlindfoldVariant[] blindfolds,
                   boolean supportsColor, int weight) {
        this.bind = bind;
        this.gags = gags;
        this.blindfolds = blindfolds;
        this.supportsColor = supportsColor;
        this.weight = weight;
    }

    public BindVariant getBind() {
        return bind;
    }

    public GagVariant[] getGags() {
        return gags;
    }

    public BlindfoldVariant[] getBlindfolds() {
        return blindfolds;
    }

    public boolean supportsColor() {
        return supportsColor;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Get the primary gag for this theme (first in the list, BALL_GAG if none).
     */
    public GagVariant getPrimaryGag() {
        // The fallbacks apply only to empty arrays; every theme here lists at least one gag.
        return gags.length > 0 ? gags[0] : GagVariant.BALL_GAG;
    }

    /**
     * Get a random gag from this theme's available gags.
     */
    public GagVariant getRandomGag() {
        if (gags.length == 0) return GagVariant.BALL_GAG;
        return gags[RANDOM.nextInt(gags.length)];
    }

    /**
     * Get the primary blindfold for this theme.
     */
    public BlindfoldVariant getPrimaryBlindfold() {
        return blindfolds.length > 0 ? blindfolds[0] : BlindfoldVariant.CLASSIC;
    }

    /**
     * Get a random blindfold from this theme's available blindfolds.
     */
    public BlindfoldVariant getRandomBlindfold() {
        if (blindfolds.length == 0) return BlindfoldVariant.CLASSIC;
        return blindfolds[RANDOM.nextInt(blindfolds.length)];
    }

    /**
     * Check if this theme supports blindfolds.
     */
    public boolean hasBlindfolds() {
        // Every theme above lists one blindfold, so this is currently true for all of them.
        return blindfolds.length > 0;
    }

    /**
     * Get a random theme weighted by their selection probability.
     * Higher weight = more common.
     *
     * @return A randomly selected KidnapperTheme
     */
    public static KidnapperTheme getRandomWeighted() {
        int totalWeight = 0;
        for (KidnapperTheme theme : values()) {
            totalWeight += theme.weight;
        }

        // Weights sum to 124, so roll is 0 to 123: ROPE covers 0 to 29 (30/124, about 24%),
        // SHIBARI 30 to 44, and LATEX only 3 values, about 2.4%. nextInt throws if the total is
        // not positive.
        int roll = RANDOM.nextInt(totalWeight);
        int cumulative = 0;

        // Bands follow declaration order, so reordering constants changes which roll maps to which
        // theme but not the odds.
        for (KidnapperTheme theme : values()) {
            cumulative += theme.weight;
            // Strict < keeps each band exactly weight wide: roll 29 is ROPE, roll 30 is SHIBARI.
            if (roll < cumulative) {
                return theme;
            }
        }

        // Fallback (should never reach here)
        return ROPE;
    }

    /**
     * Get a random theme using a provided Random instance.
     *
     * @param random The Random instance to use
     * @return A randomly selected KidnapperTheme
     */
    public static KidnapperTheme getRandomWeighted(Random random) {
        // Same banding as the no-argument version but driven by the caller's Random, so a seeded
        // Random gives repeatable picks.
        int totalWeight = 0;
        for (KidnapperTheme theme : values()) {
            totalWeight += theme.weight;
        }

        int roll = random.nextInt(totalWeight);
        int cumulative = 0;

        for (KidnapperTheme theme : values()) {
            cumulative += theme.weight;
            if (roll < cumulative) {
                return theme;
            }
        }

        // Unreachable while the total is positive, since roll is always below the final cumulative
        // sum.
        return ROPE;
    }
}
