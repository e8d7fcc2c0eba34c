/*
 * Starts a continuous struggle against the bind a player is wearing when the client asks for one.
 * The packet carries no data. handle queues the work on the main thread and drops senders that
 * fail the "ui" rate limit. handleServer then reads the bind slot, asks the bind item for its
 * current resistance and lock state, and hands both to MiniGameSessionManager. When a session
 * comes back, its id, first direction and resistance values go to the sender in a START state
 * packet; any failed check ends with only a log line.
 */
package com.renmevio.remake.network.minigame;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ItemBind;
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
 * Packet CS: Player starts a continuous struggle session.
 *
 * <p>Server-side flow:</p>
 * <ol>
 *   <li>Check player is tied up and has valid bind item</li>
 *   <li>Get resistance values (current resistance, lock state)</li>
 *   <li>Create ContinuousStruggleMiniGameState session</li>
 *   <li>Send PacketContinuousStruggleState START to client</li>
 * </ol>
 */
public class PacketStruggleMiniGameStart {

    /**
     * Has no fields because the server takes the target and resistance from the sender's own bind
     * slot, not from anything the client sends.
     */
    public PacketStruggleMiniGameStart() {
    }

    // ========================================
    // Encoding / Decoding
    // ========================================

    public void encode(FriendlyByteBuf buf) {
        // Empty packet - direction determined server-side
    }

    /**
     * Reads nothing, matching encode, which writes nothing.
     */
    public static PacketStruggleMiniGameStart decode(FriendlyByteBuf buf) {
        return new PacketStruggleMiniGameStart();
    }

    // ========================================
    // Handling
    // ========================================

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx
            .get()
            .enqueueWork(() -> {
                // The rate-limit check runs here, before handleServer, so a throttled request
                // never reaches the bind-state lookup.
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;

                // Rate limit to prevent spam
                if (!PacketRateLimiter.allowPacket(player, "ui")) {
                    return;
                }

                // Server-side only
                handleServer(player);
            });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(ServerPlayer player) {
        PlayerBindState state = PlayerBindState.getInstance(player);
        // A player with no bind state, or one who is not tied up, gets only a debug log; no packet
        // goes back, so the client sees no response.
        if (state == null || !state.isRenmeVio()) {
            RenmeVioMod.LOGGER.debug(
                "[PacketStruggleMiniGameStart] Player {} is not tied up",
                player.m_7755_().getString()
            );
            return;
        }

        // Get bind item from the bind slot
        ItemStack bindStack = BondageInventoryHelper.getItemStackFromSlot(
            player,
            BondageItemType.BIND
        );
        // An empty bind slot and an item that is not an ItemBind both end the request here.
        if (
            bindStack.m_41619_() || !(bindStack.m_41720_() instanceof ItemBind bind)
        ) {
            RenmeVioMod.LOGGER.debug(
                "[PacketStruggleMiniGameStart] Player {} has no valid bind item",
                player.m_7755_().getString()
            );
            return;
        }

        // Get resistance information
        int targetResistance = bind.getCurrentResistance(bindStack, player);
        // The lock flag is read once and reused for both the session and the START packet, so the
        // two agree.
        boolean isLocked = bind.isLocked(bindStack);

        // Create continuous session
        MiniGameSessionManager manager = MiniGameSessionManager.getInstance();
        ContinuousStruggleMiniGameState session =
            manager.startContinuousStruggleSession(
                player,
                targetResistance,
                isLocked
            );

        // A null session means the manager did not create one; the client is told nothing, and
        // only a warning is logged.
        if (session == null) {
            RenmeVioMod.LOGGER.warn(
                "[PacketStruggleMiniGameStart] Failed to create continuous session for {}",
                player.m_7755_().getString()
            );
            return;
        }

        RenmeVioMod.LOGGER.info(
            "[PacketStruggleMiniGameStart] Started continuous session for {} with resistance={}, locked={}",
            player.m_7755_().getString(),
            targetResistance,
            isLocked
        );

        // Send initial state to client
        ModNetwork.sendToPlayer(
            new PacketContinuousStruggleState(
                session.getSessionId(),
                ContinuousStruggleMiniGameState.UpdateType.START,
                session.getCurrentDirectionIndex(),
                session.getCurrentResistance(),
                session.getMaxResistance(),
                isLocked
            ),
            player
        );
    }
}
