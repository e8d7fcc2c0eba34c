package com.renmevio.remake.util;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Phoneme mapping system for gag speech transforms.
 *
 * <p>This class maps individual phonemes (vowels and consonants) to muffled
 * equivalents based on the gag material. It respects the "ghost consonants"
 * principle - some sounds bleed through even with strong gags.</p>
 *
 * <p>Key features:</p>
 * <ul>
 *   <li>Material-specific mappings for vowels and consonants</li>
 *   <li>Random bleed-through of the original letter</li>
 *   <li>Preserves letter case when mapping</li>
 * </ul>
 */
public class PhoneticMapper {

    /**
     * One unseeded generator is shared by every call. Output is therefore not repeatable between
     * runs, and each call advances the shared sequence.
     */
    private static final Random RANDOM = new Random();

    // === Vowel Sets ===

    /**
     * English vowels that can be mapped.
     */
    private static final Set<Character> VOWELS = Set.of(
        'a', 'e', 'i', 'o', 'u', 'y'
    );

    // === Consonant Categories (for ghost consonants principle) ===

    /** Plosives - bleed through well with ring gags, rarely otherwise */
    private static final Set<Character> PLOSIVES = Set.of(
        'b', 'd', 'g', 'k', 'p', 't'
    );

    /** Nasals - highest bleed-through priority */
    private static final Set<Character> NASALS = Set.of(
        'm', 'n'
    );

    /** Fricatives - blocked most by strong gags */
    private static final Set<Character> FRICATIVES = Set.of(
        'f', 'h', 's', 'v', 'z'
    );

    /** Liquids - vary by gag type */
    private static final Set<Character> LIQUIDS = Set.of(
        'l', 'r'
    );

    // === Material-Specific Phoneme Maps ===

    /**
     * Consonant mappings per gag material.
     * Maps original consonant -> array of possible muffled sounds.
     */
    private static final Map<GagMaterial, Map<Character, String[]>> CONSONANT_MAPS = new EnumMap<>(GagMaterial.class);

    /**
     * Vowel mappings per gag material.
     * Maps original vowel -> array of possible muffled sounds.
     */
    private static final Map<GagMaterial, Map<Character, String[]>> VOWEL_MAPS = new EnumMap<>(GagMaterial.class);

    static {
        // Initialize all material mappings
        initializeClothMappings();
        initializeBallMappings();
        initializeTapeMappings();
        // VOWELS must stay declared above this static block. Static fields initialize in textual
        // order, and the stuffed and sponge initializers read VOWELS, so moving that field below
        // the block would leave it null here and fail class loading.
        initializeStuffedMappings();
        initializePanelMappings();
        initializeLatexMappings();
        initializeRingMappings();
        initializeBiteMappings();
        initializeSpongeMappings();
        initializeBaguetteMappings();
    }

    // === Material Mapping Initializers ===

