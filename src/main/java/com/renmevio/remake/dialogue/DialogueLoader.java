package com.renmevio.remake.dialogue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.personality.PersonalityType;

import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Loads dialogue JSON files from resources.
 *
 * <p>
 * Loads dialogues organized by personality folder.
 * File structure: dialogue/{lang}/{personality}/{category}.json
 * </p>
 *
 * <p>
 * Load order for each personality:
 * 1. Default dialogues (always loaded)
 * 2. Personality-specific overrides (higher priority dialogues added first)
 * </p>
 *
 * <p>
 * DialogueContext is used to filter dialogues by conditions
 * (personality, mood) when selecting a dialogue.
 * </p>
 */
public class DialogueLoader {

    /**
     * One shared parser for every file; only fromJson is used, so the pretty-printing setting has
     * no effect here.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * All dialogue categories to load.
     */
    private static final String[] DIALOGUE_CATEGORIES = { "commands", "capture", "struggle", "jobs", "mood",
            "combat", "needs", "idle", "actions", "fear", "reaction", "environment", "discipline", "home", "leash",
            "resentment", "personality", "conversation", "punishment", "purchase", "inspection", "petplay",
            "guard_labor", "maid_labor", "guard", "dogwalk", "patrol", "punish" };

    /**
     * All speaker type folders to load.
     * These provide context-specific dialogues based on WHO is speaking.
     */
    private static final String[] SPEAKER_TYPE_FOLDERS = {
            "master", "kidnapper", "maid", "trader", "guard",
            "kidnapper_archer", "kidnapper_elite", "merchant"
    };

    /**
     * Loads all dialogue files for all personalities.
     *
     * <p>
     * Each personality gets a full set of dialogues:
     * 1. Default dialogues (base fallback)
     * 2. Personality-specific overrides (added with higher priority)
     * 3. Speaker-type dialogues (added to ALL personalities for context-specific
     * speech)
     * </p>
     *
     * @param resourceManager The resource manager for loading files
     * @param lang            The language code (e.g., "en_us")
     * @return Map of personality to their dialogue entries
     */
    public static Map<PersonalityType, Map<String, List<DialogueEntry>>> loadDialogues(
            ResourceManager resourceManager, String lang) {

        // Every PersonalityType gets a key in this map after step 2, even when its folder has no
        // files, so lookups by a non-null personality find a map.
        Map<PersonalityType, Map<String, List<DialogueEntry>>> allDialogues = new EnumMap<>(PersonalityType.class);

        RenmeVioMod.LOGGER.info("[DialogueLoader] Loading dialogues for lang: {}", lang);

        // 1. Load default dialogues first (loaded in ALL personalities)
        Map<String, List<DialogueEntry>> defaultDialogues = new HashMap<>();
        // The default folder is parsed with a null personality, so its entries carry no forced
        // personality condition and keep file order.
        loadDialoguesForPersonality(resourceManager, lang, "default", null, defaultDialogues);
        int totalEntries = defaultDialogues.values().stream().mapToInt(List::size).sum();
        RenmeVioMod.LOGGER.info("[DialogueLoader] Loaded {} default dialogue IDs ({} entries)",
                defaultDialogues.size(), totalEntries);

        // 2. Load personality-specific and merge with defaults
        for (PersonalityType personality : PersonalityType.values()) {
            // Start with copy of defaults
            Map<String, List<DialogueEntry>> personalityDialogues = new HashMap<>();
            // Each personality gets its own list copies. The entry objects are shared, but the
            // lists are not, so inserting at the front of one personality's list never reaches
            // another.
            for (Map.Entry<String, List<DialogueEntry>> entry : defaultDialogues.entrySet()) {
                personalityDialogues.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }

            // Add personality-specific dialogues (these have higher priority for merging)
            String folderName = personality.name().toLowerCase();
            // Folder is the lower-cased constant name; a constant FOO reads
            // dialogue/{lang}/foo/{category}.json.
            loadDialoguesForPersonality(resourceManager, lang, folderName, personality, personalityDialogues);

            allDialogues.put(personality, personalityDialogues);
        }

        // 3. Load speaker-type dialogues to ALL personalities
        // These provide context-specific speech based on WHO is speaking
        for (String speakerFolder : SPEAKER_TYPE_FOLDERS) {
            // Runs only after every personality map exists. Speaker entries are appended behind
            // both personality and default entries, so getDialogue picks them only when nothing
            // earlier matches.
            loadSpeakerTypeDialogues(resourceManager, lang, speakerFolder, allDialogues);
        }

        RenmeVioMod.LOGGER.info("[DialogueLoader] Loaded dialogues for {} personalities", allDialogues.size());

        return allDialogues;
    }

