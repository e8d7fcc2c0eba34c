/*
 * Pins down the world-free rules behind gagged speech: SyllableAnalyzer's vowel-group syllable
 * counting and splitting, and EmotionalContext's emotion detection and the marks each emotion adds
 * to already muffled text. Counting treats a silent final e as no syllable, and a word with no
 * vowel as one. Detection checks cues in a fixed priority, so a line holding cues for two emotions
 * gets the higher one.
 */
package com.renmevio.remake.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renmevio.remake.dialogue.EmotionalContext;
import com.renmevio.remake.dialogue.EmotionalContext.EmotionType;
import com.renmevio.remake.util.SyllableAnalyzer;
import java.util.List;
import org.junit.jupiter.api.Test;

/** J67: the deterministic rules gag talk rests on (syllables, emotion detection and its modifiers). */
class GagTalkRulesTest {

    @Test
    void syllablesAreCountedAndSplitByVowelGroups() {
        // "beautiful" has three vowel groups, eau, i and u, so it counts three; "make" loses its
        // final e and counts one, while "table" keeps two.
        assertEquals(3, SyllableAnalyzer.countSyllables("beautiful"));
        assertEquals(1, SyllableAnalyzer.countSyllables("make"));
        assertEquals(2, SyllableAnalyzer.countSyllables("table"));
        assertEquals(1, SyllableAnalyzer.countSyllables("hmm"));
        // Splitting cuts between two consonants ("bas|ket") but before a single consonant between
        // vowels ("ti|ger").
        assertEquals(List.of("bas", "ket"), SyllableAnalyzer.splitIntoSyllables("basket"));
        assertEquals(List.of("ti", "ger"), SyllableAnalyzer.splitIntoSyllables("tiger"));
    }

    @Test
    void emotionIsDetectedInPriorityOrderAndShapesTheMuffledText() {
        // "hahaha" alone would read as laughing, but "*sob*" makes it crying, so crying is tested
        // before laughing.
        assertEquals(EmotionType.CRYING, EmotionalContext.detectEmotion("hahaha *sob*"));
        assertEquals(EmotionType.LAUGHING, EmotionalContext.detectEmotion("lol that"));
        assertEquals(EmotionType.SHOUTING, EmotionalContext.detectEmotion("HELP ME"));
        assertEquals(EmotionType.QUESTIONING, EmotionalContext.detectEmotion("where am i?"));
        assertEquals(EmotionType.DISTRESSED, EmotionalContext.detectEmotion("nooo"));
        assertEquals(EmotionType.PLEADING, EmotionalContext.detectEmotion("please untie me"));
        assertEquals(EmotionType.NORMAL, EmotionalContext.detectEmotion("fine day"));
        // Shouting upper-cases the sound and appends two exclamation marks. Questioning reshapes
        // "mmn" into "mnh?", so it changes the sound as well as adding the mark.
        assertEquals("MPH!!", EmotionalContext.applyEmotionalModifiers("mph", EmotionType.SHOUTING));
        assertEquals("mnh?", EmotionalContext.applyEmotionalModifiers("mmn", EmotionType.QUESTIONING));
        assertEquals("mph-mm..", EmotionalContext.applyEmotionalModifiers("mph", EmotionType.PLEADING));
    }
}
