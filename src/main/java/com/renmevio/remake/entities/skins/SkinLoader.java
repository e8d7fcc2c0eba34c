package com.renmevio.remake.entities.skins;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.renmevio.remake.core.RenmeVioMod;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * SkinLoader - Scans and loads skin definitions from datapacks.
 *
 * <p>This loader scans the {@code data/renmevio/skins/} directory structure
 * and loads JSON files as {@link SkinDefinition} objects.</p>
 *
 * <p><b>Directory Structure:</b></p>
 * <pre>
 * data/renmevio/skins/
 * ├── kidnapper/
 * │   ├── kidnapper_mob_1.json
 * │   ├── kidnapper_mob_2.json
 * │   └── ...
 * ├── damsel/
 * │   └── damsel_girl_1.json
 * ├── damsel_shiny/
 * │   └── ...
 * ├── kidnapper_elite/
 * │   └── ...
 * ├── kidnapper_archer/
 * │   └── ...
 * ├── kidnapper_merchant/
 * │   └── ...
 * ├── maid/
 * │   └── ...
 * ├── slave_trader/
 * │   └── ...
 * ├── labor_guard/
 * │   └── ...
 * └── master/
 *     └── ...
 * </pre>
 *
 * <p>Skins are registered to {@link EntitySkinRegistry} instances for each entity type.</p>
 */
public class SkinLoader {

    /** Shared Gson instance for parsing */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Registry of skin registries by entity type */
    private static final Map<String, EntitySkinRegistry> REGISTRIES = new HashMap<>();

    /** All entity types we look for */
    private static final String[] ENTITY_TYPES = {
        "kidnapper",
        "damsel",
        "damsel_shiny",
        "kidnapper_elite",
        "kidnapper_archer",
        "kidnapper_merchant",
        "maid",
        "slave_trader",
        "labor_guard",
        "master"
    };

    /**
     * Load all skins from datapacks.
     *
     * @param resourceManager The ResourceManager providing access to datapacks
     */
    public static void loadSkins(ResourceManager resourceManager) {
        // Registries are rebuilt from scratch on every reload, so skins from a removed datapack
        // disappear.
        RenmeVioMod.LOGGER.info("[SkinLoader] Starting skin loading from datapacks...");

        // Clear existing data
        clear();

        int totalLoaded = 0;

        // Only folders named in ENTITY_TYPES are scanned. Every listed type gets a registry even
        // when it has no files.
        for (String entityType : ENTITY_TYPES) {
            int loaded = loadSkinsForEntity(resourceManager, entityType);
            totalLoaded += loaded;
        }

        RenmeVioMod.LOGGER.info("[SkinLoader] Loaded {} total skins across {} entity types",
            totalLoaded, ENTITY_TYPES.length);
    }

    /**
     * Load skins for a specific entity type.
     *
     * @param resourceManager The ResourceManager providing access to datapacks
     * @param entityType      The entity type folder name
     * @return The number of skins loaded
     */
    private static int loadSkinsForEntity(ResourceManager resourceManager, String entityType) {
        EntitySkinRegistry registry = new EntitySkinRegistry(entityType);

        // Search for all JSON files in skins/{entityType}/
        String path = "skins/" + entityType;

        // Only files ending in .json are kept; anything else in the folder is ignored.
        Map<ResourceLocation, Resource> resources = resourceManager.m_214159_(
            path,
            location -> location.m_135815_().endsWith(".json")
        );

        int loaded = 0;
        for (Map.Entry<ResourceLocation, Resource> entry : resources.entrySet()) {
            ResourceLocation location = entry.getKey();

            // A bad file is logged and skipped, and the rest of the type still loads. An empty
            // file parses to null and then fails in fromJson, so it is caught the same way. The
            // error log gets only the message; the stack trace goes to debug.
            try (Reader reader = entry.getValue().m_215508_()) {
                JsonObject json = GSON.fromJson(reader, JsonObject.class);
                SkinDefinition skin = SkinDefinition.fromJson(json, entityType);
                registry.register(skin);
                loaded++;
            } catch (Exception e) {
                RenmeVioMod.LOGGER.error("[SkinLoader] Failed to load skin from {}: {}",
                    location, e.getMessage());
                RenmeVioMod.LOGGER.debug("[SkinLoader] Exception details:", e);
            }
        }

        // The registry is stored even when empty. That is why hasSkinsForType checks the count
        // rather than presence.
        REGISTRIES.put(entityType, registry);

        if (loaded > 0) {
            RenmeVioMod.LOGGER.info("[SkinLoader] Loaded {} skins for entity type '{}'", loaded, entityType);
        } else {
            // The fallback itself is applied by SkinManagerCore.registerDefaults when this
            // registry's count is zero.
            RenmeVioMod.LOGGER.warn("[SkinLoader] No skins found for entity type '{}' (will use hardcoded fallback)",
                entityType);
        }

        return loaded;
    }

    /**
     * Get the registry for a specific entity type.
     *
     * @param entityType The entity type folder name
     * @return The EntitySkinRegistry, or empty registry if none loaded
     */
    public static EntitySkinRegistry getRegistry(String entityType) {
        // An unknown type gets an empty registry inserted. Callers always receive non-null, and
        // getRegistryCount grows.
        return REGISTRIES.computeIfAbsent(entityType, EntitySkinRegistry::new);
    }

    /**
     * Clear all loaded skin data.
     * Called before reload.
     */
    public static void clear() {
        // Each registry is emptied before the map is dropped. A caller still holding one sees it
        // empty rather than keeping old skins.
        REGISTRIES.values().forEach(EntitySkinRegistry::clear);
        REGISTRIES.clear();
        RenmeVioMod.LOGGER.debug("[SkinLoader] Cleared all skin registries");
    }

    /**
     * Get the number of registries loaded.
     *
     * @return Number of entity type registries, including empty ones
     */
    public static int getRegistryCount() {
        return REGISTRIES.size();
    }

    /**
     * Check if any skins are loaded for an entity type.
     *
     * @param entityType The entity type folder name
     * @return true if skins are loaded
     */
    public static boolean hasSkinsForType(String entityType) {
        EntitySkinRegistry registry = REGISTRIES.get(entityType);
        return registry != null && registry.count() > 0;
    }
}
