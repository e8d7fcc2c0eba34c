// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket): plain data.
package net.minecraft.network.protocol.game;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Equipment slots of an entity with their stacks (copies, as written to the wire). */
public record ClientboundSetEquipmentPacket(int entity, Map<EquipmentSlot, ItemStack> slots) implements Packet<ClientGamePacketListener> {
    public ClientboundSetEquipmentPacket {
        Map<EquipmentSlot, ItemStack> copied = new EnumMap<>(EquipmentSlot.class);
        slots.forEach((slot, stack) -> copied.put(slot, stack.m_41777_()));
        slots = copied;
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleSetEquipment(this); }
}
