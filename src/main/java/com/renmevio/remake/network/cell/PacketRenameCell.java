/*
 * Handles a client's request to rename a cell on the server. The work is queued, and it stops
 * silently if the sender is missing or the "action" rate limit refuses the request. It also stops,
 * with only a debug log, if the cell id is unknown or the sender may not manage the cell.
 * Otherwise the name is trimmed, shortened, stored, and confirmed to the player.
 */
package com.renmevio.remake.network.cell;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.PacketRateLimiter;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server packet to rename a cell.
 */
public class PacketRenameCell {

    private final UUID cellId;
    private final String newName;

    public PacketRenameCell(UUID cellId, String newName) {
        this.cellId = cellId;
        this.newName = newName;
    }

    public static void encode(PacketRenameCell msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.cellId);
        // The wire limit is 64 characters, while the handler keeps at most 32, so names of 33 to
        // 64 characters arrive and are then cut.
        buf.m_130072_(msg.newName, 64);
    }

    public static PacketRenameCell decode(FriendlyByteBuf buf) {
        UUID cellId = buf.m_130259_();
        String newName = buf.m_130136_(64);
        return new PacketRenameCell(cellId, newName);
    }

    /**
     * The packet is marked handled right away; the checks and the rename run later inside
     * enqueueWork.
     */
    public static void handle(PacketRenameCell msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            // Rate limit
            if (!PacketRateLimiter.allowPacket(sender, "action")) return;

            // Get the cell
            CellRegistryV2 registry = CellRegistryV2.get(sender.m_284548_());
            CellDataV2 cell = registry.getCell(msg.cellId);

            // An unknown id ends the request with a debug log and no message to the player.
            if (cell == null) {
                RenmeVioMod.LOGGER.debug("[PacketRenameCell] Cell not found: {}", msg.cellId);
                return;
            }

            // Check if player may manage the cell (permission level 2 counts as operator)
            if (!cell.canPlayerManage(sender.m_20148_(), sender.m_20310_(2))) {
                RenmeVioMod.LOGGER.debug("[PacketRenameCell] Player is not cell owner");
                return;
            }

            // Sanitize and validate name
            String sanitizedName = msg.newName.trim();
            // For example, "  Block A  " becomes "Block A", and a 40-character name left after
            // trimming keeps its first 32 characters.
            if (sanitizedName.length() > 32) {
                sanitizedName = sanitizedName.substring(0, 32);
            }

            // Set the new name (null if empty)
            cell.setName(sanitizedName.isEmpty() ? null : sanitizedName);
            // Runs only after every check has passed and the new name has been set.
            registry.m_77762_();

            // Send confirmation
            SystemMessageManager.sendToPlayer(sender, SystemMessageManager.MessageCategory.CELL_RENAMED,
                sanitizedName.isEmpty() ? "(cleared)" : sanitizedName);

            // Logs the trimmed name, which is empty when the name was cleared.
            RenmeVioMod.LOGGER.info("[PacketRenameCell] {} renamed cell {} to '{}'",
                sender.m_7755_().getString(), msg.cellId.toString().substring(0, 8), sanitizedName);
        });
        ctx.get().setPacketHandled(true);
    }
}
