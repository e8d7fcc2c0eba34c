// Stand-in for Minecraft 1.20.1 (net.minecraft.network.Connection): the local connection (no real network).
package net.minecraft.network;

public class Connection {
    public Connection() {}
}
