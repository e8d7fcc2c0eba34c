package com.renmevio.remake.util;

import com.renmevio.remake.core.ModConfig;

/**
 * Enum for gag materials with their properties.
 * Each material has different functional properties that affect gagged talk behavior.
 */
public enum GagMaterial {

    // Cloth: Light gag, some muffled words slip through
    // - Comprehension: 40% base
    CLOTH(
        new String[]{"m", "h", "f", "p"},  // Key consonants - M (hmm), H, F, P
        new String[]{"ph", "ff", "mm"},     // Vowel sounds
        0.4f,                                // Comprehension
        15.0,                                // Talk range
        "mm",                                // Placeholder consonant - light muffle
        "ah",                                // Easy vowel replacement
        0.30f, 0.50f, 0.90f, 0.30f, 0.60f   // Bleed rates - light muffle
    ),

    // Ball: Ball gag, sealed mouth
    // - Comprehension: 20% base
    BALL(
        new String[]{"b", "h", "m", "p"},   // Key consonants - B, H, M, P
        new String[]{"oo", "uu", "mm", "ou"}, // Vowel sounds
        0.2f,                                // Comprehension
        10.0,                                // Talk range
        "mm",                                // Placeholder consonant
        "uu",                                // Easy vowel replacement
        0.10f, 0.20f, 0.90f, 0.10f, 0.40f   // Bleed rates - very muffled
    ),

    // Tape: Long strips of tape over mouth, mostly muffled but key sounds leak
    // - Comprehension: 5% base (VERY limited)
    TAPE(
        new String[]{"m", "n"},             // Key consonants - M, N only
        new String[]{"mm", "nn", "mnm"},    // Vowel sounds
        0.05f,                               // Very low comprehension
        5.0,                                 // Short talk range
        "mm",                                // Placeholder consonant
        "mm",                                // Vowel replacement
        0.00f, 0.10f, 0.80f, 0.00f, 0.10f   // Bleed rates
    ),

    // Stuffed: Something stuffed in the mouth, completely muffled
    // - Comprehension: 0% base (completely un-understandable)
    STUFFED(
        new String[]{"m"},                  // Only M possible
        new String[]{"mm"},                 // Vowel sounds
        0.0f,                               // Nothing understandable
        3.0,                                 // Very short talk range
        "mm",                                // Placeholder consonant
        "mm",                                // Vowel replacement
        0.00f, 0.00f, 0.50f, 0.00f, 0.00f   // Very limited bleed
    ),

    // Panel: Leather panel covering mouth, like a mask
    // - Comprehension: 5% base (VERY limited)
    // - Mostly nasal sounds bleed through (humming behind the leather)
    PANEL(
        new String[]{"m", "n"},             // Key consonants that bleed through
        new String[]{"mm", "nn"},           // Vowel sounds
        0.05f,                               // Very low comprehension
        4.0,                                 // Very short talk range
        "mm",                                // Placeholder consonant
        "mm",                                // Vowel replacement
        0.00f, 0.10f, 0.70f, 0.00f, 0.10f   // Very limited bleed - mostly M survives
    ),

    // Latex: Latex hood/mask, very tight, limited airflow
    // - Comprehension: 10% base (nearly unintelligible)
    LATEX(
        new String[]{"m", "h"},             // Key consonants - M and H can escape
        new String[]{"mm", "uu"},           // Vowel sounds
        0.10f,                               // Very low comprehension
        6.0,                                 // Short talk range
        "mm",                                // Placeholder consonant
        "uu",                                // Easy vowel replacement
        0.05f, 0.15f, 0.80f, 0.05f, 0.20f   // Bleed rates - tight seal
    ),

