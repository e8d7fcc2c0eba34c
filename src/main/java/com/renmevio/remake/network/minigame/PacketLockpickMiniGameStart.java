/*
 * Checks a client's request to begin picking the lock on one bondage slot, then creates a
 * server-side mini-game session and sends its starting state. The request carries only the slot as
 * an enum ordinal. handleServer runs a chain of early returns: rate limit, bind state, mittens,
 * lockpick present, slot in range, item present, lockable, locked, not jammed. Any failure ends it
 * with no reply. On success, MiniGameSessionManager creates the session, its uses are set from the
 * lockpick's durability, and a PacketLockpickMiniGameState is sent to open the client screen.
 */
package com.renmevio.remake.network.minigame;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemLockpick;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.minigame.LockpickMiniGameState;
import com.renmevio.remake.minigame.MiniGameSessionManager;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.state.PlayerBindState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet C→S: Player attempts to start a lockpick mini-game.
 */
public class PacketLockpickMiniGameStart {

    /**
     * Sent as the enum ordinal, so both sides must share the same BondageItemType order;
     * handleServer range-checks it before indexing.
     */
    private final int targetSlotIndex;

    public PacketLockpickMiniGameStart(BondageItemType targetSlot) {
        this.targetSlotIndex = targetSlot.ordinal();
    }

    /**
     * Used by decode; the value may still be out of range here.
     */
    public PacketLockpickMiniGameStart(int targetSlotIndex) {
        this.targetSlotIndex = targetSlotIndex;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(targetSlotIndex);
    }

    public static PacketLockpickMiniGameStart decode(FriendlyByteBuf buf) {
        return new PacketLockpickMiniGameStart(buf.m_130242_());
    }

    /**
     * Queued onto the server thread and marked handled at once; a packet with no server player as
     * sender is dropped.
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
     * Server-side validation and session creation.
     *
     * @param player the player
     */
    private void handleServer(ServerPlayer player) {
        // Rate limit check
        if (!PacketRateLimiter.allowPacket(player, "minigame")) return;

        // Get player state
        PlayerBindState state = PlayerBindState.getInstance(player);
        // No bind state means no game starts.
        if (state == null) return;

        // Check for mittens - cannot lockpick with mittens equipped
        if (state.hasMittens()) {
            RenmeVioMod.LOGGER.debug("[PacketLockpickMiniGameStart] Player {} has mittens, cannot lockpick",
                player.m_7755_().getString());
            return;
        }

        // Check for lockpick in inventory
        ItemStack lockpickStack = ItemLockpick.findLockpickInInventory(player);
        // Only the one lockpick stack found here is checked, and its durability later sets the
        // uses.
        if (lockpickStack.m_41619_()) {
            RenmeVioMod.LOGGER.debug("[PacketLockpickMiniGameStart] Player {} has no lockpick",
                player.m_7755_().getString());
            return;
        }

        // Validate target slot
        if (targetSlotIndex < 0 || targetSlotIndex >= BondageItemType.values().length) {
            return;
        }
        // The range check above keeps this index within values(): a client sending -1, or a number
        // past the last type, stops there instead of throwing here.
        BondageItemType targetSlot = BondageItemType.values()[targetSlotIndex];

        // Check if target is valid and locked
        var targetStack = BondageInventoryHelper.getItemStackFromSlot(player, targetSlot);
        // An empty slot and a non-lockable item log the same message.
        if (targetStack.m_41619_()) {
            RenmeVioMod.LOGGER.debug("[PacketLockpickMiniGameStart] Target slot {} is not lockable", targetSlot);
            return;
        }
        if (!(targetStack.m_41720_() instanceof ILockable lockable)) {
            RenmeVioMod.LOGGER.debug("[PacketLockpickMiniGameStart] Target slot {} is not lockable", targetSlot);
            return;
        }
        if (!lockable.isLocked(targetStack)) {
            RenmeVioMod.LOGGER.debug("[PacketLockpickMiniGameStart] Target slot {} is not locked", targetSlot);
            return;
        }
        // A lock jammed by a failed pick cannot start a new game.
        if (lockable.isJammed(targetStack)) {
            RenmeVioMod.LOGGER.debug("[PacketLockpickMiniGameStart] Target slot {} is jammed", targetSlot);
            return;
        }

        // Get sweet spot width and calculate remaining uses
        float sweetSpotWidth = 0.03f;
        // The sweet spot width is a fixed 0.03 for every lock. Uses left are max durability minus
        // damage, so max 10 with damage 3 gives 7.
        int remainingUses = lockpickStack.m_41776_() - lockpickStack.m_41773_();

        // Start game
        MiniGameSessionManager manager = MiniGameSessionManager.getInstance();
        LockpickMiniGameState session = manager.startLockpickSession(player, targetSlotIndex, sweetSpotWidth);
        // A null session means the manager did not create one; the client gets no reply.
        if (session == null) {
            RenmeVioMod.LOGGER.warn("[PacketLockpickMiniGameStart] Failed to create lockpick session for {}",
                player.m_7755_().getString());
            return;
        }
        // Uses are set after creation, so the state packet below carries the lockpick's real
        // count.
        session.setRemainingUses(remainingUses);

        RenmeVioMod.LOGGER.info("[PacketLockpickMiniGameStart] Started lockpick session for {} (slot: {}, uses: {})",
            player.m_7755_().getString(), targetSlot, remainingUses);

        // Send first state packet to client
        ModNetwork.sendToPlayer(
            new PacketLockpickMiniGameState(session.getSessionId(),
                session.getSweetSpotCenter(),
                session.getSweetSpotWidth(),
                session.getCurrentPosition(),
                session.getRemainingUses()),
            player
        );
    }
}
