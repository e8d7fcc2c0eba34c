package com.renmevio.remake.dialogue;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Emotional context detection and modification for TTS processing.
 *
 * <p>Detects emotional cues from text and applies corresponding modifications
 * to the muffled output to preserve the character's emotional state.</p>
 */
public class EmotionalContext {

    /**
     * Types of emotional context that can be detected.
     */
    public enum EmotionType {
        /** Normal conversational tone */
        NORMAL,
        /** Shouting or loud speech (ALL CAPS, exclamation marks) */
        SHOUTING,
        /** Whispered or quiet speech (*whispers*) */
        WHISPERING,
        /** Questioning tone (?) */
        QUESTIONING,
        /** Pleading or begging (please, help, stop) */
        PLEADING,
        /** Distress or fear (extended vowels) */
        DISTRESSED,
        /** Laughing or amused (lol, haha) */
        LAUGHING,
        /** Crying or sobbing (*cries*, ;-;) */
        CRYING
    }

    // Patterns for emotion detection
    private static final Pattern EXTENDED_VOWELS = Pattern.compile("([aeiou])\\1{2,}", Pattern.CASE_INSENSITIVE);
    /**
     * Unanchored, so these also match inside longer words; "(ha){2,}" needs at least "haha".
     */
    private static final Pattern LAUGHING_PATTERN = Pattern.compile("(ha){2,}|(he){2,}|(hi){2,}|lol|lmao|xd", Pattern.CASE_INSENSITIVE);
    /**
     * Matches starred forms like "*sob*" or "*sniffs*", ";;" or ";-;", "T-T" or "t_t", and ":'("
     * with one or more apostrophes.
     */
    private static final Pattern CRYING_PATTERN = Pattern.compile("\\*(?:sob|cry|cries|sniff|whimper)s?\\*|;-?;|T[-_]T|:'+\\(", Pattern.CASE_INSENSITIVE);
    /**
     * Compared with contains() against the lowercased text, so entries must be lowercase, and they
     * also hit longer words that contain them, e.g. "no" inside "know".
     */
    private static final Set<String> PLEADING_WORDS = Set.of(
            "please", "help", "stop", "no", "don't", "dont", "wait",
            "s'il vous plait", "svp", "aide", "aidez", "arrete", "arreter", "non",
            "mercy", "spare", "let me go", "release"
    );
    /**
     * Also matched with contains() on the lowercased text, so entries must stay lowercase.
     */
    private static final Set<String> WHISPERING_INDICATORS = Set.of(
            "*whisper*", "*whispers*", "*quietly*", "*softly*",
            "(whisper)", "(quietly)"
    );

    /**
     * Detect the emotional context of the original text.
     *
     * @param original The original text before transformation
     * @return The detected emotion type
     */
    public static EmotionType detectEmotion(String original) {
        if (original == null || original.isEmpty()) {
            return EmotionType.NORMAL;
        }

        // Checks run in a fixed priority order and the first hit wins: crying, laughing,
        // whispering, shouting, questioning, distress, pleading. The regexes read the original
        // with CASE_INSENSITIVE; only the set lookups use this lowercased copy.
        String lower = original.toLowerCase();

        // Check crying first (highest priority)
        if (CRYING_PATTERN.matcher(original).find()) {
            return EmotionType.CRYING;
        }

        // Check laughing
        if (LAUGHING_PATTERN.matcher(original).find()) {
            return EmotionType.LAUGHING;
        }

        // Check whispering
        for (String indicator : WHISPERING_INDICATORS) {
            if (lower.contains(indicator)) {
                return EmotionType.WHISPERING;
            }
        }

        // Check shouting (ALL CAPS or multiple !)
        String lettersOnly = original.replaceAll("[^a-zA-Z]", "");
        // Only ASCII letters count, and at least three are needed. So "OK!" is not shouting, while
        // "HELP ME" ("HELPME", 6 letters) is shouting even though "help" is also a pleading word.
        if (lettersOnly.length() >= 3 && lettersOnly.equals(lettersOnly.toUpperCase())) {
            return EmotionType.SHOUTING;
        }
        if (original.contains("!!") || original.contains("!?") || original.contains("?!")) {
            return EmotionType.SHOUTING;
        }

        // Check questioning
        if (original.endsWith("?") || original.endsWith("??")) {
            return EmotionType.QUESTIONING;
        }

        // Check distress (extended vowels)
        if (EXTENDED_VOWELS.matcher(original).find()) {
            // Needs one vowel three times in a row, e.g. "nooo"; "nooo?" has already returned
            // QUESTIONING.
            return EmotionType.DISTRESSED;
        }

        // Check pleading (substring match)
        for (String word : PLEADING_WORDS) {
            if (lower.contains(word)) {
                return EmotionType.PLEADING;
            }
        }

        return EmotionType.NORMAL;
    }