    private static void initializeClothMappings() {
        // Cloth Gag: "Mmph... mfgh hmm"
        // Preserves consonants, softens them. Muffled vowels.
        Map<Character, String[]> consonants = new HashMap<>();
        // Each table maps a lowercase key to its options. mapPhoneme lowercases before lookup, so
        // uppercase keys here would never match.
        consonants.put('b', new String[]{"m", "mph"});
        consonants.put('c', new String[]{"h", "kh"});
        consonants.put('d', new String[]{"n", "nd"});
        consonants.put('f', new String[]{"f", "ph"});
        consonants.put('g', new String[]{"ng", "gh"});
        consonants.put('h', new String[]{"h", "hh"});
        consonants.put('j', new String[]{"zh", "jh"});
        consonants.put('k', new String[]{"kh", "gh"});
        consonants.put('l', new String[]{"l", "hl"});
        consonants.put('m', new String[]{"m", "mm"});
        consonants.put('n', new String[]{"n", "nn"});
        consonants.put('p', new String[]{"mph", "m"});
        consonants.put('q', new String[]{"kh", "gh"});
        consonants.put('r', new String[]{"r", "hr"});
        consonants.put('s', new String[]{"s", "sh"});
        consonants.put('t', new String[]{"th", "n"});
        consonants.put('v', new String[]{"f", "vh"});
        consonants.put('w', new String[]{"wh", "u"});
        consonants.put('x', new String[]{"ks", "kh"});
        consonants.put('z', new String[]{"z", "s"});
        CONSONANT_MAPS.put(GagMaterial.CLOTH, consonants);

        // Vowel mappings
        Map<Character, String[]> vowels = new HashMap<>();
        // Vowel tables are looked up only for the six letters in VOWELS. Any key outside that set
        // would never be read.
        vowels.put('a', new String[]{"ah", "a"});
        vowels.put('e', new String[]{"eh", "e"});
        vowels.put('i', new String[]{"ih", "e"});
        vowels.put('o', new String[]{"oh", "o"});
        vowels.put('u', new String[]{"uh", "u"});
        vowels.put('y', new String[]{"ih", "e"});
        VOWEL_MAPS.put(GagMaterial.CLOTH, vowels);
    }

    private static void initializeBallMappings() {
        // Ball Gag: "Nu uuu named mm"
        // Very hard, rolls off the tongue. Severe muffling.
        Map<Character, String[]> consonants = new HashMap<>();
        consonants.put('b', new String[]{"m", "mm"});
        consonants.put('c', new String[]{"g", "kh"});
        consonants.put('d', new String[]{"n", "nn"});
        consonants.put('f', new String[]{"h", "hh"});
        consonants.put('g', new String[]{"ng", "g"});
        consonants.put('h', new String[]{"h", "hh"});
        consonants.put('j', new String[]{"g", "ng"});
        consonants.put('k', new String[]{"g", "gh"});
        consonants.put('l', new String[]{"u", "l"});
        consonants.put('m', new String[]{"m", "mm"});
        consonants.put('n', new String[]{"n", "nn"});
        consonants.put('p', new String[]{"m", "mm"});
        consonants.put('q', new String[]{"g", "gh"});
        consonants.put('r', new String[]{"u", "r"});
        consonants.put('s', new String[]{"h", "s"});
        consonants.put('t', new String[]{"n", "nn"});
        consonants.put('v', new String[]{"h", "f"});
        consonants.put('w', new String[]{"u", "w"});
        consonants.put('x', new String[]{"g", "ks"});
        consonants.put('z', new String[]{"s", "z"});
        CONSONANT_MAPS.put(GagMaterial.BALL, consonants);

        Map<Character, String[]> vowels = new HashMap<>();
        vowels.put('a', new String[]{"a", "o"});
        vowels.put('e', new String[]{"u", "o"});
        vowels.put('i', new String[]{"u", "i"});
        vowels.put('o', new String[]{"o", "oo"});
        vowels.put('u', new String[]{"u", "uu"});
        vowels.put('y', new String[]{"u", "i"});
        VOWEL_MAPS.put(GagMaterial.BALL, vowels);
    }

