// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket): plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * This keeps the given array uncopied, whereas Minecraft copies the ids into a list.
 */
public record ClientboundRemoveEntitiesPacket(int... ids) implements Packet<ClientGamePacketListener> {
    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleRemoveEntities(this); }
}
