// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientPacketListener): the client end of the
// connection; handles the vanilla packets the stand-in sends.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    /** A packet the server sent on the local player's connection. */
    @SuppressWarnings("unchecked")
    public void receive(Packet<?> packet) { ((Packet<ClientGamePacketListener>) packet).m_5797_(this); }

    @Override
    public void handleSoundEvent(ClientboundSoundPacket p) {
        minecraft.f_91073_.m_6263_(minecraft.f_91074_, p.x(), p.y(), p.z(), p.sound(), p.source(), p.volume(), p.pitch());
    }

    @Override
    public void handleContainerSetSlot(net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket p) {
        net.minecraft.world.entity.player.Player player = minecraft.f_91074_;
        if (p.containerId() == -1) player.f_36096_.m_142503_(p.item());
        else if (p.containerId() == 0) player.f_36095_.m_38853_(p.slot()).m_5852_(p.item());
        else if (p.containerId() == player.f_36096_.f_38840_) player.f_36096_.m_38853_(p.slot()).m_5852_(p.item());
    }
}
