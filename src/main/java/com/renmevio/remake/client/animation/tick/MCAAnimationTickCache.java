package com.renmevio.remake.client.animation.tick;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * MCAAnimationTickCache - Per-player MCA animation start tick tracking.
 *
 * Single responsibility: Cache which game tick each player's MCA animation started.
 */
@OnlyIn(Dist.CLIENT)
public final class MCAAnimationTickCache {

    /**
     * Not synchronized. Entries stay until clear() is called; nothing here removes a single
     * player.
     */
    private static final Map<UUID, Integer> lastTickMap = new HashMap<>();

    private MCAAnimationTickCache() {}

    /**
     * Get the game tick when a player's MCA animation last started playing.
     *
     * @param uuid Player UUID
     * @return Tick count when animation started, or -1 if no tracking
     */
    public static int getLastTick(UUID uuid) {
        // getOrDefault does not insert, so looking up an unknown player leaves the map unchanged
        // and returns -1.
        return lastTickMap.getOrDefault(uuid, -1);
    }

    /**
     * Set the last tick when a player's animation was played.
     *
     * @param uuid Player UUID
     * @param tick Current game tick
     */
    public static void setLastTick(UUID uuid, int tick) {
        lastTickMap.put(uuid, tick);
    }

    /**
     * Clear all per-player tick tracking.
     */
    public static void clear() {
        lastTickMap.clear();
    }
}
