// Stand-in for Minecraft 1.20.1 (net.minecraft.server.network.ServerGamePacketListenerImpl): only what the mod uses.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server end of a player's connection. Sent packets are kept (the last 256) and handed to a listener the host
 * may set (for instance to deliver them to the client side); teleport() moves the player at once.
 */
public class ServerGamePacketListenerImpl {
    private static final int KEEP = 256;

    private final MinecraftServer server;
    /** player */
    public ServerPlayer f_9743_;
    private final List<Packet<?>> sent = new ArrayList<>();
    @Nullable
    private Consumer<Packet<?>> packetListener;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        synchronized (sent) {
            sent.add(packet);
            if (sent.size() > KEEP) sent.remove(0);
        }
        if (packetListener != null) packetListener.accept(packet);
    }

    /** teleport(x, y, z, yRot, xRot) */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
        f_9743_.m_5616_(yRot);
    }

    /** Plain: the host's hook that receives each sent packet. */
    public void setPacketListener(@Nullable Consumer<Packet<?>> listener) { this.packetListener = listener; }
}
