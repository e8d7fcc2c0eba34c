package com.renmevio.remake.entities.skins;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * SkinManagerCore - Generified base for all skin managers.
 *
 * <p>Encapsulates the common patterns:</p>
 * <ul>
 *   <li>registerDefaults() - Load from JSON or hardcoded fallback</li>
 *   <li>registerVariant() - Register a variant with null/duplicate checks</li>
 *   <li>getVariant() - Get by ID</li>
 *   <li>getRandomVariant() - Random selection</li>
 *   <li>getVariantForEntity() - Hash-based consistent selection</li>
 * </ul>
 *
 * @param <V> The type of variant (must implement SkinVariant)
 */
public class SkinManagerCore<V extends SkinVariant> {

    /**
     * The map gives lookup by id and detects duplicates, and the list gives index access for
     * random and hashed picks. registerVariant and clear always change both together, so they stay
     * the same size and order.
     */
    private final Map<String, V> variants = new LinkedHashMap<>();
    private final List<V> variantsList = new ArrayList<>();
    private final RandomSource random = RandomSource.m_216327_();

    /** Manager name for logging (e.g., "DamselSkinManager") */
    private final String managerName;

    /** Entity type key for SkinLoader (e.g., "damsel", "kidnapper") */
    private final String registryKey;

    /** Converter from SkinDefinition to variant type */
    private final Function<SkinDefinition, V> variantConverter;

    /** Loader for hardcoded defaults when JSON is missing */
    private final Runnable hardcodedDefaultsLoader;

    /**
     * Creates a new SkinManagerCore with the given configuration.
     *
     * @param managerName           Name for logging (e.g., "KidnapperSkinManager")
     * @param registryKey           Key for SkinLoader.getRegistry() (e.g., "kidnapper")
     * @param variantConverter      Function to convert SkinDefinition to variant type
     * @param hardcodedDefaultsLoader Runnable to load hardcoded defaults as fallback
     */
    public SkinManagerCore(
            String managerName,
            String registryKey,
            Function<SkinDefinition, V> variantConverter,
            Runnable hardcodedDefaultsLoader) {
        this.managerName = managerName;
        this.registryKey = registryKey;
        this.variantConverter = variantConverter;
        this.hardcodedDefaultsLoader = hardcodedDefaultsLoader;
    }

    /**
     * Register default variants from JSON registry or hardcoded fallback.
     * Clears existing variants before loading.
     */
    public void registerDefaults() {
        RenmeVioMod.LOGGER.info("[{}] Registering variants...", managerName);

        // Clearing first lets this run on every reload without duplicate warnings.
        clear();

        // Try to load from JSON data-driven registry first
        EntitySkinRegistry registry = SkinLoader.getRegistry(registryKey);

        // The fallback is all or nothing. A single JSON skin for this key means no hardcoded
        // variants are registered.
        if (registry.count() == 0) {
            // Fallback to hardcoded defaults
            RenmeVioMod.LOGGER.warn("[{}] No JSON data found, using hardcoded defaults", managerName);
            // The loader is expected to fill this core through registerVariant.
            hardcodedDefaultsLoader.run();
        } else {
            // Convert SkinDefinitions to variants
            for (SkinDefinition def : registry.getAllSkins()) {
                // When JSON skins share an id, the first registered wins and later ones are
                // skipped with a warning.
                registerVariant(variantConverter.apply(def));
            }
            RenmeVioMod.LOGGER.info("[{}] Loaded {} variants from data files", managerName, variants.size());
        }

        RenmeVioMod.LOGGER.info("[{}] Registered {} variants total", managerName, variants.size());
    }

    /**
     * Register a variant.
     *
     * @param variant The variant to register
     */
    public void registerVariant(V variant) {
        if (variant == null) {
            RenmeVioMod.LOGGER.warn("[{}] Attempted to register null variant", managerName);
            return;
        }

        if (variants.containsKey(variant.id())) {
            RenmeVioMod.LOGGER.warn("[{}] Variant {} already registered, skipping", managerName, variant.id());
            return;
        }

        variants.put(variant.id(), variant);
        variantsList.add(variant);
    }

    /**
     * Get variant by ID.
     *
     * @param id The variant ID
     * @return The variant, or null if not found
     */
    @Nullable
    public V getVariant(String id) {
        return variants.get(id);
    }

    /**
     * Get a random variant.
     *
     * @return A random variant
     * @throws IllegalStateException if no variants are registered
     */
    public V getRandomVariant() {
        // This throws on an empty pool, unlike getVariantForEntity, which returns null.
        if (variantsList.isEmpty()) {
            throw new IllegalStateException("No " + managerName + " variants registered!");
        }
        return variantsList.get(random.m_188503_(variantsList.size()));
    }

    /**
     * Get a variant for a specific entity (consistent based on UUID).
     *
     * @param entityUUID The entity's UUID
     * @return A consistent variant for this entity, or null if none available
     */
    @Nullable
    public V getVariantForEntity(UUID entityUUID) {
        return getVariantForEntity(entityUUID, null);
    }

    /**
     * Get a variant for a specific entity with gender preference.
     * If no variants match the gender, falls back to any variant.
     *
     * @param entityUUID The entity's UUID
     * @param preferredGender Preferred gender (null for any)
     * @return A consistent variant for this entity
     */
    @Nullable
    public V getVariantForEntity(UUID entityUUID, @Nullable Gender preferredGender) {
        // Returns null instead of throwing, so callers must handle an empty pool.
        if (variantsList.isEmpty()) {
            return null;
        }

        // Filter by gender if specified
        List<V> candidates;
        if (preferredGender == null) {
            candidates = variantsList;
        } else {
            candidates = new ArrayList<>();
            for (V v : variantsList) {
                if (v.gender() == preferredGender) {
                    candidates.add(v);
                }
            }
            // Gender is a preference, not a filter. With no match the whole pool is used, so a
            // female request can yield a male skin.
            if (candidates.isEmpty()) {
                candidates = variantsList; // Fallback
            }
        }

        // Use hash for consistency
        int index = Math.abs(entityUUID.hashCode() % candidates.size());
        // The same UUID and candidate list always give the same variant. Adding or removing a skin
        // can move entities to another one. The remainder is taken before abs, keeping the index
        // within range: hashCode -7 with 3 candidates gives -7 % 3 = -1, then index 1.
        return candidates.get(index);
    }

    /**
     * Get all registered variants (read-only).
     *
     * @return Unmodifiable collection of all variants
     */
    public Collection<V> getAllVariants() {
        // This is a live view, so a later reload changes what holders of it see.
        return Collections.unmodifiableCollection(variants.values());
    }

    /**
     * Get the number of registered variants.
     *
     * @return Count of variants
     */
    public int getVariantCount() {
        return variants.size();
    }

    /**
     * Clear all registered variants.
     */
    public void clear() {
        variants.clear();
        variantsList.clear();
        RenmeVioMod.LOGGER.debug("[{}] Cleared all variants", managerName);
    }
}
