// Stand-in for Minecraft 1.20.1 (net.minecraft.core.BlockSource): a dispenser's place in a level.
package net.minecraft.core;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockSource extends Position {

    /** getBlockState */
    BlockState m_6414_();

    /** getEntity */
    <T extends BlockEntity> T m_8118_();

    /** getLevel */
    ServerLevel m_7727_();

    /** Plain helper: a BlockSource for the block at pos (dispensers in the stand-in). */
    static BlockSource of(ServerLevel level, BlockPos pos) {
        return new BlockSource() {
            @Override public double m_7096_() { return pos.getX() + 0.5; }
            @Override public double m_7098_() { return pos.getY() + 0.5; }
            @Override public double m_7094_() { return pos.getZ() + 0.5; }
            @Override public BlockState m_6414_() { return level.m_8055_(pos); }
            @SuppressWarnings("unchecked")
            @Override public <T extends BlockEntity> T m_8118_() { return (T) level.m_7702_(pos); }
            @Override public ServerLevel m_7727_() { return level; }
        };
    }
}