    private static void initializeTapeMappings() {
        // Tape Gag: "Mmm mnnn mn mm"
        // Replaces most consonants with n/m sounds. Very muffled.
        Map<Character, String[]> consonants = new HashMap<>();
        consonants.put('b', new String[]{"m", "mm"});
        consonants.put('c', new String[]{"n", "m"});
        consonants.put('d', new String[]{"n", "nn"});
        consonants.put('f', new String[]{"m", "hm"});
        consonants.put('g', new String[]{"n", "ng"});
        consonants.put('h', new String[]{"m", "hm"});
        consonants.put('j', new String[]{"n", "m"});
        consonants.put('k', new String[]{"n", "m"});
        consonants.put('l', new String[]{"n", "m"});
        consonants.put('m', new String[]{"m", "mm"});
        consonants.put('n', new String[]{"n", "nn"});
        consonants.put('p', new String[]{"m", "mm"});
        consonants.put('q', new String[]{"n", "m"});
        consonants.put('r', new String[]{"n", "m"});
        consonants.put('s', new String[]{"m", "s"});
        consonants.put('t', new String[]{"n", "nn"});
        consonants.put('v', new String[]{"m", "f"});
        consonants.put('w', new String[]{"m", "u"});
        consonants.put('x', new String[]{"n", "m"});
        consonants.put('z', new String[]{"n", "m"});
        CONSONANT_MAPS.put(GagMaterial.TAPE, consonants);

        Map<Character, String[]> vowels = new HashMap<>();
        vowels.put('a', new String[]{"m", "mm"});
        vowels.put('e', new String[]{"n", "m"});
        vowels.put('i', new String[]{"n", "m"});
        vowels.put('o', new String[]{"m", "mm"});
        vowels.put('u', new String[]{"m", "u"});
        vowels.put('y', new String[]{"n", "m"});
        VOWEL_MAPS.put(GagMaterial.TAPE, vowels);
    }

    private static void initializeStuffedMappings() {
        // Stuffed Gag: "M mmph mm"
        // Chaotic. Some sounds vanish completely.
        Map<Character, String[]> consonants = new HashMap<>();
        // Looping over a-z and skipping VOWELS yields exactly the 20 consonants that the
        // hand-written tables list. 'y' is excluded here because it counts as a vowel.
        for (char c = 'a'; c <= 'z'; c++) {
            if (!VOWELS.contains(c)) {
                // The uniform pick across three entries applies equally to every consonant, so the
                // material makes no distinction between sound classes.
                consonants.put(c, new String[]{"mm", "m", ""});  // 33% chance of total silence
            }
        }
        CONSONANT_MAPS.put(GagMaterial.STUFFED, consonants);

        Map<Character, String[]> vowels = new HashMap<>();
        // Iterating VOWELS gives the same six keys that the other vowel tables use.
        for (char c : VOWELS) {
            vowels.put(c, new String[]{"mm", "m", ""});
        }
        VOWEL_MAPS.put(GagMaterial.STUFFED, vowels);
    }

    private static void initializePanelMappings() {
        // Panel Gag: "Nnn nn mhm mmm"
        // Keeps a few sounds, drowns the rest.
        Map<Character, String[]> consonants = new HashMap<>();
        consonants.put('b', new String[]{"m", "mph"});
        consonants.put('c', new String[]{"n", "m"});
        consonants.put('d', new String[]{"n", "nd"});
        consonants.put('f', new String[]{"m", "f"});
        consonants.put('g', new String[]{"n", "ng"});
        consonants.put('h', new String[]{"hm", "m"});
        consonants.put('j', new String[]{"n", "m"});
        consonants.put('k', new String[]{"n", "m"});
        consonants.put('l', new String[]{"n", "m"});
        consonants.put('m', new String[]{"m", "mm"});
        consonants.put('n', new String[]{"n", "nn"});
        consonants.put('p', new String[]{"m", "mph"});
        consonants.put('q', new String[]{"n", "m"});
        consonants.put('r', new String[]{"n", "m"});
        consonants.put('s', new String[]{"s", "m"});
        consonants.put('t', new String[]{"n", "m"});
        consonants.put('v', new String[]{"m", "f"});
        consonants.put('w', new String[]{"m", "u"});
        consonants.put('x', new String[]{"n", "m"});
        consonants.put('z', new String[]{"n", "m"});
        CONSONANT_MAPS.put(GagMaterial.PANEL, consonants);

        Map<Character, String[]> vowels = new HashMap<>();
        vowels.put('a', new String[]{"m", "ah"});
        vowels.put('e', new String[]{"n", "m"});
        vowels.put('i', new String[]{"n", "m"});
        vowels.put('o', new String[]{"m", "oh"});
        vowels.put('u', new String[]{"m", "u"});
        vowels.put('y', new String[]{"n", "m"});
        VOWEL_MAPS.put(GagMaterial.PANEL, vowels);
    }

