// Stand-in for Minecraft 1.20.1 (net.minecraft.server.MinecraftServer): one in-memory server — levels, player list,
// scoreboard, game rules, commands, tick count and its task queue, and stopping.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

public class MinecraftServer {
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerScoreboard scoreboard;
    private final LootDataManager lootData = new LootDataManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final List<TickTask> pendingTasks = new ArrayList<>();
    private Commands commands;
    private int tickCount;

    /** Plain: a server with one overworld. */
    public MinecraftServer() {
        this.playerList = new PlayerList(this);
        this.scoreboard = new ServerScoreboard(this);
        addLevel(Level.f_46428_);
    }

    /** Plain: adds (or returns) the level of a dimension. */
    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, d -> new ServerLevel(this, d));
    }

    /** getRecipeManager */
    public RecipeManager m_129894_() { return recipeManager; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    public PlayerList getPlayerList() { return playerList; }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); }

    /** getLevel(dimension): null for a dimension this server does not have. */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return m_129880_(dimension); }

    /** getGameRules */
    public GameRules m_129900_() { return gameRules; }

    /** getScoreboard */
    public ServerScoreboard m_129896_() { return scoreboard; }

    /** getLootData */
    public LootDataManager m_278653_() { return lootData; }

    /** getCommands */
    public Commands m_129892_() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    /** getTickCount */
    public int m_129921_() { return tickCount; }

    public int getTickCount() { return tickCount; }

    /** execute: runs the task now. */
    public void execute(Runnable task) { task.run(); }

    /** tell(task): runs once the server's tick count reaches the task's tick. */
    public void m_6937_(TickTask task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    /**
     * Plain tick: due tasks run, Forge's ServerTickEvent START is posted, every level ticks, then
     * ServerTickEvent END is posted.
     */
    public void tickServer() {
        tickCount++;
        runDueTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        for (ServerLevel level : m_129785_()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    /** stopServer: every player leaves (PlayerList.removeAll), then Forge's LevelEvent.Unload for each level. */
    public void stopServer() {
        for (ServerPlayer p : playerList.snapshot()) playerList.removePlayer(p);
        for (ServerLevel level : m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    private void runDueTasks() {
        List<TickTask> due = new ArrayList<>();
        synchronized (pendingTasks) {
            pendingTasks.removeIf(t -> {
                if (t.m_136254_() <= tickCount) {
                    due.add(t);
                    return true;
                }
                return false;
            });
        }
        for (TickTask t : due) t.run();
    }
}
