package com.renmevio.remake.dialogue;

import com.renmevio.remake.items.base.ItemGag;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.GagMaterial;
import com.renmevio.remake.util.GameConstants;
import com.renmevio.remake.util.PhoneticMapper;
import com.renmevio.remake.util.SyllableAnalyzer;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Gag Talk Manager - Muffles speech based on GagMaterial
 *
 * 1. Selects words to muffle based on gag comprehension rate
 * 2. Transforms them into gag sounds based on gag material
 * 3. Shows the original message to the gagged speaker
 *
 * Each gag material has its own comprehension rate and muffled sounds.
 */
public class GagTalkManager {

    /**
     * One unseeded generator is shared by every call, so muffled output differs each time and
     * can't be replayed.
     */
    private static final Random RANDOM = new Random();

    // Sounds used when a gagged message fails completely
    private static final String[] CRIT_FAIL_SOUNDS = {
        "Mmph!!",
        "Mmmph...",
        "Hmpf!",
        "Mmm...",
        "Mph?!",
        "Nnnnh!",
        "Hffff!",
        "P-pph!",
    };

    /**
     * Muffle text based on gag material
     *
     * @param kidnapped The player attempting to speak
     * @param gagStack The gag item equipped
     * @param originalMessage The intended message
     * @return Component with muffled text
     */
    public static Component processGagMessage(
        I_Kidnapped kidnapped,
        ItemStack gagStack,
        String originalMessage
    ) {
        // The entity is needed both for the suffocation effects and for the movement penalty
        // below.
        LivingEntity entity = kidnapped.asLivingEntity();

        // Get GagMaterial from gag item (defaults to CLOTH for non-ItemGag)
        GagMaterial material = GagMaterial.CLOTH;
        // Any other item keeps CLOTH, which also exempts the message from suffocation effects and
        // critical failure.
        if (gagStack.m_41720_() instanceof ItemGag gag) {
            material = gag.getGagMaterial();
        }

        // Apply suffocation effects for long messages
        applySuffocationEffects(entity, originalMessage.length(), material);

        // Check for critical failure
        Component critFailResult = checkCriticalFailure(
            kidnapped,
            gagStack,
            originalMessage.length(),
            material
        );
        // A critical failure returns before the gray echo is sent, so the speaker then sees only
        // the red failure notice. Suffocation effects have already been applied either way.
        if (critFailResult != null) {
            return critFailResult;
        }

        // Build muffled message word by word
        StringBuilder muffled = new StringBuilder();
        // An empty message yields one empty word and an empty result. Leading whitespace likewise
        // produces an empty first word, which still gets a separator after it.
        String[] words = originalMessage.split("\\s+");

        // Detect emotion for realistic adjustments
        EmotionalContext.EmotionType emotion = EmotionalContext.detectEmotion(originalMessage);

        // From the seventh word on, comprehension drops 0.05 per word: index 6 loses 0.05, index
        // 10 loses 0.25.
        for (int i = 0; i < words.length; i++) {
            String word = words[i];

            // Position penalty: words further in sentence are harder to hear
            float positionPenalty = (i > 5) ? 0.05f * (i - 5) : 0;

            // Get comprehension (floored at 0)
            float baseComp = material.getComprehension();
            // The floor applies only here. The emotion boost below can still push the value above
            // 1, e.g. 0.8 × 1.5 = 1.2.
            float effectiveComprehension = Math.max(
                0,
                baseComp - positionPenalty
            );

            // Emotion adjustment
            effectiveComprehension /=
                EmotionalContext.getIntensityMultiplier(emotion);
            if (EmotionalContext.shouldPreserveMore(emotion)) {
                effectiveComprehension *= 1.5f; // 50% boost
            }

            // Add gag sound interjection (3% chance per word, not head/tail)
            if (
                RANDOM.nextFloat() < 0.03f && i > 0 && i < words.length - 1
            ) {
                // Needs at least three words, since the first and last are excluded. The
                // interjection goes before the word, not in place of it.
                String interjection = getMaterialInterjection(material);
                muffled.append(interjection).append(" ");
            }

            // Movement penalty: hard to hear while sprinting or airborne
            if (entity.m_20142_() || !entity.m_20096_()) {
                // The factors multiply with the emotion boost: ignoring the intensity divisor, 0.8
                // × 1.5 × 0.7 = 0.84.
                effectiveComprehension *= 0.7f;
            }

            // Build muffled word based on comprehension rate
            float roll = RANDOM.nextFloat();

            // For comprehension c within 0..1 the odds are 0.4c readable, 0.6c partial and 1 − c
            // fully muffled. c = 0.5 gives 20%, 30% and 50%. At c ≥ 1 no word is fully muffled.
            if (roll < effectiveComprehension * 0.4f) {
                // Fully readable (only if comprehension > 0)
                muffled.append(word);
            } else if (roll < effectiveComprehension) {
                // Partially muffled (readable beginning + muffled ending)
                muffled.append(
                    generatePartiallyMuffledWord(word, material)
                );
            } else {
                // Fully muffled (includes always-muffled words when comprehension=0)
                muffled.append(generateMuffledWord(word, material));
            }

            // Word separator (10% chance for dash, otherwise space)
            if (i < words.length - 1) {
                // A dash replaces the space rather than adding to it.
                if (RANDOM.nextFloat() < 0.1f) {
                    muffled.append("-");
                } else {
                    muffled.append(" ");
                }
            }
        }

        // Display original message in chat for gagged player (italic, gray)
        kidnapped.sendMessage(
            Component.m_237113_("(")
                .m_7220_(
                    Component.m_237113_(originalMessage).m_130940_(
                        ChatFormatting.ITALIC
                    )
                )
                .m_130946_(")")
                .m_130940_(ChatFormatting.GRAY),
            false
        );

        // Only listeners get the muffled text; the speaker was shown the original above.
        return Component.m_237113_(muffled.toString());
    }