    /**
     * Apply emotional modifiers to the muffled text.
     *
     * @param muffled The muffled text after transformation
     * @param emotion The detected emotion type
     * @return Modified text that preserves the emotional tone
     */
    public static String applyEmotionalModifiers(String muffled, EmotionType emotion) {
        // Null or empty input is returned unchanged, whatever the emotion.
        if (muffled == null || muffled.isEmpty()) {
            return muffled;
        }

        // emotion must not be null; switching on a null enum throws NullPointerException. NORMAL
        // falls through to default.
        switch (emotion) {
            // A trailing "!" gets one more and anything else gets two: "mph" becomes "MPH!!",
            // "mph!" becomes "MPH!!".
            case SHOUTING -> {
                // Amplify: UPPERCASE with exclamation
                return muffled.toUpperCase() + (muffled.endsWith("!") ? "!" : "!!");
            }
            case WHISPERING -> {
                // Reduce volume: lowercase with asterisks
                return "*" + muffled.toLowerCase() + "*";
            }
            // The "?" is appended before the swaps, and the second replace sees the output of the
            // first: "mmn" becomes "mnn?", then "mnh?".
            case QUESTIONING -> {
                // Rising intonation: ensure ends with question mark
                String result = muffled.endsWith("?") ? muffled : muffled + "?";
                // Swap in higher-pitched morphemes
                result = result.replace("mm", "mn").replace("nn", "nh");
                return result;
            }
            case PLEADING -> {
                // Begging tone: trailing extended sound
                return muffled + "-mm..";
            }
            case DISTRESSED -> {
                // Extended sounds to show strain
                return extendDominantSound(muffled);
            }
            case LAUGHING -> {
                // Laugh morphemes
                String result = muffled.replace("mm", "hm").replace("nn", "hn");
                return result + "-hm";
            }
            case CRYING -> {
                // Include crying sounds
                return "*hic* " + muffled + " *mm*";
            }
            default -> {
                return muffled;
            }
        }
    }

    /**
     * Extend the dominant sound in the text for distress.
     * Runs of the same letter are capped at 3; if nothing was capped,
     * the last m/n/a/o/u is repeated twice more.
     *
     * @param text The input text
     * @return Text with extended dominant sounds
     */
    private static String extendDominantSound(String text) {
        // Text under two characters cannot hold a run and is returned as is.
        if (text == null || text.length() < 2) {
            return text;
        }
        // Limit repeated consecutive characters to max 3
        StringBuilder result = new StringBuilder();
        char prev = '\0';
        int repeatCount = 0;
        // Only letters are capped; runs of other characters are kept in full. repeatCount is the
        // length of the current run, so "mmmmm" becomes "mmm".
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == prev && Character.isLetter(c)) {
                repeatCount++;
                if (repeatCount <= 3) {
                    result.append(c);
                }
                // Skip if > 3 consecutive
            } else {
                result.append(c);
                repeatCount = 1;
            }
            prev = c;
        }
        String deduped = result.toString();
        // If any run was capped, that result is returned without the extension step.
        if (!deduped.equals(text)) {
            return deduped;
        }
        // If dedup didn't change anything, extend the last dominant sound
        // Find the last m, n, a, o, u in the text and repeat it twice more
        int lastExtendable = -1;
        // Scans from the end ignoring case, but the inserted copies keep the found character's
        // case: "mph" becomes "mmmph".
        for (int i = deduped.length() - 1; i >= 0; i--) {
            char c = Character.toLowerCase(deduped.charAt(i));
            if (c == 'm' || c == 'n' || c == 'a' || c == 'o' || c == 'u') {
                lastExtendable = i;
                break;
            }
        }
        if (lastExtendable >= 0) {
            char ext = deduped.charAt(lastExtendable);
            return deduped.substring(0, lastExtendable + 1) + ext + ext + deduped.substring(lastExtendable + 1);
        }
        // With no m, n, a, o or u, the text comes back unchanged.
        return deduped;
    }

    /**
     * Get the pitch/intensity multiplier based on emotion.
     * This can be used to adjust voice parameters in a more advanced TTS system.
     *
     * @param emotion The detected emotion type
     * @return A multiplier (1.0 = normal, >1.0 = louder/higher, <1.0 = quieter/lower)
     */
    public static float getIntensityMultiplier(EmotionType emotion) {
        return switch (emotion) {
            case SHOUTING -> 1.3f;
            case WHISPERING -> 0.7f;
            case DISTRESSED -> 1.2f;
            case LAUGHING -> 1.1f;
            case CRYING -> 1.4f;
            // PLEADING, QUESTIONING and NORMAL all fall to 1.0.
            default -> 1.0f;
        };
    }

    /**
     * Check if this emotion requires preserving more original structure.
     *
     * @param emotion The detected emotion type
     * @return true if emotion should override normal length preservation rules
     */
    public static boolean shouldPreserveMore(EmotionType emotion) {
        return emotion == EmotionType.WHISPERING;
    }
}
