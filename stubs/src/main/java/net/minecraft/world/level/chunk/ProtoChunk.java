// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.ProtoChunk): a chunk still being generated; keeps entity tags queued for it.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class ProtoChunk extends ChunkAccess {
    private final List<CompoundTag> entities = new ArrayList<>();

    public ProtoChunk(ChunkPos pos) {
        super(pos);
    }

    /** addEntity(tag) */
    public void m_63242_(CompoundTag entityTag) { entities.add(entityTag); }
}
