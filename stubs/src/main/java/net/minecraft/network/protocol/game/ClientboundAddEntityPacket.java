// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundAddEntityPacket): plain data.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final Entity entity;
    private final int id;
    private final UUID uuid;
    private final double x, y, z;

    public ClientboundAddEntityPacket(Entity entity) {
        this.entity = entity;
        this.id = entity.m_19879_();
        this.uuid = entity.m_20148_();
        this.x = entity.m_20185_();
        this.y = entity.m_20186_();
        this.z = entity.m_20189_();
    }

    /** Plain: the entity this packet was made for (same JVM). */
    public Entity getEntity() { return entity; }
}
