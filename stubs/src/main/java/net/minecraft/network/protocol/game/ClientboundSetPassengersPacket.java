// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSetPassengersPacket): plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {

    /**
     * The vehicle is ignored here; Minecraft stores its id and passenger ids.
     */
    public ClientboundSetPassengersPacket(Entity vehicle) {
    }
}
