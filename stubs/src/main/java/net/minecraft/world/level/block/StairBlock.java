// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.StairBlock): only what the mod uses.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class StairBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_56841_ = HorizontalDirectionalBlock.f_54117_;
    /** WATERLOGGED */
    public static final BooleanProperty f_56844_ = BlockStateProperties.f_61362_;

    /**
     * The base-state supplier is ignored; Minecraft's stairs keep it and pass several hooks on to
     * it.
     */
    public StairBlock(Supplier<BlockState> baseState, BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56844_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's stairs also define half and shape; states with those cannot be made here.
        builder.m_61104_(f_56841_, f_56844_);
    }
}
