package com.renmevio.remake.client.events;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side handler for leash proxy entities.
 * Registers proxies for tracking and updates their position every client tick.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
        modid = "renmevio",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LeashProxyClientHandler {

    /**
     * Map: Player UUID -> Proxy Entity ID
     * Thread-safe: Supporte lecture/écriture concurrente (packets et
     * client ticks)
     */
    private static final Map<UUID, Integer> playerToProxy =
            new ConcurrentHashMap<>();

    /**
     * The proxy sits this far above the player's Y position. A player at y 64 puts the proxy at
     * 65.3.
     */
    private static final double DEFAULT_Y_OFFSET = 1.3D;
    // Moins haut pour dogwalk (le joueur marche en quadrupède)
    private static final double DOGWALK_Y_OFFSET = 0.35D;

    /**
     * Handle sync packet from server.
     */
    public static void handleSyncPacket(
            UUID targetPlayerUUID, int proxyId, boolean attach) {
        // Attach overwrites any earlier proxy for the same player. Detaching an unknown player
        // changes nothing.
        if (attach) {
            // Attach: Register proxy for tracking
            playerToProxy.put(targetPlayerUUID, proxyId);
            RenmeVioMod.LOGGER.debug(
                    "[LeashProxyClient] Registered proxy {} for player {}",
                    proxyId,
                    targetPlayerUUID);
        } else {
            // Detach: Unregister proxy
            playerToProxy.remove(targetPlayerUUID);
            RenmeVioMod.LOGGER.debug(
                    "[LeashProxyClient] Removed proxy for player {}",
                    targetPlayerUUID);
        }
    }

    /**
     * Client tick event: Update proxy positions every tick.
     *
     * 1. Skip when paused or no level is loaded
     * 2. Get both player and proxy entities
     * 3. Calculate target position
     * 4. Set new position and previous-position fields
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only process at END phase
        if (event.phase != TickEvent.Phase.END) return;

        // Early exit if no proxies tracked
        if (playerToProxy.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();

        // Safety: Pause/disconnect detection
        if (mc == null || mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }

        Level level = mc.f_91073_;

        // Update all registered proxies
        for (Map.Entry<UUID, Integer> entry : playerToProxy.entrySet()) {
            UUID playerUUID = entry.getKey();
            // The map's iteration is weakly consistent, so sync packets that arrive mid-loop don't
            // throw.
            int proxyId = entry.getValue();

            // Look up the player by UUID every tick to avoid stale references
            Player playerEntity = level.m_46003_(playerUUID);
            Entity proxyEntity = level.m_6815_(proxyId);

            // Validation
            if (playerEntity == null || proxyEntity == null) {
                // Entries for missing entities are kept and retried next tick. Only a detach
                // packet or clearAll removes them.
                continue;
            }

            // Calculate Y offset
            double yOffset = calculateYOffset(playerEntity);

            // Calculate target position
            double targetX = playerEntity.m_20185_();
            double targetY = playerEntity.m_20186_() + yOffset;
            // The -0.15 shift is along world Z, whatever way the player faces.
            double targetZ = playerEntity.m_20189_() - 0.15D;

            // Set position directly
            proxyEntity.m_6034_(targetX, targetY, targetZ);

            // Sync interpolation fields to avoid client-side lerp artifacts
            proxyEntity.f_19790_ = targetX;
            // Both the old and the current position fields get the target, so interpolation
            // between frames has zero delta and the proxy does not drift.
            proxyEntity.f_19854_ = targetX;
            proxyEntity.f_19791_ = targetY;
            proxyEntity.f_19855_ = targetY;
            proxyEntity.f_19792_ = targetZ;
            proxyEntity.f_19856_ = targetZ;
        }
    }

    /**
     * Calculate Y offset based on player state.
     * Lower offset when bound with the dogbinder, default otherwise.
     */
    private static double calculateYOffset(Player player) {
        // Check if in dogwalk mode
        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
        if (state != null && state.isRenmeVio()) {
            ItemStack bind = state.getCurrentBind();
            // The stack is checked for emptiness before its item is compared with the dogbinder.
            if (!bind.m_41619_()
                    && bind.m_41720_() == ModItems.getBind(BindVariant.DOGBINDER)) {
                // Dogwalk mode: lower Y for quadruped position
                return DOGWALK_Y_OFFSET;
            }
        }

        return DEFAULT_Y_OFFSET;
    }

    /**
     * Clear all tracked proxies.
     */
    public static void clearAll() {
        playerToProxy.clear();
    }
}
