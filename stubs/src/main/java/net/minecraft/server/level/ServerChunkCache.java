// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerChunkCache): chunk views over a stand-in ServerLevel.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerChunkCache {
    private final ServerLevel level;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** getChunkNow(x, z): every chunk of the stand-in world is loaded. */
    @Nullable
    public LevelChunk m_7131_(int chunkX, int chunkZ) { return level.m_6325_(chunkX, chunkZ); }

    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return m_7131_(chunkX, chunkZ); }

    /** getDataStorage */
    public DimensionDataStorage m_8483_() { return dataStorage; }
}
