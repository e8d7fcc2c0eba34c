package com.renmevio.remake.network.sync;

import com.renmevio.remake.network.base.AbstractPlayerSyncPacket;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.I_Kidnapper;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Network packet to sync KidnappedState between server and client.
 *
 * <p>Includes master and transport UUIDs for enslavement detection
 * on the client side.</p>
 *
 * <p><b>Direction:</b> Server &rarr; Client</p>
 */
public class PacketSyncEnslavement extends AbstractPlayerSyncPacket {

    /**
     * UUID of the master/captor (may be null if not enslaved).
     */
    private final UUID masterUUID;

    /**
     * UUID of the transport entity (may be null if not being transported).
     */
    private final UUID transportUUID;

    /**
     * Whether the player is enslaved.
     */
    private final boolean isEnslaved;

    public PacketSyncEnslavement(UUID targetUUID, UUID masterUUID, UUID transportUUID, boolean isEnslaved) {
        super(targetUUID);
        this.masterUUID = masterUUID;
        this.transportUUID = transportUUID;
        this.isEnslaved = isEnslaved;
    }

    /**
     * Create sync packet from player's current enslavement state.
     */
    public static PacketSyncEnslavement fromPlayer(Player player) {
        I_Kidnapped kidnappedState = KidnappedHelper.getKidnappedState(player);
        // Returns null when the player has no kidnapped state, so callers must check before
        // sending.
        if (kidnappedState == null) return null;

        UUID masterUUID = null;
        UUID transportUUID = null;
        // Master and transport are filled only while captive; otherwise both are sent as null.
        boolean isEnslaved = kidnappedState.isCaptive();

        if (isEnslaved) {
            // Get captor UUID from kidnapped state
            I_Kidnapper master = kidnappedState.getCaptor();
            // A captor without an entity leaves masterUUID null even though isEnslaved is true.
            if (master != null && master.getEntity() != null) {
                masterUUID = master.getEntity().m_20148_();
            }

            // Get transport UUID from kidnapped state
            Entity transport = kidnappedState.getTransport();
            if (transport != null) {
                transportUUID = transport.m_20148_();
            }
        }

        return new PacketSyncEnslavement(player.m_20148_(), masterUUID, transportUUID, isEnslaved);
    }

    public void encode(FriendlyByteBuf buf) {
        encodeUUID(buf);
        buf.writeBoolean(isEnslaved);
        // Each optional UUID is preceded by a presence flag. Order: target, enslaved, master flag
        // and UUID, transport flag and UUID. Decode must match.
        buf.writeBoolean(masterUUID != null);
        if (masterUUID != null) {
            buf.m_130077_(masterUUID);
        }
        buf.writeBoolean(transportUUID != null);
        if (transportUUID != null) {
            buf.m_130077_(transportUUID);
        }
    }

    public static PacketSyncEnslavement decode(FriendlyByteBuf buf) {
        UUID targetUUID = decodeUUID(buf);
        boolean isEnslaved = buf.readBoolean();

        UUID masterUUID = null;
        // A false flag means no UUID bytes follow for this field.
        if (buf.readBoolean()) {
            masterUUID = buf.m_130259_();
        }

        UUID transportUUID = null;
        if (buf.readBoolean()) {
            transportUUID = buf.m_130259_();
        }

        return new PacketSyncEnslavement(targetUUID, masterUUID, transportUUID, isEnslaved);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void applySync(Player player) {
        // Enslavement state is managed by KidnappedHelper — no capability to update
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void queueForRetry() {
        // All four values are queued, so the retry carries the full state, including nulls.
        SyncManager.queueEnslavementSync(playerUUID, masterUUID, transportUUID, isEnslaved);
    }

    // =========================================================================
    // GETTERS
    // =========================================================================

    public UUID getTargetUUID() {
        // The target is the inherited playerUUID.
        return playerUUID;
    }

    public UUID getMasterUUID() {
        return masterUUID;
    }

    public UUID getTransportUUID() {
        return transportUUID;
    }

    public boolean isEnslaved() {
        return isEnslaved;
    }
}
