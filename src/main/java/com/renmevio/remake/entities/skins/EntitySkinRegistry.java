package com.renmevio.remake.entities.skins;

import com.renmevio.remake.core.RenmeVioMod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * Entity-agnostic skin registry - Database approach.
 *
 * <p>Stores SkinDefinitions in a Map for fast O(1) lookups.
 * Used by all skin managers via composition.</p>
 */
public class EntitySkinRegistry {

    // ═════════════════════════════════════════════════════════════════════════
    // FIELDS
    // ═════════════════════════════════════════════════════════════════════════

    private final String entityType;
    /**
     * skins and skinsList always hold the same entries in the same order. register and clear must
     * update both.
     */
    private final Map<String, SkinDefinition> skins;
    /**
     * getRandom picks an entry by list index, so the map never has to be iterated.
     */
    private final List<SkinDefinition> skinsList; // For random selection
    private final RandomSource random;

    // ═════════════════════════════════════════════════════════════════════════
    // CONSTRUCTOR
    // ═════════════════════════════════════════════════════════════════════════

    /**
     * Create a new entity skin registry.
     *
     * @param entityType Entity type identifier (e.g., "kidnapper", "damsel")
     */
    public EntitySkinRegistry(String entityType) {
        this.entityType = entityType;
        this.skins = new LinkedHashMap<>(); // Preserve insertion order
        this.skinsList = new ArrayList<>();
        this.random = RandomSource.m_216327_();
    }

    // ═════════════════════════════════════════════════════════════════════════
    // REGISTRATION
    // ═════════════════════════════════════════════════════════════════════════

    /**
     * Register a skin into the registry.
     *
     * <p>Skips if skin ID already exists (prevent duplicates).</p>
     *
     * @param skin The skin definition to register
     */
    public void register(SkinDefinition skin) {
        // A null skin is logged and skipped instead of reaching skin.id().
        if (skin == null) {
            RenmeVioMod.LOGGER.warn("[EntitySkinRegistry] Attempted to register null skin for {}", entityType);
            return;
        }

        // The first registration of an id wins. A later skin with the same id is dropped, not
        // swapped in.
        if (skins.containsKey(skin.id())) {
            RenmeVioMod.LOGGER.debug("[EntitySkinRegistry] Skin {} already registered for {}, skipping",
                skin.id(), entityType);
            return;
        }

        skins.put(skin.id(), skin);
        skinsList.add(skin);
        RenmeVioMod.LOGGER.debug("[EntitySkinRegistry] Registered skin {} for {}", skin.id(), entityType);
    }

    // ═════════════════════════════════════════════════════════════════════════
    // RETRIEVAL
    // ═════════════════════════════════════════════════════════════════════════

    /**
     * Get a skin by ID.
     *
     * <p>Performance: O(1) lookup via HashMap</p>
     *
     * @param id Skin identifier
     * @return The skin definition, or null if not found
     */
    public SkinDefinition get(String id) {
        // Returns null for an unknown id. Callers must handle a miss.
        return skins.get(id);
    }

    /**
     * Get a random skin from the registry.
     *
     * @return A random skin definition
     * @throws IllegalStateException if registry is empty
     */
    public SkinDefinition getRandom() {
        // An empty registry throws instead of returning null, so skins must be registered before
        // any random pick.
        if (skinsList.isEmpty()) {
            throw new IllegalStateException("No skins registered for entity type: " + entityType);
        }
        return skinsList.get(random.m_188503_(skinsList.size()));
    }

    // ═════════════════════════════════════════════════════════════════════════
    // QUERY METHODS
    // ═════════════════════════════════════════════════════════════════════════

    /**
     * Get all registered skins.
     *
     * @return Unmodifiable view of all skins
     */
    public Collection<SkinDefinition> getAllSkins() {
        // A read-only but live view: later register and clear calls show through it.
        return Collections.unmodifiableCollection(skins.values());
    }

    /**
     * Get the number of registered skins.
     *
     * @return Skin count
     */
    public int count() {
        // Equal to skinsList.size(), because both collections change together.
        return skins.size();
    }

    /**
     * Clear all registered skins.
     */
    public void clear() {
        skins.clear();
        skinsList.clear();
        RenmeVioMod.LOGGER.debug("[EntitySkinRegistry] Cleared all skins for {}", entityType);
    }

    /**
     * Get the entity type for this registry.
     *
     * @return Entity type identifier
     */
    public String getEntityType() {
        return entityType;
    }
}
