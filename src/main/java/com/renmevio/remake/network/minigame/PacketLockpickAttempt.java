/*
 * Handles a client's request to try the pick in its active lockpick mini-game, on the server. The
 * packet carries only a session UUID. handle queues the work on the server thread. handleServer
 * then checks the rate limit and that the UUID matches the player's session, and asks the session
 * for an outcome through attemptPick. Each of the three outcomes has its own handler. These change
 * the locked item, the lockpick's durability and the bind state, and each handler ends by sending
 * a PacketLockpickMiniGameResult back. The missed and out-of-picks handlers also call
 * triggerShockIfCollar.
 */
package com.renmevio.remake.network.minigame;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemLockpick;
import com.renmevio.remake.items.ItemShockCollar;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.minigame.LockpickMiniGameState;
import com.renmevio.remake.minigame.MiniGameSessionManager;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.PlayerBindState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet C2S: Player attempts to pick the lock.
 */
public class PacketLockpickAttempt {

    /**
     * The session actually used is fetched by the player's UUID; this value only goes to
     * validateLockpickSession to be matched against it.
     */
    private final UUID sessionId;

    public PacketLockpickAttempt(UUID sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Writes only the session UUID, which decode reads back as the single field.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(sessionId);
    }

    public static PacketLockpickAttempt decode(FriendlyByteBuf buf) {
        UUID sessionId = buf.m_130259_();
        return new PacketLockpickAttempt(sessionId);
    }

    /**
     * The game-state work is queued onto the server thread, and the packet is marked handled right
     * after queuing, before that work runs. A packet with no server player as sender is dropped.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            handleServer(player);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Server-side handling of lockpick attempt.
     *
     * @param player the player
     */
    private void handleServer(ServerPlayer player) {
        // Rate limit check
        if (!PacketRateLimiter.allowPacket(player, "minigame")) return;

        MiniGameSessionManager manager = MiniGameSessionManager.getInstance();

        // Validate session
        if (!manager.validateLockpickSession(player.m_20148_(), sessionId)) {
            // Only the first 8 characters of the rejected UUID are logged.
            RenmeVioMod.LOGGER.warn("[PacketLockpickAttempt] Invalid session {} for player {}",
                    sessionId.toString().substring(0, 8), player.m_7755_().getString());
            return;
        }

        // The session is re-read by player UUID and skipped once complete, so an attempt packet
        // arriving after the game ended does nothing.
        LockpickMiniGameState session = manager.getLockpickSession(player.m_20148_());
        if (session == null || session.isComplete()) {
            return;
        }

        // Notify the manager of the attempt
        manager.onLockpickAttempt(player);

        // Attempt the pick
        LockpickMiniGameState.PickAttemptResult result = session.attemptPick();

        RenmeVioMod.LOGGER.debug("[PacketLockpickAttempt] Player {} attempted pick, result: {}",
                player.m_7755_().getString(), result);

        // Result values other than these three fall through with no action and no reply.
        switch (result) {
            case SUCCESS:
                handleSuccess(player, session);
                break;

            case OUT_OF_PICKS:
                handleOutOfPicks(player, session);
                break;

            case MISSED:
                handleMissed(player, session);
                break;
        }
    }

