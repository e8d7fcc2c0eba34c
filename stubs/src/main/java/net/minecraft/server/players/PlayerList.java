// Stand-in for Minecraft 1.20.1 (net.minecraft.server.players.PlayerList): the players on the server, with their operator levels.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> opLevels = new ConcurrentHashMap<>();
    /** What vanilla keeps in playerdata/<uuid>.dat: saved on leaving, loaded when the same player joins again. */
    private final Map<UUID, net.minecraft.nbt.CompoundTag> savedPlayerData = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    public List<ServerPlayer> getPlayers() { return m_11314_(); }

    /** getPlayer(uuid) */
    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) { return m_11259_(uuid); }

    /** broadcastSystemMessage(message, overlay): every player gets it. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.m_240418_(message, overlay);
    }

    // ---- operator levels (CommandSourceStack.hasPermission reads them) ----

    /** Plain: sets a player's operator level (0 = none, 4 = owner). */
    public void setOpLevel(UUID player, int level) {
        if (level <= 0) opLevels.remove(player); else opLevels.put(player, level);
    }

    /** Plain: a player's operator level (0 when not an operator). */
    public int getOpLevel(UUID player) { return opLevels.getOrDefault(player, 0); }

    // ---- joining and leaving (the host's part) ----

    /**
     * Plain (placeNewPlayer): the player joins the list and its level, then Forge's PlayerLoggedInEvent
     * is posted. A player who was here before gets back what was saved when it left.
     */
    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        net.minecraft.nbt.CompoundTag saved = savedPlayerData.remove(player.m_20148_());
        if (saved != null) player.m_20258_(saved);
        players.add(player);
        ServerLevel level = player.m_284548_();
        if (level != null) level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Plain (remove): Forge's PlayerLoggedOutEvent is posted, the player is saved, then it leaves its level and the list. */
    public void removePlayer(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayerData.put(player.m_20148_(), player.m_20240_(new net.minecraft.nbt.CompoundTag()));
        ServerLevel level = player.m_284548_();
        if (level != null) level.removeEntityFromLevel(player);
        players.remove(player);
    }

    /**
     * respawn(old, keepEverything): a new player object of the same profile takes the old one's place (after death,
     * or with keepEverything when leaving the End); Forge's Clone event (wasDeath = !keepEverything), then
     * PlayerRespawnEvent. The new player stands where the old one was (keepEverything), else at its respawn point, or at
     * the world spawn (0, 64, 0) when it has none.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        ServerLevel level = old.m_284548_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.m_9015_(old, keepEverything);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        net.minecraft.core.BlockPos spawn = old.m_8961_();
        if (keepEverything) fresh.m_6034_(old.m_20185_(), old.m_20186_(), old.m_20189_());
        else if (spawn == null) fresh.m_6034_(0.5, 64, 0.5);
        else fresh.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        if (level != null) level.removeEntityFromLevel(old);
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, fresh); else players.add(fresh);
        if (level != null) level.m_7967_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    /** Plain: a copy of the players (safe to iterate while players join or leave). */
    public List<ServerPlayer> snapshot() { return new ArrayList<>(players); }
}
