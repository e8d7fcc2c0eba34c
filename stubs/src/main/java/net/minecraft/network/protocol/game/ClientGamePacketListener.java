// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientGamePacketListener).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    /** handleSoundEvent */
    default void handleSoundEvent(ClientboundSoundPacket packet) {}

    /** handleContainerSetSlot */
    default void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {}
}