    /** Apply success rewards, auto-resist deduction, and cleanup. */
    private void handleSuccess(ServerPlayer player, LockpickMiniGameState session) {
        // Ends the session as a success before the item is changed; the session object held here
        // is still used below for its target slot and ID.
        MiniGameSessionManager.getInstance().endLockpickSession(player.m_20148_(), true);

        // Remove lock from bondage item and auto-escape struggle
        BondageItemType targetSlot = BondageItemType.values()[session.getTargetSlot()];
        var targetStack = BondageInventoryHelper.getItemStackFromSlot(player, targetSlot);

        // Only a non-empty ILockable item has its lock removed; otherwise the lockpick is still
        // worn and SUCCESS is still sent.
        if (!targetStack.m_41619_() && targetStack.m_41720_() instanceof ILockable lockable) {
            // Get the current lock resistance before clearing
            int lockResistance = lockable.getCurrentLockResistance(targetStack);

            // Remove the lock
            lockable.setLockedByKeyUUID(targetStack, null);
            // Clearing the key UUID and the resistance together unlocks the item, which is why the
            // resistance was read before this.
            lockable.clearLockResistance(targetStack);

            RenmeVioMod.LOGGER.info("[PacketLockpickAttempt] Player {} successfully picked lock on {} ({}, resistance was {})",
                player.m_7755_().getString(),
                targetStack.m_41611_().getString(),
                targetSlot,
                lockResistance);

            // Apply the lock resistance as auto-resist on struggle progress
            var bindState = PlayerBindState.getInstance(player);
            // The lock's resistance is taken off the bind's resistance, floored at zero. With bind
            // 50 and lock 20 the result is 30; with bind 50 and lock 60 it is max(0, -10) = 0,
            // which triggers the escape below. This only runs when isRenmeVio holds and the lock
            // had resistance above 0.
            if (bindState != null && bindState.isRenmeVio() && lockResistance > 0) {
                int currentBindResistance = bindState.getCurrentBindResistance();
                int newBindResistance = Math.max(0, currentBindResistance - lockResistance);
                bindState.setCurrentBindResistance(newBindResistance);

                RenmeVioMod.LOGGER.info("[PacketLockpickAttempt] Deducted {} from bind resistance: {} -> {}",
                    lockResistance, currentBindResistance, newBindResistance);

                // If struggle progress reached zero, player escaped!
                if (newBindResistance <= 0) {
                    // Reaching zero hands the escape to the struggle logic through
                    // successActionExternal.
                    bindState.getStruggleBinds().successActionExternal(bindState);
                    RenmeVioMod.LOGGER.info("[PacketLockpickAttempt] Player {} escaped via lockpick!", player.m_7755_().getString());
                }
            }
        }

        // Consume lockpick use
        ItemStack lockpickStack = ItemLockpick.findLockpickInInventory(player);
        // A success costs one durability point: damage rises by one, and the stack shrinks by one
        // when damage reaches max. For example, max 10 with damage 9 becomes 10, and the pick is
        // used up.
        if (!lockpickStack.m_41619_()) {
            lockpickStack.m_41721_(lockpickStack.m_41773_() + 1);
            if (lockpickStack.m_41773_() >= lockpickStack.m_41776_()) {
                lockpickStack.m_41774_(1);
            }
        }

        // Sync inventory
        SyncManager.syncInventory(player);

        // Send success packet
        ModNetwork.sendToPlayer(
            new PacketLockpickMiniGameResult(session.getSessionId(),
                PacketLockpickMiniGameResult.ResultType.SUCCESS, 0),
            player
        );
    }

    /** Apply failure: consume pick, cleanup, shock collar. */
    private void handleOutOfPicks(ServerPlayer player, LockpickMiniGameState session) {
        // Out of picks ends the session as a failure and removes one whole lockpick from the stack
        // instead of adding damage.
        MiniGameSessionManager.getInstance().endLockpickSession(player.m_20148_(), false);

        // Consume the lockpick
        ItemStack lockpickStack = ItemLockpick.findLockpickInInventory(player);
        if (!lockpickStack.m_41619_()) {
            lockpickStack.m_41774_(1);
        }

        RenmeVioMod.LOGGER.info("[PacketLockpickAttempt] Player {} ran out of lockpicks",
            player.m_7755_().getString());

        // Shock collar if present
        triggerShockIfCollar(player);

        // Uses are reported as 0 because the game is over.
        ModNetwork.sendToPlayer(
            new PacketLockpickMiniGameResult(session.getSessionId(),
                PacketLockpickMiniGameResult.ResultType.OUT_OF_PICKS, 0),
            player
        );
    }

