package com.renmevio.remake.network.sync;

import com.mojang.logging.LogUtils;
import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.util.ValidationHelper;

import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Manages player data synchronization between server and clients.
 *
 * This class handles all sync operations including:
 * - Building packets from player data
 * - Sending packets to tracking clients
 * - Queuing sync data on the client via ClientSyncHandler
 *
 * Usage:
 * - Server: syncInventory(), syncBindState(), syncEnslavement(), syncAll()
 * - Client: queueInventorySync(), queueBindStateSync(), queueEnslavementSync()
 */
public class SyncManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    // ========================================================================
    // CORE SYNC HELPER
    // ========================================================================

    /**
     * Core sync helper that sends a packet to all tracking clients and the player.
     *
     * <p>Usage examples:
     * <pre>
     * sendSync(player, PacketSyncInventory::fromPlayer);
     * sendSync(player, PacketSyncBindState::fromPlayer);
     * sendSync(player, PacketSyncEnslavement::fromPlayer);
     * </pre>
     *
     * @param player Player whose data to sync (can be null - will be validated)
     * @param packetFactory Function that creates packet from player
     *                      (e.g., PacketSyncInventory::fromPlayer) - may return null
     */
    private static <T> void sendSync(
        @Nullable Player player,
        Function<Player, T> packetFactory
    ) {
        // Nothing is built or sent unless ValidationHelper yields a server player; the factory
        // still receives the original Player reference.
        ValidationHelper.asServerPlayer(player).ifPresent(serverPlayer -> {
            T packet = packetFactory.apply(player);
            // Factories may return null, as PacketSyncStruggleState.fromPlayer does without bind
            // state; a null packet is skipped, never sent.
            if (packet != null) {
                // Reaches the player as well as every client tracking them.
                ModNetwork.sendToAllTrackingAndSelf(packet, serverPlayer);
            }
        });
    }

    // ========================================================================
    // SERVER-SIDE SYNC METHODS
    // ========================================================================

    /**
     * Sync player's bondage inventory to all tracking clients.
     *
     * <p>Called by server when inventory changes and needs replication.
     * Must be called on the server thread.
     *
     * @param player Player whose inventory to sync (can be null - will be validated)
     */
    public static void syncInventory(Player player) {
        sendSync(player, PacketSyncInventory::fromPlayer);
    }

    /**
     * Sync player's bind state to all tracking clients.
     *
     * <p>Called by server when bind state changes.
     * Must be called on the server thread.
     *
     * @param player Player whose bind state to sync (can be null - will be validated)
     */
    public static void syncBindState(Player player) {
        sendSync(player, PacketSyncBindState::fromPlayer);
    }

    /**
     * Sync player's enslavement state to all tracking clients.
     *
     * <p>Called by server when ownership changes.
     * Must be called on the server thread.
     *
     * @param player Player whose enslavement state to sync (can be null - will be validated)
     */
    public static void syncEnslavement(Player player) {
        sendSync(player, PacketSyncEnslavement::fromPlayer);
    }

    /**
     * Sync player's struggle state to all tracking clients.
     *
     * <p>Called by server when struggle state changes (for animation).
     * The server is authoritative for struggle state.
     * Must be called on the server thread.
     *
     * @param player Player whose struggle state to sync (can be null - will be validated)
     */
    public static void syncStruggleState(Player player) {
        sendSync(player, PacketSyncStruggleState::fromPlayer);
    }

    /**
     * Sync player's clothes configuration to all tracking clients.
     * Must be called on the server thread.
     *
     * @param player Player whose clothes config to sync (can be null - will be validated)
     */
    public static void syncClothesConfig(Player player) {
        ValidationHelper.asServerPlayer(player).ifPresent(serverPlayer -> {
            // Sent even when the clothes slot is empty, whereas syncAllPlayersTo skips empty
            // clothes.
            ItemStack clothes = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.CLOTHES);
            PacketSyncClothesConfig packet = new PacketSyncClothesConfig(player.m_20148_(), clothes);
            ModNetwork.sendToAllTrackingAndSelf(packet, serverPlayer);
        });
    }

    /**
     * Sync all player data to all tracking clients.
     *
     * <p>Convenience method that calls syncInventory(), syncBindState(),
     * syncEnslavement(), syncStruggleState() and syncClothesConfig().
     * Must be called on the server thread.
     *
     * <p>Example usage:
     * <pre>
     * SyncManager.syncAll(player);
     * </pre>
     *
     * @param player Player whose data to sync (can be null - will be validated)
     */
    public static void syncAll(Player player) {
        // Each call validates the player on its own; the packets go out in this order.
        syncInventory(player);
        syncBindState(player);
        syncEnslavement(player);
        syncStruggleState(player);
        syncClothesConfig(player);
    }

    /**
     * Sync all other players' data to a newly connected player.
     *
     * <p>When a player connects, they need to receive state for all other players
     * currently on the server.
     *
     * <p>This sends sync packets directly to the target player for each other player.
     * Must be called on the server thread.
     *
     * @param target Newly connected player who needs to see all other players' state
     */
    public static void syncAllPlayersTo(ServerPlayer target) {
        if (target.m_9236_().f_46443_) {
            return;
        }

        MinecraftServer server = target.m_20194_();
        // Without a server nothing is sent and nothing is logged.
        if (server == null) {
            return;
        }

        // Counts other players visited, not packets sent; a player whose factories all return null
        // still counts.
        int syncedCount = 0;

        // Iterate over all online players
        for (ServerPlayer otherPlayer : server.m_6846_().m_11314_()) {
            // Skip the target player themselves
            if (otherPlayer == target) {
                // Reference comparison; this method never sends the target its own state.
                continue;
            }

            // Send inventory sync
            PacketSyncInventory invPacket =
                PacketSyncInventory.fromPlayer(otherPlayer);
            if (invPacket != null) {
                // Goes only to the target, unlike sendSync, which reaches every tracking client.
                ModNetwork.sendToPlayer(invPacket, target);
            }

            // Send bind state sync
            PacketSyncBindState statePacket =
                PacketSyncBindState.fromPlayer(otherPlayer);
            if (statePacket != null) {
                ModNetwork.sendToPlayer(statePacket, target);
            }

            // Send enslavement sync
            PacketSyncEnslavement enslavementPacket =
                PacketSyncEnslavement.fromPlayer(otherPlayer);
            if (enslavementPacket != null) {
                ModNetwork.sendToPlayer(enslavementPacket, target);
            }

            // Send struggle state sync
            PacketSyncStruggleState strugglePacket =
                PacketSyncStruggleState.fromPlayer(otherPlayer);
            if (strugglePacket != null) {
                ModNetwork.sendToPlayer(strugglePacket, target);
            }

            // Send clothes config sync
            ItemStack clothes = BondageInventoryHelper.getItemStackFromSlot(otherPlayer, BondageItemType.CLOTHES);
            // An empty clothes stack sends nothing here, so the target keeps whatever clothes
            // config it already had for that player.
            if (!clothes.m_41619_()) {
                PacketSyncClothesConfig clothesPacket =
                    new PacketSyncClothesConfig(otherPlayer.m_20148_(), clothes);
                ModNetwork.sendToPlayer(clothesPacket, target);
            }

            syncedCount++;
        }

        // With no other players online, such as for the first player to join, nothing is logged.
        if (syncedCount > 0) {
            LOGGER.debug(
                "[SyncManager] Synced {} players' data to {}",
                syncedCount,
                target.m_7755_().getString()
            );
        }
    }

    // ========================================================================
    // CLIENT-SIDE QUEUE METHODS (delegated to client-only handler)
    // ========================================================================

    /**
     * Queue inventory data for when client player becomes available.
     * Delegates to {@link ClientSyncHandler}.
     *
     * @param targetUUID UUID of player owning the inventory
     * @param inventory Inventory stacks to apply
     */
    @OnlyIn(Dist.CLIENT)
    public static void queueInventorySync(UUID targetUUID, ItemStack[] inventory) {
        // Members marked @OnlyIn(Dist.CLIENT) are absent on a dedicated server, so only
        // client-side code may call these queue and clear methods.
        ClientSyncHandler.queueInventorySync(targetUUID, inventory);
    }

    /**
     * Queue bind state flags for when client player becomes available.
     * Delegates to {@link ClientSyncHandler}.
     *
     * @param targetUUID UUID of player with bind state
     * @param stateFlags Bind state flags
     */
    @OnlyIn(Dist.CLIENT)
    public static void queueBindStateSync(UUID targetUUID, byte stateFlags) {
        ClientSyncHandler.queueBindStateSync(targetUUID, stateFlags);
    }

    /**
     * Queue enslavement data for when client player becomes available.
     * Delegates to {@link ClientSyncHandler}.
     *
     * @param targetUUID UUID of enslaved player
     * @param masterUUID Master's UUID
     * @param transportUUID Transport's UUID
     * @param isEnslaved true if player is enslaved
     */
    @OnlyIn(Dist.CLIENT)
    public static void queueEnslavementSync(
        UUID targetUUID,
        UUID masterUUID,
        UUID transportUUID,
        boolean isEnslaved
    ) {
        ClientSyncHandler.queueEnslavementSync(
            targetUUID,
            masterUUID,
            transportUUID,
            isEnslaved
        );
    }

    /**
     * Clear pending sync for a player.
     * Delegates to {@link ClientSyncHandler}.
     *
     * @param playerUUID The UUID of the player
     */
    @OnlyIn(Dist.CLIENT)
    public static void clearPendingForPlayer(UUID playerUUID) {
        ClientSyncHandler.clearPendingForPlayer(playerUUID);
    }

    /**
     * Clear all pending syncs.
     * Delegates to {@link ClientSyncHandler}.
     */
    @OnlyIn(Dist.CLIENT)
    public static void clearAllPending() {
        ClientSyncHandler.clearAllPending();
    }
}
