/*
 * Packs seven bind-state properties of a player into one byte, one bit each, and sends it with the
 * player's UUID. fromPlayer reads PlayerBindState and sets the bits, encode and decode move the
 * byte after the UUID, and the is/has accessors each test a single bit. On the client applySync
 * changes nothing, while queueForRetry passes the UUID and the raw byte to SyncManager.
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
 * Network packet to sync PlayerBindState flags to client.
 *
 * <p><b>Direction:</b> Server to Client</p>
 */
public class PacketSyncBindState extends AbstractPlayerSyncPacket {

    private final byte stateFlags;

    /**
     * Only bits 0 to 6 are used, so bit 7 (the sign bit of a byte) stays clear and every flag
     * value is positive.
     */
    private static final byte FLAG_TIED_UP = 1 << 0;
    private static final byte FLAG_GAGGED = 1 << 1;
    private static final byte FLAG_BLINDFOLDED = 1 << 2;
    private static final byte FLAG_HAS_EARPLUGS = 1 << 3;
    private static final byte FLAG_HAS_COLLAR = 1 << 4;
    private static final byte FLAG_HAS_CLOTHES = 1 << 5;
    private static final byte FLAG_ONLINE = 1 << 6;

    private PacketSyncBindState(UUID playerUUID, byte stateFlags) {
        super(playerUUID);
        this.stateFlags = stateFlags;
    }

    public static PacketSyncBindState fromPlayer(Player player) {
        PlayerBindState bindState = PlayerBindState.getInstance(player);
        // With no bind state the method returns null instead of a packet, so callers have to check
        // before sending.
        if (bindState == null) return null;

        // Example: a player who is gagged and wears a collar gets 2 | 16 = 18.
        byte flags = 0;
        if (bindState.isRenmeVio()) flags |= FLAG_TIED_UP;
        if (bindState.isGagged()) flags |= FLAG_GAGGED;
        if (bindState.isBlindfolded()) flags |= FLAG_BLINDFOLDED;
        if (bindState.hasEarplugs()) flags |= FLAG_HAS_EARPLUGS;
        if (bindState.hasCollar()) flags |= FLAG_HAS_COLLAR;
        if (bindState.hasClothes()) flags |= FLAG_HAS_CLOTHES;
        if (bindState.isOnline()) flags |= FLAG_ONLINE;

        return new PacketSyncBindState(player.m_20148_(), flags);
    }

    public void encode(FriendlyByteBuf buf) {
        encodeUUID(buf);
        buf.writeByte(stateFlags);
    }

    public static PacketSyncBindState decode(FriendlyByteBuf buf) {
        UUID playerUUID = decodeUUID(buf);
        byte stateFlags = buf.readByte();
        return new PacketSyncBindState(playerUUID, stateFlags);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void applySync(Player player) {
        // No client-side capability to update
    }

    /**
     * Passes the undecoded flag byte to SyncManager, so the same bit layout applies wherever the
     * entry is read later.
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    protected void queueForRetry() {
        // Queue for retry later (player might not be loaded yet)
        SyncManager.queueBindStateSync(playerUUID, stateFlags);
    }

    /**
     * A nonzero AND means the bit is set; with flags 18, 18 & FLAG_GAGGED (2) = 2, so isGagged is
     * true and isBlindfolded (18 & 4 = 0) is false.
     */
    private boolean hasFlag(byte flag) { return (stateFlags & flag) != 0; }

    public boolean isRenmeVio() { return hasFlag(FLAG_TIED_UP); }
    public boolean isGagged() { return hasFlag(FLAG_GAGGED); }
    public boolean isBlindfolded() { return hasFlag(FLAG_BLINDFOLDED); }
    public boolean hasEarplugs() { return hasFlag(FLAG_HAS_EARPLUGS); }
    public boolean hasCollar() { return hasFlag(FLAG_HAS_COLLAR); }
    public boolean hasClothes() { return hasFlag(FLAG_HAS_CLOTHES); }
    public boolean isOnline() { return hasFlag(FLAG_ONLINE); }
    public byte getStateFlags() { return stateFlags; }
}
