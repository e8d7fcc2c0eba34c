// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.ChunkAccess): only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    /** Plain: block entities of this chunk. */
    public abstract Map<BlockPos, BlockEntity> blockEntities();
}