    /** Apply miss: consume pick, possibly jam lock, shock collar, send result. */
    private void handleMissed(ServerPlayer player, LockpickMiniGameState session) {
        // Get distance info for feedback
        float distance = session.getDistanceToSweetSpot();

        // Consume lockpick use
        ItemStack lockpickStack = ItemLockpick.findLockpickInInventory(player);
        // Same one-point durability cost as a success, so a pick at its last point is used up
        // here.
        if (!lockpickStack.m_41619_()) {
            lockpickStack.m_41721_(lockpickStack.m_41773_() + 1);
            if (lockpickStack.m_41773_() >= lockpickStack.m_41776_()) {
                lockpickStack.m_41774_(1);
            }
        }

        // Recalculate remaining uses after damage
        int remainingUses = 0;
        // The inventory is searched again because the stack above may have been used up. The
        // lockpick found now, if any, gives the uses left: max 10 minus damage 4 is 6. If none is
        // found the count is 0.
        lockpickStack = ItemLockpick.findLockpickInInventory(player);
        if (!lockpickStack.m_41619_()) {
            remainingUses = lockpickStack.m_41776_() - lockpickStack.m_41773_();
        }
        session.setRemainingUses(remainingUses);

        // Check for lock jam
        boolean jammed = false;
        // Each miss has a 5% chance, a random float below 0.05, of jamming the target lock.
        if (player.m_217043_().m_188501_() < 0.05f) {
            // Jam the lock
            BondageItemType targetSlot = BondageItemType.values()[session.getTargetSlot()];
            var targetStack = BondageInventoryHelper.getItemStackFromSlot(player, targetSlot);

            if (!targetStack.m_41619_() && targetStack.m_41720_() instanceof ILockable lockable) {
                // A jammed lock is turned away by PacketLockpickMiniGameStart, so no new game can
                // start on it.
                lockable.setJammed(targetStack, true);
                jammed = true;

                player.m_213846_(Component.m_237113_("The lock jammed! Only struggle can open it now.")
                    .m_130940_(ChatFormatting.RED));

                RenmeVioMod.LOGGER.info("[PacketLockpickAttempt] Player {} jammed the lock on {} ({})",
                    player.m_7755_().getString(),
                    targetStack.m_41611_().getString(),
                    targetSlot);

                // End session since lock is now jammed
                MiniGameSessionManager.getInstance().endLockpickSession(player.m_20148_(), false);
                // The session is ended as a failure and the inventory synced only when a jam
                // happens; a plain miss leaves the session open for another try.
                SyncManager.syncInventory(player);
            }
        }

        // Shock collar if present
        triggerShockIfCollar(player);

        // Send missed result with distance for "hot/cold" feedback
        // If jammed, send CANCELLED result instead
        if (jammed) {
            // A jam is reported as CANCELLED, with the distance but 0 uses.
            ModNetwork.sendToPlayer(
                new PacketLockpickMiniGameResult(session.getSessionId(),
                    PacketLockpickMiniGameResult.ResultType.CANCELLED, 0, distance),
                player
            );
        } else {
            // A plain miss sends the recalculated uses and the distance to the sweet spot, which
            // was read before the pick was consumed.
            ModNetwork.sendToPlayer(
                new PacketLockpickMiniGameResult(session.getSessionId(),
                    PacketLockpickMiniGameResult.ResultType.MISSED, remainingUses, distance),
                player
            );
        }
    }

    /** Trigger kidnap shock if player has a shock collar equipped. */
    private void triggerShockIfCollar(ServerPlayer player) {
        var bindState = PlayerBindState.getInstance(player);
        // Shocks only when a bind state exists and the collar slot holds an ItemShockCollar; an
        // empty slot or any other collar does nothing.
        if (bindState == null) return;
        var collarStack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.COLLAR);
        if (collarStack.m_41619_()) return;
        if (collarStack.m_41720_() instanceof ItemShockCollar) {
            bindState.shockKidnapped(" (Failed lockpick attempt)", 2.0f);
            RenmeVioMod.LOGGER.info("[PacketLockpickAttempt] Player {} shocked for failed lockpick",
                player.m_7755_().getString());
        }
    }
}
