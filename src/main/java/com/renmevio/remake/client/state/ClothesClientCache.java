package com.renmevio.remake.client.state;

import com.renmevio.remake.items.clothes.ClothesProperties;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache for player clothes data.
 *
 * <p>Stores dynamic clothes textures and properties for remote players.</p>
 */
@OnlyIn(Dist.CLIENT)
public class ClothesClientCache {

    /**
     * Cached data for a player's clothes.
     *
     * @param dynamicUrl Dynamic texture URL, null if none
     * @param fullSkin Whether full skin mode is enabled
     * @param smallArms Whether arm model is slim
     * @param keepHead Whether to hide only the outer helmet layer
     * @param visibleLayers Which texture layers the wearer can see
     * @param timestamp When this was cached
     */
    public record CachedClothesData(
            @Nullable String dynamicUrl,
            boolean fullSkin,
            boolean smallArms,
            boolean keepHead,
            EnumSet<ClothesProperties.LayerPart> visibleLayers,
            long timestamp
    ) {
        /**
         * Check if this data has a valid dynamic texture.
         */
        public boolean hasDynamicTexture() {
            // An empty URL counts as no dynamic texture, the same as null.
            return dynamicUrl != null && !dynamicUrl.isEmpty();
        }
    }

    /**
     * Holds one entry per player UUID, and a newer update replaces the older one.
     * ConcurrentHashMap lets updates and reads run on different threads without external locking.
     */
    private static final Map<UUID, CachedClothesData> playerClothesCache = new ConcurrentHashMap<>();

    // Entries older than this are removed by cleanupStale (5 minutes)
    private static final long CACHE_EXPIRY_MS = 300000L;

    /**
     * Update cached clothes data for a player.
     *
     * @param playerUUID The player's UUID
     * @param dynamicUrl The dynamic texture URL, null if none
     * @param fullSkin Whether full skin mode is enabled
     * @param smallArms Whether arm model is slim
     * @param keepHead Whether to hide only the outer helmet layer
     * @param visibleLayers Which texture layers the wearer can see
     */
    public static void updatePlayerClothes(UUID playerUUID, @Nullable String dynamicUrl, boolean fullSkin, boolean smallArms, boolean keepHead, EnumSet<ClothesProperties.LayerPart> visibleLayers) {
        // Replacing the entry also resets its timestamp, which restarts the expiry clock. The
        // visibleLayers set is stored as passed, so later changes to it by the caller show up in
        // the cache.
        playerClothesCache.put(playerUUID, new CachedClothesData(
                dynamicUrl,
                fullSkin,
                smallArms,
                keepHead,
                visibleLayers,
                System.currentTimeMillis()
        ));
    }

    /**
     * Remove cached data for a player.
     *
     * @param playerUUID The player's UUID
     */
    public static void removePlayerClothes(UUID playerUUID) {
        playerClothesCache.remove(playerUUID);
    }

    /**
     * Get cached clothes data for a player.
     *
     * @param playerUUID The player's UUID
     * @return The cached data, or null if not found
     */
    @Nullable
    public static CachedClothesData getPlayerClothes(UUID playerUUID) {
        return playerClothesCache.get(playerUUID);
    }

    /**
     * Check if we have any cached clothes data for a player.
     *
     * @param playerUUID The player's UUID
     * @return true if cached data exists
     */
    public static boolean hasPlayerClothes(UUID playerUUID) {
        return playerClothesCache.containsKey(playerUUID);
    }

    /**
     * Get the dynamic URL for a player's clothes.
     *
     * @param playerUUID The player's UUID
     * @return The dynamic URL, or null
     */
    @Nullable
    public static String getPlayerDynamicUrl(UUID playerUUID) {
        CachedClothesData data = playerClothesCache.get(playerUUID);
        return data != null ? data.dynamicUrl() : null;
    }

    /**
     * Check if full skin mode is enabled for a player.
     *
     * @param playerUUID The player's UUID
     * @return true if full skin mode is enabled
     */
    public static boolean isFullSkinEnabled(UUID playerUUID) {
        CachedClothesData data = playerClothesCache.get(playerUUID);
        // A missing entry reads as false for every flag. Callers cannot tell a missing entry from
        // a stored false without hasPlayerClothes.
        return data != null && data.fullSkin();
    }

    /**
     * Check if small arms (slim model) is forced for a player.
     *
     * @param playerUUID The player's UUID
     * @return true if small arms is forced
     */
    public static boolean isSmallArmsForced(UUID playerUUID) {
        CachedClothesData data = playerClothesCache.get(playerUUID);
        return data != null && data.smallArms();
    }

    /**
     * Check if keep head mode is enabled for a player.
     *
     * @param playerUUID The player's UUID
     * @return true if keep head mode is enabled (only outer layer hidden)
     */
    public static boolean isKeepHeadEnabled(UUID playerUUID) {
        CachedClothesData data = playerClothesCache.get(playerUUID);
        return data != null && data.keepHead();
    }

    /**
     * Get the visible layers for a player.
     *
     * @param playerUUID The player's UUID
     * @return Set of visible layer parts (defaults to all layers if no data)
     */
    public static EnumSet<ClothesProperties.LayerPart> getVisibleLayers(UUID playerUUID) {
        CachedClothesData data = playerClothesCache.get(playerUUID);
        // With no entry, every layer counts as visible, using a fresh set on each call. With an
        // entry, the cached set itself is returned, so changing it changes the cache.
        return data != null ? data.visibleLayers() : EnumSet.allOf(ClothesProperties.LayerPart.class);
    }

    /**
     * Clear all cached data.
     */
    public static void clearAll() {
        playerClothesCache.clear();
    }

    /**
     * Remove stale cache entries older than the expiry time.
     */
    public static void cleanupStale() {
        long now = System.currentTimeMillis();
        // Age is measured from the last update, not the last read. An entry updated at time 0 is
        // kept at exactly 300000 ms and removed by any cleanup after that.
        playerClothesCache.entrySet().removeIf(entry -> now - entry.getValue().timestamp() > CACHE_EXPIRY_MS);
    }

    /**
     * Get the current cache size (for debugging).
     *
     * @return Number of cached player entries
     */
    public static int getCacheSize() {
        return playerClothesCache.size();
    }
}
