/*
 * Server-to-client packet that carries a Master entity id and a display name. On the client's work
 * queue, the handler passes them to ClientPacketHandler.openPetRequestScreen. The name is written
 * and read with the same 64 limit.
 */
package com.renmevio.remake.network.master;

import com.renmevio.remake.client.network.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: Opens the pet request screen for a Master NPC.
 */
public class PacketOpenPetRequestMenu {

    private final int entityId;
    private final String masterName;

    public PacketOpenPetRequestMenu(int entityId, String masterName) {
        this.entityId = entityId;
        this.masterName = masterName;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        // The 64 here is the same limit decode passes when reading, which keeps both ends in
        // agreement on the name.
        buf.m_130072_(masterName, 64);
    }

    public static PacketOpenPetRequestMenu decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        String masterName = buf.m_130136_(64);
        return new PacketOpenPetRequestMenu(entityId, masterName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Opening the screen is queued instead of run directly, and the packet is marked handled
        // right after queuing, before the screen opens.
        ctx.get().enqueueWork(() -> this.handleClient());
        ctx.get().setPacketHandled(true);
    }

    private void handleClient() {
        ClientPacketHandler.openPetRequestScreen(this.entityId, this.masterName);
    }

    // ===== GETTERS =====

    public int getEntityId() {
        return entityId;
    }

    public String getMasterName() {
        return masterName;
    }
}
