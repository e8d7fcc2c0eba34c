// Stand-in for Forge 47 (net.minecraftforge.network.NetworkRegistry): creates channels; knows the local client's player.
package net.minecraftforge.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();
    private static ServerPlayer localClientPlayer;

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Channel " + name + " does not accept its own protocol version " + version);
        }
        SimpleChannel channel = new SimpleChannel(name);
        synchronized (CHANNELS) {
            if (CHANNELS.containsKey(name)) throw new IllegalArgumentException("Network channel " + name + " registered twice");
            CHANNELS.put(name, channel);
        }
        return channel;
    }

    /**
     * Plain host helper: the server player the local client stands for (same UUID as the client's
     * LocalPlayer). Client-bound packets reach the client only when their target includes this
     * player; client-to-server packets are handled with it as sender. Null: no client connected.
     */
    public static void setLocalClientPlayer(ServerPlayer player) { localClientPlayer = player; }

    public static ServerPlayer getLocalClientPlayer() { return localClientPlayer; }
}
