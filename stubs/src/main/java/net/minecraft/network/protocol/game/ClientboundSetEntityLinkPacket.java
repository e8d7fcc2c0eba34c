// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSetEntityLinkPacket): plain data.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** A mob's leash: the leashed entity's id and its holder's (0: none). */
public record ClientboundSetEntityLinkPacket(int sourceId, int destId) implements Packet<ClientGamePacketListener> {
    public ClientboundSetEntityLinkPacket(Entity source, @Nullable Entity dest) {
        this(source.m_19879_(), dest == null ? 0 : dest.m_19879_());
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleEntityLinkPacket(this); }
}