    /**
     * Generate a partially muffled word (beginning readable, rest muffled).
     *
     * @param original The original word
     * @param material The gag material
     * @return Word with partial readability
     */
    private static String generatePartiallyMuffledWord(
        String original,
        GagMaterial material
    ) {
        if (original.isEmpty()) {
            return "";
        }
        // Words of one or two characters stay whole even on the partial branch.
        if (original.length() <= 2) {
            return original; // Short words remain readable
        }

        // Find natural break point (consonant after the first vowel)
        int splitPoint = findNaturalSplitPoint(original);

        // Build: readable beginning + muffled ending
        String visible = original.substring(0, splitPoint);
        // For words longer than two characters the split point is always below the length, so the
        // muffled tail has at least one character.
        String toMuffle = original.substring(splitPoint);

        // Guard against edge cases in findNaturalSplitPoint
        if (toMuffle.isEmpty()) {
            return visible;
        }

        // Only the tail goes through the ALL CAPS check. "HEY" splits as "HE" plus a one-letter
        // tail, which is not forced to uppercase.
        return visible + generateMuffledWord(toMuffle, material);
    }

    /**
     * Find natural split point for partial muffling.
     * Returns the index where muffling should start.
     *
     * @param word The word to analyze
     * @return Split point (position where muffling starts)
     */
    private static int findNaturalSplitPoint(String word) {
        if (word.length() <= 2) {
            return word.length(); // Don't split short words
        }

        // Split at the first consonant that follows a vowel (within the first 4 chars)
        boolean foundVowel = false;
        // Only the first four characters are scanned, and y counts as a vowel. The result is at
        // least 1. "hello" splits at 2 ("he") and "apple" at 1 ("a"). "strong" finds no consonant
        // after its vowel there and falls back to 2 ("st").
        for (int i = 0; i < word.length() && i < 4; i++) {
            char c = Character.toLowerCase(word.charAt(i));
            boolean isVowel = "aeiouy".indexOf(c) >= 0;

            if (isVowel) {
                foundVowel = true;
            } else if (foundVowel) {
                // First consonant after vowel - good split point
                return i;
            }
        }

        // Fallback: split after the first two characters
        return Math.min(2, word.length());
    }

