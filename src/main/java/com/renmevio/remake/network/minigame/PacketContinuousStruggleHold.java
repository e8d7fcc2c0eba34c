package com.renmevio.remake.network.minigame;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.minigame.ContinuousStruggleMiniGameState;
import com.renmevio.remake.minigame.MiniGameSessionManager;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server mini-game packet: the player holds/releases a text direction key.
 *
 * <p>Sent from ContinuousStruggleMiniGameScreen to synchronize
 * the held state with the server. The server updates the ContinuousStruggleMiniGameState.
 *
 * <h2>Packet Data:</h2>
 * <ul>
 *   <li>{@code sessionId} (UUID) - Session identifier</li>
 *   <li>{@code heldDirection} (int) - Direction key held</li>
 *   <li>{@code isHolding} (boolean) - Whether the player is currently holding</li>
 * </ul>
 *
 * <h2>Handler logic:</h2>
 * <ol>
 *   <li>Get session from MiniGameSessionManager</li>
 *   <li>Validate sessionId match</li>
 *   <li>Update held state via session.updateHeldDirection()</li>
 * </ol>
 *
 * @see ContinuousStruggleMiniGameState
 */
public class PacketContinuousStruggleHold {

    private final UUID sessionId;
    private final int heldDirection;
    private final boolean isHolding;

    /**
     * Constructor.
     *
     * @param sessionId The session ID
     * @param heldDirection The direction being held
     * @param isHolding Whether the player is currently holding
     */
    public PacketContinuousStruggleHold(
        UUID sessionId,
        int heldDirection,
        boolean isHolding
    ) {
        this.sessionId = sessionId;
        this.heldDirection = heldDirection;
        this.isHolding = isHolding;
    }

    /**
     * Encodes the packet data to a buffer.
     *
     * @param buf Buffer to write to
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(sessionId);
        // decode must read sessionId, heldDirection and isHolding in exactly this order, with
        // m_130242_ matching m_130130_.
        buf.m_130130_(heldDirection);
        buf.writeBoolean(isHolding);
    }

    /**
     * Decodes a packet from a buffer.
     *
     * @param buf Buffer to read from
     * @return The decoded packet
     */
    public static PacketContinuousStruggleHold decode(FriendlyByteBuf buf) {
        UUID sessionId = buf.m_130259_();
        int heldDirection = buf.m_130242_();
        boolean isHolding = buf.readBoolean();

        return new PacketContinuousStruggleHold(
            sessionId,
            heldDirection,
            isHolding
        );
    }

    /**
     * Handles the packet on the SERVER.
     * Updates the state of the held mini-game session.
     *
     * @param ctx Context of the packet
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
     * This uses the "minigame" key, shared with PacketContinuousStruggleStop. A refused packet
     * leaves the held state unchanged.
     */
    private void handleServer(ServerPlayer player) {
        // Rate limit check
        if (!PacketRateLimiter.allowPacket(player, "minigame")) return;

        // Get the active session
        MiniGameSessionManager manager =
            MiniGameSessionManager.getInstance();
        // The session is looked up by the sender's own UUID, so a packet can only reach that
        // player's session.
        ContinuousStruggleMiniGameState session =
            manager.getContinuousStruggleSession(player.m_20148_());

        // A missing session and a mismatched sessionId are both dropped with only a debug log. Key
        // events still in flight from an earlier session therefore cannot alter a newer one.
        if (session == null) {
            RenmeVioMod.LOGGER.debug(
                "[PacketContinuousStruggleHold] No active session for {}",
                player.m_7755_().getString()
            );
            return;
        }

        // Validate sessionId
        if (!session.getSessionId().equals(sessionId)) {
            RenmeVioMod.LOGGER.debug(
                "[PacketContinuousStruggleHold] Session ID mismatch for {}",
                player.m_7755_().getString()
            );
            return;
        }

        // Update the held state
        session.updateHeldDirection(heldDirection, isHolding);
    }

    // ===== GETTERS =====

    /**
     * Gets the session ID.
     */
    public UUID getSessionId() {
        return sessionId;
    }

    /**
     * Gets the held direction.
     */
    public int getHeldDirection() {
        return heldDirection;
    }

    /**
     * Checks whether the player is currently holding.
     */
    public boolean isHolding() {
        return isHolding;
    }
}