    /**
     * Loads speaker-type specific dialogues and adds them to all personalities.
     * This includes master, kidnapper, maid, trader, guard, and their
     * sub-categories.
     *
     * <p>
     * Speaker-type dialogues are appended after the existing entries of each
     * personality.
     * </p>
     *
     * @param resourceManager The resource manager for loading resources
     * @param lang            The language code (e.g., "en_us")
     * @param speakerFolder   The speaker folder (e.g., "kidnapper",
     *                        "kidnapper_archer")
     * @param allDialogues    The map to add speaker dialogues to
     */
    private static void loadSpeakerTypeDialogues(
            ResourceManager resourceManager,
            String lang,
            String speakerFolder,
            Map<PersonalityType, Map<String, List<DialogueEntry>>> allDialogues) {

        Map<String, List<DialogueEntry>> speakerDialogues = new HashMap<>();

        // Speaker files live one level deeper, e.g.
        // dialogue/en_us/kidnapper_archer/default/commands.json.
        String folderPath = speakerFolder + "/default";
        loadDialoguesForPersonality(resourceManager, lang, folderPath, null, speakerDialogues);

        // Nothing was found for this speaker, so there is nothing to merge.
        if (speakerDialogues.isEmpty()) {
            return;
        }

        int entriesAdded = speakerDialogues.values().stream().mapToInt(List::size).sum();
        RenmeVioMod.LOGGER.info("[DialogueLoader] Loaded {} speaker-type dialogues from '{}'", entriesAdded, folderPath);

        // Add speaker dialogues to ALL personalities
        for (PersonalityType personality : PersonalityType.values()) {
            // From loadDialogues every personality is present; the null check only matters for a
            // map built elsewhere.
            Map<String, List<DialogueEntry>> personalityDialogues = allDialogues.get(personality);
            if (personalityDialogues != null) {
                for (Map.Entry<String, List<DialogueEntry>> entry : speakerDialogues.entrySet()) {
                    // Speaker dialogues are added after personality defaults
                    personalityDialogues.computeIfAbsent(entry.getKey(), k -> new ArrayList<>())
                            .addAll(entry.getValue());
                }
            }
        }
    }

    /**
     * Loads all dialogue files for a specific personality.
     *
     * @param resourceManager The resource manager
     * @param lang            The language code
     * @param folderName      The folder name ("default" or personality name)
     * @param personality     The personality type (null for default)
     * @param dialogues       The map to add dialogues to
     */
    private static void loadDialoguesForPersonality(
            ResourceManager resourceManager,
            String lang,
            String folderName,
            @Nullable PersonalityType personality,
            Map<String, List<DialogueEntry>> dialogues) {

        int loadedFiles = 0;
        int loadedEntries = 0;

        // Only the listed category names are probed; any other file in the folder is never read.
        // The category does not constrain the entry IDs inside a file.
        for (String category : DIALOGUE_CATEGORIES) {
            String path = "dialogue/" + lang + "/" + folderName + "/" + category + ".json";
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("renmevio", path);

            try {
                Optional<Resource> resourceOpt = resourceManager.m_213713_(location);
                // A missing file is normal and is not counted or logged.
                if (resourceOpt.isEmpty())
                    continue;

                try (Reader reader = resourceOpt.get().m_215508_()) {
                    JsonObject json = GSON.fromJson(reader, JsonObject.class);
                    int count = parseDialogueFile(json, personality, dialogues);
                    loadedFiles++;
                    loadedEntries += count;
                }
            } catch (Exception e) {
                // Any failure (bad JSON, a non-object element, a wrong value type) abandons the
                // rest of that file. Entries already added from it stay in the map, and the file
                // is not counted.
                RenmeVioMod.LOGGER.warn("[DialogueLoader] Failed to load {}: {}", location, e.getMessage());
            }
        }

        if (loadedFiles > 0) {
            RenmeVioMod.LOGGER.debug("[DialogueLoader] Loaded {} files ({} entries) for '{}'",
                    loadedFiles, loadedEntries, folderName);
        }
    }

