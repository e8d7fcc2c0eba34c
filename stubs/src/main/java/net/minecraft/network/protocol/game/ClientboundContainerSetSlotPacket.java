// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket): one slot of a
// menu (container id 0: the inventory menu; -1: the carried stack).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int slot, ItemStack item) implements Packet<ClientGamePacketListener> {
    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleContainerSetSlot(this); }
}