    // Ring: Jaw opened and locked in place with a metal/plastic ring
    // - Comprehension: 50% base (somewhat understandable)
    // - Mouth is open, so vowels come out well
    RING(
        new String[]{"a", "h", "l"},        // Key sounds - mouth is open
        new String[]{"aa", "ah", "la"},     // Vowel sounds
        0.5f,                               // Decent comprehension
        12.0,                               // Okay talk range
        "h",                                // Placeholder consonant
        "ah",                               // Vowels come through well
        0.70f, 0.80f, 0.95f, 0.80f, 0.90f   // Mouth open = high bleed
    ),

    // Bite: Something hard to bite/hold, mostly muffled with some grunts
    // - Comprehension: 30% base (understandable as grunting person)
    // - Grunts, hums, and exertion sounds (H, E, G)
    BITE(
        new String[]{"h", "g", "n"},        // Key sounds - grunts and hums
        new String[]{"eh", "ah", "ng"},     // Vowel sounds
        0.3f,                               // Okay comprehension
        10.0,                               // Okay talk range
        "gh",                               // Placeholder consonant - grunts
        "eh",                               // Easy vowel replacement
        0.40f, 0.60f, 0.90f, 0.50f, 0.70f   // Bleed rates
    ),

    // Sponge: Sponge soaking up all sound
    // - Comprehension: 0% base (completely un-understandable)
    SPONGE(
        new String[]{"m"},                  // Only nasal barely escapes
        new String[]{"mm"},                 // Vowel sounds
        0.0f,                               // Nothing understandable
        2.0,                                 // Very short talk range
        "mm",                                // Placeholder consonant
        "mm",                                // Vowel replacement
        0.00f, 0.00f, 0.30f, 0.00f, 0.00f   // Almost completely absorbed
    ),

    // Baguette: Long bread stick stuffed in mouth
    // - Comprehension: 25% base
    BAGUETTE(
        new String[]{"b", "m", "f"},        // Key sounds - leaks
        new String[]{"om", "am", "um"},     // Vowel sounds
        0.25f,                               // Okay comprehension
        8.0,                                 // Short talk range
        "mm",                                // Placeholder consonant
        "om",                                // Vowel replacement
        0.20f, 0.30f, 0.80f, 0.20f, 0.50f   // Bleed rates
    );

    // Key consonants for this gag type
    public final String[] consonants;

    // Vowel sounds for this gag type
    public final String[] vowels;

    // Gag properties (can be overridden by config)
    private final float defaultComprehension;
    /**
     * getTalkRange uses this only when the server config has no entry for this constant.
     */
    private final double defaultTalkRange;

    // Placeholder sounds for various categories
    private final String dominantConsonant;      // What blocked consonants become
    private final String dominantVowel;          // What blocked vowels become
    /**
     * The five trailing constructor numbers fill these fields in the order plosive, fricative,
     * nasal, liquid, vowel. RING's 0.95, for example, is its nasal bleed.
     */
    private final float plosiveBleed;             // Bleed rate for stop consonants
    private final float fricativeBleed;           // Bleed rate for hissing sounds
    private final float nasalBleed;               // Bleed rate for M/N sounds
    private final float liquidBleed;              // Bleed rate for L/R sounds
    private final float vowelBleed;               // Bleed rate for vowels

    /**
     * Parameter order must match the constant lists above. Swapping two floats compiles fine but
     * silently changes which sound class bleeds.
     */
    GagMaterial(
        String[] allowedConsonants,
        String[] vowelSounds,
        float defaultComp,
        double defaultRange,
        String domConsonant,
        String domVowel,
        float plosive,
        float fricative,
        float nasal,
        float liquid,
        float vowel
    ) {
        this.consonants = allowedConsonants;
        this.vowels = vowelSounds;
        this.defaultComprehension = defaultComp;
        this.defaultTalkRange = defaultRange;
        this.dominantConsonant = domConsonant;
        this.dominantVowel = domVowel;
        this.plosiveBleed = plosive;
        this.fricativeBleed = fricative;
        this.nasalBleed = nasal;
        this.liquidBleed = liquid;
        this.vowelBleed = vowel;
    }