    /**
     * Generate a muffled word based on GagMaterial.
     *
     * - Syllable-based processing
     * - Per-phoneme transformation via PhoneticMapper with a float bleed rate
     * - First and stressed syllables are more intelligible
     * - Repetition prevention (max 2 consecutive identical chars in output)
     * - Trailing punctuation and ALL CAPS are preserved
     *
     * @param original The original word
     * @param material The gag material
     * @return Muffled word
     */
    private static String generateMuffledWord(
        String original,
        GagMaterial material
    ) {
        if (original == null || original.isEmpty()) {
            return "";
        }

        // Extract trailing punctuation to preserve it
        String punctuation = extractTrailingPunctuation(original);

        // Remove punctuation for syllable analysis
        String cleanWord = original.replaceAll("[^a-zA-Z]", "");
        // Only ASCII letters survive, so apostrophes, digits and accented letters inside the word
        // are dropped ("don't" is analysed as "dont"). Leading punctuation is not restored, only
        // the trailing run. A word with no ASCII letters is returned unchanged.
        if (cleanWord.isEmpty()) {
            return original;
        }

        // Detect if word was ALL CAPS (for scream preservation)
        boolean wasAllCaps =
            cleanWord.length() >= 2 && cleanWord.equals(cleanWord.toUpperCase());

        // Split into syllables
        List<String> syllables = SyllableAnalyzer.splitIntoSyllables(
            cleanWord
        );

        StringBuilder result = new StringBuilder();

        // Get base comprehension for this gag material
        float baseBleed = material.getComprehension();

        for (
            int syllableIdx = 0;
            syllableIdx < syllables.size();
            syllableIdx++
        ) {
            String syllable = syllables.get(syllableIdx);

            // First syllables more intelligible
            float syllableBleed = baseBleed;
            if (syllableIdx == 0) {
                // Combined with the stressed boost, a first syllable gets 1.56×, e.g. 0.5 becomes
                // 0.78.
                syllableBleed *= 1.3f; // First syllable 30% more preserved
            }

            // Stressed syllables more intelligible
            if (
                SyllableAnalyzer.isStressedSyllable(
                    syllable,
                    syllableIdx,
                    syllables.size()
                )
            ) {
                syllableBleed *= 1.2f; // 20% boost for stressed
            }

            // Build output for this syllable with repetition tracking
            StringBuilder syllableOutput = new StringBuilder();
            // Reset for each syllable, so runs spanning a syllable boundary are left to the final
            // collapse pass.
            char lastCharInSyllable = '\0';

            for (int i = 0; i < syllable.length(); i++) {
                char c = syllable.charAt(i);

                // Per-phoneme rate modulation
                float phonemeBleed =
                    syllableBleed * material.getBleedRateFor(c);

                // Transform phoneme using PhoneticMapper
                String mapped = PhoneticMapper.mapPhoneme(
                    c,
                    material,
                    phonemeBleed
                );
                // The mapper may drop a phoneme entirely. A dropped phoneme does not reset the
                // repetition tracking.
                if (mapped.isEmpty()) {
                    continue;
                }

                // Skip if this char would repeat a run of 2 at the end
                if (
                    shouldSkipRepetition(
                        mapped,
                        lastCharInSyllable,
                        syllableOutput
                    )
                ) {
                    // Only the first char of a multi-character mapping is checked, so runs can
                    // still form inside it; the final pass catches those.
                    continue;
                }

                syllableOutput.append(mapped);
                if (!mapped.isEmpty()) {
                    // Tracks the last character actually appended, which is what the next
                    // repetition check compares against.
                    lastCharInSyllable = mapped.charAt(mapped.length() - 1);
                }
            }

            result.append(syllableOutput);

            // Add occasional intra-word pauses at syllable boundaries (not every time)
            if (
                syllableIdx < syllables.size() - 1 &&
                RANDOM.nextFloat() < 0.2f
            ) {
                // A dash is not a letter, so the collapse pass treats it as a break: "mm-mm"
                // survives intact.
                result.append("-");
            }
        }

        String muffled = result.toString();

        // FINAL PASS: Collapse any remaining 3+ consecutive same characters
        muffled = collapseRepetitions(muffled, 2);

        // Fallback if somehow empty
        if (muffled.isEmpty()) {
            // Keeps a word from disappearing when every phoneme was dropped.
            muffled = material.getDominantConsonant() + material.getDominantVowel();
        }

        // Preserve ALL CAPS for screams/shouts
        if (wasAllCaps) {
            // Uppercasing after the collapse cannot create new runs, as the collapse already
            // ignored case.
            muffled = muffled.toUpperCase();
        }

        // Punctuation is re-attached after the collapse, so "!!!!" keeps all its marks.
        return muffled + punctuation;
    }

