// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.CropBlock): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    /** AGE */
    public static final IntegerProperty f_52244_ = BlockStateProperties.f_61409_;

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52244_, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52244_);
    }

    /** getAgeProperty */
    protected IntegerProperty m_7959_() { return f_52244_; }

    /** getMaxAge */
    public int m_7419_() { return 7; }

    /** getAge */
    public int m_52305_(BlockState state) { return state.m_61143_(m_7959_()); }

    /** isMaxAge */
    public boolean m_52307_(BlockState state) { return m_52305_(state) >= m_7419_(); }
}