    /**
     * Get the comprehension level for this gag.
     *
     * @return Comprehension value 0.0-1.0 (modified by config)
     */
    public float getComprehension() {
        // Config keys are the lowercase constant name, such as "ball" or "baguette". Config wins
        // when ModConfig.SERVER is loaded and has the key; otherwise the built-in default is used,
        // so this also works before config load.
        String configPath = name().toLowerCase();
        if (
            ModConfig.SERVER != null &&
            ModConfig.SERVER.gagComprehension.containsKey(configPath)
        ) {
            // The cast through double unboxes the stored value before narrowing to float. No
            // clamping is applied here, so the 0-1 range depends on the config value.
            return (float) (double) ModConfig.SERVER.gagComprehension.get(
                configPath
            ).get();
        }
        return defaultComprehension;
    }

    /**
     * Get the talk range when gagged (modified by config).
     *
     * @return Talk range
     */
    public double getTalkRange() {
        String configPath = name().toLowerCase();
        if (
            ModConfig.SERVER != null &&
            ModConfig.SERVER.gagRange.containsKey(configPath)
        ) {
            // The configured range is returned as is, without clamping.
            return ModConfig.SERVER.gagRange.get(configPath).get();
        }
        return defaultTalkRange;
    }

    /**
     * Get the dominant consonant for blocked sounds.
     * Blocked consonants become this placeholder (e.g., "mm" for muffled).
     */
    public String getDominantConsonant() {
        return dominantConsonant;
    }

    /**
     * Get the dominant vowel for blocked vowels.
     * Blocked vowels become this placeholder.
     */
    public String getDominantVowel() {
        return dominantVowel;
    }

    /**
     * Get bleed rate for plosive consonants (B, P, T, D, K, G).
     */
    public float getPlosiveBleed() {
        return plosiveBleed;
    }

    /**
     * Get bleed rate for fricative consonants (F, V, S, Z, H).
     */
    public float getFricativeBleed() {
        return fricativeBleed;
    }

    /**
     * Get bleed rate for nasal consonants (M, N).
     */
    public float getNasalBleed() {
        return nasalBleed;
    }

    /**
     * Get bleed rate for liquid consonants (L, R).
     */
    public float getLiquidBleed() {
        return liquidBleed;
    }

    /**
     * Get bleed rate for vowels (A, E, I, O, U, Y).
     */
    public float getVowelBleed() {
        return vowelBleed;
    }

    /**
     * Get bleed rate for a specific character.
     * Combines vowel/plosive/fricative/nasal/liquid bleed based on character type.
     *
     * @param c The character to check
     * @return Bleed rate for this character type
     */
    public float getBleedRateFor(char c) {
        // Lowercasing first lets capital letters take the same rate as their lowercase forms.
        c = Character.toLowerCase(c);

        // Check vowels first
        if ("aeiouy".indexOf(c) >= 0) {
            // 'y' counts as a vowel here, so it takes vowelBleed rather than a consonant rate.
            return vowelBleed;
        }

        // Check nasals
        if (c == 'm' || c == 'n') {
            return nasalBleed;
        }

        // Check plosives
        if ("bdgkpt".indexOf(c) >= 0) {
            return plosiveBleed;
        }

        // Check fricatives
        if ("fhsvz".indexOf(c) >= 0) {
            // 'h' is classed as a fricative.
            return fricativeBleed;
        }

        // Check liquids
        if (c == 'l' || c == 'r') {
            // Characters in none of the sets fall past this check to the average of the four
            // consonant rates, with vowelBleed left out. These include c, j, q, w, x, digits and
            // punctuation. For CLOTH that is (0.30 + 0.50 + 0.90 + 0.30) / 4 = 0.50.
            return liquidBleed;
        }

        // Default average
        return (plosiveBleed + fricativeBleed + nasalBleed + liquidBleed) / 4.0f;
    }
}
