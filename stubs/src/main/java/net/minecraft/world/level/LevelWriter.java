// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.LevelWriter): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
    /** setBlock(pos, state, flags): 1 = neighbour updates, 2 = send to clients, 16 = no shape updates. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** removeBlock(pos, isMoving) */
    boolean m_7471_(BlockPos pos, boolean isMoving);

    /** destroyBlock(pos, dropBlock) */
    boolean m_46961_(BlockPos pos, boolean dropBlock);

    /** addFreshEntity */
    boolean m_7967_(Entity entity);

    /** setBlockAndUpdate */
    default boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
}
