/*
 * Tracks at most one lockpick session and one continuous struggle session per player UUID, in two
 * concurrent maps owned by a single shared instance. Each start method replaces the player's
 * earlier session of that kind and alerts nearby guard entities. The struggle starts also set the
 * player's struggling flag and sync it. The server calls tickContinuousSessions each tick to
 * advance every struggle session, write resistance back to the worn bind or accessory, push state
 * packets to the client and, on escape, remove the item. Lookups evict expired sessions lazily,
 * tickCleanup sweeps both maps periodically, and cleanupPlayer drops both entries for one player.
 */
package com.renmevio.remake.minigame;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.items.ItemShockCollar;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.minigame.PacketContinuousStruggleState;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.ModGameRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Manages active mini-game sessions for all players.
 */
public class MiniGameSessionManager {

    /**
     * Built eagerly when the class loads, and the constructor is private, so every caller of
     * getInstance shares these same session maps.
     */
    private static final MiniGameSessionManager INSTANCE =
        new MiniGameSessionManager();

    /**
     * Lockpick sessions keyed by player UUID, so a player has at most one; the concurrent map lets
     * entries be removed while other code iterates or reads.
     */
    private final Map<UUID, LockpickMiniGameState> lockpickSessions = new ConcurrentHashMap<>();

    /** Continuous struggle sessions. */
    private final Map<UUID, ContinuousStruggleMiniGameState> continuousSessions =
        new ConcurrentHashMap<>();

    private static final long SESSION_TIMEOUT_TICKS = 6000L;

    /**
     * Used with the player's bounding box to select which living entities in
     * notifyNearbyKidnappersOfStruggle hear a struggle.
     */
    private static final double STRUGGLE_NOISE_RADIUS = 32.0;

    private MiniGameSessionManager() {}

    public static MiniGameSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The sweet spot width is a fraction that is logged as a whole percentage, truncated: 0.155f
     * becomes 15.5 and logs as 15. Starting a session also counts as struggle noise for nearby
     * guards.
     */
    public LockpickMiniGameState startLockpickSession(ServerPlayer player, int targetSlot, float sweetSpotWidth) {
        UUID playerId = player.m_20148_();

        // The put below would replace the entry anyway; this branch exists so the replacement
        // shows in the debug log, and the old session ID stops validating.
        LockpickMiniGameState existing = lockpickSessions.get(playerId);
        if (existing != null) {
            RenmeVioMod.LOGGER.debug(
                "[MiniGameSessionManager] Replacing existing lockpick session for {}",
                player.m_7755_().getString()
            );
            lockpickSessions.remove(playerId);
        }

        LockpickMiniGameState session = new LockpickMiniGameState(playerId, targetSlot, sweetSpotWidth);
        lockpickSessions.put(playerId, session);

        RenmeVioMod.LOGGER.info(
            "[MiniGameSessionManager] Started lockpick session {} for {} (slot: {}, width: {}%)",
            session.getSessionId().toString().substring(0, 8),
            player.m_7755_().getString(),
            targetSlot,
            (int)(sweetSpotWidth * 100)
        );

        notifyNearbyKidnappersOfStruggle(player);

        return session;
    }

    /**
     * Leaves the session untouched and only makes noise: a sound at the player's position with
     * volume 0.6 and a pitch of 1.2 plus a random term scaled by 0.3, and an alert to nearby
     * guards on every attempt.
     */
    public void onLockpickAttempt(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_6263_(
            null,
            player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11744_,
            SoundSource.PLAYERS,
            0.6f,
            1.2f + player.m_217043_().m_188501_() * 0.3f
        );

        notifyNearbyKidnappersOfStruggle(player);
    }

    @Nullable
    public LockpickMiniGameState getLockpickSession(UUID playerId) {
        // An expired session is removed on first read and reported as absent, so callers never see
        // one even before tickCleanup's next sweep.
        LockpickMiniGameState session = lockpickSessions.get(playerId);
        if (session != null && session.isExpired()) {
            lockpickSessions.remove(playerId);
            return null;
        }
        return session;
    }

    /**
     * Requests carrying the ID of a replaced or expired session fail here, because only the
     * current, unexpired session's ID matches.
     */
    public boolean validateLockpickSession(UUID playerId, UUID sessionId) {
        LockpickMiniGameState session = getLockpickSession(playerId);
        if (session == null) {
            return false;
        }
        return session.getSessionId().equals(sessionId);
    }

