package com.renmevio.remake.util.tasks;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * JobLoader - Loads available jobs for slaves to accept.
 *
 * Jobs are configured in code.
 *
 * A "job" is an ItemTask (work order with amount).
 */
public class JobLoader {

    private static final Random RANDOM = new Random();

    /** Available jobs */
    private static final List<ItemTask> JOBS = new ArrayList<>();

    /** Initialized flag */
    private static boolean initialized = false;

    /**
     * Initialize default jobs.
     */
    public static void init() {
        // Repeated calls do nothing, so the defaults are not appended twice. clear() resets the
        // flag so the next init reloads them.
        if (initialized) return;

        // Common easy jobs (gathering tasks slaves can do)
        JOBS.add(new ItemTask("minecraft:cobblestone", 16));
        JOBS.add(new ItemTask("minecraft:dirt", 16));
        JOBS.add(new ItemTask("minecraft:oak_log", 8));
        JOBS.add(new ItemTask("minecraft:wheat", 10));
        JOBS.add(new ItemTask("minecraft:potato", 10));
        JOBS.add(new ItemTask("minecraft:carrot", 10));
        JOBS.add(new ItemTask("minecraft:apple", 5));

        // Medium jobs (requires mining or crafting)
        JOBS.add(new ItemTask("minecraft:iron_ore", 5));
        JOBS.add(new ItemTask("minecraft:coal", 10));
        JOBS.add(new ItemTask("minecraft:raw_iron", 5));
        JOBS.add(new ItemTask("minecraft:raw_copper", 10));
        JOBS.add(new ItemTask("minecraft:leather", 5));
        JOBS.add(new ItemTask("minecraft:string", 8));
        JOBS.add(new ItemTask("minecraft:paper", 10));

        // Harder jobs (deeper mining, nether, etc.)
        JOBS.add(new ItemTask("minecraft:book", 3));
        JOBS.add(new ItemTask("minecraft:raw_gold", 3));
        JOBS.add(new ItemTask("minecraft:diamond", 1));
        JOBS.add(new ItemTask("minecraft:emerald", 1));
        JOBS.add(new ItemTask("minecraft:blaze_rod", 2));
        JOBS.add(new ItemTask("minecraft:ender_pearl", 2));
        JOBS.add(new ItemTask("minecraft:obsidian", 4));

        // The 21 jobs above form three groups of 7 (easy, medium, hard), which match the thirds
        // used by getRandomJob(int). Jobs added later by addJob go after them and shift those
        // boundaries.
        initialized = true;
        RenmeVioMod.LOGGER.info("[JobLoader] Loaded {} default jobs", JOBS.size());
    }

    /**
     * Get a random job.
     *
     * @return A random ItemTask from the job pool
     */
    public static ItemTask getRandomJob() {
        // An empty pool (before init or after clear) returns a fresh cobblestone x16 task instead
        // of calling nextInt(0), which would throw.
        if (JOBS.isEmpty()) {
            return new ItemTask("minecraft:cobblestone", 16);
        }
        return JOBS.get(RANDOM.nextInt(JOBS.size()));
    }

    /**
     * Get a random job from one difficulty tier.
     * Tiers past the end fall back to the easy tier.
     *
     * @param difficulty 0=easy, 1=medium, 2=hard
     * @return A random ItemTask from that tier
     */
    public static ItemTask getRandomJob(int difficulty) {
        if (JOBS.isEmpty()) {
            return new ItemTask("minecraft:cobblestone", 16);
        }

        // Simple tiers: first third = easy, second = medium, last = hard
        int tierSize = JOBS.size() / 3;
        int startIndex = difficulty * tierSize;
        int endIndex = Math.min(startIndex + tierSize, JOBS.size());
        // Example: with 21 jobs, difficulty 3 gives startIndex 21, which is past the end, so it
        // falls back to the easy range 0 to 6.
        if (startIndex >= JOBS.size()) {
            startIndex = 0;
            endIndex = tierSize;
        }

        int range = endIndex - startIndex;
        // With fewer than 3 jobs tierSize is 0, so every difficulty returns JOBS.get(0).
        if (range <= 0) range = 1;

        return JOBS.get(startIndex + RANDOM.nextInt(range));
    }

    /**
     * Get all available jobs.
     *
     * @return List of all jobs
     */
    public static List<ItemTask> getAllJobs() {
        // The list is a copy, so changing it leaves the pool alone, but the ItemTask objects in it
        // are shared.
        return new ArrayList<>(JOBS);
    }

    /**
     * Check if jobs are available.
     */
    public static boolean hasJobs() {
        return !JOBS.isEmpty();
    }

    /**
     * Add a custom job.
     *
     * @param job ItemTask to add
     */
    public static void addJob(ItemTask job) {
        if (job != null) {
            JOBS.add(job);
        }
    }

    /**
     * Clear all jobs.
     */
    public static void clear() {
        JOBS.clear();
        initialized = false;
    }
}
