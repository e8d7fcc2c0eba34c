// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.LevelChunk): a view over one 16x16 column of a stand-in Level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    /** getBlockEntities: position -> block entity, for this column (a snapshot). */
    public Map<BlockPos, BlockEntity> m_62954_() { return level.blockEntitiesIn(chunkPos); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return m_62954_(); }
}
