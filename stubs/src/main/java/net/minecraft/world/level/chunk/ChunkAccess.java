// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.ChunkAccess): only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }
}