    private static void initializeLatexMappings() {
        // Latex Gag: "Nuu nann uhh"
        // Muddy mixture of rolling and fricative sounds.
        Map<Character, String[]> consonants = new HashMap<>();
        consonants.put('b', new String[]{"m", "mm"});
        consonants.put('c', new String[]{"n", "m"});
        consonants.put('d', new String[]{"n", "nn"});
        consonants.put('f', new String[]{"h", "f"});
        consonants.put('g', new String[]{"ng", "m"});
        consonants.put('h', new String[]{"h", "hh"});
        consonants.put('j', new String[]{"n", "m"});
        consonants.put('k', new String[]{"n", "m"});
        consonants.put('l', new String[]{"n", "m"});
        consonants.put('m', new String[]{"m", "mm"});
        consonants.put('n', new String[]{"n", "nn"});
        consonants.put('p', new String[]{"m", "mm"});
        consonants.put('q', new String[]{"n", "m"});
        consonants.put('r', new String[]{"n", "m"});
        consonants.put('s', new String[]{"s", "h"});
        consonants.put('t', new String[]{"n", "nn"});
        consonants.put('v', new String[]{"f", "m"});
        consonants.put('w', new String[]{"m", "u"});
        consonants.put('x', new String[]{"n", "m"});
        consonants.put('z', new String[]{"s", "m"});
        CONSONANT_MAPS.put(GagMaterial.LATEX, consonants);

        Map<Character, String[]> vowels = new HashMap<>();
        vowels.put('a', new String[]{"u", "a"});
        vowels.put('e', new String[]{"u", "e"});
        vowels.put('i', new String[]{"u", "i"});
        vowels.put('o', new String[]{"u", "o"});
        vowels.put('u', new String[]{"u", "uu"});
        vowels.put('y', new String[]{"u", "i"});
        VOWEL_MAPS.put(GagMaterial.LATEX, vowels);
    }

    private static void initializeRingMappings() {
        // Ring Gag: "Madh ugh yuhhh"
        // Keeps H and A sounds. Plugged but audible vowels.
        Map<Character, String[]> consonants = new HashMap<>();
        consonants.put('b', new String[]{"b", "bh"});
        consonants.put('c', new String[]{"k", "kh"});
        consonants.put('d', new String[]{"d", "dh"});
        consonants.put('f', new String[]{"f", "fh"});
        consonants.put('g', new String[]{"g", "gh"});
        // Here 'h' can turn into "ah", so a ring gag can add a vowel sound where none was written.
        consonants.put('h', new String[]{"h", "ah"});
        consonants.put('j', new String[]{"j", "zh"});
        consonants.put('k', new String[]{"k", "kh"});
        consonants.put('l', new String[]{"l", "lh"});
        consonants.put('m', new String[]{"m", "mh"});
        consonants.put('n', new String[]{"n", "nh"});
        consonants.put('p', new String[]{"p", "ph"});
        consonants.put('q', new String[]{"k", "kh"});
        consonants.put('r', new String[]{"r", "rh"});
        consonants.put('s', new String[]{"s", "sh"});
        consonants.put('t', new String[]{"t", "th"});
        consonants.put('v', new String[]{"v", "vh"});
        consonants.put('w', new String[]{"w", "wh"});
        consonants.put('x', new String[]{"ks", "kh"});
        consonants.put('z', new String[]{"z", "zh"});
        CONSONANT_MAPS.put(GagMaterial.RING, consonants);

        Map<Character, String[]> vowels = new HashMap<>();
        vowels.put('a', new String[]{"a", "ah"});
        vowels.put('e', new String[]{"eh", "a"});
        vowels.put('i', new String[]{"ih", "a"});
        vowels.put('o', new String[]{"oh", "a"});
        vowels.put('u', new String[]{"uh", "a"});
        vowels.put('y', new String[]{"ih", "a"});
        VOWEL_MAPS.put(GagMaterial.RING, vowels);
    }

