// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LevelReader): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    /** isClientSide */
    boolean m_5776_();

    /** getHeight(heightmap type, x, z): the y just above the topmost matching block of the column. */
    int m_6924_(Heightmap.Types type, int x, int z);

    /** getBrightness(layer, pos) */
    int m_45517_(LightLayer layer, BlockPos pos);

    /** canSeeSky(pos) */
    boolean m_45527_(BlockPos pos);

    /** hasChunkAt / isLoaded(pos): every position of the stand-in world is loaded. */
    default boolean m_46749_(BlockPos pos) { return true; }

    /** getChunk(pos) */
    ChunkAccess m_46865_(BlockPos pos);
}
