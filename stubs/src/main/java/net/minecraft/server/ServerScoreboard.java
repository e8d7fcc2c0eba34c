// Stand-in for Minecraft 1.20.1 (net.minecraft.server.ServerScoreboard): the server's scoreboard (teams are plain Scoreboard data).
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;

    public ServerScoreboard(MinecraftServer server) {
        this.server = server;
    }

    /** Plain: the server this scoreboard belongs to. */
    public MinecraftServer server() { return server; }
}
