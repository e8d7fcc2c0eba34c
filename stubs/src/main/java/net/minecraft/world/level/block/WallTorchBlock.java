// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.WallTorchBlock): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * No wall-support check or small torch shape here: it survives anywhere and fills the full cube.
 */
public class WallTorchBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_58119_ = HorizontalDirectionalBlock.f_54117_;

    public WallTorchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_58119_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_58119_);
    }
}