    private static void initializeBiteMappings() {
        // Bite Gag: "Figlet Wbbmph"
        // Breathy, aspirated sounds. Hard to understand overall.
        Map<Character, String[]> consonants = new HashMap<>();
        consonants.put('b', new String[]{"bh", "ph"});
        consonants.put('c', new String[]{"kh", "gh"});
        consonants.put('d', new String[]{"dh", "th"});
        consonants.put('f', new String[]{"fh", "f"});
        consonants.put('g', new String[]{"gh", "ng"});
        consonants.put('h', new String[]{"h", "hh"});
        consonants.put('j', new String[]{"jh", "zh"});
        consonants.put('k', new String[]{"kh", "gh"});
        consonants.put('l', new String[]{"lh", "hl"});
        consonants.put('m', new String[]{"m", "mh"});
        consonants.put('n', new String[]{"n", "nh"});
        consonants.put('p', new String[]{"ph", "bh"});
        consonants.put('q', new String[]{"kh", "gh"});
        consonants.put('r', new String[]{"rh", "hr"});
        consonants.put('s', new String[]{"sh", "s"});
        consonants.put('t', new String[]{"th", "dh"});
        consonants.put('v', new String[]{"vh", "fh"});
        consonants.put('w', new String[]{"wh", "uh"});
        consonants.put('x', new String[]{"ksh", "kh"});
        consonants.put('z', new String[]{"zh", "sh"});
        CONSONANT_MAPS.put(GagMaterial.BITE, consonants);

        Map<Character, String[]> vowels = new HashMap<>();
        vowels.put('a', new String[]{"eh", "ah"});
        vowels.put('e', new String[]{"eh", "e"});
        vowels.put('i', new String[]{"ih", "eh"});
        vowels.put('o', new String[]{"oh", "eh"});
        vowels.put('u', new String[]{"uh", "eh"});
        vowels.put('y', new String[]{"ih", "eh"});
        VOWEL_MAPS.put(GagMaterial.BITE, vowels);
    }

    private static void initializeSpongeMappings() {
        // Sponge Gag: "Mmmmm"
        // Quasi-total silence.
        Map<Character, String[]> consonants = new HashMap<>();
        for (char c = 'a'; c <= 'z'; c++) {
            if (!VOWELS.contains(c)) {
                // With two entries, half of all consonants disappear, and the other half become
                // "mm".
                consonants.put(c, new String[]{"mm", ""});  // 50% chance of silence
            }
        }
        CONSONANT_MAPS.put(GagMaterial.SPONGE, consonants);

        Map<Character, String[]> vowels = new HashMap<>();
        for (char c : VOWELS) {
            // Vowels get the same 50% silence as consonants, so a whole word can map to "".
            vowels.put(c, new String[]{"mm", ""});
        }
        VOWEL_MAPS.put(GagMaterial.SPONGE, vowels);
    }

