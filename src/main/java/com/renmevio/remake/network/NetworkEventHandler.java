package com.renmevio.remake.network;

import com.renmevio.remake.compat.mca.MCABondageManager;
import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.sync.PacketSyncBindState;
import com.renmevio.remake.network.sync.PacketSyncCollarRegistry;
import com.renmevio.remake.network.sync.PacketSyncEnslavement;
import com.renmevio.remake.network.sync.PacketSyncInventory;
import com.renmevio.remake.network.sync.PacketSyncStruggleState;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.CollarRegistry;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Network Event Handler - Tracking and login synchronization.
 *
 * Handles player tracking events and login synchronization.
 * MCA villager tracking is delegated to MCABondageManager.
 *
 * Riding sync is handled in syncRidingStateAndPosition(), which actively
 * sends the correct vehicle attachment packet after a short delay.
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class NetworkEventHandler {

    /**
     * Ticks to wait before syncing riding state (~0.25 seconds).
     */
    private static final int POSITION_SYNC_DELAY = 5;

    /**
     * Runs once per new tracker and target pair. Packets go out only when the tracker is a
     * ServerPlayer, since they are sent over that player's connection.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Client-side events and non-player trackers stop here because there is no connection to
        // send to.
        if (!(event.getEntity() instanceof ServerPlayer tracker)) return;

        // Handle MCA villager tracking - delegate to MCABondageManager
        if (event.getTarget() instanceof LivingEntity target) {
            // The loaded check comes first, so isMCAVillager is reached only when MCA is present.
            // Villagers return early and never get the player packets below.
            if (MCACompat.isMCALoaded() && MCACompat.isMCAVillager(target)) {
                syncMCAVillagerToTracker(target, tracker);
                return;
            }
        }

        // Only sync Player targets from here
        if (!(event.getTarget() instanceof Player trackedPlayer)) {
            return;
        }

        // Send player's inventory to the tracking client
        PacketSyncInventory inventoryPacket = PacketSyncInventory.fromPlayer(trackedPlayer);
        // fromPlayer may return null. Each packet is sent on its own, so one missing packet does
        // not block the others.
        if (inventoryPacket != null) {
            ModNetwork.sendToPlayer(inventoryPacket, tracker);
            RenmeVioMod.LOGGER.debug("[Network] Syncing inventory of {} to tracker {}",
                trackedPlayer.m_7755_().getString(), tracker.m_7755_().getString());
        }

        // Send player's bind state to the tracking client
        PacketSyncBindState statePacket = PacketSyncBindState.fromPlayer(trackedPlayer);
        if (statePacket != null) {
            ModNetwork.sendToPlayer(statePacket, tracker);
        }

        // Send player's struggle state (resistance, etc.) to the tracking client
        PacketSyncStruggleState strugglePacket = PacketSyncStruggleState.fromPlayer(trackedPlayer);
        if (strugglePacket != null) {
            ModNetwork.sendToPlayer(strugglePacket, tracker);
        }

        // Send player's enslavement data to the tracking client
        PacketSyncEnslavement enslavementPacket = PacketSyncEnslavement.fromPlayer(trackedPlayer);
        if (enslavementPacket != null) {
            ModNetwork.sendToPlayer(enslavementPacket, tracker);
        }

        // ═══════════════════════════════════════════════════════════════
        // SYNC RIDING STATE
        // ═══════════════════════════════════════════════════════════════
        // When a player starts tracking another Player,
        // sync the riding state after a brief delay.
        if (trackedPlayer instanceof ServerPlayer trackedServerPlayer) {
            // Riding and position sync is sent last and is scheduled rather than sent now.
            syncRidingStateAndPosition(trackedServerPlayer, tracker);
        }
    }

    /**
     * Sync MCA villager bondage state to a tracking player.
     * Delegates to MCABondageManager.
     */
    private static void syncMCAVillagerToTracker(LivingEntity villager, ServerPlayer tracker) {
        MCABondageManager.getInstance().syncBondageStateTo(villager, tracker);
    }

    /**
     * Sync player position and riding state after a delay.
     *
     * @param trackedPlayer The player being tracked
     * @param tracker The player who is tracking
     */
    private static void syncRidingStateAndPosition(ServerPlayer trackedPlayer, ServerPlayer tracker) {
        // Without a server nothing can be scheduled, so riding sync is skipped entirely.
        MinecraftServer server = tracker.m_20194_();
        if (server == null) return;

        // Schedule the sync after a delay using TickTask
        server.m_6937_(new TickTask(
            server.m_129921_() + POSITION_SYNC_DELAY,
            () -> {
                // Validate both players are still valid
                if (!trackedPlayer.m_6084_() || !tracker.m_6084_()) {
                    // Either player may have died or left during the 5-tick wait (about 0.25 s at
                    // 20 ticks per second). In that case nothing is sent.
                    return;
                }

                // Also check if either player has been removed
                if (trackedPlayer.m_213877_() || tracker.m_213877_()) {
                    return;
                }

                // A vehicle counts only if it is non-null, alive and not removed. Anything else
                // falls through to the teleport branch.
                Entity vehicle = trackedPlayer.m_20202_();
                boolean hasValidVehicle = vehicle != null && vehicle.m_6084_() && !vehicle.m_213877_();

                // For a valid ride the tracker gets the vehicle's passenger list, so the tracked
                // player shows attached to it.
                if (trackedPlayer.m_20159_() && hasValidVehicle) {
                    // Player is riding a valid entity - send riding packet
                    tracker.f_8906_.m_9829_(new ClientboundSetPassengersPacket(vehicle));
                } else {
                    // Not riding OR vehicle not found - send position and ensure clean state
                    tracker.f_8906_.m_9829_(new ClientboundTeleportEntityPacket(trackedPlayer));

                    // If the player is a passenger but the vehicle is not valid, force dismount
                    if (trackedPlayer.m_20159_() && !hasValidVehicle) {
                        // The dismount runs after the teleport packet is queued, so the tracker
                        // already has the standalone position.
                        trackedPlayer.m_8127_();
                    }
                }
            }
        ));
    }

    /**
     * Order: the player's own state, then every online player's state to this player, then the
     * collar registry.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Use SyncManager for centralized sync
        SyncManager.syncAll(player);

        // Sync all online players to this player (for body rendering)
        SyncManager.syncAllPlayersTo(player);

        // Sync collar registry (slaves) to this player
        syncCollarRegistry(player);

        RenmeVioMod.LOGGER.debug("[Network] Player {} logged in - sync complete", player.m_7755_().getString());
    }

    /**
     * Sync collar registry for a player (send list of their slaves).
     */
    private static void syncCollarRegistry(ServerPlayer player) {
        // Without a server or registry the method returns without sending anything, so the client
        // keeps whatever list it had.
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        CollarRegistry registry = CollarRegistry.get(server);
        if (registry == null) return;

        // The set is sent as returned, so an empty set still produces a packet.
        Set<UUID> slaves = registry.getSlaves(player.m_20148_());
        ModNetwork.sendToPlayer(new PacketSyncCollarRegistry(slaves), player);
        RenmeVioMod.LOGGER.debug("[Network] Synced {} slaves to {}", slaves.size(), player.m_7755_().getString());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        RenmeVioMod.LOGGER.debug("[Network] Player {} logged out", event.getEntity().m_7755_().getString());
    }
}
