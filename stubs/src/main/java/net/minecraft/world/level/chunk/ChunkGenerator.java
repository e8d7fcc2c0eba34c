// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.chunk.ChunkGenerator): only what the mod uses; a flat generator answering one surface height.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final int surfaceY;

    public ChunkGenerator(int surfaceY) {
        this.surfaceY = surfaceY;
    }

    /** getFirstOccupiedHeight / getBaseHeight(x, z, type, heightAccessor, randomState) */
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        return surfaceY;
    }
}