    private static void initializeBaguetteMappings() {
        // Baguette Gag: "Um hgl mm"
        // Nearly every sound gets a trailing "m".
        Map<Character, String[]> consonants = new HashMap<>();
        consonants.put('b', new String[]{"bm", "mm"});
        consonants.put('c', new String[]{"km", "gm"});
        consonants.put('d', new String[]{"dm", "nm"});
        consonants.put('f', new String[]{"fm", "hm"});
        consonants.put('g', new String[]{"gm", "ngm"});
        consonants.put('h', new String[]{"hm", "h"});
        consonants.put('j', new String[]{"jm", "zhm"});
        consonants.put('k', new String[]{"km", "gm"});
        consonants.put('l', new String[]{"lm", "mm"});
        consonants.put('m', new String[]{"mm", "m"});
        consonants.put('n', new String[]{"nm", "n"});
        consonants.put('p', new String[]{"pm", "mm"});
        consonants.put('q', new String[]{"km", "gm"});
        consonants.put('r', new String[]{"rm", "mm"});
        consonants.put('s', new String[]{"sm", "shm"});
        consonants.put('t', new String[]{"tm", "nm"});
        consonants.put('v', new String[]{"vm", "fm"});
        consonants.put('w', new String[]{"wm", "um"});
        consonants.put('x', new String[]{"ksm", "km"});
        consonants.put('z', new String[]{"zm", "sm"});
        CONSONANT_MAPS.put(GagMaterial.BAGUETTE, consonants);

        Map<Character, String[]> vowels = new HashMap<>();
        vowels.put('a', new String[]{"am", "om"});
        vowels.put('e', new String[]{"em", "um"});
        vowels.put('i', new String[]{"im", "um"});
        vowels.put('o', new String[]{"om", "o"});
        vowels.put('u', new String[]{"um", "u"});
        vowels.put('y', new String[]{"im", "um"});
        VOWEL_MAPS.put(GagMaterial.BAGUETTE, vowels);
    }

    // === Public API ===

    /**
     * Maps a single phoneme to its muffled equivalent.
     *
     * <p>Respects the "ghost consonants" principle - some sounds have a
     * chance of bleeding through even with strong gags.</p>
     *
     * @param phoneme The original character
     * @param material The gag material affecting the speech
     * @param bleedChance Probability (0.0-1.0) of phoneme bleeding through unchanged
     * @return The muffled phoneme string, or original if it bleeds through
     */
    public static String mapPhoneme(char phoneme, GagMaterial material, float bleedChance) {
        // The lowercase form is used only for table lookups. Returned bleed and pass-through
        // results keep the original character.
        char lower = Character.toLowerCase(phoneme);

        // Non-alphabetic characters pass through unchanged
        if (!Character.isLetter(phoneme)) {
            return String.valueOf(phoneme);
        }

        // Check bleed-through chance (ghost consonants principle)
        if (RANDOM.nextFloat() < bleedChance) {
            return String.valueOf(phoneme);  // Sound bleeds through clearly
        }

        // Get the appropriate mapping
        Map<Character, String[]> map;
        // 'y' is in VOWELS, so it always uses the vowel table. The consonant tables never need a
        // 'y' entry.
        if (isVowel(lower)) {
            map = VOWEL_MAPS.get(material);
        } else {
            map = CONSONANT_MAPS.get(material);
        }

        // EnumMap.get returns null for a null material or for a material with no registered
        // tables. In that case the letter passes through unchanged, but only after the bleed roll
        // has already been consumed.
        if (map == null) {
            // With no table, case and the character itself are preserved.
            return String.valueOf(phoneme);  // No mapping for this material
        }

        String[] options = map.get(lower);
        // Every table holds the 6 ASCII vowels and the 20 ASCII consonants, so this fallback is
        // reached only for letters outside a-z. Those are never in VOWELS, so they always become
        // "nn".
        if (options == null || options.length == 0) {
            // Default: muffled vowel or consonant
            return isVowel(lower) ? "mm" : "nn";
        }

        // Pick random option and preserve case if original was uppercase
        String result = options[RANDOM.nextInt(options.length)];

        // Stuffed and sponge tables contain "", so a letter can vanish entirely. The isEmpty check
        // keeps charAt(0) from throwing on that result.
        if (Character.isUpperCase(phoneme) && !result.isEmpty()) {
            // Only the first character is uppercased, so 'B' under cloth can become "Mph" and
            // never "MPH".
            return Character.toUpperCase(result.charAt(0)) + result.substring(1);
        }

        return result;
    }

