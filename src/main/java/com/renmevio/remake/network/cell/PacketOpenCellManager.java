/*
 * Carries the server's list of cells and an operator flag to the client and opens
 * CellManagerScreen with them. The server builds CellSyncData entries, each with its PrisonerInfo
 * list. encode flattens them into the buffer, and decode rebuilds them in the same field order on
 * the client. handleClientImpl then hands the decoded list and flag to the screen. Nullable
 * strings travel behind a boolean presence flag, so a null survives the round trip.
 */
package com.renmevio.remake.network.cell;

import com.renmevio.remake.client.gui.screens.CellManagerScreen;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Packet to open the Cell Manager GUI on the client.
 * Sent from server to client with the list of cells to display.
 */
public class PacketOpenCellManager extends AbstractClientPacket {

    /**
     * Never null, because a null list passed to the constructor becomes an empty list; encode can
     * therefore always write its size.
     */
    private final List<CellSyncData> cells;
    private final boolean isOperator; // Operator mode vs user mode

    /**
     * Data class for syncing cell information to client.
     */
    public static class CellSyncData {
        public final UUID cellId;
        public final String name;
        public final BlockPos spawnPoint;
        /**
         * Sent as its own int and not derived from prisoners, so it can differ from
         * prisoners.size().
         */
        public final int prisonerCount;
        public final int maxPrisoners;
        /**
         * Never null after construction, because a null argument is replaced by an empty list;
         * encode iterates it without a check.
         */
        public final List<PrisonerInfo> prisoners;
        public final boolean isOwned;
        public final String ownerName;  // may be null

        public CellSyncData(UUID cellId, String name, BlockPos spawnPoint,
                            int prisonerCount, int maxPrisoners, List<PrisonerInfo> prisoners,
                            boolean isOwned, String ownerName) {
            this.cellId = cellId;
            this.name = name;
            this.spawnPoint = spawnPoint;
            this.prisonerCount = prisonerCount;
            this.maxPrisoners = maxPrisoners;
            this.prisoners = prisoners != null ? prisoners : new ArrayList<>();
            this.isOwned = isOwned;
            this.ownerName = ownerName;
        }

        // Defaults to an owned cell with no owner name
        public CellSyncData(UUID cellId, String name, BlockPos spawnPoint,
                            int prisonerCount, int maxPrisoners, List<PrisonerInfo> prisoners) {
            this(cellId, name, spawnPoint, prisonerCount, maxPrisoners, prisoners, true, null);
        }

        /**
         * Falls back when the name is null or empty, using the first eight characters of the id's
         * string form; an id beginning 1a2b3c4d- gives "Cell 1a2b3c4d".
         */
        public String getDisplayName() {
            if (name != null && !name.isEmpty()) {
                return name;
            }
            return "Cell " + cellId.toString().substring(0, 8);
        }
    }

    /**
     * Info about a prisoner in a cell.
     */
    public static class PrisonerInfo {
        public final UUID prisonerId;
        public final String prisonerName;

        public PrisonerInfo(UUID prisonerId, String prisonerName) {
            this.prisonerId = prisonerId;
            this.prisonerName = prisonerName;
        }
    }

    /**
     * Constructor with operator flag.
     * @param cells List of cells with their data
     * @param isOperator true for operator mode, false for user mode
     */
    public PacketOpenCellManager(List<CellSyncData> cells, boolean isOperator) {
        this.cells = cells != null ? cells : new ArrayList<>();
        this.isOperator = isOperator;
    }

    /**
     * Constructor that defaults to user mode.
     */
    public PacketOpenCellManager(List<CellSyncData> cells) {
        this(cells, false);
    }

    /**
     * Writes the flag and the cell count first. For each cell it then writes the id, the name flag
     * and name, the spawn point, both counts, isOwned, the owner flag and name, and finally the
     * prisoner list size and each id and name pair. decode must read in exactly this order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(isOperator);
        buf.writeInt(this.cells.size());
        for (CellSyncData cell : this.cells) {
            buf.m_130077_(cell.cellId);
            buf.writeBoolean(cell.name != null);
            if (cell.name != null) {
                // Strings are written with a limit of 64, and decode reads them with the same 64;
                // the two limits must stay equal.
                buf.m_130072_(cell.name, 64);
            }
            buf.m_130064_(cell.spawnPoint);
            buf.writeInt(cell.prisonerCount);
            buf.writeInt(cell.maxPrisoners);
            buf.writeBoolean(cell.isOwned);
            buf.writeBoolean(cell.ownerName != null);
            if (cell.ownerName != null) {
                buf.m_130072_(cell.ownerName, 64);
            }

            buf.writeInt(cell.prisoners.size());
            for (PrisonerInfo prisoner : cell.prisoners) {
                buf.m_130077_(prisoner.prisonerId);
                // Prisoner names carry no presence flag, unlike name and ownerName, so each one is
                // written unconditionally.
                buf.m_130072_(prisoner.prisonerName, 64);
            }
        }
    }

    /**
     * Mirrors encode field by field; a change to the order in one must be made in the other, or
     * every later field is misread.
     */
    public static PacketOpenCellManager decode(FriendlyByteBuf buf) {
        boolean isOperator = buf.readBoolean();
        int cellCount = buf.readInt();
        List<CellSyncData> cells = new ArrayList<>();

        for (int i = 0; i < cellCount; i++) {
            UUID cellId = buf.m_130259_();
            // The boolean is read first and decides whether a string follows, matching the flag
            // written in encode.
            String name = buf.readBoolean() ? buf.m_130136_(64) : null;
            BlockPos spawnPoint = buf.m_130135_();
            int prisonerCount = buf.readInt();
            int maxPrisoners = buf.readInt();
            boolean isOwned = buf.readBoolean();
            String ownerName = buf.readBoolean() ? buf.m_130136_(64) : null;

            int prisonerListSize = buf.readInt();
            List<PrisonerInfo> prisoners = new ArrayList<>();
            for (int j = 0; j < prisonerListSize; j++) {
                UUID prisonerId = buf.m_130259_();
                String prisonerName = buf.m_130136_(64);
                prisoners.add(new PrisonerInfo(prisonerId, prisonerName));
            }

            // Uses the full constructor so the decoded isOwned and ownerName replace the short
            // constructor's defaults.
            cells.add(new CellSyncData(cellId, name, spawnPoint, prisonerCount, maxPrisoners, prisoners, isOwned, ownerName));
        }

        return new PacketOpenCellManager(cells, isOperator);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        Minecraft mc = Minecraft.m_91087_();
        // Opening the screen is skipped while f_91074_ is null.
        if (mc.f_91074_ == null) return;

        RenmeVioMod.LOGGER.info("[PacketOpenCellManager] Opening cell manager with {} cells (operator: {})", cells.size(), isOperator);

        // Open the Cell Manager screen with operator mode flag
        mc.m_91152_(new CellManagerScreen(cells, isOperator));
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<CellSyncData> getCells() {
        return cells;
    }

    public boolean isOperator() {
        return isOperator;
    }
}