    public void endLockpickSession(UUID playerId, boolean success) {
        // Safe to call twice or with no session: remove returns null and nothing is logged;
        // success only affects the log line.
        LockpickMiniGameState session = lockpickSessions.remove(playerId);
        if (session != null) {
            RenmeVioMod.LOGGER.info(
                "[MiniGameSessionManager] Ended lockpick session for player {} (success: {})",
                playerId.toString().substring(0, 8), success
            );
        }
    }

    /**
     * Start a continuous struggle session.
     *
     * @param player Player struggling
     * @param targetResistance Current bind/lock resistance
     * @param isLocked Whether struggling against a lock
     * @return The new struggle session
     */
    public ContinuousStruggleMiniGameState startContinuousStruggleSession(
            ServerPlayer player,
            int targetResistance,
            boolean isLocked) {
        UUID playerId = player.m_20148_();

        ContinuousStruggleMiniGameState existing = continuousSessions.get(playerId);
        if (existing != null) {
            RenmeVioMod.LOGGER.debug(
                "[MiniGameSessionManager] Replacing existing continuous struggle session for {}",
                player.m_7755_().getString()
            );
            continuousSessions.remove(playerId);
        }

        // Resistance tick rate comes from the game rules
        int ticksPerResistance = ModGameRules.getStruggleContinuousRate(player.m_9236_().m_46469_());

        // A null target slot marks this as a bind struggle; the accessory variant passes its slot
        // index here and always passes locked as true.
        ContinuousStruggleMiniGameState session = new ContinuousStruggleMiniGameState(
            playerId, targetResistance, isLocked, null, ticksPerResistance
        );
        continuousSessions.put(playerId, session);

        RenmeVioMod.LOGGER.info(
            "[MiniGameSessionManager] Started continuous struggle session {} for {} (resistance: {}, locked: {})",
            session.getSessionId().toString().substring(0, 8),
            player.m_7755_().getString(),
            targetResistance,
            isLocked
        );

        // Mark the player as struggling and sync it
        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state != null) {
            // Paired with clearStruggleAnimation, which sets the flag back to false with 0; the
            // sync pushes the flag to clients.
            state.setStruggling(true, player.m_9236_().m_46467_());
            SyncManager.syncStruggleState(player);
        }

        notifyNearbyKidnappersOfStruggle(player);

