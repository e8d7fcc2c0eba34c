package com.renmevio.remake.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Utility class for analyzing syllables in words.
 */
public class SyllableAnalyzer {

    /**
     * Vowels used for syllable detection.
     */
    private static final Set<Character> VOWELS = Set.of('a', 'e', 'i', 'o', 'u', 'y');

    /**
     * Count the estimated number of syllables in a word.
     * Uses a simplified vowel-group-based algorithm.
     *
     * @param word The word to analyze
     * @return Estimated syllable count (minimum 1), or 0 for null/empty input
     */
    public static int countSyllables(String word) {
        if (word == null || word.isEmpty()) {
            return 0;
        }

        // Normalize: lowercase, remove non-letters
        String cleanWord = word.toLowerCase().replaceAll("[^a-z]", "");
        // Input with no ASCII letters, such as digits, punctuation or accented letters only, still
        // counts as one syllable. Null or empty input gives 0.
        if (cleanWord.isEmpty()) {
            return 1;
        }

        int count = 0;
        boolean prevVowel = false;

        // Each run of vowels counts once, with 'y' treated as a vowel: "beautiful" has the groups
        // eau, i and u, so 3.
        for (int i = 0; i < cleanWord.length(); i++) {
            boolean isVowel = VOWELS.contains(cleanWord.charAt(i));

            if (isVowel && !prevVowel) {
                count++;
            }
            prevVowel = isVowel;
        }

        // Handle silent 'e' at end (words ending in "le", e.g. "table", keep it)
        if (cleanWord.length() > 2 && cleanWord.endsWith("e") && count > 1) {
            char beforeE = cleanWord.charAt(cleanWord.length() - 2);
            // "make" has groups a and e, so 2, then drops to 1 because k precedes the final e.
            // "table" keeps 2 because of the "le" ending. "agree" keeps 2 because a vowel precedes
            // the final e.
            if (!VOWELS.contains(beforeE) && !cleanWord.endsWith("le")) {
                count--;
            }
        }

        // The floor of 1 covers letter-only words with no vowels, such as "hmm".
        return Math.max(1, count);
    }

    /**
     * Split a word into its estimated syllables.
     *
     * @param word The word to split
     * @return List of syllable strings (empty for null/empty input)
     */
    public static List<String> splitIntoSyllables(String word) {
        List<String> syllables = new ArrayList<>();
        if (word == null || word.isEmpty()) {
            return syllables;
        }

        // Simple syllable splitting algorithm
        // Split on vowel-consonant boundaries
        StringBuilder current = new StringBuilder();
        boolean prevVowel = false;
        int vowelGroups = 0;

        // This works on the original word, so case and non-letters are kept in the output pieces.
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            char lower = Character.toLowerCase(c);
            boolean isVowel = VOWELS.contains(lower);
            boolean isLetter = Character.isLetter(c);

            if (!isLetter) {
                // Non-letter (like ')' or punctuation) - append to current
                current.append(c);
            } else {
                // If we're starting a new vowel group and already have content,
                // consider splitting before the trailing consonants
                if (isVowel && !prevVowel && vowelGroups > 0 && current.length() > 0) {
                    // Look back: if we have 2+ consonants, split them
                    int consonantCount = countTrailingConsonants(current.toString());
                    // For "basket", at e the buffer is "bask" with 2 trailing consonants. "bas" is
                    // emitted and "k" carried, giving bas and ket.
                    if (consonantCount >= 2) {
                        // Split: keep one consonant in the previous syllable, carry the rest
                        String syllable = current.substring(0, current.length() - consonantCount + 1);
                        String carry = current.substring(current.length() - consonantCount + 1);
                        if (!syllable.isEmpty()) {
                            syllables.add(syllable);
                        }
                        current = new StringBuilder(carry);
                    } else if (consonantCount == 1 && current.length() > 1) {
                        // Single consonant: goes with next syllable (open syllable)
                        String syllable = current.substring(0, current.length() - 1);
                        // For "tiger", at e the buffer is "tig", so "ti" is emitted and "g"
                        // carried, giving ti and ger.
                        String carry = current.substring(current.length() - 1);
                        if (!syllable.isEmpty()) {
                            syllables.add(syllable);
                        }
                        current = new StringBuilder(carry);
                    }
                }

                current.append(c);
                if (isVowel && !prevVowel) {
                    vowelGroups++;
                }
                prevVowel = isVowel;
            }
        }

        // Add remaining as final syllable
        if (current.length() > 0) {
            syllables.add(current.toString());
        }

        // Ensure at least 1 syllable
        if (syllables.isEmpty()) {
            syllables.add(word);
        }

        return syllables;
    }

    /**
     * Count trailing consonants in a string.
     */
    private static int countTrailingConsonants(String s) {
        int count = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = Character.toLowerCase(s.charAt(i));
            // A non-letter ends the count, so punctuation between consonants limits how many are
            // carried.
            if (!Character.isLetter(c) || VOWELS.contains(c)) {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * Check if a syllable position likely has stress.
     *
     * @param syllable The syllable string
     * @param position 0-indexed position
     * @param total    Total number of syllables
     * @return true if this syllable likely has stress
     */
    public static boolean isStressedSyllable(String syllable, int position, int total) {
        // First syllable usually has stress
        if (position == 0) {
            // Position 0, and the last of a two-syllable word, return before the syllable is read.
            // Only other positions need a non-null syllable.
            return true;
        }

        // Last syllable of two-syllable words usually has stress
        if (total <= 2 && position == total - 1) {
            return true;
        }

        // Check for doubled vowels and common diphthongs
        String lower = syllable.toLowerCase();
        if (lower.contains("aa") || lower.contains("ee") || lower.contains("oo") ||
            lower.contains("ii") || lower.contains("uu") || lower.contains("ou") ||
            lower.contains("ai") || lower.contains("ei")) {
            return true;
        }

        return false;
    }

    /**
     * Get the primary vowel in a syllable for variation generation.
     *
     * @param syllable The syllable string
     * @return The first vowel, or 'a' as fallback
     */
    public static char getPrimaryVowel(String syllable) {
        if (syllable == null || syllable.isEmpty()) {
            return 'a';
        }

        // Return first vowel found
        for (char c : syllable.toCharArray()) {
            // 'y' counts, so "rhythm" yields 'y'; the result is always lowercase.
            if (VOWELS.contains(Character.toLowerCase(c))) {
                return Character.toLowerCase(c);
            }
        }

        return 'a';
    }

}
