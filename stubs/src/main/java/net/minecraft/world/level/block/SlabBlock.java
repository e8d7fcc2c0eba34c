// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.SlabBlock): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Slabs here keep Minecraft's type and waterlogged properties but not its half-height shapes or
 * placement rules; every type gets BlockBehaviour's full cube.
 */
public class SlabBlock extends Block {
    /** TYPE */
    public static final EnumProperty<SlabType> f_56353_ = BlockStateProperties.f_61397_;
    /** WATERLOGGED */
    public static final BooleanProperty f_56354_ = BlockStateProperties.f_61362_;

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56353_, SlabType.BOTTOM).m_61124_(f_56354_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_56353_, f_56354_);
    }
}
