// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundAddPlayerPacket): plain data.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;

/** Another player for the client: id, UUID, position and rotation (and the name the player list would give). */
public record ClientboundAddPlayerPacket(int id, UUID uuid, String name, double x, double y, double z, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
    public ClientboundAddPlayerPacket(Player player) {
        this(player.m_19879_(), player.m_20148_(), player.m_36316_().getName(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
            player.m_146908_(), player.m_146909_());
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleAddPlayer(this); }
}
