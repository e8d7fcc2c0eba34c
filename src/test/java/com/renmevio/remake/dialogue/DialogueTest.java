/*
 * Tests how dialogue data loads and is used: the shipped en_us lines, which files take priority,
 * how conditions filter, how placeholders are filled, how gagging changes a line, and the teasing
 * mood modifier. ctx builds a context with fixed names and files serves JSON text from memory.
 * This lets a test feed DialogueLoader chosen files and check its exact output.
 */
package com.renmevio.remake.dialogue;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.dialogue.conversation.ConversationTopic;
import com.renmevio.remake.dialogue.conversation.TopicEffect;
import com.renmevio.remake.personality.PersonalityType;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.junit.jupiter.api.Test;

/** Dialogue data loading, priorities, conditions and placeholders (J94). */
class DialogueTest extends GameTest {

    /**
     * Fixed names keep the output predictable: {npc} becomes Mia and {player} becomes Bob, for
     * example.
     */
    private static DialogueContext ctx(PersonalityType p, int mood, boolean gagged) {
        return DialogueContext.builder().personality(p).mood(mood).gagged(gagged)
                .npcName("Mia").playerName("Bob").masterName("Max").targetName("Tom").build();
    }

    /** Resources held in memory: path under data/renmevio/ -> file text. */
    private static ResourceManager files(Map<String, String> files) {
        // Only three lookups are provided: the namespace set, lookup of a single path, and
        // listing. Listing always returns an empty map, so the loader has to reach each file by
        // its direct path to see it.
        return new ResourceManager() {
            public Set<String> m_7187_() { return Set.of("renmevio"); }
            public Optional<Resource> m_213713_(ResourceLocation l) {
                // Only the path is used as the key; the namespace is ignored.
                String text = files.get(l.m_135815_());
                return text == null ? Optional.empty() : Optional.of(new Resource("test",
                        () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
            }
            public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> f) { return Map.of(); }
        };
    }

    /**
     * The conditions argument is spliced in as raw JSON, so it must be empty or end in a comma;
     * entry("hi", "", "x") gives {"id":"hi","variants":[{"text":"x"}]}.
     */
    private static String entry(String id, String conditions, String text) {
        return "{\"id\":\"" + id + "\"," + conditions + "\"variants\":[{\"text\":\"" + text + "\"}]}";
    }

    @Test
    void everyShippedLineLoadsAndHasItsPlaceholdersFilled() {
        game();
        // Reads the shipped dialogue from the classpath for the en_us locale.
        var all = DialogueLoader.loadDialogues(new ClasspathResourceManager(), "en_us");
        Map<String, List<DialogueEntry>> calm = all.get(PersonalityType.CALM);
        for (var e : calm.entrySet())
            for (DialogueEntry entry : e.getValue())
                for (DialogueVariant v : entry.getVariants()) {
                    // {value} is filled by the maid's own code (earnings)
                    String line = ctx(PersonalityType.CALM, 50, false).substituteVariables(v.getText()).replace("{value}", "3");
                    // A line fails if any brace is left, if it is blank, or if it ends in a colon
                    // with nothing after it.
                    assertFalse(line.contains("{") || line.isBlank() || line.strip().endsWith(":"), e.getKey() + ": " + line);
                }
        // Every dialogue category must map to an id that the calm data defines.
        for (EntityDialogueManager.DialogueCategory c : EntityDialogueManager.DialogueCategory.values())
            assertTrue(calm.containsKey(DialogueBridge.categoryToDialogueId(c)), "data for " + c);
        // the game's own manager was filled by the reload listener at start
        String said = DialogueManager.getDialogue("command.reject.not_master", ctx(PersonalityType.CALM, 50, false));
        assertNotNull(said);
        assertFalse(said.contains("{"));
    }

    @Test
    void personalityFilesComeFirstSpeakerFilesLastAndConditionsFilter() {
        String p = "dialogue/en_us/";
        String sad = "such a sad and lonely line for everyone listening here tonight";  // long enough that a gagged speaker never gets every word through
        var all = DialogueLoader.loadDialogues(files(Map.of(
                p + "default/idle.json", "{\"entries\":[" + entry("hi", "", "{npc} greets {player}, {mood}") + ","
                        + entry("low", "\"conditions\":{\"mood_max\":20},", sad) + "]}",
                p + "fierce/mood.json", "{\"entries\":[" + entry("hi", "", "Back off, {player}!") + "]}",
                p + "kidnapper/default/combat.json", "{\"entries\":[" + entry("hi", "", "speaker line") + "]}",
                p + "default/combat.json", "{\"entries\": not json")), "en_us");

        List<DialogueEntry> fierce = all.get(PersonalityType.FIERCE).get("hi");
        // Fierce gets three "hi" entries: its own personality file first, then the default, then
        // the kidnapper speaker file last.
        assertEquals(3, fierce.size());
        assertEquals("Back off, Bob!", fierce.get(0).getFormattedDialogue(ctx(PersonalityType.FIERCE, 50, false)));
        assertFalse(fierce.get(0).matches(ctx(PersonalityType.TIMID, 50, false)), "a personality file is its own only");
        List<DialogueEntry> timid = all.get(PersonalityType.TIMID).get("hi");
        // Mood 80 fills {mood} as "happy", and the default entry comes first for timid because
        // timid has no file of its own.
        assertEquals("Mia greets Bob, happy", timid.get(0).getFormattedDialogue(ctx(PersonalityType.TIMID, 80, false)));
        assertEquals("speaker line", timid.get(1).getVariants().get(0).getText());

        DialogueEntry low = all.get(PersonalityType.TIMID).get("low").get(0);
        // mood_max is inclusive: mood 20 matches and 21 does not.
        assertTrue(low.matches(ctx(PersonalityType.TIMID, 20, false)));
        assertFalse(low.matches(ctx(PersonalityType.TIMID, 21, false)));
        // a gagged speaker's line comes out muffled
        assertNotEquals(sad, low.getFormattedDialogue(ctx(PersonalityType.TIMID, 10, true)));
    }

    @Test
    void teasingLiftsAPlayfulSpeakersMoodThreeTimesAsMuch() {
        TopicEffect tease = TopicEffect.forTopic(ConversationTopic.TEASE);
        assertTrue(tease.hasEffect());
        // The playful modifier triples the base mood change of the tease topic.
        assertEquals(3 * tease.moodChange(), tease.withPersonalityModifier(PersonalityType.PLAYFUL, ConversationTopic.TEASE).moodChange());
    }
}
