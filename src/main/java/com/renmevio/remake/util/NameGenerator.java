package com.renmevio.remake.util;

import com.renmevio.remake.core.RenmeVioMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Utility class for generating random names for captives and mobs.
 *
 * Loads names from a text file on first use, with fallback to hardcoded names.
 */
public class NameGenerator {

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    // First names cache - loaded from file on first access
    private static List<String> NAMES = null;

    // Fallback names in case file loading fails
    private static final List<String> FALLBACK_NAMES = List.of(
        "Alice", "Emma", "Sophia", "Olivia", "Isabella",
        "Mia", "Charlotte", "Amelia", "Harper", "Evelyn"
    );

    /**
     * Load names from the resource file on first access.
     */
    private static synchronized void loadNames() {
        // Only the first call loads the file. Later calls return at once, so edits to the file are
        // not seen while the game keeps running.
        if (NAMES != null) return;

        NAMES = new ArrayList<>();

        // The leading slash makes the path absolute from the classpath root rather than relative
        // to this class's package.
        String resourcePath = "/assets/renmevio/names/female_names.txt";
        try (InputStream is = NameGenerator.class.getResourceAsStream(resourcePath)) {
            if (is == null) {
                RenmeVioMod.LOGGER.error("[NameGenerator] Could not find resource: {}", resourcePath);
                NAMES = new ArrayList<>(FALLBACK_NAMES);
                return;
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Trimmed so stray spaces never end up in a name, and blank lines are skipped.
                    line = line.trim();
                    if (!line.isEmpty()) {
                        NAMES.add(line);
                    }
                }
            }
            RenmeVioMod.LOGGER.info("[NameGenerator] Loaded {} names from file", NAMES.size());
        } catch (IOException e) {
            RenmeVioMod.LOGGER.error("[NameGenerator] Failed to load names: {}", e.getMessage());
            // Any names read before the error are discarded in favour of the full fallback list.
            NAMES = new ArrayList<>(FALLBACK_NAMES);
        }

        // Every path leaves NAMES non-null and non-empty. getRandomName draws an index bounded by
        // NAMES.size(), so it needs at least one entry.
        if (NAMES.isEmpty()) {
            NAMES = new ArrayList<>(FALLBACK_NAMES);
        }
    }

    /**
     * Get a random name from the loaded names list.
     */
    public static String getRandomName() {
        loadNames();
        return NAMES.get(RANDOM.m_188503_(NAMES.size()));
    }

    /**
     * Get a random name for a Damsel.
     */
    public static String getRandomDamselName() {
        return getRandomName();
    }

    /**
     * Get a random name for a Kidnapper.
     */
    public static String getRandomKidnapperName() {
        return getRandomName();
    }

    /**
     * Get a random name for a Maid.
     */
    public static String getRandomMaidName() {
        return getRandomName();
    }

    /**
     * Get a random name for a Trader.
     */
    public static String getRandomTraderName() {
        return getRandomName();
    }

    /**
     * Get the total number of available names.
     */
    public static int getNameCount() {
        loadNames();
        return NAMES.size();
    }
}
