package com.renmevio.remake.network.minigame;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.minigame.ContinuousStruggleMiniGameState;
import com.renmevio.remake.minigame.MiniGameSessionManager;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.network.sync.SyncManager;
import com.renmevio.remake.state.PlayerBindState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Mini-game packet: stops the continuous text struggle (client -> server).
 *
 * <p>Sent by the client to stop the mini-game. The server cancels the session.
 *
 * <h2>Packet data:</h2>
 * <ul>
 *   <li>{@code sessionId} (UUID) - Session identifier</li>
 * </ul>
 *
 * <h2>Server handler:</h2>
 * <ol>
 *   <li>Retrieve the session via MiniGameSessionManager</li>
 *   <li>Validate sessionId</li>
 *   <li>Cancel the session</li>
 *   <li>Reset the struggle state in PlayerBindState</li>
 *   <li>Notify end via MiniGameSessionManager</li>
 * </ol>
 *
 * @see ContinuousStruggleMiniGameState
 * @see PacketContinuousStruggleHold
 */
public class PacketContinuousStruggleStop {

    private final UUID sessionId;

    /**
     * Constructor.
     *
     * @param sessionId The ID of the session to stop
     */
    public PacketContinuousStruggleStop(UUID sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Encodes the packet to its buffer.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(sessionId);
    }

    /**
     * Decodes the packet from its buffer.
     */
    public static PacketContinuousStruggleStop decode(FriendlyByteBuf buf) {
        UUID sessionId = buf.m_130259_();
        return new PacketContinuousStruggleStop(sessionId);
    }

    /**
     * Handles the packet on the SERVER.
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
     * This uses the "minigame" key, shared with PacketContinuousStruggleHold, so hold and stop
     * packets draw on one limit.
     */
    private void handleServer(ServerPlayer player) {
        // Rate limit check
        if (!PacketRateLimiter.allowPacket(player, "minigame")) return;

        MiniGameSessionManager sessionManager =
            MiniGameSessionManager.getInstance();

        // Retrieve the continuous struggle session
        ContinuousStruggleMiniGameState session =
            sessionManager.getContinuousStruggleSession(player.m_20148_());

        // A missing session and a mismatched id both end here, so a stop meant for an earlier
        // session cannot end a newer one.
        if (session == null) {
            RenmeVioMod.LOGGER.debug(
                "[PacketContinuousStruggleStop] No active session for {}",
                player.m_7755_().getString()
            );
            return;
        }

        // Validate the sessionId
        if (!session.getSessionId().equals(sessionId)) {
            RenmeVioMod.LOGGER.debug(
                "[PacketContinuousStruggleStop] Session ID mismatch for {}",
                player.m_7755_().getString()
            );
            return;
        }

        // Order is: cancel the session, reset and sync the struggle flag, then remove the session
        // from the manager. The manager still holds the session while it is being cancelled.
        RenmeVioMod.LOGGER.info(
            "[PacketContinuousStruggleStop] Player {} stopped struggle session",
            player.m_7755_().getString()
        );

        // Cancel the session
        session.cancel();

        // Reset the PlayerBindState struggle state
        PlayerBindState state = PlayerBindState.getInstance(player);
        // Without bind state, the flag reset and sync are skipped, but the session is still ended
        // below.
        if (state != null) {
            state.setStruggling(false, 0L);
            // The sync comes after setStruggling, so the client receives the cleared flag.
            SyncManager.syncStruggleState(player);
        }

        // Cleanup the session in the manager
        sessionManager.endContinuousStruggleSession(player.m_20148_(), false);
    }

    /**
     * Gets the session ID.
     */
    public UUID getSessionId() {
        return sessionId;
    }
}
