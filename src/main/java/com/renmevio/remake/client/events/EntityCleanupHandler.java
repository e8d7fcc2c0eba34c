package com.renmevio.remake.client.events;

import com.mojang.logging.LogUtils;
import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.client.animation.PendingAnimationManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Client-side event handler for automatic entity cleanup.
 *
 * Listens to entity events and automatically cleans up resources when entities
 * leave a client level, so state classes don't need manual cleanup calls.
 *
 * @see com.renmevio.remake.client.animation.BondageAnimationManager for animation
 * state storage
 * @see com.renmevio.remake.client.animation.PendingAnimationManager for pending
 * animation storage
 */
@Mod.EventBusSubscriber(
	modid = "renmevio",
	bus = Mod.EventBusSubscriber.Bus.FORGE,
	value = Dist.CLIENT
)
public class EntityCleanupHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Clean up animation resources when any entity leaves a client level.
     *
     * @param event The entity leave level event
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(
            EntityLeaveLevelEvent event) {
        // Only clean up client-side entities
        if (!event.getLevel().m_5776_()) {
            // This event also fires for server levels. Animation state is kept only on the client,
            // so only client-level departures trigger cleanup.
            return;
        }

        // Clean up BondageAnimationManager resources
        BondageAnimationManager.cleanup(event.getEntity().m_20148_());

        // Clean up PendingAnimationManager resources
        PendingAnimationManager.remove(event.getEntity().m_20148_());

        // Cleanup runs for every entity that leaves, not only players, so this debug line can be
        // frequent.
        LOGGER.debug(
                "Auto-cleaned animation resources for entity: {} (type: {})",
                event.getEntity().m_20148_(),
                event.getEntity().getClass().getSimpleName());
    }
}
