// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSetPassengersPacket): plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {
    private final int vehicle;
    private final int[] passengers;

    public ClientboundSetPassengersPacket(Entity vehicle) {
        this.vehicle = vehicle.m_19879_();
        this.passengers = vehicle.m_20197_().stream().mapToInt(Entity::m_19879_).toArray();
    }
}
