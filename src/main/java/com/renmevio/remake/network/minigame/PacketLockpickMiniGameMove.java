/*
 * Receives the client's new lockpick position and stores it in the player's active mini-game
 * session on the server. On the server thread it drops packets with no sender or over the rate
 * limit. It then checks the session ID against the player's session and ignores completed
 * sessions. The position is clamped into 0 to 1 before setCurrentPosition, and no reply is sent.
 */
package com.renmevio.remake.network.minigame;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.minigame.LockpickMiniGameState;
import com.renmevio.remake.minigame.MiniGameSessionManager;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet C→S: Player moves the lockpick toward the sweet spot.
 */
public class PacketLockpickMiniGameMove {

    private final UUID sessionId;
    /**
     * Raw value from the client; it is only clamped when applied in handleServer.
     */
    private final float newPosition;

    public PacketLockpickMiniGameMove(UUID sessionId, float newPosition) {
        this.sessionId = sessionId;
        this.newPosition = newPosition;
    }

    public void encode(FriendlyByteBuf buf) {
        // Field order, UUID then float, must match decode.
        buf.m_130077_(sessionId);
        buf.writeFloat(newPosition);
    }

    public static PacketLockpickMiniGameMove decode(FriendlyByteBuf buf) {
        UUID sessionId = buf.m_130259_();
        float newPosition = buf.readFloat();
        return new PacketLockpickMiniGameMove(sessionId, newPosition);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Rate limit check
            if (!PacketRateLimiter.allowPacket(player, "minigame")) return;

            handleServer(player);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Server-side handling of lockpick movement.
     *
     * @param player the player
     */
    private void handleServer(ServerPlayer player) {
        MiniGameSessionManager manager = MiniGameSessionManager.getInstance();

        // Validate session
        if (!manager.validateLockpickSession(player.m_20148_(), sessionId)) {
            RenmeVioMod.LOGGER.warn(
                "[PacketLockpickMiniGameMove] Invalid session {} for player {}",
                sessionId.toString().substring(0, 8), player.m_7755_().getString());
            return;
        }

        LockpickMiniGameState session = manager.getLockpickSession(player.m_20148_());
        // A move for a finished session is dropped. Out-of-range values are clamped below, so 1.4
        // becomes 1.0 and -0.2 becomes 0.0.
        if (session == null || session.isComplete()) {
            return;
        }

        // Validate new position range
        float clampedPosition = Math.max(0.0f, Math.min(1.0f, newPosition));

        // Update state
        session.setCurrentPosition(clampedPosition);
    }
}
