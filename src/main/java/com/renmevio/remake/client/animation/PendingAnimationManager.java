package com.renmevio.remake.client.animation;

import com.mojang.logging.LogUtils;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Manages animation retry queue for players whose animation layers
 * are not yet available when an animation is first requested.
 *
 * <p>Instead of dropping the animation, it is queued and retried
 * on later calls to {@link #processPending(ClientLevel)}.
 *
 * <p>Thread-safe: uses ConcurrentHashMap for all access.
 */
@OnlyIn(Dist.CLIENT)
public class PendingAnimationManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Maximum retry count before abandoning a pending animation. */
    private static final int MAX_RETRIES = 40;

    /** Pending animations keyed by player UUID. */
    private static final Map<UUID, PendingEntry> pending =
        new ConcurrentHashMap<>();

    /** Immutable pending entry: animation ID + retry count. */
    private record PendingEntry(String animId, int retries) {}

    /**
     * Queue an animation for retry.
     * If already pending, updates the animation ID but preserves the retry count.
     *
     * @param uuid The player UUID
     * @param animId The animation path (without mod prefix)
     */
    public static void queueForRetry(UUID uuid, String animId) {
        // compute makes the check and the replace one atomic step. Re-queueing keeps the count, so
        // a request that is re-issued and keeps failing still expires after MAX_RETRIES.
        pending.compute(uuid, (k, existing) -> {
            if (existing == null) {
                LOGGER.debug("Queued animation '{}' for retry on player {}", animId, uuid);
                return new PendingEntry(animId, 0);
            }
            // Preserve retry count, update animation ID
            return new PendingEntry(animId, existing.retries());
        });
    }

    /**
     * Remove a pending animation (called when animation is successfully applied).
     *
     * @param uuid The player UUID
     */
    public static void remove(UUID uuid) {
        pending.remove(uuid);
    }

    /**
     * Check if a player has a pending animation.
     *
     * @param uuid The player UUID
     * @return True if the player has pending animations
     */
    public static boolean hasPending(UUID uuid) {
        return pending.containsKey(uuid);
    }

    /**
     * Process all pending animations.
     * Attempts to apply each pending animation, removing successful ones.
     * Abandons animations that exceed MAX_RETRIES.
     *
     * @param level The client world
     */
    public static void processPending(ClientLevel level) {
        // Lets the common case of an empty queue skip iterator creation on every call.
        if (pending.isEmpty()) return;

        Iterator<Map.Entry<UUID, PendingEntry>> it =
            pending.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<UUID, PendingEntry> entry = it.next();
            UUID uuid = entry.getKey();
            PendingEntry pe = entry.getValue();

            // Check retry limit
            if (pe.retries() >= MAX_RETRIES) {
                LOGGER.warn("Animation retry exhausted for player {}", uuid);
                it.remove();
                continue;
            }

            // Try to apply the animation
            Player player = level.m_46003_(uuid);
            if (player instanceof AbstractClientPlayer clientPlayer) {
                ModifierLayer<IAnimation> layer =
                    BondageAnimationManager.getPlayerLayerSafe(clientPlayer);
                if (layer != null) {
                    ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(
                        "renmevio", pe.animId());
                    // This lookup has no fallback rules, unlike playAnimation, so a missing id
                    // only uses up retries.
                    KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(loc);
                    if (anim != null) {
                        layer.setAnimation(new KeyframeAnimationPlayer(anim));
                        LOGGER.info("Animation retry succeeded for {} after {} attempts",
                            clientPlayer.m_7755_().getString(), pe.retries());
                        it.remove();
                        continue;
                    }
                }
            }

            // Increment retry count (create new record)
            pending.put(uuid, new PendingEntry(pe.animId(), pe.retries() + 1));
        }
    }

    /**
     * Clear all pending animations.
     */
    public static void clearAll() {
        pending.clear();
        LOGGER.debug("Cleared all pending animations");
    }
}
