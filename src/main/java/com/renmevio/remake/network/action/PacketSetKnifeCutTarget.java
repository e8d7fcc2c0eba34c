/*
 * A client sends a slot index, and the server turns it into a BondageItemType and stores it as the
 * knife cut target in PlayerBindState. The index travels as a varint. The server rate-limits the
 * request, checks that bind state exists and the index is in range, and only then stores the
 * target.
 */
package com.renmevio.remake.network.action;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.state.PlayerBindState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S packet: Slave selects a bondage slot to target with the knife.
 *
 * The knife target is stored as a separate field in PlayerBindState.
 */
public class PacketSetKnifeCutTarget {

    private final int slotIndex;

    public PacketSetKnifeCutTarget(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public void encode(FriendlyByteBuf buf) {
        // Writes a varint, so decode must read one back with the matching call.
        buf.m_130130_(slotIndex);
    }

    public static PacketSetKnifeCutTarget decode(FriendlyByteBuf buf) {
        int slotIndex = buf.m_130242_();
        return new PacketSetKnifeCutTarget(slotIndex);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main server thread, so PlayerBindState is only touched there.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            handleServer(player);
        });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(ServerPlayer player) {
        // Uses the shared "action" bucket (10 tokens, refill 2 per second), so rapid target
        // changes count against the same budget as other action packets.
        if (!PacketRateLimiter.allowPacket(player, "action")) return;

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) {
            return;
        }

        BondageItemType[] types = BondageItemType.values();
        // Client-supplied and unchecked until here; without this test, an index of -1 or one equal
        // to values().length would throw when indexing the array.
        if (slotIndex < 0 || slotIndex >= types.length) {
            RenmeVioMod.LOGGER.warn(
                "[PacketSetKnifeCutTarget] Invalid slot index {} from player {}",
                slotIndex,
                player.m_7755_().getString()
            );
            return;
        }

        // The index is the enum's declaration order, so reordering BondageItemType constants
        // changes which slot each index picks on both sides.
        BondageItemType targetSlot = types[slotIndex];
        state.setKnifeCutTarget(targetSlot);

        RenmeVioMod.LOGGER.debug(
            "[PacketSetKnifeCutTarget] {} set knife cut target to {}",
            player.m_7755_().getString(),
            targetSlot
        );
    }
}
