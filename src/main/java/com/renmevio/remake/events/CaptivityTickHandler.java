package com.renmevio.remake.events;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.prison.PrisonerManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server tick handler for Captivity system.
 *
 * <h3>Responsibilities:</h3>
 * <ul>
 * <li>Expire prisoner protection in every server level</li>
 * </ul>
 *
 * <h3>Tick Interval:</h3>
 * Expiry checks run every 100 ticks (5 seconds) to balance responsiveness and performance.
 *
 * @see PrisonerManager
 */
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class CaptivityTickHandler {

    /**
     * At 20 ticks per second, 100 ticks is 5 seconds between expiry passes.
     */
    private static final int EXPIRY_CHECK_INTERVAL = 100; // Every 5 seconds

    /** Counter for tick throttling */
    private static int tickCounter = 0;

    /**
     * Handle server tick events for captivity management.
     *
     * <p>Iterates over all server levels so expiry processing works in all
     * dimensions.</p>
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only process at end of tick
        if (event.phase != TickEvent.Phase.END) return;

        // Throttle tick processing
        tickCounter++;
        // There is one counter for the whole server, not one per level. On every 100th END tick
        // all levels are processed together, then counting restarts from zero.
        if (tickCounter < EXPIRY_CHECK_INTERVAL) return;
        tickCounter = 0;

        for (ServerLevel level : event.getServer().m_129785_()) {
            // Errors are caught per level, so a failure in one dimension does not skip the
            // remaining ones in this pass.
            try {
                // Process captivity management for this level
                PrisonerManager prisonerManager = PrisonerManager.get(level);
                // Time is read per level, so each level's manager is checked against its own
                // clock.
                long currentTime = level.m_46467_();

                // Process protection expiry
                prisonerManager.tickProtectionExpiry(currentTime);

            } catch (Exception e) {
                // Log error but don't crash the server
                RenmeVioMod.LOGGER.error(
                    "[CaptivityTickHandler] Error processing captivity expiry in {}: {}",
                    level.m_46472_().m_135782_(),
                    e.getMessage(),
                    e
                );
            }
        }
    }
}
