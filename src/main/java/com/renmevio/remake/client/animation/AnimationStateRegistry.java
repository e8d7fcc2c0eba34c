package com.renmevio.remake.client.animation;

import com.renmevio.remake.client.animation.render.DogPoseRenderHandler;
import com.renmevio.remake.client.animation.tick.MCAAnimationTickCache;
import com.renmevio.remake.client.animation.tick.NpcAnimationTickHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side static state registry for animation tracking.
 *
 * <p>Holds maps that track the last-known tied/animation state per entity.
 */
@OnlyIn(Dist.CLIENT)
public final class AnimationStateRegistry {

    /**
     * Plain HashMaps with no locking, unlike the ConcurrentHashMaps in the managers, so they must
     * not be touched from more than one thread.
     */
    static final Map<UUID, Boolean> lastTiedState = new HashMap<>();
    static final Map<UUID, String> lastAnimId = new HashMap<>();

    private AnimationStateRegistry() {}

    // ========== GETTERS ==========

    public static Map<UUID, Boolean> getLastTiedState() {
        // Returns the live map, not a copy, so callers that change it change the registry itself.
        return lastTiedState;
    }

    public static Map<UUID, String> getLastAnimId() {
        return lastAnimId;
    }

    /** Clear all tracked state and reset the related animation caches. */
    public static void clearAll() {
        lastTiedState.clear();
        lastAnimId.clear();
        // Each manager empties its own state; BondageAnimationManager also stops every layer it
        // tracks before dropping it.
        BondageAnimationManager.clearAll();
        PendingAnimationManager.clearAll();
        DogPoseRenderHandler.clearState();
        NpcAnimationTickHandler.clearAll();
        MCAAnimationTickCache.clear();
    }
}