        return session;
    }

    /**
     * Start a continuous struggle session for an accessory.
     *
     * <p>On escape, the accessory is unequipped instead of the bind.</p>
     *
     * @param player Player struggling
     * @param targetSlot Bondage slot index of the accessory
     * @param lockResistance Current lock resistance of the accessory
     * @return The new struggle session
     */
    public ContinuousStruggleMiniGameState startContinuousAccessoryStruggleSession(
            ServerPlayer player,
            int targetSlot,
            int lockResistance) {
        // Same flow as startContinuousStruggleSession, but the resistance is the accessory's lock
        // resistance, and a replaced session is dropped without a debug log.
        UUID playerId = player.m_20148_();

        ContinuousStruggleMiniGameState existing = continuousSessions.get(playerId);
        if (existing != null) {
            continuousSessions.remove(playerId);
        }

        int ticksPerResistance = ModGameRules.getStruggleContinuousRate(player.m_9236_().m_46469_());
        ContinuousStruggleMiniGameState session = new ContinuousStruggleMiniGameState(
            playerId, lockResistance, true, Integer.valueOf(targetSlot), ticksPerResistance
        );
        continuousSessions.put(playerId, session);

        RenmeVioMod.LOGGER.info(
            "[MiniGameSessionManager] Started continuous accessory struggle session {} for {} (slot: {}, resistance: {})",
            session.getSessionId().toString().substring(0, 8),
            player.m_7755_().getString(),
            targetSlot,
            lockResistance
        );

        // Mark the player as struggling and sync it
        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state != null) {
            state.setStruggling(true, player.m_9236_().m_46467_());
            SyncManager.syncStruggleState(player);
        }

        notifyNearbyKidnappersOfStruggle(player);

        return session;
    }

    /**
     * Get continuous struggle session for a player.
     *
     * @param playerId Player's UUID
     * @return The session, or null if none exists
     */
    @Nullable
    public ContinuousStruggleMiniGameState getContinuousStruggleSession(UUID playerId) {
        // Like the lockpick lookup, an expired session is removed here and treated as absent.
        ContinuousStruggleMiniGameState session = continuousSessions.get(playerId);
        if (session != null && session.isExpired()) {
            continuousSessions.remove(playerId);
            return null;
        }
        return session;
    }

    /**
     * Validate continuous struggle session ID.
     *
     * @param playerId Player's UUID
     * @param sessionId Session ID to validate
     * @return true if session exists and ID matches
     */
    public boolean validateContinuousStruggleSession(UUID playerId, UUID sessionId) {
        ContinuousStruggleMiniGameState session = getContinuousStruggleSession(playerId);
        if (session == null) {
            return false;
        }
        return session.getSessionId().equals(sessionId);
    }

    /**
     * End continuous struggle session.
     *
     * @param playerId Player's UUID
     * @param success Whether the player escaped
     */
    public void endContinuousStruggleSession(UUID playerId, boolean success) {
        // Only removes the entry and logs; it does not change the struggling flag or the worn
        // item.
        ContinuousStruggleMiniGameState session = continuousSessions.remove(playerId);
        if (session != null) {
            RenmeVioMod.LOGGER.info(
                "[MiniGameSessionManager] Ended continuous struggle session for player {} (success: {})",
                playerId.toString().substring(0, 8), success
            );
        }
    }

    /**
     * Tick all continuous struggle sessions.
     *
     * @param server Minecraft server
     * @param currentTick Current game tick
     */
    public void tickContinuousSessions(MinecraftServer server, long currentTick) {
        // An empty map skips the snapshot copy below, which would otherwise run every tick.
        if (continuousSessions.isEmpty()) {
            return;
        }

        // The loop iterates a copy of the entries, because removals inside it, including the one
        // in handleStruggleEscape, change the map. After ESCAPED, the shock, notify and sound
        // checks below still run once for that session.
        List<Map.Entry<UUID, ContinuousStruggleMiniGameState>> toProcess =
            new ArrayList<>(continuousSessions.entrySet());

        for (Map.Entry<UUID, ContinuousStruggleMiniGameState> entry : toProcess) {
            UUID playerId = entry.getKey();
            ContinuousStruggleMiniGameState session = entry.getValue();

            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            // A player who cannot be found loses the session without clearStruggleAnimation, since
            // that needs a player object.
            if (player == null) {
                continuousSessions.remove(playerId);
                continue;
            }

            // A finished or timed-out session is removed and the struggle flag is cleared before
            // it is ticked again.
            if (session.isExpired() || session.isComplete()) {
                continuousSessions.remove(playerId);
                clearStruggleAnimation(player);
                continue;
            }

            // The session's tick decides what to send. RESISTANCE_UPDATE writes the new value to
            // the item before the packet, so the stored resistance and the client match;
            // DIRECTION_CHANGE only sends a packet.
            ContinuousStruggleMiniGameState.TickResult result = session.tick(currentTick);

            switch (result) {
                case DIRECTION_CHANGE -> {
                    sendContinuousStruggleUpdate(
                        player,
                        session,
                        ContinuousStruggleMiniGameState.UpdateType.DIRECTION_CHANGE
                    );
                }
                case RESISTANCE_UPDATE -> {
                    updateBindResistance(player, session);
                    sendContinuousStruggleUpdate(
                        player,
                        session,
                        ContinuousStruggleMiniGameState.UpdateType.RESISTANCE_UPDATE
                    );
                }
                case ESCAPED -> {
                    handleStruggleEscape(player, session);
                    // Session already removed by handleStruggleEscape()
                }
                default -> {
                    // No update needed
                }
            }

            // Check for shock collar interruption
            if (shouldCheckShockCollar(player) && session.shouldTriggerShock(currentTick)) {
                handleShockCollar(player, session);
            }

            // The session's timers decide how often guards are alerted and the struggle sound
            // plays while the struggle continues.
            if (session.shouldNotifyKidnappers(currentTick)) {
                notifyNearbyKidnappersOfStruggle(player);
            }

            if (session.shouldPlayStruggleSound(currentTick)) {
                playStruggleSound(player);
            }
        }
    }

    /**
     * Volume 0.8, with a pitch of 0.9 plus a random term scaled by 0.2, so repeated struggle
     * sounds vary slightly.
     */
    private void playStruggleSound(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_6263_(
            null,
            player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11678_,
            SoundSource.PLAYERS,
            0.8f,
            0.9f + player.m_217043_().m_188501_() * 0.2f
        );
    }

    private boolean shouldCheckShockCollar(ServerPlayer player) {
        // Returns false for an empty collar slot, or for a collar that is not an ItemShockCollar.
        // The lock is read through ItemCollar, so a shock collar that is not an ItemCollar also
        // returns false.
        ItemStack collar = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
        if (collar.m_41619_()) return false;
        if (!(collar.m_41720_() instanceof ItemShockCollar)) return false;
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            return collarItem.isLocked(collar);
        }
        return false;
    }

    /**
     * Passes the message suffix and 2.0f to shockKidnapped, then lets the session react through
     * triggerShock and sends a SHOCK packet with the resulting state.
     */
    private void handleShockCollar(ServerPlayer player, ContinuousStruggleMiniGameState session) {
        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state != null) {
            state.shockKidnapped(" (Your struggle was interrupted!)", 2.0f);
        }

        session.triggerShock();
        sendContinuousStruggleUpdate(
            player,
            session,
            ContinuousStruggleMiniGameState.UpdateType.SHOCK
        );

        RenmeVioMod.LOGGER.debug(
            "[MiniGameSessionManager] Shock collar triggered for {} during struggle",
            player.m_7755_().getString()
        );
    }

    private void updateBindResistance(ServerPlayer player, ContinuousStruggleMiniGameState session) {
        // The accessory path exits silently at each missing step (no slot, unknown slot type,
        // empty stack) and syncs the bondage inventory after writing. The bind path below writes
        // the value without calling sync here.
        if (session.isAccessoryStruggle()) {
            // Update the accessory's own lock resistance
            Integer slotIndex = session.getTargetSlot();
            if (slotIndex == null) return;
            BondageItemType slotType = BondageItemType.fromSlotIndex(slotIndex);
            if (slotType == null) return;
            ItemStack accessoryStack = BondageInventoryHelper.getItemStackFromSlot(player, slotType);
            if (accessoryStack.m_41619_()) return;
            if (accessoryStack.m_41720_() instanceof ILockable lockable) {
                lockable.setCurrentLockResistance(accessoryStack, session.getCurrentResistance());
                BondageInventoryHelper.sync(player);
            }
        } else {
            // Update bind resistance
            ItemStack bindStack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.BIND);
            if (bindStack.m_41619_() || !(bindStack.m_41720_() instanceof ItemBind)) return;
            ItemBind bind = (ItemBind) bindStack.m_41720_();
            bind.setCurrentResistance(bindStack, session.getCurrentResistance());
        }
    }

    /**
     * The ESCAPE packet and the flag reset come before the item removal, so the packet still
     * carries the session's final values.
     */
    private void handleStruggleEscape(ServerPlayer player, ContinuousStruggleMiniGameState session) {
        RenmeVioMod.LOGGER.info(
            "[MiniGameSessionManager] Player {} escaped from struggle!",
            player.m_7755_().getString()
        );

        sendContinuousStruggleUpdate(
            player,
            session,
            ContinuousStruggleMiniGameState.UpdateType.ESCAPE
        );

        clearStruggleAnimation(player);

        if (session.isAccessoryStruggle()) {
            // Unequip and drop the accessory on escape
            Integer slotIndex = session.getTargetSlot();
            if (slotIndex != null) {
                BondageItemType slotType = BondageItemType.fromSlotIndex(slotIndex);
                if (slotType != null) {
                    ItemStack accessoryStack = BondageInventoryHelper.getItemStackFromSlot(player, slotType);
                    if (!accessoryStack.m_41619_()) {
                        // Break the lock on escape
                        if (accessoryStack.m_41720_() instanceof ILockable lockable) {
                            lockable.breakLock(accessoryStack);
                        }
                        ItemStack removed = BondageInventoryHelper.unequipItem(player, slotType);
                        if (!removed.m_41619_()) {
                            player.m_36176_(removed, true);
                        }
                    }
                }
            }
        } else {
            // Remove bind on escape and drop it
            PlayerBindState state = PlayerBindState.getInstance(player);
            if (state != null) {
                // takeBindOff returns the removed bind, and only a non-empty stack is dropped.
                ItemStack bind = state.takeBindOff();
                if (!bind.m_41619_()) {
                    state.kidnappedDropItem(bind);
                }
            }
        }

        // Removing the entry here is what ends the session when tickContinuousSessions sees
        // ESCAPED; that caller does not remove it itself.
        continuousSessions.remove(player.m_20148_());
    }

    private void sendContinuousStruggleUpdate(
            ServerPlayer player,
            ContinuousStruggleMiniGameState session,
            ContinuousStruggleMiniGameState.UpdateType updateType) {
        // Every update type sends the full state (direction index, current and max resistance,
        // lock flag) with the session ID, so each packet stands alone whatever its type.
        ModNetwork.sendToPlayer(
            new PacketContinuousStruggleState(
                session.getSessionId(),
                updateType,
                session.getCurrentDirectionIndex(),
                session.getCurrentResistance(),
                session.getMaxResistance(),
                session.isLocked()
            ),
            player
        );
    }

    private void clearStruggleAnimation(ServerPlayer player) {
        // Clear struggling state and sync it
        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state != null) {
            state.setStruggling(false, 0);
            SyncManager.syncStruggleState(player);
        }
    }

    /**
     * Drops both kinds of session for the player at once; the struggling flag is not reset here.
     */
    public void cleanupPlayer(UUID playerId) {
        lockpickSessions.remove(playerId);
        continuousSessions.remove(playerId);

        RenmeVioMod.LOGGER.debug(
            "[MiniGameSessionManager] Cleaned up all sessions for player {}",
            playerId.toString().substring(0, 8)
        );
    }

    public void tickCleanup(long currentTick) {
        // Sweeps only on ticks that are multiples of 100, for example 100 and 200. An expired
        // session no one reads can therefore stay in a map for up to 99 extra ticks.
        if (currentTick % 100 != 0) {
            return;
        }

        lockpickSessions.entrySet().removeIf(entry -> entry.getValue().isExpired());
        continuousSessions.entrySet().removeIf(entry -> entry.getValue().isExpired());
    }

    public int getActiveSessionCount() {
        // Counts entries without evicting expired ones. A player with both a lockpick and a
        // struggle session counts twice, so this is a session count, not a player count.
        return lockpickSessions.size() + continuousSessions.size();
    }

    /**
     * Public entry point for other code to raise the same alert that starting a session or a
     * struggle tick raises.
     */
    public void notifyNearbyGuards(ServerPlayer player) {
        notifyNearbyKidnappersOfStruggle(player);
    }

    /**
     * Notifies nearby kidnappers, maids and slave traders about player struggle activity.
     */
    private void notifyNearbyKidnappersOfStruggle(ServerPlayer player) {
        // Both guards return quietly, so callers may pass a player with no level without a check
        // of their own.
        if (player == null) return;

        ServerLevel level = player.m_284548_();
        if (level == null) return;

        int notifiedCount = 0;

        // Only entities that pass the predicate are gathered before the type checks below.
        List<LivingEntity> nearbyEntities = level.m_6443_(
            LivingEntity.class,
            player.m_20191_().m_82400_(STRUGGLE_NOISE_RADIUS),
            e -> e.m_6084_()
        );

        // Type checks run in order and each match ends with continue, so an entity matching more
        // than one type is notified once. Kidnappers and maids for which isRenmeVio is true are
        // skipped, as are freed maids; slave traders are always notified.
        for (LivingEntity entity : nearbyEntities) {
            if (entity instanceof EntityKidnapper kidnapper && !kidnapper.isRenmeVio()) {
                kidnapper.onStruggleDetected(player);
                notifiedCount++;
                continue;
            }
            if (entity instanceof EntityMaid maid && !maid.isRenmeVio() && !maid.isFreed()) {
                maid.onStruggleDetected(player);
                notifiedCount++;
                continue;
            }
            if (entity instanceof EntitySlaveTrader trader) {
                trader.onStruggleDetected(player);
                notifiedCount++;
            }
        }

        // The count only feeds this debug line, which is skipped when no entity was notified.
        if (notifiedCount > 0) {
            RenmeVioMod.LOGGER.debug(
                "[MiniGameSessionManager] Notified {} guards about struggle from {}",
                notifiedCount,
                player.m_7755_().getString()
            );
        }
    }
}
