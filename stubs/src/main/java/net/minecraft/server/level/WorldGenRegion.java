// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.WorldGenRegion): the world-gen level a structure
// piece's post-processing gets while chunks generate; a WorldGenLevel, not a ServerLevel. Its blocks are the server
// level's, and entities added join that level (the game's join it when the chunk loads).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) { this.level = level; }

    @Override public ServerLevel m_6018_() { return level; }
    @Override public MinecraftServer m_7654_() { return level.m_7654_(); }
    @Override public RandomSource m_213780_() { return level.m_213780_(); }
    @Override public DifficultyInstance m_6436_(BlockPos pos) { return level.m_6436_(pos); }
    @Override public long m_46467_() { return level.m_46467_(); }
    /**
     * Block reads and writes reach any position of the server level; the game's WorldGenRegion
     * covers only the chunks around the one generating, and it throws or refuses for positions
     * outside them.
     */
    @Override public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }
    @Override public boolean m_5776_() { return false; }
    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return level.m_6924_(type, x, z); }
    @Override public int m_45517_(LightLayer layer, BlockPos pos) { return level.m_45517_(layer, pos); }
    @Override public boolean m_45527_(BlockPos pos) { return level.m_45527_(pos); }
    @Override public ChunkAccess m_46865_(BlockPos pos) { return level.m_46865_(pos); }
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return level.m_7731_(pos, state, flags); }
    @Override public boolean m_7471_(BlockPos pos, boolean isMoving) { return level.m_7471_(pos, isMoving); }
    @Override public boolean m_46961_(BlockPos pos, boolean dropBlock) { return level.m_46961_(pos, dropBlock); }
    @Override public boolean m_7967_(Entity entity) { return level.m_7967_(entity); }
}
