package com.renmevio.remake.util.tasks;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * SaleLoader - Loads available sales for slaves to accept.
 *
 * Sales are configured in code.
 *
 * A "sale" is an ItemTask (item with amount).
 */
public class SaleLoader {

    private static final Random RANDOM = new Random();

    /** Available sales */
    private static final List<ItemTask> SALES = new ArrayList<>();

    /** Initialized flag */
    private static boolean initialized = false;

    /**
     * Initialize default sales.
     */
    public static void init() {
        // Repeated calls do nothing. clear() resets the flag so the next init reloads the
        // defaults.
        if (initialized) return;

        // Common sale items
        SALES.add(new ItemTask("minecraft:iron_ingot", 10));
        // The same item is listed twice with different amounts. These are separate entries and are
        // not equal under ItemTask.equals.
        SALES.add(new ItemTask("minecraft:iron_ingot", 20));
        SALES.add(new ItemTask("minecraft:gold_ingot", 10));
        SALES.add(new ItemTask("minecraft:gold_ingot", 15));

        // Valuable items
        SALES.add(new ItemTask("minecraft:diamond", 3));
        SALES.add(new ItemTask("minecraft:diamond", 5));
        SALES.add(new ItemTask("minecraft:emerald", 5));
        SALES.add(new ItemTask("minecraft:emerald", 10));

        initialized = true;
        RenmeVioMod.LOGGER.info("[SaleLoader] Loaded {} default sales", SALES.size());
    }

    /**
     * Get a random sale listing.
     *
     * @return A random ItemTask from the sale pool
     */
    public static ItemTask getRandomSale() {
        // An empty pool returns a fresh iron ingot x10 task instead of calling nextInt(0).
        if (SALES.isEmpty()) {
            return new ItemTask("minecraft:iron_ingot", 10);
        }
        return SALES.get(RANDOM.nextInt(SALES.size()));
    }

    /**
     * Get all available sales.
     *
     * @return List of all sales
     */
    public static List<ItemTask> getAllSales() {
        return new ArrayList<>(SALES);
    }

    /**
     * Check if sales are available.
     */
    public static boolean hasSales() {
        return !SALES.isEmpty();
    }

    /**
     * Add a custom sale.
     *
     * @param sale ItemTask to add
     */
    public static void addSale(ItemTask sale) {
        if (sale != null) {
            SALES.add(sale);
        }
    }

    /**
     * Clear all sales.
     */
    public static void clear() {
        SALES.clear();
        // Resetting the flag lets a later init repopulate the pool.
        initialized = false;
    }
}