    /**
     * Check if a mapped phoneme should be skipped due to repetition prevention.
     *
     * Skips empty output, and skips a char equal to the last output char
     * when the current output already ends with 2 of it.
     *
     * @param mapped The mapped phoneme to add
     * @param lastChar The last character in the output
     * @param current The current syllable output so far
     * @return true if this phoneme should be skipped
     */
    private static boolean shouldSkipRepetition(
        String mapped,
        char lastChar,
        StringBuilder current
    ) {
        if (mapped.isEmpty()) {
            return true;
        }

        char firstMapped = mapped.charAt(0);

        // Check same-same blocking with last output
        if (firstMapped == lastChar) {
            // Count consecutive occurrences at end of current output
            int consecutiveCount = 0;
            // Looks back at most three characters; two matching ones are enough to skip.
            for (
                int i = current.length() - 1;
                i >= 0 && i >= current.length() - 3;
                i--
            ) {
                if (current.charAt(i) == firstMapped) {
                    consecutiveCount++;
                } else {
                    break;
                }
            }

            // Skip if we already have 2 of the same at the end
            if (consecutiveCount >= 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collapse consecutive repetitions of letters in a string.
     *
     * Converts things like "aaaa" to "aa" (case-insensitive comparison).
     *
     * @param text The text to clean
     * @param maxRepeats Maximum allowed consecutive identical characters
     * @return Cleaned text
     */
    private static String collapseRepetitions(String text, int maxRepeats) {
        // Null and strings no longer than the limit pass through unchanged.
        if (text == null || text.length() <= maxRepeats) {
            return text;
        }

        StringBuilder result = new StringBuilder();
        // The NUL start value makes the first character always kept.
        char lastChar = '\0';
        int repeatCount = 0;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char cLower = Character.toLowerCase(c);
            char lastLower = Character.toLowerCase(lastChar);

            // Non-letters are never dropped and restart the count, so "!!!!" and runs of digits
            // stay as they are.
            if (cLower == lastLower && Character.isLetter(c)) {
                repeatCount++;
                if (repeatCount <= maxRepeats) {
                    result.append(c);
                }
                // Skip if over limit
            } else {
                result.append(c);
                repeatCount = 1;
            }
            lastChar = c;
        }

        return result.toString();
    }

    /**
     * Extract trailing punctuation from a word.
     */
    private static String extractTrailingPunctuation(String word) {
        StringBuilder punct = new StringBuilder();
        // Stops at the first letter from the end, using Unicode letters, so digits count as
        // punctuation. "abc123" yields "123", and a word with no letters yields itself.
        for (int i = word.length() - 1; i >= 0; i--) {
            char c = word.charAt(i);
            if (!Character.isLetter(c)) {
                punct.insert(0, c);
            } else {
                break;
            }
        }
        return punct.toString();
    }

    /**
     * Get material-specific interjection for injecting a gag sound into speech.
     *
     * @param material The gag material
     * @return Material-specific interjection
     */
    private static String getMaterialInterjection(GagMaterial material) {
        // CLOTH and any material not listed fall to the default.
        return switch (material) {
            case TAPE -> "*mmn*";
            case BALL -> "*hhuup*";
            case PANEL -> "*mmph*";
            case STUFFED -> "*mm*";
            case SPONGE -> "*mm*";

            case RING -> "*aah*";
            case BAGUETTE -> "*nom*";

            case BITE -> "*ngh*";

            case LATEX -> "*uuh*";

            // Default for other materials
            default -> "*mph*";
        };
    }

    /**
     * Apply suffocation effects for long messages while gagged
     */
    private static void applySuffocationEffects(
        LivingEntity entity,
        int messageLength,
        GagMaterial material
    ) {
        // Only apply for non-cloth materials
        if (messageLength <= GameConstants.GAG_MAX_MESSAGE_LENGTH_BEFORE_SUFFOCATION || material == GagMaterial.CLOTH) {
            // Messages of 40 characters or fewer never trigger this. Otherwise there is always a
            // 40-tick (2 s) effect at amplifier 1, plus a 30% chance of a second 20-tick effect.
            return;
        }

        // Brief suffocation effect for long messages
        entity.m_7292_(
            new MobEffectInstance(MobEffects.f_19597_, GameConstants.GAG_SUFFOCATION_SLOWNESS_DURATION, 1)
        );

        if (RANDOM.nextFloat() < GameConstants.GAG_SUFFOCATION_BLINDNESS_CHANCE) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, GameConstants.GAG_SUFFOCATION_BLINDNESS_DURATION, 0));
        }
    }

    /**
     * Check for critical failure (the whole message becomes a single gag sound)
     */
    private static Component checkCriticalFailure(
        I_Kidnapped kidnapped,
        ItemStack gagStack,
        int messageLength,
        GagMaterial material
    ) {
        // Critical fail chance increases with message length
        // (except for cloth gags)
        float critChance = GameConstants.GAG_BASE_CRITICAL_FAIL_CHANCE + messageLength * GameConstants.GAG_LENGTH_CRITICAL_FACTOR;

        // The chance grows 0.005 per character: 20 characters give 0.15 and 100 give 0.55. From
        // 190 characters on, failure is certain for non-cloth gags. The roll is drawn even for
        // cloth.
        if (RANDOM.nextFloat() < critChance && material != GagMaterial.CLOTH) {
            // Critical failure!
            kidnapped.sendMessage(
                Component.m_237110_(
                    "chat.renmevio.gag.crit_fail",
                    gagStack.m_41786_()
                )
                    .m_130940_(ChatFormatting.RED),
                true
            );
            // Each failure sound is equally likely.
            return Component.m_237113_(
                CRIT_FAIL_SOUNDS[
                    RANDOM.nextInt(CRIT_FAIL_SOUNDS.length)
                ]
            );
        }

        // Null tells the caller to continue with normal muffling.
        return null;
    }

    /**
     * Transform text to muffled gagged speech
     *
     * @param originalMessage The original message
     * @param gagStack The gag item (determines muffling rate)
     * @return Muffled version of the message
     */
    public static String transformToGaggedSpeech(
        String originalMessage,
        ItemStack gagStack
    ) {
        // Unlike processGagMessage, this path has no position, emotion or movement adjustments. It
        // also has no interjections, no suffocation, no critical failure and no echo to the
        // speaker.
        if (originalMessage == null || originalMessage.isEmpty()) {
            return "";
        }

        // Get GagMaterial from gag item
        GagMaterial material = GagMaterial.CLOTH;
        // A null stack is allowed here and keeps CLOTH.
        if (gagStack != null && gagStack.m_41720_() instanceof ItemGag gag) {
            material = gag.getGagMaterial();
        }
        StringBuilder muffled = new StringBuilder();

        String[] words = originalMessage.split("\\s+");
        for (int i = 0; i < words.length; i++) {
            String word = words[i];

            // Calculate muffle chance based on GagMaterial comprehension
            float comp = material.getComprehension();
            float roll = RANDOM.nextFloat();

            // Same thresholds as processGagMessage, but using the raw material comprehension for
            // every word.
            if (roll < comp * 0.4f) {
                // Fully readable
                muffled.append(word);
            } else if (roll < comp) {
                // Partially muffled
                muffled.append(generatePartiallyMuffledWord(word, material));
            } else {
                // Fully muffled
                muffled.append(generateMuffledWord(word, material));
            }

            // Word separator (10% chance for dash, otherwise space)
            if (i < words.length - 1) {
                if (RANDOM.nextFloat() < 0.1f) {
                    muffled.append("-");
                } else {
                    muffled.append(" ");
                }
            }
        }

        return muffled.toString();
    }

    /**
     * Transform text to muffled gagged speech using an empty stack (CLOTH material)
     *
     * @param originalMessage The original message
     * @return Muffled version of the message
     */
    public static String transformToGaggedSpeech(String originalMessage) {
        // The empty stack holds no ItemGag, so this always uses CLOTH.
        return transformToGaggedSpeech(originalMessage, ItemStack.f_41583_);
    }
}
