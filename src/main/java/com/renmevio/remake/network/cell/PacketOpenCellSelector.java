/*
 * Carries a target entity id and a list of cell options to the client and opens CellSelectorScreen
 * with them. PacketRequestCellList builds the options on the server and sends this packet back to
 * the requesting player. encode and decode handle the same fields in the same order. Each option
 * is flat: an id, a display name and two counts, with no nullable fields.
 */
package com.renmevio.remake.network.cell;

import com.renmevio.remake.client.gui.screens.CellSelectorScreen;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Packet to open the Cell Selector GUI on the client.
 * Sent from server to client so the player can select a cell
 * to transfer a target entity to.
 */
public class PacketOpenCellSelector extends AbstractClientPacket {

    private final UUID targetEntityUUID;
    /**
     * Never null, because a null list becomes empty in the constructor.
     */
    private final List<CellOption> cells;

    /**
     * Data class for cell options in the selector GUI.
     */
    public static class CellOption {
        public final UUID cellId;
        public final String displayName;
        public final int prisonerCount;
        public final int maxPrisoners;

        public CellOption(UUID cellId, String displayName, int prisonerCount, int maxPrisoners) {
            this.cellId = cellId;
            this.displayName = displayName;
            this.prisonerCount = prisonerCount;
            this.maxPrisoners = maxPrisoners;
        }
    }

    /**
     * Constructor.
     * @param targetEntityUUID UUID of entity to transfer
     * @param cells List of cell options
     */
    public PacketOpenCellSelector(UUID targetEntityUUID, List<CellOption> cells) {
        this.targetEntityUUID = targetEntityUUID;
        this.cells = cells != null ? cells : new ArrayList<>();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(this.targetEntityUUID);
        buf.writeInt(this.cells.size());
        for (CellOption cell : this.cells) {
            buf.m_130077_(cell.cellId);
            // displayName is written with no presence flag. PacketRequestCellList always fills it,
            // falling back to a generated name when the cell has none.
            buf.m_130072_(cell.displayName, 64);
            buf.writeInt(cell.prisonerCount);
            buf.writeInt(cell.maxPrisoners);
        }
    }

    /**
     * Reads the target id, then the count, then each option in encode's order, with the same 64
     * limit on the name.
     */
    public static PacketOpenCellSelector decode(FriendlyByteBuf buf) {
        UUID targetEntityUUID = buf.m_130259_();
        int cellCount = buf.readInt();
        List<CellOption> cells = new ArrayList<>();

        for (int i = 0; i < cellCount; i++) {
            UUID cellId = buf.m_130259_();
            String displayName = buf.m_130136_(64);
            int prisonerCount = buf.readInt();
            int maxPrisoners = buf.readInt();
            cells.add(new CellOption(cellId, displayName, prisonerCount, maxPrisoners));
        }

        return new PacketOpenCellSelector(targetEntityUUID, cells);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        Minecraft mc = Minecraft.m_91087_();
        // Does nothing while f_91074_ is null.
        if (mc.f_91074_ == null) return;

        RenmeVioMod.LOGGER.info("[PacketOpenCellSelector] Opening cell selector with {} options for target {}",
            cells.size(), targetEntityUUID.toString().substring(0, 8));

        mc.m_91152_(new CellSelectorScreen(targetEntityUUID, cells));
    }

    public UUID getTargetEntityUUID() {
        return targetEntityUUID;
    }

    public List<CellOption> getCells() {
        return cells;
    }
}
