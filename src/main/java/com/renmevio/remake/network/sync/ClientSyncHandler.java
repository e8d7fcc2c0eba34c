package com.renmevio.remake.network.sync;

import com.mojang.logging.LogUtils;
import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.capability.IBondageEquipment;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Client-Side Sync Handler - Event-driven pending sync queue.
 *
 * <p>When sync packets arrive before the target player exists in the client world,
 * they are queued here. This handler processes the queue using client tick events
 * instead of wall-clock time.
 *
 * <p><b>Queue Limits:</b>
 * <ul>
 *   <li>Max retries: 20</li>
 *   <li>Max age: 100 ticks (~5 seconds at 20 TPS)</li>
 * </ul>
 *
 * @see PendingSyncEntry
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "renmevio", value = Dist.CLIENT)
public class ClientSyncHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    // ═════════════════════════════════════════════════════════════════
    // CONFIGURATION
    // ═════════════════════════════════════════════════════════════════

    /** Maximum age for pending sync entries in ticks (~5 seconds at 20 TPS) */
    private static final int MAX_PENDING_TICKS = 100;

    /** Maximum retry attempts before giving up */
    private static final int MAX_RETRIES = 20;

    /** How often to process the pending queue (every N ticks) */
    private static final int RETRY_INTERVAL = 5;

    // ═════════════════════════════════════════════════════════════════
    // STATE
    // ═════════════════════════════════════════════════════════════════

    /** Queue of pending sync operations */
    private static final Queue<PendingSyncEntry> pendingQueue =
        new ConcurrentLinkedQueue<>();

    /** Use volatile for safe tick counter access from packet handling threads */
    private static volatile long currentClientTick = 0;

    // ═════════════════════════════════════════════════════════════════
    // QUEUE MANAGEMENT
    // ═════════════════════════════════════════════════════════════════

    /**
     * Queue an inventory sync for later processing.
     * Called when player not found in client world.
     */
    public static void queueInventorySync(java.util.UUID targetUUID, ItemStack[] inventory) {
        // The entry is stamped with the current client tick, and its age for expiry is measured
        // from that tick.
        PendingSyncEntry entry = PendingSyncEntry.forInventory(targetUUID, inventory, currentClientTick);
        pendingQueue.add(entry);
    }

    /**
     * Queue bind state sync for later processing.
     */
    public static void queueBindStateSync(java.util.UUID targetUUID, byte stateFlags) {
        PendingSyncEntry entry = PendingSyncEntry.forBindState(targetUUID, stateFlags, currentClientTick);
        pendingQueue.add(entry);
        LOGGER.debug("[ClientSyncHandler] Queued bind state sync for {} (queue size: {})",
            targetUUID, pendingQueue.size());
    }

    /**
     * Queue enslavement sync for later processing.
     */
    public static void queueEnslavementSync(java.util.UUID targetUUID, java.util.UUID masterUUID,
                                             java.util.UUID transportUUID, boolean isEnslaved) {
        PendingSyncEntry entry = PendingSyncEntry.forEnslavement(targetUUID, masterUUID, transportUUID, isEnslaved, currentClientTick);
        pendingQueue.add(entry);
        LOGGER.debug("[ClientSyncHandler] Queued enslavement sync for {} (queue size: {})",
            targetUUID, pendingQueue.size());
    }

    // ═════════════════════════════════════════════════════════════════
    // QUEUE PROCESSING (Event-Driven)
    // ═════════════════════════════════════════════════════════════════

    /**
     * Process the pending queue.
     * Called on every client tick.
     */
    private static void processPendingQueue() {
        // Returns early so an empty queue does not touch the Minecraft instance on every pass.
        if (pendingQueue.isEmpty()) {
            return;
        }

        // Get client level for player lookup
        Minecraft mc = Minecraft.m_91087_();
        // With no client level loaded, entries are neither tried nor expired. The tick counter
        // keeps advancing, so they can expire on the first pass after a level exists.
        if (mc.f_91073_ == null) {
            return;
        }

        int processed = 0;
        int expired = 0;

        // The iterator tolerates concurrent adds from packet threads. Entries queued during this
        // pass may or may not be visited until the next pass.
        var iterator = pendingQueue.iterator();
        while (iterator.hasNext()) {
            PendingSyncEntry entry = iterator.next();

            // Check if expired (tick-based)
            if (entry.isExpired(currentClientTick, MAX_PENDING_TICKS, MAX_RETRIES)) {
                iterator.remove();
                expired++;
                continue;
            }

            // Only check every RETRY_INTERVAL ticks to reduce CPU usage
            if (entry.getRetryCount() > 0) {
                long ticksSinceCreation = currentClientTick - entry.getCreationTick();
                if (ticksSinceCreation % RETRY_INTERVAL != 0) {
                    continue;
                }
            }

            // Try to find player
            Player player = mc.f_91073_.m_46003_(entry.getTargetPlayerUUID());
            if (player == null) {
                // The retry count grows only on a missing player, and it feeds the MAX_RETRIES
                // limit in isExpired.
                entry.incrementRetryCount();
                continue;
            }

            // Player found - apply sync
            boolean success = applyPendingSync(entry, player);
            // A failed apply leaves the entry queued without counting a retry. It is tried again
            // on later passes until the age limit removes it.
            if (success) {
                iterator.remove();
                processed++;
            }
        }

        // Logs only when something was removed, so idle passes stay silent.
        if (processed > 0 || expired > 0) {
            LOGGER.debug("[ClientSyncHandler] Processed {} pending, {} expired",
                processed, expired);
        }
    }

    /**
     * Apply a pending sync to the player.
     *
     * @return true if sync was applied successfully
     */
    private static boolean applyPendingSync(PendingSyncEntry entry, Player player) {
        // Unknown types return false, so they stay queued until they expire.
        switch (entry.getType()) {
            case INVENTORY:
                return applyInventorySync(player, entry.getInventoryData());

            // Bind state is only removed from the queue once the player exists; its flags are not
            // applied anywhere here.
            case BIND_STATE:
                // Bind state has no capability to update — mark as processed
                return true;

            case ENSLAVEMENT:
                // Enslavement state managed by KidnappedHelper — no capability to update
                I_Kidnapped kidnappedState = com.renmevio.remake.util.KidnappedHelper.getKidnappedState(player);
                if (kidnappedState != null) {
                    LOGGER.debug("[ClientSyncHandler] Applied enslavement sync for {} (enslaved: {})",
                        player.m_7755_().getString(), entry.isEnslaved());
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Apply inventory sync to player via bondage capability.
     */
    private static boolean applyInventorySync(Player player, ItemStack[] inventory) {
        // Exactly seven slots are required, matching PacketSyncInventory. Any other length, or
        // null, leaves the entry queued.
        if (inventory == null || inventory.length != 7) {
            return false;
        }

        IBondageEquipment bondageEquip = BondageInventoryHelper.getBondageEquipment(player);
        if (bondageEquip == null) {
            return false;
        }

        // Overwrites slots 0 to 6 in order, including with empty stacks.
        for (int i = 0; i < 7; i++) {
            bondageEquip.setStackInSlotIndex(i, inventory[i]);
        }

        return true;
    }

    // ═════════════════════════════════════════════════════════════════
    // CLEANUP METHODS
    // ═════════════════════════════════════════════════════════════════

    /**
     * Clear all pending syncs for a specific player.
     */
    public static void clearPendingForPlayer(java.util.UUID playerUUID) {
        // Removes every queued entry for that player, whatever its type.
        pendingQueue.removeIf(entry -> entry.getTargetPlayerUUID().equals(playerUUID));
    }

    /**
     * Clear all pending syncs (e.g., on disconnect).
     */
    public static void clearAllPending() {
        pendingQueue.clear();
        LOGGER.debug("[ClientSyncHandler] Cleared all pending syncs");
    }

    // ═════════════════════════════════════════════════════════════════
    // EVENT HANDLERS
    // ═════════════════════════════════════════════════════════════════

    /**
     * Client tick handler for pending sync processing.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The event fires at START and END of each tick. Counting only END advances the counter
        // once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Increment tick counter
        currentClientTick++;

        // Process queue every tick: each entry is retried every RETRY_INTERVAL ticks counted from
        // its own creation tick, which need not be a multiple of RETRY_INTERVAL
        processPendingQueue();
    }
}
