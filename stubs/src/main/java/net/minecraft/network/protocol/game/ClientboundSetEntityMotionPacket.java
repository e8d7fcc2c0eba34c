// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket): plain data.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {

    /**
     * The entity is ignored here; Minecraft stores its id and motion.
     */
    public ClientboundSetEntityMotionPacket(Entity entity) {
    }
}
