// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.DoubleHighBlockItem): a block item for two-high blocks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** placeBlock: needs room above; the block's setPlacedBy fills in its upper half. */
    @Override
    protected boolean m_7429_(BlockPlaceContext context, BlockState state) {
        Level level = context.m_43725_();
        BlockPos above = context.m_8083_().m_7494_();
        BlockState there = level.m_8055_(above);
        if (!there.m_60795_() && !there.m_278721_()) return false;
        level.m_7731_(above, Blocks.f_50016_.m_49966_(), 27);
        return super.m_7429_(context, state);
    }
}
