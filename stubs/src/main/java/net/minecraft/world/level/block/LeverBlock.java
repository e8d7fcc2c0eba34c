// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.LeverBlock): using it switches it; when on it powers its
// neighbours (no wall/floor attachment in the stand-in).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public class LeverBlock extends Block {
    public LeverBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61448_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61448_);
    }

    /** use: switches the lever; its neighbours hear the change */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Minecraft's lever also plays its click sound and updates the neighbours of the block it
        // hangs on; here the setBlock with flags 3 is the only notice.
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, !state.m_61143_(BlockStateProperties.f_61448_)), 3);
        return InteractionResult.CONSUME;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Minecraft's lever also gives strong power to the block it is attached to; this stub
        // overrides only this weak signal.
        return state.m_61143_(BlockStateProperties.f_61448_) ? 15 : 0;
    }
}