    /**
     * Parses a dialogue JSON file.
     *
     * @param json        The JSON object
     * @param personality The personality (null for default)
     * @param dialogues   The map to add to
     * @return Number of entries parsed
     */
    private static int parseDialogueFile(
            JsonObject json,
            @Nullable PersonalityType personality,
            Map<String, List<DialogueEntry>> dialogues) {

        // A file without "entries" still counts as loaded, with 0 entries.
        if (!json.has("entries"))
            return 0;

        // Throws if "entries" is not an array; the caller's catch handles it.
        JsonArray entries = json.getAsJsonArray("entries");
        int count = 0;

        for (JsonElement element : entries) {
            DialogueEntry entry = parseEntry(element.getAsJsonObject(), personality);
            // Entries with no id or no usable variant are dropped silently and not counted.
            if (entry != null && entry.hasVariants()) {
                List<DialogueEntry> list = dialogues.computeIfAbsent(entry.getId(), k -> new ArrayList<>());
                if (personality != null) {
                    // Because each entry is inserted at index 0, later entries win over earlier
                    // ones. Personality entries A then B over default D give [B, A, D].
                    list.add(0, entry); // Higher priority for personality-specific
                } else {
                    list.add(entry);
                }
                count++;
            }
        }

        return count;
    }

    /**
     * Parses a dialogue entry from JSON.
     */
    @Nullable
    private static DialogueEntry parseEntry(JsonObject json, @Nullable PersonalityType personality) {
        if (!json.has("id"))
            return null;

        // Duplicate IDs are not rejected; they stack in the same list.
        String id = json.get("id").getAsString();

        DialogueCondition.Builder conditionBuilder = DialogueCondition.builder();

        // Entries from a personality folder are always restricted to that personality, whatever
        // their JSON says.
        if (personality != null) {
            conditionBuilder.personalities(personality);
        }

        if (json.has("conditions")) {
            // The forced personality is passed on so a JSON "personality" list cannot widen it.
            applyConditions(conditionBuilder, json.getAsJsonObject("conditions"), personality);
        }

        // getAsJsonArray yields null when "variants" is absent, which parseVariants accepts.
        List<DialogueVariant> variants = parseVariants(json.getAsJsonArray("variants"));

        if (variants.isEmpty())
            return null;

        return new DialogueEntry(id, conditionBuilder.build(), variants);
    }

    /**
     * Applies conditions from JSON to the builder.
     */
    private static void applyConditions(
            DialogueCondition.Builder builder,
            JsonObject json,
            @Nullable PersonalityType forcedPersonality) {

        // JSON personality lists apply only to default and speaker-type files.
        if (forcedPersonality == null && json.has("personality")) {
            Set<PersonalityType> personalities = EnumSet.noneOf(PersonalityType.class);
            JsonArray arr = json.getAsJsonArray("personality");
            for (JsonElement e : arr) {
                try {
                    // Names are upper-cased to match constant names, so case does not matter.
                    // Unknown names are logged and skipped.
                    personalities.add(PersonalityType.valueOf(e.getAsString().toUpperCase()));
                } catch (IllegalArgumentException ex) {
                    RenmeVioMod.LOGGER.warn("[DialogueLoader] Unknown personality: {}", e.getAsString());
                }
            }
            // If every listed name was unknown, no personality restriction is applied at all.
            if (!personalities.isEmpty()) {
                builder.personalities(personalities);
            }
        }

        // Mood bounds are read as ints; min ≤ max is not checked here.
        if (json.has("mood_min")) {
            builder.moodMin(json.get("mood_min").getAsInt());
        }
        if (json.has("mood_max")) {
            builder.moodMax(json.get("mood_max").getAsInt());
        }
    }

    /**
     * Parses dialogue variants from a JSON array.
     */
    private static List<DialogueVariant> parseVariants(@Nullable JsonArray json) {
        List<DialogueVariant> variants = new ArrayList<>();

        if (json == null)
            return variants;

        for (JsonElement element : json) {
            JsonObject variantJson = element.getAsJsonObject();

            // Variants without text are skipped. If none remain, parseEntry discards the whole
            // entry.
            if (!variantJson.has("text"))
                continue;

            String text = variantJson.get("text").getAsString();
            // The default of 10 matches DialogueVariant(String). Zero or negative weights are
            // accepted as given.
            int weight = variantJson.has("weight") ? variantJson.get("weight").getAsInt() : 10;
            // An absent "is_action" means false.
            boolean isAction = variantJson.has("is_action") &&
                    variantJson.get("is_action").getAsBoolean();

            variants.add(new DialogueVariant(text, weight, isAction));
        }

        return variants;
    }
}
