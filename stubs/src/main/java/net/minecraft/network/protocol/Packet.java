// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.Packet): a vanilla packet (plain data holder).
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** handle */
    default void m_5797_(T listener) {}
}
