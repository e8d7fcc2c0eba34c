/*
 * Lets a client ask the server for the sender's own cells on behalf of a given target entity. The
 * handler is rate limited under the "ui" key. It looks up the cells owned by the sender and turns
 * each one into a PacketOpenCellSelector.CellOption. It then sends a PacketOpenCellSelector
 * carrying the same target id back to that player only.
 */
package com.renmevio.remake.network.cell;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server packet requesting the player's cell list.
 * The server answers with a cell selection GUI for the target entity.
 */
public class PacketRequestCellList {

    private final UUID targetEntityUUID;

    public PacketRequestCellList(UUID targetEntityUUID) {
        this.targetEntityUUID = targetEntityUUID;
    }

    public static void encode(PacketRequestCellList msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetEntityUUID);
    }

    public static PacketRequestCellList decode(FriendlyByteBuf buf) {
        UUID targetEntityUUID = buf.m_130259_();
        return new PacketRequestCellList(targetEntityUUID);
    }

    public static void handle(PacketRequestCellList msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            // Rate limit
            if (!PacketRateLimiter.allowPacket(sender, "ui")) return;

            // Get player's cells
            CellRegistryV2 registry = CellRegistryV2.get(sender.m_284548_());
            // The lookup is by owner id only. When the sender owns no cells, a selector packet
            // with no options is still sent.
            List<CellDataV2> playerCells = registry.getCellsByOwner(sender.m_20148_());

            // Build cell options list
            List<PacketOpenCellSelector.CellOption> options = new ArrayList<>();
            for (CellDataV2 cell : playerCells) {
                // A null name falls back to "Cell " plus the first eight characters of the id. An
                // empty string is kept as it is, unlike getDisplayName in PacketOpenCellManager.
                String displayName = cell.getName() != null ? cell.getName() :
                    "Cell " + cell.getId().toString().substring(0, 8);
                // Every option reports a maximum of 4 whatever the cell, while the prisoner count
                // comes from the cell itself.
                options.add(new PacketOpenCellSelector.CellOption(
                    cell.getId(),
                    displayName,
                    cell.getPrisonerCount(),
                    4 // Default max prisoners
                ));
            }

            // Send only to this player
            ModNetwork.sendToPlayer(
                new PacketOpenCellSelector(msg.targetEntityUUID, options),
                sender
            );

            RenmeVioMod.LOGGER.debug("[PacketRequestCellList] Sent {} cells to {}",
                options.size(), sender.m_7755_().getString());
        });
        // The packet is marked handled immediately; the reply is sent later from the queued work.
        ctx.get().setPacketHandled(true);
    }
}