    /**
     * Checks if a character is a vowel.
     *
     * @param c The character to check
     * @return true if it's a vowel (a, e, i, o, u, y)
     */
    public static boolean isVowel(char c) {
        // This lowercases its argument itself, so callers may pass either case. Only the six ASCII
        // letters in VOWELS count, and accented vowels do not.
        return VOWELS.contains(Character.toLowerCase(c));
    }

    /**
     * Checks if a character is a plosive consonant.
     *
     * @param c The character to check
     * @return true if it's a plosive (b, d, g, k, p, t)
     */
    public static boolean isPlosive(char c) {
        // This check is case-insensitive, like the other category checks below, and it covers
        // ASCII letters only.
        return PLOSIVES.contains(Character.toLowerCase(c));
    }

    /**
     * Checks if a character is a nasal consonant.
     * Nasals have the highest bleed-through priority.
     *
     * @param c The character to check
     * @return true if it's a nasal (m, n)
     */
    public static boolean isNasal(char c) {
        return NASALS.contains(Character.toLowerCase(c));
    }

    /**
     * Checks if a character is a fricative consonant.
     * Fricatives are blocked most by strong gags.
     *
     * @param c The character to check
     * @return true if it's a fricative (f, h, s, v, z)
     */
    public static boolean isFricative(char c) {
        return FRICATIVES.contains(Character.toLowerCase(c));
    }

    /**
     * Checks if a character is a liquid consonant.
     * Liquids vary by gag type.
     *
     * @param c The character to check
     * @return true if it's a liquid (l, r)
     */
    public static boolean isLiquid(char c) {
        return LIQUIDS.contains(Character.toLowerCase(c));
    }

    /**
     * Gets the bleed-through modifier for a phoneme based on its category.
     *
     * <p>Used to modify the base bleed chance:</p>
     * <ul>
     *   <li>Nasals: modifier 2.0</li>
     *   <li>Plosives: modifier 1.5 with ring gags, 0.3 otherwise</li>
     *   <li>Fricatives: modifier 0.1 with tape/stuffed gags, 0.8 otherwise</li>
     *   <li>Liquids: modifier 1.2 with ring/bite gags, 0.2 otherwise</li>
     * </ul>
     *
     * @param c The phoneme character
     * @param material The gag material (some materials affect different categories)
     * @return Multiplier for base bleed chance
     */
    public static float getBleedModifier(char c, GagMaterial material) {
        // The returned value is a multiplier, not a probability, and it can push a chance past
        // 1.0. For example, a nasal with base 0.3 gives 0.6, and with base 0.6 gives 1.2, which
        // makes mapPhoneme always bleed. A plosive under BALL with base 0.3 gives 0.09.
        char lower = Character.toLowerCase(c);

        // Nasals have highest priority
        if (isNasal(lower)) {
            // This applies to every material, including SPONGE and STUFFED.
            return 2.0f;  // Doubles the bleed chance
        }

        // Plosives depend on the gag
        if (isPlosive(lower)) {
            // Ring gag favors plosives (B, K, P)
            if (material == GagMaterial.RING) {
                // Only RING raises plosives. Under BITE, plosives still get 0.3.
                return 1.5f;
            }
            return 0.3f;  // Plosives rarely bleed with regular gags
        }

        // Fricatives are harder to pass through
        if (isFricative(lower)) {
            // Tape and Stuffed are very effective
            if (material == GagMaterial.TAPE || material == GagMaterial.STUFFED) {
                // 'h' is in FRICATIVES, so it also drops to 0.1 under TAPE and STUFFED.
                return 0.1f;
            }
            return 0.8f;
        }

        // Liquids vary by material
        if (isLiquid(lower)) {
            // Ring and Bite favor liquid sounds
            if (material == GagMaterial.RING || material == GagMaterial.BITE) {
                // Under TAPE and every other material, liquids get 0.2, which is lower than the
                // 0.3 for plosives.
                return 1.2f;
            }
            return 0.2f;
        }

        return 1.0f;  // Default
    }
}
