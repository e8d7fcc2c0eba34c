/*
 * Carries one cell's core position, identity, state name and counts to the client and opens
 * CellCoreScreen with them. Unlike the manager and selector packets, encode here is static and
 * takes the message as a parameter. decode passes every read straight into the constructor. The
 * constructor's parameter list fixes the field order, and encode writes in that same order.
 */
package com.renmevio.remake.network.cell;

import com.renmevio.remake.client.gui.screens.CellCoreScreen;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Packet to open the Cell Core GUI on the client.
 * Contains the cell's data and statistics.
 */
public class PacketOpenCoreMenu extends AbstractClientPacket {

    private final BlockPos corePos;
    private final UUID cellId;
    private final String cellName;
    private final String stateName;
    private final int interiorVolume;
    private final int wallCount;
    private final int breachCount;
    private final int prisonerCount;
    private final int bedCount;
    private final int doorCount;
    private final int anchorCount;
    private final boolean hasSpawn;
    private final boolean hasDelivery;
    private final boolean hasDisguise;

    public PacketOpenCoreMenu(BlockPos corePos, UUID cellId, String cellName, String stateName,
                              int interiorVolume, int wallCount, int breachCount,
                              int prisonerCount, int bedCount, int doorCount, int anchorCount,
                              boolean hasSpawn, boolean hasDelivery, boolean hasDisguise) {
        this.corePos = corePos;
        this.cellId = cellId;
        this.cellName = cellName;
        this.stateName = stateName;
        this.interiorVolume = interiorVolume;
        this.wallCount = wallCount;
        this.breachCount = breachCount;
        this.prisonerCount = prisonerCount;
        this.bedCount = bedCount;
        this.doorCount = doorCount;
        this.anchorCount = anchorCount;
        this.hasSpawn = hasSpawn;
        this.hasDelivery = hasDelivery;
        this.hasDisguise = hasDisguise;
    }

    /**
     * Writes corePos, cellId, cellName with a limit of 64, stateName with a limit of 32, the seven
     * counts, and then the three flags. Neither string has a presence flag, so decode reads both
     * unconditionally.
     */
    public static void encode(PacketOpenCoreMenu msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.corePos);
        buf.m_130077_(msg.cellId);
        buf.m_130072_(msg.cellName, 64);
        buf.m_130072_(msg.stateName, 32);
        // The seven counts are written through m_130130_ and read back through m_130242_ in
        // decode; that pair must stay matched.
        buf.m_130130_(msg.interiorVolume);
        buf.m_130130_(msg.wallCount);
        buf.m_130130_(msg.breachCount);
        buf.m_130130_(msg.prisonerCount);
        buf.m_130130_(msg.bedCount);
        buf.m_130130_(msg.doorCount);
        buf.m_130130_(msg.anchorCount);
        buf.writeBoolean(msg.hasSpawn);
        buf.writeBoolean(msg.hasDelivery);
        buf.writeBoolean(msg.hasDisguise);
    }

    /**
     * Relies on Java evaluating constructor arguments left to right, so each read lines up with
     * the parameter in the same position. Reordering the parameters means reordering encode too.
     */
    public static PacketOpenCoreMenu decode(FriendlyByteBuf buf) {
        return new PacketOpenCoreMenu(
            buf.m_130135_(),
            buf.m_130259_(),
            buf.m_130136_(64),
            buf.m_130136_(32),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.readBoolean()
        );
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        // Passes every field to CellCoreScreen in the same order as this packet's own constructor.
        Minecraft.m_91087_().m_91152_(new CellCoreScreen(
            corePos, cellId, cellName, stateName, interiorVolume,
            wallCount, breachCount, prisonerCount, bedCount, doorCount,
            anchorCount, hasSpawn, hasDelivery, hasDisguise
        ));
    }
}
