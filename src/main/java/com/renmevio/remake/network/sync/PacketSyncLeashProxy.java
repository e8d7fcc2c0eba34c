package com.renmevio.remake.network.sync;

import com.renmevio.remake.client.events.LeashProxyClientHandler;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Packet to sync custom leash proxy attachment to clients.
 *
 * <p><b>Client handler:</b> {@link LeashProxyClientHandler#handleSyncPacket}
 * receives the target player UUID, proxy entity id and attach flag.
 */
public class PacketSyncLeashProxy extends AbstractClientPacket {

    /**
     * All three fields are final, so a packet's contents are fixed once it is built or decoded.
     */
    private final UUID targetPlayerUUID;
    private final int proxyId;
    private final boolean attach;

    // ========================================================================
    // FACTORY METHODS
    // ========================================================================

    /**
     * Create an attach (sync) packet — client should mark the target as leashed.
     */
    public static PacketSyncLeashProxy attach(UUID targetPlayerUUID, int proxyId) {
        return new PacketSyncLeashProxy(targetPlayerUUID, proxyId, true);
    }

    /**
     * Create a detach packet — client should clear the proxy marker.
     */
    public static PacketSyncLeashProxy detach(UUID targetPlayerUUID) {
        // A detach packet always carries proxy id -1 with attach false, so the id only means
        // something when attach is true.
        return new PacketSyncLeashProxy(targetPlayerUUID, -1, false);
    }

    /**
     * Private so that, apart from decode, instances come only from attach() and detach(), which
     * keep the flag and proxy id consistent.
     */
    private PacketSyncLeashProxy(UUID targetPlayerUUID, int proxyId, boolean attach) {
        this.targetPlayerUUID = targetPlayerUUID;
        this.proxyId = proxyId;
        this.attach = attach;
    }

    // ========================================================================
    // SERIALIZATION
    // ========================================================================

    public void encode(FriendlyByteBuf buf) {
        // Write order must match the read order in decode exactly; reordering or adding a field on
        // one side only shifts every later read.
        buf.m_130077_(this.targetPlayerUUID);
        buf.writeInt(this.proxyId);
        buf.writeBoolean(this.attach);
    }

    public static PacketSyncLeashProxy decode(FriendlyByteBuf buf) {
        UUID targetPlayerUUID = buf.m_130259_();
        int proxyId = buf.readInt();
        boolean attach = buf.readBoolean();
        return new PacketSyncLeashProxy(targetPlayerUUID, proxyId, attach);
    }

    // ========================================================================
    // CLIENT HANDLER
    // ========================================================================

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        // All three fields go through unchanged; a detach still passes its -1 id.
        LeashProxyClientHandler.handleSyncPacket(
            this.targetPlayerUUID, this.proxyId, this.attach);
    }
}
