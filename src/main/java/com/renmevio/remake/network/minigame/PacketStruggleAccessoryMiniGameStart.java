package com.renmevio.remake.network.minigame;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.minigame.ContinuousStruggleMiniGameState;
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
 * Packet CS: Player starts a struggle session on an equipped accessory slot.
 *
 * <p>This triggers a struggle session specifically for an accessory
 * that is already equipped but has a lock.</p>
 *
 * <p>Server-side flow:</p>
 * <ol>
 *   <li>Check player has target slot equipped with item</li>
 *   <li>Check item is lockable and locked</li>
 *   <li>Get lock resistance from lockable item</li>
 *   <li>Create session with accessory info</li>
 *   <li>Send PacketContinuousStruggleState START</li>
 * </ol>
 */
public class PacketStruggleAccessoryMiniGameStart {

    /**
     * Ordinal of BondageItemType. Client and server must share the same constant order, because
     * reordering the enum changes which slot an index names.
     */
    private final int targetSlotIndex;

    public PacketStruggleAccessoryMiniGameStart(BondageItemType targetSlot) {
        this.targetSlotIndex = targetSlot.ordinal();
    }

    public PacketStruggleAccessoryMiniGameStart(int targetSlotIndex) {
        this.targetSlotIndex = targetSlotIndex;
    }

    // ========================================
    // Encoding / Decoding
    // ========================================

    public void encode(FriendlyByteBuf buf) {
        // Must mirror decode, which reads back this single int and nothing else.
        buf.m_130130_(targetSlotIndex);
    }

    public static PacketStruggleAccessoryMiniGameStart decode(
        FriendlyByteBuf buf
    ) {
        return new PacketStruggleAccessoryMiniGameStart(buf.m_130242_());
    }

    // ========================================
    // Handling
    // ========================================

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The check and session start run as queued work, while the packet is marked handled at
        // once, outside that work.
        ctx
            .get()
            .enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // A null sender means the packet did not come from a player, so there is no one to
                // start a session for.
                if (player == null) return;

                // Server-side only
                handleServer(player);
            });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(ServerPlayer player) {
        // Rate limit to prevent spam
        if (!PacketRateLimiter.allowPacket(player, "minigame")) {
            return;
        }

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) return;

        // Player with mittens can't start the struggle mini-game
        if (state.hasMittens()) {
            RenmeVioMod.LOGGER.debug(
                "[PacketStruggleAccessoryMiniGameStart] Player {} has mittens",
                player.m_7755_().getString()
            );
            return;
        }

        // Slot index comes from the client
        BondageItemType[] slotTypes = BondageItemType.values();
        // Rejects any index outside the enum before using it, e.g. -1 or values().length.
        if (targetSlotIndex < 0 || targetSlotIndex >= slotTypes.length) return;
        BondageItemType targetSlot = slotTypes[targetSlotIndex];

        // Check if target slot has a lockable item equipped
        ItemStack targetStack = BondageInventoryHelper.getItemStackFromSlot(
            player,
            targetSlot
        );
        // An empty stack and a non-lockable item both end here. `lockable` is only bound when this
        // test passes through.
        if (
            targetStack.m_41619_() || !(targetStack.m_41720_() instanceof ILockable lockable)
        ) {
            RenmeVioMod.LOGGER.debug(
                    "[PacketStruggleAccessoryMiniGameStart] Target slot {} is not lockable",
                    targetSlot
                );
            return;
        }

        // Check if item is actually locked
        if (!lockable.isLocked(targetStack)) {
            RenmeVioMod.LOGGER.debug(
                    "[PacketStruggleAccessoryMiniGameStart] Target slot {} is not locked",
                    targetSlot
                );
            return;
        }

        // All conditions met - start the accessory struggle session
        int lockResistance = lockable.getCurrentLockResistance(targetStack);

        // Resistance comes from the lock via getCurrentLockResistance. It is read only after the
        // locked check has passed.
        MiniGameSessionManager manager = MiniGameSessionManager.getInstance();
        ContinuousStruggleMiniGameState session =
            manager.startContinuousAccessoryStruggleSession(
                player,
                targetSlotIndex,
                lockResistance
            );

        // A null session means the manager declined to create one. Nothing is sent to the client
        // then.
        if (session == null) {
            RenmeVioMod.LOGGER.warn(
                "[PacketStruggleAccessoryMiniGameStart] Failed to create continuous session for {}",
                player.m_7755_().getString()
            );
            return;
        }

        // The session exists from here on. The START packet below reports its initial direction
        // and resistances, and passes true as the lock flag because only locked items reach this
        // point.
        RenmeVioMod.LOGGER.info(
            "[PacketStruggleAccessoryMiniGameStart] Started continuous session for {} (slot: {}, resistance: {})",
            player.m_7755_().getString(),
            targetSlot,
            lockResistance
        );

        // Send initial state to client
        ModNetwork.sendToPlayer(
            new PacketContinuousStruggleState(
                session.getSessionId(),
                ContinuousStruggleMiniGameState.UpdateType.START,
                session.getCurrentDirectionIndex(),
                session.getCurrentResistance(),
                session.getMaxResistance(),
                true
            ),
            player
        );
    }
}
