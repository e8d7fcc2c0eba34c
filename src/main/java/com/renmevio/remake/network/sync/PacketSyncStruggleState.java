/*
 * Sends one player's struggling flag from the server to clients and writes it into that player's
 * PlayerBindState there. The server builds the packet through fromPlayer, which reads the current
 * flag. SyncManager sends it to the player and everyone tracking them, or sends one per other
 * player to a newly joined player. On the wire it is the base class's UUID followed by one
 * boolean, and decode must read them in that order.
 */
package com.renmevio.remake.network.sync;

import com.renmevio.remake.network.base.AbstractPlayerSyncPacket;
import com.renmevio.remake.state.PlayerBindState;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Packet: Server -> Client sync of struggle state.
 *
 * Synchronizes PlayerBindState.isStruggling to clients for animation.
 *
 * Applied via the player's PlayerBindState for consistency
 * with server-side struggle state.
 */
public class PacketSyncStruggleState extends AbstractPlayerSyncPacket {

    private final boolean isStruggling;

    /**
     * The constructor is private, so server code creates packets only through fromPlayer and the
     * client only through decode.
     */
    private PacketSyncStruggleState(UUID playerUUID, boolean isStruggling) {
        super(playerUUID);
        this.isStruggling = isStruggling;
    }

    public static PacketSyncStruggleState fromPlayer(Player player) {
        PlayerBindState state = PlayerBindState.getInstance(player);
        // A null return means the player has no bind state, and SyncManager's callers check for
        // null and send nothing in that case.
        if (state == null) return null;
        return new PacketSyncStruggleState(
            player.m_20148_(),
            state.isStruggling()
        );
    }

    // ========================================================================
    // SERIALIZATION
    // ========================================================================

    public void encode(FriendlyByteBuf buf) {
        encodeUUID(buf);
        buf.writeBoolean(this.isStruggling);
    }

    public static PacketSyncStruggleState decode(FriendlyByteBuf buf) {
        UUID playerUUID = decodeUUID(buf);
        boolean isStruggling = buf.readBoolean();
        return new PacketSyncStruggleState(playerUUID, isStruggling);
    }

    // ========================================================================
    // CLIENT HANDLING
    // ========================================================================

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void applySync(Player player) {
        // Apply struggle state to the player's PlayerBindState
        PlayerBindState state = PlayerBindState.getInstance(player);
        // When the client has no bind state for this player, the received flag is dropped
        // silently.
        if (state == null) return;

        state.setStrugglingClient(this.isStruggling);
    }

    // ========================================================================
    // GETTERS
    // ========================================================================

    public boolean isStruggling() { return isStruggling; }
}
