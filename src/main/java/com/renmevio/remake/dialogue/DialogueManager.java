package com.renmevio.remake.dialogue;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.personality.PersonalityType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Static manager for the dialogue system.
 *
 * <p>
 * Central access point for retrieving and formatting dialogues based on
 * personality type and context. Loads dialogues from JSON files via
 * {@link DialogueLoader} and caches them by personality.
 * </p>
 *
 * <p>
 * Supports language switching via {@link #reload(ResourceManager, String)}.
 * The current language is used for all dialogue lookups.
 * </p>
 */
public class DialogueManager {

    /** Random instance for random dialogue selection */
    private static final Random RANDOM = new Random();

    /**
     * Cached dialogues for the current language, organized by personality.
     * Structure: Map<PersonalityType, Map<DialogueID, List<DialogueEntry>>>
     */
    private static Map<PersonalityType, Map<String, List<DialogueEntry>>> dialogues = new EnumMap<>(
            PersonalityType.class);

    /** Current language being used */
    private static String currentLang = "en_us";

    /** Whether the manager has been initialized */
    private static boolean initialized = false;

    /**
     * Reloads all dialogues from resources for the default language ("en_us").
     *
     * @param resourceManager The resource manager for loading JSON files
     */
    public static void reload(ResourceManager resourceManager) {
        // Always loads "en_us" and overwrites currentLang with it.
        reload(resourceManager, "en_us");
    }

    /**
     * Reloads all dialogues from resources for a specific language.
     *
     * @param resourceManager The resource manager for loading JSON files
     * @param lang            The language code (e.g., "en_us", "fr_fr")
     */
    public static void reload(ResourceManager resourceManager, String lang) {
        RenmeVioMod.LOGGER.debug("[DialogueManager] Reloading dialogues for lang: {}", lang);
        // currentLang changes before loading. If loadDialogues throws, the language is updated
        // while the previous map and flag stay.
        currentLang = lang;
        // The whole map is replaced, not filled in place; clear() later empties whichever map this
        // is.
        dialogues = DialogueLoader.loadDialogues(resourceManager, lang);
        // Set only after the map is assigned, so a true flag always has a loaded map behind it.
        initialized = true;
        int totalEntries = dialogues.values().stream()
                .flatMap(m -> m.values().stream())
                .mapToInt(List::size)
                .sum();
        RenmeVioMod.LOGGER.debug("[DialogueManager] Loaded {} personalities, {} total entries",
                dialogues.size(), totalEntries);
    }

    /**
     * Gets a dialogue by ID from the first matching entry.
     *
     * <p>
     * Algorithm:
     * </p>
     * <ol>
     * <li>Get entries for the dialogue ID and personality</li>
     * <li>Filter entries by DialogueCondition matching</li>
     * <li>Select the first matching entry (highest priority)</li>
     * <li>Return its formatted dialogue for the context</li>
     * </ol>
     *
     * @param dialogueId The dialogue identifier (e.g., "capture.master.success")
     * @param context    The context for condition matching and variable
     *                   substitution
     * @return The formatted dialogue text, or null if not found
     */
    @Nullable
    public static String getDialogue(String dialogueId, DialogueContext context) {
        // Before the first reload this returns null. The hasDialogue and getDialogueIds lookups
        // skip this check and just see an empty map.
        if (!initialized) {
            RenmeVioMod.LOGGER.warn("[DialogueManager] Attempted to get dialogue before initialization");
            return null;
        }

        PersonalityType personality = context.getPersonality();
        // EnumMap returns null for a null personality, which leads to the warning below instead of
        // an exception.
        Map<String, List<DialogueEntry>> personalityDialogues = dialogues.get(personality);

        if (personalityDialogues == null) {
            RenmeVioMod.LOGGER.warn("[DialogueManager] No dialogues loaded for personality: {}", personality);
            return null;
        }

        List<DialogueEntry> entries = personalityDialogues.get(dialogueId);
        if (entries == null || entries.isEmpty()) {
            // The logged ID list shows only IDs starting with "action.", not all available IDs.
            RenmeVioMod.LOGGER.warn("[DialogueManager] No entries for dialogue ID: '{}' (personality: {}). Available IDs: {}",
                    dialogueId, personality, personalityDialogues.keySet().stream().filter(k -> k.startsWith("action.")).toList());
            return null;
        }

        // Find matching entries based on conditions
        List<DialogueEntry> matching = new ArrayList<>();
        // List order is personality-specific, then default, then speaker-type entries. The first
        // match wins, so later entries act only as fallbacks when earlier conditions fail.
        for (DialogueEntry entry : entries) {
            if (entry.matches(context)) {
                matching.add(entry);
            }
        }

        if (matching.isEmpty()) {
            RenmeVioMod.LOGGER.debug("[DialogueManager] No matching entries for: {} (conditions didn't match)",
                    dialogueId);
            return null;
        }

        // Take the first matching entry (personality-specific entries come first)
        DialogueEntry selected = matching.get(0);

        return selected.getFormattedDialogue(context);
    }

    /**
     * Gets a dialogue with a fallback if not found.
     *
     * @param dialogueId The dialogue identifier
     * @param context    The dialogue context
     * @param fallback   Fallback text if dialogue not found
     * @return The dialogue text or fallback with variables substituted
     */
    public static String getDialogueOrDefault(String dialogueId, DialogueContext context, String fallback) {
        String result = getDialogue(dialogueId, context);
        // The fallback also goes through variable substitution, so it may use the same
        // placeholders as JSON text.
        return result != null ? result : context.substituteVariables(fallback);
    }

    /**
     * Gets a random dialogue matching a category pattern.
     *
     * <p>
     * Pattern matching uses wildcards:
     * </p>
     * <ul>
     * <li>"environment.*" - matches environment.rain, environment.night,
     * etc.</li>
     * <li>"environment.location.*" - matches all location dialogues</li>
     * </ul>
     *
     * @param pattern Pattern with * wildcard
     * @param context The dialogue context
     * @return A random matching dialogue, or null if none found
     */
    @Nullable
    public static String getRandomDialogue(String pattern, DialogueContext context) {
        if (!initialized)
            return null;

        PersonalityType personality = context.getPersonality();
        Map<String, List<DialogueEntry>> personalityDialogues = dialogues.get(personality);

        if (personalityDialogues == null)
            return null;

        // Convert wildcard pattern to regex
        String regexPattern = pattern
                .replace(".", "\\.")
                .replace("*", ".*");

        List<DialogueEntry> allMatching = new ArrayList<>();

        for (Map.Entry<String, List<DialogueEntry>> entry : personalityDialogues.entrySet()) {
            // matches() requires the whole ID to fit the pattern.
            if (entry.getKey().matches(regexPattern)) {
                // Each matching entry counts once, with no priority order. An ID with more
                // matching entries is proportionally more likely.
                for (DialogueEntry dialogueEntry : entry.getValue()) {
                    if (dialogueEntry.matches(context)) {
                        allMatching.add(dialogueEntry);
                    }
                }
            }
        }

        if (allMatching.isEmpty())
            return null;

        // Pick a random entry and return its formatted dialogue
        DialogueEntry selected = allMatching.get(RANDOM.nextInt(allMatching.size()));
        return selected.getFormattedDialogue(context);
    }

    /**
     * Checks if a dialogue ID exists for a specific personality.
     *
     * @param dialogueId The dialogue identifier
     * @param personality The personality to check
     * @return true if the dialogue exists
     */
    public static boolean hasDialogue(String dialogueId, PersonalityType personality) {
        Map<String, List<DialogueEntry>> personalityDialogues = dialogues.get(personality);
        // Reports that the ID exists, not that any entry's conditions match, so getDialogue can
        // still return null.
        return personalityDialogues != null &&
                personalityDialogues.containsKey(dialogueId) &&
                !personalityDialogues.get(dialogueId).isEmpty();
    }

    /**
     * Checks if a dialogue ID exists for ANY personality.
     *
     * @param dialogueId The dialogue identifier
     * @return true if the dialogue exists
     */
    public static boolean hasDialogue(String dialogueId) {
        // True if any personality has a non-empty list, including before initialization, which
        // gives false.
        for (Map<String, List<DialogueEntry>> personalityDialogues : dialogues.values()) {
            if (personalityDialogues.containsKey(dialogueId) &&
                    !personalityDialogues.get(dialogueId).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets all dialogue IDs matching a prefix for a specific personality.
     *
     * @param prefix     The category prefix (e.g., "capture.master.")
     * @param personality The personality
     * @return List of matching dialogue IDs
     */
    public static List<String> getDialogueIds(String prefix, PersonalityType personality) {
        List<String> result = new ArrayList<>();
        Map<String, List<DialogueEntry>> personalityDialogues = dialogues.get(personality);

        if (personalityDialogues != null) {
            // Result order follows HashMap iteration and is unspecified.
            for (String id : personalityDialogues.keySet()) {
                if (id.startsWith(prefix)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /**
     * Gets the number of personalities loaded.
     *
     * @return The number of personalities
     */
    public static int getPersonalityCount() {
        return dialogues.size();
    }

    /**
     * Gets the total number of dialogue entries across all personalities.
     *
     * @return The total number of entries
     */
    public static int getEntryCount() {
        // Shared default and speaker entries are counted once per personality, so N personalities
        // count each default entry N times.
        return dialogues.values().stream()
                .flatMap(m -> m.values().stream())
                .mapToInt(List::size)
                .sum();
    }

    /**
     * Gets the number of unique dialogue IDs across all personalities.
     *
     * @return The number of loaded dialogue IDs
     */
    public static int getDialogueCount() {
        // Counts each ID once, however many personalities have it.
        return (int) dialogues.values().stream()
                .flatMap(m -> m.keySet().stream())
                .distinct()
                .count();
    }

    /**
     * Checks if the manager has been initialized.
     *
     * @return true if dialogues have been loaded at least once
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Clears all cached dialogues.
     */
    public static void clear() {
        // currentLang is left unchanged; the next reload replaces the emptied map.
        dialogues.clear();
        initialized = false;
    }

    /**
     * Gets the current language code being used.
     *
     * @return The language code (e.g., "en_us")
     */
    public static String getCurrentLang() {
        return currentLang;
    }

    // ==================== CONVENIENCE METHODS ====================

    /**
     * Gets a dialogue for command acceptance.
     *
     * @param commandName The command name
     * @param context     The context for substitution
     * @return The accept dialogue, or null
     */
    @Nullable
    public static String getCommandAccept(String commandName, DialogueContext context) {
        // The command name is lower-cased, so "ABC" looks up "command.abc.accept".
        return getDialogue("command." + commandName.toLowerCase() + ".accept", context);
    }

    /**
     * Gets a dialogue for command refusal.
     *
     * @param commandName The command name
     * @param context     The context for substitution
     * @return The refuse dialogue, or null
     */
    @Nullable
    public static String getCommandRefuse(String commandName, DialogueContext context) {
        return getDialogue("command." + commandName.toLowerCase() + ".refuse", context);
    }

    /**
     * Gets a dialogue for command hesitation.
     *
     * @param commandName The command name
     * @param context     The context for substitution
     * @return The hesitate dialogue, or null
     */
    @Nullable
    public static String getCommandHesitate(String commandName, DialogueContext context) {
        return getDialogue("command." + commandName.toLowerCase() + ".hesitate", context);
    }

    /**
     * Gets a dialogue for capture.
     *
     * @param phase   The capture phase
     * @param context The context for substitution
     * @return The capture dialogue, or null
     */
    @Nullable
    public static String getCaptureDialogue(String phase, DialogueContext context) {
        return getDialogue("capture." + phase, context);
    }

    /**
     * Gets a dialogue for struggle (reactions to struggling).
     *
     * @param type    The struggle type
     * @param context The context for substitution
     * @return The struggle dialogue, or null
     */
    @Nullable
    public static String getStruggleDialogue(String type, DialogueContext context) {
        return getDialogue("struggle." + type, context);
    }

    /**
     * Gets a dialogue for mood changes and expressions.
     *
     * @param mood    The mood key
     * @param context The context for substitution
     * @return The mood dialogue, or null
     */
    @Nullable
    public static String getMoodDialogue(String mood, DialogueContext context) {
        return getDialogue("mood." + mood, context);
    }

    /**
     * Gets a dialogue for needs warnings and complaints.
     *
     * @param need    The need key
     * @param context The context for substitution
     * @return The needs dialogue, or null
     */
    @Nullable
    public static String getNeedsDialogue(String need, DialogueContext context) {
        return getDialogue("needs." + need, context);
    }

    /**
     * Gets an idle dialogue for ambient speech.
     *
     * @param context The context for substitution
     * @return A random idle dialogue, or null
     */
    @Nullable
    public static String getIdleDialogue(DialogueContext context) {
        // Picks among every entry whose ID starts with "idle.".
        return getRandomDialogue("idle.*", context);
    }
}
